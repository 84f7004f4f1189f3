/*
 * Builds the fragments for the home pager, one per bottom tab, chosen by each tab's type string,
 * and serves them to FragmentStatePagerAdapter. The constructor maps each known type to a newly
 * created fragment and removes unknown types from the caller's list, so tabs and fragments stay
 * aligned by index. With no tabs it falls back to five default pages. setPrimaryItem keeps
 * currentFragment pointed at the page the pager is showing, which getCurrentFragment returns.
 */
package com.brilatec.android.adbookfair.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import com.brilatec.android.adbookfair.activities.EventDetailsActivity;
import com.brilatec.android.adbookfair.configurations.entities.BottomTabItem;
import com.brilatec.android.adbookfair.fragments.AgendaContainerFragment;
import com.brilatec.android.adbookfair.fragments.AgendaTracksFragment;
import com.brilatec.android.adbookfair.fragments.AttendeesListFragment;
import com.brilatec.android.adbookfair.fragments.EventExhibitorsFragment;
import com.brilatec.android.adbookfair.fragments.EventPartnersFragment;
import com.brilatec.android.adbookfair.fragments.EventSponsorsFragment;
import com.brilatec.android.adbookfair.fragments.HomeFeedsFragment;
import com.brilatec.android.adbookfair.fragments.HomeMenuFragment;
import com.brilatec.android.adbookfair.fragments.HomeNotificationsFragment;
import com.brilatec.android.adbookfair.fragments.MessagesListFragment;
import com.brilatec.android.adbookfair.fragments.SpeakersListFragment;
import com.brilatec.android.adbookfair.fragments.TabbedExhibitorsFragment;
import com.brilatec.android.adbookfair.fragments.TrackedFragment;
import com.brilatec.android.adbookfair.fragments.VenueWebViewFragment;
import com.brilatec.android.adbookfair.fragments.WebViewFragment;
import com.brilatec.android.adbookfair.leadscanning.leadslist.LeadsFragmentContainer;
import com.brilatec.android.adbookfair.notetaking.notelist.NoteListFragment;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends FragmentStatePagerAdapter {
    /**
     * Filled in the constructor; getItem and getCount read from it.
     */
    protected ArrayList<TrackedFragment> fragments = new ArrayList<>();
    /**
     * Set by setPrimaryItem to the page the pager is currently showing; it is null until the first
     * call.
     */
    private TrackedFragment currentFragment;
    /**
     * Points at the home page fragment when a home tab exists or the default pages are used. With
     * several home tabs the last one is kept, and with tabs but no home tab the constructor leaves
     * it null.
     */
    public EventDetailsActivity eventDetailsActivity;

    public HomeAdapter(FragmentManager fm, List<BottomTabItem> bottomTabItems, String eventId) {
        super(fm);
        // Each type is compared by calling equals on getType, so a tab with a null type throws
        // NullPointerException.
        if (bottomTabItems.size() > 0) {
            for (int i = 0; i < bottomTabItems.size(); i++) {
                BottomTabItem bottomTabItem = bottomTabItems.get(i);
                if (bottomTabItem.getType().equals("home")) {
                    fragments.add(eventDetailsActivity = EventDetailsActivity.newInstance());
                } else if (bottomTabItem.getType().equals("feed")) {
                    fragments.add(HomeFeedsFragment.newInstance());
                } else if (bottomTabItem.getType().equals("notifications")) {
                    fragments.add(HomeNotificationsFragment.newInstance());
                } else if (bottomTabItem.getType().equals("messages")) {
                    fragments.add(MessagesListFragment.newInstance());
                } else if (bottomTabItem.getType().equals("menu")) {
                    fragments.add(HomeMenuFragment.newInstance());
                } else if (bottomTabItem.getType().equals("exhibitors")) {
                    EventExhibitorsFragment eventExhibitorsFragment = EventExhibitorsFragment.newInstance(false);
                    // The exhibitors page receives its tab item through setBaseMenuItem after
                    // creation, whereas tabbed_exhibitors takes it in newInstance.
                    eventExhibitorsFragment.setBaseMenuItem(bottomTabItem);
                    fragments.add(eventExhibitorsFragment);
                } else if (bottomTabItem.getType().equals("interactive_map")) {
                    fragments.add(VenueWebViewFragment.newInstance());
                } else if (bottomTabItem.getType().equals("speakers")) {
                    fragments.add(SpeakersListFragment.newInstance(false));
                } else if (bottomTabItem.getType().equals("tabbed_exhibitors")) {
                    fragments.add(TabbedExhibitorsFragment.newInstance(bottomTabItem, false));
                } else if (bottomTabItem.getType().equals("attendees")) {
                    fragments.add(AttendeesListFragment.newInstance(false));
                } else if (bottomTabItem.getType().equals("agenda_tracks")) {
                    // agenda_tracks and browser read the tab's value id, and browser falls back to
                    // an empty string when that id is empty.
                    fragments.add(AgendaTracksFragment.newInstance(eventId, "", bottomTabItem.getValueId(), false));
                } else if (bottomTabItem.getType().equals("agenda")) {
                    fragments.add(AgendaContainerFragment.newInstance(false));
                } else if (bottomTabItem.getType().equals("sponsors")) {
                    fragments.add(EventSponsorsFragment.newInstance(eventId, ""));
                } else if (bottomTabItem.getType().equals("partners")) {
                    fragments.add(EventPartnersFragment.newInstance(eventId, ""));
                } else if (bottomTabItem.getType().equals("browser")) {
                    fragments.add(WebViewFragment.newInstance(false, UtilFunctions.stringIsNotEmpty(bottomTabItem.getValueId()) ? bottomTabItem.getValueId() : ""));
                } else if (bottomTabItem.getType().equals("note_taking")) {
                    fragments.add(new NoteListFragment());
                } else if (bottomTabItem.getType().equals("lead_scanning")) {
                    fragments.add(new LeadsFragmentContainer());
                } else {
                    // Unknown types are logged and removed from the caller's list. For types home,
                    // unknown, feed, the list becomes home, feed and two fragments are made,
                    // matching index for index.
                    Log.e("HomeAdapter: ", bottomTabItem.getType());
                    Log.e("HomeAdapter: ", "counter" + i);
                    bottomTabItems.remove(i);
                    // stay on the same index, the next item has shifted into it
                    i--;
                }
            }
        } else {
            // With no tabs there are five default pages: EventDetailsActivity, HomeFeedsFragment,
            // HomeNotificationsFragment, MessagesListFragment and HomeMenuFragment. The caller's
            // empty list stays empty.
            fragments.add(eventDetailsActivity = new EventDetailsActivity());
            fragments.add(new HomeFeedsFragment());
            fragments.add(new HomeNotificationsFragment());
            fragments.add(new MessagesListFragment());
            fragments.add(HomeMenuFragment.newInstance());
        }
    }

    @Override
    public TrackedFragment getItem(int position) {
        TrackedFragment fragment = fragments.get(position);
        return this.fragments.get(position);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (getCurrentFragment() != object) {
            currentFragment = ((TrackedFragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }

    /**
     * Returns the page most recently made primary, or null before the pager has set one.
     */
    public TrackedFragment getCurrentFragment() {
        return currentFragment;
    }
}
