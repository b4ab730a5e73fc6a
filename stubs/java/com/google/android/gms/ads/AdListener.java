package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener: c() reports that an ad was closed, d() that the user
 * clicked it and left the app.
 */
public abstract class AdListener {
    public void c() {
    }

    public void d() {
    }
}
