/*
 * Pairs one folder with its videos; both fields are null until filled.
 */
package com.fenvaro.video.mediadiscoverer.data.entity;

import java.util.List;

/**
 * A folder row with the videos whose folder_id points at it.
 */
public class FolderWithVideoEntity {
    public FolderEntity folder;
    public List<VideoEntity> videos;
}
