/*
 * Starts the Adobe Creative SDK when the process starts, gives it the client credentials, and
 * keeps a bitmap and a mask in static fields so that one screen can hand them to the next without
 * putting them into intents.
 */
package com.ralranix.imageeraser;

import android.graphics.Bitmap;
import android.support.multidex.MultiDexApplication;

import com.adobe.creativesdk.foundation.AdobeCSDKFoundation;
import com.adobe.creativesdk.foundation.auth.IAdobeAuthClientCredentials;

public class MainApplication extends MultiDexApplication implements IAdobeAuthClientCredentials {

    /**
     * Static fields, so every instance shares them and they last as long as the process; the
     * setters store the given references as they are.
     */
    private static Bitmap sharedBitmap;
    private static byte sharedMask[];

    @Override
    public void onCreate() {
        super.onCreate();

        AdobeCSDKFoundation.initializeCSDKFoundation(getApplicationContext());

    }

    @Override
    public String getClientID() {
        return "YOUR_CLIENT_ID";
    }

    @Override
    public String getClientSecret() {
        return "YOUR_CLIENT_SECRET";
    }

    public Bitmap getSharedBitmap() {
        return sharedBitmap;
    }

    public byte[] getSharedMask() {
        return sharedMask;
    }

    public void setSharedBitmap(Bitmap bitmap) {
        sharedBitmap = bitmap;
    }

    public void setSharedMask(byte mask[]) {
        sharedMask = mask;
    }
}
