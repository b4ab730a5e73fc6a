/*
 * On each toggle, logs an analytics event and then turns the mask view's edge detection on or off
 * to match the checked state.
 */
package com.ralranix.imageeraser;

import android.os.Bundle;
import android.widget.CompoundButton;

class EdgeDetectionListener implements CompoundButton.OnCheckedChangeListener {
  final MaskActivity.LoadingTask loadingTask;

  EdgeDetectionListener(MaskActivity.LoadingTask loadingTask) {
    this.loadingTask = loadingTask;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    loadingTask.maskActivity.analytics.logEvent(loadingTask.maskActivity.getString(R.string.MASK_EDGEDETECTION),
      new Bundle());
    loadingTask.maskActivity.maskView.setUseEdgeDetection(isChecked);
  }
}
