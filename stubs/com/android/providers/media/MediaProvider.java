// Stand-in for the device's media store (the ContentProvider behind authority "media", which
// Robolectric does not have): each query lists the files found under the external storage folder
// with the columns asked for, computed from the files (video metadata through the retriever), and
// a delete removes the matching files. Registered by tests and the launcher, not by the manifest.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class MediaProvider extends ContentProvider {
    private static final String VIDEO = "(?i).+\\.(mp4|m4v|3gp|mkv|webm|avi|mov|flv|f4v|vob|rmvb|wmv|ts|mpg|mpeg)";
    /** Ids stay with their paths while the provider lives. */
    private final Map<String, Long> ids = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = index(uri);
        try (Cursor c = db.query("files", projection, selection, selectionArgs, null, null, sortOrder)) {
            MatrixCursor result = new MatrixCursor(c.getColumnNames());
            while (c.moveToNext()) {
                Object[] row = new Object[c.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = c.getType(i) == Cursor.FIELD_TYPE_INTEGER ? (Object) c.getLong(i) : c.getString(i);
                }
                result.addRow(row);
            }
            return result;
        } finally {
            db.close();
        }
    }

    /** Deleting an entry deletes its file, as on the device. */
    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        try (Cursor c = query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, selectionArgs, null)) {
            while (c.moveToNext()) {
                if (new File(c.getString(0)).delete()) {
                    count++;
                }
            }
        }
        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Adds nothing and returns null; the device's provider inserts a row and returns its uri.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing; the device's provider updates the matching rows and returns their
        // count.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** A table of the files under external storage (only videos for a video/ uri). */
    private SQLiteDatabase index(Uri uri) {
        // Each call rebuilds a throwaway in-memory table by walking external storage, unlike the
        // device's provider, which answers from its lasting database.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, title TEXT,"
                + " _size INTEGER, date_modified INTEGER, media_type INTEGER, duration INTEGER, width INTEGER, height INTEGER)");
        // Only a video segment narrows the scan; the uri's volume, item id and other media kinds
        // are ignored, so those uris list every file.
        add(db, Environment.getExternalStorageDirectory(), uri.getPathSegments().contains("video"));
        return db;
    }

    private void add(SQLiteDatabase db, File dir, boolean videosOnly) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                add(db, f, videosOnly);
                continue;
            }
            String name = f.getName();
            boolean video = name.matches(VIDEO);
            if (videosOnly && !video) {
                continue;
            }
            int dot = name.lastIndexOf('.');
            ContentValues v = new ContentValues();
            v.put("_id", ids.computeIfAbsent(f.getPath(), p -> ids.size() + 1L));
            v.put("_data", f.getPath());
            v.put("_display_name", name);
            v.put("title", dot > 0 ? name.substring(0, dot) : name);
            v.put("_size", f.length());
            v.put("date_modified", f.lastModified() / 1000);
            v.put("media_type", video ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO : MediaStore.Files.FileColumns.MEDIA_TYPE_NONE);
            if (video) {
                FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();
                try {
                    retriever.setDataSource(f.getPath());
                    v.put("duration", Long.parseLong(retriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_DURATION)));
                    v.put("width", Integer.parseInt(retriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
                    v.put("height", Integer.parseInt(retriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
                } catch (RuntimeException e) {
                    // not a file the retriever reads: the device leaves these columns empty too
                }
                retriever.release();
            }
            db.insert("files", null, v);
        }
    }
}
