/*
 * Holds one video's metadata and playback state, and can be passed through a Parcel. The
 * nine-argument constructor sets the scanned values. The copy constructor and the Parcel
 * constructor both call it first and then fill the remaining ten fields. The only link between
 * writeToParcel and the Parcel constructor is that one writes fields in exactly the order the
 * other reads them.
 */
package com.fenvaro.video.mediadiscoverer.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A row of the `video` table (see VideoDatabaseDelegate for the columns). Two entities are equal
 * when their ids are.
 */
public class VideoEntity implements Parcelable {
    public long videoId;
    public long folderId;
    public long videoSize;
    /** seconds */
    public long dateModified;
    /** milliseconds */
    public long videoDuration;
    public long videoLastWatchTime;
    public int videoLastWatchProgress;
    public int videoWidth;
    public int videoHeight;
    public int audioTrack;
    public int videoAudioTrackIndex;
    public int thumbnailErrorCount;
    public int videoPlayCount;
    public String videoTitle;
    public String videoThumbnail;
    public String videoPath;
    public String folderPath;
    public String videoPrivatePath;
    public boolean videoIsPrivate;

    public VideoEntity() {
    }

    public VideoEntity(long videoSize, long dateModified, long videoDuration, int videoWidth, int videoHeight,
                       String videoTitle, String videoThumbnail, String videoPath, String folderPath) {
        this.videoSize = videoSize;
        this.dateModified = dateModified;
        this.videoDuration = videoDuration;
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
        this.videoTitle = videoTitle;
        this.videoThumbnail = videoThumbnail;
        this.videoPath = videoPath;
        this.folderPath = folderPath;
    }

    /**
     * Every field is copied, primitives by value and Strings by reference. A newly added field
     * must be added here too, or copies lose it.
     */
    public VideoEntity(VideoEntity other) {
        this(other.videoSize, other.dateModified, other.videoDuration, other.videoWidth, other.videoHeight,
                other.videoTitle, other.videoThumbnail, other.videoPath, other.folderPath);
        videoId = other.videoId;
        folderId = other.folderId;
        videoLastWatchTime = other.videoLastWatchTime;
        videoLastWatchProgress = other.videoLastWatchProgress;
        audioTrack = other.audioTrack;
        videoAudioTrackIndex = other.videoAudioTrackIndex;
        thumbnailErrorCount = other.thumbnailErrorCount;
        videoPlayCount = other.videoPlayCount;
        videoPrivatePath = other.videoPrivatePath;
        videoIsPrivate = other.videoIsPrivate;
    }

    /**
     * Java evaluates arguments left to right, so the nine reads match writeToParcel's first nine
     * writes. The reads below must then follow the remaining writes one for one, or every later
     * value lands in the wrong field.
     */
    protected VideoEntity(Parcel in) {
        this(in.readLong(), in.readLong(), in.readLong(), in.readInt(), in.readInt(),
                in.readString(), in.readString(), in.readString(), in.readString());
        videoId = in.readLong();
        folderId = in.readLong();
        videoLastWatchTime = in.readLong();
        videoLastWatchProgress = in.readInt();
        audioTrack = in.readInt();
        videoAudioTrackIndex = in.readInt();
        thumbnailErrorCount = in.readInt();
        videoPlayCount = in.readInt();
        videoPrivatePath = in.readString();
        // The boolean travels as a byte written as 1 or 0, and any non-zero byte reads back as
        // true.
        videoIsPrivate = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format: size, date, duration, width, height, the four strings,
        // then the rest. Inserting or reordering a field needs the same change in the Parcel
        // constructor.
        dest.writeLong(videoSize);
        dest.writeLong(dateModified);
        dest.writeLong(videoDuration);
        dest.writeInt(videoWidth);
        dest.writeInt(videoHeight);
        dest.writeString(videoTitle);
        dest.writeString(videoThumbnail);
        dest.writeString(videoPath);
        dest.writeString(folderPath);
        dest.writeLong(videoId);
        dest.writeLong(folderId);
        dest.writeLong(videoLastWatchTime);
        dest.writeInt(videoLastWatchProgress);
        dest.writeInt(audioTrack);
        dest.writeInt(videoAudioTrackIndex);
        dest.writeInt(thumbnailErrorCount);
        dest.writeInt(videoPlayCount);
        dest.writeString(videoPrivatePath);
        dest.writeByte((byte) (videoIsPrivate ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0 declares that no file descriptors are among the written contents.
        return 0;
    }

    /**
     * Parcelable needs this static CREATOR; it rebuilds each entity through the protected Parcel
     * constructor.
     */
    public static final Creator<VideoEntity> CREATOR = new Creator<VideoEntity>() {
        @Override
        public VideoEntity createFromParcel(Parcel in) {
            return new VideoEntity(in);
        }

        @Override
        public VideoEntity[] newArray(int size) {
            return new VideoEntity[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        // Only videoId counts, so two entities with the same id match in sets and list lookups
        // even when their other fields differ.
        return obj instanceof VideoEntity && ((VideoEntity) obj).videoId == videoId;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(videoId);
    }
}
