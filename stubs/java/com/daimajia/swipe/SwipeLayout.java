/*
 * Stand-in for AndroidSwipeLayout's SwipeLayout: a FrameLayout whose last child (the surface) is
 * dragged left to reveal the first child (the bottom view, laid at the right edge), as the note
 * rows use it; a drag past half the bottom view's width leaves it open, a shorter one closes it.
 */
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Lays the bottom view at the right edge and slides only the surface by translation. The library's
 * SwipeLayout drags through ViewDragHelper, with several drag edges, show modes and swipe
 * listeners, none of which this stub offers.
 */
public class SwipeLayout extends FrameLayout {

    private final int touchSlop;
    private float downX;
    private float startTranslation;
    private boolean dragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    public View getBottomView() {
        return getChildCount() < 2 ? null : getChildAt(0);
    }

    /**
     * Jumps straight to the end position, where the library's open() and close() animate by
     * default.
     */
    public void open() {
        if (getBottomView() != null) getSurfaceView().setTranslationX(-getBottomView().getWidth());
    }

    public void close() {
        if (getSurfaceView() != null) getSurfaceView().setTranslationX(0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View bottomView = getBottomView();
        if (bottomView != null) {
            int width = right - left;
            bottomView.layout(width - bottomView.getMeasuredWidth(), bottomView.getTop(), width, bottomView.getBottom());
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The surface takes the taps, so the bottom view under it can't be hit while closed;
        // a tap on the surface is this layout's click.
        if (getBottomView() != null) {
            getSurfaceView().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performClick();
                }
            });
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (getBottomView() == null) return false;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startDrag(event);
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(event.getX() - downX) > touchSlop) {
            dragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getBottomView() == null) return super.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            startDrag(event);
        } else if (action == MotionEvent.ACTION_MOVE && !dragging && Math.abs(event.getX() - downX) > touchSlop) {
            dragging = true;
        }
        if (!dragging) {
            super.onTouchEvent(event);
            return true;
        }
        int bottomWidth = getBottomView().getWidth();
        float translation = Math.max(-bottomWidth, Math.min(0, startTranslation + event.getX() - downX));
        if (action == MotionEvent.ACTION_MOVE) {
            getSurfaceView().setTranslationX(translation);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            if (translation < -bottomWidth / 2f) open(); else close();
        }
        return true;
    }

    private void startDrag(MotionEvent event) {
        downX = event.getX();
        startTranslation = getSurfaceView().getTranslationX();
        dragging = false;
    }
}
