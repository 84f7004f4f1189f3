/*
 * Subclass of the library search view whose only added behaviour is that every instance-state save
 * first resets the query text size to 14, then defers to the superclass.
 */
package com.brilatec.android.adbookfair.widget;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;

public class FloatingSearchView extends com.arlib.floatingsearchview.FloatingSearchView {
    public FloatingSearchView(Context context) {
        super(context, null);
    }

    public FloatingSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        setQueryTextSize(14);
        return super.onSaveInstanceState();
    }
}
