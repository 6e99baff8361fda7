// Stand-in for skin-support's skin.support.widget.SkinCompatTextView (the library is not served):
// a text view whose XML colours follow the skin.
package skin.support.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import skin.support.SkinCompatManager;

public class SkinCompatTextView extends AppCompatTextView {

    public SkinCompatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (SkinCompatManager.getInstance() != null) {
            SkinCompatManager.getInstance().addSkinView(this, attrs);
        }
    }
}
