/*
 * Logs an analytics event named by the ADMOB_BANNER string each time the banner ad takes the user
 * out of the app.
 */
package com.ralranix.imageeraser;

import android.os.Bundle;

import com.google.android.gms.ads.AdListener;

class BannerAdListener extends AdListener {
    final CutoutActivity activity;

    BannerAdListener(CutoutActivity cutoutActivity) {
        super();
        activity = cutoutActivity;
    }

    @Override
    public void onAdLeftApplication() {
        super.onAdLeftApplication();
        Bundle eventParams = new Bundle();
        activity.analytics.logEvent(activity.getString(R.string.ADMOB_BANNER), eventParams);
    }

}
