/*
 * Gathers steps the app's Robolectric tests share: drawing and saving test bitmaps, starting
 * MaskActivity with an image Uri, replaying a finger stroke on MaskView, counting mask labels and
 * reading analytics events back from the log. launchMask and stroke end with idle(), so work they
 * post to the main Looper has run before the caller asserts.
 */
package com.ralranix.imageeraser;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Shared steps of the app's tests. */
final class TestSupport {
    /** Whether the analytics stand-in recorded the event. */
    static boolean logged(String event) {
        // FirebaseAnalytics.logEvent writes each event name with Log.i under this tag; the message
        // must match whole, so a prefix of an event name doesn't count.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            if (item.msg.equals(event)) return true;
        }
        return false;
    }

    /** A white square image with a red square from `from` to `to` on both axes. */
    static Bitmap redSquare(int size, int from, int to) {
        Bitmap image = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // The right and bottom edges are exclusive: redSquare(60, 20, 40) paints pixels 20 to 39
        // on both axes.
        new Canvas(image).drawRect(from, from, to, to, red);
        return image;
    }

    static File write(Bitmap image, File file, Bitmap.CompressFormat format) throws IOException {
        // Closing the stream before returning means the file is complete when the caller reads it;
        // PNG ignores the quality 100.
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(format, 100, out);
        }
        return file;
    }

    static void idle() {
        // Runs the tasks already due on the main Looper; it doesn't advance the clock, so delayed
        // tasks stay pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** MaskActivity as MainActivity starts it, with the image loaded. */
    static MaskActivity launchMask(Uri image) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MaskActivity.class).setData(image);
        MaskActivity activity = Robolectric.buildActivity(MaskActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** A finger stroke on the mask view between two points in image coordinates. */
    static void stroke(MaskView view, float x1, float y1, float x2, float y2) throws InterruptedException {
        float imageWidth = view.getCutoutBitmap().getWidth(), imageHeight = view.getCutoutBitmap().getHeight();
        // Assumes a centred fit: a 60 by 60 image in a 300 by 200 view gives scale 200 / 60 ≈
        // 3.33, left (300 - 200) / 2 = 50 and top 0, so image point (30, 30) lands at (150, 100).
        float scale = Math.min(view.getWidth() / imageWidth, view.getHeight() / imageHeight);
        float left = (view.getWidth() - imageWidth * scale) / 2, top = (view.getHeight() - imageHeight * scale) / 2;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, left + x1 * scale, top + y1 * scale, 0));
        // Moves draw only from 100 ms after the touch down.
        Thread.sleep(120);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_MOVE, left + x2 * scale, top + y2 * scale, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 130, MotionEvent.ACTION_UP, left + x2 * scale, top + y2 * scale, 0));
        idle();
    }

    /** How many pixels of the mask hold one of the labels. */
    static int count(byte[] mask, int... labels) {
        int n = 0;
        for (byte label : mask) {
            // Bytes are compared after sign extension, so 0xFF in a mask matches -1, not 255; a
            // label listed twice counts its pixels twice.
            for (int wanted : labels) if (label == wanted) n++;
        }
        return n;
    }
}
