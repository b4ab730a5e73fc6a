/*
 * Reloads the shared interstitial after it closes. When an ad takes the user out of the app, it
 * logs that event and grants a 60-day ad-free period.
 */
package com.ralranix.imageeraser;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;

final class InterstitialAdListener extends AdListener {
  final Context context;

  InterstitialAdListener(Context context) {
    this.context = context;
  }

  @Override
  public void onAdClosed() {
    AdManager.loadAdRequest();
  }

  @Override
  public void onAdLeftApplication() {
    AdManager.analytics.logEvent(context.getString(R.string.ADMOB_INTERSTITIAL), new Bundle());
    AppUtils.setAdFreeTime(context, AppUtils.daysToMillis(60));
  }
}
