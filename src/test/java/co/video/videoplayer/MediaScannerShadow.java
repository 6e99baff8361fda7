/*
 * Answers MediaScannerConnection.scanFile in the test sandbox by looking each path up in the media
 * store rather than scanning anything. The lookup goes through the caller's ContentResolver, so it
 * finds only rows that the provider holding authority media already has.
 */
package co.video.videoplayer;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's media scanner (Robolectric's own shadow only records the paths): each
 * scanned path is reported to the caller's listener with its media-store uri, or null when the
 * store has no such file, as the device does. Registered for all tests in robolectric.properties.
 */
@Implements(MediaScannerConnection.class)
public class MediaScannerShadow {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        // Nothing is reported when paths or the listener is null.
        if (paths == null || callback == null) {
            return;
        }
        Uri files = MediaStore.Files.getContentUri("external");
        for (String path : paths) {
            Uri uri = null;
            // Matches the DATA column exactly; a row with _ID 7 yields the files uri with /7
            // appended.
            try (Cursor c = context.getContentResolver().query(files, new String[]{MediaStore.MediaColumns._ID},
                    MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null)) {
                if (c != null && c.moveToFirst()) {
                    uri = ContentUris.withAppendedId(files, c.getLong(0));
                }
            }
            // Called once per path, in order, before scanFile returns.
            callback.onScanCompleted(path, uri);
        }
    }
}
