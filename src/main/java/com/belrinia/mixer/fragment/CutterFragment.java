/*
 * Runs a trim screen for one video: a draggable timeline picks a start and end, a player previews
 * that range, and a rename dialog names the output before the cut is handed to ConvertService.
 * setupViews reads the fragment arguments, builds the timeline first and then the player. From
 * then on, timeline drags pause the player and seek it to the left edge, and playback progress
 * pauses at the right edge. Saving has two steps: saveCut checks the range and opens RenameDialog,
 * whose confirm callback reaches startCut, which builds a stream-copy ffmpeg command and starts
 * the service. A play button overlay fades in and out, driven by a shared delayed Handler.
 */
package com.belrinia.mixer.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import com.halilibo.bettervideoplayer.BetterVideoCallback;
import com.halilibo.bettervideoplayer.BetterVideoPlayer;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.belrinia.mixer.activity.MainActivity;
import com.belrinia.mixer.fragment.dialog.RenameDialog;
import com.belrinia.mixer.listener.CutDialogListener;
import com.belrinia.mixer.model.VideoModel;
import com.belrinia.mixer.service.ConvertService;
import com.belrinia.mixer.util.FfmpegParser;
import com.belrinia.mixer.util.Logger;
import com.belrinia.mixer.util.MediaUtils;
import com.belrinia.mixer.video.VideoTimelineView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

import belrinia.cutvideo.trimvideo.mixer.R;

public class CutterFragment extends BaseFragment implements View.OnClickListener, CutDialogListener {
    private ImageView playButton;
    private BetterVideoPlayer videoPlayer;
    private VideoTimelineView timeline;

    private VideoModel video;

    private String videoPath = null;
    private String outputPath = null;

    /**
     * Formats the default output name; Locale.US keeps the digits ASCII whatever the device locale
     * is.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
    private FFmpeg ffmpeg;

    private boolean ready = false;
    private boolean timelineChanged = false;
    private Handler handler;
    /**
     * Tracks whether the play button is shown or fading in. It is set true by showControls and
     * false by hideControls, and onClick reads it to decide between showing and rescheduling.
     */
    private boolean controlsVisible = true;
    private Handler hideHandler;
    /**
     * Set when playback reaches the end and cleared when playback starts again. It lets a tap on
     * the surface show the controls even while they are already marked visible.
     */
    private boolean completed = false;
    /**
     * Remembers that the too-short-range toast was already shown, so dragging inside a short range
     * does not repeat it on every move.
     */
    private boolean timelineError = false;
    /**
     * Checked in runFfmpeg's success callback, so that a command killed by cancelCut does not
     * register a file or navigate away.
     */
    private boolean cancelled = false;
    private RenameDialog renameDialog;

    public static CutterFragment newInstance(Bundle bundle) {
        CutterFragment fragment = new CutterFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void setupViews() {
        playButton = findViewById(R.id.iv_play);
        playButton.setOnClickListener(this);

        View surfaceView = findViewById(R.id.view_control);
        surfaceView.setOnClickListener(this);

        // The model's title is used elsewhere as the file path to play and to cut, while
        // path_video feeds only the timeline.
        video = getArguments().getParcelable("video_model");
        videoPath = getArguments().getString("path_video");

        // Without a path, the fragment leaves before ffmpeg, the timeline or the player are
        // created, so none of the later setup runs.
        if (videoPath == null) {
            getFragmentManager().popBackStack();
            return;
        }

        ffmpeg = FFmpeg.getInstance(getContext());
        timeline = findViewById(R.id.video_timeline);
        // The timeline must exist before the player, because the player's progress callback reads
        // the timeline's edges on every tick.
        initTimeline();
        initPlayer();

        getToolbar().setTitle(getString(R.string.cutter));
        // The save item only opens the naming dialog; the cut itself starts after a name is
        // confirmed.
        getToolbar().getMenu().findItem(R.id.item_save).setOnMenuItemClickListener(item -> onSaveClicked(item));
    }

    private boolean onSaveClicked(MenuItem item) {
        return saveCut();
    }

    private void initPlayer() {
        Uri uri = Uri.fromFile(new File(video.getTitle()));

        videoPlayer = findViewById(R.id.bvp);

        // Autoplay is off and the library's own play control is hidden, so playback starts only
        // through togglePlayback and the custom overlay button.
        videoPlayer.setAutoPlay(false);
        videoPlayer.setHideControlPlay(true);
        videoPlayer.setSource(uri);
        videoPlayer.setHideControlsOnPlay(true);
        videoPlayer.setBottomProgressBarVisibility(false);
        videoPlayer.enableSwipeGestures(getActivity().getWindow());

        videoPlayer.setCallback(new BetterVideoCallback() {
            @Override
            public void onStopped(BetterVideoPlayer player) {
                Logger.log(" Stop video ");
            }

            @Override
            public void onPlayStateChanged(boolean playWhenReady) {
                // The overlay icon follows the play state. Starting playback arms the 2 s
                // auto-hide, and pausing cancels it and shows the button.
                playButton.setImageResource(playWhenReady ? R.drawable.ic_pause_video : R.drawable.ic_play_video);
                if (playWhenReady) {
                    scheduleHideControls();
                } else {
                    showControls();
                }
            }

            @Override
            public void onStarted(BetterVideoPlayer player) {
                completed = false;
            }

            @Override
            public void onPaused(BetterVideoPlayer player) {
                Logger.log("betterVideoplayer Paused");
            }

            @Override
            public void onPreparing(BetterVideoPlayer player) {
                Logger.log("Preparing");
            }

            @Override
            public void onPrepared(BetterVideoPlayer player) {
                Logger.log("Prepared");
            }

            @Override
            public void onBuffering(int bufferPercent) {
                Logger.log("Buffering " + bufferPercent);
            }

            // A source the player cannot open closes the screen after a toast.
            @Override
            public void onError(BetterVideoPlayer player, Exception e) {
                Logger.log("Errorxxx " + e.getMessage());
                Toast.makeText(getContext(), getString(R.string.not_support_this_file), Toast.LENGTH_SHORT).show();
                getFragmentManager().popBackStack();
            }

            @Override
            public void onCompletion(BetterVideoPlayer player) {
                // Showing the controls here brings the play button back, even if auto-hide had
                // already faded it out.
                completed = true;
                playButton.setImageResource(R.drawable.ic_play_video);
                showControls();
            }

            @Override
            public void onBuffering(int value, BetterVideoPlayer player) {

            }

            @Override
            public void onToggleControls(BetterVideoPlayer player, boolean controlsShown) {

            }
        });
        // Each progress tick is checked against the right edge of the selection.
        videoPlayer.setProgressCallback((position, duration) -> onPlayProgress(position, duration));
    }
    /**
     * Limits are the timeline fractions times the video length in milliseconds. Example: length
     * 60000, left 0.25 and right 0.75 give 15000 and 45000. Once position reaches 45000 while
     * playing, the player pauses and jumps back to 15000, so the next play starts at the selection
     * start again.
     */
    private void onPlayProgress(int position, int duration) {
        long startLimit = Math.round(timeline.getLeftProgress() * timeline.getVideoLength());
        long stopLimit = Math.round(timeline.getRightProgress() * timeline.getVideoLength());
        // The isPrepared check keeps pause and seek from reaching a player that has no media
        // loaded yet.
        if (position >= stopLimit && videoPlayer.isPrepared()) {
            if (videoPlayer.isPlaying()) {
                videoPlayer.pause();
                videoPlayer.seekTo((int) startLimit);
            }
        }
    }

    private void showControls() {
        if (hideHandler != null) {
            // Drops a pending hide, so a delayed hideControls cannot fade the button right after
            // it was shown.
            hideHandler.removeCallbacksAndMessages(null);
        }

        controlsVisible = true;
        playButton.animate().cancel();
        // Resetting alpha to 0 before animating makes every show a full fade-in, even if a
        // fade-out was halfway through.
        playButton.setAlpha(0f);
        playButton.setVisibility(View.VISIBLE);
        playButton.animate().alpha(1f).setListener(null).setInterpolator(new DecelerateInterpolator()).start();
    }

    private void startCut(String name) {
        cancelled = false;
        // Output goes to a fixed folder on external storage, which is created on first use.
        outputPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BVideoEditor/Cutter/";
        if (!new File(outputPath).exists()) {
            new File(outputPath).mkdirs();
        }

        // A .3gpp source is written with a .3gp extension; any other extension is kept as it is.
        if (ChooseMusicFragment.getExtension(video.getTitle()).equals(".3gpp")) {
            outputPath += name + ".3gp";
        } else {
            outputPath += name + ChooseMusicFragment.getExtension(video.getTitle());
        }

        // When the name is taken, the method returns before the dialog is closed, so the user can
        // type another name.
        if (new File(outputPath).exists()) {
            Toast.makeText(getContext(), getString(R.string.name_file_exist), Toast.LENGTH_SHORT).show();
            return;
        }

        // Edges are rounded to whole seconds. Example: length 60000, left 0.1234 and right 0.5
        // give 7404 / 1000 = 7.404 → 7 and 30, so the duration is 23 s. A selection that rounds to
        // less than 1 s is refused.
        int startSec = Math.round(timeline.getLeftProgress() * timeline.getVideoLength() / 1000f);
        int durationSec = Math.round(timeline.getRightProgress() * timeline.getVideoLength() / 1000f) - startSec;
        if (durationSec < 1) {
            Toast.makeText(getContext(), getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
            return;
        }

        // Ffmpeg command
        String[] cmd = {"-ss", startSec + "", "-i", video.getTitle(), "-t", String.valueOf(durationSec), "-async", "-1", "-c", "copy", outputPath};
        // The command seeks with -ss before -i, limits length with -t and copies the streams with
        // -c copy, so nothing is re-encoded. The service receives it along with paths, the name,
        // the source duration (the model's getCodec value parsed as a long) and the cut length in
        // seconds.
        requireContext().startService(new Intent(getContext(), ConvertService.class)
        .setAction("action_start_convert")
        .putExtra("extra_command_execute", cmd)
        .putExtra("extra_video_path", video.getTitle())
        .putExtra("extra_video_title", name)
        .putExtra("extra_new_video_path", outputPath)
        .putExtra("extra_video_duration", Long.parseLong(video.getCodec()))
        .putExtra("extra_duration_destination_file", durationSec));
        // The dialog is closed only once the service has been started.
        onCloseDialog();
    }

    /**
     * Checks the range with the same whole-second rule as startCut, so a too-short range is
     * reported before any dialog opens.
     */
    private boolean saveCut() {
        int startSec = Math.round(timeline.getLeftProgress() * timeline.getVideoLength() / 1000f);
        int durationSec = Math.round(timeline.getRightProgress() * timeline.getVideoLength() / 1000f) - startSec;
        if (durationSec < 1) {
            Toast.makeText(getContext(), getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
            // True is returned on both paths, so the toolbar always treats the click as handled.
            return true;
        }

        // Pan mode keeps the layout from resizing while the dialog's keyboard is open; onDestroy
        // and the success path restore resize mode.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        String defaultName = "VC_" + dateFormat.format(System.currentTimeMillis());
        renameDialog = new RenameDialog(getContext(), this, defaultName, getString(R.string.save));
        renameDialog.show();
        // Pausing here keeps the preview from running behind the dialog.
        pausePlayer();
        return true;
    }

    @Override
    public void onDestroy() {
        // Restores the resize mode that saveCut switched to pan, before the activity's other
        // screens use the window.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        super.onDestroy();
    }

    private void initTimeline() {
        timeline.reset();
        timeline.setVideoPath(videoPath);
        timeline.setOnProgressChangeListener((fromLeft, leftProgress, rightProgress) -> onTimelineChanged(fromLeft, leftProgress, rightProgress));

        // A length of zero or less means the timeline could not read the file, so the screen backs
        // out.
        if (timeline.getVideoLength() <= 0) {
            Toast.makeText(getContext(), getString(R.string.not_support_this_file), Toast.LENGTH_SHORT).show();
            getActivity().onBackPressed();
        }
    }

    /**
     * Fires on every handle move. The player is paused and moved to the new left edge, so playback
     * always restarts from the selection start.
     */
    private void onTimelineChanged(boolean fromLeft, long leftProgress, long rightProgress) {
        timelineChanged = true;
        // The listener is attached in initTimeline, before initPlayer has created the player.
        if (videoPlayer == null) {
            return;
        }

        if (videoPlayer.isPlaying()) {
            videoPlayer.pause();
        }

        Logger.log("xxx right: " + rightProgress + "___" + leftProgress);
        // The listener's span is compared with 1000. The toast fires once on entering a short
        // range, and the flag is re-armed only when the span grows back to at least 1000.
        if (rightProgress - leftProgress < 1000 && !timelineError) {
            timelineError = true;
            Toast.makeText(requireContext(), getString(R.string.time_video_failed), Toast.LENGTH_SHORT).show();
        } else if (rightProgress - leftProgress >= 1000) {
            timelineError = false;
        }

        // The seek uses the timeline's own left fraction times its length, not the listener's
        // arguments.
        videoPlayer.seekTo(Math.round(timeline.getLeftProgress() * timeline.getVideoLength()));
        showControls();
    }

    /**
     * Sets cancelled first, so a success callback already on its way is ignored, then stops ffmpeg
     * and deletes whatever partial output exists.
     */
    private void cancelCut() {
        cancelled = true;
        if (ffmpeg.isFFmpegCommandRunning()) {
            ffmpeg.killRunningProcesses();
        }

        if (outputPath != null) {
            new File(outputPath).delete();
        }
    }

    /**
     * Runs a command on the shared FFmpeg instance. On success it registers the new file through
     * FfmpegParser, shows a toast, restores resize mode and opens StudioFragment on the cutter
     * tab.
     */
    private void runFfmpeg(String[] command, String title, String outputPath) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {

                }

                @Override
                public void onFailure(String output) {
                    Logger.log("Successs     " + output);

                    Toast.makeText(getContext(), getString(R.string.can_not_create_file), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String output) {
                    // A cancelled run skips registration and navigation.
                    if (cancelled) {
                        return;
                    }

                    FfmpegParser.addVideo(getContext(), outputPath, title);

                    Toast.makeText(getContext(), getString(R.string.create_file) + title, Toast.LENGTH_SHORT).show();

                    //Back to studio
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                    Bundle bundle = new Bundle();
                    bundle.putInt("open_fragment", StudioFragment.TAB_CUTTER);
                    StudioFragment studioFragment = new StudioFragment();
                    studioFragment.setArguments(bundle);
                    // The interstitial is requested only when the fragment is not stopped, and
                    // stopped is also passed to addFragmentAnimated.
                    addFragmentAnimated(studioFragment, stopped);
                    if (!stopped) {
                        ((MainActivity) getActivity()).showInterstitial(false);
                    }

                }

                @Override
                public void onProgress(String message) {
                    Logger.log(message);
                    try {
                        // Progress parsing errors are caught, so a malformed ffmpeg line only logs
                        // a stack trace.
                        MediaUtils.getProgressTime(message, Long.parseLong(video.getCodec()) / 1000);
                        Float.parseFloat(video.getCodec());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFinish() {

                }

            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // If another command is already running, this one is not started and only the stack
            // trace is printed.
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the player is missing or already paused; otherwise it pauses and brings
     * the play button back.
     */
    private void pausePlayer() {
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            videoPlayer.pause();
            showControls();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen pauses playback, so audio does not keep playing in the background.
        pausePlayer();
        Logger.log("onpauusssssssssee");
    }

    /**
     * Called by RenameDialog once a name passes its checks; startCut still checks whether the file
     * already exists.
     */
    @Override
    public void onNameConfirmed(String nameVideo) {
        startCut(nameVideo);
    }

    @Override
    public void onCloseDialog() {
        // The dialog exists only after saveCut has run, so a close before that has nothing to
        // dismiss.
        if (renameDialog == null) {
            return;
        }
        renameDialog.dismiss();
    }

    @Override
    public void onNameEmpty() {
        Toast.makeText(getContext(), getString(R.string.name_file_can_not_empty), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onNameInvalid() {
        Toast.makeText(getContext(), getString(R.string.name_file_can_not_contain_character), Toast.LENGTH_SHORT).show();
    }

    private boolean isPlaying() {
        return videoPlayer != null && videoPlayer.isPlaying();
    }

    private boolean isControlsVisible() {
        return controlsVisible;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_cutter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_play:
                togglePlayback();
                break;
            // Tapping the surface while playing restarts the 2 s hide timer. When the button is
            // hidden or playback had completed, the button is shown first. When paused, a tap only
            // brings a hidden button back.
            case R.id.view_control:
                if (isPlaying()) {
                    if (isControlsVisible() && !completed) {
                        Logger.log("xxx 11111");
                        scheduleHideControls();
                    } else {
                        Logger.log("xxx 22222");
                        showControls();
                        scheduleHideControls();
                    }
                } else {
                    Logger.log("xxx 33333");
                    if (!isControlsVisible()) {
                        showControls();
                    }
                }
        }
    }

    /**
     * The Handler is created lazily and reused. Earlier callbacks are removed, so only one hide is
     * pending and each call restarts the full 2000 ms.
     */
    private void scheduleHideControls() {
        if (hideHandler == null) {
            hideHandler = new Handler();
        } else {
            hideHandler.removeCallbacksAndMessages(null);
        }
        hideHandler.postDelayed(() -> hideControls(), 2000);
    }

    private void hideControls() {
        controlsVisible = false;
        playButton.animate().cancel();
        playButton.setAlpha(1f);
        playButton.setVisibility(View.VISIBLE);
        // The button fades from full alpha and is set to GONE only at the end of the fade.
        // showControls cancels this animation, so a cancelled fade does not hide the button.
        playButton.animate().alpha(0f).setInterpolator(new DecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (playButton != null) {
                    playButton.setVisibility(View.GONE);
                }
            }
        }).start();
    }

    /**
     * Playback is allowed only for selections of at least 1000 ms. Example: length 10000, left 0.3
     * and right 0.38 give 3000 and 3800, which is 800 ms, so a toast is shown and nothing plays.
     */
    private void togglePlayback() {
        int startMs = Math.round(timeline.getLeftProgress() * timeline.getVideoLength());
        int endMs = Math.round(timeline.getRightProgress() * timeline.getVideoLength());
        int durationMs = endMs - startMs;
        if (durationMs < 1000) {
            Toast.makeText(requireContext(), getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
            return;
        }
        if (videoPlayer != null) {
            videoPlayer.playOrPause();
        }
    }

}
