package it.sephiroth.android.library.a;

import android.graphics.Point;
import android.view.View;
import android.view.animation.Animation;

public class a extends h {
  a(i animator) {
    super(animator);
  }

  @Override
  public void a(int oldDisplayedChild, int newDisplayedChild, Point displayCenter) {
    a.f_3.setAnimationListener(new a_2(oldDisplayedChild, newDisplayedChild));
    int count = a.getChildCount();
    for (int i = 0; i < count; i++) {
      View childView = a.getChildAt(i);
      if (i == newDisplayedChild) {
        if (a.f_3 != null) {
          childView.startAnimation(a.f_3);
        }
        childView.setVisibility(View.VISIBLE);
        a.c = false;
      } else {
        if (a.g != null &&
            childView.getVisibility() == View.VISIBLE) {
          childView.startAnimation(a.g);
        } else if (childView.getAnimation() == a.f_3) {
          a.f_3.setAnimationListener(null);
          childView.clearAnimation();
        }

        childView.setVisibility(View.GONE);
      }
    }
  }

  @Override
  public void a(int oldDisplayedChild, int newDisplayedChild) {
    int count = a.getChildCount();

    for (int i = 0; i < count; i++) {
      View childView = a.getChildAt(i);
      childView.setVisibility((i == newDisplayedChild) ? View.VISIBLE : View.GONE);

      if (a.f_3 != null && childView.getAnimation() == a.f_3) {
        // The listener is detached first so clearing f_3 cannot run the callbacks for a switch
        // that was cut short. Without an in-animation there is nothing to detach.
        a.f_3.setAnimationListener(null);
        childView.clearAnimation();
      } else if (childView.getAnimation() == a.g) {
        childView.clearAnimation();
      }
    }
  }

  /**
   * True while either animation has started and not yet ended.
   */
  public boolean a() {
    if (a.f_3 != null && a.f_3.hasStarted() && !a.f_3.hasEnded()) {
      return true;
    }
    if (a.g != null && a.g.hasStarted() && !a.g.hasEnded()) {
      return true;
    }
    return false;
  }

  @Override
  public boolean b() {
    // True only when both animations exist, neither is running, and c is false or d is true.
    return (!a.c || a.d) && !a() && a.f_3 != null && a.g != null;
  }

  class a_2 implements Animation.AnimationListener {
    final int a;
    final int b;

    public a_2(int oldDisplayedChild, int newDisplayedChild) {
      a = oldDisplayedChild;
      b = newDisplayedChild;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
      a.this.a.b(a, b);
      a.this.a.c(a, b);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
      a.this.a.a(a, b);
    }
  }
}
