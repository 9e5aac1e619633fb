package com.belrinia.mixer.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.belrinia.mixer.fragment.dialog.RenameDialog;
import com.belrinia.mixer.listener.CutDialogListener;
import com.belrinia.mixer.service.ConvertService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

import belrinia.cutvideo.trimvideo.mixer.R;

/**
 * What the speed, merge and add-music screens share: the video preview, the name dialog on save,
 * the result's place under /BVideoEditor, and handing the ffmpeg command to ConvertService.
 */
public abstract class ConvertFragment extends BaseFragment implements CutDialogListener {

    private BetterVideoPlayer videoPlayer;
    private RenameDialog renameDialog;
    /**
     * The pattern holds no character that RenameDialog rejects, so the default name passes as
     * given.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);

    /** Shows the video of "path_video" in the screen's player (bvp), paused until played. */
    protected void showVideo() {
        videoPlayer = findViewById(R.id.bvp);
        videoPlayer.setAutoPlay(false);
        // The "path_video" argument must be set; new File(null) throws NullPointerException.
        videoPlayer.setSource(Uri.fromFile(new File(getArguments().getString("path_video"))));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the video from playing on while the screen is hidden.
        pauseVideo();
    }

    private void pauseVideo() {
        // videoPlayer is null until showVideo has run.
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            videoPlayer.pause();
        }
    }

    /** Pauses the video and opens the name dialog with a default name: the prefix and the time. */
    protected void askName(String prefix) {
        pauseVideo();
        renameDialog = new RenameDialog(getContext(), this, prefix + dateFormat.format(System.currentTimeMillis()), getString(R.string.save));
        renameDialog.show();
    }

    /**
     * The result's path, NAME.mp4 in the folder under /BVideoEditor; null, with the toast, when
     * that file exists already.
     */
    protected String outputPath(String folder, String name) {
        File dir = new File(Environment.getExternalStorageDirectory(), "BVideoEditor/" + folder);
        // mkdirs does nothing when the folder already exists.
        dir.mkdirs();
        File out = new File(dir, name + ".mp4");
        // An existing file is never overwritten; the name dialog stays open for another name.
        if (out.exists()) {
            Toast.makeText(getContext(), getString(R.string.name_file_exist), Toast.LENGTH_SHORT).show();
            return null;
        }
        return out.getAbsolutePath();
    }

    /** Starts ConvertService on the command and closes the name dialog. */
    protected void convert(Intent extras, String[] cmd, String sourcePath, String name, String outputPath) {
        // setClass keeps the extras the caller put on the intent, such as the convert type and
        // duration.
        requireContext().startService(extras.setClass(getContext(), ConvertService.class)
                .setAction("action_start_convert")
                .putExtra("extra_command_execute", cmd)
                .putExtra("extra_video_path", sourcePath)
                .putExtra("extra_video_title", name)
                .putExtra("extra_new_video_path", outputPath));
        // The dialog closes only here, once the service was started.
        onCloseDialog();
    }

    @Override
    public void onCloseDialog() {
        if (renameDialog != null) {
            renameDialog.dismiss();
        }
    }

    @Override
    public void onNameEmpty() {
        Toast.makeText(getContext(), getString(R.string.name_file_can_not_empty), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNameInvalid() {
        Toast.makeText(getContext(), getString(R.string.name_file_can_not_contain_character), Toast.LENGTH_SHORT).show();
    }
}
