package com.halilibo.bettervideoplayer.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import androidx.annotation.AttrRes;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class UiUtils {

    /**
     * Convert a duration to a video-duration format (HH:mm:ss)
     */
    public static String formatDuration(long durationMs, boolean negative) {
        // Each unit is a total of the whole duration, not a remainder; the subtractions below
        // strip the larger units. Example: 3,725,000 ms gives hours 1, minutes 62, seconds 3725,
        // printed as 01:02:05.
        long hours = TimeUnit.MILLISECONDS.toHours(durationMs);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(durationMs);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(durationMs);
        // Below one hour the hours field is dropped and minutes are printed in full, so 125,000 ms
        // becomes 02:05.
        if (hours > 0) {
            return String.format(Locale.getDefault(), "%s%02d:%02d:%02d",
                    negative ? "-" : "",
                    hours,
                    minutes - TimeUnit.HOURS.toMinutes(hours),
                    seconds - TimeUnit.MINUTES.toSeconds(minutes));
        } else {
            return String.format(Locale.getDefault(), "%s%02d:%02d",
                    negative ? "-" : "",
                    minutes,
                    seconds - TimeUnit.MINUTES.toSeconds(minutes));
        }
    }

    /**
     * Returns true when the color's perceived brightness is more than half of the maximum
     */
    public static boolean isLightColor(int color) {
        // Weighted luminance scaled to 0..1 and inverted; the result is true when luminance is
        // above 0.5. Pure white gives 0, so it counts as light, while black gives 1 and does not.
        return 1.0 - (Color.red(color) * 0.299 + Color.green(color) * 0.587 + Color.blue(color) * 0.114) / 255.0 < 0.5;
    }

    /**
     * Return this color with a different alpha value
     */
    public static int withAlpha(int color, float alpha) {
        // Alpha scales the existing alpha and does not replace it: 0.5 applied to an alpha of 255
        // rounds to 128.
        return Color.argb(Math.round(alpha * Color.alpha(color)), Color.red(color), Color.green(color),
                Color.blue(color));
    }

    /**
     * Return a context theme color from a theme attribute
     */
    public static int getThemeColor(Context context, @AttrRes int colorAttrId) {
        return getThemeColorOrDefault(context, colorAttrId, 0);
    }

    /**
     * Return a context theme color from a theme attribute, or the given default
     */
    public static int getThemeColorOrDefault(Context context, @AttrRes int colorAttrId,
                                             int defaultColor) {
        // The TypedArray must be recycled on every path, including when getColor throws, which is
        // why it sits in a finally block.
        TypedArray ta = context.getTheme().obtainStyledAttributes(new int[]{colorAttrId});
        try {
            return ta.getColor(0, defaultColor);
        } finally {
            ta.recycle();
        }
    }

    /**
     * Return a context theme drawable from a theme attribute
     */
    public static Drawable getThemeDrawable(Context context, @AttrRes int drawableAttrId) {
        return getThemeDrawableOrDefault(context, drawableAttrId, null);
    }

    private static Drawable getThemeDrawableOrDefault(Context context, @AttrRes int drawableAttrId,
                                                      Drawable defaultDrawable) {
        TypedArray ta = context.getTheme().obtainStyledAttributes(new int[]{drawableAttrId});
        try {
            Drawable fromTheme = ta.getDrawable(0);
            // The theme drawable wins whenever it is non-null, and the default is used only when
            // the theme yields null. With a null default the result may be null.
            return fromTheme != null || defaultDrawable == null ?
                    fromTheme : defaultDrawable;
        } finally {
            ta.recycle();
        }
    }

    /**
     * Return the display width in pixels.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }
}
