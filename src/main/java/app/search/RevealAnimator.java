/*
 * Runs a circular reveal on a target view that is centred on an anchor view's centre. It either
 * grows the target into view or shrinks it away, then sets its final visibility and tells the
 * RevealCallback. Below Lollipop it skips the animation, switches visibility at once and calls
 * back straight away. If the target is not attached to a window, nothing happens and no callback
 * fires.
 */
package app.search;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.DecelerateInterpolator;

import androidx.core.view.ViewCompat;

public class RevealAnimator {

    /**
     * May be null, in which case visibility still changes but no callback runs.
     */
    public RevealCallback listener;

    @SuppressLint("NewApi")
    public final void animateReveal(boolean show, View anchor, View target) {
        // A detached target returns before any visibility change, so a caller waiting on onHidden
        // never hears back.
        if (!ViewCompat.isAttachedToWindow(target)) return;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (show) {
                target.setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onShown();
                }
            } else {
                target.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onHidden();
                }
            }
            return;
        }

        int[] location = new int[2];

        anchor.getLocationInWindow(location);
        int sourceCX = location[0] + anchor.getWidth() / 2;
        int sourceCY = location[1] + anchor.getHeight() / 2;

        target.getLocationInWindow(location);
        int targetCX = location[0] + target.getWidth() / 2;
        int targetCY = location[1] + target.getHeight() / 2;

        // Each extent reaches from the anchor centre to the target's farther edge. For a 1000 px
        // target at x=0 with sourceCX=900, targetCX is 500, so 900 is not less than 500 and
        // targetW=900-0=900; with sourceCX=100 it is 1000-100=900.
        int targetW = sourceCX < targetCX ? target.getWidth() - sourceCX : sourceCX - location[0];
        int targetH = sourceCY < targetCY ? target.getHeight() - sourceCY : sourceCY - location[1];

        // Showing grows the circle from the anchor's centre, hiding shrinks it back
        float startRadius = (float) Math.sqrt(targetW * targetW + targetH * targetH), endRadius = 0f;
        if (show) {
            endRadius = startRadius;
            startRadius = 0f;
        }

        // The circle's centre comes from the anchor's window position, so the reveal appears to
        // spread from the anchor.
        Animator animator = ViewAnimationUtils.createCircularReveal(target, sourceCX, sourceCY, startRadius, endRadius);

        // Made visible before start so a growing reveal can be seen; for hiding, the view stays
        // visible until onAnimationEnd sets GONE.
        target.setVisibility(View.VISIBLE);

        animator.setDuration(200);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Final state and callback come only once the animation has ended, so listeners
                // act after the motion finishes.
                if (show) {
                    target.setVisibility(View.VISIBLE);
                    if (listener != null) {
                        listener.onShown();
                    }
                } else {
                    target.setVisibility(View.GONE);
                    if (listener != null) {
                        listener.onHidden();
                    }
                }
            }
        });
        animator.start();
    }


    /**
     * onShown follows a completed show, onHidden a completed hide, on either code path.
     */
    public interface RevealCallback {
        void onShown();
        void onHidden();
    }
}
