/*
 * A half-transparent view that draws one filled circle as a brush cursor. Callers set its color,
 * radius and position. It starts invisible, with radius 0, at the origin.
 */
package com.ralranix.imageeraser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class CursorView extends View {
    public CursorView(Context context) {
        super(context);

        setAlpha(0.5f);
        cursorPaint = new Paint();
        cursorX = 0;
        cursorY = 0;
        cursorRadius = 0;

        this.setVisibility(View.INVISIBLE);
    }

    public void setCursorPosition(float x, float y) {
        cursorX = x;
        cursorY = y;

        // Requests a redraw, so the circle follows each position update.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        canvas.drawCircle(cursorX, cursorY, cursorRadius, cursorPaint);
        canvas.restore();
    }

    public void setCircleColor(int col) {
        cursorPaint.setColor(col);
    }

    /**
     * Does not invalidate the view, so a new radius shows only on the next redraw, for example
     * after setCursorPosition.
     */
    public void setCircleRadius(int rad) {
        cursorRadius = rad;
    }

    private Paint cursorPaint;
    private float cursorX, cursorY;
    private float cursorRadius;
}
