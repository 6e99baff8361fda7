/*
 * Plain data holder for one folder row; only the three constructor values are set on creation, and
 * the other public fields are filled afterwards. Equality and hashing use folderId alone, so two
 * instances with the same id count as one element in a set.
 */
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

    /**
     * folderId stays 0 until it is assigned, so folders that have not been given an id all compare
     * equal.
     */
    public FolderEntity(long dateModified, String folderName, String folderPath) {
        this.dateModified = dateModified;
        this.folderName = folderName;
        this.folderPath = folderPath;
    }

    /** A folder is its row: the folder screen's selection holds entities of several queries. */
    @Override
    public boolean equals(Object obj) {
        return obj instanceof FolderEntity && ((FolderEntity) obj).folderId == folderId;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(folderId);
    }
}
