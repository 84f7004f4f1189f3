package com.brilatec.android.adbookfair.activities;

import android.support.v4.app.Fragment;
import com.brilatec.android.adbookfair.fragments.AskMultipleUsersFragment;

/**
 * Menu or card item ask_multiple_users: AskMultipleUsersFragment lists the configured users to message (KEY_ITEM_MENU).
 */
public class AskMultipleUsersActivity extends FragmentHostActivity {

    @Override
    protected Fragment createFragment() {
        return new AskMultipleUsersFragment();
    }
}
