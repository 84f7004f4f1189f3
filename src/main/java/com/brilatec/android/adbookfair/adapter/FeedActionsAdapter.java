/*
 * Supplies the pages of the feed action pager: posting, checking in and, when polls are enabled in
 * the active configuration, adding a poll. Each page is created with the fromSession flag copied
 * into its fromsession field, and getCount decides whether the poll page exists.
 */
package com.brilatec.android.adbookfair.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.brilatec.android.adbookfair.activities.AddPollActivity;
import com.brilatec.android.adbookfair.activities.AddPostActivity;
import com.brilatec.android.adbookfair.activities.CheckInActivity;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;

public class FeedActionsAdapter  extends FragmentPagerAdapter {

	/**
	 * Copied into the fromsession field of each page that getItem creates.
	 */
	boolean fromSession;
	String eventId;
	Context context;
	
	public FeedActionsAdapter(FragmentManager fm, Context context,String eventId, boolean fromSession) {
		super(fm);
		this.eventId=eventId;
		this.fromSession=fromSession;
		this.context=context;
	}

	@Override
	public Fragment getItem(int i) {
		// Position 0 is the post page, 1 the check-in page and 2 the poll page; any other position
		// gets an empty Fragment.
		switch (i) {
		case 0: 
			AddPostActivity addPostFragment=new AddPostActivity();
            addPostFragment.fromsession=fromSession;
			return addPostFragment;
		case 1: 
			CheckInActivity checkInFragment=new CheckInActivity();
            checkInFragment.fromsession=fromSession;
			return checkInFragment;
		case 2:
			AddPollActivity addPollActivity = new AddPollActivity();
			addPollActivity.fromsession = fromSession;
			return addPollActivity;
		default:
			return new Fragment();

		}

	}

	@Override
	public int getCount() {
		// Returning 2 leaves out position 2, so the pager never requests the poll page when polls
		// are off.
		if (AppConfiguration.getInstance().getActiveConfiguration()
				.getFeatures().getEnabled().isPolls()) {
			return 3;
		} else {
			return 2;
		}
	}

}
