// Stand-in for the maker's in-house promotion SDK's menu action view
// (net.fenvaro.android.xmlparser.widget.view, not served): a rounded tag in the gift colour with
// the word "Gifts" (string fenvaro_video_gifts) cut out of it, so the toolbar shows through the
// word, and a red dot while there are gifts (app.gift.GiftConfig.giftItems) to show.
package net.fenvaro.android.xmlparser.widget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import app.gift.GiftConfig;

public class GiftBadgeActionView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String word;
    private int giftColor = Color.WHITE;
    private boolean hasGifts;

    public GiftBadgeActionView(Context context) {
        this(context, null);
    }

    public GiftBadgeActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int wordId = getResources().getIdentifier("fenvaro_video_gifts", "string", context.getPackageName());
        word = wordId != 0 ? getResources().getString(wordId) : "";
        wordPaint.setTypeface(Typeface.DEFAULT_BOLD);
        wordPaint.setTextAlign(Paint.Align.CENTER);
        wordPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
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
        float unit = Math.min(getWidth(), getHeight()) / 48F;
        float centerX = getWidth() / 2F;
        float centerY = getHeight() / 2F;
        float left = centerX - 20 * unit;
        float top = centerY - 11 * unit;
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
        paint.setColor(giftColor);
        canvas.drawRoundRect(left, top, left + 40 * unit, top + 22 * unit, 5 * unit, 5 * unit, paint);
        wordPaint.setTextSize(12 * unit);
        canvas.drawText(word, centerX, centerY - (wordPaint.ascent() + wordPaint.descent()) / 2, wordPaint);
        canvas.restoreToCount(layer);
        if (hasGifts) {
            paint.setColor(Color.RED);
            canvas.drawCircle(left + 40 * unit, top, 4 * unit, paint);
        }
    }
}
