/*
 * Tests MaskActivity: loading an image from a URI, selecting and erasing with strokes, the undo
 * history, handing the mask to CutoutActivity, and the settings, tutorial and ad parts of the
 * screen. Most tests write a 320 pixel image with a red square to a temporary file, launch the
 * activity on its file URI and draw with TestSupport.stroke. They then read the mask bytes, where
 * 1 or 3 counts as selected and 2 as untouched. AsyncTasks run inline, so loading has finished
 * when the launch returns.
 */
package com.ralranix.imageeraser;

import static com.ralranix.imageeraser.TestSupport.count;
import static com.ralranix.imageeraser.TestSupport.launchMask;
import static com.ralranix.imageeraser.TestSupport.logged;
import static com.ralranix.imageeraser.TestSupport.redSquare;
import static com.ralranix.imageeraser.TestSupport.stroke;
import static com.ralranix.imageeraser.TestSupport.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.roughike.bottombar.BottomBar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MaskActivityTest {
    /**
     * Both the image side and the mask row width; foreground indexes rows of SIZE bytes, which
     * holds because a 320 square image keeps its size on the 320 pixel wide screen.
     */
    private static final int SIZE = 320;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        // Runs AsyncTask work on the calling thread, so the image has loaded and the mask view
        // exists when the launch returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private MaskActivity launchRedSquare() throws Exception {
        File file = write(redSquare(SIZE, 100, 220), folder.newFile("square.png"), Bitmap.CompressFormat.PNG);
        MaskActivity activity = launchMask(Uri.fromFile(file));
        ((SeekBar) activity.findViewById(R.id.brushSizeBar)).setProgress(10);
        return activity;
    }

    private static Menu menu(MaskActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.actionbar)).getMenu();
    }

    private static boolean foreground(byte[] mask, int x, int y) {
        // 1 and 3 count as selected; 2 is the untouched value the undo test expects everywhere,
        // and 0 is what an erase stroke leaves.
        return mask[y * SIZE + x] == 1 || mask[y * SIZE + x] == 3;
    }

    @Test
    public void loadsTheImageScaledToTheScreenUnderTheMask() throws Exception {
        Bitmap image = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        MaskActivity activity = launchMask(Uri.fromFile(write(image, folder.newFile("wide.png"), Bitmap.CompressFormat.PNG)));
        // The screen is 320 wide: the shorter side becomes 320.
        assertEquals(427, activity.maskView.getCutoutBitmap().getWidth());
        assertEquals(320, activity.maskView.getCutoutBitmap().getHeight());
        // Once loading ends, the mask view sits inside the erasing layout and the progress bar is
        // gone.
        assertSame(activity.findViewById(R.id.erasingLayout), activity.maskView.getParent());
        assertEquals(View.GONE, activity.findViewById(R.id.waitingBar).getVisibility());
        // The banner loaded: not ad-free.
        View banner = activity.findViewById(R.id.adView);
        assertNotNull(banner.getBackground());
        banner.performClick();
        assertTrue(logged("ADMOB_BANNER"));
    }

    @Test
    public void unreadableUriToastsAndFinishes() {
        MaskActivity activity = launchMask(Uri.fromFile(new File(folder.getRoot(), "missing.png")));
        // A file URI with no file behind it shows the not-exist toast and finishes.
        assertEquals(activity.getString(R.string.file_not_exist_str), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void undecodableImageToasts() throws Exception {
        File text = folder.newFile("notes.png");
        Files.write(text.toPath(), "not an image".getBytes());
        MaskActivity activity = launchMask(Uri.fromFile(text));
        // Bytes that do not decode show the load-failed toast, and no mask view is ever made.
        assertEquals(activity.getString(R.string.failed_load_image_str), ShadowToast.getTextOfLatestToast());
        assertNull(activity.maskView);
    }

    @Test
    public void rotatesByTheExifOrientation() throws Exception {
        File file = write(Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888), folder.newFile("photo.jpg"),
                Bitmap.CompressFormat.JPEG);
        // Orientation ROTATE_90 is written into the JPEG's EXIF block.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        Uri uri = Uri.parse("content://media/external/images/media/1");
        MediaProvider.path = file.getPath();
        // The media provider answers the path query with the JPEG's path, and the resolver serves
        // the same file's bytes for the content URI.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                throw new AssertionError(e);
            }
        });
        MaskActivity activity = launchMask(uri);
        // The wide image's 427 by 320 result is turned: 320 wide and 427 high.
        assertEquals(320, activity.maskView.getCutoutBitmap().getWidth());
        assertEquals(427, activity.maskView.getCutoutBitmap().getHeight());
    }

    @Test
    public void pathLookupWithoutAnAnswerOrAnImageRowIdFindsNoPath() {
        // No provider answers these: the query gives no cursor.
        assertNull(UriUtils.getDataColumn(RuntimeEnvironment.getApplication(), Uri.parse("content://none/1")));
        assertEquals("", UriUtils.getMediaDocumentPath(RuntimeEnvironment.getApplication(),
                DocumentsContract.buildDocumentUri("none", "image:42")));
        // A document id without a colon names no image row.
        assertEquals("", UriUtils.getMediaDocumentPath(RuntimeEnvironment.getApplication(),
                DocumentsContract.buildDocumentUri("none", "42")));
    }

    @Test
    public void selectWithEdgeDetectionFillsTheRegionUpToItsEdge() throws Exception {
        MaskActivity activity = launchRedSquare();
        assertEquals(10, activity.maskView.getBrushSize());
        assertTrue(logged("MASK_BRUSHSIZE"));
        // A 40 pixel stroke along row 160 inside the square; with edge detection on, the selection
        // grows to the red region.
        stroke(activity.maskView, 140, 160, 180, 160);
        byte[] mask = activity.maskView.getMask();
        // Row 103, column 103 and row 216 are selected for every i from 103 to 216, a few pixels
        // in from 100 and 220, while row 96, column 96 and row 224 stay unselected.
        for (int i = 103; i < 217; i++) {
            assertTrue(foreground(mask, i, 103) && foreground(mask, 103, i) && foreground(mask, i, 216));
            assertFalse(foreground(mask, i, 96) || foreground(mask, 96, i) || foreground(mask, i, 224));
        }
    }

    @Test
    public void selectWithoutEdgeDetectionMarksOnlyTheStroke() throws Exception {
        MaskActivity activity = launchRedSquare();
        ((SwitchCompat) activity.findViewById(R.id.edgeDetection)).setChecked(false);
        assertTrue(logged("MASK_EDGEDETECTION"));
        stroke(activity.maskView, 140, 160, 180, 160);
        byte[] mask = activity.maskView.getMask();
        // The stroke's centre is selected but the point 40 pixels above it is not, so nothing
        // spread past the stroke.
        assertTrue(foreground(mask, 160, 160));
        assertFalse(foreground(mask, 160, 120));
        // Equal counts mean every selected pixel holds 1 and none holds 3.
        assertEquals(count(mask, 1), count(mask, 1, 3));
        // A 60 by 20 box, 20 pixels longer than the stroke, bounds the marked pixel count.
        assertTrue(count(mask, 1) < 60 * 20);
    }

    @Test
    public void eraseStrokeRemovesWhatItCovers() throws Exception {
        MaskActivity activity = launchRedSquare();
        ((SwitchCompat) activity.findViewById(R.id.edgeDetection)).setChecked(false);
        stroke(activity.maskView, 140, 160, 180, 160);
        stroke(activity.maskView, 140, 200, 180, 200);
        // The bottom bar is the content view's first child; its tab 1 switches to erasing.
        BottomBar bottomBar = (BottomBar) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) ((ViewGroup) bottomBar.getBar()).getChildAt(0)).getChildAt(1).performClick();
        assertTrue(logged("MASK_ERASE"));
        ((SeekBar) activity.findViewById(R.id.brushSizeBar)).setProgress(40);
        // A 140 pixel erase stroke with brush 40 along row 160 leaves 0 at the first stroke's
        // centre, while the stroke 40 rows lower keeps its pixels.
        stroke(activity.maskView, 90, 160, 230, 160);
        byte[] mask = activity.maskView.getMask();
        assertEquals(0, mask[160 * SIZE + 160]);
        assertTrue(foreground(mask, 160, 200));
        // Some selection remains, so Next stays enabled.
        assertTrue(menu(activity).findItem(R.id.next).isEnabled());

        // Erasing all that is selected leaves no foreground pixel, not even on a stroke's rim, and Next off.
        stroke(activity.maskView, 90, 200, 230, 200);
        assertEquals(0, count(activity.maskView.getMask(), 1, 3));
        assertFalse(menu(activity).findItem(R.id.next).isEnabled());
    }

    @Test
    public void undoAndRedoMoveThroughTheSteps() throws Exception {
        MaskActivity activity = launchRedSquare();
        Menu menu = menu(activity);
        // Before any stroke both undo and redo are disabled.
        assertFalse(menu.findItem(R.id.undo).isEnabled() || menu.findItem(R.id.redo).isEnabled());
        stroke(activity.maskView, 140, 160, 180, 160);
        // Cloned so the saved copy cannot change if getMask returns the live array.
        byte[] selected = activity.maskView.getMask().clone();
        assertTrue(menu.findItem(R.id.undo).isEnabled());
        assertFalse(menu.findItem(R.id.redo).isEnabled());

        assertTrue(menu.performIdentifierAction(R.id.undo, 0));
        assertTrue(logged("MASK_UNDO"));
        // One undo returns all 320 × 320 bytes to 2.
        assertEquals(SIZE * SIZE, count(activity.maskView.getMask(), 2));
        assertFalse(menu.findItem(R.id.undo).isEnabled());
        assertTrue(menu.findItem(R.id.redo).isEnabled());

        assertTrue(menu.performIdentifierAction(R.id.redo, 0));
        assertTrue(logged("MASK_REDO"));
        // Redo restores the stroke's exact mask and leaves nothing more to redo.
        assertArrayEquals(selected, activity.maskView.getMask());
        assertFalse(menu.findItem(R.id.redo).isEnabled());
    }

    @Test
    public void historyKeepsTheLastFourSnapshots() throws Exception {
        MaskActivity activity = launchRedSquare();
        ((SwitchCompat) activity.findViewById(R.id.edgeDetection)).setChecked(false);
        for (int row = 1; row <= 5; row++) {
            // Five strokes on rows 50 to 250, 50 apart, with edge detection off so each marks only
            // itself.
            stroke(activity.maskView, 20, row * 50, 60, row * 50);
        }
        int undone = 0;
        while (activity.maskView.canUndo()) {
            activity.maskView.undo();
            undone++;
        }
        // Three undos: the snapshots after strokes 2 to 5 are kept, so undoing stops with stroke 2
        // still on row 100 and stroke 3 on row 150 gone.
        assertEquals(3, undone);
        byte[] mask = activity.maskView.getMask();
        assertTrue(foreground(mask, 40, 100));
        assertFalse(foreground(mask, 40, 150));
    }

    @Test
    public void nextIsEnabledBySelectionAndHandsTheMaskOn() throws Exception {
        MaskActivity activity = launchRedSquare();
        assertFalse(menu(activity).findItem(R.id.next).isEnabled());
        stroke(activity.maskView, 140, 160, 180, 160);
        // Next hands the view's own mask array and bitmap to the application by reference, then
        // starts CutoutActivity.
        assertTrue(menu(activity).performIdentifierAction(R.id.next, 0));
        assertTrue(logged("MASK_NEXT"));
        MainApplication application = (MainApplication) activity.getApplication();
        assertSame(activity.maskView.getMask(), application.getSharedMask());
        assertSame(activity.maskView.getCutoutBitmap(), application.getSharedBitmap());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CutoutActivity.class.getName(), next.getComponent().getClassName());

        // The cutout is the red square, cropped: the shrink shape saves it at its own size.
        CutoutActivity cutout = Robolectric.buildActivity(CutoutActivity.class, next).setup().get();
        ((RadioGroup) cutout.findViewById(R.id.backgroundRadioGroup)).check(R.id.shrinkBtn);
        // Built from Next's intent in the same application, the cutout reads what Next stored.
        Bitmap saved = cutout.cutoutView.getSaveBitmap();
        // The shrink save is the red square's 120 pixel width within 2, red at its centre (60,
        // 60).
        assertEquals(120, saved.getWidth(), 2);
        assertEquals(Color.RED, saved.getPixel(60, 60));
    }

    @Test
    public void blackMaskSwitchRecoloursTheOverlay() throws Exception {
        MaskActivity activity = launchRedSquare();
        // The top middle, 5 pixels down, lies outside any selection, so it shows the overlay
        // colour: white, then black after the switch.
        assertEquals(Color.WHITE, overlayCorner(activity.maskView));
        ((SwitchCompat) activity.findViewById(R.id.blackMask)).setChecked(true);
        assertTrue(logged("MASK_BLACKMASK"));
        assertEquals(Color.BLACK, overlayCorner(activity.maskView));
    }

    private static int overlayCorner(MaskView view) {
        // Draws the whole view and reads the pixel at its top middle, 5 pixels down.
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        return drawn.getPixel(view.getWidth() / 2, 5);
    }

    @Test
    public void settingsMenuShowsThePanelAndATouchHidesIt() throws Exception {
        MaskActivity activity = launchRedSquare();
        // The settings menu item shares the panel's id, so the panel is read from its field.
        View settings = activity.settingsLayout;
        assertTrue(menu(activity).performIdentifierAction(R.id.settings, 0));
        assertTrue(logged("MASK_SETTINGS"));
        assertEquals(View.VISIBLE, settings.getVisibility());
        long t = SystemClock.uptimeMillis();
        // Any touch down on the mask view hides the settings panel.
        activity.maskView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.INVISIBLE, settings.getVisibility());
    }

    @Test
    public void tutorialShowsOncePerVersionAndOnHelp() throws Exception {
        MaskActivity first = launchRedSquare();
        View wizard = first.findViewById(R.id.wizardLayout);
        assertEquals(View.VISIBLE, wizard.getVisibility());
        long t = SystemClock.uptimeMillis();
        // A touch on the tutorial layout hides it.
        wizard.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.GONE, wizard.getVisibility());

        // Relaunching on the same URI keeps the tutorial hidden; the help item shows it again.
        MaskActivity second = launchMask(first.getIntent().getData());
        wizard = second.findViewById(R.id.wizardLayout);
        assertEquals(View.GONE, wizard.getVisibility());
        assertTrue(menu(second).performIdentifierAction(R.id.help, 0));
        assertTrue(logged("MASK_TUTORIAL"));
        assertEquals(View.VISIBLE, wizard.getVisibility());
    }

    @Test
    public void homeFinishesAndAdFreeSkipsTheBanner() throws Exception {
        // An ad-free period is stored before launch, so the banner never loads and keeps no
        // background, unlike the first test's banner.
        AppUtils.setAdFreeTime(RuntimeEnvironment.getApplication(), AppUtils.daysToMillis(1));
        MaskActivity activity = launchRedSquare();
        assertNull(activity.findViewById(R.id.adView).getBackground());
        // The home item logs MASK_BACK and finishes.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(logged("MASK_BACK"));
        assertTrue(activity.isFinishing());
    }

    /** The media store's row of the image: its file path. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Set by the test before the provider is registered; every query returns it.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection and one row holding only the path, so the
            // projection must name exactly one column or addRow throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {path});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports a JPEG type.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes do nothing here: insert returns null, and delete and update report zero rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
