// Stand-in for the maker's in-house SDK's widget (net.fenvaro.android.xmlparser.widget.view, not
// served): a button whose one-line label scrolls when it does not fit.
package net.fenvaro.android.xmlparser.widget.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class MarqueeButton extends AppCompatButton {

    public MarqueeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    /** A marquee scrolls only in a focused view. */
    @Override
    public boolean isFocused() {
        return true;
    }
}
