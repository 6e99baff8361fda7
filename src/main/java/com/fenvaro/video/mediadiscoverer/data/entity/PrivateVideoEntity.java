/*
 * Adds no fields, and the copy constructor carries over every VideoEntity field, including id and
 * private state.
 */
package com.fenvaro.video.mediadiscoverer.data.entity;

/**
 * A row of the `private` table: the same columns as `video`, for a video moved into the vault.
 */
public class PrivateVideoEntity extends VideoEntity {
    public PrivateVideoEntity() {
    }

    public PrivateVideoEntity(VideoEntity video) {
        super(video);
    }
}
