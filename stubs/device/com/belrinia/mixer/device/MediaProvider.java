/*
 * Stand-in for the device's media library (MediaStore, authority "media"): a ContentProvider kept
 * in SQLite that, like the device's media scanner, fills a file's name, size, date, duration and
 * resolution on insert (probed with the device's ffmpeg), and answers queries, updates and deletes.
 */
package com.belrinia.mixer.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Keeps the media library in one SQLite table, where each row's media type (2 audio, 3 video)
 * comes from the uri it was inserted through, and each query, update and delete is narrowed to
 * that type and, for a uri ending in digits, to that row's _id; an insert that names a file path
 * probes the file to fill the scanned columns.
 */
public class MediaProvider extends ContentProvider {

    private static final int TYPE_AUDIO = 2;
    private static final int TYPE_VIDEO = 3;

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // A null database name makes the database in-memory, so each new provider starts with an
        // empty library, unlike Android's media database, which is kept on disk.
        db = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, media_type INTEGER,"
                        + " _data TEXT UNIQUE, _display_name TEXT, title TEXT, mime_type TEXT, _size INTEGER,"
                        + " date_added INTEGER, date_modified INTEGER, duration INTEGER, resolution TEXT,"
                        + " width INTEGER, height INTEGER, artist TEXT, album TEXT, bucket_display_name TEXT,"
                        + " is_music INTEGER DEFAULT 1)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        return true;
    }

    /** The media type a uri names (…/audio/… or …/video/…); 0 for the whole "files" table. */
    private static int mediaType(Uri uri) {
        return uri.getPathSegments().contains("audio") ? TYPE_AUDIO
                : uri.getPathSegments().contains("video") ? TYPE_VIDEO : 0;
    }

    /** The selection limited to the uri's media type and, for …/media/ID, to that row. */
    private static String where(Uri uri, String selection) {
        String where = selection == null || selection.isEmpty() ? "1" : "(" + selection + ")";
        int type = mediaType(uri);
        if (type != 0) {
            where += " AND media_type=" + type;
        }
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            where += " AND _id=" + last;
        }
        return where;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = db.query("files", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        int type = mediaType(uri);
        row.put("media_type", type);
        String path = values.getAsString(MediaStore.MediaColumns.DATA);
        if (path != null) {
            scan(new File(path), row);
        }
        long id = db.insertWithOnConflict("files", null, row, SQLiteDatabase.CONFLICT_REPLACE);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = new ContentValues(values);
        String path = values.getAsString(MediaStore.MediaColumns.DATA);
        if (path != null) {
            row.put(MediaStore.MediaColumns.DISPLAY_NAME, new File(path).getName());
            row.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, new File(path).getParentFile().getName());
        }
        int count = db.update("files", row, where(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db.delete("files", where(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return mediaType(uri) == TYPE_AUDIO ? "audio/*" : "video/*";
    }

    /** What the device's scanner reads from the file itself; given values are kept. */
    private static void scan(File file, ContentValues row) {
        Probe.Info info = Probe.of(file);
        Device.know(file, info);
        putIfAbsent(row, MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        putIfAbsent(row, MediaStore.MediaColumns.TITLE, info.title != null ? info.title : file.getName().replaceFirst("\\.[^.]*$", ""));
        // Android's scanner says "<unknown>" for a song without an artist tag.
        putIfAbsent(row, MediaStore.MediaColumns.ARTIST, info.artist != null ? info.artist : row.getAsInteger("media_type") == TYPE_AUDIO ? "<unknown>" : null);
        putIfAbsent(row, MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        row.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        row.put(MediaStore.MediaColumns.DURATION, info.durationMs);
        if (info.width > 0) {
            row.put(MediaStore.MediaColumns.WIDTH, info.width);
            row.put(MediaStore.MediaColumns.HEIGHT, info.height);
            row.put(MediaStore.Video.VideoColumns.RESOLUTION, info.width + "x" + info.height);
        }
    }

    private static void putIfAbsent(ContentValues row, String key, String value) {
        if (row.getAsString(key) == null) {
            row.put(key, value);
        }
    }
}
