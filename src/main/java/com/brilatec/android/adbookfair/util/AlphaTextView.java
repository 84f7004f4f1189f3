package com.brilatec.android.adbookfair.util;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * TextView whose text and background can be faded (inactive day buttons) through a public
 * onSetAlpha, 0 transparent to 255 opaque, leaving the view's own alpha alone.
 */
public class AlphaTextView extends AppCompatTextView {

    public AlphaTextView(Context context) {
        super(context);
    }

    public AlphaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlphaTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returning true tells View that the alpha was applied here, so it does not fade the view a
     * second time.
     */
    @Override
    public boolean onSetAlpha(int alpha) {
        setTextColor(getTextColors().withAlpha(alpha));
        setHintTextColor(getHintTextColors().withAlpha(alpha));
        setLinkTextColor(getLinkTextColors().withAlpha(alpha));
        if (getBackground() != null) {
            // mutate() keeps the change off other views that share the same drawable state.
            getBackground().mutate().setAlpha(alpha);
        }
        return true;
    }
}
