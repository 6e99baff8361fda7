// Stand-in for the player framework's gesture callback (app.media.player.base, not served): the
// player view passes its touch gestures to each cover that implements it.
package app.media.player.base.gesture;

import android.view.MotionEvent;

public interface OnTouchGestureListener {
    void onDown(MotionEvent e);

    void onSingleTapConfirmed(MotionEvent e);

    void onDoubleTap(MotionEvent e);

    void onScroll(MotionEvent firstEvent, MotionEvent currentEvent, float distanceX, float distanceY);
}
