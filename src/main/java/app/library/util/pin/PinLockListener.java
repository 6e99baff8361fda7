/*
 * Receives the complete entered PIN as one string.
 */
package app.library.util.pin;

/**
 * Told by PinLockView when the last digit of the PIN was entered.
 */
public interface PinLockListener {
    void onComplete(String pin);
}
