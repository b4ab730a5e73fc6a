package it.sephiroth.android.library.a;

import android.graphics.Point;

/**
 * Stand-in for the ViewRevealAnimator library's animation helper: it holds the animator and
 * switches its displayed child, animated or at once.
 */
public abstract class h {
    final i parent;

    h(i animator) {
        parent = animator;
    }

    public abstract void showOnly(int oldDisplayedChild, int newDisplayedChild, Point displayCenter);

    public abstract void showOnlyNoAnimation(int oldDisplayedChild, int newDisplayedChild);

    public abstract boolean shouldAnimate();
}
