package com.brilatec.android.adbookfair.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The wrapping tag chips of a recommended agenda section; behaves like {@link AttendeeTagView}.
 */
public class TagView extends AttendeeTagView {

    /**
     * Declared here so callers can name TagView.OnTagSelectListener; it adds no methods.
     */
    public interface OnTagSelectListener extends AttendeeTagView.OnTagSelectListener {
    }

    public TagView(Context context) {
        super(context);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
