/*
 * Starts a long speed change and cancels it from its progress dialog. It then checks that ffmpeg
 * stops, the dialog closes, the partly written output is deleted and the speed screen stays in
 * front.
 */
package com.belrinia.mixer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belrinia.mixer.device.Device;
import com.belrinia.mixer.fragment.SpeedFragment;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import belrinia.cutvideo.trimvideo.mixer.R;

@RunWith(RobolectricTestRunner.class)
public class CancelTest {

    @Test
    public void cancelStopsFfmpegAndDeletesThePartialFile() throws Exception {
        Device.boot(true);
        // A 120-second clip keeps the job running long enough to be cancelled.
        Device.addMedia(Screens.clip("long.mp4", 120, false));
        Screens.home();
        Screens.tap(R.id.iv_speed);
        RecyclerView list = Screens.front().getView().findViewById(R.id.recycle_view);
        Device.waitFor("the video list", () -> list.getAdapter().getItemCount() == 1);
        Screens.tapRow(list, 0);
        Device.waitFor("the speed screen", () -> Screens.front() instanceof SpeedFragment);
        RadioGroup speeds = Screens.front().getView().findViewById(R.id.rg_speed);
        // Picks the first speed option.
        Screens.tap(speeds.getChildAt(0));
        Screens.save("slow");

        File out = new File(Environment.getExternalStorageDirectory(), "BVideoEditor/Speed/slow.mp4");
        // Waiting for the output to appear ensures ffmpeg has started writing before the cancel.
        Device.waitFor("the partial file", out::exists);
        ProgressDialog progress = (ProgressDialog) Screens.dialog();
        assertTrue(progress.isShowing());
        // The negative button is the dialog's cancel.
        Screens.tap(progress.getButton(DialogInterface.BUTTON_NEGATIVE));

        FFmpeg ffmpeg = FFmpeg.getInstance(Device.top());
        // Polls the FFmpeg instance until no command is running.
        Device.waitFor("ffmpeg to stop", () -> !ffmpeg.isFFmpegCommandRunning());
        assertFalse(progress.isShowing());
        assertFalse(out.exists());
        assertTrue(Screens.front() instanceof SpeedFragment);
    }
}
