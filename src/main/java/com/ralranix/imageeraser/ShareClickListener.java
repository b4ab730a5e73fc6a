/*
 * On click, logs a share analytics event and then asks the main activity to share the app.
 */
package com.ralranix.imageeraser;

import android.os.Bundle;
import android.view.View;

class ShareClickListener implements View.OnClickListener {
  final MainActivity activity;

  ShareClickListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.analytics.logEvent(activity.getString(R.string.MAIN_SHARE), new Bundle());
    activity.shareApp();
  }
}
