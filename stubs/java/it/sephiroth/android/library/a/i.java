package it.sephiroth.android.library.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

/**
 * Stand-in for the ViewRevealAnimator library's view: a FrameLayout that shows one child at a time
 * and switches it through its helper, animated when the helper says so and at once otherwise.
 */
public class i extends FrameLayout {
    Animation f_3;
    Animation g;
    boolean c = true;
    boolean d;
    final a helper;
    private int displayedChild;

    public i(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ViewRelealAnimator);
        int inAnimation = array.getResourceId(R.styleable.ViewRelealAnimator_android_inAnimation, 0);
        if (inAnimation != 0) f_3 = AnimationUtils.loadAnimation(context, inAnimation);
        int outAnimation = array.getResourceId(R.styleable.ViewRelealAnimator_android_outAnimation, 0);
        if (outAnimation != 0) g = AnimationUtils.loadAnimation(context, outAnimation);
        d = array.getBoolean(R.styleable.ViewRelealAnimator_android_animateFirstView, true);
        array.recycle();
        helper = new a(this);
    }

    public void setDisplayedChild(int whichChild) {
        int previous = displayedChild;
        displayedChild = whichChild;
        if (helper.b()) {
            helper.a(previous, whichChild, new Point(getWidth() / 2, getHeight() / 2));
        } else {
            helper.a(previous, whichChild);
            c = false;
            c(previous, whichChild);
        }
    }

    // The helper's notifications: the switch animation started (a), ended (b), the child changed (c).
    protected void a(int oldDisplayedChild, int newDisplayedChild) {
    }

    protected void b(int oldDisplayedChild, int newDisplayedChild) {
    }

    protected void c(int oldDisplayedChild, int newDisplayedChild) {
    }
}
