/*
 * On any touch, removes the touched view from display and from layout.
 */
package com.ralranix.imageeraser;

import android.view.MotionEvent;
import android.view.View;

class DismissOnTouchListener implements View.OnTouchListener {
  final MaskActivity.LoadingTask loadingTask;

  DismissOnTouchListener(MaskActivity.LoadingTask loadingTask) {
    this.loadingTask = loadingTask;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    v.setVisibility(View.GONE);
    // Returning true consumes the touch, so nothing beneath receives it.
    return true;
  }
}
