/*
 * Switches which child of the parent container is shown, either by running the parent's in- and
 * out-animations or by changing visibility at once. showOnly attaches a listener to the
 * in-animation that reports start, completion and the view change with that switch's indices.
 * showOnlyNoAnimation strips leftover animations from the children. shouldAnimate allows a switch
 * to animate only while no animation is running.
 */
package it.sephiroth.android.library.a;

import android.graphics.Point;
import android.view.View;
import android.view.animation.Animation;

public class a extends h {
  a(i animator) {
    super(animator);
  }

  @Override
  public void showOnly(int oldDisplayedChild, int newDisplayedChild, Point displayCenter) {
    // The listener goes on the in-animation only, so the callbacks follow the incoming child's
    // timing.
    parent.mInAnimation.setAnimationListener(new MyAnimationListener(oldDisplayedChild, newDisplayedChild));
    int count = parent.getChildCount();
    for (int i = 0; i < count; i++) {
      View childView = parent.getChildAt(i);
      if (i == newDisplayedChild) {
        if (parent.mInAnimation != null) {
          childView.startAnimation(parent.mInAnimation);
        }
        childView.setVisibility(View.VISIBLE);
        parent.mFirstTime = false;
      } else {
        // A leaving child plays the out-animation only if it was visible; either way it ends up
        // GONE.
        if (parent.mOutAnimation != null &&
            childView.getVisibility() == View.VISIBLE) {
          childView.startAnimation(parent.mOutAnimation);
        } else if (childView.getAnimation() == parent.mInAnimation) {
          parent.mInAnimation.setAnimationListener(null);
          childView.clearAnimation();
        }

        childView.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public void showOnlyNoAnimation(int oldDisplayedChild, int newDisplayedChild) {
    int count = parent.getChildCount();

    for (int i = 0; i < count; i++) {
      View childView = parent.getChildAt(i);
      childView.setVisibility((i == newDisplayedChild) ? View.VISIBLE : View.GONE);

      if (parent.mInAnimation != null && childView.getAnimation() == parent.mInAnimation) {
        // The listener is detached first so clearing the in-animation cannot run the callbacks for
        // a switch that was cut short. Without an in-animation there is nothing to detach.
        parent.mInAnimation.setAnimationListener(null);
        childView.clearAnimation();
      } else if (childView.getAnimation() == parent.mOutAnimation) {
        childView.clearAnimation();
      }
    }
  }

  /**
   * Returns true while either animation has started and not yet ended; an animation that has never
   * started counts as idle.
   */
  public boolean isAnimating() {
    if (parent.mInAnimation != null && parent.mInAnimation.hasStarted() && !parent.mInAnimation.hasEnded()) {
      return true;
    }
    if (parent.mOutAnimation != null && parent.mOutAnimation.hasStarted() && !parent.mOutAnimation.hasEnded()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean shouldAnimate() {
    // True only when both animations exist, neither is running, and this is not the first switch
    // or the first view is animated.
    return (!parent.mFirstTime || parent.mAnimateFirstTime) && !isAnimating() && parent.mInAnimation != null && parent.mOutAnimation != null;
  }

  /**
   * Captures the old and new indices when a switch begins, so the callbacks report that switch
   * even if another one starts later.
   */
  class MyAnimationListener implements Animation.AnimationListener {
    final int prevIndex;
    final int childIndex;

    public MyAnimationListener(int oldDisplayedChild, int newDisplayedChild) {
      prevIndex = oldDisplayedChild;
      childIndex = newDisplayedChild;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
      // Completion is reported before the view change, and both use this switch's indices.
      parent.onAnimationCompleted(prevIndex, childIndex);
      parent.onViewChanged(prevIndex, childIndex);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
      parent.onAnimationStarted(prevIndex, childIndex);
    }
  }
}
