/*
 * Builds a twelve-key PIN pad in code and keeps the typed PIN as a string. Taps on digit keys go
 * to onDigit, which appends digits up to pinLength, refreshes indicatorDots and hands the full PIN
 * to the listener. The delete key trims the last digit. indicatorDots is a public field that is
 * never assigned here, so every dot refresh is skipped until it is set; setPinLength or resetPin
 * then bring the dots in step.
 */
package com.fenvaro.pinview.pin;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.library.util.pin.PinLockListener;

import co.video.videoplayer.R;

/**
 * The PIN pad: keys 1-9, 0 and delete in four rows. Each digit is appended to the PIN and shown in
 * indicatorDots; the listener gets the PIN once it has pinLength digits.
 */
public class PinLockView extends LinearLayout {
    public IndicatorDots indicatorDots;
    private PinLockListener pinLockListener;
    private int pinLength = 4;
    private String pin = "";

    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        TypedValue pressed = new TypedValue();
        // With resolveRefs true, resolveAttribute leaves the theme's borderless ripple drawable id
        // in pressed.resourceId, and every key reuses it as its background.
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, pressed, true);
        // Index row*3+column picks each key. The empty string at 9 gives a blank key with no click
        // listener. The null at 11 marks the delete key, which shows the pin_delete string at the
        // smaller size.
        String[] keys = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", null};
        for (int row = 0; row < 4; row++) {
            LinearLayout line = new LinearLayout(context);
            for (int column = 0; column < 3; column++) {
                String key = keys[row * 3 + column];
                TextView button = new TextView(context);
                button.setGravity(Gravity.CENTER);
                button.setTextColor(Color.WHITE);
                button.setBackgroundResource(pressed.resourceId);
                button.setTextSize(key == null ? 16 : 28);
                button.setText(key == null ? context.getString(R.string.pin_delete) : key);
                if (key == null) {
                    button.setOnClickListener(v -> onDelete());
                } else if (!key.isEmpty()) {
                    button.setOnClickListener(v -> onDigit(key));
                }
                // Width 0 with weight 1 splits each row into three equal keys, and the rows share
                // the height the same way.
                line.addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        }
    }

    public void setPinLength(int pinLength) {
        this.pinLength = pinLength;
        updateDots();
    }

    public void setPinLockListener(PinLockListener pinLockListener) {
        this.pinLockListener = pinLockListener;
    }

    public void resetPin() {
        pin = "";
        updateDots();
    }

    private void onDigit(String digit) {
        // Digits beyond pinLength are dropped, so onComplete fires once per fill; it can fire
        // again only after onDelete or resetPin shortens the PIN.
        if (pin.length() >= pinLength) {
            return;
        }
        pin += digit;
        updateDots();
        // Example with pinLength 4: the fourth digit makes the length 4 and the listener gets the
        // whole string. Without a listener the PIN just stays full.
        if (pin.length() == pinLength && pinLockListener != null) {
            pinLockListener.onComplete(pin);
        }
    }

    private void onDelete() {
        if (!pin.isEmpty()) {
            pin = pin.substring(0, pin.length() - 1);
            updateDots();
        }
    }

    private void updateDots() {
        if (indicatorDots != null) {
            indicatorDots.update(pinLength, pin.length());
        }
    }
}
