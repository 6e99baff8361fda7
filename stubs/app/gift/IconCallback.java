// Stand-in for the maker's in-house promotion SDK (app.gift, not served): puts a gift's icon in
// its view once the image is at hand.
package app.gift;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

public class IconCallback implements ImageLoader.Listener {

    private final WeakReference<ImageView> imageViewRef;

    public IconCallback(ImageView imageView) {
        imageViewRef = new WeakReference<>(imageView);
    }

    @Override
    public void onImageReady(String path) {
        ImageView imageView = imageViewRef.get();
        if (imageView != null) {
            imageView.setImageBitmap(BitmapFactory.decodeFile(path));
        }
    }
}
