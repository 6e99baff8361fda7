/*
 * Draws pinLength circles spread evenly across the view's width: the first filled ones solid, the
 * rest as white 2 dp outlines. update sets both counts and redraws. It is package-private, so only
 * classes in this package can call it.
 */
package com.fenvaro.pinview.pin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per PIN digit, filled for each digit entered so far. PinLockView keeps it up to date.
 */
public class IndicatorDots extends View {
    /** Type 0: all dots shown from the start, the entered ones filled. */
    public int indicatorType;
    public int pinLength = 4;
    public int filled;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setIndicatorType(int indicatorType) {
        this.indicatorType = indicatorType;
        invalidate();
    }

    void update(int pinLength, int filled) {
        this.pinLength = pinLength;
        this.filled = filled;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is always 8 dp, whatever the view's size.
        float radius = 8 * getResources().getDisplayMetrics().density;
        // For example, a 200 px wide view with 4 digits gives a step of 50 px, so the centers fall
        // at 25, 75, 125 and 175. With pinLength 0 the loop draws nothing.
        float step = getWidth() / (float) pinLength;
        for (int i = 0; i < pinLength; i++) {
            // With filled 2, dots 0 and 1 are solid; a filled value above pinLength makes every
            // dot solid.
            paint.setStyle(i < filled ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(step * (i + 0.5f), getHeight() / 2f, radius, paint);
        }
    }
}
