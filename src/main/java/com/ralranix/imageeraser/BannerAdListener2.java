package com.ralranix.imageeraser;

import android.os.Bundle;

import com.google.android.gms.ads.AdListener;

class BannerAdListener2 extends AdListener {
  final MaskActivity activity;

  BannerAdListener2(MaskActivity activity1) {
    super();
    activity = activity1;
  }

  @Override
  public void onAdLeftApplication() {
    // Keeps the base listener behaviour, then logs a banner analytics event.
    super.onAdLeftApplication();
    activity.analytics.logEvent(activity.getString(R.string.ADMOB_BANNER), new Bundle());
  }
}
