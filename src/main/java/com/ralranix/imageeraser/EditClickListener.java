/*
 * Click handler for MainActivity that requests read access to external storage, tagged with
 * request code 3 so the activity's permission callback can tell which button asked.
 */
package com.ralranix.imageeraser;

import android.Manifest;
import android.support.v4.app.ActivityCompat;
import android.view.View;

class EditClickListener implements View.OnClickListener {
  final MainActivity activity;

  EditClickListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    // Any request code but 2 makes onRequestPermissionsResult open the edit pick.
    ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
  }
}
