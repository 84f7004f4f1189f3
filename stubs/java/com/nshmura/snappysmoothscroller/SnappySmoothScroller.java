/*
 * Stand-in for snappysmoothscroller's SnappySmoothScroller: a smooth scroll to a position that
 * ends with the item centred, reaching it within the seek duration and settling within the snap
 * duration (milliseconds).
 */
package com.nshmura.snappysmoothscroller;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearSmoothScroller;

/**
 * Always centres the target and ignores the snap preference passed in, where the library can also
 * snap to the start, the end or the nearest visible edge.
 */
public class SnappySmoothScroller extends LinearSmoothScroller {

    public interface ScrollVectorDetector {
        PointF computeScrollVectorForPosition(int targetPosition);
    }

    private final ScrollVectorDetector scrollVectorDetector;
    private final int snapDuration;
    private final int seekDuration;

    private SnappySmoothScroller(Context context, Builder builder) {
        super(context);
        setTargetPosition(builder.position);
        this.scrollVectorDetector = builder.scrollVectorDetector;
        this.snapDuration = builder.snapDuration;
        this.seekDuration = builder.seekDuration;
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        return scrollVectorDetector != null ? scrollVectorDetector.computeScrollVectorForPosition(targetPosition) : null;
    }

    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
    }

    @Override
    protected int calculateTimeForScrolling(int dx) {
        int time = super.calculateTimeForScrolling(dx);
        return seekDuration > 0 ? Math.min(time, seekDuration) : time;
    }

    @Override
    protected int calculateTimeForDeceleration(int dx) {
        return snapDuration > 0 ? snapDuration : super.calculateTimeForDeceleration(dx);
    }

    public static class Builder {
        private int position;
        private int snapDuration;
        private int seekDuration;
        private ScrollVectorDetector scrollVectorDetector;

        /** Only CENTER exists, which this scroller always does. */
        public Builder setSnapType(SnapType snapType) {
            return this;
        }

        public Builder setPosition(int position) {
            this.position = position;
            return this;
        }

        public Builder setSnapDuration(int snapDuration) {
            this.snapDuration = snapDuration;
            return this;
        }

        public Builder setSeekDuration(int seekDuration) {
            this.seekDuration = seekDuration;
            return this;
        }

        public Builder setScrollVectorDetector(ScrollVectorDetector scrollVectorDetector) {
            this.scrollVectorDetector = scrollVectorDetector;
            return this;
        }

        public SnappySmoothScroller build(Context context) {
            return new SnappySmoothScroller(context, this);
        }
    }
}
