/*
 * Robolectric tests of the video merger, driven through the app's screens by the Screens helpers.
 * Setup adds two ffmpeg clips that differ in length, picture size, frame rate and sound, starts
 * the app and opens the merger's file-choosing screen. Tests move videos between the list of all
 * videos and the chosen list, open the merger, reorder its rows by dragging the sort handle, and
 * save. The output file is then checked with Probe and ffprobe, or the intent that started
 * ConvertService is captured and its "-i" arguments are read back in merge order.
 */
package com.belrinia.mixer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belrinia.mixer.device.Device;
import com.belrinia.mixer.device.Probe;
import com.belrinia.mixer.fragment.MergerFragment;
import com.belrinia.mixer.fragment.SearchVideoFragment;
import com.belrinia.mixer.fragment.SelectFileFragment;
import com.belrinia.mixer.fragment.StudioFragment;
import com.belrinia.mixer.service.ConvertService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import belrinia.cutvideo.trimvideo.mixer.R;

@RunWith(RobolectricTestRunner.class)
public class MergeTest {

    /**
     * Absolute paths of the two clips added in setup; the order test compares ConvertService's
     * inputs against them.
     */
    private String one;
    private String two;

    @Before
    public void openMerger() throws Exception {
        Device.boot(true);
        // one is 2 s, silent, 640x360 at 30 fps; two is 3 s, with a tone, 320x240 at 25 fps, so
        // length, size, rate and sound all differ.
        one = Device.addMedia(Screens.clip("one.mp4", 2, false, "640x360", 30)).getAbsolutePath();
        two = Device.addMedia(Screens.clip("two.mp4", 3, true, "320x240", 25)).getAbsolutePath();
        Screens.home();
        // Every test starts on the merger's file-choosing screen.
        Screens.tap(R.id.iv_merger);
    }

    @Test
    public void mergesTwoReorderedVideosOfOtherSizeRateAndSoundIntoTheStudio() throws Exception {
        // Each pick moves the first row of the all list into the chosen list, so tapping row 0
        // twice chooses both; the first pick is one, as theListOrderIsTheMergeOrder asserts.
        choose(all(), 0);
        choose(all(), 0);
        Screens.menu(R.id.action_select_file);
        // Moves the first row below the second, so two comes before one.
        drag(0, 1);
        Screens.save("joined");

        File out = new File(Environment.getExternalStorageDirectory(), "BVideoEditor/Merger/joined.mp4");
        Device.waitFor("the studio", () -> Screens.front() instanceof StudioFragment);
        Probe.Info merged = Probe.of(out);
        // 2000 ms plus 3000 ms of input gives 5000 ms, with 300 ms of slack.
        assertEquals(5000, merged.durationMs, 300);
        // 320x240 is the size of two, which leads after the drag.
        assertEquals(320, merged.width);
        assertEquals(240, merged.height);
        // The result has sound even though one of its inputs is silent.
        assertTrue(Screens.hasAudio(out));
        StudioFragment studio = Screens.front();
        ViewPager pager = studio.getView().findViewById(R.id.viewPager);
        assertEquals(StudioFragment.TAB_MERGER, pager.getCurrentItem());
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this
        // finds the merger tab's page.
        RecyclerView results = studio.getChildFragmentManager().findFragmentByTag("android:switcher:"
                + R.id.viewPager + ":" + StudioFragment.TAB_MERGER).getView().findViewById(R.id.recycle_view);
        // The list may fill after the studio is already in front, so the test waits for it.
        Device.waitFor("the result listed", () -> results.getAdapter().getItemCount() == 1);
    }

    @Test
    public void aMergeNeedsTwoChosenVideos() {
        choose(all(), 0);
        choose(all(), 0);
        // Tapping a chosen row sends it back, leaving one video on each side.
        choose(chosen(), 0);
        assertEquals(1, chosen().getAdapter().getItemCount());
        assertEquals(1, all().getAdapter().getItemCount());
        Screens.menu(R.id.action_select_file);
        // With only one video chosen, the next step shows this toast and the choosing screen stays
        // in front.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.you_need_to_have), Screens.toast());
        assertTrue(Screens.front() instanceof SelectFileFragment);
    }

    @Test
    public void searchOffersTheUnchosenAndItsPickIsChosen() {
        choose(all(), 0);
        Screens.menu(R.id.item_search);
        SearchVideoFragment search = Screens.front();
        RecyclerView found = search.getView().findViewById(R.id.rv_audio);
        // Only the unchosen video is offered.
        assertEquals(1, found.getAdapter().getItemCount());
        Screens.tapRow(found, 0);
        assertTrue(Screens.front() instanceof SelectFileFragment);
        // Picking a result closes the search and returns to the choosing screen.
        assertFalse(((SelectFileFragment) Screens.front()).getToolbar().getMenu().findItem(R.id.item_search).isActionViewExpanded());
        assertEquals(0, all().getAdapter().getItemCount());
        assertEquals(2, chosen().getAdapter().getItemCount());
        Screens.menu(R.id.action_select_file);
        assertTrue(Screens.front() instanceof MergerFragment);
    }

    @Test
    public void theListOrderIsTheMergeOrder() throws Exception {
        choose(all(), 0);
        choose(all(), 0);
        Screens.menu(R.id.action_select_file);
        // The first save, made before any drag, lists the inputs in pick order.
        assertArrayEquals(new String[]{one, two}, inputs(command()));
        drag(0, 1);
        // command() takes the start with getNextStartedService, which removes it from the queue,
        // so this second call sees only the start made after the drag.
        Intent start = command();
        assertArrayEquals(new String[]{two, one}, inputs(start));
        assertEquals(ConvertService.TYPE_OTHER, start.getIntExtra("extra_type_convert", -1));
        // The duration passed along is the sum of the inputs, 5000 ms within 300.
        assertEquals(5000, start.getLongExtra("extra_video_duration", 0), 300);
    }

    /**
     * side 0 is the list of all videos and side 1 the chosen list; both are children of the first
     * child of the details container.
     */
    private static RecyclerView list(int side) {
        ViewGroup host = Screens.front().getView().findViewById(R.id.viewDetailsSelectFolder);
        return (RecyclerView) ((ViewGroup) host.getChildAt(0)).getChildAt(side);
    }

    private static RecyclerView all() {
        return list(0);
    }

    private static RecyclerView chosen() {
        return list(1);
    }

    /** Taps a row; the lists answer 200 ms after the tap. */
    private static void choose(RecyclerView list, int row) {
        Screens.tapRow(list, row);
        // Advances the main looper's clock by 200 ms so the delayed list update runs, then lets
        // the device settle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Device.idle();
    }

    /** Drags a row of the merger's list by its handle onto another row. */
    private static void drag(int from, int to) {
        RecyclerView rows = Screens.front().getView().findViewById(R.id.recycle_view);
        Device.idle();
        View row = Screens.row(rows, from);
        View handle = row.findViewById(R.id.iv_sort);
        // Touches the handle's horizontal centre at the row's vertical centre.
        float x = handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        // Moves 1.2 row heights for each row of distance: a 100 px row dragged from 0 to 1 moves
        // 120 px, in four steps of 30 px.
        float dy = (to - from) * row.getHeight() * 1.2f;
        long now = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y + dy * i / 4, 0));
            // Idling after each move lets the list react to every step before the next.
            Device.idle();
        }
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y + dy, 0));
        // One second of looper time lets the work that follows the drop run before the list is
        // read again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Device.idle();
    }

    /**
     * Names the result and reads the start of ConvertService that saving asked for, once the app
     * has read each video's sound.
     */
    private static Intent command() throws InterruptedException {
        Screens.menu(R.id.item_save);
        ((EditText) Screens.dialog().findViewById(R.id.edt_name)).setText("order");
        Screens.dialog().findViewById(R.id.btn_ok_rename).performClick();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Allows up to 60 s of real time, because the start comes only after each video's sound
        // has been read; the main looper is idled every 20 ms so posted results are delivered.
        long end = System.currentTimeMillis() + 60_000;
        while (app.peekNextStartedService() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // peek leaves the start queued while get removes it, so a later call sees only newer
        // starts.
        return app.getNextStartedService();
    }

    /** The input files of an ffmpeg command, in order. */
    private static String[] inputs(Intent start) {
        String[] cmd = start.getStringArrayExtra("extra_command_execute");
        List<String> inputs = new ArrayList<>();
        // Stops one short of the end so cmd[i + 1] always exists, and a trailing "-i" is ignored;
        // {"-i","a","-i","b","out"} gives {a, b}.
        for (int i = 0; i < cmd.length - 1; i++) {
            if (cmd[i].equals("-i")) {
                inputs.add(cmd[i + 1]);
            }
        }
        return inputs.toArray(new String[0]);
    }
}
