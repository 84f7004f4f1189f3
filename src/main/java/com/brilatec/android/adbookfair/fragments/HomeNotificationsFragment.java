/*
 * Notifications screen with two tabs, all notifications and announcements, kept in step with a
 * ViewPager through TabsAdapter. onCreate resolves the tab labels and colors. onCreateView reads
 * the event id and menu flag from the host intent, sets up the TabHost, and builds the tabs now or
 * leaves them for setUserVisibleHint when the fragment becomes visible. Tab changes move the pager
 * and restyle the indicators, and guests are moved to announcements.
 */
package com.brilatec.android.adbookfair.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.KitkatStatusBarActivity;
import com.brilatec.android.adbookfair.adapter.TabsAdapter;
import com.brilatec.android.adbookfair.userstatus.UserStatus;
import com.brilatec.android.adbookfair.util.MixpanelUtil;

import org.json.JSONObject;

public class HomeNotificationsFragment extends TrackedFragment implements TabHost.OnTabChangeListener {

    /**
     * isCalledFromMenu forces the tabs to be built in onCreateView; isHomeNotificationVisible
     * keeps setUserVisibleHint tracking and building only once.
     */
    protected boolean isCalledFromMenu, isHomeNotificationVisible;
    protected boolean isHomeNotificationLoaded;
    private String eventId;
    TextView toolbarTitle;
    TabHost mTabHost;
    TabsAdapter mTabsAdapter;
    ViewPager mViewPager;
    private int dark_gray, gray_main;
    /**
     * The labels double as tab tags, so onTabChanged compares the tag with them to choose the
     * highlight.
     */
    private String NOTIFICATION, ANNOUNCEMENTS;

    public static HomeNotificationsFragment newInstance() {
        Bundle args = new Bundle();
        HomeNotificationsFragment fragment = new HomeNotificationsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dark_gray = getResources().getColor(R.color.tab_inactive);
        gray_main = getResources().getColor(R.color.white);
        NOTIFICATION = getString(R.string.all);
        ANNOUNCEMENTS = getString(R.string.announcements).toUpperCase();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // The host must be a KitkatStatusBarActivity, or this cast throws.
        final KitkatStatusBarActivity ac = (KitkatStatusBarActivity) getActivity();
        View mainView = inflater.inflate(R.layout.fragment_home_notification, container, false);
        eventId = ac.getIntent().getStringExtra(getString(R.string.event_id));
        isCalledFromMenu = ac.getIntent().getBooleanExtra(getString(R.string.is_called_from_menu), false);
        toolbarTitle = (TextView) mainView.findViewById(R.id.toolbar_collapsed_title);

        setTitle(ac.getResources().getString(R.string.notifications));


        mTabHost = (TabHost) mainView.findViewById(android.R.id.tabhost);
        mTabHost.setup();
        mViewPager = (ViewPager) mainView.findViewById(R.id.pager);
        mTabHost.setOnTabChangedListener(this);
        mTabHost.getTabWidget().setDividerDrawable(null);

        // From the menu, the tabs are always built. Otherwise they are built only if not yet built
        // on this instance, since isHomeNotificationLoaded outlives a recreated view.
        if (isCalledFromMenu)
            buildNotificationTabs();
        else if (!isHomeNotificationLoaded) {
            buildNotificationTabs();
        }
        return mainView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This hint can arrive before an activity exists, hence the null check. Mixpanel failures
        // are swallowed so that tracking cannot stop the tabs from being built.
        if (isVisibleToUser && !isHomeNotificationVisible
                && getActivity() != null && !isHomeNotificationLoaded) {
            try {
                MixpanelUtil mixpanel = new MixpanelUtil(getActivity());
                JSONObject props = new JSONObject();
                props.put("Event ID", eventId);
                mixpanel.trackEvent("Notifications List View", props);
            } catch (Exception e) {
            }
            buildNotificationTabs();
            isHomeNotificationVisible = true;
        }
    }

    /**
     * Does nothing while detached. Adds ALL at index 0 and announcements at index 1, highlights
     * index 0, and marks the tabs as loaded only after building them.
     */
    protected void buildNotificationTabs() {
        if (isAdded()) {
            NotificationFragment notificationFragment = new NotificationFragment();
            NotificationAnnouncementFragment announcementFragment = new NotificationAnnouncementFragment();

            mTabsAdapter = new TabsAdapter(getActivity(), mTabHost, mViewPager);
            mTabsAdapter.addTab(setIndicator(mTabHost.newTabSpec(NOTIFICATION)), notificationFragment.getClass(), null);
            mTabsAdapter.addTab(setIndicator(mTabHost.newTabSpec(ANNOUNCEMENTS)), announcementFragment.getClass(), null);

            updateTabsView(1, 0);
            isHomeNotificationLoaded = true;
            if (UserStatus.getInstance(getActivity()).isGuest()) {
                // Guest users are sent to announcements (index 1) by calling the adapter's
                // page-selection handler directly.
                mTabsAdapter.onPageSelected(1);
            }
        }
    }


    public void setTitle(String notification) {
        toolbarTitle.setText(notification);
    }

    public String getEventId() {
        return eventId;
    }

    /**
     * The indicator's title is the spec's tag, which is the label given to newTabSpec.
     */
    public TabHost.TabSpec setIndicator(TabHost.TabSpec spec) {
        View tabIndicator = LayoutInflater.from(getActivity()).inflate(R.layout.timeline_tabs_indicator, null);
        TextView title = (TextView) tabIndicator.findViewById(R.id.tab_title);
        title.setText(spec.getTag());

        return spec.setIndicator(tabIndicator);
    }

    /**
     * The first index is the tab to dim and the second the tab to highlight; if the dimmed tab has
     * no view yet, nothing changes. For example, updateTabsView(0, 1) hides the line and greys
     * ALL, then shows the line and a white title on announcements.
     */
    public void updateTabsView(int idxNonSelectedTab, int idxSelectedTab) {

        View nonSelectedTab = mTabHost.getTabWidget().getChildTabViewAt(idxNonSelectedTab);
        if (nonSelectedTab != null) {
            nonSelectedTab.findViewById(R.id.indic_line).setVisibility(View.GONE);
            ((TextView) nonSelectedTab.findViewById(R.id.tab_title)).setTextColor(dark_gray);

            View selectedTab = mTabHost.getTabWidget().getChildTabViewAt(idxSelectedTab);
            selectedTab.findViewById(R.id.indic_line).setVisibility(View.VISIBLE);
            ((TextView) selectedTab.findViewById(R.id.tab_title)).setTextColor(gray_main);
        }

    }


    @Override
    public void onTabChanged(String tabId) {
        // The tab host's index drives the pager so both show the same page, and the tag picks
        // which indicator is highlighted.
        int pos = mTabHost.getCurrentTab();
        mViewPager.setCurrentItem(pos);
        if (tabId.equals(NOTIFICATION)) {
            updateTabsView(1, 0);
        } else if (tabId.equals(ANNOUNCEMENTS)) {
            updateTabsView(0, 1);
        }
    }

    /**
     * Delegates to the fragment the adapter currently shows; mTabsAdapter stays null until
     * buildNotificationTabs has run.
     */
    @Override
    public void goToTop() {
        mTabsAdapter.getCurrentFragment().goToTop();
    }
}
