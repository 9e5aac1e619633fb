/*
 * Draws a grey track, an accent band between two handles and white handle bars, and lets one touch
 * drag one handle at a time. setVideoPath reads the length from the file's metadata. Handle
 * positions are kept as fractions independent of the view's width and are multiplied by that
 * length only when the listener is told. The listener hears every move and the final lift, with a
 * flag saying whether the left handle moved. Clamping during drags keeps left at or below right.
 */
package com.belrinia.mixer.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import belrinia.cutvideo.trimvideo.mixer.R;

/**
 * The cutter's range picker: a track over the video's length with a left and a right handle.
 * The handles are kept as fractions 0..1 of the length and reported in milliseconds.
 */
public class VideoTimelineView extends View {

    public interface OnProgressChangeListener {
        void onProgressChanged(boolean fromLeft, long leftProgress, long rightProgress);
    }

    /**
     * Which handle the current touch is moving; NONE between gestures.
     */
    private static final int NONE = 0;
    private static final int LEFT = 1;
    private static final int RIGHT = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 8dp in pixels; the track is inset by this much on each side so handles at 0 or 1 still fit
     * inside the view.
     */
    private final float handleWidth;
    private final int accentColor;

    private float leftProgress = 0f;
    private float rightProgress = 1f;
    /**
     * Stays 0 until setVideoPath reads a length, and then the listener receives 0 ms for both
     * handles.
     */
    private long videoLength;
    private int dragging = NONE;
    private OnProgressChangeListener listener;

    public VideoTimelineView(Context context) {
        this(context, null);
    }

    public VideoTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleWidth = 8 * getResources().getDisplayMetrics().density;
        accentColor = ContextCompat.getColor(context, R.color.colorAccent);
    }

    /** Puts the handles back at both ends. */
    public void reset() {
        leftProgress = 0f;
        rightProgress = 1f;
        invalidate();
    }

    /** Reads the video's length in ms; a file that can't be read gives 0. */
    public void setVideoPath(String path) {
        // Cleared first so that a failed read does not keep the previous video's length.
        videoLength = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null) {
                videoLength = Long.parseLong(duration);
            }
        } catch (Exception e) {
            videoLength = 0;
        } finally {
            // release has its own try, so a failure there is ignored and the length read above
            // stands.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        invalidate();
    }

    public long getVideoLength() {
        return videoLength;
    }

    public float getLeftProgress() {
        return leftProgress;
    }

    public float getRightProgress() {
        return rightProgress;
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    private float trackWidth() {
        // At density 2 on a 300 px view, handles are 16 px wide and the track is 300 − 32 = 268
        // px.
        return getWidth() - 2 * handleWidth;
    }

    private float toX(float progress) {
        // With those numbers, toX(0.5) = 16 + 0.5 × 268 = 150.
        return handleWidth + progress * trackWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = toX(leftProgress);
        float right = toX(rightProgress);
        paint.setColor(Color.rgb(66, 66, 66));
        canvas.drawRect(handleWidth, 0, getWidth() - handleWidth, getHeight(), paint);
        paint.setColor(accentColor);
        canvas.drawRect(left, 0, right, getHeight(), paint);
        paint.setColor(Color.WHITE);
        // The left bar is drawn left of the left x and the right bar right of the right x, so both
        // stay fully visible when the handles meet.
        canvas.drawRect(left - handleWidth, 0, left, getHeight(), paint);
        canvas.drawRect(right, 0, right + handleWidth, getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A zero or negative track would divide by zero in the move step, so touches are left
        // unconsumed until the view is wide enough.
        if (!isEnabled() || trackWidth() <= 0) {
            return false;
        }
        float x = event.getX();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // The nearer handle is taken; when both sit together, the one that can still move.
            float toLeft = Math.abs(x - toX(leftProgress));
            float toRight = Math.abs(x - toX(rightProgress));
            if (toLeft != toRight) {
                dragging = toLeft < toRight ? LEFT : RIGHT;
            } else {
                // Both handles at 1 gives LEFT and both at 0 gives RIGHT, which are the only
                // handles that can still move there.
                dragging = leftProgress > 0.5f ? LEFT : RIGHT;
            }
            // Keeps a scrolling parent from taking over the horizontal drag.
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (action == MotionEvent.ACTION_MOVE && dragging != NONE) {
            // With a 16 px inset and a 268 px track, x = 150 gives (150 − 16) / 268 = 0.5. Points
            // past either end clamp to 0 or 1.
            float progress = Math.max(0f, Math.min(1f, (x - handleWidth) / trackWidth()));
            if (dragging == LEFT) {
                // Clamped to the other handle, so the handles can meet but never cross.
                leftProgress = Math.min(progress, rightProgress);
            } else {
                rightProgress = Math.max(progress, leftProgress);
            }
            invalidate();
            notifyProgress();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // The lift repeats the last move's values, or sends the unchanged ones if nothing
            // moved. A cancel sends nothing more, but the moves already reported stand.
            if (action == MotionEvent.ACTION_UP && dragging != NONE) {
                notifyProgress();
            }
            dragging = NONE;
        }
        return true;
    }

    private void notifyProgress() {
        if (listener != null) {
            // Fractions become milliseconds by rounding, e.g. 0.25 × 6000 = 1500.
            listener.onProgressChanged(dragging == LEFT, Math.round(leftProgress * videoLength), Math.round(rightProgress * videoLength));
        }
    }
}
