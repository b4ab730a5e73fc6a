/*
 * Declares static Java entry points into the native library opencv_native, which the static block
 * loads when the class is first initialized. If the library cannot be loaded, initialization
 * throws UnsatisfiedLinkError. The declarations cover mask conversion, snapshot history,
 * selection, matting, filtering and cutout building. MaskView uses selection, mask-to-image
 * conversion and snapshot push and pop, passing its undoneSteps as the undo argument.
 */
package com.ralranix.imageeraser;

import android.graphics.Point;
import android.graphics.Rect;

public class OpenCVWrapperLib {
    static {
        System.loadLibrary("opencv_native");
    }

    public static native void maskToAlpha(byte[] mask, byte[] alpha, byte[] alphaBuffer, int imageWidth, int imageHeight, Rect regionOfInterest);

    public static native boolean checkMask(byte[] mask, int length);

    public static native void maskToImage(byte[] mask, byte[] alpha, int imageWidth, int imageHeight, Rect regionOfInterest, int[] maskBuffer);

    public static native void pushMaskLog(byte[] mask, short[] maskLog, int maskLength, int undo);

    public static native void popMaskLog(byte[] mask, short[] maskLog, int maskLength, int undo);

    public static native void alphaToImage(byte[] alpha, int width, int height, int[] alphaImage);

    public static native boolean imageMatting(int[] image, int imageWidth, int imageHeight, byte[] mask, byte[] log, Rect roi);

    public static native boolean imageFiltering(int[] image, int imageWidth, int imageHeight, byte[] mask, byte[] log, Rect roi, int meshSize);

    /**
     * MaskView treats a true result as a changed mask and reads the changed area from
     * invalidRoi[0], a one-element array used as an out-parameter.
     */
    public static native boolean imageSelect(int[] image, int imageWidth, int imageHeight, byte[] mask, byte[] strokeMask, int selectMode, boolean edgeDetect, Rect strokeBounds, Rect[] invalidRoi);

    public static native int[] imageWithAlpha(int[] image, int imageWidth, int imageHeight, byte[] mask, boolean auto, Point[] cutoutPointArr, int[] cutoutPointWidthArr, int[] cutoutPointHeightArr);
}
