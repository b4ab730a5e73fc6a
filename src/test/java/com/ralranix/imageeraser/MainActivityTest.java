/*
 * Tests MainActivity's home screen under Robolectric: its colour and buttons, the
 * permission-then-pick flows for erase and edit, the editor round trip and sharing. Erase and edit
 * both go through grantAndPick, which checks the recorded permission request, grants it and
 * returns the image chooser. The request codes tie each answer to its pick: 2 then 0 for erase, 3
 * then 1 for edit, and 4 for the editor.
 */
package com.ralranix.imageeraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private ShadowActivity shadow;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadow = shadowOf(activity);
    }

    @Test
    public void startsWithHomeColourAndButtons() {
        // The banner view's background is a plain ColorDrawable in the home colour.
        ColorDrawable background = (ColorDrawable) activity.findViewById(R.id.adView).getBackground();
        assertEquals(ContextCompat.getColor(activity, R.color.ColorHome), background.getColor());
        for (int id : new int[] {R.id.eraseBtn, R.id.editBtn, R.id.shareBtn}) {
            assertTrue(activity.findViewById(id).hasOnClickListeners());
        }
        // The ads were initialised: an interstitial is ready to show.
        AdManager.showInterstitial(activity);
        assertEquals(activity.getString(R.string.show_try_ads_str), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eraseAsksPermissionThenPicksAndOpensMask() {
        Intent chooser = grantAndPick(R.id.eraseBtn, 2, 0);
        Uri image = Uri.parse("file:///sdcard/photo.png");
        // An OK result carrying the image URI starts MaskActivity with that URI as its data.
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
        Intent mask = shadow.getNextStartedActivity();
        assertEquals(MaskActivity.class.getName(), mask.getComponent().getClassName());
        assertEquals(image, mask.getData());
        assertTrue(TestSupport.logged("MAIN_ERASE"));
    }

    @Test
    public void deniedPermissionToastsAndPicksNothing() {
        activity.findViewById(R.id.eraseBtn).performClick();
        // Denying request 2 shows the grant-permission toast instead of a chooser.
        activity.onRequestPermissionsResult(2, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.grant_permission_str), ShadowToast.getTextOfLatestToast());
        // The newest start is still the permission request itself: no chooser followed it.
        assertEquals(2, shadow.getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void editPicksSendsToEditorAndReportsTheSave() {
        Intent chooser = grantAndPick(R.id.editBtn, 3, 1);
        Uri image = Uri.parse("file:///sdcard/photo.png");
        shadow.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(image));
        // The picked image goes to an external editor with request code 4 and ACTION_EDIT.
        ShadowActivity.IntentForResult editor = shadow.getNextStartedActivityForResult();
        assertEquals(4, editor.requestCode);
        assertEquals(Intent.ACTION_EDIT, editor.intent.getAction());
        assertEquals(image, editor.intent.getData());
        assertTrue(TestSupport.logged("MAIN_EDIT"));

        // The editor's OK result logs MAIN_SAVE and shows the saved toast.
        shadow.receiveResult(editor.intent, Activity.RESULT_OK, new Intent());
        assertTrue(TestSupport.logged("MAIN_SAVE"));
        assertEquals(activity.getString(R.string.image_saved_str), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheStoreLink() {
        activity.findViewById(R.id.shareBtn).performClick();
        assertTrue(TestSupport.logged("MAIN_SHARE"));
        // Share wraps an ACTION_SEND in a chooser, and its text is the app's store link.
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.ralranix.imageeraser",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Taps the button, checks its permission request, grants it and returns the image chooser. */
    private Intent grantAndPick(int buttonId, int permissionRequest, int pickRequest) {
        activity.findViewById(buttonId).performClick();
        // Robolectric only records the request, so the test reads it back and delivers the grant
        // itself.
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(permissionRequest, request.requestCode);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertEquals(pickRequest, chooser.requestCode);
        // The chooser wraps the ACTION_PICK for images in its EXTRA_INTENT.
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        return chooser.intent;
    }
}
