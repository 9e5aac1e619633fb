/*
 * Describes one video: an id, its file, thumbnail and cover paths, resolution, codec, title,
 * duration, a note and a selection flag. It can cross component boundaries as a Parcelable, with
 * the Parcel constructor and writeToParcel mirroring each other field for field and CREATOR
 * rebuilding instances. Sorting goes through the raw Comparable interface, whose compareTo orders
 * videos by their path strings.
 */
package com.belrinia.mixer.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * Data model for a video.
 */
public class VideoModel implements Parcelable, Comparable {

    private String id;
    private String path;
    private String thumbnailPath;
    private String resolution;
    private String codec;
    private String title;
    private String coverPath;
    private long duration;
    /**
     * This is the only field the public constructor leaves out, so new instances start unselected.
     * It still travels in the Parcel as one byte, so a selection survives being passed between
     * components.
     */
    private boolean selected;
    private String note;


    public VideoModel(String id, String path, String thumbnailPath, String resolution, String codec, String title, String coverPath, long duration, String note) {
        this.id = id;
        this.path = path;
        this.thumbnailPath = thumbnailPath;
        this.resolution = resolution;
        this.codec = codec;
        this.title = title;
        this.coverPath = coverPath;
        this.duration = duration;
        this.note = note;
    }

    /**
     * Fields are read in the same order writeToParcel writes them, with duration as a long and
     * selected as a byte between coverPath and note. Changing the order on one side alone shifts
     * every later read.
     */
    protected VideoModel(Parcel in) {
        id = in.readString();
        path = in.readString();
        thumbnailPath = in.readString();
        resolution = in.readString();
        codec = in.readString();
        title = in.readString();
        coverPath = in.readString();
        duration = in.readLong();
        // Any non-zero byte reads as true, while writeToParcel only ever writes 1 or 0.
        selected = in.readByte() != 0;
        note = in.readString();
    }

    public static final Creator<VideoModel> CREATOR = new Creator<VideoModel>() {
        @Override
        public VideoModel createFromParcel(Parcel in) {
            return new VideoModel(in);
        }

        @Override
        public VideoModel[] newArray(int size) {
            return new VideoModel[size];
        }
    };

    public String getCoverPath() {
        return coverPath;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getCodec() {
        return codec;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(path);
        dest.writeString(thumbnailPath);
        dest.writeString(resolution);
        dest.writeString(codec);
        dest.writeString(title);
        dest.writeString(coverPath);
        dest.writeLong(duration);
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeString(note);
    }

    /**
     * Orders videos by their path strings using String.compareTo, so the order is by character
     * code. For example, "/a/B.mp4" sorts before "/a/a.mp4" because 'B' has a lower code than 'a'.
     * A null path on this object throws NullPointerException.
     */
    public int compareByTitle(@NonNull VideoModel o) {
        return getPath().compareTo(o.getPath());
    }

    @Override
    public int compareTo(@NonNull Object o) {
        return compareByTitle((VideoModel) o);
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
