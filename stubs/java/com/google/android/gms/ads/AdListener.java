package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener: onAdClosed() reports that an ad was closed,
 * onAdLeftApplication() that the user clicked it and left the app.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
