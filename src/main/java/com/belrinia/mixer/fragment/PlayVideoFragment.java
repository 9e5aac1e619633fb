/*
 * Plays the video whose file path is in the "video_model" argument, in BetterVideoPlayer, full
 * screen. Playback starts on its own, the controls hide while it plays, and swipe gestures act on
 * the activity window. The full-screen flag is set on the activity's window in setupViews and
 * cleared again in onDestroy. onDestroy also asks MainActivity for an interstitial, and onStop
 * pauses playback.
 */
package com.belrinia.mixer.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.belrinia.mixer.activity.MainActivity;
import com.belrinia.mixer.model.VideoModel;
import com.belrinia.mixer.util.Logger;

import java.io.File;

import belrinia.cutvideo.trimvideo.mixer.R;

public class PlayVideoFragment extends BaseFragment {

    private BetterVideoPlayer videoPlayer;
    private VideoModel video;

    public PlayVideoFragment() {
    }

    public static PlayVideoFragment newInstance(Bundle bundle) {
        PlayVideoFragment fragment = new PlayVideoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_play_video;
    }

    @Override
    public void setupViews() {
        // The flag belongs to the activity window, not this fragment, so it stays on until
        // onDestroy clears it.
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        video = getArguments().getParcelable("video_model");
        Uri uri = Uri.fromFile(new File(video.getTitle()));
        Logger.debug("xxx xuri " + uri.getPath());
        videoPlayer = findViewById(R.id.bvp);
        videoPlayer.setAutoPlay(true);
        videoPlayer.setSource(uri);
        videoPlayer.setHideControlsOnPlay(true);
        // The swipe gestures need the window itself, which the player receives here.
        videoPlayer.enableSwipeGestures(getActivity().getWindow());
        // Every handler is empty, so player events such as errors or completion trigger no action
        // in this fragment.
        videoPlayer.setCallback(new com.halilibo.bettervideoplayer.BetterVideoCallback() {
            @Override
            public void onToggleControls(BetterVideoPlayer player, boolean visible) {

            }

            @Override
            public void onStopped(BetterVideoPlayer player) {

            }

            @Override
            public void onStarted(BetterVideoPlayer player) {

            }

            @Override
            public void onBuffering(int percent) {

            }

            @Override
            public void onPaused(BetterVideoPlayer player) {

            }

            @Override
            public void onPreparing(BetterVideoPlayer player) {

            }

            @Override
            public void onError(BetterVideoPlayer player, Exception e) {

            }

            @Override
            public void onPrepared(BetterVideoPlayer player) {

            }

            @Override
            public void onCompletion(BetterVideoPlayer player) {

            }

            @Override
            public void onBuffering(int loadingPercent, BetterVideoPlayer player) {

            }

            @Override
            public void onPlayStateChanged(boolean playWhenReady) {

            }
        });

    }

    @Override
    public void onDestroy() {
        ((MainActivity) getActivity()).showInterstitial(true);
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onDestroy();
    }

    @Override
    public void initToolbar() {
        super.initToolbar();
        // The menu is cleared after the base set-up, so the toolbar shows no actions over the
        // player.
        getToolbar().getMenu().clear();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pausing when the fragment stops keeps the video from playing on while it is hidden.
        videoPlayer.pause();
    }
}
