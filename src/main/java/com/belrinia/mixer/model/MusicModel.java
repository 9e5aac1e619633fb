/*
 * Holds one music track's title, artist, file path and duration as plain mutable fields, and lets
 * Android pass it between components as a Parcelable. writeToParcel and the Parcel constructor
 * form a matched pair, and CREATOR is the entry point Android calls to rebuild instances from a
 * Parcel.
 */
package com.belrinia.mixer.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Data model for a music file.
 */
public class MusicModel implements Parcelable {

    private String title;
    private String artist;
    private String path;
    private long duration;

    public MusicModel() {
    }

    public MusicModel(String title, String artist, String path, long duration) {
        this.title = title;
        this.artist = artist;
        this.path = path;
        this.duration = duration;
    }

    /**
     * Reads title, artist, path and then duration, in the same order writeToParcel writes them. If
     * the order differs, each string lands in the wrong field and the long is read from the wrong
     * bytes.
     */
    protected MusicModel(Parcel in) {
        title = in.readString();
        artist = in.readString();
        path = in.readString();
        duration = in.readLong();
    }

    public static final Creator<MusicModel> CREATOR = new Creator<MusicModel>() {
        @Override
        public MusicModel createFromParcel(Parcel in) {
            return new MusicModel(in);
        }

        @Override
        public MusicModel[] newArray(int size) {
            return new MusicModel[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added to the class must be written here and read back at the same position in
        // the Parcel constructor.
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(path);
        dest.writeLong(duration);
    }
}
