package it.sephiroth.android.library.a;

import android.graphics.Point;

/**
 * Stand-in for the ViewRevealAnimator library's animation helper: it holds the animator and
 * switches its displayed child, animated or at once.
 */
public abstract class h {
    final i a;

    h(i animator) {
        a = animator;
    }

    public abstract void a(int oldDisplayedChild, int newDisplayedChild, Point displayCenter);

    public abstract void a(int oldDisplayedChild, int newDisplayedChild);

    public abstract boolean b();
}
