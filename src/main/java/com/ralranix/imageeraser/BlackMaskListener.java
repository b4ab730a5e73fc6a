/*
 * On each toggle, logs an analytics event and then sets the mask view's color, black when checked
 * and white when unchecked, reaching both through the activity held by the loading task.
 */
package com.ralranix.imageeraser;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.CompoundButton;

class BlackMaskListener implements CompoundButton.OnCheckedChangeListener {
  final MaskActivity.LoadingTask loadingTask;

  BlackMaskListener(MaskActivity.LoadingTask loadingTask) {
    this.loadingTask = loadingTask;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    loadingTask.maskActivity.analytics.logEvent(loadingTask.maskActivity.getString(R.string.MASK_BLACKMASK),
      new Bundle());
    loadingTask.maskActivity.maskView.setMaskColor(isChecked ? Color.BLACK : Color.WHITE);
  }
}
