/*
 * Robolectric tests that drive the add-music flow through the UI: from home they pick a video,
 * open the track list, choose a range and cut the music. They then save and check both the ffmpeg
 * command handed to the converter and the output file. Each test starts with one tone track in the
 * library and adds the clip it needs. The helpers wrap each screen's steps and wait on list counts
 * or the front fragment before going on.
 */
package com.belrinia.mixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belrinia.mixer.device.Device;
import com.belrinia.mixer.device.Probe;
import com.belrinia.mixer.files.FileUtils;
import com.belrinia.mixer.fragment.AddMusicFragment;
import com.belrinia.mixer.fragment.BaseFragment;
import com.belrinia.mixer.fragment.ChooseMusicFragment;
import com.belrinia.mixer.fragment.StudioFragment;
import com.belrinia.mixer.view.RangeSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

import belrinia.cutvideo.trimvideo.mixer.R;

@RunWith(RobolectricTestRunner.class)
public class AddMusicTest {

    /**
     * The folder where saved add-music results are looked for.
     */
    private final File addMusic = new File(Environment.getExternalStorageDirectory(), "BVideoEditor/AddMusic");

    @Before
    public void device() throws Exception {
        Device.boot(true);
        // An 8-second tone, as the 8000 ms range end in the search test shows.
        Device.addMedia(Screens.tone("tone.mp3", 8));
    }

    @Test
    public void putsTheChosenRangeUnderTheVideo() throws Exception {
        openWith(Screens.clip("walk.mp4", 4, true));
        // A 2000–6000 ms range, so the cut music checked below should last about 4000 ms.
        chooseRange(2000, 6000);
        Screens.menu(R.id.item_done);
        waitForMusic();
        assertEquals(4000, Probe.of(new File(FileUtils.outputDir, "temp1.mp3")).durationMs, 300);
        Intent convert = Screens.save("music1");
        // Both inputs' audio go into amix, so the video's own sound is mixed with the music rather
        // than replaced.
        assertTrue(command(convert).contains("[0:a][1:a]amix"));
        assertEquals(4000, convert.getLongExtra("extra_video_duration", 0), 100);

        Device.waitFor("the studio", () -> Screens.front() instanceof StudioFragment);
        File out = new File(addMusic, "music1.mp4");
        assertEquals(4000, Probe.of(out).durationMs, 300);
        assertTrue(Screens.hasAudio(out));
        StudioFragment studio = Screens.front();
        ViewPager pager = studio.getView().findViewById(R.id.viewPager);
        assertEquals(StudioFragment.TAB_ADD_MUSIC, pager.getCurrentItem());
        // The tag FragmentPagerAdapter gives its pages: "android:switcher:", the pager's id, ":"
        // and the item id.
        Fragment tab = studio.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + StudioFragment.TAB_ADD_MUSIC);
        RecyclerView results = tab.getView().findViewById(R.id.recycle_view);
        Device.waitFor("the result listed", () -> results.getAdapter().getItemCount() == 1);
    }

    @Test
    public void refusesDoneWithoutATrackOrWithUnderASecond() throws Exception {
        openWith(Screens.clip("walk.mp4", 4, true));
        Screens.menu(R.id.item_save);
        // Save is refused with no track before the music list is even opened.
        assertEquals("You have not chosen any music", Screens.toast());
        RecyclerView list = musicList(1);
        // Clears the shown toasts so the next check cannot pass on the previous one.
        ShadowToast.reset();
        Screens.menu(R.id.item_done);
        assertEquals("You have not chosen any music", Screens.toast());

        Screens.tapRow(list, 0);
        range().setSelectedMinValue(2000);
        // 2000..2900 is 900 ms, under the one-second minimum, so the app refuses and stays on the
        // chooser.
        range().setSelectedMaxValue(2900);
        Screens.menu(R.id.item_done);
        assertEquals("The selected time must be at least one second", Screens.toast());
        assertTrue(Screens.front() instanceof ChooseMusicFragment);
    }

    @Test
    public void aTrackThatCanNotBeOpenedLeavesNoPlayerBehind() throws Exception {
        File tone = new File(Environment.getExternalStorageDirectory(), "Music/tone.mp3");
        // Makes setting this file as a player's data source throw, which is the unreadable track.
        ShadowMediaPlayer.addException(DataSource.toDataSource(tone.getPath()), new IOException("unreadable"));
        openWith(Screens.clip("walk.mp4", 4, true));
        // From here on, any call on a player in a wrong state fails the test, so the two play taps
        // and the back press show that no half-opened player is used.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(InvalidStateBehavior.ASSERT));
        Screens.tapRow(musicList(1), 0);
        assertEquals("Can not play this file", Screens.toast());
        Screens.tap(R.id.iv_play);
        Screens.tap(R.id.iv_play);
        Device.top().onBackPressed();
        Device.idle();
        assertTrue(Screens.front() instanceof AddMusicFragment);
    }

    @Test
    public void searchPicksTheShownTrackAndNextWrapsButPreviousStops() throws Exception {
        // A second, 5-second track, so the list holds two.
        Device.addMedia(Screens.tone("beta.m4a", 5));
        openWith(Screens.clip("walk.mp4", 4, true));
        RecyclerView list = musicList(2);
        MenuItem search = ((BaseFragment) Screens.front()).getToolbar().getMenu().findItem(R.id.item_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("ton", false);
        Device.idle();
        assertEquals(1, list.getAdapter().getItemCount());
        Screens.tapRow(list, 0);
        assertEquals(8000, rangeEnd(), 200);
        ((SearchView) search.getActionView()).setQuery("", false);
        Device.idle();
        int[] taps = {R.id.iv_previous, R.id.iv_previous, R.id.iv_next, R.id.iv_next};
        // After the query is cleared the order is beta then tone. Previous from tone gives beta
        // (5000), and a second previous stays there. Next gives tone (8000), and next again wraps
        // to beta (5000).
        int[] ends = {5000, 5000, 8000, 5000};
        for (int i = 0; i < taps.length; i++) {
            Screens.tap(taps[i]);
            assertEquals(ends[i], rangeEnd(), 200);
        }
    }

    @Test
    public void aSilentVideoGetsTheMusicAlone() throws Exception {
        openWith(Screens.clip("still.mp4", 4, false));
        // The range covers the whole 8-second tone, yet the output still lasts 4000 ms, the clip's
        // length.
        chooseRange(0, 8000);
        Screens.menu(R.id.item_done);
        waitForMusic();
        // No "0:a" means the silent video's audio stream is never referenced.
        assertFalse(command(Screens.save("silent1")).contains("0:a"));

        Device.waitFor("the studio", () -> Screens.front() instanceof StudioFragment);
        File out = new File(addMusic, "silent1.mp4");
        assertEquals(4000, Probe.of(out).durationMs, 300);
        assertTrue(Screens.hasAudio(out));
    }

    /** From home: Add music, the clip in the picker, the probe, then the add-music screen. */
    private static void openWith(File clip) throws Exception {
        Device.addMedia(clip);
        Screens.home();
        Screens.tap(R.id.iv_add_music);
        RecyclerView list = Screens.front().getView().findViewById(R.id.recycle_view);
        Device.waitFor("the video list", () -> list.getAdapter().getItemCount() == 1);
        Screens.tapRow(list, 0);
        Device.waitFor("the add-music screen", () -> Screens.front() instanceof AddMusicFragment);
    }

    /** Opens the music screen and waits for its list of the device's tracks. */
    private static RecyclerView musicList(int tracks) {
        Screens.tap(R.id.btn_choose_music);
        RecyclerView list = Screens.front().getView().findViewById(R.id.rvMusicList);
        Device.waitFor("the music list", () -> list.getAdapter().getItemCount() == tracks);
        return list;
    }

    /** Taps the only track and sets its range as a drag would end. */
    private static void chooseRange(int fromMs, int toMs) {
        Screens.tapRow(musicList(1), 0);
        // These setters do not call the listener, just as the end of a drag would be set. Min goes
        // first because the fresh bar's max is still at the full end.
        range().setSelectedMinValue(fromMs);
        range().setSelectedMaxValue(toMs);
    }

    private static RangeSeekBar<Integer> range() {
        return Screens.front().getView().findViewById(R.id.rangeSeekbar);
    }

    private static int rangeEnd() {
        // Unboxes the Integer, since the bar holds Integer values.
        return range().getSelectedMaxValue();
    }

    private static void waitForMusic() {
        Device.waitFor("the add-music screen", () -> Screens.front() instanceof AddMusicFragment);
        TextView music = Screens.front().getView().findViewById(R.id.tv_music);
        // The name starting with temp1 marks that the music cut has finished.
        Device.waitFor("the music cut", () -> music.getText().toString().startsWith("temp1"));
    }

    /** The ffmpeg command the app gave ConvertService. */
    private static String command(Intent convert) {
        // Joins the command array extra with spaces so the tests can search it for substrings.
        return String.join(" ", convert.getStringArrayExtra("extra_command_execute"));
    }
}
