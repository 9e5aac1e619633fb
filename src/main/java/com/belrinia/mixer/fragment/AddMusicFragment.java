/*
 * Lets the user pick music, cut it with ffmpeg, and save the video with that music. The receiver,
 * registered in setupViews and unregistered in onDestroy, passes each cut command to cutMusic. A
 * successful cut sets musicPath, which save requires before the name dialog opens. onNameConfirmed
 * then builds the final ffmpeg command and hands it on through ConvertFragment.convert.
 */
package com.belrinia.mixer.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.belrinia.mixer.model.VideoModel;
import com.belrinia.mixer.service.ConvertService;

import java.io.File;
import java.util.Locale;

import belrinia.cutvideo.trimvideo.mixer.R;

/**
 * Screen for putting music under a video: ChooseMusicFragment sends the "choose_music" broadcast
 * with the audio cut command and "path_music"; the cut runs here, and saving hands ConvertService
 * a command that mixes the cut with the video's sound, or uses it alone for a silent video.
 */
public class AddMusicFragment extends ConvertFragment {

    private TextView musicText;
    /**
     * Source video: its title holds the full file path and its codec the duration in milliseconds,
     * as MediaUtils fills them.
     */
    private VideoModel video;
    private boolean silent;
    /**
     * Null until a cut succeeds; a failed or unstarted cut keeps the previous value.
     */
    private String musicPath;

    public static AddMusicFragment newInstance(Bundle bundle) {
        AddMusicFragment fragment = new AddMusicFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_add_music;
    }

    @Override
    public void setupViews() {
        video = getArguments().getParcelable("video_model");
        silent = getArguments().getBoolean("extra_is_silent_video", false);
        getToolbar().setTitle(getString(R.string.add_music));
        getToolbar().getMenu().findItem(R.id.item_save).setOnMenuItemClickListener(item -> onSaveClicked());

        showVideo();
        musicText = findViewById(R.id.tv_music);
        findViewById(R.id.btn_choose_music).setOnClickListener(v -> addFragmentAnimated(ChooseMusicFragment.newInstance(), stopped));
        // Registered here and undone only in onDestroy, so cut results still arrive while
        // ChooseMusicFragment is on top.
        requireContext().registerReceiver(musicReceiver, new IntentFilter("choose_music"));
    }

    /** Runs the audio cut that ChooseMusicFragment built; the cut becomes the music once written. */
    private void cutMusic(String[] command, String path) {
        try {
            FFmpeg.getInstance(getContext()).execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    musicPath = path;
                    musicText.setText(new File(path).getName());
                }

                @Override
                public void onFailure(String message) {
                    Toast.makeText(getContext(), getString(R.string.can_not_create_file), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // When another ffmpeg command is running, the cut never starts and the music stays as
            // it was.
            e.printStackTrace();
        }
    }

    private boolean onSaveClicked() {
        // Without cut music the name dialog never opens; true marks the menu click as handled in
        // both cases.
        if (musicPath == null) {
            Toast.makeText(getContext(), getString(R.string.you_not_add_music), Toast.LENGTH_SHORT).show();
            return true;
        }
        askName("VA_");
        return true;
    }

    @Override
    public void onNameConfirmed(String name) {
        String outputPath = outputPath("AddMusic", name);
        // Null means NAME.mp4 already exists; returning leaves the name dialog open for another
        // name.
        if (outputPath == null) {
            return;
        }
        // The result keeps the video's length whether the music is shorter or longer.
        String length = String.format(Locale.US, "%.3f", Long.parseLong(video.getCodec()) / 1000f);
        // A silent video has no audio to mix, so only input 1's audio is mapped; otherwise amix
        // blends both tracks and duration=first ends the mix with the video's own sound. Video is
        // copied, audio is encoded as AAC, and -t cuts at length: for example, codec "83500" gives
        // 83.5, written "83.500" with Locale.US's dot.
        String[] cmd = silent
                ? new String[]{"-i", video.getTitle(), "-i", musicPath, "-map", "0:v", "-map", "1:a",
                "-c:v", "copy", "-c:a", "aac", "-t", length, outputPath}
                : new String[]{"-i", video.getTitle(), "-i", musicPath, "-filter_complex",
                "[0:a][1:a]amix=inputs=2:duration=first[a]", "-map", "0:v", "-map", "[a]",
                "-c:v", "copy", "-c:a", "aac", "-t", length, outputPath};
        convert(new Intent()
                .putExtra("extra_type_convert", ConvertService.TYPE_SOURCE_DURATION)
                .putExtra("extra_video_duration", Long.parseLong(video.getCodec())), cmd, video.getTitle(), name, outputPath);
    }

    @Override
    public void onDestroy() {
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // that case only prints the stack trace.
        try {
            requireContext().unregisterReceiver(musicReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Created with the fragment, so it exists before setupViews registers it; each broadcast
     * starts a new cut.
     */
    private BroadcastReceiver musicReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            cutMusic(intent.getStringArrayExtra("command"), intent.getStringExtra("path_music"));
        }
    };
}
