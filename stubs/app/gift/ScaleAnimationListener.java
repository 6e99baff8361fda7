// Stand-in for the maker's in-house promotion SDK (app.gift, not served): the listener of one
// rating star's scale animation; each star keeps its end scale (fillAfter) and nothing follows.
package app.gift;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import java.util.List;

public class ScaleAnimationListener implements Animation.AnimationListener {

    public ScaleAnimationListener(List starViews, int index, List animations, ScaleAnimation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
