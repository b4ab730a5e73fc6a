/*
 * Tests CutoutActivity by placing a bitmap and a selection mask on MainApplication, the way the
 * mask screen hands them on, then building the activity and reading what its CutoutView draws or
 * would save. Helpers reach the toolbar menu, the bottom bar's tabs by position (transparent,
 * white, black and image at 0 to 3) and the public pictures directory. Background tasks run
 * inline. The static controller always refers to the last launched activity, so a test can destroy
 * it.
 */
package com.ralranix.imageeraser;

import static com.ralranix.imageeraser.TestSupport.idle;
import static com.ralranix.imageeraser.TestSupport.logged;
import static com.ralranix.imageeraser.TestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.roughike.bottombar.BottomBar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CutoutActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        // Makes every AsyncTask run its work synchronously on the calling thread, so saving and
        // loading have finished when the call that started them returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** CutoutActivity as MaskActivity's Next starts it: a blue image, a disk selected in it. */
    private static CutoutActivity launch(int width, int height, int radius) {
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLUE);
        byte[] mask = new byte[width * height];
        // Byte 2 marks every pixel unselected; the loop below sets 1 inside the disk.
        Arrays.fill(mask, (byte) 2);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Integer halves put the centre at (50, 50) for a 100 pixel image; the strict <
                // keeps |dx| and |dy| at most radius - 1, so radius 20 spans 39 pixels and radius
                // 0 selects nothing.
                int dx = x - width / 2, dy = y - height / 2;
                if (dx * dx + dy * dy < radius * radius) mask[y * width + x] = 1;
            }
        }
        return launch(image, mask);
    }

    /**
     * Reassigned by each launch; only the newest activity can be driven through its lifecycle, as
     * the edit test does with destroy.
     */
    private static ActivityController<CutoutActivity> controller;

    private static CutoutActivity launch(Bitmap image, byte[] mask) {
        MainApplication application = (MainApplication) RuntimeEnvironment.getApplication();
        // Set before setup because the activity reads the shared image and mask while it is being
        // created; null for both sends it back to MainActivity.
        application.setSharedBitmap(image);
        application.setSharedMask(mask);
        controller = Robolectric.buildActivity(CutoutActivity.class).setup();
        idle();
        return controller.get();
    }

    private static Menu menu(CutoutActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.topToolbar)).getMenu();
    }

    private static View tab(CutoutActivity activity, int position) {
        // The bottom bar is the content view's first child; its bar's first child holds the tabs
        // in order, indexed by position.
        BottomBar bottomBar = (BottomBar) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return ((ViewGroup) ((ViewGroup) bottomBar.getBar()).getChildAt(0)).getChildAt(position);
    }

    /** The colour the cutout view shows at a point. */
    private static int shown(CutoutView view, int x, int y) {
        // The bitmap matches the view's laid-out size, so x and y are view pixels; createBitmap
        // throws if the view has zero width or height.
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        return drawn.getPixel(x, y);
    }

    private static File newestPicture() {
        File[] files = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        // Sorts newest first by modification time; files[0] fails if the directory is empty, and a
        // missing directory makes listFiles return null.
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        return files[0];
    }

    @Test
    public void startBuildsTheCutoutCroppedToTheSelection() {
        CutoutActivity activity = launch(100, 100, 20);
        assertEquals(activity.getString(R.string.cutout_wizard_str), ShadowToast.getTextOfLatestToast());
        // The next started service is addressed to this app's own package.
        assertEquals(activity.getPackageName(), shadowOf(activity.getApplication()).getNextStartedService().getPackage());
        // The shrink shape saves the cutout at its own size: the disk's 39 pixel bounds.
        ((RadioGroup) activity.findViewById(R.id.backgroundRadioGroup)).check(R.id.shrinkBtn);
        Bitmap cutout = activity.cutoutView.getSaveBitmap();
        assertEquals(39, cutout.getWidth());
        assertEquals(39, cutout.getHeight());
        // Cropped to columns and rows 31 to 69, the cutout's (19, 19) is the disk's centre, while
        // (1, 1) maps to dx = dy = -18, and 324 + 324 = 648 is not below 400, so that corner stays
        // transparent.
        assertEquals(Color.BLUE, cutout.getPixel(19, 19));
        assertEquals(0, Color.alpha(cutout.getPixel(1, 1)));

        View banner = activity.findViewById(R.id.cutoutBannerAdView);
        // A background on the banner view shows that an ad loaded; the ad-free test in
        // MaskActivityTest finds null there.
        assertNotNull(banner.getBackground());
        banner.performClick();
        assertTrue(logged("ADMOB_BANNER"));

        // The hint shows once per app version.
        int toasts = ShadowToast.shownToastCount();
        launch(100, 100, 20);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void missingSharedDataGoesHome() {
        CutoutActivity activity = launch(null, null);
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptySelectionToastsAndGoesBack() {
        // Radius 0 leaves every byte at 2: nothing is selected, so the activity toasts and
        // finishes.
        CutoutActivity activity = launch(100, 100, 0);
        assertEquals(activity.getString(R.string.no_empty_selection_str), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bottomBarSwitchesTheBackground() throws Exception {
        CutoutActivity activity = launch(100, 100, 20);
        CutoutView view = activity.cutoutView;
        // (10, 10) lies in the square background and outside the disk; the checker is white there
        // and grey 30 pixels to the right.
        assertEquals(Color.WHITE, shown(view, 10, 10));
        assertEquals(Color.GRAY, shown(view, 40, 10));
        // Tab 1 paints the background white, tab 2 black, and tab 0 brings the checker back, each
        // logging its own event.
        tab(activity, 1).performClick();
        assertTrue(logged("CUTOUT_WHITE"));
        assertEquals(Color.WHITE, shown(view, 40, 10));
        tab(activity, 2).performClick();
        assertTrue(logged("CUTOUT_BLACK"));
        assertEquals(Color.BLACK, shown(view, 10, 10));
        tab(activity, 0).performClick();
        assertTrue(logged("CUTOUT_TRANSPARENT"));
        assertEquals(Color.GRAY, shown(view, 40, 10));

        // A cancelled image pick returns the bar to the previous tab.
        tab(activity, 3).performClick();
        assertTrue(logged("CUTOUT_IMAGE"));
        // The image tab starts a picker for result with request code 1.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, pick.requestCode);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        // Tab alpha marks the active tab: 1 for tab 0, which the cancel restored, and 0.6 for the
        // image tab.
        assertEquals(1f, tab(activity, 0).getAlpha(), 0f);
        assertEquals(0.6f, tab(activity, 3).getAlpha(), 0f);

        Bitmap green = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        // A 100 by 50 green PNG written to the temporary folder is returned as the picked image's
        // file URI.
        Uri picked = Uri.fromFile(write(green, folder.newFile("green.png"), Bitmap.CompressFormat.PNG));
        tab(activity, 3).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(picked));
        // The picked image now fills the background: the view's left edge at mid-height is green,
        // and the square shape button is disabled.
        assertEquals(Color.GREEN, shown(view, 10, view.getHeight() / 2));
        assertFalse(activity.findViewById(R.id.squareBtn).isEnabled());

        // The toolbar's home item logs CUTOUT_BACK and finishes the activity.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(logged("CUTOUT_BACK"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shapesSetTheBackgroundRatioAndFitTheCutout() {
        // A 200 by 160 image with radius 60 gives a 119 pixel square cutout, since |dx| and |dy|
        // reach at most 59.
        CutoutActivity activity = launch(200, 160, 60);
        View group = activity.findViewById(R.id.backgroundRadioGroup);
        // The cutout-mode item toggles the shape radio group: visible now, invisible after the
        // second tap below.
        assertTrue(menu(activity).performIdentifierAction(R.id.cutoutmode, 0));
        assertTrue(logged("CUTOUT_MODE"));
        assertEquals(View.VISIBLE, group.getVisibility());
        int[] shapes = {R.id.landscapeBtn, R.id.portraitBtn, R.id.originalBtn, R.id.squareBtn};
        // Height over width: landscape 0.75, portrait 4/3, original 160 / 200 = 0.8 from the
        // image, square 1; the 0.02 tolerance absorbs integer rounding of the saved sizes.
        float[] ratios = {0.75f, 4f / 3, 0.8f, 1f};
        for (int i = 0; i < shapes.length; i++) {
            ((RadioGroup) group).check(shapes[i]);
            Bitmap saved = activity.cutoutView.getSaveBitmap();
            assertEquals(ratios[i], (float) saved.getHeight() / saved.getWidth(), 0.02f);
        }
        // The landscape background is lower than the square cutout: the cutout fits its height.
        ((RadioGroup) group).check(R.id.landscapeBtn);
        Bitmap saved = activity.cutoutView.getSaveBitmap();
        // Rows 1 and height - 2 at the middle column are blue, so the cutout spans nearly the
        // whole background height.
        assertEquals(Color.BLUE, saved.getPixel(saved.getWidth() / 2, 1));
        assertEquals(Color.BLUE, saved.getPixel(saved.getWidth() / 2, saved.getHeight() - 2));
        assertTrue(menu(activity).performIdentifierAction(R.id.cutoutmode, 0));
        assertEquals(View.INVISIBLE, group.getVisibility());
    }

    @Test
    public void shrinkOfACutoutLargerThanTheViewSpansTheView() {
        // Radius 190 gives a 379 pixel disk, larger than the view; with shrink and a white
        // background, (2, 20) near the view's left edge must show white.
        CutoutActivity activity = launch(400, 400, 190);
        tab(activity, 1).performClick();
        ((RadioGroup) activity.findViewById(R.id.backgroundRadioGroup)).check(R.id.shrinkBtn);
        assertEquals(Color.WHITE, shown(activity.cutoutView, 2, 20));
    }

    @Test
    public void pinchAndDragKeepTheCutoutInsideAndTheSaveSizeIsClamped() {
        CutoutActivity activity = launch(400, 400, 190);
        // Six pinches, each closing the finger span from 300 to 175 pixels about the centre, then
        // a drag of 1000 pixels to the right in ten 100 pixel moves.
        for (int i = 0; i < 6; i++) pinch(activity.cutoutView, 300, 175);
        long t = SystemClock.uptimeMillis();
        float x = activity.cutoutView.getWidth() / 2f, y = activity.cutoutView.getHeight() / 2f;
        activity.cutoutView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            activity.cutoutView.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x + step * 100, y, 0));
        }
        // Only the draw matters here; the returned pixel is not used.
        shown(activity.cutoutView, 0, 0);
        Bitmap saved = activity.cutoutView.getSaveBitmap();
        // However far the pinches scale the cutout, the saved square stays at 4096 by 4096.
        assertEquals(4096, saved.getWidth());
        assertEquals(4096, saved.getHeight());
        // Dragged to the right edge of the background, and whole: the disk's middle row reaches it.
        int right = 0;
        while (right < 4096 && Color.alpha(saved.getPixel(4095 - right, 2048)) == 0) right++;
        // right counts fully transparent columns from the right edge along middle row 2048; fewer
        // than 8 means the disk still reaches that edge.
        assertTrue(right < 8);

        ((RadioGroup) activity.findViewById(R.id.backgroundRadioGroup)).check(R.id.portraitBtn);
        saved = activity.cutoutView.getSaveBitmap();
        // Portrait keeps the height at the 4096 cap and sets the width to 4096 × 3 / 4 = 3072.
        assertEquals(3072, saved.getWidth());
        assertEquals(4096, saved.getHeight());
    }

    /** Two fingers moving together or apart about the view's centre, from one span to another. */
    private static void pinch(View view, float fromSpan, float toSpan) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        // Pointer ids 0 and 1, both on the view's middle row; only x changes between steps.
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].y = view.getHeight() / 2f;
        }
        long t = SystemClock.uptimeMillis();
        for (int step = 0; step <= 10; step++) {
            // Linear from fromSpan to toSpan over ten steps: at step 5 of 300 to 175 the span is
            // 237.5, so each finger sits 118.75 pixels from the centre.
            float half = (fromSpan + (toSpan - fromSpan) * step / 10f) / 2;
            at[0].x = view.getWidth() / 2f - half;
            at[1].x = view.getWidth() / 2f + half;
            // Step 0 first sends ACTION_DOWN for pointer 0 alone (count 1), then
            // ACTION_POINTER_DOWN with index 1 in the pointer-index bits for the second finger;
            // later steps are two-pointer moves.
            if (step == 0) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
            }
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
    }

    private static Bitmap decode(File file) throws IOException {
        // The stream closes even if decoding fails; decodeStream returns null for bytes it cannot
        // decode.
        try (FileInputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void saveWritesPngWhenTransparentElseJpeg() throws IOException {
        CutoutActivity activity = launch(100, 100, 20);
        // Over the default transparent background the save is a PNG with an alpha-0 corner, and
        // the first broadcast carries the saved file's URI.
        assertTrue(menu(activity).performIdentifierAction(R.id.save, 0));
        idle();
        assertTrue(logged("CUTOUT_SAVE"));
        File png = newestPicture();
        assertTrue(png.getName().endsWith(".png"));
        assertEquals(0, Color.alpha(decode(png).getPixel(0, 0)));
        assertEquals(Uri.fromFile(png), shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getData());
        assertEquals(activity.getString(R.string.image_saved_str), ShadowToast.getTextOfLatestToast());
        // Saving also shows the interstitial's toast.
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.show_try_ads_str)));

        // Over the black background the save is a JPEG, whose corner decodes as opaque black.
        tab(activity, 2).performClick();
        menu(activity).performIdentifierAction(R.id.save, 0);
        idle();
        File jpeg = newestPicture();
        assertTrue(jpeg.getName().endsWith(".jpg"));
        assertEquals(Color.BLACK, decode(jpeg).getPixel(0, 0));
    }

    @Test
    public void editSendsToTheEditorThenAsksForARatingOnce() {
        CutoutActivity activity = launch(100, 100, 20);
        // Each edit writes a temporary file, sends it to an editor, and on OK shows the saved
        // toast and a rating dialog.
        AlertDialog rating = edit(activity);
        assertTrue(logged("CUTOUT_EDIT"));
        assertEquals(activity.getString(R.string.image_saved_str), ShadowToast.getTextOfLatestToast());
        // Declining dismisses the dialog; the second edit below asks again.
        rating.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(rating.isShowing());

        rating = edit(activity);
        rating.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        String key = activity.getString(R.string.saved_user_rate_key);
        // Accepting stores 1 under the rating key in the activity's preferences and opens the
        // store page through its market URI.
        assertEquals(1, activity.getPreferences(0).getInt(key, 0));
        assertEquals(Uri.parse("market://details?id=com.ralranix.imageeraser"),
                shadowOf(activity).getNextStartedActivity().getData());

        // Rated: the next edit shows the interstitial instead.
        int toasts = ShadowToast.shownToastCount();
        // The latest dialog is still the accepted one, so no new rating dialog appeared; the toast
        // count rises by at least two, the saved toast and the interstitial's.
        assertSame(rating, edit(activity));
        assertTrue(ShadowToast.showedToast(activity.getString(R.string.show_try_ads_str)));
        assertTrue(ShadowToast.shownToastCount() > toasts + 1);

        // Without a store app the web page opens.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.ralranix.imageeraser"));
        // With activity checks on, only intents that have a registered resolver start; the market
        // URI has none, so openPlayStore falls back to the web intent registered here.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.openPlayStore();
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());

        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // Three edits left three TC_TMP_IMG_ files, and destroying the activity deletes them all.
        assertEquals(3, pictures.listFiles((dir, name) -> name.startsWith("TC_TMP_IMG_")).length);
        controller.destroy();
        assertEquals(0, pictures.listFiles((dir, name) -> name.startsWith("TC_TMP_IMG_")).length);
    }

    /** Edit, check the editor's intent, answer OK and return the newest dialog. */
    private static AlertDialog edit(CutoutActivity activity) {
        assertTrue(menu(activity).performIdentifierAction(R.id.edit, 0));
        ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, editor.requestCode);
        assertEquals(Intent.ACTION_EDIT, editor.intent.getAction());
        // The editor gets a file URI whose name carries the TC_TMP_IMG_ prefix.
        assertTrue(new File(editor.intent.getData().getPath()).getName().startsWith("TC_TMP_IMG_"));
        shadowOf(activity).receiveResult(editor.intent, Activity.RESULT_OK, new Intent());
        // Returns the most recently shown dialog, which is an older one when this edit showed
        // none.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }
}
