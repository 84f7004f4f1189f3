package com.brilatec.android.adbookfair.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationViewPager;
import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.adapter.HomeAdapter;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.ConfigurationObject;
import com.brilatec.android.adbookfair.configurations.ConfigurationReloadListener;
import com.brilatec.android.adbookfair.configurations.entities.BottomTabItem;
import com.brilatec.android.adbookfair.data.EventApiV2;
import com.brilatec.android.adbookfair.data.User;
import com.brilatec.android.adbookfair.fragments.EventActionsFragment;
import com.brilatec.android.adbookfair.fragments.HomeFeedsFragment;
import com.brilatec.android.adbookfair.fragments.TrackedFragment;
import com.brilatec.android.adbookfair.leadscanning.usecase.ExhibitorRoleUseCase;
import com.brilatec.android.adbookfair.notifications.NotificationsStatsUsecase;
import com.brilatec.android.adbookfair.retrofitservices.GetAttendeesByUserIdServiceV2;
import com.brilatec.android.adbookfair.retrofitservices.GetEventsServiceApiV2;
import com.brilatec.android.adbookfair.retrofitservices.GetUnreadMessagesCountService;
import com.brilatec.android.adbookfair.retrofitservices.RsvpService;
import com.brilatec.android.adbookfair.retrofitservices.SetRsvpService;
import com.brilatec.android.adbookfair.userstatus.BrilatecUser;
import com.brilatec.android.adbookfair.userstatus.GuestLoginObserver;
import com.brilatec.android.adbookfair.userstatus.OnGuestLoggedIn;
import com.brilatec.android.adbookfair.userstatus.UserStatus;
import com.brilatec.android.adbookfair.util.ContextWrapper;
import com.brilatec.android.adbookfair.util.MixpanelUtil;
import com.brilatec.android.adbookfair.util.TrackingUtils;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.brilatec.android.adbookfair.util.WhiteLabeledUserSession;
import com.brilatec.android.adbookfair.widget.FontIconDrawable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class HomeActivity extends KitkatStatusBarActivity implements OnGuestLoggedIn {

    protected String eventId;

    private AHBottomNavigation bottomNavigation;
    private AHBottomNavigationViewPager viewPager;
    CoordinatorLayout coordinatorLayout;

    protected HomeAdapter adapter;
    private TrackedFragment currentFragment;
    private boolean isNotification;
    private Typeface newFont;
    private FontIconDrawable firstIcon, secondIcon, thirdIcon, fourthIcon, fifthIcon;
    private User user;
    private List<BottomTabItem> bottomTabItems;
    private BrilatecApplication brilatecApplication;
    protected ConfigurationObject configurationObject;
    private NotificationsStatsUsecase notificationsUseCase;

    protected int defaultTabIndex = 0;
    protected int notificationTabIndex = -1;
    protected int messageTabIndex = -1;
    protected int feedTabIndex = -1;
    protected int venueTabIndex = -1;
    protected int exhibitorTabIndex = -1;
    protected int naviBeesTabIndex = -1;
    protected int tabbedExhibitorsTabIndex = -1;
    protected int speakersTabIndex = -1;
    protected int attendeesTabIndex = -1;
    protected int agendaTabIndex = -1;
    protected int sponsorsTabIndex = -1;
    protected int partnersTabIndex = -1;
    protected int agendaTracksTabIndex = -1;

    private Handler refreshingConfiguration = new Handler(Looper.getMainLooper());
    private Runnable refresh = new Runnable() {
        @Override
        public void run() {
            if (!BrilatecApplication.wasInBackground) {
                AppConfiguration.getInstance().refreshAppConfiguration(eventId);
            }
            if (refreshingConfiguration != null)
                refreshingConfiguration.postDelayed(this, 30 * 1000);
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString(getString(R.string.event_id), eventId);
        try {
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent().getBooleanExtra(getString(R.string.notifications_id), false)) {
            isNotification = getIntent().getBooleanExtra(getString(R.string.notifications_id), false);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        if (getIntent().getStringExtra(getString(R.string.event_id)) != null)
            eventId = getIntent().getStringExtra(getString(R.string.event_id));

        UserSession.saveEventID(eventId, this);

        brilatecApplication = (BrilatecApplication) getApplicationContext();
        notificationsUseCase = new NotificationsStatsUsecase();
        AppConfiguration.getInstance().setActiveConfiguration(eventId);
        configurationObject = AppConfiguration.getInstance().getActiveConfiguration();

        bottomTabItems = buildBottomTabList();
        init();
        if (UserStatus.getInstance(getApplicationContext()).isGuest()) {
            Log.d("UserStatus", "Guest");
            GuestLoginObserver.getInstance().add(this);
        } else {
            // get notifications stats
            getNotificationUnreadCounter();
            // get unread messages count
            getUnreadMessagesCount();
            getExhibitorRole(eventId);
        }
        //get events details
        getEventsDetailsApiV2(eventId);
        try {
            MixpanelUtil mixpanel = new MixpanelUtil(HomeActivity.this);
            JSONObject props = new JSONObject();
            props.put("Event ID", eventId);
            mixpanel.trackEvent("Event Home View", props);
        } catch (Exception e) {
            e.printStackTrace();
        }
        viewPager.setCurrentItem(getDefaultTabIndex(), false);
        bottomNavigation.setCurrentItem(getDefaultTabIndex());
        switchBottomNavigation(getDefaultTabIndex());
        if (getSupportActionBar() != null)
            if (configurationObject.getAuth().getHome().equals("multiple_public")) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            } else if (configurationObject.getAuth().getHome().equals("multiple_secret")) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            } else {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);

            }
        BrilatecUser brilatecUser = UserStatus.getInstance(this).getUserType();
        if (brilatecUser instanceof User) {
            Log.d("UserStatus", "User");
            user = (User) brilatecUser;
            if (!configurationObject.getFeatures().getEnabled().isTicketing()) {
                String rsvpCode = getIntent().getStringExtra(getString(R.string.rsvp_code));
                if (!WhiteLabeledUserSession.isHasRsvp(this, eventId))
                    if (UtilFunctions.stringIsNotEmpty(rsvpCode))
                        callRsvpWithRsvpCode(rsvpCode);
                    else if (!configurationObject.getAuth().getHome().equals("multiple_secret"))
                        callRsvp();
            }


            createReloadAppDialog();
            AppConfiguration.getInstance().setReloadListener(configurationReloadListener);
            refreshingConfiguration.postDelayed(refresh, 30 * 1000);
            checkForceUpdate();
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        if (UserSession.restoreLanguage(newBase) != null) {
            String lan = UserSession.restoreLanguage(newBase);

            if (lan.equalsIgnoreCase("en_GB")) {
                Locale.setDefault(Locale.UK);
            } else if (lan.equalsIgnoreCase("ar")) {
                Locale.setDefault(new Locale(lan));
            } else {
                Locale.setDefault(Locale.US);
            }
        }
        super.attachBaseContext(ContextWrapper.wrap(newBase, Locale.getDefault()));
    }

    private AlertDialog reloadEventDialog;

    private void createReloadAppDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.msg_update_heads_up);
        builder.setPositiveButton(R.string.action_apply, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reloadEvent();
            }
        });
        builder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        reloadEventDialog = builder.create();
        reloadEventDialog.setCancelable(true);
    }

    private void reloadEvent() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra(getString(R.string.event_id), eventId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private ConfigurationReloadListener configurationReloadListener = new ConfigurationReloadListener() {
        @Override
        public void reloadCurrentEvent() {
            if (reloadEventDialog == null)
                return;
            reloadEventDialog.show();
        }
    };

    protected List<BottomTabItem> buildBottomTabList() {
        List<BottomTabItem> tabItems = Arrays.asList(configurationObject.getBottomTabs());
        bottomTabItems = new ArrayList<>(tabItems);
        if (bottomTabItems.size() < 3 || bottomTabItems.size() > 5) {
            notificationTabIndex = 2;
            messageTabIndex = 3;
            return new ArrayList<>();
        } else {
            for (int tab = 0; tab < bottomTabItems.size(); tab++) {
                if (bottomTabItems.get(tab).getType().equalsIgnoreCase("notifications"))
                    this.notificationTabIndex = tab;
                else if (bottomTabItems.get(tab).getType().equalsIgnoreCase("messages"))
                    this.messageTabIndex = tab;
                else if (bottomTabItems.get(tab).getType().equalsIgnoreCase("feed"))
                    this.feedTabIndex = tab;
                else if (bottomTabItems.get(tab).getType().equalsIgnoreCase("interactive_map"))
                    this.venueTabIndex = tab;
                else if (bottomTabItems.get(tab).getType().equalsIgnoreCase("navibees_map"))
                    this.naviBeesTabIndex = tab;
                else if (bottomTabItems.get(tab).getType().equalsIgnoreCase("exhibitors"))
                    this.exhibitorTabIndex = tab;
                else if (bottomTabItems.get(tab).getType().equalsIgnoreCase("attendees"))
                    this.attendeesTabIndex = tab;
                else if (bottomTabItems.get(tab).getType().equalsIgnoreCase("speakers"))
                    this.speakersTabIndex = tab;
                else if (bottomTabItems.get(tab).getType().equalsIgnoreCase("tabbed_exhibitors"))
                    this.tabbedExhibitorsTabIndex = tab;
                else if (bottomTabItems.get(tab).getType().equalsIgnoreCase("agenda"))
                    this.agendaTabIndex = tab;
                else if (bottomTabItems.get(tab).getType().equalsIgnoreCase("sponsors"))
                    this.sponsorsTabIndex = tab;
                else if (bottomTabItems.get(tab).getType().equalsIgnoreCase("agenda_tracks"))
                    this.agendaTracksTabIndex = tab;
                else if (bottomTabItems.get(tab).getType().equalsIgnoreCase("partners"))
                    this.partnersTabIndex = tab;
            }
            return bottomTabItems;
        }
    }

    protected void setAdapter() {
        adapter = new HomeAdapter(getSupportFragmentManager(), bottomTabItems, eventId);
    }

    protected void setDefaultTabIndex(int defaultTabIndex) {
        if (isNotification) {
            if (notificationTabIndex != -1) {
                this.defaultTabIndex = notificationTabIndex;
            } else {
                this.defaultTabIndex = defaultTabIndex;
                startNotificationActivity();
            }
        } else {
            this.defaultTabIndex = defaultTabIndex;
        }
    }

    public int getFeedTabIndex() {
        return feedTabIndex;
    }

    public int getAttendeesTabIndex() {
        return attendeesTabIndex;
    }

    public int getVenueMapTabIndex() {
        return venueTabIndex;
    }

    public int getNaviBeesTabIndex() {
        return naviBeesTabIndex;
    }

    public int getExhibitorTabIndex() {
        return exhibitorTabIndex;
    }

    public int getSpeakersTabIndex() {
        return speakersTabIndex;
    }

    public int getTabbedExhibitorTabIndex() {
        return tabbedExhibitorsTabIndex;
    }

    public int getAgendaTabIndex() {
        return agendaTabIndex;
    }

    public int getAgendaTracksTabIndex() {
        return agendaTracksTabIndex;
    }

    public int getSponsorTabIndex() {
        return sponsorsTabIndex;
    }

    public int getPartnersTabIndex() {
        return partnersTabIndex;
    }

    private void callRsvp() {
        final RsvpService rsvpService = new RsvpService(this, eventId, 3);
        rsvpService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean state) {
                if (state) {
                    WhiteLabeledUserSession.saveHasRsvp(true, HomeActivity.this, eventId);
                    getAttendeeByUserId();
                }
            }
        });
        if (isNetworkAvailable())
            rsvpService.execute();
    }

    private void callRsvpWithRsvpCode(String rsvpCode) {
        final SetRsvpService rsvpService = new SetRsvpService(this, 3, eventId, rsvpCode);
        rsvpService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean state) {
                if (state) {
                    WhiteLabeledUserSession.saveHasRsvp(true, HomeActivity.this, eventId);
                    getAttendeeByUserId();

                }
            }
        });
        if (isNetworkAvailable())
            rsvpService.execute();
    }

    private void getAttendeeByUserId() {
        final GetAttendeesByUserIdServiceV2 getAttendeesByUserIdServiceV2 = new GetAttendeesByUserIdServiceV2(this, user.getId(), eventId);
        if (UserSession.isCacheEnabled(this)) {
            getAttendeesByUserIdServiceV2.setAddToCache(true);
            if (getAttendeesByUserIdServiceV2.getCachedResult() != null)
                UserSession.setUserLoggedAttendeeId(this, eventId, getAttendeesByUserIdServiceV2.getCachedResult().getAttendee_id());
        }
        getAttendeesByUserIdServiceV2.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean b) {
                if (b) {
                    if (getAttendeesByUserIdServiceV2.getAttendeeResult() != null) {
                        UserSession.setUserLoggedAttendeeId(HomeActivity.this, eventId, getAttendeesByUserIdServiceV2.getAttendeeResult().getAttendee_id());
                    }
                }
            }
        });
        if (isNetworkAvailable())
            getAttendeesByUserIdServiceV2.execute();
        else
            noInternetMessage();

    }

    private void init() {
        newFont = Typeface.createFromAsset(getAssets(), "Brilatec-Icons.ttf");
        bottomNavigation = (AHBottomNavigation) findViewById(R.id.bottom_navigation);
        viewPager = (AHBottomNavigationViewPager) findViewById(R.id.view_pager);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.activity_home_container);
        setAdapter();
        buildBottomNavigation();
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(adapter);
        currentFragment = adapter.getCurrentFragment();
    }

    private void getDefaultBottomTabList() {
        bottomTabItems.clear();
        bottomTabItems.add(new BottomTabItem(getResources().getString(R.string.home_bottom_tab), "home", res.getString(R.string.ic_home), true));
        bottomTabItems.add(new BottomTabItem(getResources().getString(R.string.feeds_bottom_tab), "feed", res.getString(R.string.ic_feed), false));
        bottomTabItems.add(new BottomTabItem(getResources().getString(R.string.notifications_bottom_tab), "notifications", res.getString(R.string.ic_notifications), false));
        bottomTabItems.add(new BottomTabItem(getResources().getString(R.string.messages_bottom_tab), "messages", res.getString(R.string.ic_messages), false));
        bottomTabItems.add(new BottomTabItem(getResources().getString(R.string.menu_bottom_tab), "menu", res.getString(R.string.ic_menu), false));

    }

    private void buildBottomNavigation() {
        List<AHBottomNavigationItem> bottomNavigationItems = new ArrayList<>();
        if (bottomTabItems != null && bottomTabItems.size() >= 3 && bottomTabItems.size() <= 5) {
            for (int i = 0; i < bottomTabItems.size(); i++) {
                if (firstIcon == null) {
                    firstIcon = new FontIconDrawable(HomeActivity.this, bottomTabItems.get(i).getIcon(), newFont);
                    bottomNavigationItems.add(new AHBottomNavigationItem(bottomTabItems.get(i).getName(), firstIcon));
                } else if (secondIcon == null) {
                    secondIcon = new FontIconDrawable(HomeActivity.this, bottomTabItems.get(i).getIcon(), newFont);
                    bottomNavigationItems.add(new AHBottomNavigationItem(bottomTabItems.get(i).getName(), secondIcon));
                } else if (thirdIcon == null) {
                    thirdIcon = new FontIconDrawable(HomeActivity.this, bottomTabItems.get(i).getIcon(), newFont);
                    bottomNavigationItems.add(new AHBottomNavigationItem(bottomTabItems.get(i).getName(), thirdIcon));
                } else if (fourthIcon == null) {
                    fourthIcon = new FontIconDrawable(HomeActivity.this, bottomTabItems.get(i).getIcon(), newFont);
                    bottomNavigationItems.add(new AHBottomNavigationItem(bottomTabItems.get(i).getName(), fourthIcon));
                } else if (fifthIcon == null) {
                    fifthIcon = new FontIconDrawable(HomeActivity.this, bottomTabItems.get(i).getIcon(), newFont);
                    bottomNavigationItems.add(new AHBottomNavigationItem(bottomTabItems.get(i).getName(), fifthIcon));
                }
                if (bottomTabItems.get(i).isDefault()) {
                    setDefaultTabIndex(i);
                }
            }
        } else {
            getDefaultBottomTabList();
            for (int i = 0; i < bottomTabItems.size(); i++) {
                if (firstIcon == null) {
                    firstIcon = new FontIconDrawable(HomeActivity.this, bottomTabItems.get(i).getIcon(), newFont);
                    bottomNavigationItems.add(new AHBottomNavigationItem(bottomTabItems.get(i).getName(), firstIcon));
                } else if (secondIcon == null) {
                    secondIcon = new FontIconDrawable(HomeActivity.this, bottomTabItems.get(i).getIcon(), newFont);
                    bottomNavigationItems.add(new AHBottomNavigationItem(bottomTabItems.get(i).getName(), secondIcon));
                } else if (thirdIcon == null) {
                    thirdIcon = new FontIconDrawable(HomeActivity.this, bottomTabItems.get(i).getIcon(), newFont);
                    bottomNavigationItems.add(new AHBottomNavigationItem(bottomTabItems.get(i).getName(), thirdIcon));
                } else if (fourthIcon == null) {
                    fourthIcon = new FontIconDrawable(HomeActivity.this, bottomTabItems.get(i).getIcon(), newFont);
                    bottomNavigationItems.add(new AHBottomNavigationItem(bottomTabItems.get(i).getName(), fourthIcon));
                } else if (fifthIcon == null) {
                    fifthIcon = new FontIconDrawable(HomeActivity.this, bottomTabItems.get(i).getIcon(), newFont);
                    bottomNavigationItems.add(new AHBottomNavigationItem(bottomTabItems.get(i).getName(), fifthIcon));
                }
                if (bottomTabItems.get(i).isDefault()) {
                    setDefaultTabIndex(i);
                }
            }
        }
        bottomNavigation.setAccentColor(getResources().getColor(R.color.theme1));
        bottomNavigation.setInactiveColor(getResources().getColor(R.color.event_details_card_divider));
        bottomNavigation.addItems(bottomNavigationItems);
        bottomNavigation.setNotificationBackgroundColorResource(R.color.notification_bg);
        bottomNavigation.setTitleState(AHBottomNavigation.TitleState.ALWAYS_SHOW);
        bottomNavigation.setBehaviorTranslationEnabled(false);
        bottomNavigation.setOnTabSelectedListener(new AHBottomNavigation.OnTabSelectedListener() {
            @Override
            public boolean onTabSelected(int position, boolean wasSelected) {
                currentFragment = adapter.getCurrentFragment();
                if (viewPager.getCurrentItem() == position && currentFragment != null) {
                    currentFragment.goToTop();
                }
                viewPager.setCurrentItem(position, false);
                switchBottomNavigation(position);
                return true;
            }
        });
    }

    public TrackedFragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        currentFragment = adapter.getCurrentFragment();

        if ((intent != null && intent.getExtras() != null) && currentFragment instanceof HomeFeedsFragment
                || currentFragment instanceof EventDetailsActivity) {
            currentFragment.onActivityResult(requestCode, resultCode, intent);
        }

        if (!(currentFragment instanceof EventDetailsActivity)
                && (requestCode == EventDetailsActivity.AGENDA_ACTION || requestCode == EventDetailsActivity.SPEAKERS_ACTION
                || requestCode == EventDetailsActivity.SPONSORS_ACTION || requestCode == EventDetailsActivity.PARTNERS_ACTION)
                && adapter.eventDetailsActivity != null) {
            adapter.eventDetailsActivity.onActivityResult(requestCode, resultCode, intent);
        }

        if (requestCode == 1 && currentFragment instanceof EventActionsFragment) {
            Intent orderIntent = new Intent(this, EventOrdersActivity.class);
            orderIntent.putExtra(getString(R.string.event_id), eventId);
            startActivity(orderIntent);
        }


    }

    // get notification unread counter and update the bottom navigation
    private void getNotificationUnreadCounter() {
        notificationsUseCase.addObserver(notificationsUseCase.getNotificationsStats(this, eventId, null)
                .doOnSuccess(notificationStatsModelResponse -> {
                    if (notificationStatsModelResponse.body() != null) {
                        BrilatecApplication.getContext().saveNotifications(notificationStatsModelResponse.body().getUnreadCount());
                        if (UserSession.getNotificationsStats(this) > 0 && notificationTabIndex != -1)
                            bottomNavigation.setNotification(String.valueOf(UserSession.getNotificationsStats(HomeActivity.this)), notificationTabIndex);
                    }
                }).subscribe(response -> {}, Throwable::printStackTrace));
    }

    private void getUnreadMessagesCount() {
        final GetUnreadMessagesCountService mesStatsService = new GetUnreadMessagesCountService(this, brilatecApplication.getLoggedInUser().getId());
        mesStatsService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean isDone) {
                if (UserSession.getUnreadMsgs(HomeActivity.this) > 0 && messageTabIndex != -1)
                    bottomNavigation.setNotification(String.valueOf(UserSession.getUnreadMsgs(HomeActivity.this)), messageTabIndex);
            }
        });
        mesStatsService.execute();
    }


    @Override
    protected void onResume() {
        super.onResume();
        switchBottomNavigation(viewPager.getCurrentItem());

    }

    protected void getEventsDetailsApiV2(String event_Id) {
        final GetEventsServiceApiV2 event_details = new GetEventsServiceApiV2(this, event_Id);
        if (UserSession.isCacheEnabled(this)) {
            event_details.setAddToCache(true);
            EventApiV2 eventDetails = event_details.getCachedResult();
            if (eventDetails != null) {
                Map<String, String> eventDetailsMap = new HashMap<>();
                eventDetailsMap.put("Event_Id", eventId);
                eventDetailsMap.put("Event_Name", eventDetails.getName());
                TrackingUtils.trackEvent(getString(R.string.home_view), eventDetailsMap);
            }
        }

    }

    public void switchBottomNavigation(int position) {
        switch (position) {
            case 0:
                if (firstIcon != null)
                    firstIcon.setcolor(R.color.theme1);
                if (secondIcon != null)
                    secondIcon.setcolor(R.color.event_details_card_divider);
                if (thirdIcon != null)
                    thirdIcon.setcolor(R.color.event_details_card_divider);
                if (fourthIcon != null)
                    fourthIcon.setcolor(R.color.event_details_card_divider);
                if (fifthIcon != null)
                    fifthIcon.setcolor(R.color.event_details_card_divider);
                break;
            case 1:
                if (firstIcon != null)
                    firstIcon.setcolor(R.color.event_details_card_divider);
                if (secondIcon != null)
                    secondIcon.setcolor(R.color.theme1);
                if (thirdIcon != null)
                    thirdIcon.setcolor(R.color.event_details_card_divider);
                if (fourthIcon != null)
                    fourthIcon.setcolor(R.color.event_details_card_divider);
                if (fifthIcon != null)
                    fifthIcon.setcolor(R.color.event_details_card_divider);
                break;
            case 2:
                if (firstIcon != null)
                    firstIcon.setcolor(R.color.event_details_card_divider);
                if (secondIcon != null)
                    secondIcon.setcolor(R.color.event_details_card_divider);
                if (thirdIcon != null)
                    thirdIcon.setcolor(R.color.theme1);
                if (fourthIcon != null)
                    fourthIcon.setcolor(R.color.event_details_card_divider);
                if (fifthIcon != null)
                    fifthIcon.setcolor(R.color.event_details_card_divider);
                break;
            case 3:
                if (firstIcon != null)
                    firstIcon.setcolor(R.color.event_details_card_divider);
                if (secondIcon != null)
                    secondIcon.setcolor(R.color.event_details_card_divider);
                if (thirdIcon != null)
                    thirdIcon.setcolor(R.color.event_details_card_divider);
                if (fourthIcon != null)
                    fourthIcon.setcolor(R.color.theme1);
                if (fifthIcon != null)
                    fifthIcon.setcolor(R.color.event_details_card_divider);
                break;
            case 4:
                if (firstIcon != null)
                    firstIcon.setcolor(R.color.event_details_card_divider);
                if (secondIcon != null)
                    secondIcon.setcolor(R.color.event_details_card_divider);
                if (thirdIcon != null)
                    thirdIcon.setcolor(R.color.event_details_card_divider);
                if (fourthIcon != null)
                    fourthIcon.setcolor(R.color.event_details_card_divider);
                if (fifthIcon != null)
                    fifthIcon.setcolor(R.color.theme1);
                break;
        }
        if (position == messageTabIndex) {
            bottomNavigation.setNotification("", messageTabIndex);
        }
        if (position == notificationTabIndex) {
            bottomNavigation.setNotification("", notificationTabIndex);
        }

    }

    protected int getDefaultTabIndex() {
        return defaultTabIndex;
    }

    public void switchToFeedTab(int feedTabIndex, ArrayList<String> defaultFeedType) {
        HomeFeedsFragment homeFeedsFragment = (HomeFeedsFragment) adapter.getItem(feedTabIndex);
        homeFeedsFragment.setDefaultFilter(defaultFeedType);
        viewPager.setCurrentItem(feedTabIndex, false);
        bottomNavigation.setCurrentItem(feedTabIndex);
        switchBottomNavigation(feedTabIndex);
    }

    public void switchToTab(int tab) {
        viewPager.setCurrentItem(tab, false);
        bottomNavigation.setCurrentItem(tab);
        switchBottomNavigation(tab);
    }


    protected void startNotificationActivity() {
        Intent i = new Intent(this, HomeNotificationActivity.class);
        i.putExtra(getString(R.string.event_id), eventId);
        i.putExtra(getString(R.string.is_called_from_menu), true);
        startActivity(i);
    }

    private void getExhibitorRole(String eventId) {
        ExhibitorRoleUseCase.INSTANCE.addObserver(ExhibitorRoleUseCase.INSTANCE
                .getExhibitorRole(eventId)
                .doOnNext(model -> Log.e("Exhibitor_Role: Next", model.getRole()))
                .doOnError(Throwable::printStackTrace)
                .subscribe(model -> {}, throwable -> {}));
    }

    @Override
    protected void onDestroy() {
        try {
            MixpanelUtil mixpanel = new MixpanelUtil(HomeActivity.this);

            mixpanel.flushEvents();

        } catch (Exception e) {
        }
        super.onDestroy();
        GuestLoginObserver.getInstance().remove(this);
        if (refreshingConfiguration != null)
            refreshingConfiguration.removeCallbacks(refresh);
        refreshingConfiguration = null;
        notificationsUseCase.dispose();
    }

    @Override
    public void onGuestLoggedInDone(boolean loggedIn) {
        Log.d("Guest", "GuestLoggedIn HomeActivity");
        getNotificationUnreadCounter();
        getUnreadMessagesCount();
    }


}
