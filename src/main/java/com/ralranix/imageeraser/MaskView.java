/*
 * An interactive mask editor drawn over an image. One-finger drags paint select or erase strokes
 * onto a display-sized mask bitmap and queue them. Two-finger gestures zoom and pan a displayRect
 * that the DisplayView also uses. A background SelectTask draws the queued strokes into a stroke
 * mask, and native imageSelect updates the per-pixel mask from it. The overlay is then rebuilt,
 * and after the finger lifts, an undo snapshot is pushed. The first onSizeChanged pass creates
 * displayRect, maskBitmap and maskCanvas, so drawing and touch handling depend on it having run.
 */
package com.ralranix.imageeraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ProgressBar;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;

public class MaskView extends View {
    private String logTag = "MaskView";

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    private RectF selectionRect;

    private Canvas maskCanvas;
    private DisplayView displayView;

    private Paint strokePaint;
    private Path maskPath;
    private CursorView cursorView;
    private ProgressBar progressBar;

    private Mode mode;

    /**
     * Zoom 1 shows the image fitted to the view, and zoom never leaves the range 1 to 10.
     */
    private static float minZoom = 1f;
    private static float maxZoom = 10f;
    private float zoom;
    /**
     * Holds the zoom before the latest onScale step, so displayRect can be scaled by the ratio of
     * the two.
     */
    private float previousZoom;
    private float focusX, focusY;
    /**
     * Display pixels per image pixel at zoom 1, fixed on the first layout. For example, a 2000 px
     * wide image fitted into a 1000 px wide view gives 0.5.
     */
    private float imageScale;
    /**
     * The image's position in view coordinates. It grows with zoom, moves with scrolls and is
     * handed to the DisplayView as the same RectF object.
     */
    private RectF displayRect;
    private int viewWidth, viewHeight;

    /**
     * Cleared when a second finger lands, so no stroke is drawn again until the next ACTION_DOWN.
     */
    private boolean drawEnabled = true;
    private boolean surfaceReady = false;

    /**
     * Measured in view pixels. Stroke widths in mask coordinates are this value divided by zoom.
     */
    private int brushSize;

    public MaskView(Context context, Bitmap startBitmap, DisplayView dv, CursorView cv) {
        super(context);
        setAlpha(0.5f);

        zoom = minZoom;
        previousZoom = zoom;
        maskColor = 0xFFFFFFFF;

        maskPath = new Path();
        strokePaint = new Paint();
        strokePaint.setStrokeWidth(brushSize);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        // SRC makes strokes replace mask pixels instead of blending. Select strokes in color 0
        // clear the mask to full transparency, and erase strokes paint maskColor back.
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

        this.cursorView = cv;
        this.cursorView.setCircleRadius(brushSize / 2);

        // setSelectMode uses strokePaint and cursorView, so it must come after both are set above.
        this.setSelectMode();

        cutoutBitmap = startBitmap;

        this.displayView = dv;
        this.displayView.setDisplayBitmap(cutoutBitmap);

        // The untouched starting state counts as the one history entry, so canUndo stays false
        // until a selection is pushed.
        historySize = 1;

        imageWidth = cutoutBitmap.getWidth();
        imageHeight = cutoutBitmap.getHeight();

        pixels = new int[imageWidth * imageHeight];
        // A copy of the image's ARGB pixels, which is the image input for native imageSelect.
        cutoutBitmap.getPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);

        // mask, maskAlpha and maskHistory each hold one entry per image pixel, and all three are
        // filled with their starting values here.
        mask = new byte[imageWidth * imageHeight];
        Arrays.fill(mask, (byte)2);
        maskAlpha = new byte[imageWidth * imageHeight];
        Arrays.fill(maskAlpha, (byte)255);
        maskHistory = new short[imageWidth * imageHeight];
        Arrays.fill(maskHistory, (short)2);

        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener());
        gestureDetector = new GestureDetector(getContext(), new ScrollListener());

        pendingStrokes = new ArrayList<>();

        // Image-sized target for maskToImage output. Each redraw cuts it out of a layer filled
        // with maskColor.
        overlayBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Only the first layout sets up the geometry, so later size changes keep the current rect,
        // zoom and bitmaps.
        if (oldw == 0) {
            // on initial layout pass
            viewHeight = h;
            viewWidth = w;

            float displayHeight = imageHeight;
            float displayWidth = imageWidth;

            // aspect ratio
            if ((float) imageWidth / viewWidth > (float) imageHeight / viewHeight) {
                // if image is wider than the screen, fit to width
                displayWidth = viewWidth;
                displayHeight = (float) viewWidth / imageWidth * imageHeight;
            } else {
                // otherwise fit to height
                displayHeight = viewHeight;
                displayWidth = (float) viewHeight / imageHeight * imageWidth;
            }

            // center the display rect in the view
            float left = (viewWidth - displayWidth) / 2;
            float top = (viewHeight - displayHeight) / 2;
            displayRect = new RectF(left, top, left + displayWidth, top + displayHeight);

            // calculate ratio for converting image coordinates to display coordinates
            imageScale = displayRect.width() / imageWidth;

            // init view parameters
            focusX = displayRect.centerX();
            focusY = displayRect.centerY();

            displayView.setDisplayRect(displayRect);
            // Sized to the fitted rect at zoom 1, not to the image. Strokes are drawn in these
            // coordinates, which is why touch points are divided by zoom.
            maskBitmap = Bitmap.createBitmap(Math.round(displayWidth), Math.round(displayHeight), Bitmap.Config.ARGB_8888);
            // Starts fully covered by maskColor until something is selected.
            maskBitmap.eraseColor(maskColor);
            maskCanvas = new Canvas(maskBitmap);

            surfaceReady = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        // Stretches the zoom-1 mask to the current displayRect, so zooming and panning need no
        // change to the mask contents.
        canvas.drawBitmap(maskBitmap, null, displayRect, null);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
        int action = me.getActionMasked();

        // Events with more than one pointer go only to the zoom and scroll detectors.
        if(me.getPointerCount() > 1) {
            // multitouch
            scaleDetector.onTouchEvent(me);
            gestureDetector.onTouchEvent(me);

            switch(action) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    drawEnabled = false;
                    maskPath.reset();
                    break;
            }
        } else {
            // Single-pointer events are ignored while a pinch is still in progress.
            if(!scaleDetector.isInProgress()) {
                // single touch
                cursorView.setCursorPosition(me.getX(), me.getY());

                // map touch event to display rect coordinates
                float tmpX = me.getX() - displayRect.left;
                float tmpY = me.getY() - displayRect.top;

                // map canvas coordinates
                float mapX = tmpX / zoom;
                float mapY = tmpY / zoom;

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        drawEnabled = true;

                        // record touch time
                        touchDownTime = System.currentTimeMillis();

                        // map canvas coordinates
                        lastTouchPoint = new PointF(mapX, mapY);
                        break;

                    case MotionEvent.ACTION_UP:
                        cursorView.setVisibility(View.INVISIBLE);
                        // With fingerLifted set, the last task to finish pushes an undo snapshot.
                        // startSelection runs even with no new strokes, so a task already running
                        // is followed by one more pass.
                        fingerLifted = true;
                        // update selection when touch is released
                        startSelection();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // only draw a stroke after a minimum delay
                        if (System.currentTimeMillis() - touchDownTime >= strokeDelayMillis && drawEnabled) {
                            cursorView.setVisibility(View.VISIBLE);

                            ((MaskActivity) getContext()).updateMenuItems(false);

                            // show progress bar on touch events
                            progressBar.setVisibility(View.VISIBLE);
                            progressBar.bringToFront();

                            // record stroke
                            fingerLifted = false;

                            // map canvas coordinates
                            PointF newPoint = new PointF(mapX, mapY);
                            // Gives instant feedback on the mask canvas. The real mask change
                            // comes later from SelectTask, whose result redraws this area.
                            maskCanvas.drawLine(lastTouchPoint.x, lastTouchPoint.y, newPoint.x, newPoint.y, strokePaint);
                            this.invalidate();

                            // save stroke for async processing
                            pendingStrokes.add(new Stroke(lastTouchPoint, newPoint, brushSize / zoom, mode));
                            lastTouchPoint = newPoint;

                            // Every drawn segment asks for a selection pass. If one is already
                            // running, this only sets pendingSelect.
                            startSelection();
                        }
                        break;
                }
            }
        }

        // Every event is consumed, so this view receives the whole gesture.
        return true;
    }

    /**
     * Color 0 with SRC clears the mask and reveals the image. The cursor turns green.
     */
    public void setSelectMode() {
        mode = Mode.SELECT;
        strokePaint.setColor(0);
        cursorView.setCircleColor(0xFF00FF00);
        // Reapplies the stroke width for the current zoom.
        setBrushSize(brushSize);
    }

    public void setEraseMode() {
        mode = Mode.ERASE;
        // Erase strokes repaint maskColor, and the cursor turns red.
        strokePaint.setColor(maskColor);
        cursorView.setCircleColor(0xFFFF0000);
        setBrushSize(brushSize);
    }

    /**
     * The cursor radius stays in view pixels because CursorView draws in view coordinates. Integer
     * division makes brush 25 a radius of 12.
     */
    public void setBrushSize(int s) {
         brushSize = s;

        strokePaint.setStrokeWidth(brushSize / zoom);
        cursorView.setCircleRadius(brushSize / 2);
    }

    public int getBrushSize() {
        return brushSize;
    }

    /**
     * Runs at most one SelectTask at a time. The task receives the current pending list, and the
     * UI thread starts a new one, so later strokes never enter a list the task is reading.
     */
    private void startSelection() {
        if(selectionInProgress) {
            // queue pending strokes if processing is already in progress
            pendingSelect = true;
        } else {
            // start new selection
            selectionInProgress = true;
            selectStrokes = pendingStrokes;
            pendingStrokes = new ArrayList<>();
            pendingSelect = false;

            // run select task
            new SelectTask().execute();
        }
    }

    /**
     * Returns the array itself, which selection passes, undo and redo keep rewriting.
     */
    public byte[] getMask() {
        return mask;
    }

    public Bitmap getCutoutBitmap() {
        return cutoutBitmap;
    }

    public boolean canUndo() {
        // undo() raises undoneSteps and redo() lowers it. The bounds are 0 to historySize - 1, so
        // historySize 3 allows 0, 1 or 2.
        return historySize > undoneSteps + 1;
    }

    public boolean canRedo() {
        return undoneSteps > 0;
    }

    /**
     * Refused while a selection runs, since SelectTask writes mask in the background. After the
     * native call rewrites mask for the new step count, the overlay is rebuilt from it.
     */
    public void undo() {
        if(canUndo() && !selectionInProgress) {
            undoneSteps++;
            OpenCVWrapperLib.popMaskLog(mask, maskHistory, mask.length, undoneSteps);
            redrawOverlay();

            ((MaskActivity)getContext()).updateMenuItems(true);
        }
    }

    public void redo() {
        if(canRedo() && !selectionInProgress) {
            undoneSteps--;
            OpenCVWrapperLib.popMaskLog(mask, maskHistory, mask.length, undoneSteps);
            redrawOverlay();

            ((MaskActivity)getContext()).updateMenuItems(true);
        }
    }

    /**
     * Rebuilds the whole overlay from mask. maskToImage fills an image-sized buffer, that buffer
     * is cut out of a maskColor layer, and the result replaces maskCanvas.
     */
    private void redrawOverlay() {
        int[] temp = new int[imageWidth * imageHeight];
        OpenCVWrapperLib.maskToImage(mask, maskAlpha, imageWidth, imageHeight, new Rect(0, 0, imageWidth, imageHeight), temp);
        overlayBitmap.setPixels(temp, 0, imageWidth, 0, 0, imageWidth, imageHeight);

        // redraw overlay
        Bitmap tempOverlay = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        tempOverlay.eraseColor(maskColor);
        Canvas tempCanvas = new Canvas(tempOverlay);
        Paint tempPaint = new Paint();
        // DST_OUT removes the maskColor layer wherever the overlay is opaque, leaving holes over
        // selected pixels.
        tempPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        tempCanvas.drawBitmap(overlayBitmap, 0, 0, tempPaint);

        Paint overlayPaint = new Paint();
        overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        // displayRect.width() / zoom is the zoom-1 width of maskBitmap. For example, 2000 at zoom
        // 2 gives 1000.
        maskCanvas.drawBitmap(tempOverlay, null, new Rect(0, 0, Math.round(displayRect.width() / zoom), Math.round(displayRect.height() / zoom)), overlayPaint);

        this.invalidate();
    }

    private void finishSelection() {
        // add mask snapshot to log
        if(maskLogDirty) {
            maskLogDirty = false;

            OpenCVWrapperLib.pushMaskLog(mask, maskHistory, mask.length, undoneSteps);
            // New snapshots drop any redo steps. For example, historySize 3 with 1 undone gives
            // min(4, 3) = 3, and size 4 with 0 undone stays at 4.
            historySize = Math.min(MAX_UNDO_STEPS, historySize + 1 - undoneSteps);
            undoneSteps = 0;
        }

        ((MaskActivity) getContext()).updateMenuItems(true);

        // hide progress bar
        progressBar.setVisibility(View.GONE);
    }

    public void setUseEdgeDetection(boolean v) {
        useEdgeDetection = v;
    }

    // set the mask overlay color
    public void setMaskColor(int col) {
        // Calls before the first layout are dropped, and the color stays unchanged, because
        // maskCanvas and displayRect do not exist yet.
        if (maskColor == col || !surfaceReady) return;

        maskColor = col;

        // update overlay w/ new mask color
        Bitmap tempOverlay = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
        tempOverlay.eraseColor(maskColor);
        Canvas tempCanvas = new Canvas(tempOverlay);
        Paint tempPaint = new Paint();
        tempPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        tempCanvas.drawBitmap(overlayBitmap, 0, 0, tempPaint);

        Paint overlayPaint = new Paint();
        overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        maskCanvas.drawBitmap(tempOverlay, null, new Rect(0, 0, Math.round(displayRect.width() / zoom), Math.round(displayRect.height() / zoom)), overlayPaint);
        this.invalidate();

        // Reruns the mode setter so that erase strokes use the new maskColor.
        if(mode==Mode.SELECT) {
            // re-update color for select mode
            setSelectMode();
        } else {
            setEraseMode();
        }
    }

    public void setProgressBar(ProgressBar pb) {
        progressBar = pb;
    }

    // listener for pinch zoom of touch screen

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            previousZoom = zoom;

            // limit zoom range
            zoom *= detector.getScaleFactor();
            // Clamps zoom to the range 1 to 10. At a limit the ratio becomes 1, and the rect is
            // left as it was.
            zoom = Math.max(minZoom, Math.min(zoom, maxZoom));

            focusX = detector.getFocusX();
            focusY = detector.getFocusY();

            float dw = displayRect.width();
            float dh = displayRect.height();

            // scale display rect around focus point
            displayRect.left = displayRect.left - (zoom / previousZoom - 1) * (focusX - displayRect.left);
            displayRect.top = displayRect.top - (zoom / previousZoom - 1) * (focusY - displayRect.top);
            displayRect.right = displayRect.left + dw * (zoom / previousZoom);
            displayRect.bottom = displayRect.top + dh * (zoom / previousZoom);

            // The width is rounded to whole pixels here. The mode setters use the unrounded
            // brushSize / zoom.
            strokePaint.setStrokeWidth(Math.round(brushSize / zoom));
            invalidate();

            // update base image position
            displayView.setDisplayRect(displayRect);
            return true;
        }
    }

    private class ScrollListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // distanceX is the previous position minus the current one, so negating it moves the
            // image with the fingers. No bounds are applied.
            displayRect.offsetTo(displayRect.left + (-distanceX), displayRect.top + (-distanceY));
            invalidate();

            // update base image position
            displayView.setDisplayRect(displayRect);
            return true;
        }
    }

    /**
     * Minimum time after ACTION_DOWN before moves draw strokes.
     */
    private static int strokeDelayMillis = 100;
    private long touchDownTime;

    /**
     * Read only by the running SelectTask, while pendingStrokes collects new strokes on the UI
     * thread.
     */
    private ArrayList<Stroke> selectStrokes;
    private ArrayList<Stroke> pendingStrokes;

    private int[] pixels;
    /**
     * Per-pixel selection state, written by native imageSelect and popMaskLog.
     */
    private byte[] mask;
    private byte[] maskAlpha;
    /**
     * Snapshot storage handed to pushMaskLog and popMaskLog.
     */
    private short[] maskHistory;
    /**
     * Display-sized mask layer at zoom 1, drawn by onDraw and written through maskCanvas.
     */
    private Bitmap maskBitmap;
    private Bitmap overlayBitmap;
    private Bitmap cutoutBitmap;

    private int imageWidth, imageHeight;

    // class for select strokes
    private class Stroke {
        public PointF start, end;
        public float width;
        public Mode mode;

        public Stroke(PointF s, PointF e, float w, Mode m) {
            start = s;
            end = e;
            width = w;
            mode = m;
        }

        /**
         * padding scales the half-width. Start (10,10), end (30,20), width 8 and padding 1 give
         * (6,6,34,24).
         */
        public RectF boundsWithPadding(float padding) {
            return new RectF(
                    Math.min(start.x, end.x) - width / 2 * padding,
                    Math.min(start.y, end.y) - width / 2 * padding,
                    Math.max(start.x, end.x) + width / 2 * padding,
                    Math.max(start.y, end.y) + width / 2 * padding
            );
        }
    }

    /**
     * Runs one selection pass: it draws the queued strokes into a stroke mask, lets native
     * imageSelect update mask over the enlarged visible area, then repaints the view on the UI
     * thread.
     */
    private class SelectTask extends AsyncTask<Void, Void, Void> {
        // Copied on the UI thread when the task is made, since scrolls and pinches change
        // displayRect while doInBackground reads it.
        private final RectF displayRect = new RectF(MaskView.this.displayRect);

        @Override
        protected Void doInBackground(Void... voids) {
            // draw strokes to mask for select algorithm
            Bitmap maskBitmap = Bitmap.createBitmap(MaskView.this.maskBitmap.getWidth(), MaskView.this.maskBitmap.getHeight(), Bitmap.Config.ALPHA_8);
            // Copying strokePaint keeps its round join and cap.
            Paint selectPaint = new Paint(strokePaint);
            selectPaint.setAntiAlias(false);
            selectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            // Alpha 0xFF marks untouched pixels, 1 marks select strokes and 0 marks erase strokes;
            // without anti-aliasing no other alpha arises.
            // ALPHA_8 keeps only that alpha byte.
            maskBitmap.eraseColor(0xFFFFFFFF);
            Canvas selectCanvas = new Canvas(maskBitmap);

            // select strokes are drawn with alpha 1, erase strokes with alpha 0
            for (int i = 0; i < selectStrokes.size(); i++) {
                Stroke s = selectStrokes.get(i);
                selectPaint.setStrokeWidth(s.width);
                selectPaint.setColor(s.mode == Mode.SELECT ? 0x01000000 : 0x00000000);

                selectCanvas.drawLine(s.start.x, s.start.y, s.end.x, s.end.y, selectPaint);
            }

            // Scales the stroke mask to the image size without filtering, so only the alpha values
            // 0, 1 and 255 survive. For example, 1000x500 becomes 2000x1000.
            Bitmap scaleMaskBitmap = Bitmap.createScaledBitmap(maskBitmap, imageWidth, imageHeight, false);

            ByteBuffer bb = ByteBuffer.allocate(scaleMaskBitmap.getByteCount());
            scaleMaskBitmap.copyPixelsToBuffer(bb);
            byte[] buf = bb.array();

            // get the visible part of displayRect
            RectF r = new RectF();
            // Clips to the part of the image visible in the view, using this task's own copy of
            // displayRect.
            r.left = Math.max(0, displayRect.left);
            r.top = Math.max(0, displayRect.top);
            r.right = Math.min(viewWidth, displayRect.right);
            r.bottom = Math.min(viewHeight, displayRect.bottom);

            // map coordinates to image
            float iScale = displayRect.width() / imageWidth;
            float mapLeft = r.left - displayRect.left;
            float mapTop = r.top - displayRect.top;
            mapLeft /= iScale;
            mapTop /= iScale;
            float mapWidth = r.width() / iScale;
            float mapHeight = r.height() / iScale;

            // expand rect dimensions 2x to include margin
            float mapCenterX = (mapLeft + mapWidth + mapLeft) / 2;
            float mapCenterY = (mapTop + mapHeight + mapTop) / 2;
            mapLeft = Math.max(0, mapCenterX - (mapCenterX - mapLeft) * 2);
            mapTop = Math.max(0, mapCenterY - (mapCenterY - mapTop) * 2);
            mapWidth *= 2;
            mapHeight *= 2;

            r.set(mapLeft, mapTop, Math.min(imageWidth, mapLeft + mapWidth), Math.min(imageHeight, mapTop + mapHeight));

            // convert selection rect to integer coordinates
            Rect selectRect = new Rect();
            r.round(selectRect);

            // run select algorithm on the expanded visible area
            Rect[] invalidRects = new Rect[1];
            invalidRects[0] = new Rect();

            // selectMode comes from the view's mode when the task runs, not from each stroke. A
            // true result means the mask changed, and invalidRects[0] is read as the changed
            // region.
            if(OpenCVWrapperLib.imageSelect(pixels, imageWidth, imageHeight, mask, buf, mode == Mode.SELECT ? 0 : 1, useEdgeDetection, selectRect, invalidRects)) {
                // Converts the whole image, not just the changed region, so the overlay always
                // matches mask.
                int[] dib = new int[imageWidth * imageHeight];
                OpenCVWrapperLib.maskToImage(mask, maskAlpha, imageWidth, imageHeight, new Rect(0, 0, imageWidth, imageHeight), dib);

                overlayBitmap.setPixels(dib, 0, imageWidth, 0, 0, imageWidth, imageHeight);

                maskLogDirty = true;

                // From image pixels to the zoom-1 mask coordinates that strokes use.
                selectionRect = new RectF(
                        invalidRects[0].left * imageScale,
                        invalidRects[0].top * imageScale,
                        invalidRects[0].right * imageScale,
                        invalidRects[0].bottom * imageScale
                );
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Cleared first so that the startSelection call below can launch the next task.
            selectionInProgress = false;

            // Builds a maskBitmap-sized layer of maskColor with the image-sized overlay scaled
            // down and cut out of it.
            Bitmap tempOverlay = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            tempOverlay.eraseColor(maskColor);
            Canvas tempCanvas = new Canvas(tempOverlay);
            Paint tempPaint = new Paint();
            tempPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            tempCanvas.drawBitmap(overlayBitmap, null, new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight()), tempPaint);

            // add pending stroke overlays that occurred during this task
            Paint strokePaint = new Paint(MaskView.this.strokePaint);
            for (int i = 0; i < pendingStrokes.size(); i++) {
                Stroke s = pendingStrokes.get(i);
                strokePaint.setStrokeWidth(s.width);
                strokePaint.setColor(s.mode == Mode.SELECT ? 0x0 : maskColor);
                tempCanvas.drawLine(s.start.x, s.start.y, s.end.x, s.end.y, strokePaint);

                // include stroke area into selection
                RectF bounds = s.boundsWithPadding(1f);
                if(selectionRect == null) {
                    selectionRect = bounds;
                } else {
                    selectionRect.union(bounds);
                }
            }

            // update mask
            Paint maskPaint = new Paint();
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            // Same size at offset 0, so the mask canvas is replaced entirely.
            maskCanvas.drawBitmap(tempOverlay, 0, 0, maskPaint);

            if (selectionRect != null) {
                // The view shows mask coordinates scaled by zoom and placed at the current
                // displayRect.
                RectF viewRect = new RectF(selectionRect.left * zoom, selectionRect.top * zoom,
                        selectionRect.right * zoom, selectionRect.bottom * zoom);
                // For example, selectionRect (100,50,200,150) at zoom 2 with rect left -500 and
                // top 250 becomes (-300,350,-100,550).
                viewRect.offset(MaskView.this.displayRect.left, MaskView.this.displayRect.top);
                Rect dirtyRect = new Rect();
                viewRect.round(dirtyRect);
                MaskView.this.invalidate(dirtyRect);
            }

            // re-run select after complete if any pending actions occurred during task
            if (pendingSelect) {
                startSelection();
            } else if(fingerLifted){
                finishSelection();
            }
        }
    }

    /**
     * The mode chooses stroke colors, the cursor color and the selectMode argument passed to
     * imageSelect.
     */
    private enum Mode {
        SELECT, ERASE, HAIRBRUSH
    }

    /**
     * Number of snapshots stepped back from the newest one, reset to 0 by each new push.
     */
    private int undoneSteps;
    /**
     * Number of snapshots kept, capped at MAX_UNDO_STEPS.
     */
    private int historySize;
    private static int MAX_UNDO_STEPS = 4;
    /**
     * True from startSelection until onPostExecute, and it also blocks undo and redo.
     */
    private boolean selectionInProgress = false;
    private boolean pendingSelect = false;
    /**
     * Starts true. It is false while a drag is drawing and true again after ACTION_UP.
     */
    private boolean fingerLifted = true;
    /**
     * Set by a pass that changed the mask and cleared when its snapshot is pushed.
     */
    private boolean maskLogDirty = false;

    private boolean useEdgeDetection = true;

    private int maskColor;

    /**
     * Previous stroke point in mask coordinates, reset on each ACTION_DOWN.
     */
    private PointF lastTouchPoint;
}
