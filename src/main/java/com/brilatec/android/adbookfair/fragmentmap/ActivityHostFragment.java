package com.brilatec.android.adbookfair.fragmentmap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;

/**
 * Embeds a whole Activity inside a Fragment through a LocalActivityManager.
 */
public abstract class ActivityHostFragment extends LocalActivityManagerFragment {

	/**
	 * This method is called when this Fragment's view is created.<br>
	 * Based on the Activity to be hosted in this Fragment 
	 * (returned by {@link #getActivityClass()}), a new 
	 * Intent is created.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){

		// The "hosted" tag makes the manager reuse an existing activity with that tag, so a
		// recreated view gets the same window.
		final Intent intent = new Intent(getActivity(), getActivityClass());
		// Here we're using 'hosted' as an Activity tag
		final Window window = getLocalActivityManager().startActivity("hosted",
				intent);
		final View view = window != null ? window.getDecorView() : null;
		if(view != null){
			// The decor view may still be attached from an earlier onCreateView; a view with a
			// parent cannot be returned for a new container.
			ViewParent parent = view.getParent();
			if ( parent != null ) {
			    ((ViewGroup)parent).removeView(view);
			}
			view.setVisibility(View.VISIBLE);
			view.setFocusableInTouchMode(true);
			// Lets children inside the hosted activity take focus before the decor view does.
			if (view instanceof ViewGroup) {
				((ViewGroup) view).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
			}
		}
		// Returns null when the activity could not be started.
		return view;
	}

	/**
	 * The Activity which will be hosted in this Fragment.
	 * @return the activity
	 */
	protected abstract Class<? extends Activity> getActivityClass();

	/**
	 * @return the hosted Activity (which has the tag 'hosted').
	 */
	public Activity getHostedActivity() {
		return getLocalActivityManager().getActivity("hosted");
	}
}
