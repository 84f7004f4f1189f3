/*
 * Creates its LocalActivityManager in onCreate, restoring the manager's state from the fragment's
 * saved Bundle, and saves that state back in onSaveInstanceState. Each later lifecycle callback
 * first runs the fragment's own step and then the manager's matching dispatch, so the manager must
 * exist before any of them.
 */
package com.brilatec.android.adbookfair.fragmentmap;

import android.app.LocalActivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Fragment that owns a LocalActivityManager and passes its own lifecycle on to it, so activities
 * started through the manager live and die with the fragment.
 */
@SuppressWarnings("deprecation")
public class LocalActivityManagerFragment extends Fragment {

    private static final String KEY_STATE_BUNDLE = "localActivityManagerState";

    private LocalActivityManager mLocalActivityManager;

    protected LocalActivityManager getLocalActivityManager() {
        return mLocalActivityManager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle state = null;
        // On first creation there is no saved Bundle and the manager is created with null state.
        if (savedInstanceState != null) {
            state = savedInstanceState.getBundle(KEY_STATE_BUNDLE);
        }
        // true puts the manager in single mode, which keeps at most one of its activities resumed.
        mLocalActivityManager = new LocalActivityManager(getActivity(), true);
        mLocalActivityManager.dispatchCreate(state);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle(KEY_STATE_BUNDLE, mLocalActivityManager.saveInstanceState());
    }

    @Override
    public void onResume() {
        super.onResume();
        mLocalActivityManager.dispatchResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Whether the host activity is finishing tells the embedded activities if this pause is
        // final.
        mLocalActivityManager.dispatchPause(getActivity().isFinishing());
    }

    @Override
    public void onStop() {
        super.onStop();
        mLocalActivityManager.dispatchStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLocalActivityManager.dispatchDestroy(getActivity().isFinishing());
    }
}
