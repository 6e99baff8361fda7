/*
 * Gives onAnimationRepeat an empty body, so subclasses implement only start and end.
 */
package app.theme;

import android.view.animation.Animation;

public abstract class SimpleAnimationListener implements Animation.AnimationListener {
    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
