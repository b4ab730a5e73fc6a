/*
 * Shows a masked cutout over a chosen background, lets the user drag and pinch it, and renders the
 * result to a bitmap for saving or for the image editor. The constructor turns the source bitmap
 * and its mask into a cutout through OpenCVWrapperLib, and the first onSizeChanged fits that
 * cutout to the view and sets up a square checkered background. The gesture listeners move and
 * scale cutoutRect freely, and each onDraw first runs keepInBounds, which shrinks and shifts it
 * back inside backgroundRect. The background setters replace backgroundBitmap and repoint the
 * shared canvas field, so the fill methods paint into whichever bitmap the last setter created.
 * getSaveBitmap maps both rectangles from view coordinates to output pixels.
 */
package com.ralranix.imageeraser;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;
import android.widget.Toast;

import com.adobe.creativesdk.aviary.AdobeImageIntent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CutoutView extends ImageView {

    private static String TAG = "CutoutView";
    /**
     * Lower and upper bounds that scaleAt clamps the accumulated zoom to, whether the step comes
     * from a pinch or from fitToBackground.
     */
    private static float MIN_SCALE = 0.05f;
    private static float MAX_SCALE = 20.0f;
    private static float DEFAULT_SCALE = 1.0f;
    /**
     * Caps on the longer side of the bitmap built by getSaveBitmap.
     */
    private static float MAX_SAVE_WIDTH = 4096f;
    private static float MAX_SAVE_HEIGHT = 4096f;
    /**
     * Longest edge, in pixels, that setImage downsizes a loaded background photo to.
     */
    private static int MAX_PREVIEW_SIZE = 3072;

    /**
     * Focus of the latest scale step, in view coordinates.
     */
    private float pivotX;
    private float pivotY;

    /**
     * Accumulated zoom; previousScale holds the value before the latest step, and their ratio is
     * the step actually applied after clamping.
     */
    private float scale;
    private float previousScale;

    /**
     * Both are height divided by width: aspectRatio sets the frame that resetBackground builds,
     * and imageRatio is the source photo's ratio, used by setOriginalBackground.
     */
    private float aspectRatio;
    private float imageRatio;

    /**
     * TRANSPARENT makes saves PNG with no background drawn; IMAGE limits save resolution to the
     * background photo's.
     */
    private Mode mode;
    private BackgroundMode backgroundMode;
    /**
     * Draws into cutoutBitmap until the first background setter repoints it at a new
     * backgroundBitmap.
     */
    private Canvas canvas;
    private Paint paint;

    /**
     * fullRect is the frame in view coordinates; backgroundRect is set to this same object by
     * every setter except setImage, so changing fullRect moves the drawn background too.
     */
    private RectF fullRect;
    private RectF cutoutRect;
    private RectF backgroundRect;

    private byte maskBytes[];
    private Bitmap cutoutBitmap;
    private int cutoutWidth;
    private int cutoutHeight;
    private Bitmap backgroundBitmap;

    /**
     * Set only on the first layout and zero before it; hasSize relies on that.
     */
    private int viewHeight;
    private int viewWidth;

    /**
     * Absolute path of the last file written by saveBitmap; notifyMediaScanner reads it.
     */
    private String savedPath;

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    /**
     * Builds the cutout at once, so the view depends on the native mask code succeeding here;
     * rectangles that depend on layout stay unset until the first onSizeChanged.
     */
    public CutoutView(Context context, Bitmap bitmap, byte mask[]) {
        super(context);

        // For example, a 3000 by 4000 photo gives 4000 / 3000 ≈ 1.333.
        imageRatio = (float) bitmap.getHeight()/ (float) bitmap.getWidth();

        //create the bitmap
        maskBytes = mask;
        // createCutout reads maskBytes, so the assignment above must come first.
        cutoutBitmap = createCutout(bitmap);
        // These come from the bitmap returned by imageWithAlpha, whose size the wrapper reports,
        // so they need not equal the source photo's size.
        cutoutHeight = cutoutBitmap.getHeight();
        cutoutWidth = cutoutBitmap.getWidth();

        //create the gestures detectors
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        gestureDetector = new GestureDetector(getContext(), new ScrollListener());

        scale = DEFAULT_SCALE;
        previousScale = scale;

        //create the custom rectangle
        fullRect = new RectF();

        //create the canvas
        paint = new Paint();
        canvas = new Canvas(cutoutBitmap);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {

        super.onSizeChanged(width, height, oldWidth, oldHeight);

        //init the view size
        if (oldWidth == 0) {
            // A later resize keeps these first values and the rectangles built from them.
            viewHeight = height;
            viewWidth = width;

            //init cutout size
            float initHeight, initWidth;

            // Fits the cutout by the axis that overflows more. A 800 by 400 cutout in a 1080 by
            // 1920 view gives 0.74 against 0.21, so the width is set to 1080, the height to 1080 /
            // 800 × 400 = 540, and the top to (1920 − 540) / 2 = 690.
            if ((float) cutoutWidth /viewWidth > (float) cutoutHeight /viewHeight) {
                initWidth = viewWidth;
                initHeight = ((float) viewWidth / cutoutWidth) * cutoutHeight;
            } else {
                initHeight = viewHeight;
                initWidth = ((float) viewHeight / cutoutHeight) * cutoutWidth;
            }

            float cutoutX = (viewWidth - initWidth)/2;
            float cutoutY = (viewHeight - initHeight)/2;
            cutoutRect = new RectF(cutoutX, cutoutY, cutoutX + initWidth, cutoutY + initHeight);
            pivotX = cutoutRect.centerX();
            pivotY = cutoutRect.centerY();

            aspectRatio = 1.0f;
            // Must run before useCheckerBackground: it creates backgroundBitmap and backgroundRect
            // and points canvas at that bitmap. Otherwise the checker fill would land on
            // cutoutBitmap and onDraw would have no background.
            setSquareBackground();
            useCheckerBackground();
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        canvas.save();

        // Runs on every frame, so gestures may push the cutout past the frame and the next draw
        // pulls it back.
        keepInBounds();

        // Background first, so the cutout draws on top; a null source rectangle stretches the
        // whole bitmap into the target.
        canvas.drawBitmap(backgroundBitmap, null, backgroundRect, null);
        canvas.drawBitmap(cutoutBitmap, null, cutoutRect, null);

        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, so a pinch and a drag can act in the same gesture;
        // returning true keeps the rest of the event stream coming here.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private Bitmap createCutout(Bitmap bitmap) {

        //set the alpha
        byte maskAlpha[] = new byte[maskBytes.length];
        byte maskOut[] = new byte[maskBytes.length];
        // Converts the mask into per-pixel alpha bytes over the full image rectangle.
        OpenCVWrapperLib.maskToAlpha(maskBytes,
                maskOut,
                maskAlpha,
                bitmap.getWidth(),
                bitmap.getHeight(),
                new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));

        //get RGB pixels
        int pixelsIn[] = new int[bitmap.getWidth()*bitmap.getHeight()];
        // Reads the photo row by row as packed ARGB ints, with the width as the stride.
        bitmap.getPixels(pixelsIn, 0, bitmap.getWidth(), 0,
                0, bitmap.getWidth(), bitmap.getHeight());

        //get RGBA
        Point point[] = {new Point(0,0)};
        int widthOut[] = {0};
        int heightOut[] = {0};
        int pixelsOut[] = OpenCVWrapperLib.imageWithAlpha(
                pixelsIn,
                bitmap.getWidth(),
                bitmap.getHeight(),
                maskAlpha,
                true,
                point,
                widthOut,
                heightOut);

        //alpha bitmap
        Bitmap cutoutBitmap = Bitmap.createBitmap(widthOut[0], heightOut[0], Bitmap.Config.ARGB_8888);
        cutoutBitmap.setPixels(pixelsOut, 0, cutoutBitmap.getWidth(), 0, 0,
                cutoutBitmap.getWidth(), cutoutBitmap.getHeight());

        return cutoutBitmap;
    }

    //scale the cutout around a point
    private void scaleAt(float scaleAmout, float x, float y) {
        // The step ratio is scale / previousScale after clamping, so at a limit it becomes 1 and
        // the rectangle stays unchanged.
        previousScale = scale;
        scale *= scaleAmout;
        scale = Math.max(MIN_SCALE, Math.min(scale, MAX_SCALE));

        pivotX = x;
        pivotY = y;

        float previousWidth = cutoutRect.width();
        float previousHeight = cutoutRect.height();
        // Moves each edge so the pivot keeps its relative place: with left 100, width 200, pivot
        // 200 and ratio 2, left becomes 100 − 1 × 100 = 0 and right 0 + 400 = 400, so the pivot is
        // still halfway across.
        cutoutRect.left -= ((scale / previousScale) - 1.0f)*(pivotX - cutoutRect.left);
        cutoutRect.top -= ((scale / previousScale) - 1.0f)*(pivotY - cutoutRect.top);
        cutoutRect.right = cutoutRect.left + previousWidth*(scale / previousScale);
        cutoutRect.bottom = cutoutRect.top + previousHeight*(scale / previousScale);
    }

    /**
     * Shrinks the cutout about its center, by the axis with the larger overflow, so that both
     * sides fit. A 1200 by 600 cutout in a 1000 by 1000 frame gives 0.6 against 1.2, so the factor
     * is 1000 / 1200 and the cutout becomes 1000 by 500. Because this goes through scaleAt, it
     * also changes the accumulated scale, and the MIN_SCALE clamp can stop the shrink early.
     */
    private void fitToBackground() {
        //fit to background if scaled large
        if (cutoutRect.width() > backgroundRect.width() ||
                cutoutRect.height() > backgroundRect.height()) {
            if ((cutoutRect.height() / backgroundRect.height()) >
                    (cutoutRect.width() / backgroundRect.width())) {
                scaleAt(
                        backgroundRect.height() / cutoutRect.height(),
                        cutoutRect.centerX(),
                        cutoutRect.centerY());
            } else {
                scaleAt(
                        backgroundRect.width() / cutoutRect.width(),
                        cutoutRect.centerX(),
                        cutoutRect.centerY());
            }
        }
    }

    public void saveImage() {
        // Returns at once; rendering and writing run on the task's worker thread, and the toast
        // follows when the task finishes.
        SaveTask saveTask = new SaveTask();
        saveTask.execute();
    }

    /**
     * Multiplies all four coordinates, so it scales about the origin; getSaveBitmap first offsets
     * rectangles so the frame's corner is at the origin. The input is left unchanged.
     */
    public RectF scaleRect(RectF rect, float scale) {
        RectF scaledRect = new RectF(rect);
        scaledRect.set(scaledRect.left*scale,
                scaledRect.top*scale,
                scaledRect.right*scale,
                scaledRect.bottom*scale);
        return scaledRect;
    }

    public void useCheckerBackground() {
        mode = Mode.TRANSPARENT;
        // Builds a 60 by 60 tile of four 30-pixel squares, white and gray on the diagonals, then
        // repeats it on both axes as the paint's shader.
        Bitmap tile = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        Canvas checkerCanvas = new Canvas(tile);
        Paint checkerPaint = new Paint();
        checkerPaint.setColor(Color.WHITE);
        checkerCanvas.drawRect(new Rect(0, 0, 30,30), checkerPaint);
        checkerCanvas.drawRect(new Rect(30, 30, 60, 60), checkerPaint);
        checkerPaint.setColor(Color.GRAY);
        checkerCanvas.drawRect(new Rect(0, 30, 30, 60), checkerPaint);
        checkerCanvas.drawRect(new Rect(30, 0, 60, 30), checkerPaint);
        final BitmapShader checkerShader = new BitmapShader(tile, Shader.TileMode.REPEAT,
                Shader.TileMode.REPEAT);
        // The shader stays on the shared paint, so a later resetBackground fills a new frame with
        // the checker too.
        paint.setShader(checkerShader);
        // Fills from the canvas origin to the frame's rounded size, which after resetBackground is
        // the whole background bitmap.
        canvas.drawRect(new Rect(0, 0, Math.round(fullRect.width()), Math.round(fullRect.height())), paint);
        invalidate();
    }

    public void useWhiteBackground() {
        mode = Mode.WHITE;
        paint.setColor(Color.WHITE);
        // The shader has to be cleared because it would otherwise paint over the plain color.
        paint.setShader(null);
        canvas.drawRect(new Rect(0, 0, Math.round(fullRect.width()), Math.round(fullRect.height())), paint);
        invalidate();
    }

    public void useBlackBackground() {
        mode = Mode.BLACK;
        paint.setColor(Color.BLACK);
        paint.setShader(null);
        // Like the white fill, this paints into whatever bitmap canvas now targets.
        canvas.drawRect(new Rect(0, 0, Math.round(fullRect.width()), Math.round(fullRect.height())), paint);
        invalidate();
    }

    private Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Creates a new filtered bitmap; at 90 and 270 degrees its width and height are swapped.
        return Bitmap.createBitmap(bitmap, 0,0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Loads the photo, applies its EXIF rotation, caps its longest edge, fits it centered in the
     * view and makes it the background with its own rectangle, apart from fullRect. Every
     * exception is caught: if loading worked but the EXIF read failed, the photo is used
     * unrotated, and if loading failed a toast is shown.
     */
    public void setImage(Uri imageUri) {

        mode = Mode.IMAGE;

        //get the bitmap
        Bitmap image = null;

        try {
            image = MediaStore.Images.Media.getBitmap(getContext().getContentResolver(),
                    imageUri);

            //rotate image correctly
            ExifInterface imageExif = new ExifInterface(UriUtils.getPath(getContext(), imageUri));
            // Missing tags count as normal; flip and transpose values match no case and leave the
            // photo unchanged.
            int orientation = imageExif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    image = rotateBitmap(image, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    image = rotateBitmap(image, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    image = rotateBitmap(image, 270);
            }

        } catch (Exception e) {}

        if (image != null) {

            //resize the image
            Bitmap resized = resizeBitmap(image, MAX_PREVIEW_SIZE);

            float backgroundHeight, backgroundWidth;

            backgroundWidth = resized.getWidth();
            backgroundHeight = resized.getHeight();

            //fit the background in the view
            float tmpHeight, tmpWidth;

            // With a 1080 by 1920 view and a 3072 by 2304 photo, 2.84 > 1.2, so the frame is 1080
            // by 810, placed at y = 555.
            if (backgroundWidth/viewWidth > backgroundHeight/viewHeight) {
                tmpWidth = viewWidth;
                tmpHeight = (viewWidth/backgroundWidth)*backgroundHeight;
            } else {
                tmpHeight = viewHeight;
                tmpWidth = (viewHeight/backgroundHeight)*backgroundWidth;
            }

            float backgroundX = (viewWidth - tmpWidth)/2;
            float backgroundY = (viewHeight - tmpHeight)/2;
            RectF rect = new RectF(backgroundX, backgroundY, backgroundX + tmpWidth,
                    backgroundY + tmpHeight);

            // Copies the photo into a new bitmap and repoints canvas at it, so a later color fill
            // would cover the photo.
            backgroundBitmap = Bitmap.createBitmap(resized.getWidth(), resized.getHeight(),
                    Bitmap.Config.ARGB_8888);
            canvas = new Canvas(backgroundBitmap);
            canvas.drawBitmap(resized, 0, 0, null);

            backgroundRect = rect;

            //fit to background
            fitToBackground();

            invalidate();
        } else {
            Toast.makeText(getContext(), getContext().getString(R.string.failed_load_image_str),
                    Toast.LENGTH_LONG).show();
        }
    }

    public void setOriginalBackground() {

        backgroundMode = BackgroundMode.ORIGINAL;
        // Gives the frame the source photo's shape and links backgroundRect to fullRect again,
        // undoing the separate rectangle setImage made.
        aspectRatio = imageRatio;
        backgroundRect = fullRect;
        resetBackground();
        invalidate();
    }

    /**
     * If the cutout's pixel size fits inside the view, the frame is exactly that size and
     * centered. Otherwise it falls back to a full-width frame with the cutout's aspect ratio.
     * Either way, the cutout is then stretched to fill the frame.
     */
    public void setShrinkBackground() {

        backgroundMode = BackgroundMode.SHRINK;
        aspectRatio = (float) cutoutBitmap.getHeight()/ (float) cutoutBitmap.getWidth();
        backgroundRect = fullRect;

        if (viewWidth > cutoutBitmap.getWidth() && viewHeight > cutoutBitmap.getHeight()) {

            // Integer division before the assignment: a 600 by 400 cutout in 1080 by 1920 gives
            // left 240 and top 760.
            fullRect.left = (viewWidth - cutoutBitmap.getWidth())/2;
            fullRect.top = (viewHeight - cutoutBitmap.getHeight())/2;
            fullRect.right = fullRect.left + cutoutBitmap.getWidth();
            fullRect.bottom = fullRect.top + cutoutBitmap.getHeight();

            backgroundBitmap = Bitmap.createBitmap(Math.round(fullRect.width()),
                    Math.round(fullRect.height()), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(backgroundBitmap);
            canvas.drawRect(new Rect(0, 0, Math.round(fullRect.width()),
                    Math.round(fullRect.height())), paint);
        } else resetBackground();

        // A copy rather than the same object, so moving the cutout does not move the frame.
        cutoutRect = new RectF(backgroundRect);
        invalidate();
    }

    public void setSquareBackground() {

        backgroundMode = BackgroundMode.SQUARE;
        aspectRatio = 1.0f;
        backgroundRect = fullRect;
        resetBackground();
        invalidate();
    }

    public void setLandscapeBackground() {

        backgroundMode = BackgroundMode.LANDSCAPE;
        // Height is 3/4 of the width: a 1080-wide view gives an 810-high frame; the portrait
        // setter gives 1440.
        aspectRatio = 3.0f / 4.0f;
        backgroundRect = fullRect;
        resetBackground();
        invalidate();
    }

    public void setPortraitBackground() {

        backgroundMode = BackgroundMode.PORTRAIT;
        aspectRatio = 4.0f/3.0f;
        backgroundRect = fullRect;
        resetBackground();
        invalidate();
    }

    /**
     * The frame spans the full view width, with a height of viewWidth × aspectRatio, centered
     * vertically. If that height exceeds the view, top goes negative: 1080 × 4/3 = 1440 in a
     * 1200-high view gives −120. The new bitmap is filled with the paint's current color or
     * checker.
     */
    private void resetBackground() {

        fullRect.left = 0.0f;
        fullRect.right = viewWidth;
        fullRect.top = (viewHeight-(viewWidth*aspectRatio))/2.0f;
        fullRect.bottom = fullRect.top + (viewWidth*aspectRatio);

        backgroundBitmap = Bitmap.createBitmap(Math.round(fullRect.width()),
                Math.round(fullRect.height()), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(backgroundBitmap);
        canvas.drawRect(new Rect(0, 0, Math.round(fullRect.width()),
                Math.round(fullRect.height())), paint);

        fitToBackground();
    }

    /**
     * Shrinking comes first, so the cutout fits. Then one edge per axis is enough to bring it
     * back: with frame left 0 and cutout left −50, it is shifted by +50.
     */
    private void keepInBounds() {

        // fit to background if scaled large
        fitToBackground();

        // move back inside the background
        if (!backgroundRect.contains(cutoutRect)) {
            if (cutoutRect.left < backgroundRect.left) {
                cutoutRect.offset(backgroundRect.left - cutoutRect.left, 0.0f);
            } else if (cutoutRect.right > backgroundRect.right) {
                cutoutRect.offset(backgroundRect.right - cutoutRect.right, 0.0f);
            }
            if (cutoutRect.top < backgroundRect.top) {
                cutoutRect.offset(0.0f, backgroundRect.top - cutoutRect.top);
            } else if (cutoutRect.bottom > backgroundRect.bottom) {
                cutoutRect.offset(0.0f, backgroundRect.bottom - cutoutRect.bottom);
            }
        }
    }

    public boolean saveBitmap(Bitmap bitmap, Bitmap.CompressFormat format) {

        boolean savedToFile = false;
        // Writes to the shared public Pictures folder.
        File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        try {
            File imageFile;
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String suffix = format == Bitmap.CompressFormat.JPEG ? ".jpg" : ".png";

            // createTempFile adds random digits between prefix and suffix, so saves made in the
            // same second get different names.
            imageFile = File.createTempFile("IMG_" + timeStamp + "_", suffix, root);

            if (imageFile != null) {
                FileOutputStream out = new FileOutputStream(imageFile);
                // A quality of 100 matters only for JPEG; PNG is lossless.
                bitmap.compress(format, 100, out);
                out.close();
                // Must be set before notifyMediaScanner, which builds its Uri from this path.
                savedPath = imageFile.getAbsolutePath();

                notifyMediaScanner();
                savedToFile = true;
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }

        // False whenever an I/O step throws; true only after the file is written and the scan
        // request is sent.
        return savedToFile;
    }

    private void notifyMediaScanner() {
        // Asks the media scanner to index the new file so it shows in galleries.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File imageFile = new File(savedPath);
        Uri contentUri = Uri.fromFile(imageFile);
        mediaScanIntent.setData(contentUri);
        getContext().sendBroadcast(mediaScanIntent);
    }

    /**
     * Caps the longest edge at length and keeps the aspect ratio; square images take the width
     * branch, and images already within the limit come back as the same object. For example, 2000
     * by 5000 gives a scale of 0.6144 and becomes 1229 by 3072.
     */
    private Bitmap resizeBitmap(Bitmap bitmap, int length) {
        if (bitmap.getHeight() > bitmap.getWidth() && bitmap.getHeight() > length) {
            float scale = (float) length / bitmap.getHeight();
            bitmap = Bitmap.createScaledBitmap(bitmap,
                    Math.round(bitmap.getWidth() * scale),
                    length,
                    true);
        } else if (bitmap.getWidth() >= bitmap.getHeight() && bitmap.getWidth() > length) {
            float scale = (float) length / bitmap.getWidth();
            bitmap = Bitmap.createScaledBitmap(bitmap,
                    length,
                    Math.round(bitmap.getHeight() * scale),
                    true);
        }
        return bitmap;
    }

    public Bitmap getSaveBitmap() {

        // set save size
        // start with foreground
        float cutoutScale = cutoutBitmap.getWidth() / cutoutRect.width();

        //shrink to bg if has bg and smaller than image
        if (mode == Mode.IMAGE) {
            // With a photo background, the smaller of the two ratios wins, so the photo is never
            // scaled up in the output.
            if (cutoutScale > backgroundBitmap.getWidth() / backgroundRect.width()) {
                cutoutScale = backgroundBitmap.getWidth() / backgroundRect.width();
            }
        }

        // scale background
        float saveWidth = backgroundRect.width() * cutoutScale;
        float saveHeight = backgroundRect.height() * cutoutScale;

        //clamp saveWidth/Height
        if (saveWidth >= saveHeight && saveWidth > MAX_SAVE_WIDTH) {
            saveHeight = (MAX_SAVE_WIDTH / saveWidth) * saveHeight;
            saveWidth = MAX_SAVE_WIDTH;

            cutoutScale = saveWidth / backgroundRect.width();

        } if (saveHeight > saveWidth && saveHeight > MAX_SAVE_HEIGHT) {

            saveWidth = (MAX_SAVE_HEIGHT / saveHeight)*saveWidth;
            saveHeight = MAX_SAVE_HEIGHT;

            cutoutScale = saveHeight / backgroundRect.height();
        }

        //move to upper left corner for easier save
        float backgroundX = backgroundRect.left;
        float backgroundY = backgroundRect.top;
        // Copies are moved, since these rects are live view state that the UI thread draws and
        // adjusts while a save runs in the background.
        RectF movedCutoutRect = new RectF(cutoutRect);
        RectF movedBackgroundRect = new RectF(backgroundRect);
        movedCutoutRect.offset(-backgroundX, -backgroundY);
        movedBackgroundRect.offset(-backgroundX, -backgroundY);

        Bitmap saveBitmap = Bitmap.createBitmap(Math.round(saveWidth),
                Math.round(saveHeight), Bitmap.Config.ARGB_8888);
        RectF scaledCutoutRect = scaleRect(movedCutoutRect, cutoutScale);
        RectF scaledBackgroundRect = scaleRect(movedBackgroundRect, cutoutScale);

        Canvas saveCanvas = new Canvas(saveBitmap);
        // In transparent mode the checker is for display only and is not drawn into the output.
        if (mode != Mode.TRANSPARENT) {
            saveCanvas.drawBitmap(backgroundBitmap, null, scaledBackgroundRect, null);
        }
        saveCanvas.drawBitmap(cutoutBitmap, null, scaledCutoutRect, null);
        return saveBitmap;
    }

    /**
     * Writes a JPEG to Pictures with its own prefix and returns a file Uri, or null if writing
     * throws.
     */
    public Uri saveToTempUri(Context context, Bitmap bitmap) {
        Uri imageUri = null;
        File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        try {
            File imageFile;
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            String suffix = ".jpg";

            imageFile = File.createTempFile("TC_TMP_IMG_" + timeStamp + "_", suffix, root);

            if (imageFile != null) {
                FileOutputStream out = new FileOutputStream(imageFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();
                imageUri = Uri.parse("file://" + imageFile.getAbsolutePath());
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }

        return imageUri;
    }

    /**
     * Renders and writes on the calling thread, then passes the file's Uri to the editor intent; a
     * failed write passes null.
     */
    public Intent getAdobeIntent() {
        Bitmap saveBitmap = getSaveBitmap();
        Uri tmpUri = saveToTempUri(getContext(), saveBitmap);
        AdobeImageIntent.Builder imageIntentBuilder = new AdobeImageIntent.Builder(getContext());
        imageIntentBuilder.setData(tmpUri);
        Intent imageIntent = imageIntentBuilder.build();
        return imageIntent;
    }

    public boolean hasSize() {
        // True once the first onSizeChanged has stored the width.
        return viewWidth > 0;
    }

    /**
     * The frame shape picked by the background setters.
     */
    private enum BackgroundMode {
        ORIGINAL,
        SHRINK,
        SQUARE,
        LANDSCAPE,
        PORTRAIT
    }

    /**
     * What fills the frame: a display-only checker, a solid color, or a loaded photo.
     */
    private enum Mode {
        TRANSPARENT,
        WHITE,
        BLACK,
        IMAGE
    }

    private class ScrollListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The distances are the previous position minus the current one, so negating them
            // moves the cutout with the finger.
            cutoutRect.offset(-distanceX, -distanceY);
            invalidate();
            return true;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // The factor is relative to the previous scale event, so multiplying in scaleAt
            // accumulates the pinch; the focus point stays fixed.
            scaleAt(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            invalidate();
            return true;
        }
    }

    /**
     * Renders and writes on the worker thread, keeps the result in saved, and reads it on the UI
     * thread in onPostExecute.
     */
    private class SaveTask extends AsyncTask<Void, Void, Void> {

        private boolean saved = false;

        public boolean saveToFile() {
            // save cutout image to file
            return saveBitmap(getSaveBitmap(), mode == Mode.TRANSPARENT ?
                    Bitmap.CompressFormat.PNG :
                    Bitmap.CompressFormat.JPEG);
        }

        protected Void runSave(Void... params) {
            saved = saveToFile();
            return null;
        }

        protected void showSavedToast(Void v) {
            //show save message
            if (saved) Toast.makeText(CutoutView.this.getContext(),
                    CutoutView.this.getContext().getString(R.string.image_saved_str),
                    Toast.LENGTH_LONG).show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return runSave(params);
        }

        @Override
        protected void onPostExecute(Void v) {
            showSavedToast(v);
        }
    }
}
