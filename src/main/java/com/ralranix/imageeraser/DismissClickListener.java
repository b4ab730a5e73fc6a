/*
 * Dialog button handler that only dismisses the dialog it was clicked in.
 */
package com.ralranix.imageeraser;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final CutoutActivity activity;

    DismissClickListener(CutoutActivity cutoutActivity) {
        activity = cutoutActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
