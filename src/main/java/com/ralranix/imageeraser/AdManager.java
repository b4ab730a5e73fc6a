/*
 * Holds one app-wide interstitial ad and one analytics instance in static fields, loads ads into
 * that interstitial, and shows a loaded ad unless an ad-free period is active. initAds must run
 * first, because loadAdRequest and the ad listener both use what it creates.
 */
package com.ralranix.imageeraser;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AdManager {
  private static InterstitialAd interstitialAd;
  static FirebaseAnalytics analytics;

  public static void initAds(Context context) {
    if (interstitialAd == null) {
      interstitialAd = new InterstitialAd(context);
      interstitialAd.setAdUnitId(context.getString(R.string.interstitial_ad_unit_id));
    }

    if (analytics == null) analytics = FirebaseAnalytics.getInstance(context);

    // Load an ad only if we don't have one ready
    if (!interstitialAd.isLoaded()) {
      loadAdRequest();
      interstitialAd.setAdListener(new InterstitialAdListener(context));
    }
  }

  static void loadAdRequest() {
    AdRequest adRequest = new AdRequest.Builder()
        .build();
    interstitialAd.loadAd(adRequest);
  }

  public static void showInterstitial(Context context) {
    // Does nothing when no ad has loaded yet or the user is ad-free, and nothing is queued for
    // later.
    if (interstitialAd != null && interstitialAd.isLoaded() && !AppUtils.isAdFree(context)) {
      AppUtils.showTryAdsToast(context);
      interstitialAd.show();
    }
  }
}
