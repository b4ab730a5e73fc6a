/*
 * Tests i through Recorded, which adds three child views and writes each start, end and change
 * callback down as a string. The first test builds fade in and out attributes with
 * animateFirstView false, drives the in animation by hand with getTransformation and checks
 * callback order, child visibility and helper.isAnimating(). The second checks the immediate
 * switch when no animations are set.
 */
package it.sephiroth.android.library.a;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RevealAnimatorTest {
    /** The animator with its notifications written down. */
    static class Recorded extends i {
        /**
         * The two indices are joined without a space: "started 12" means from child 1 to child 2.
         */
        final List<String> events = new ArrayList<>();

        Recorded(AttributeSet attrs) {
            super(RuntimeEnvironment.getApplication(), attrs);
            for (int n = 0; n < 3; n++) addView(new View(getContext()));
        }

        @Override
        protected void onAnimationStarted(int oldChild, int newChild) {
            events.add("started " + oldChild + newChild);
        }

        @Override
        protected void onAnimationCompleted(int oldChild, int newChild) {
            events.add("ended " + oldChild + newChild);
        }

        @Override
        protected void onViewChanged(int oldChild, int newChild) {
            events.add("changed " + oldChild + newChild);
        }

        int[] visibility() {
            return new int[] {getChildAt(0).getVisibility(), getChildAt(1).getVisibility(), getChildAt(2).getVisibility()};
        }
    }

    @Test
    public void animatesAfterTheFirstViewAndReportsStartAndEnd() {
        Recorded animator = new Recorded(Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.inAnimation, "@android:anim/fade_in")
                .addAttribute(android.R.attr.outAnimation, "@android:anim/fade_out")
                .addAttribute(android.R.attr.animateFirstView, "false")
                .build());
        // The first view is not animated: the switch is at once.
        animator.setDisplayedChild(1);
        // The first switch reports only the change, with no start or end.
        assertEquals(Arrays.asList("changed 01"), animator.events);
        assertArrayEquals(new int[] {View.GONE, View.VISIBLE, View.GONE}, animator.visibility());
        assertNull(animator.getChildAt(1).getAnimation());

        animator.setDisplayedChild(2);
        assertSame(animator.mInAnimation, animator.getChildAt(2).getAnimation());
        assertEquals(View.VISIBLE, animator.getChildAt(2).getVisibility());
        assertEquals(View.GONE, animator.getChildAt(1).getVisibility());
        long now = AnimationUtils.currentAnimationTimeMillis();
        // The test drives the animation itself: a transformation at now starts it, and one at now
        // + duration + 1 ends it, with isAnimating() true in between.
        animator.mInAnimation.getTransformation(now, new Transformation());
        assertTrue(animator.helper.isAnimating());
        animator.mInAnimation.getTransformation(now + animator.mInAnimation.getDuration() + 1, new Transformation());
        assertFalse(animator.helper.isAnimating());
        // For an animated switch the change is reported only after the end.
        assertEquals(Arrays.asList("changed 01", "started 12", "ended 12", "changed 12"), animator.events);
    }

    @Test
    public void switchesAtOnceWithoutAnimations() {
        // With no animation attributes, setting child 2 straight from 0 hides both others and
        // reports only the change 02.
        Recorded animator = new Recorded(Robolectric.buildAttributeSet().build());
        animator.setDisplayedChild(2);
        assertArrayEquals(new int[] {View.GONE, View.GONE, View.VISIBLE}, animator.visibility());
        assertEquals(Arrays.asList("changed 02"), animator.events);
    }
}
