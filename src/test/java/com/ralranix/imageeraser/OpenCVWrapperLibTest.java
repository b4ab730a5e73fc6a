/*
 * Exercises OpenCVWrapperLib's per-pixel undo history, its stroke-driven select and erase, and its
 * alpha cutout on 60 by 60 inputs, run under Robolectric so Rect, Point and Bitmap work on the
 * JVM. Masks hold one label byte per pixel at index y * SIZE + x, and the test image comes from
 * TestSupport.redSquare. Each test fills row runs with Arrays.fill, then checks single pixels plus
 * the rectangle, point or size the call reports through one-element out arrays.
 */
package com.ralranix.imageeraser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class OpenCVWrapperLibTest {
    private static final int SIZE = 60;

    @Test
    public void historyKeepsFourSlotsAndDropsUndoneSteps() {
        byte[] mask = {0};
        short[] log = {2};
        for (byte label : new byte[] {1, 0, 3, 1}) {
            mask[0] = label;
            OpenCVWrapperLib.pushMaskLog(mask, log, 1, 0);
        }
        // Newest first: 1, 3, 0, 1; the start snapshot 2 fell out.
        assertArrayEquals(new byte[] {1, 3, 0, 1}, popAll(log));
        // Two steps undone, then a new one: they are dropped.
        mask[0] = 2;
        OpenCVWrapperLib.pushMaskLog(mask, log, 1, 2);
        // Before this push the history read 1, 3, 0, 1; with two steps undone the current label is
        // 0, so the new 2 goes in front of 0 and 1, the undone 1 and 3 are gone, and the fourth
        // read gives 0.
        assertArrayEquals(new byte[] {2, 0, 1, 0}, popAll(log));
    }

    private static byte[] popAll(short[] log) {
        byte[] labels = new byte[4];
        byte[] mask = new byte[1];
        for (int undo = 0; undo < 4; undo++) {
            OpenCVWrapperLib.popMaskLog(mask, log, 1, undo);
            labels[undo] = mask[0];
        }
        return labels;
    }

    @Test
    public void selectModeOnlyGrowsAndEraseModeOnlyShrinks() {
        int[] image = new int[SIZE * SIZE];
        TestSupport.redSquare(SIZE, 20, 40).getPixels(image, 0, SIZE, 0, 0, SIZE, SIZE);
        byte[] before = new byte[SIZE * SIZE];
        Arrays.fill(before, (byte) 2);
        // A selection grown past the red square's edge (probable foreground around a stroke's 1s).
        for (int y = 15; y < 45; y++) Arrays.fill(before, y * SIZE + 15, y * SIZE + 45, (byte) 3);
        Arrays.fill(before, 30 * SIZE + 25, 30 * SIZE + 35, (byte) 1);
        // An erase stroke over its white rim.
        byte[] strokes = new byte[SIZE * SIZE];
        // 0xFF fills every unstroked pixel; only rows 15 to 17, x 15 to 44, hold the stroke value
        // 0.
        Arrays.fill(strokes, (byte) 0xFF);
        for (int y = 15; y < 18; y++) Arrays.fill(strokes, y * SIZE + 15, y * SIZE + 45, (byte) 0);

        byte[] erased = before.clone();
        Rect[] changed = {new Rect()};
        // Erase mode (1): the stroked rim pixel (30, 16) goes to 0, the unstroked white rim pixel
        // (16, 30) falls from 3 back to 2, and the red interior keeps 3, so the change covers the
        // whole 15 to 45 selection.
        assertTrue(OpenCVWrapperLib.imageSelect(image, SIZE, SIZE, erased, strokes, 1, true, new Rect(0, 0, SIZE, SIZE), changed));
        assertEquals(0, erased[16 * SIZE + 30]);
        assertEquals(2, erased[30 * SIZE + 16]);
        assertEquals(3, erased[35 * SIZE + 35]);
        assertEquals(new Rect(15, 15, 45, 45), changed[0]);

        byte[] selected = before.clone();
        // Select mode (0) on the same input must not shrink: the rim pixel (16, 30) keeps 3, and
        // the change is only the stroked band, its bottom 18 exclusive like the Arrays.fill end.
        assertTrue(OpenCVWrapperLib.imageSelect(image, SIZE, SIZE, selected, strokes, 0, true, new Rect(0, 0, SIZE, SIZE), changed));
        assertEquals(3, selected[30 * SIZE + 16]);
        assertEquals(new Rect(15, 15, 45, 18), changed[0]);
    }

    @Test
    public void selectChangesOnlyInsideTheRegionOfInterest() {
        byte[] mask = new byte[SIZE * SIZE];
        Arrays.fill(mask, (byte) 2);
        byte[] strokes = new byte[SIZE * SIZE];
        Arrays.fill(strokes, (byte) 1);
        Rect[] changed = {new Rect()};
        // Black image, every pixel stroked 1, select mode, region (10, 10) to (20, 20): exactly 10
        // * 10 = 100 pixels take label 1, so nothing outside the region is touched.
        assertTrue(OpenCVWrapperLib.imageSelect(new int[SIZE * SIZE], SIZE, SIZE, mask, strokes, 0, false, new Rect(10, 10, 20, 20), changed));
        assertEquals(new Rect(10, 10, 20, 20), changed[0]);
        assertEquals(100, TestSupport.count(mask, 1));
        // Index 610 is the region's top-left pixel (10, 10), and 611 is its right neighbour.
        assertFalse(OpenCVWrapperLib.checkMask(mask, 10 * SIZE + 10));
        assertTrue(OpenCVWrapperLib.checkMask(mask, 10 * SIZE + 11));
    }

    @Test
    public void imageWithAlphaCropsToTheAlphaOrKeepsTheWholeImage() {
        int[] image = new int[SIZE * SIZE];
        Arrays.fill(image, 0xFF123456);
        byte[] alpha = new byte[SIZE * SIZE];
        for (int y = 5; y < 15; y++) Arrays.fill(alpha, y * SIZE + 10, y * SIZE + 30, (byte) 200);
        Point[] point = {new Point()};
        int[] width = {0}, height = {0};
        // With cropping, the block's origin and size come back, and each of the 20 * 10 = 200
        // pixels carries the alpha in its top byte: 200 is 0xC8, so 0xFF123456 becomes 0xC8123456.
        int[] cutout = OpenCVWrapperLib.imageWithAlpha(image, SIZE, SIZE, alpha, true, point, width, height);
        assertEquals(new Point(10, 5), point[0]);
        assertEquals(20, width[0]);
        assertEquals(10, height[0]);
        assertEquals(200, cutout.length);
        assertEquals(0xC8123456, cutout[0]);

        cutout = OpenCVWrapperLib.imageWithAlpha(image, SIZE, SIZE, alpha, false, point, width, height);
        assertEquals(new Point(0, 0), point[0]);
        assertEquals(SIZE * SIZE, cutout.length);
        assertEquals(0x00123456, cutout[0]);

        cutout = OpenCVWrapperLib.imageWithAlpha(image, SIZE, SIZE, new byte[SIZE * SIZE], true, point, width, height);
        assertEquals(0, width[0] * height[0] + cutout.length);
    }
}
