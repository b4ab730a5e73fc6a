/*
 * Logs an analytics event and passes the seek bar's progress straight to the mask view as the
 * brush size.
 */
package com.ralranix.imageeraser;

import android.os.Bundle;
import android.widget.SeekBar;

class BrushSizeListener implements SeekBar.OnSeekBarChangeListener {
  final MaskActivity.LoadingTask loadingTask;

  BrushSizeListener(MaskActivity.LoadingTask loadingTask) {
    this.loadingTask = loadingTask;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    loadingTask.maskActivity.analytics.logEvent(loadingTask.maskActivity.getString(R.string.MASK_BRUSHSIZE),
      new Bundle());
    loadingTask.maskActivity.maskView.setBrushSize(progress);
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar) {

  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar) {

  }
}
