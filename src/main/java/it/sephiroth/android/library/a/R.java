package it.sephiroth.android.library.a;

public final class R {
  public static final class styleable {
    public static final int ViewRelealAnimator_android_animateFirstView = 5;
    public static final int ViewRelealAnimator_android_animationDuration = 1;
    public static final int ViewRelealAnimator_android_inAnimation = 3;
    public static final int ViewRelealAnimator_android_interpolator = 2;
    public static final int ViewRelealAnimator_android_measureAllChildren = 0;
    public static final int ViewRelealAnimator_android_outAnimation = 4;
    public static final int ViewRelealAnimator_vra_hideBeforeReveal = 6;
    public static final int[] ViewRelealAnimator = {
        android.R.attr.measureAllChildren,
        android.R.attr.animationDuration,
        android.R.attr.interpolator,
        android.R.attr.inAnimation,
        android.R.attr.outAnimation,
        android.R.attr.animateFirstView,
        2130772463
    };
  }
}
