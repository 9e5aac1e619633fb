/*
 * Robolectric tests of the speed screen. Each test boots with access granted and adds ffmpeg-made
 * media. convert() walks from home to the speed picker, picks a file by its shown name, taps the
 * radio button labelled with the speed, saves under a name and waits for the studio. The output's
 * length is then checked with Probe. Another test checks that unsupported files raise a toast and
 * leave the picker in front: one is refused at once, the others only later.
 */
package com.belrinia.mixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belrinia.mixer.device.Device;
import com.belrinia.mixer.device.Probe;
import com.belrinia.mixer.fragment.SpeedFragment;
import com.belrinia.mixer.fragment.StudioFragment;
import com.belrinia.mixer.fragment.VideoPickerFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import belrinia.cutvideo.trimvideo.mixer.R;

@RunWith(RobolectricTestRunner.class)
public class SpeedTest {

    /**
     * Folder the speed screen writes its results to, under external storage.
     */
    private File speed;

    @Before
    public void boot() {
        Device.boot(true);
        speed = new File(Environment.getExternalStorageDirectory(), "BVideoEditor/Speed");
    }

    @Test
    public void doublesTheSpeedIntoTheStudio() throws Exception {
        Device.addMedia(Screens.clip("walk.mp4", 4, true));
        convert("walk.mp4", "2.0x", "fast");

        // A 4 s clip at 2.0x should last 2000 ms, within 300.
        assertEquals(2000, Probe.of(new File(speed, "fast.mp4")).durationMs, 300);
        StudioFragment studio = Screens.front();
        ViewPager pager = studio.getView().findViewById(R.id.viewPager);
        assertEquals(StudioFragment.TAB_SPEED, pager.getCurrentItem());
        // Reaches the speed tab's page through the pager child at the index equal to the tab's
        // position.
        RecyclerView results = pager.getChildAt(StudioFragment.TAB_SPEED).findViewById(R.id.recycle_view);
        Device.waitFor("the result listed", () -> results.getAdapter().getItemCount() == 1);
    }

    @Test
    public void slowsASilentVideo() throws Exception {
        Device.addMedia(Screens.clip("quiet.mp4", 2, false));
        convert("quiet.mp4", "0.5x", "slow");

        // A 2 s clip at 0.5x should last 4000 ms; a silent input still converts.
        assertEquals(4000, Probe.of(new File(speed, "slow.mp4")).durationMs, 300);
    }

    @Test
    public void refusesAviH263AndFilesWithoutVideo() throws Exception {
        Device.addMedia(Screens.clip("old.avi", 2, true));
        // An .mp4 that holds only a tone, so it has no video stream.
        Device.addMedia(make("voice.mp4", "sine=duration=2"));
        // A 3GP whose video stream is encoded as H.263.
        Device.addMedia(make("phone.3gp", "testsrc=size=176x144:rate=15:duration=2", "-c:v", "h263"));
        Screens.home();
        Screens.tap(R.id.iv_speed);
        // Read once, so every refusal is compared against the same resource text.
        String refused = Screens.front().getString(R.string.not_support_this_file);

        tapVideo("old.avi");
        // The .avi needs no wait: its toast is already there right after the tap.
        assertEquals(refused, Screens.toast());
        assertTrue(Screens.front() instanceof VideoPickerFragment);

        for (String probed : new String[]{"voice.mp4", "phone.3gp"}) {
            // Clears the last toast so an older refusal can't end the wait early.
            ShadowToast.reset();
            tapVideo(probed);
            // These files are refused only later, so the test waits for the toast.
            Device.waitFor("the refusal", () -> refused.equals(Screens.toast()));
            assertTrue(Screens.front() instanceof VideoPickerFragment);
        }
    }

    /** A file made by ffmpeg from a lavfi source (an .mp4 of only a tone is filed as a video). */
    private static File make(String name, String source, String... codec) throws Exception {
        File file = new File(Files.createTempDirectory("media").toFile(), name);
        List<String> cmd = new ArrayList<>(List.of("ffmpeg", "-v", "error", "-f", "lavfi", "-i", source));
        // Any codec arguments go between the input and the output path.
        cmd.addAll(List.of(codec));
        cmd.add(file.getPath());
        // A non-zero ffmpeg exit fails the test.
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
        return file;
    }

    /** From home: picks the video, chooses the speed, saves under name and waits for the studio. */
    private static void convert(String video, String speed, String name) {
        Screens.home();
        Screens.tap(R.id.iv_speed);
        tapVideo(video);
        Device.waitFor("the speed screen", () -> Screens.front() instanceof SpeedFragment);
        RadioGroup speeds = Screens.front().getView().findViewById(R.id.rg_speed);
        // Taps every radio button whose label equals speed; if none matches, nothing is tapped.
        for (int i = 0; i < speeds.getChildCount(); i++) {
            RadioButton button = (RadioButton) speeds.getChildAt(i);
            if (button.getText().toString().equals(speed)) {
                Screens.tap(button);
            }
        }
        Screens.save(name);
        Device.waitFor("the studio", () -> Screens.front() instanceof StudioFragment);
    }

    /** Taps the picker's row showing the file name, once the list is loaded. */
    private static void tapVideo(String name) {
        RecyclerView list = Screens.front().getView().findViewById(R.id.recycle_view);
        // Waits until the list has items, then idles so its rows can be laid out.
        Device.waitFor("the video list", () -> list.getAdapter().getItemCount() > 0);
        Device.idle();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // row() waits for each row to be laid out before its name is read; if no row shows the
            // name, the AssertionError names the file.
            TextView text = Screens.row(list, i).findViewById(R.id.tv_name);
            if (text.getText().toString().equals(name)) {
                Screens.tapRow(list, i);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }
}
