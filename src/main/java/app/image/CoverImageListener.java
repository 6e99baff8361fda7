/*
 * Glide load listener that restyles a cover ImageView by outcome: a loaded drawable is shown
 * cropped to fill with no padding, while a failed load leaves a padded, fit-centered view over a
 * placeholder color.
 */
package app.image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import co.video.videoplayer.R;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public final class CoverImageListener implements RequestListener<Drawable> {

    public final ImageView imageView;

    public CoverImageListener(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
        // Success undoes the padding and scale type that an earlier failure may have set on the
        // same view.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setPadding(0, 0, 0, 0);
        // Returning false lets Glide still put the drawable into the target itself.
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
        // Show the placeholder background with padding instead of the missing cover.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        int padding = imageView.getContext().getResources().getDimensionPixelOffset(R.dimen.default_padding);
        imageView.setPadding(padding, padding, padding, padding);
        imageView.setBackgroundResource(R.color.colorPlaceHolder);
        return false;
    }
}
