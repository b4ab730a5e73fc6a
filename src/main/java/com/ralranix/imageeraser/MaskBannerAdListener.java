/*
 * Listens to MaskActivity's banner ad and, when a tap on it leaves the app, logs an event named by
 * a string resource through the activity's analytics field.
 */
package com.ralranix.imageeraser;

import android.os.Bundle;

import com.google.android.gms.ads.AdListener;

class MaskBannerAdListener extends AdListener {
  final MaskActivity activity;

  MaskBannerAdListener(MaskActivity maskActivity) {
    super();
    activity = maskActivity;
  }

  @Override
  public void onAdLeftApplication() {
    // Keeps the base listener behaviour, then logs a banner analytics event.
    super.onAdLeftApplication();
    activity.analytics.logEvent(activity.getString(R.string.ADMOB_BANNER), new Bundle());
  }
}
