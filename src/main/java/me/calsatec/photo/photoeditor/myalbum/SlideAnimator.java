/*
 * Runs slide animations with a fixed 400 ms duration, horizontal or vertical, using pixel offsets
 * from the view's laid-out position. These move only what is drawn, not the layout, so callers fix
 * the final position in the listener's end callback.
 */
package me.calsatec.photo.photoeditor.myalbum;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Description: help slide view horizontally and vertical
 */

public class SlideAnimator {
  private static long ANIMATION_DURATION = 400;

  public static void animateTranslateX(final View view, final int fromX, final int toX,
      Animation.AnimationListener listener) {
    TranslateAnimation transAnim = new TranslateAnimation(fromX, toX, 0, 0);
    transAnim.setDuration(ANIMATION_DURATION);
    transAnim.setAnimationListener(listener);
    view.startAnimation(transAnim);
  }

  public static void animateTranslateYFillAfter(final View view, final int fromY, final int toY,
      Animation.AnimationListener listener) {
    // The vertical variant keeps the end offset after finishing, until the caller turns fill-after
    // off.
    TranslateAnimation transAnim = new TranslateAnimation(0, 0, fromY, toY);
    transAnim.setDuration(ANIMATION_DURATION);
    transAnim.setFillAfter(true);
    transAnim.setAnimationListener(listener);
    view.startAnimation(transAnim);
  }
}
