/*
 * Holds one video's metadata as public fields and writes it to a Parcel so it can pass between
 * Android components. Identity rests only on videoId, and equals and hashCode ignore every other
 * field. The two full constructors differ in how a video is located, by file path or by
 * mediaStoreId, and hasPath and hasMediaStoreId tell those two cases apart. The no-arg constructor
 * sets note to "" and lastPlayed to Long.MIN_VALUE, while the int constructor leaves them at null
 * and 0.
 */
package com.fenvaro.videostorecompat.po;

import parcel.ParcelableCreator;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Video implements Parcelable {

    /**
     * Sole key for equals and hashCode; it stays 0 unless set, so any two videos never given an id
     * compare equal.
     */
    public long videoId;
    public String album;
    public long checksum;
    public long dateAdded;
    public long dateModified;
    public long duration;
    public String folder;
    public long mediaStoreId;
    public String path;
    public String title;
    public String artist;
    public String description;
    public String thumbnailPath;
    public long size;

    public String mimeType;
    public int width;
    public int height;
    public int rotation;
    public int bitrate;

    public String displayName;
    public String extension;
    public String note;

    public boolean favorite;
    public long lastPlayed;

    /**
     * False for both a null path and an empty path.
     */
    public final boolean hasPath() {
        return !TextUtils.isEmpty(path);
    }

    public final boolean hasMediaStoreId() {
        // Strictly positive only: the default 0 and any negative id count as absent.
        return mediaStoreId > 0;
    }

    public Video() {
        note = "";
        favorite = false;
        lastPlayed = Long.MIN_VALUE;
    }

    /**
     * Path-based form: mediaStoreId stays 0, so hasMediaStoreId is false, and duration, width and
     * height are forced to 0.
     */
    public Video(
            String path,
            String title,
            String displayName,
            String album,
            String artist,
            String description,
            String thumbnailPath,
            long size,
            long dateAdded,
            long dateModified,
            String folder,
            String extension, boolean favorite) {
        this.note = "";
        this.lastPlayed = Long.MIN_VALUE;
        this.path = path;
        this.title = title;
        this.displayName = displayName;
        this.album = album;
        this.artist = artist;
        this.description = description;
        this.thumbnailPath = thumbnailPath;
        this.size = size;
        this.duration = 0;
        this.width = 0;
        this.height = 0;
        this.dateAdded = dateAdded;
        this.dateModified = dateModified;
        this.folder = folder;
        this.extension = extension;
        this.favorite = favorite;

    }

    /**
     * Id-based form: path stays null, so hasPath is false, while duration, width and height come
     * from the caller.
     */
    public Video(
            long mediaStoreId,
            String title,
            String displayName,
            String album,
            String artist,
            String description,
            String thumbnailPath,
            long size,
            long duration,
            int width,
            int height,
            long dateAdded,
            long dateModified,
            String folder,
            String extension,
            boolean favorite) {
        this.note = "";
        this.lastPlayed = Long.MIN_VALUE;
        this.mediaStoreId = mediaStoreId;
        this.title = title;
        this.displayName = displayName;
        this.album = album;
        this.artist = artist;
        this.description = description;
        this.thumbnailPath = thumbnailPath;
        this.size = size;
        this.duration = duration;
        this.width = width;
        this.height = height;
        this.dateAdded = dateAdded;
        this.dateModified = dateModified;
        this.folder = folder;
        this.extension = extension;
        this.favorite = favorite;
    }

    // Leaves every field at its default value
    public Video(int i) {}

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain Video
        // even when the videoId matches.
        if (obj == null || getClass() != obj.getClass()) return false;

        Video item = (Video) obj;
        return videoId == item.videoId;
    }

    @Override
    public final int hashCode() {
        // Hashes the same single field that equals compares, so equal videos always share a hash
        // code.
        return Long.valueOf(videoId).hashCode();
    }

    /**
     * The reading side must take values in exactly the order writeToParcel writes them, or fields
     * shift into the wrong slots.
     */
    public static final Creator<Video> CREATOR = new ParcelableCreator(0);

    @Override
    public final int describeContents() {
        // 0 declares that the written data holds no file descriptors.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Every one of the 24 fields is written, in an order that differs from the declaration
        // order.
        dest.writeLong(videoId);
        dest.writeLong(mediaStoreId);
        dest.writeString(path);
        dest.writeString(title);
        dest.writeString(displayName);
        dest.writeString(album);
        dest.writeString(artist);
        dest.writeString(description);
        dest.writeString(thumbnailPath);
        dest.writeLong(size);
        dest.writeLong(duration);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(dateAdded);
        dest.writeLong(dateModified);
        dest.writeString(folder);
        dest.writeString(extension);
        dest.writeString(note);
        // favorite goes out as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (favorite ? 1 : 0));
        dest.writeLong(lastPlayed);
        dest.writeInt(rotation);
        dest.writeInt(bitrate);
        dest.writeLong(checksum);
        dest.writeString(mimeType);
    }
}
