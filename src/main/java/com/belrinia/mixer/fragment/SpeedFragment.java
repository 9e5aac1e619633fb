package com.belrinia.mixer.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.belrinia.mixer.fragment.dialog.RenameDialog;
import com.belrinia.mixer.listener.CutDialogListener;
import com.belrinia.mixer.model.VideoModel;
import com.belrinia.mixer.service.ConvertService;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

import belrinia.cutvideo.trimvideo.mixer.R;

/**
 * Screen for changing a video's speed: the picker opens it with "path_video", "video_model" and
 * "extra_is_silent_video"; saving hands ConvertService an ffmpeg command that scales the
 * timestamps by pts = 1 / speed and, unless the video is silent, the audio tempo by speed.
 */
public class SpeedFragment extends BaseFragment implements CutDialogListener {

    private static final float[] SPEEDS = {0.5f, 0.75f, 1f, 1.5f, 2f};

    private BetterVideoPlayer videoPlayer;
    private VideoModel video;
    private boolean silent;
    private float speed = 1f;
    private RenameDialog renameDialog;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);

    public static SpeedFragment newInstance(Bundle bundle) {
        SpeedFragment fragment = new SpeedFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_speed;
    }

    @Override
    public void setupViews() {
        video = getArguments().getParcelable("video_model");
        silent = getArguments().getBoolean("extra_is_silent_video", false);
        getToolbar().setTitle(getString(R.string.speed));
        getToolbar().getMenu().findItem(R.id.item_save).setOnMenuItemClickListener(item -> onSaveClicked());

        videoPlayer = findViewById(R.id.bvp);
        videoPlayer.setAutoPlay(false);
        videoPlayer.setSource(Uri.fromFile(new File(getArguments().getString("path_video"))));

        RadioGroup speeds = findViewById(R.id.rg_speed);
        for (float value : SPEEDS) {
            RadioButton button = new RadioButton(getContext());
            button.setText(String.format(Locale.US, "%sx", value));
            button.setOnClickListener(v -> speed = value);
            speeds.addView(button);
            button.setChecked(value == speed);
        }
    }

    private boolean onSaveClicked() {
        videoPlayer.p();
        renameDialog = new RenameDialog(getContext(), this, "VS_" + dateFormat.format(System.currentTimeMillis()), getString(R.string.save));
        renameDialog.show();
        return true;
    }

    @Override
    public void onNameConfirmed(String name) {
        File folder = new File(Environment.getExternalStorageDirectory(), "BVideoEditor/Speed");
        folder.mkdirs();
        String outputPath = new File(folder, name + ".mp4").getAbsolutePath();
        if (new File(outputPath).exists()) {
            Toast.makeText(getContext(), getString(R.string.name_file_exist), Toast.LENGTH_SHORT).show();
            return;
        }
        float pts = 1f / speed;
        String[] cmd = silent
                ? new String[]{"-i", video.getTitle(), "-filter:v", "setpts=" + pts + "*PTS", "-an", outputPath}
                : new String[]{"-i", video.getTitle(), "-filter_complex",
                "[0:v]setpts=" + pts + "*PTS[v];[0:a]atempo=" + speed + "[a]", "-map", "[v]", "-map", "[a]", outputPath};
        requireContext().startService(new Intent(getContext(), ConvertService.class)
                .setAction("action_start_convert")
                .putExtra("extra_command_execute", cmd)
                .putExtra("extra_type_convert", ConvertService.TYPE_PTS)
                .putExtra("extra_video_tempo", speed)
                .putExtra("extra_video_pts", pts)
                .putExtra("extra_video_duration", Long.parseLong(video.getCodec()))
                .putExtra("extra_video_path", video.getTitle())
                .putExtra("extra_video_title", name)
                .putExtra("extra_new_video_path", outputPath));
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

    @Override
    public void onPause() {
        super.onPause();
        if (videoPlayer != null && videoPlayer.n()) {
            videoPlayer.p();
        }
    }
}
