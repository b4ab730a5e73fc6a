/*
 * Draws a single bitmap stretched into a rectangle set by the caller, and draws nothing until both
 * have been supplied.
 */
package com.ralranix.imageeraser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class DisplayView extends View {

    private String TAG = "DisplayView";
    private Bitmap displayBitmap;
    private RectF displayRect;

    public DisplayView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Does not invalidate, so a new bitmap appears at the next redraw, for example after
     * setDisplayRect.
     */
    public void setDisplayBitmap(Bitmap bitmap) {
        displayBitmap = bitmap;
    }

    public void setDisplayRect(RectF rect) {
        displayRect = rect;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        canvas.save();

        if (displayBitmap != null && displayRect != null) {
            // A null source rectangle scales the whole bitmap into displayRect.
            canvas.drawBitmap(displayBitmap, null, displayRect, new Paint());
        }

        canvas.restore();
    }

}
