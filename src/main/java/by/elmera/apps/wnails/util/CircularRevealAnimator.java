/*
 * Runs circular clip animations on a view from a given centre point. One grows the circle from
 * zero to show the view; the other shrinks it to zero, then hides the view and runs an optional
 * RxJava Action.
 */
package by.elmera.apps.wnails.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateDecelerateInterpolator;

import io.reactivex.functions.Action;

public class CircularRevealAnimator {

    public static void showCircularReveal(int cx, int cy, final View viewToShow) {
        // get the final radius for the clipping circle
        float finalRadius = (float) (Math.max(viewToShow.getWidth(), viewToShow.getHeight()) * 1.1);
        // create the animator for this view (the start radius is zero)
        Animator anim = ViewAnimationUtils.createCircularReveal(viewToShow, cx, cy, 0, finalRadius);
        // Both animations last 400 ms with the same accelerate-decelerate curve.
        anim.setDuration(400);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        // The view is made visible before the start so the growing circle can be seen from the
        // first frame.
        viewToShow.setVisibility(View.VISIBLE);
        anim.start();
    }


    public static void hideCircularReveal(int cx, int cy, final View viewToHide, Action callback) {
        // get the initial radius for the clipping circle
        float initialRadius = (float) (Math.max(viewToHide.getWidth(), viewToHide.getHeight()) * 1.1);
        // create the animation (the final radius is zero)
        Animator anim = ViewAnimationUtils.createCircularReveal(viewToHide, cx, cy, initialRadius, 0);
        anim.setDuration(400);
        anim.setInterpolator(new AccelerateDecelerateInterpolator());
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The view is hidden only after the circle reaches zero, so it stays on screen
                // while the circle shrinks.
                viewToHide.setVisibility(View.INVISIBLE);

                if (callback != null) {
                    try {
                        callback.run();
                    } catch (Exception e) {
                        // Action.run may throw a checked exception, which is rethrown unchecked
                        // from the end callback.
                        throw new IllegalStateException(e);
                    }
                }
            }
        });
        anim.start();
    }
}
