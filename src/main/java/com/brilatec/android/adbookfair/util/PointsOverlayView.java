/*
 * Paints a filled yellow circle of radius 10 pixels at each point passed to setPoints, over the
 * view's own content.
 */
package com.brilatec.android.adbookfair.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

public class PointsOverlayView extends View {

    private Paint paint;
    PointF[] points;

    public PointsOverlayView(Context context) {
        super(context);
        init();
    }

    public PointsOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PointsOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Every constructor calls this, so the paint exists before the first draw.
     */
    private void init() {
        paint = new Paint();
        paint.setColor(Color.YELLOW);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setPoints(PointF[] points) {
        this.points = points;
        // Schedules a redraw so the new points appear.
        invalidate();
    }

    /**
     * A non-empty array is replaced with an empty one; a null or already empty array is left as it
     * is.
     */
    public void clearPoints() {
        if (points != null && points.length > 0) {
            points = new PointF[]{};
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Runs first so the circles are painted on top of the view's own drawing.
        super.draw(canvas);
        if (points != null) {
            for (PointF point : points) {
                canvas.drawCircle(point.x, point.y, 10, paint);
            }
        }
    }
}
