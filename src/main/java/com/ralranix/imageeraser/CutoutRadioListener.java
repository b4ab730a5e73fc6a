/*
 * Saves the checked radio button id as the activity's default shape and applies that crop mode
 * right away once the cutout view has a size.
 */
package com.ralranix.imageeraser;

import android.widget.RadioGroup;

class CutoutRadioListener implements RadioGroup.OnCheckedChangeListener {
    final CutoutActivity activity;

    CutoutRadioListener(CutoutActivity cutoutActivity) {
        activity = cutoutActivity;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        activity.defaultShapeBtnId = i;
        if(activity.cutoutView.hasSize()) {
            activity.applyCropMode(i);
        }
    }
}
