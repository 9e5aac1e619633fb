/*
 * Wraps the app's default SharedPreferences in one lazily created shared instance and gives typed
 * reads and writes over it. get first checks that the key is present, so the caller's default wins
 * for absent keys, then picks the typed getter from the requested class. put picks the typed
 * setter from the value's runtime class and saves with apply. Both throw IllegalArgumentException
 * for any type other than Integer, Long, Boolean, Float or String.
 */
package com.belrinia.mixer.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.belrinia.mixer.application.MyApplication;

/**
 * Typed access to the app's default SharedPreferences (the stored sort orders).
 */
public class PreferenceHelper {
    /**
     * Built on the first getInstance call and kept for the life of the process.
     */
    private static PreferenceHelper instance;

    private final SharedPreferences preferences;

    private PreferenceHelper() {
        // Reads MyApplication's context, so the first getInstance call must come after that
        // context is available.
        preferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
    }

    /**
     * Synchronized so that two threads making the first call at once cannot build two helpers.
     */
    public static synchronized PreferenceHelper getInstance() {
        if (instance == null) {
            instance = new PreferenceHelper();
        }
        return instance;
    }

    /**
     * Reads the value stored under key as type (Integer, Long, Boolean, Float or String), or
     * defaultValue when nothing is stored.
     */
    public <T> T get(String key, Class<T> type, T defaultValue) {
        // Needed because the typed getters' fallbacks (0, false, null) look like stored values:
        // without it, a missing key read with default 3 would give 0. A key stored as another type
        // makes the typed getter throw ClassCastException.
        if (!preferences.contains(key)) {
            return defaultValue;
        }
        Object value;
        if (type == Integer.class) {
            value = preferences.getInt(key, 0);
        } else if (type == Long.class) {
            value = preferences.getLong(key, 0L);
        } else if (type == Boolean.class) {
            value = preferences.getBoolean(key, false);
        } else if (type == Float.class) {
            value = preferences.getFloat(key, 0f);
        } else if (type == String.class) {
            value = preferences.getString(key, null);
        } else {
            throw new IllegalArgumentException("Unsupported preference type: " + type);
        }
        return type.cast(value);
    }

    /**
     * Stores an Integer, Long, Boolean, Float or String under key.
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else {
            // A null value also lands here, because instanceof is false for null, so put cannot
            // remove a key.
            throw new IllegalArgumentException("Unsupported preference value: " + value);
        }
        // apply updates the in-memory map at once and writes to disk in the background, so a
        // following get already sees the value.
        editor.apply();
    }
}
