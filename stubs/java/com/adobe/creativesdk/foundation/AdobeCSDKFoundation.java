package com.adobe.creativesdk.foundation;

import android.content.Context;

import com.adobe.creativesdk.foundation.auth.IAdobeAuthClientCredentials;

/**
 * Stand-in for the Adobe Creative SDK's foundation: it takes the application's client credentials.
 */
public final class AdobeCSDKFoundation {
    private static IAdobeAuthClientCredentials clientCredentials;

    public static void initializeCSDKFoundation(Context applicationContext) {
        clientCredentials = (IAdobeAuthClientCredentials) applicationContext;
    }
}
