/*
 * A generic two-thumb bar that maps a Number range onto fractions 0..1 and back. setRangeValues
 * must come first: the value conversions read the absolute bounds, and drawing and touch do
 * nothing until a minimum is set. Drags change only the fractions and redraw, and the listener is
 * called once, on lift, with converted values. The setSelected setters never call it. Each thumb
 * has its value drawn above it as minutes and seconds.
 */
package com.belrinia.mixer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.Locale;

import belrinia.cutvideo.trimvideo.mixer.R;

/**
 * A bar with two thumbs that pick a range between two values (milliseconds here). The selected
 * values keep the type of the range values, and the listener hears them when a drag ends.
 */
public class RangeSeekBar<T extends Number> extends View {

    public interface OnRangeSeekBarChangeListener<T extends Number> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixels per dp; every size below is scaled by it.
     */
    private final float density;
    private final float thumbRadius;
    /** Room at each end for a thumb and the time text centred over it. */
    private final float inset;
    private final int accentColor;

    private T absoluteMin;
    private T absoluteMax;
    /**
     * Together with normalizedMax this keeps 0 ≤ normalizedMin ≤ normalizedMax ≤ 1.
     */
    private double normalizedMin = 0d;
    private double normalizedMax = 1d;
    /**
     * Which thumb the current drag moves; only read while dragging is true.
     */
    private boolean draggingMin;
    private boolean dragging;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        accentColor = ContextCompat.getColor(context, R.color.colorAccent);
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        // The larger of the thumb radius and half the width of a five-character label, so a label
        // centred over a thumb at either end is not clipped.
        inset = Math.max(thumbRadius, paint.measureText("00:00") / 2);
    }

    /** Sets the range and selects all of it. */
    public void setRangeValues(T min, T max) {
        absoluteMin = min;
        absoluteMax = max;
        // Any earlier selection is dropped, so selected values must be set after the range.
        normalizedMin = 0d;
        normalizedMax = 1d;
        invalidate();
    }

    public void setSelectedMinValue(T value) {
        // Clamped to the current maximum, so when the new minimum lies above it, set the maximum
        // first. For example, with the range 0..8000 and max at 0.1, setting min to 4000 gives
        // 0.1, not 0.5.
        normalizedMin = Math.min(toNormalized(value), normalizedMax);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        // Clamped to the current minimum, the mirror of the rule above.
        normalizedMax = Math.max(toNormalized(value), normalizedMin);
        invalidate();
    }

    public T getSelectedMinValue() {
        return toValue(normalizedMin);
    }

    public T getSelectedMaxValue() {
        return toValue(normalizedMax);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    private double toNormalized(T value) {
        double span = absoluteMax.doubleValue() - absoluteMin.doubleValue();
        // An empty or reversed range maps every value to 0, so both thumbs sit at the left.
        if (span <= 0) {
            return 0d;
        }
        // Range 0..8000 and value 6000 give 0.75; a value of 9000 clamps to 1.
        return Math.max(0d, Math.min(1d, (value.doubleValue() - absoluteMin.doubleValue()) / span));
    }

    /** Turns a fraction back into a value of the same Number type as the range values. */
    @SuppressWarnings("unchecked")
    private T toValue(double normalized) {
        double value = absoluteMin.doubleValue() + normalized * (absoluteMax.doubleValue() - absoluteMin.doubleValue());
        Number result;
        // The result type follows absoluteMin's runtime class. Range 0..8000 at 1/3 gives 2666.67,
        // which an Integer range rounds to 2667. Types other than Integer, Long and Float become a
        // Double.
        if (absoluteMin instanceof Integer) {
            result = (int) Math.round(value);
        } else if (absoluteMin instanceof Long) {
            result = Math.round(value);
        } else if (absoluteMin instanceof Float) {
            result = (float) value;
        } else {
            result = value;
        }
        return (T) result;
    }

    private float toX(double normalized) {
        // The usable length is the width minus an inset at each end.
        return (float) (inset + normalized * (getWidth() - 2 * inset));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A thumb's diameter, the label's text size and an 8dp gap; resolveSize lets an exact or
        // at-most size from the parent win.
        int height = (int) (2 * thumbRadius + paint.getTextSize() + 8 * density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (absoluteMin == null) {
            return;
        }
        // Thumbs are centred one radius above the bottom edge, and the labels sit 4dp above their
        // tops.
        float y = getHeight() - thumbRadius;
        float minX = toX(normalizedMin);
        float maxX = toX(normalizedMax);
        paint.setStrokeWidth(4 * density);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(inset, y, getWidth() - inset, y, paint);
        paint.setColor(accentColor);
        canvas.drawLine(minX, y, maxX, y, paint);
        canvas.drawCircle(minX, y, thumbRadius, paint);
        canvas.drawCircle(maxX, y, thumbRadius, paint);
        paint.setColor(Color.DKGRAY);
        float textY = y - thumbRadius - 4 * density;
        canvas.drawText(formatTime(getSelectedMinValue()), minX, textY, paint);
        canvas.drawText(formatTime(getSelectedMaxValue()), maxX, textY, paint);
    }

    private static String formatTime(Number ms) {
        // Integer division truncates: 65999 ms gives 65 s, shown as "01:05".
        long seconds = ms.longValue() / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // At a width of two insets or less, the divisor in the move step would be zero or
        // negative.
        if (!isEnabled() || absoluteMin == null || getWidth() <= 2 * inset) {
            return false;
        }
        float x = event.getX();
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // The nearer thumb is taken; when both sit together, the one that can still move.
            float toMin = Math.abs(x - toX(normalizedMin));
            float toMax = Math.abs(x - toX(normalizedMax));
            // On a tie, a pair past the middle takes the min thumb and any other pair the max
            // thumb, the one that can still move.
            draggingMin = toMin != toMax ? toMin < toMax : normalizedMin > 0.5d;
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (action == MotionEvent.ACTION_MOVE && dragging) {
            // Moves only redraw; the listener waits for the lift.
            double normalized = Math.max(0d, Math.min(1d, (x - inset) / (getWidth() - 2 * inset)));
            if (draggingMin) {
                normalizedMin = Math.min(normalized, normalizedMax);
            } else {
                normalizedMax = Math.max(normalized, normalizedMin);
            }
            invalidate();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // A cancel keeps the dragged position but tells the listener nothing.
            if (action == MotionEvent.ACTION_UP && dragging && listener != null) {
                listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
            }
            dragging = false;
        }
        return true;
    }
}
