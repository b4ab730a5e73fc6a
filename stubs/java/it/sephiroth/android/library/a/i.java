/*
 * Reads the in and out animations and the animate-first-view flag from the layout attributes, then
 * switches the displayed child through its helper. When the helper declines to animate, the switch
 * is immediate, mFirstTime is cleared and onViewChanged fires; the notification hooks here do
 * nothing.
 */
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
    Animation mInAnimation;
    Animation mOutAnimation;
    boolean mFirstTime = true;
    boolean mAnimateFirstTime;
    final a helper;
    private int displayedChild;

    public i(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ViewRelealAnimator);
        int inAnimation = array.getResourceId(R.styleable.ViewRelealAnimator_android_inAnimation, 0);
        if (inAnimation != 0) mInAnimation = AnimationUtils.loadAnimation(context, inAnimation);
        int outAnimation = array.getResourceId(R.styleable.ViewRelealAnimator_android_outAnimation, 0);
        if (outAnimation != 0) mOutAnimation = AnimationUtils.loadAnimation(context, outAnimation);
        mAnimateFirstTime = array.getBoolean(R.styleable.ViewRelealAnimator_android_animateFirstView, true);
        array.recycle();
        helper = new a(this);
    }

    public void setDisplayedChild(int whichChild) {
        int previous = displayedChild;
        displayedChild = whichChild;
        if (helper.shouldAnimate()) {
            helper.showOnly(previous, whichChild, new Point(getWidth() / 2, getHeight() / 2));
        } else {
            helper.showOnlyNoAnimation(previous, whichChild);
            mFirstTime = false;
            onViewChanged(previous, whichChild);
        }
    }

    // The helper's notifications.
    protected void onAnimationStarted(int oldDisplayedChild, int newDisplayedChild) {
    }

    protected void onAnimationCompleted(int oldDisplayedChild, int newDisplayedChild) {
    }

    protected void onViewChanged(int oldDisplayedChild, int newDisplayedChild) {
    }
}
