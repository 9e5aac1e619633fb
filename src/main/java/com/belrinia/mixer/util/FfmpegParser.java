package com.belrinia.mixer.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the stream info that ffmpeg prints to stderr, and keeps MediaStore in step with the files
 * the app creates, renames and deletes (rows are keyed by their DATA path).
 */
public class FfmpegParser {
    /**
     * The leading ", " and the two to five digits per side keep hex tags such as "0x0021" out. For
     * example, "..., yuv420p, 1280x720, ..." gives ", 1280x720".
     */
    private static final Pattern RESOLUTION = Pattern.compile(", (\\d{2,5})x(\\d{2,5})");

    private FfmpegParser() {
    }

    /**
     * Returns the first "Stream #..: Video: ..." line of an ffmpeg log, trimmed, or "" when the log
     * has no video stream.
     */
    public static String parseVideoStream(String log) {
        return findStreamLine(log, "Video");
    }

    /**
     * Returns the first ", WxH" of a video stream line, leading ", " included (e.g. ", 320x240"),
     * or "" when there is none.
     */
    public static String parseResolution(String log) {
        if (log == null) {
            return "";
        }
        // Splits on LF or CRLF, so either line ending works.
        for (String line : log.split("\\r?\\n")) {
            if (isStreamLine(line, "Video")) {
                Matcher matcher = RESOLUTION.matcher(line);
                if (matcher.find()) {
                    // group() is the whole match, with the leading ", " included.
                    return matcher.group();
                }
            }
        }
        return "";
    }

    /**
     * Adds a newly written video to MediaStore; the provider fills size, date, duration and
     * resolution.
     */
    public static void addVideo(Context context, String path, String title) {
        File file = new File(path);
        ContentValues values = new ContentValues();
        // DATA is the column that onFileRenamed and deleteMediaFile look rows up by.
        values.put(MediaStore.Video.Media.DATA, path);
        values.put(MediaStore.Video.Media.TITLE, title);
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, getMimeType(file.getName()));
        context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Points the MediaStore row of oldPath at the renamed file.
     */
    public static void onFileRenamed(String oldPath, String newPath, String name, Context context) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DATA, newPath);
        values.put(MediaStore.Video.Media.TITLE, name);
        values.put(MediaStore.Video.Media.DISPLAY_NAME, new File(newPath).getName());
        ContentResolver resolver = context.getContentResolver();
        // Matches the exact old path; when no row has it, nothing changes.
        resolver.update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values,
                MediaStore.Video.Media.DATA + "=?", new String[]{oldPath});
    }

    /**
     * Removes the MediaStore row of a deleted file; the caller deletes the file itself.
     */
    public static void onFileDeleted(Context context, String path) {
        MediaUtils.deleteMediaFile(context, path);
    }

    /**
     * First line of the log that describes a stream of the given kind ("Video" or "Audio"),
     * trimmed, or "".
     */
    static String findStreamLine(String log, String kind) {
        if (log == null) {
            return "";
        }
        for (String line : log.split("\\r?\\n")) {
            if (isStreamLine(line, kind)) {
                return line.trim();
            }
        }
        return "";
    }

    private static boolean isStreamLine(String line, String kind) {
        // Needs both "Stream #" and ": Video: " with its colons and spaces, as in "Stream
        // #0:1(und): Audio: aac". The word alone in a title or file name doesn't match.
        return line.contains("Stream #") && line.contains(": " + kind + ": ");
    }

    private static String getMimeType(String fileName) {
        // The last dot counts, so "a.b.MP4" gives "mp4" after lowercasing. No dot, or an unknown
        // extension, falls back to video/mp4.
        int dot = fileName.lastIndexOf('.');
        if (dot >= 0) {
            String extension = fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (type != null) {
                return type;
            }
        }
        return "video/mp4";
    }
}
