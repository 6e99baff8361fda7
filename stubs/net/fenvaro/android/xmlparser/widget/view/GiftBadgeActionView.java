// Stand-in for the maker's in-house promotion SDK's menu action view
// (net.fenvaro.android.xmlparser.widget.view, not served): a plain gift box in the gift colour,
// with a red dot while there are gifts (app.gift.GiftConfig.giftItems) to show.
package net.fenvaro.android.xmlparser.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.gift.GiftConfig;

public class GiftBadgeActionView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int giftColor = Color.WHITE;
    private boolean hasGifts;

    public GiftBadgeActionView(Context context) {
        this(context, null);
    }

    public GiftBadgeActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refresh();
    }

    public void setGiftColor(int color) {
        giftColor = color;
        invalidate();
    }

    /** Reads again whether there are gifts. */
    public void refresh() {
        hasGifts = GiftConfig.giftItems != null && !GiftConfig.giftItems.isEmpty();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float unit = Math.min(getWidth(), getHeight()) / 8F;
        float left = getWidth() / 2F - 2 * unit;
        float top = getHeight() / 2F - 2 * unit;
        paint.setColor(giftColor);
        canvas.drawRect(left, top, left + 4 * unit, top + 4 * unit, paint);
        if (hasGifts) {
            paint.setColor(Color.RED);
            canvas.drawCircle(left + 4 * unit, top, unit, paint);
        }
    }
}
