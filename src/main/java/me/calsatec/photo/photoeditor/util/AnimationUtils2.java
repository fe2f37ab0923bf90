/*
 * Static helpers that start view animations. Two slide a view by its own height and set it GONE or
 * VISIBLE when done, one plays a slide resource and then hides the view, and the rest scale,
 * translate or rotate a view and keep the end state. DURATION (400 ms) times the slides and
 * scaleUp, scaleDown uses half of it, defaultDuration times translate and rotate, and scaleY uses
 * a fixed 300 ms.
 */
package me.calsatec.photo.photoeditor.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.inc.apps.photos.R;

public class AnimationUtils2 {

    public static void hideSlideUp(final View view) {
        // view.getHeight() is read once when the animation is built, so a view that has not been
        // laid out has height 0 and does not move before it becomes GONE.
        TranslateAnimation animate = new TranslateAnimation(0, 0, 0, -view.getHeight());
        animate.setDuration(AnimationUtils2.DURATION);
        // With fillAfter false, the drawing snaps back to its layout position at the end, where
        // the GONE state hides it.
        animate.setFillAfter(false);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animate);
    }

    public static void showSlideDown(final View view) {
        // Starts one full height above the layout position and ends on it. Visibility changes to
        // VISIBLE only in onAnimationEnd.
        TranslateAnimation animate = new TranslateAnimation(0, 0, -view.getHeight(), 0);
        animate.setDuration(AnimationUtils2.DURATION);
        animate.setFillAfter(false);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animate);
    }

    public static void hideSlideInDown(final View view) {
        // Whatever duration the resource declares is replaced by DURATION, and the view becomes
        // GONE when the animation ends.
        Animation animate = AnimationUtils.loadAnimation(view.getContext(), R.anim.slide_in_down);
        animate.setDuration(AnimationUtils2.DURATION);
        animate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                try {
                    view.setVisibility(View.GONE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animate);
    }

    /**
     * Duration in milliseconds shared by the slide and scale helpers.
     */
    private static final long DURATION = 400;


    public static void scaleUp(View view, float fromScale) {
        ScaleAnimation animation = new ScaleAnimation(fromScale, 1f, fromScale, 1f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(DURATION);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    public static void scaleDown(View view, float toScale) {
        ScaleAnimation animation = new ScaleAnimation(1f, toScale, 1f, toScale,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0f);
        // Runs for 200 ms, half of DURATION. fillAfter keeps the shrunken size drawn, while the
        // layout bounds stay full size.
        animation.setDuration(DURATION / 2);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    /**
     * Starts at DURATION, and no code in this class changes it.
     */
    private static long defaultDuration = DURATION;

    public static void translateVertically(View view, int fromY, int toY, Animation.AnimationListener listener) {
        // fromY and toY are pixel offsets from the layout position. fillAfter keeps the view drawn
        // at toY, but its layout bounds and touch area stay where they were.
        TranslateAnimation animation = new TranslateAnimation(0, 0, fromY, toY);
        animation.setDuration(defaultDuration);
        animation.setFillAfter(true);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }

    public static void rotate(View view, int fromDegree, int toDegree, Animation.AnimationListener listener) {
        // Both pivots are at half the view's size, so it turns about its own centre.
        RotateAnimation rotateAnimation = new RotateAnimation(fromDegree, toDegree,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(defaultDuration);
        rotateAnimation.setAnimationListener(listener);
        view.startAnimation(rotateAnimation);
    }

    public static void scaleY(View view, float fromY, float toY, Animation.AnimationListener listener) {
        // Only the height scales, with the pivot at the top-left, so going from 0 to 1 unfolds the
        // view downward from its top edge.
        ScaleAnimation animation = new ScaleAnimation(1f, 1f, fromY, toY, ScaleAnimation.RELATIVE_TO_SELF, 0f,
                ScaleAnimation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(300);
        animation.setFillAfter(true);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }

}
