/*
 * Hides the background radio group on any touch. It returns false, so the touched view still gets
 * the event.
 */
package com.ralranix.imageeraser;

import android.view.MotionEvent;
import android.view.View;

class HideOnTouchListener implements View.OnTouchListener {
    final CutoutActivity activity;

    HideOnTouchListener(CutoutActivity cutoutActivity) {
        activity = cutoutActivity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        activity.backgroundRadioGroup.setVisibility(View.INVISIBLE);
        return false;
    }
}
