package com.brilatec.android.adbookfair.activities;

import android.support.v4.app.Fragment;
import com.brilatec.android.adbookfair.fragments.HTMLContentFragment;

/**
 * Menu or card item html_content: HTMLContentFragment shows the item's HTML (KEY_ITEM_MENU).
 */
public class HTMLContentActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new HTMLContentFragment();
    }
}
