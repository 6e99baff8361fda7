// Stand-in for the maker's in-house promotion SDK (app.gift, not served): a gift's icon, saved in
// the icon folder under the gift's package name.
package app.gift;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class AdDownloader {

    /** The saved icon, or null while the callback waits for ImageLoader (which fetches nothing here). */
    public Bitmap loadIcon(String iconDir, GiftItem gift, IconCallback callback) {
        String path = iconDir + gift.packageName;
        if (new File(path).exists()) {
            return BitmapFactory.decodeFile(path);
        }
        ImageLoader.download(gift.iconUrl, path, callback);
        return null;
    }
}
