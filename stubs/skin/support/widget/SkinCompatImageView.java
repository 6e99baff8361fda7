// Stand-in for skin-support's skin.support.widget.SkinCompatImageView (the library is not served):
// an image view whose XML colours (background, tint) follow the skin.
package skin.support.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import skin.support.SkinCompatManager;

public class SkinCompatImageView extends AppCompatImageView {

    public SkinCompatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (SkinCompatManager.getInstance() != null) {
            SkinCompatManager.getInstance().addSkinView(this, attrs);
        }
    }
}
