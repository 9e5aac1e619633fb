/* Stand-in for the BetterVideoPlayer library's view: plays a video through MediaPlayer, with no controls of its own. */
package com.halilibo.bettervideoplayer;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import java.io.IOException;

/**
 * Shows the video on a {@link TextureView} with a thin progress bar at the bottom. The source is
 * opened on the next main-loop turn, so callbacks set right after {@link #setSource} get every
 * event, errors included.
 */
public class BetterVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {

    private static final int PROGRESS_INTERVAL_MS = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextureView textureView;
    private ProgressBar bottomProgressBar;
    private Surface surface;
    private MediaPlayer player;
    private boolean prepared;
    private boolean autoPlay;
    private int videoWidth;
    private int videoHeight;
    private Window window;
    private BetterVideoCallback callback;
    private BetterVideoProgressCallback progressCallback;

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (!isPlaying()) {
                return;
            }
            int position = player.getCurrentPosition();
            int duration = player.getDuration();
            bottomProgressBar.setMax(duration);
            bottomProgressBar.setProgress(position);
            if (progressCallback != null) {
                progressCallback.onVideoProgressUpdate(position, duration);
            }
            // The callback may have paused or released the player.
            if (isPlaying()) {
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public BetterVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public BetterVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));

        bottomProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        addView(bottomProgressBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    /** Opens {@code source}, replacing any earlier one. */
    public void setSource(Uri source) {
        handler.post(() -> open(source));
    }

    private void open(Uri source) {
        release();
        player = new MediaPlayer();
        player.setOnPreparedListener(this::onPrepared);
        player.setOnCompletionListener(mp -> onCompletion());
        player.setOnErrorListener((mp, what, extra) -> {
            onError(new Exception("MediaPlayer error " + what + ", " + extra));
            return true;
        });
        player.setOnBufferingUpdateListener((mp, percent) -> {
            if (callback != null) {
                callback.onBuffering(percent);
                callback.onBuffering(percent, this);
            }
        });
        player.setOnVideoSizeChangedListener((mp, width, height) -> {
            videoWidth = width;
            videoHeight = height;
            fitVideo();
        });
        if (surface != null) {
            player.setSurface(surface);
        }
        try {
            player.setDataSource(getContext(), source);
            if (callback != null) {
                callback.onPreparing(this);
            }
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            onError(e);
        }
    }

    private void onPrepared(MediaPlayer mp) {
        prepared = true;
        bottomProgressBar.setMax(mp.getDuration());
        if (callback != null) {
            callback.onPrepared(this);
        }
        if (autoPlay) {
            start();
        }
    }

    private void onCompletion() {
        handler.removeCallbacks(progressUpdater);
        bottomProgressBar.setProgress(bottomProgressBar.getMax());
        keepScreenOn(false);
        if (callback != null) {
            callback.onCompletion(this);
        }
    }

    private void onError(Exception e) {
        handler.removeCallbacks(progressUpdater);
        keepScreenOn(false);
        if (callback != null) {
            callback.onError(this, e);
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** This player draws no controls of its own, so there is nothing to hide. */
    public void setHideControlsOnPlay(boolean hide) {
    }

    /** This player draws no play control of its own, so there is nothing to hide. */
    public void setHideControlPlay(boolean hide) {
    }

    public void setBottomProgressBarVisibility(boolean visible) {
        bottomProgressBar.setVisibility(visible ? VISIBLE : GONE);
    }

    /** Takes the window, kept awake while the video plays; this player has no swipe gestures. */
    public void enableSwipeGestures(Window window) {
        this.window = window;
    }

    public void setCallback(BetterVideoCallback callback) {
        this.callback = callback;
    }

    public void setProgressCallback(BetterVideoProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }

    /** Whether the source is prepared. */
    public boolean isPrepared() {
        return player != null && prepared;
    }

    /** Whether the video is playing. */
    public boolean isPlaying() {
        return isPrepared() && player.isPlaying();
    }

    /** Seeks to {@code ms}. */
    public void seekTo(int ms) {
        if (isPrepared()) {
            player.seekTo(ms);
            bottomProgressBar.setProgress(ms);
        }
    }

    /** Plays when paused, pauses when playing. */
    public void playOrPause() {
        if (isPlaying()) {
            pause();
        } else {
            start();
        }
    }

    /**
     * Private here, so a host can start playback only through autoplay or playOrPause; the
     * BetterVideoPlayer library offers start() as a public method.
     */
    private void start() {
        if (!isPrepared()) {
            return;
        }
        player.start();
        keepScreenOn(true);
        handler.removeCallbacks(progressUpdater);
        handler.post(progressUpdater);
        if (callback != null) {
            callback.onStarted(this);
            callback.onPlayStateChanged(true);
        }
    }

    /** Pauses playback. */
    public void pause() {
        if (!isPlaying()) {
            return;
        }
        player.pause();
        handler.removeCallbacks(progressUpdater);
        keepScreenOn(false);
        if (callback != null) {
            callback.onPaused(this);
            callback.onPlayStateChanged(false);
        }
    }

    private void keepScreenOn(boolean on) {
        if (window == null) {
            return;
        }
        if (on) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void release() {
        if (player == null) {
            return;
        }
        handler.removeCallbacks(progressUpdater);
        keepScreenOn(false);
        player.release();
        player = null;
        prepared = false;
        if (callback != null) {
            callback.onStopped(this);
        }
    }

    /** Scales the video into the view, keeping its aspect ratio. */
    private void fitVideo() {
        int viewWidth = textureView.getWidth();
        int viewHeight = textureView.getHeight();
        if (videoWidth == 0 || videoHeight == 0 || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        float scale = Math.min((float) viewWidth / videoWidth, (float) viewHeight / videoHeight);
        Matrix matrix = new Matrix();
        matrix.setScale(videoWidth * scale / viewWidth, videoHeight * scale / viewHeight,
                viewWidth / 2f, viewHeight / 2f);
        textureView.setTransform(matrix);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacksAndMessages(null);
        release();
        super.onDetachedFromWindow();
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        if (player != null) {
            player.setSurface(surface);
        }
        fitVideo();
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture texture, int width, int height) {
        fitVideo();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture texture) {
        if (player != null) {
            player.setSurface(null);
        }
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture texture) {
    }
}
