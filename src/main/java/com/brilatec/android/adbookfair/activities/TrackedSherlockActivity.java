package com.brilatec.android.adbookfair.activities;

/**
 * Base of the screens with a support action bar (the status-bar tinting bases and the media
 * pickers build on it); everything it offers comes from {@link TrackedActivity}.
 */
public class TrackedSherlockActivity extends TrackedActivity {
}
