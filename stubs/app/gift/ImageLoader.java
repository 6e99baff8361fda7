// Stand-in for the maker's in-house promotion SDK (app.gift, not served): gift images. This build
// has no gift server and fetches nothing: an image already saved at its path is handed on.
package app.gift;

import java.io.File;

public class ImageLoader {

    public interface Listener {
        void onImageReady(String path);
    }

    public static void download(String url, String path, Listener listener) {
        if (new File(path).exists()) {
            listener.onImageReady(path);
        }
    }
}
