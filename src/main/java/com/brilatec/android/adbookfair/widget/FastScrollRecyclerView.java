/*
 * RecyclerView that draws a rounded thumb along its right edge over its children and lets a drag
 * near that edge jump through the list. draw places the thumb from the scroll offset.
 * onInterceptTouchEvent claims a down near the edge and sets the dragging flag, and onTouchEvent
 * then maps the finger's height to an adapter position until the gesture ends. Both the thumb and
 * the claim are skipped while the content fits the view.
 */
package com.brilatec.android.adbookfair.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;

/**
 * RecyclerView with a thumb along its end edge (for long sticker and emoji grids): the thumb
 * shows where the list is, and dragging it jumps through the list.
 */
public class FastScrollRecyclerView extends RecyclerView {

    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF thumb = new RectF();
    private final float thumbWidth;
    private final float thumbHeight;
    private boolean dragging;

    public FastScrollRecyclerView(Context context) {
        this(context, null);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        thumbWidth = dp(6);
        thumbHeight = dp(48);
        thumbPaint.setColor(Color.argb(160, 0, 0, 0));
        setWillNotDraw(false);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private boolean canFastScroll() {
        // False before layout (height 0) and whenever the content is no taller than the view.
        return computeVerticalScrollRange() > getHeight() && getHeight() > 0;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!canFastScroll()) {
            return;
        }
        float scrollable = computeVerticalScrollRange() - computeVerticalScrollExtent();
        // Example: range 2000, extent 500 and offset 750 give 0.5; with height 500 and a 48 px
        // thumb, the thumb top is 226.
        float fraction = scrollable <= 0 ? 0 : computeVerticalScrollOffset() / scrollable;
        float top = fraction * (getHeight() - thumbHeight);
        thumb.set(getWidth() - thumbWidth, top, getWidth(), top + thumbHeight);
        canvas.drawRoundRect(thumb, thumbWidth / 2, thumbWidth / 2, thumbPaint);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The claim zone is four thumb widths (24 dp) from the right edge at any height, not only
        // over the thumb itself.
        if (event.getAction() == MotionEvent.ACTION_DOWN && canFastScroll()
                && event.getX() >= getWidth() - thumbWidth * 4) {
            dragging = true;
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Finger height over view height, clamped to 0..1 so drags past either end stop at
                // the first or last item.
                scrollToFraction(Math.max(0f, Math.min(1f, event.getY() / getHeight())));
                return true;
            // Up, cancel or any other action ends the drag and returns touches to normal
            // scrolling.
            default:
                dragging = false;
                return true;
        }
    }

    private void scrollToFraction(float fraction) {
        Adapter adapter = getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        // Example: 101 items at fraction 0.25 give position 25; invalidate then redraws the thumb.
        int position = Math.round(fraction * (adapter.getItemCount() - 1));
        scrollToPosition(position);
        invalidate();
    }
}
