package com.brilatec.android.adbookfair;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run Android's own code under Robolectric: Robolectric's default TabHost shadow looks its TabWidget
 * up in the activity, which fails for a TabHost inflated in a fragment's onCreateView (HomeNotificationsFragment).
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** The tab specs the TabHost builds keep their indicators and contents in Android's own fields too. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
