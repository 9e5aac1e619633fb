package com.belrinia.mixer.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.belrinia.mixer.model.MusicModel;
import com.belrinia.mixer.model.VideoModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Media library access (MediaStore), ffmpeg log reading, formatting and small screen helpers.
 */
public class MediaUtils {
    /**
     * Takes the codec name up to the first space or comma: "Video: h264 (High), yuv420p" gives
     * "h264".
     */
    private static final Pattern VIDEO_CODEC = Pattern.compile("Video: ([^\\s,]+)");
    /**
     * Group 1 catches a leading minus. The fraction after the seconds is not read, so
     * "time=00:01:05.32" counts as 65 seconds.
     */
    private static final Pattern PROGRESS_TIME =
            Pattern.compile("time=(-?)(\\d+):(\\d{2}):(\\d{2})");

    /**
     * queryVideos looks each column up by name, so this order may change freely.
     */
    private static final String[] VIDEO_PROJECTION = {
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATA,
            MediaStore.Video.Media.DISPLAY_NAME,
            MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DATE_MODIFIED,
            MediaStore.Video.VideoColumns.DURATION,
            MediaStore.Video.VideoColumns.RESOLUTION,
            MediaStore.Video.VideoColumns.ARTIST,
            MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME
    };

    private MediaUtils() {
    }

    // ---- Media library ----

    /**
     * The videos stored under external storage + folder (e.g. "/BVideoEditor/Cutter"), for the
     * studio. sortOrder is one of the stored ints: 0 name A-Z, 1 name Z-A, 2 oldest, 3 newest.
     */
    public static List<VideoModel> loadVideos(Context context, String folder, int sortOrder) {
        // The trailing "/" keeps "/BVideoEditor/Cutter" from also matching a sibling such as
        // "/BVideoEditor/Cutter2".
        String prefix = Environment.getExternalStorageDirectory().getAbsolutePath() + folder + "/";
        return queryVideos(context, MediaStore.Video.Media.DATA + " LIKE ?",
                new String[]{prefix + "%"}, sortOrder, false, false);
    }

    /**
     * All the device's videos, except those under external storage + excludedFolder when it is
     * not null. existingOnly skips rows whose file is gone; withDurationOnly skips rows without a
     * duration.
     */
    public static List<VideoModel> loadVideos(Context context, int sortOrder, String excludedFolder,
                                              boolean existingOnly, boolean withDurationOnly) {
        String selection = null;
        String[] selectionArgs = null;
        // With no excluded folder, the query has no selection and returns every video row.
        if (excludedFolder != null) {
            String prefix = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + excludedFolder + "/";
            // Rows with a null DATA drop out too, since NOT LIKE on NULL is never true.
            selection = MediaStore.Video.Media.DATA + " NOT LIKE ?";
            selectionArgs = new String[]{prefix + "%"};
        }
        return queryVideos(context, selection, selectionArgs, sortOrder, existingOnly,
                withDurationOnly);
    }

    /**
     * Reads video rows into models with the studio's mapping: path = display name, thumbnailPath =
     * artist or folder, resolution = "WxH", codec = duration in ms, title = coverPath = full file
     * path, duration = size in bytes, note = date modified in seconds.
     */
    private static ArrayList<VideoModel> queryVideos(Context context, String selection,
                                                     String[] selectionArgs, int sortOrder,
                                                     boolean existingOnly,
                                                     boolean withDurationOnly) {
        ArrayList<VideoModel> videos = new ArrayList<>();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                VIDEO_PROJECTION, selection, selectionArgs, toSortOrder(sortOrder));
        // ContentResolver.query may return null; callers then get an empty list, never null.
        if (cursor == null) {
            return videos;
        }
        try {
            // A missing column throws here; the finally below still closes the cursor.
            int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
            int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
            int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
            int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);
            int dateColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_MODIFIED);
            int durationColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DURATION);
            int resolutionColumn =
                    cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.RESOLUTION);
            int artistColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.ARTIST);
            int bucketColumn =
                    cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME);
            while (cursor.moveToNext()) {
                String data = cursor.getString(dataColumn);
                // A null duration reads as 0, so withDurationOnly also drops rows without one.
                long duration = cursor.getLong(durationColumn);
                // Without existingOnly, a row with a null DATA is kept, with a null title and
                // coverPath.
                if (existingOnly && (data == null || !new File(data).exists())) {
                    continue;
                }
                if (withDurationOnly && duration <= 0) {
                    continue;
                }
                String artist = cursor.getString(artistColumn);
                String resolution = cursor.getString(resolutionColumn);
                // The arguments are positional. The fragments read getCodec() as milliseconds and
                // getTitle() as the file path, so this order must hold.
                videos.add(new VideoModel(
                        cursor.getString(idColumn),
                        cursor.getString(nameColumn),
                        artist != null ? artist : cursor.getString(bucketColumn),
                        resolution != null ? resolution : "",
                        String.valueOf(duration),
                        data,
                        data,
                        cursor.getLong(sizeColumn),
                        String.valueOf(cursor.getLong(dateColumn))));
            }
        } finally {
            cursor.close();
        }
        return videos;
    }

    /**
     * Any value outside 0 to 2 sorts newest first, like 3.
     */
    private static String toSortOrder(int sortOrder) {
        switch (sortOrder) {
            case 0:
                return MediaStore.Video.Media.DISPLAY_NAME + " ASC";
            case 1:
                return MediaStore.Video.Media.DISPLAY_NAME + " DESC";
            case 2:
                return MediaStore.Video.Media.DATE_MODIFIED + " ASC";
            case 3:
            default:
                return MediaStore.Video.Media.DATE_MODIFIED + " DESC";
        }
    }

    /**
     * All the device's audio files, ordered by title.
     */
    public static List<MusicModel> getAllMusic(Context context) {
        List<MusicModel> songs = new ArrayList<>();
        String[] projection = {
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION
        };
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                MediaStore.Audio.Media.TITLE + " ASC");
        if (cursor == null) {
            return songs;
        }
        try {
            while (cursor.moveToNext()) {
                // Indexes 0 to 3 follow the projection above; change both together.
                songs.add(new MusicModel(cursor.getString(0), cursor.getString(1),
                        cursor.getString(2), cursor.getLong(3)));
            }
        } finally {
            cursor.close();
        }
        return songs;
    }

    /**
     * Removes the MediaStore row whose DATA is path; the caller deletes the file itself.
     */
    public static void deleteMediaFile(Context context, String path) {
        // Only video rows are matched, and only by the exact path string.
        context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                MediaStore.Video.Media.DATA + "=?", new String[]{path});
    }

    /**
     * Asks the media scanner to look over external storage again.
     */
    public static void refreshGallery(Activity activity) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        MediaScannerConnection.scanFile(activity, new String[]{root}, null, null);
    }

    // ---- ffmpeg logs ----

    /**
     * Returns the first audio stream line of an ffmpeg log, trimmed, or "" for a silent file.
     */
    public static String getAudioInfo(String log) {
        return FfmpegParser.findStreamLine(log, "Audio");
    }

    /**
     * Returns the codec name of the first video stream (e.g. "h264", "h263"), or "".
     */
    public static String getVideoCodec(String log) {
        Matcher matcher = VIDEO_CODEC.matcher(FfmpegParser.parseVideoStream(log));
        // A log without a video stream gives "" from parseVideoStream, so nothing matches.
        return matcher.find() ? matcher.group(1) : "";
    }

    /**
     * Reads "time=HH:MM:SS.xx" of an ffmpeg progress line in whole seconds, capped at max when
     * max is above 0; 0 when the line carries no time.
     */
    public static long getProgressTime(String line, long max) {
        if (line == null) {
            return 0;
        }
        Matcher matcher = PROGRESS_TIME.matcher(line);
        // A negative time counts as 0, the same as a line without a time.
        if (!matcher.find() || !matcher.group(1).isEmpty()) {
            return 0;
        }
        // For example, "time=01:02:03.45" gives 3600 + 120 + 3 = 3723.
        long seconds = Long.parseLong(matcher.group(2)) * 3600
                + Long.parseLong(matcher.group(3)) * 60
                + Long.parseLong(matcher.group(4));
        // A max of 0 or less means no cap.
        if (max > 0 && seconds > max) {
            return max;
        }
        return seconds;
    }

    // ---- Formatting ----

    /**
     * Formats a byte count as B, KB, MB or GB, e.g. "1.2 MB".
     */
    public static String formatFileSize(long bytes) {
        // Below 1024 the count is shown whole, e.g. "512 B".
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB"};
        double size = bytes / 1024d;
        int unit = 0;
        // Divides until the size is under 1024 or the unit is GB, the largest. 1258291 bytes gives
        // 1228.8 KB, then "1.2 MB"; 2 TB shows as "2048.0 GB".
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", size, units[unit]);
    }

    /**
     * Formats a date given in seconds (MediaStore's DATE_MODIFIED) with pattern; "" when the text
     * is not a number.
     */
    public static String formatDate(String seconds, String pattern) {
        long millis;
        try {
            // MediaStore dates are in seconds and Date takes milliseconds. A null text also throws
            // NumberFormatException and gives "".
            millis = Long.parseLong(seconds) * 1000;
        } catch (NumberFormatException e) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Returns the text after the last '/', i.e. the file name of "fullPath  extra" with the extra.
     */
    public static String formatFileInfo(String info) {
        // Without a '/', lastIndexOf gives -1 and the whole text comes back. "/a/b/c.mp4 2 MB"
        // gives "c.mp4 2 MB".
        return info.substring(info.lastIndexOf('/') + 1);
    }

    // ---- Filtering ----

    /**
     * The videos whose display name contains query, ignoring case; all of them for an empty query.
     */
    public static List<VideoModel> searchVideos(List<VideoModel> videos, String query) {
        List<VideoModel> result = new ArrayList<>();
        // A null query is treated as empty and keeps every video.
        String needle = query == null ? "" : query.toLowerCase(Locale.getDefault());
        for (VideoModel video : videos) {
            // getPath() holds the display name here; a video without one passes only an empty
            // query.
            if (needle.isEmpty() || (video.getPath() != null
                    && video.getPath().toLowerCase(Locale.getDefault()).contains(needle))) {
                result.add(video);
            }
        }
        return result;
    }

    /**
     * The songs whose title contains query, ignoring case; all of them for an empty query.
     */
    public static List<MusicModel> filterByName(List<MusicModel> songs, String query) {
        List<MusicModel> result = new ArrayList<>();
        String needle = query == null ? "" : query.toLowerCase(Locale.getDefault());
        for (MusicModel song : songs) {
            // A song without a title passes only an empty query.
            if (needle.isEmpty() || (song.getTitle() != null
                    && song.getTitle().toLowerCase(Locale.getDefault()).contains(needle))) {
                result.add(song);
            }
        }
        return result;
    }

    // ---- Screens and services ----

    /**
     * Hides the soft keyboard of the focused view, if any.
     */
    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        // Without a focused view there is no window token to hide the keyboard from.
        if (focus == null) {
            return;
        }
        InputMethodManager imm =
                (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Runs before a screen is left by going back: closes the keyboard.
     */
    public static void beforeNavigateBack(Activity activity) {
        hideKeyboard(activity);
    }

    /**
     * Runs when a screen goes away: closes the keyboard.
     */
    public static void cleanUp(Activity activity) {
        hideKeyboard(activity);
    }

    /**
     * Whether a service of this class is running in the app.
     */
    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the whole list. From Android 8 on, this lists only the app's
        // own services, which is enough here.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Matched by the fully qualified class name.
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
