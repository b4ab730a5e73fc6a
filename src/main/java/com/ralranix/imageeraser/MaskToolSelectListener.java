/*
 * Maps bottom-bar tab selections to mask view modes: the select tab sets select mode and the erase
 * tab sets erase mode, and each first logs its own analytics event.
 */
package com.ralranix.imageeraser;

import android.os.Bundle;

class MaskToolSelectListener implements com.roughike.bottombar.OnMenuTabClickListener {
  final MaskActivity.LoadingTask loadingTask;

  MaskToolSelectListener(MaskActivity.LoadingTask loadingTask) {
    this.loadingTask = loadingTask;
  }

  @Override
  public void onMenuTabSelected(int tabId) {
    // Any other tab id is ignored, and reselecting a tab does nothing.
    if (tabId == R.id.select) {
      loadingTask.maskActivity.analytics.logEvent(loadingTask.maskActivity.getString(R.string.MASK_SELECT),
        new Bundle());
      loadingTask.maskActivity.maskView.setSelectMode();
    }
    if (tabId == R.id.erase) {
      loadingTask.maskActivity.analytics.logEvent(loadingTask.maskActivity.getString(R.string.MASK_ERASE),
        new Bundle());
      loadingTask.maskActivity.maskView.setEraseMode();
    }
  }

  @Override
  public void onMenuTabReSelected(int tabId) {

  }
}
