package com.belrinia.mixer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belrinia.mixer.activity.MainActivity;
import com.belrinia.mixer.activity.SplashActivity;
import com.belrinia.mixer.device.Device;
import com.belrinia.mixer.fragment.BaseFragment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import belrinia.cutvideo.trimvideo.mixer.R;

/** What a user does on the app's screens, for the tests; the device runs in between. */
final class Screens {

    /**
     * Static helpers only.
     */
    private Screens() {
    }

    /** Starts the app from its launcher activity and returns MainActivity on the home screen. */
    static MainActivity home() {
        Device.launch(SplashActivity.class);
        // Throws ClassCastException if the launch does not end on MainActivity.
        return (MainActivity) Device.top();
    }

    /** The screen in front (the last fragment put in the main container). */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T front() {
        // The cast is unchecked: asking for the wrong type fails at the caller's assignment, not
        // here.
        return (T) ((MainActivity) Device.top()).getSupportFragmentManager().findFragmentById(R.id.view_container);
    }

    static void tap(View view) {
        view.performClick();
        Device.idle();
    }

    static void tap(int id) {
        tap(front().getView().findViewById(id));
    }

    /** Taps a toolbar menu item of the screen in front. */
    static void menu(int itemId) {
        ((BaseFragment) front()).getToolbar().getMenu().performIdentifierAction(itemId, 0);
        // Idles so the screen the item opens is in front before the next step.
        Device.idle();
    }

    /** The row at position of a list, once the list has laid it out. */
    static View row(RecyclerView list, int position) {
        // A row exists only once the list has laid it out, hence the wait before reading it.
        Device.waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the row at position of a list. */
    static void tapRow(RecyclerView list, int position) {
        tap(row(list, position));
    }

    /**
     * Taps the screen's save item and answers the name dialog with the name; returns the intent
     * the app started ConvertService with (null when none).
     */
    static Intent save(String name) {
        menu(R.id.item_save);
        return name(name);
    }

    /** Answers the name dialog in front with the name; returns the service start it gave, if any. */
    static Intent name(String name) {
        ((EditText) dialog().findViewById(R.id.edt_name)).setText(name);
        dialog().findViewById(R.id.btn_ok_rename).performClick();
        // Read before idling, and with peek, so the start is still queued for later reads.
        Intent convert = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        Device.idle();
        return convert;
    }

    static String toast() {
        // This is the latest toast of the whole test, so an earlier toast counts until ShadowToast
        // is reset.
        return ShadowToast.getTextOfLatestToast();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** A test clip made by ffmpeg: a moving picture, with a tone unless silent. */
    static File clip(String name, int seconds, boolean sound) throws Exception {
        // The default is a small 160x120 picture at 15 fps.
        return clip(name, seconds, sound, "160x120", 15);
    }

    /** A test picture of the given length, size ("WxH") and frame rate, with a tone or silent. */
    static File clip(String name, int seconds, boolean sound, String size, int rate) throws Exception {
        File file = new File(Files.createTempDirectory("clip").toFile(), name);
        // E.g. ("a", 2, ..., "640x360", 30) gives "testsrc=size=640x360:rate=30:duration=2".
        String picture = "testsrc=size=" + size + ":rate=" + rate + ":duration=" + seconds;
        String tone = "sine=frequency=440:duration=" + seconds;
        // -shortest ends the file with the shorter input; -g 15 puts a keyframe every 15 frames;
        // ffmpeg picks the container from the file name's extension.
        ProcessBuilder ffmpeg = sound
                ? new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", picture,
                "-f", "lavfi", "-i", tone, "-g", "15", "-pix_fmt", "yuv420p", "-shortest", file.getPath())
                : new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", picture,
                "-g", "15", "-pix_fmt", "yuv420p", file.getPath());
        // inheritIO puts ffmpeg's errors in the test output; a nonzero exit stops the test here.
        if (ffmpeg.inheritIO().start().waitFor() != 0) {
            throw new IllegalStateException("ffmpeg could not make " + name);
        }
        return file;
    }

    /** A tone of the given length, as a music file. */
    static File tone(String name, int seconds) throws Exception {
        File file = new File(Files.createTempDirectory("tone").toFile(), name);
        // The container comes from the name's extension.
        new ProcessBuilder("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=330:duration=" + seconds, file.getPath())
                .inheritIO().start().waitFor();
        return file;
    }

    /** Whether a media file has an audio stream. */
    static boolean hasAudio(File file) throws Exception {
        Process ffprobe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "a",
                "-show_entries", "stream=codec_type", "-of", "csv=p=0", file.getPath()).start();
        // ffprobe prints "audio" for each audio stream and nothing when there is none. Output is
        // read before waitFor so a full pipe cannot block the process.
        String out = new String(ffprobe.getInputStream().readAllBytes()).trim();
        ffprobe.waitFor();
        return out.startsWith("audio");
    }
}
