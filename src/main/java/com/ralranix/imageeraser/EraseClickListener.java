/*
 * Click handler for MainActivity that requests read access to external storage with request code
 * 2; MainActivityTest shows a grant then starting an image pick with code 0.
 */
package com.ralranix.imageeraser;

import android.Manifest;
import android.support.v4.app.ActivityCompat;
import android.view.View;

class EraseClickListener implements View.OnClickListener {
  final MainActivity activity;

  EraseClickListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    // Request code 2 makes onRequestPermissionsResult open the erase pick.
    ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
  }
}
