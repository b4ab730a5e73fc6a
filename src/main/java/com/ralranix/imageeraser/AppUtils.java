/*
 * Static helpers for reading the app's version code, storing and checking an ad-free expiry in
 * shared preferences, showing a centered toast, converting days to milliseconds, and scaling and
 * rotating bitmaps.
 */
package com.ralranix.imageeraser;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.Gravity;
import android.widget.Toast;

public class AppUtils {
  public static int getVersionCode(Context context) {
    int appVersionCode = 0;
    PackageManager pm = context.getPackageManager();
    try {
      PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
      appVersionCode = packageInfo.versionCode;
    } catch (PackageManager.NameNotFoundException ignored) {
    }
    // Stays 0 when the package lookup fails.
    return appVersionCode;
  }


  public static boolean isAdFree(Context context) {
    SharedPreferences sharedPreferences =
        context.getSharedPreferences(context.getString(R.string.shared_preferences_file), Context.MODE_PRIVATE);
    long adFreeTime = sharedPreferences.getLong(context.getString(R.string.ad_free_time_key), 0L);
    // The stored value is an absolute expiry time in epoch millis. A missing key reads as 0, which
    // lies in the past, so the user counts as not ad-free.
    return adFreeTime >= System.currentTimeMillis();
  }

  public static void setAdFreeTime(Context context, long timeMillis) {
    SharedPreferences sharedPreferences =
        context.getSharedPreferences(context.getString(R.string.shared_preferences_file), Context.MODE_PRIVATE);
    SharedPreferences.Editor adFreeTimeEditor = sharedPreferences.edit();
    // Stores now plus the duration, which replaces any earlier expiry instead of adding to it;
    // apply writes in the background.
    adFreeTimeEditor.putLong(context.getString(R.string.ad_free_time_key), System.currentTimeMillis() + timeMillis);
    adFreeTimeEditor.apply();
  }

  public static void showTryAdsToast(Context context) {
    Toast toast = Toast.makeText(context, R.string.show_try_ads_str, Toast.LENGTH_LONG);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.show();
  }

  public static long daysToMillis(int days) {
    // Casting before multiplying keeps the math in 64 bits: 60 days is 5,184,000,000 ms, which is
    // past the int maximum of 2,147,483,647.
    return (long) days * 24 * 60 * 60 * 1000;
  }

  /**
   * Portrait mode sets the longer side to dimension, and the other mode sets the shorter side.
   * Without always, only a bitmap whose compared side exceeds dimension is shrunk, and a bitmap
   * left untouched comes back as the same instance.
   */
  public static Bitmap scaleBitmap(Bitmap bitmap, int dimension, boolean isPortrait, boolean always) {
    Bitmap scaledBitmap = bitmap;
    if (isPortrait) {
      if (scaledBitmap.getHeight() > scaledBitmap.getWidth() && (always || scaledBitmap.getHeight() > dimension)) {
        // Example: 3000x4000 at dimension 1000 becomes round(3000 * 0.25) = 750 by 1000.
        scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap,
            Math.round(scaledBitmap.getWidth() * ((float) dimension / scaledBitmap.getHeight())), dimension, true);
      } else if (scaledBitmap.getWidth() >= scaledBitmap.getHeight() && (always || scaledBitmap.getWidth() > dimension)) {
        scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, dimension,
            Math.round(scaledBitmap.getHeight() * ((float) dimension / scaledBitmap.getWidth())), true);
      }
    } else {
      if (scaledBitmap.getHeight() < scaledBitmap.getWidth() && (always || scaledBitmap.getHeight() > dimension)) {
        // Example: 4000x3000 at dimension 1000 becomes round(4000 * 1000 / 3000) = 1333 by 1000,
        // so the result is wider than dimension.
        scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap,
            Math.round(scaledBitmap.getWidth() * ((float) dimension / scaledBitmap.getHeight())), dimension, true);
      } else if (scaledBitmap.getWidth() <= scaledBitmap.getHeight() && (always || scaledBitmap.getWidth() > dimension)) {
        scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, dimension,
            Math.round(scaledBitmap.getHeight() * ((float) dimension / scaledBitmap.getWidth())), true);
      }
    }
    return scaledBitmap;
  }

  public static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
    Matrix matrix = new Matrix();
    matrix.postRotate(degrees);
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
  }
}
