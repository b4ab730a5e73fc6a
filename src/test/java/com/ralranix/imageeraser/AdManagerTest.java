/*
 * Runs the interstitial cycle on the application context: after initAds each showInterstitial
 * shows a toast, until the ad's leave-application callback stores an ad-free end time sixty days
 * ahead, after which showInterstitial shows nothing.
 */
package com.ralranix.imageeraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    @Test
    public void interstitialShowsUntilItsClickStartsSixtyAdFreeDays() {
        Context context = RuntimeEnvironment.getApplication();
        AdManager.initAds(context);
        AdManager.showInterstitial(context);
        // Closing the first ad loaded the next one.
        AdManager.showInterstitial(context);
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(context.getString(R.string.show_try_ads_str), ShadowToast.getTextOfLatestToast());

        long before = System.currentTimeMillis();
        new InterstitialAdListener(context).onAdLeftApplication();
        assertTrue(TestSupport.logged("ADMOB_INTERSTITIAL"));
        long end = context.getSharedPreferences(context.getString(R.string.shared_preferences_file), Context.MODE_PRIVATE)
                .getLong(context.getString(R.string.ad_free_time_key), 0);
        // The L keeps the product in long: 5,184,000,000 milliseconds is past the int range.
        long sixtyDays = 60L * 24 * 60 * 60 * 1000;
        // Bracketing by the clock before and after the callback allows for the time the call
        // itself took.
        assertTrue(end >= before + sixtyDays && end <= System.currentTimeMillis() + sixtyDays);
        AdManager.showInterstitial(context);
        // Still two toasts: the stored end time suppresses the third interstitial.
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
