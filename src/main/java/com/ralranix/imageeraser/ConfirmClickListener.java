/*
 * Positive action of the rating dialog: stores a user rating value of 1 through the activity, then
 * opens the store page.
 */
package com.ralranix.imageeraser;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final CutoutActivity activity;

    ConfirmClickListener(CutoutActivity cutoutActivity) {
        activity = cutoutActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.saveUserRate(1);
        activity.openPlayStore();
    }
}
