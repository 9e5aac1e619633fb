/*
 * Builds the home menu, whose buttons open the tool screens on top of the back stack, and fills a
 * native ad slot. Cutter, speed and add-music open VideoPickerFragment with an action constant in
 * the bundle. Merger opens the multi-select SelectFileFragment, studio opens StudioFragment on its
 * cutter tab, and more-apps shows a dialog. Every navigation is followed by a call to
 * MainActivity.showInterstitial. The background image is swapped out only when the native ad
 * loads.
 */
package com.belrinia.mixer.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bsoft.core.MoreAppsDialog;
import com.bsoft.core.MoreAppsTracker;
import com.bsoft.core.NativeAdLoader;
import com.belrinia.mixer.activity.MainActivity;

import belrinia.cutvideo.trimvideo.mixer.R;

public class HomeFragment extends BaseFragment {
    /**
     * Action codes put under the actrion key for VideoPickerFragment; only cutter, speed and
     * add-music are sent from this screen.
     */
    public static final int ACTION_CUTTER = 0;
    public static final int ACTION_SPEED = 1;
    public static final int ACTION_MERGER = 2;
    public static final int ACTION_ADD_MUSIC = 3;
    public static final int ACTION_STUDIO = 4;
    private ImageView background;
    private FrameLayout bannerContainer;

    @Override
    public void setupViews() {
        bindViews();
        setupNativeAd();
    }

    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setupNativeAd() {
        NativeAdLoader nativeAd = new NativeAdLoader.Builder(getContext())
                .setContainer(findViewById(R.id.fl_ad_native))
                .setLayout(R.layout.layout_ad_native)
                .setAdUnitId(getString(R.string.admod_native_id))
                .build();
        nativeAd.load();

        // The background image fills the ad slot's place: it is hidden when an ad loads and shown
        // again when loading fails.
        nativeAd.setListener(new NativeAdLoader.AdListener() {
            @Override
            public void onAdLoaded() {
                background.setVisibility(View.GONE);
            }

            @Override
            public void onAdFailed(int errorCode) {
                background.setVisibility(View.VISIBLE);
            }
        });
    }

    private void bindViews() {
        background = findViewById(R.id.iv_bg);
        bannerContainer = findViewById(R.id.fl_ad_banner);

        findViewById(R.id.iv_cutter).setOnClickListener(view -> onCutterClick(view));
        findViewById(R.id.iv_speed).setOnClickListener(view -> onSpeedClick(view));
        findViewById(R.id.iv_merger).setOnClickListener(view -> onMergerClick(view));
        findViewById(R.id.iv_add_music).setOnClickListener(view -> onAddMusicClick(view));
        findViewById(R.id.iv_studio).setOnClickListener(view -> onStudioClick(view));
        findViewById(R.id.iv_more_app).setOnClickListener(view -> onMoreAppClick(view));
    }

    private void onCutterClick(View view) {
        openVideoPicker(ACTION_CUTTER, true);
    }

    private void onSpeedClick(View view) {
        openVideoPicker(ACTION_SPEED, true);
    }

    /**
     * Merging needs several videos, so it goes to the multi-select screen instead of the single
     * video picker.
     */
    private void onMergerClick(View view) {
        openSelectFile();
    }

    private void onAddMusicClick(View view) {
        openVideoPicker(ACTION_ADD_MUSIC, true);
    }

    private void onStudioClick(View view) {
        openStudioTab(StudioFragment.TAB_CUTTER, true);
    }

    private void onMoreAppClick(View view) {
        openMoreApps();
    }

    /**
     * Passes the tab index to StudioFragment under open_fragment, and forwards showAds to the
     * interstitial call.
     */
    private void openStudioTab(int tabIndex, boolean showAds) {
        Bundle bundle = new Bundle();
        bundle.putInt("open_fragment", tabIndex);
        addFragmentAnimatedStacked(StudioFragment.newInstance(bundle), stopped);
        ((MainActivity) getActivity()).showInterstitial(showAds);
    }

    private void openMoreApps() {
        MoreAppsDialog.show(getFragmentManager());
        MoreAppsTracker.onMoreAppsOpened();
    }

    /**
     * The action code travels under the key actrion; the picker screen reads it to know which tool
     * to open next.
     */
    private void openVideoPicker(int tag, boolean showAds) {
        Bundle bundle = new Bundle();
        bundle.putInt("actrion", tag);
        addFragmentAnimatedStacked(VideoPickerFragment.newInstance(bundle), stopped);
        ((MainActivity) getActivity()).showInterstitial(true);
    }

    private void openSelectFile() {
        addFragmentAnimatedStacked(SelectFileFragment.newInstance(), stopped);
        ((MainActivity) getActivity()).showInterstitial(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }
}
