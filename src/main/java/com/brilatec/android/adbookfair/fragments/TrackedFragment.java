/*
 * Base fragment that keeps its instance across configuration changes and starts screen tracking
 * when its menu becomes visible. It also offers helpers that act only while attached to an
 * activity.
 */
package com.brilatec.android.adbookfair.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.brilatec.android.adbookfair.util.TrackingUtils;
import com.brilatec.android.adbookfair.util.UtilFunctions;

public class TrackedFragment extends Fragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained instances keep their fields, such as a loaded list, when the activity is
        // recreated.
        setRetainInstance(true);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Tracking starts each time the flag turns true, for example when a view pager makes this
        // page current; hiding does not stop it here.
        if (menuVisible) {
            TrackingUtils.startFragmentTracking(getActivity());
        }
    }

    protected boolean isNetworkAvailable() {
        // Reports no network while detached, because there is no activity to query.
        if (isAdded())
            return UtilFunctions.isNetworkAvailable(getActivity());
        return false;
    }

    protected void noInternetMessage() {
        if (isAdded())
            UtilFunctions.noInternetMessage(getActivity());
    }

    protected void closeKeyboard() {
        if (isAdded()) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                View view = getActivity().getWindow().getCurrentFocus();
                if (view != null)
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Does nothing by default; subclasses can override it.
     */
    public void goToTop() {
    }

}
