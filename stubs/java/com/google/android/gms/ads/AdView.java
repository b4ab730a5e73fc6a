package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for Google Mobile Ads' banner view, with no network: loadAd shows a plain grey banner,
 * a click on it reports onAdLeftApplication() to the listener, destroy() destroys it.
 */
public class AdView extends View {
    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (adListener != null) adListener.onAdLeftApplication();
        return true;
    }

    public void destroy() {
        adListener = null;
        setBackground(null);
    }
}
