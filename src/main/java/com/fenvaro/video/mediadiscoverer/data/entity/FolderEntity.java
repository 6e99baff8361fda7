package com.fenvaro.video.mediadiscoverer.data.entity;

/**
 * A row of the `folder` table (see VideoDatabaseDelegate for the columns).
 */
public class FolderEntity {
    public long folderId;
    public long dateModified;
    public int videoCount;
    public String folderName;
    public String folderPath;
    public String folderCover;
    public boolean folderIsNew;

    public FolderEntity(long dateModified, String folderName, String folderPath) {
        this.dateModified = dateModified;
        this.folderName = folderName;
        this.folderPath = folderPath;
    }
}
