/*
 * Handles taps on the bottom bar tabs. Each tap first stores the old currentTab in defaultTab and,
 * once the cutout view has a size, reapplies the saved crop shape. It then logs an analytics event
 * for the tab and either switches the cutout background (checker, white or black) or, for the
 * image tab, opens a gallery picker. Tapping the image tab again while it is already selected
 * opens the picker again.
 */
package com.ralranix.imageeraser;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

class BottomBarListener implements com.roughike.bottombar.OnMenuTabClickListener {
final CutoutActivity activity;

BottomBarListener(final CutoutActivity cutoutActivity) {
    activity = cutoutActivity;
}

@Override
public void onMenuTabSelected(int tabId) {

    // Keeps the tab that was active before this tap.
    activity.defaultTab = activity.currentTab;

    if(activity.cutoutView.hasSize()) {
        activity.applyCropMode(activity.defaultShapeBtnId);
    }

    // The user selected an item
    if (tabId == R.id.transparent) {
        Bundle eventParams = new Bundle();
        activity.analytics.logEvent(activity.getString(R.string.CUTOUT_TRANSPARENT), eventParams);

        // The currentTab codes run 0 to 3 in this order: transparent, white, black, image.
        activity.currentTab = 0;
        activity.setRadioButtonsEnabled(true);
        activity.cutoutView.useCheckerBackground();
    }

    if (tabId == R.id.white) {
        Bundle eventParams = new Bundle();
        activity.analytics.logEvent(activity.getString(R.string.CUTOUT_WHITE), eventParams);

        activity.currentTab = 1;
        activity.setRadioButtonsEnabled(true);
        activity.cutoutView.useWhiteBackground();
    }

    if (tabId == R.id.black) {
        Bundle eventParams = new Bundle();
        activity.analytics.logEvent(activity.getString(R.string.CUTOUT_BLACK), eventParams);

        activity.currentTab = 2;
        activity.setRadioButtonsEnabled(true);
        activity.cutoutView.useBlackBackground();
    }

    if (tabId == R.id.image) {
        Bundle eventParams = new Bundle();
        activity.analytics.logEvent(activity.getString(R.string.CUTOUT_IMAGE), eventParams);

        // currentTab becomes 3 as soon as the picker opens, before any image is chosen, and the
        // radio buttons are left unchanged.
        activity.currentTab = 3;
        // pick a background image from the gallery
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        galleryIntent.setType("image/*");
        // Request code 1 marks this pick when the result reaches the activity.
        activity.startActivityForResult(Intent.createChooser(galleryIntent, "Select Image"), 1);
    }
}

@Override
        public void onMenuTabReSelected(int tabId) {
        if (tabId == R.id.image) {
        Bundle eventParams = new Bundle();
        activity.analytics.logEvent(activity.getString(R.string.CUTOUT_IMAGE), eventParams);

        // A reselect also records the previous tab before marking the image tab current.
        activity.defaultTab = activity.currentTab;
        activity.currentTab = 3;
        // pick a background image from the gallery
        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        galleryIntent.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(galleryIntent, "Select Image"), 1);
    }
        }
        }
