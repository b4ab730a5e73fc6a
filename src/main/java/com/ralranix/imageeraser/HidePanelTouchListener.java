/*
 * On any touch, hides the activity's settings panel.
 */
package com.ralranix.imageeraser;

import android.view.MotionEvent;
import android.view.View;

class HidePanelTouchListener implements View.OnTouchListener {
  final MaskActivity.LoadingTask loadingTask;

  HidePanelTouchListener(MaskActivity.LoadingTask loadingTask) {
    this.loadingTask = loadingTask;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // INVISIBLE keeps the panel's layout space; returning false lets the touch continue to other
    // handling.
    loadingTask.maskActivity.settingsLayout.setVisibility(View.INVISIBLE);
    return false;
  }
}
