/*
 * Robolectric tests of the cutter. They cover the picker's list, sorting, search and empty state,
 * and cutting a range set by dragging the timeline into the studio. They also cover the preview
 * stopping at the right handle, name checks in the save dialog and how VideoAdapter binds ad rows.
 * picker opens the list from home and waits for the expected count. drag sends a down, a move and
 * an up at fractions of the view's width, so the timeline's nearest-handle rule decides which
 * handle moves.
 */
package com.belrinia.mixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belrinia.mixer.activity.MainActivity;
import com.belrinia.mixer.adapter.VideoAdapter;
import com.belrinia.mixer.device.Device;
import com.belrinia.mixer.device.Probe;
import com.belrinia.mixer.fragment.BaseFragment;
import com.belrinia.mixer.fragment.CutterFragment;
import com.belrinia.mixer.fragment.StudioFragment;
import com.belrinia.mixer.model.VideoModel;
import com.belrinia.mixer.util.PreferenceHelper;
import com.belrinia.mixer.video.VideoTimelineView;
import com.bsoft.core.NativeAdManager;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import belrinia.cutvideo.trimvideo.mixer.R;

@RunWith(RobolectricTestRunner.class)
public class CutterTest {

    /**
     * The folder where cut results are looked for.
     */
    private File cutter;

    @Before
    public void boot() {
        Device.boot(true);
        cutter = new File(Environment.getExternalStorageDirectory(), "BVideoEditor/Cutter");
    }

    /** Opens the picker from the home screen and waits for its list. */
    private RecyclerView picker(int count) {
        Screens.home();
        Screens.tap(R.id.iv_cutter);
        RecyclerView list = Screens.front().getView().findViewById(R.id.recycle_view);
        Device.waitFor("the video list", () -> list.getAdapter().getItemCount() == count);
        return list;
    }

    @Test
    public void cutsTheChosenRangeIntoTheStudio() throws Exception {
        Device.addMedia(Screens.clip("holiday.mp4", 6, true));
        Screens.tapRow(picker(1), 0);
        VideoTimelineView timeline = Screens.front().getView().findViewById(R.id.video_timeline);
        assertEquals(6000, timeline.getVideoLength(), 100);
        // From 0 the left handle moves to about 1 s, and from the far right the right handle moves
        // to about 4 s, a cut of about 3 s. The handle inset makes view fractions differ a little
        // from track fractions.
        drag(timeline, 0f, 1 / 6f);
        drag(timeline, 1f, 4 / 6f);
        Screens.save("clip1");

        Device.waitFor("the studio", () -> Screens.front() instanceof StudioFragment);
        assertEquals(3000, Probe.of(new File(cutter, "clip1.mp4")).durationMs, 300);
        ViewPager pager = Screens.front().getView().findViewById(R.id.viewPager);
        assertEquals(StudioFragment.TAB_CUTTER, pager.getCurrentItem());
        RecyclerView results = pager.getChildAt(0).findViewById(R.id.recycle_view);
        Device.waitFor("the result listed", () -> results.getAdapter().getItemCount() == 1);
    }

    @Test
    public void previewPlaysAndPausesAtTheRightHandle() throws Exception {
        Device.addMedia(Screens.clip("holiday.mp4", 6, true));
        Screens.tapRow(picker(1), 0);
        BetterVideoPlayer player = Screens.front().getView().findViewById(R.id.bvp);
        Device.waitFor("the player", player::isPrepared);
        // Moves the right handle to about 3 s of the 6-second clip, so a stop within 5 s of idling
        // must come from the handle, not from the clip's end.
        drag(Screens.front().getView().findViewById(R.id.video_timeline), 1f, 0.5f);
        Screens.tap(R.id.iv_play);
        assertTrue(player.isPlaying());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertFalse(player.isPlaying());
    }

    @Test
    public void pickerSortsSearchesAndKeepsTheOrder() throws Exception {
        Device.addMedia(Screens.clip("beach.mp4", 1, false));
        Device.addMedia(Screens.clip("holiday.mp4", 1, false));
        RecyclerView list = picker(2);
        Screens.menu(R.id.item_z_a);
        Device.waitFor("Z-A", () -> name(list, 0).equals("holiday.mp4") && name(list, 1).equals("beach.mp4"));
        Screens.menu(R.id.item_a_z);
        Device.waitFor("A-Z", () -> name(list, 0).equals("beach.mp4") && name(list, 1).equals("holiday.mp4"));
        // 0 is stored after A-Z; the default 3 would show if nothing had been written.
        assertEquals(0, (int) PreferenceHelper.getInstance().get("choose_sort_order", Integer.class, 3));

        SearchView search = (SearchView) ((BaseFragment) Screens.front()).getToolbar().getMenu().findItem(R.id.item_search).getActionView();
        // Upper-case "HOL" still finds holiday.mp4, so the search ignores case.
        search.setQuery("HOL", false);
        Device.waitFor("the search", () -> list.getAdapter().getItemCount() == 1 && name(list, 0).equals("holiday.mp4"));
    }

    @Test
    public void emptyLibraryShowsNoVideo() {
        picker(0);
        assertTrue(Screens.front().getView().findViewById(R.id.tv_no_video).isShown());
    }

    @Test
    public void refusesBadNamesAnExistingFileAndAShortRange() throws Exception {
        Device.addMedia(Screens.clip("holiday.mp4", 6, true));
        Screens.tapRow(picker(1), 0);
        cutter.mkdirs();
        // An existing taken.mp4, so choosing that name must be refused.
        new File(cutter, "taken.mp4").createNewFile();
        // A name of blanks only counts as empty.
        Screens.save("  ");
        assertEquals(Device.top().getString(R.string.name_file_can_not_empty), Screens.toast());
        Screens.name("a/b");
        assertEquals(Device.top().getString(R.string.name_file_can_not_contain_character), Screens.toast());
        Screens.name("taken");
        assertEquals(Device.top().getString(R.string.name_file_exist), Screens.toast());
        assertTrue(Screens.dialog().isShowing());
        // The dialog stays open and taken.mp4 is still the folder's only file, so nothing was
        // written.
        assertEquals(1, cutter.list().length);

        Screens.tap(Screens.dialog().findViewById(R.id.btn_cancel_rename));
        Dialog closed = Screens.dialog();
        assertFalse(closed.isShowing());
        // Pulls the right handle to 5% of the width, well under a second.
        drag(Screens.front().getView().findViewById(R.id.video_timeline), 1f, 0.05f);
        Screens.menu(R.id.item_save);
        assertEquals(Device.top().getString(R.string.time_fail), Screens.toast());
        // The same closed dialog is still the latest, so the too-short range opened no new save
        // dialog.
        assertSame(closed, Screens.dialog());
        assertTrue(Screens.front() instanceof CutterFragment);
    }

    @Test
    public void aReusedAdRowShowsTheAdvertiserOnlyForAnAdWithoutRating() {
        NativeAdManager.getInstance().addAd(ad("Shop", null));
        // One ad has an advertiser and no rating; the other has a rating and no advertiser.
        NativeAdManager.getInstance().addAd(ad(null, 4.0));
        List<VideoModel> videos = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            // Nine plain videos give the adapter enough rows for ad rows to fall among them.
            videos.add(new VideoModel("" + i, "v.mp4", "", "", "1000", "/v.mp4", "", 1, "0"));
        }
        try {
            MainActivity home = Screens.home();
            VideoAdapter adapter = new VideoAdapter(videos, null, home, false);
            RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(home), 1);
            View advertiser = row.itemView.findViewById(R.id.ad_advertiser);
            // Binding positions 8 and then 1 into one holder checks that visibility set by one
            // bind does not carry over to the next.
            adapter.onBindViewHolder(row, 8);
            assertEquals(View.VISIBLE, advertiser.getVisibility());
            adapter.onBindViewHolder(row, 1);
            assertEquals(View.INVISIBLE, advertiser.getVisibility());
        } finally {
            // Clears the shared ad manager so these ads do not reach other tests.
            NativeAdManager.getInstance().clear();
        }
    }

    private static UnifiedNativeAd ad(String advertiser, Double stars) {
        // Overrides only the getters listed here.
        return new UnifiedNativeAd() {
            public String getHeadline() { return "Ad"; }
            public String getCallToAction() { return "Open"; }
            public String getAdvertiser() { return advertiser; }
            public NativeAd.Image getIcon() { return null; }
            public Double getStarRating() { return stars; }
        };
    }

    private static String name(RecyclerView list, int position) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        // Gives "" for a row not yet laid out, so the waits keep polling.
        return row == null ? "" : ((TextView) row.itemView.findViewById(R.id.tv_name)).getText().toString();
    }

    /** Drags the handle nearest to one fraction of the timeline to another. */
    private static void drag(View view, float from, float to) {
        long now = SystemClock.uptimeMillis();
        int w = view.getWidth();
        // All three events share one timestamp and a fixed y of 10, so only x matters.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from * w, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, to * w, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, to * w, 10, 0));
        // Lets the work posted by the drag run before the test goes on.
        Device.idle();
    }
}
