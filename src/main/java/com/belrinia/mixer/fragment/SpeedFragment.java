/*
 * Lets the user pick one of five speeds for a video and save a re-timed copy. setupViews adds one
 * radio button per SPEEDS entry, and clicking a button stores its value in speed. After the name
 * dialog, onNameConfirmed turns speed into an ffmpeg command and the extras ConvertService needs.
 */
package com.belrinia.mixer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belrinia.mixer.model.VideoModel;
import com.belrinia.mixer.service.ConvertService;

import java.util.Locale;

import belrinia.cutvideo.trimvideo.mixer.R;

/**
 * Screen for changing a video's speed: the picker opens it with "path_video", "video_model" and
 * "extra_is_silent_video"; saving hands ConvertService an ffmpeg command that scales the
 * timestamps by pts = 1 / speed and, unless the video is silent, the audio tempo by speed.
 */
public class SpeedFragment extends ConvertFragment {

    /**
     * All five values stay within 0.5 to 2.0, a range a single atempo filter accepts.
     */
    private static final float[] SPEEDS = {0.5f, 0.75f, 1f, 1.5f, 2f};

    private VideoModel video;
    private boolean silent;
    /**
     * Starts at 1f, so saving without a choice keeps the original speed.
     */
    private float speed = 1f;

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

        showVideo();

        RadioGroup speeds = findViewById(R.id.rg_speed);
        for (float value : SPEEDS) {
            RadioButton button = new RadioButton(getContext());
            // %s of a float prints, for example, "0.5x", "1.0x" and "2.0x".
            button.setText(String.format(Locale.US, "%sx", value));
            button.setOnClickListener(v -> speed = value);
            speeds.addView(button);
            // Only the 1f button starts checked, which matches speed's starting value.
            button.setChecked(value == speed);
        }
    }

    private boolean onSaveClicked() {
        askName("VS_");
        return true;
    }

    @Override
    public void onNameConfirmed(String name) {
        String outputPath = outputPath("Speed", name);
        if (outputPath == null) {
            return;
        }
        // For example, speed 2 gives pts 0.5, so setpts halves every timestamp and the video plays
        // twice as fast; speed 0.75 gives 1.3333334.
        float pts = 1f / speed;
        // A silent video has no [0:a] for atempo, so its command filters only the video and -an
        // writes no audio.
        String[] cmd = silent
                ? new String[]{"-i", video.getTitle(), "-filter:v", "setpts=" + pts + "*PTS", "-an", outputPath}
                : new String[]{"-i", video.getTitle(), "-filter_complex",
                "[0:v]setpts=" + pts + "*PTS[v];[0:a]atempo=" + speed + "[a]", "-map", "[v]", "-map", "[a]", outputPath};
        convert(new Intent()
                .putExtra("extra_type_convert", ConvertService.TYPE_PTS)
                .putExtra("extra_video_tempo", speed)
                .putExtra("extra_video_pts", pts)
                .putExtra("extra_video_duration", Long.parseLong(video.getCodec())), cmd, video.getTitle(), name, outputPath);
    }
}
