package com.brilatec.android.adbookfair.widget;

import android.view.View;

/**
 * Called when a mention, hashtag or link inside a {@link LinkEnabledTextView} is tapped; the
 * clicked text keeps its leading @ or #.
 */
public interface TextLinkClickListener {

    /**
     * textView is the view whose text held the tapped link.
     */
    void onTextLinkClick(View textView, String clickedString);
}
