/*
 * Shows one event's home screen: a collapsing header with the event name, logo and cover image,
 * above a vertical list of preview cards that are hosted as fragments. onCreateView finds the
 * views and calls loadFragment, which reads the event id from the host activity's intent and
 * requests the event flags and the event details. When caching is enabled, both are read from
 * cache first and then from the network. Once both the details and the flags are known,
 * addEventCards builds the cards, either in the order of the active configuration's home cards or
 * in a default order, and addViews appends a container for each card. A configuration update
 * clears the recorded cards and loads again, while the user, RSVP and notification requests keep
 * the stored session data in step with the server.
 */
package com.brilatec.android.adbookfair.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.ConfigurationObject;
import com.brilatec.android.adbookfair.configurations.ConfigurationObserver;
import com.brilatec.android.adbookfair.configurations.entities.BaseMenuItem;
import com.brilatec.android.adbookfair.configurations.entities.HomeCardItem;
import com.brilatec.android.adbookfair.data.EventApiV2;
import com.brilatec.android.adbookfair.data.EventFlags;
import com.brilatec.android.adbookfair.data.User;
import com.brilatec.android.adbookfair.fragments.AgendaPreviewFragment;
import com.brilatec.android.adbookfair.fragments.AttendeesPreviewFragment;
import com.brilatec.android.adbookfair.fragments.EventActionsFragment;
import com.brilatec.android.adbookfair.fragments.EventLocationFragment;
import com.brilatec.android.adbookfair.fragments.EventRegisterFragment;
import com.brilatec.android.adbookfair.fragments.ExhibitorsPreviewFragment;
import com.brilatec.android.adbookfair.fragments.GenericCardFragment;
import com.brilatec.android.adbookfair.fragments.GridMenuCardFragment;
import com.brilatec.android.adbookfair.fragments.PartnersPreviewFragment;
import com.brilatec.android.adbookfair.fragments.SpeakersPreviewFragment;
import com.brilatec.android.adbookfair.fragments.SponsorsPreviewFragment;
import com.brilatec.android.adbookfair.fragments.TimelinePreviewFragment;
import com.brilatec.android.adbookfair.fragments.TrackedFragment;
import com.brilatec.android.adbookfair.fragments.VenueMapPreviewFragment;
import com.brilatec.android.adbookfair.fragments.WeatherPreviewFragment;
import com.brilatec.android.adbookfair.notifications.NotificationsStatsUsecase;
import com.brilatec.android.adbookfair.retrofitservices.GetAttendeesByUserIdServiceV2;
import com.brilatec.android.adbookfair.retrofitservices.GetEventFlagsService;
import com.brilatec.android.adbookfair.retrofitservices.GetEventTicketsService;
import com.brilatec.android.adbookfair.retrofitservices.GetEventsServiceApiV2;
import com.brilatec.android.adbookfair.retrofitservices.RsvpService;
import com.brilatec.android.adbookfair.retrofitservices.SetRsvpService;
import com.brilatec.android.adbookfair.retrofitservices.UserCheckService;
import com.brilatec.android.adbookfair.userstatus.BrilatecUser;
import com.brilatec.android.adbookfair.userstatus.GuestLoginObserver;
import com.brilatec.android.adbookfair.userstatus.OnGuestLoggedIn;
import com.brilatec.android.adbookfair.userstatus.UserStatus;
import com.brilatec.android.adbookfair.util.TrackingUtils;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.brilatec.android.adbookfair.util.WhiteLabeledUserSession;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout;

import org.parceler.Parcels;

/**
 * Implements the attendee card's hide callback and the guest-login callback, so the attendee
 * card's visibility follows the user's guest status in both directions.
 */
public class EventDetailsActivity extends TrackedFragment implements AttendeesPreviewFragment.OnHideAttendeeCardListener,
        OnGuestLoggedIn {

    static {
        // A static initializer, so this runs once, when the class is loaded. It lets AppCompat
        // load vector drawable resources in places such as compound drawables, before any instance
        // inflates its layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Request codes that come back through onActivityResult. Each one refreshes the matching
     * preview card, but only when that card is attached at that moment.
     */
    public static final int SPEAKERS_ACTION = 44402;
    public static final int AGENDA_ACTION = 44403;
    public static final int PARTNERS_ACTION = 44404;
    public static final int EXHIBITORS_ACTION = 44405;
    public static final int SPONSORS_ACTION = 44406;

    protected CoordinatorLayout coordinatorLayout;
    protected ImageLoader imageLoader;
    protected Resources res;
    protected Typeface font;
    protected ImageView logo;
    /**
     * Read from the host activity's intent in onCreate and again in loadFragment. Every card
     * bundle, service request and per-event session value is keyed by it.
     */
    protected String eventId;
    /**
     * Null until cached or network event details arrive. setEventData and several card builders
     * dereference it, and their callers run them only after it is set.
     */
    protected EventApiV2 eventBasic;
    protected LinearLayout addCardsLinearLayout;
    private LayoutInflater layoutInflater;
    protected EventActionsFragment actionsFragment;
    protected EventLocationFragment locationFragment;
    protected VenueMapPreviewFragment venueMapFragment;
    protected SpeakersPreviewFragment speakersFragment;
    protected ExhibitorsPreviewFragment exhibitorsFragment;
    protected AttendeesPreviewFragment attendeesFragment;
    protected AgendaPreviewFragment agendaFragment;
    protected TimelinePreviewFragment timelineFragment;
    protected SponsorsPreviewFragment sponsorsFragment;
    protected PartnersPreviewFragment partnersPreviewFragment;
    protected EventRegisterFragment eventRegisterFragment;
    /**
     * Read from the host intent by onRsvpCall; a non-empty value selects the RSVP request that
     * carries a code.
     */
    String rsvpCode;
    /**
     * Set by the ticket request: true when the event returned at least one ticket. It stays false
     * when ticketing is off or that request fails, and it is passed to the actions card on each
     * build.
     */
    protected boolean isTicked;
    /**
     * Per-section counts. A configured agenda, speakers, sponsors, partners or exhibitors card is
     * built only when its count is above zero. Filled from cache, from the network, or from the
     * all-ones default in getEventFlags.
     */
    protected EventFlags eventFlags;
    protected View rootView;
    protected ConfigurationObject configurationObject;
    protected NestedScrollView mainScrollview;
    DisplayImageOptions options;
    DisplayImageOptions roundsOptions;
    DisplayImageOptions circleOptions;
    /**
     * Pixel size of the width_50 dimension. Halving it for the corner radius of circleOptions
     * makes square images draw as circles; for example, 100 px gives a 50 px radius.
     */
    int size;
    /**
     * Unread-notification badge, shown with the number or hidden by updateNotificationStats.
     */
    TextView count;
    /**
     * True when the details on screen came from cache. Set by updateViewsData and passed by the
     * callers of addEventCards, which hand it on to the actions card.
     */
    boolean isCached;
    private ImageView logoImageView;
    private Bitmap backgroundImage;
    private ImageView backgroundImageView;
    private RelativeLayout eventLayout;
    WeatherPreviewFragment weatherFragment;
    /**
     * The host activity cast to HomeActivity in onCreateView. loadFragment, the notification
     * request and the attendee lookup read it, so they run only after that cast.
     */
    private HomeActivity activity;
    private GridMenuCardFragment gridMenuCardFragment;
    /**
     * Receives the ticket result and the RSVP request from getEventsDetailsApiV2; it may be null,
     * and both calls check it first.
     */
    private OnTicketCallListener onTicketCallListener;
    private AppBarLayout appBarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private NotificationsStatsUsecase notificationsUseCase;

    /**
     * The argument bundle stays empty because the event id is taken from the host activity's
     * intent, not from the arguments.
     */
    public static EventDetailsActivity newInstance() {
        Bundle args = new Bundle();
        EventDetailsActivity fragment = new EventDetailsActivity();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A list of all dynamically added card fragments inside the scrollview
     */
    private List<Fragment> fragmentCards = new ArrayList<>();

    /**
     * Child fragments that attach through the child fragment manager, including ones restored
     * after recreation, are stored into the matching fields, so onActivityResult and the reuse
     * branches can reach them. The test is on the exact class, so a subclass is not matched. Cards
     * not listed here, such as partners or weather, keep whatever reference their builder set.
     */
    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        if (childFragment.getClass().equals(SpeakersPreviewFragment.class)) {
            speakersFragment = (SpeakersPreviewFragment) childFragment;
        }
        if (childFragment.getClass().equals(ExhibitorsPreviewFragment.class)) {
            exhibitorsFragment = (ExhibitorsPreviewFragment) childFragment;
        }
        if (childFragment.getClass().equals(AttendeesPreviewFragment.class)) {
            attendeesFragment = (AttendeesPreviewFragment) childFragment;
        }
        if (childFragment.getClass().equals(AgendaPreviewFragment.class)) {
            agendaFragment = (AgendaPreviewFragment) childFragment;
        }
        if (childFragment.getClass().equals(SponsorsPreviewFragment.class)) {
            sponsorsFragment = (SponsorsPreviewFragment) childFragment;
        }
        if (childFragment.getClass().equals(TimelinePreviewFragment.class)) {
            timelineFragment = (TimelinePreviewFragment) childFragment;
        }
        if (childFragment.getClass().equals(EventActionsFragment.class)) {
            actionsFragment = (EventActionsFragment) childFragment;
        }
        if (childFragment.getClass().equals(EventLocationFragment.class)) {
            locationFragment = (EventLocationFragment) childFragment;
        }
        if (childFragment.getClass().equals(VenueMapPreviewFragment.class)) {
            venueMapFragment = (VenueMapPreviewFragment) childFragment;
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stored under the same string key the intent uses for the event id.
        outState.putString(getString(R.string.event_id), eventId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The observer is registered only between onStart and onStop, so a configuration update
        // that arrives while the fragment is stopped does not rebuild the cards.
        AppConfiguration.getInstance().registerObserver(configurationObserver);
    }

    @Override
    public void onStop() {
        super.onStop();
        AppConfiguration.getInstance().unregisterObserver(configurationObserver);
    }

    /**
     * Refreshes the server-side user state: the unread notification count, the user's attendee id
     * for this event, and the account check. The first two are started here whatever the network
     * state; the account check is sent only when the network is up.
     */
    private void updateUserData() {
        updateNotificationStats();
        getAttendeeByUserId();
        final UserCheckService userCheckTask = new UserCheckService(getActivity());
        userCheckTask.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(final boolean user_check_success) {
                // Callbacks can arrive after the fragment is detached. getActivity may then return
                // null, so the result is dropped rather than used.
                if (!isAdded()) {
                    return;
                }
                if (user_check_success) {
                    // On a successful check, the returned user id is sent to tracking and the
                    // application's stored user is replaced, together with the twitter handle and
                    // facebook link the check returned.
                    User myself = userCheckTask.getUser();
                    String twitter = userCheckTask.getTwitter();
                    TrackingUtils.trackUserID(myself.getId());
                    app.updateLoggedInUser(myself, twitter, userCheckTask.getFbLink());
                    // Push is enabled only when the session does not already record it as enabled,
                    // which avoids registering again on every check.
                    if (!UserSession.restorePushEnabled(getActivity()))
                        app.enablePushNotifications();
                } else {
                    // Status flag 3 clears the stored user and restarts at the splash screen. With
                    // FLAG_ACTIVITY_CLEAR_TOP, if a splash activity is already in the task, the
                    // activities above it are closed. Other failures change nothing.
                    if (userCheckTask.getStatusErrorFlag() == 3) {
                        app.clearLoggedInUser();
                        Intent intent = new Intent(getActivity(), SplashActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }

            }
        });

        if (isNetworkAvailable())
            userCheckTask.execute();

    }


    /**
     * Records an RSVP for this event without a code. On success the RSVP is remembered per event,
     * so onRsvpCall does not send it again, and the attendee id lookup runs again. Nothing is sent
     * while offline.
     */
    private void callRsvp() {
        RsvpService rsvpTask = new RsvpService(getActivity(), eventId, 3);
        rsvpTask.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(final boolean isSuccess) {
                if (!isAdded()) {
                    return;
                }
                if (isSuccess) {
                    WhiteLabeledUserSession.saveHasRsvp(true, getActivity(), eventId);
                    getAttendeeByUserId();
                }
            }
        });
        if (isNetworkAvailable())
            rsvpTask.execute();
    }

    /**
     * Same as callRsvp but sends the RSVP code taken from the intent, through the set-RSVP
     * service. The same per-event RSVP record and attendee refresh follow a success.
     */
    private void callRsvpWithRsvpCode(String rsvp) {
        SetRsvpService rsvpService = new SetRsvpService(getActivity(), 3, eventId, rsvp);
        rsvpService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(final boolean isSuccess) {
                if (!isAdded()) {
                    return;
                }
                if (isSuccess) {
                    WhiteLabeledUserSession.saveHasRsvp(true, getActivity(), eventId);
                    getAttendeeByUserId();
                }
            }
        });
        if (isNetworkAvailable())
            rsvpService.execute();
    }

    /**
     * Builds the cards for the current details and flags. The callers shown here run it only when
     * eventBasic and eventFlags are both set, because the flag checks and several builders
     * dereference them. It can run several times in one load (cached details, network details,
     * flags); each builder finds an earlier fragment by tag and updates it instead of adding a
     * second one.
     */
    protected void addEventCards(boolean isCached) {
        if (!isAdded()) {
            return;
        }
        // Without an active configuration, the default card order from addDefaultEventCards is
        // used. An empty or missing home-card list leads there too.
        if (configurationObject == null) {
            UtilFunctions.getAppConfiguration(getActivity());

            addDefaultEventCards(isCached);
        } else if (configurationObject.getHomeCards() == null ||
                configurationObject.getHomeCards().length <= 0) {

            addDefaultEventCards(isCached);
        } else {
            // Reseeding at the start of each build gives the generic cards the same container ids
            // on every rebuild, as long as the home cards are unchanged, so addViews finds the
            // containers it added before.
            r = new Random(10000);
            for (HomeCardItem homeCardItem : configurationObject.getHomeCards()) {
                // Counts the home cards processed, including ones whose type matches no card.
                cardPosition++;
                // Types are matched ignoring case, and an unknown type adds nothing. Section types
                // also need their flag count above zero; for example, an "agenda" card with an
                // agenda count of 0 is skipped, while "feed" and "attendees" need no flag.
                if (homeCardItem.getType().equalsIgnoreCase("feed")) {
                    addTimelineFragment(R.id.timeline_fragment_container);
                } else if (homeCardItem.getType().equalsIgnoreCase("agenda") &&
                        eventFlags.getAgenda() > 0) {
                    addAgendaFragment(homeCardItem, R.id.agenda_fragment_container);
                } else if (homeCardItem.getType().equalsIgnoreCase("speakers") &&
                        eventFlags.getSpeakers() > 0) {
                    addSpeakersFragment(homeCardItem, R.id.speakers_fragment_container);
                } else if (homeCardItem.getType().equalsIgnoreCase("sponsors") &&
                        eventFlags.getSponsors() > 0) {
                    addSponsorsFragment(homeCardItem, R.id.sponsors_fragment_container);
                } else if (homeCardItem.getType().equalsIgnoreCase("partners") &&
                        eventFlags.getPartners() > 0) {
                    addPartnersFragment(homeCardItem, R.id.partners_fragment_container);
                } else if (homeCardItem.getType().equalsIgnoreCase("exhibitors") &&
                        eventFlags.getExhibitors() > 0) {
                    addExhibitorsFragment(homeCardItem, R.id.exhibitors_fragment_container);
                } else if (homeCardItem.getType().equalsIgnoreCase("attendees")) {
                    // Attendees are built regardless of flags. This overload does not apply the
                    // guest-visibility rule itself; that happens through the card's hide callback
                    // and onGuestLoggedInDone.
                    addAttendeesFragment(homeCardItem, R.id.attendees_fragment_container);
                } else if (homeCardItem.getType().equalsIgnoreCase("interactive_map") ||
                        homeCardItem.getType().equalsIgnoreCase("navibees_map")) {
                    // Both map type names lead to the same venue map card and container.
                    addVenueMapFragment(homeCardItem, R.id.venue_map_fragment_container);
                } else if (homeCardItem.getType().equalsIgnoreCase("information")) {
                    addLocationFragment(R.id.location_fragment_container);
                } else if (homeCardItem.getType().equalsIgnoreCase("generic_card")) {
                    // Generic cards have no fixed container, so an id is drawn from the seeded
                    // Random. nextInt(990001) yields 0 to 990000, which gives ids from
                    // home_menu_card_1 + 10000 up to home_menu_card_1 + 1000000; a draw of 500
                    // gives home_menu_card_1 + 10500.
                    addImageCardFragment(homeCardItem, r.nextInt(990000 + 1) + R.id.home_menu_card_1 + 10000);
                } else if (homeCardItem.getType().equalsIgnoreCase("weather")) {
                    addWeatherFragment(homeCardItem, R.id.weather_fragment_container);
                } else if (homeCardItem.getType().equalsIgnoreCase("registration")) {
                    addRegisterCard(homeCardItem, R.id.register_fragment_container);
                } else if (homeCardItem.getType().equalsIgnoreCase("top_action_bar")) {

                    // The top action bar is added only when the feed or the QR-code feature is
                    // enabled. The home card's value id is passed on to the bar.
                    if (configurationObject.getFeatures().getEnabled().isFeed()
                            || configurationObject.getFeatures().getEnabled().isQrCode()) {
                        addActionsFragment(isCached, homeCardItem.getValueId());
                    }
                } else if (homeCardItem.getType().equalsIgnoreCase("grid_menu")) {
                    // The grid menu gets only the value id from the home card, not the whole item.
                    addGridMenuCardFragment(homeCardItem.getValueId());
                }
            }
        }
    }

    /**
     * Adds the top action card, or updates the one already attached. checkEventTickets receives
     * the cache flag and the ticket result known at this moment, so a later build passes newer
     * values to the same fragment.
     */
    protected void addActionsFragment(boolean isCached, String valueId) {
        addViews(R.id.actions_fragment_container);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (getChildFragmentManager().findFragmentByTag(EventActionsFragment.class.getSimpleName()) == null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(getString(R.string.event_id), eventId);
            actionsFragment = new EventActionsFragment();
            // The ticket state is set before the fragment is added, so it is in place before the
            // fragment goes through its own lifecycle.
            actionsFragment.checkEventTickets(isCached, isTicked);
            actionsFragment.setTopBarValueId(valueId);
            actionsFragment.setArguments(bundle);
            fragmentTransaction.add(R.id.actions_fragment_container, actionsFragment,
                    EventActionsFragment.class.getSimpleName());
            fragmentCards.add(actionsFragment);
            try {
                // commit throws IllegalStateException when it is called after the host has saved
                // its state. The exception is printed and the card is not shown for this build.
                fragmentTransaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Reuse branch: the tagged fragment takes the current event id, ticket state and value
            // id instead of being recreated.
            actionsFragment = (EventActionsFragment) getChildFragmentManager().findFragmentByTag(
                    EventActionsFragment.class.getSimpleName());
            actionsFragment.setEventId(eventId);
            actionsFragment.checkEventTickets(isCached, isTicked);
            actionsFragment.setTopBarValueId(valueId);

        }
    }

    /**
     * Unlike the other cards, the registration card is added through the host activity's fragment
     * manager. Its tag is therefore looked up there, and clearFragmentCards removes it through an
     * activity transaction.
     */
    protected void addRegisterCard(HomeCardItem homeCardItem, int id) {
        addViews(id);
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager()
                .beginTransaction();
        if (getActivity().getSupportFragmentManager().findFragmentByTag(
                EventRegisterFragment.class.getSimpleName()) == null) {
            Bundle bundle = new Bundle();
            bundle.putString(getString(R.string.event_id), eventId);
            bundle.putParcelable("KEY_ITEM_MENU", Parcels.wrap(homeCardItem));

            eventRegisterFragment = new EventRegisterFragment();
            // The event details are handed over directly, not through the bundle; the reuse branch
            // refreshes them in the same way.
            eventRegisterFragment.setEventBasic(eventBasic);
            eventRegisterFragment.setArguments(bundle);
            fragmentTransaction.add(id, eventRegisterFragment, EventRegisterFragment.class.getSimpleName());
            fragmentCards.add(eventRegisterFragment);

            try {
                fragmentTransaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            eventRegisterFragment = (EventRegisterFragment) getActivity().getSupportFragmentManager().findFragmentByTag(
                    EventRegisterFragment.class.getSimpleName());
            eventRegisterFragment.setEventBasic(eventBasic);
        }
    }

    /**
     * Adds the location card. An existing card is updated only when event details are loaded;
     * otherwise it is left as it is.
     */
    protected void addLocationFragment(int id) {
        addViews(id);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (getChildFragmentManager().findFragmentByTag(EventLocationFragment.class.getSimpleName()) == null) {
            Bundle bundle = new Bundle();
            bundle.putString(getString(R.string.event_id), eventId);
            locationFragment = new EventLocationFragment();

            locationFragment.setArguments(bundle);
            fragmentTransaction.add(id, locationFragment, EventLocationFragment.class.getSimpleName());
            fragmentCards.add(locationFragment);
            try {
                fragmentTransaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (eventBasic != null) {
            locationFragment = (EventLocationFragment) getChildFragmentManager().findFragmentByTag(
                    EventLocationFragment.class.getSimpleName());
            locationFragment.setEventId(eventId);
        }
    }

    /**
     * Adds the agenda card. The time zone comes from eventBasic, which must be loaded; an existing
     * card also receives the current zone.
     */
    protected void addAgendaFragment(BaseMenuItem homeCardItem, int id) {
        addViews(id);
        FragmentTransaction fragmentTransaction = getChildFragmentManager()
                .beginTransaction();
        if (getChildFragmentManager().findFragmentByTag(AgendaPreviewFragment.class.getSimpleName()) == null) {
            Bundle bundle = new Bundle();
            bundle.putString(getString(R.string.event_id), eventId);
            // The home card item goes in through Parceler's wrap, so the fragment can unwrap it
            // from the bundle key.
            bundle.putString("timezone", eventBasic.getTimezone());
            bundle.putParcelable("KEY_ITEM_MENU", Parcels.wrap(homeCardItem));
            agendaFragment = new AgendaPreviewFragment();
            agendaFragment.setArguments(bundle);
            fragmentTransaction.add(id, agendaFragment, AgendaPreviewFragment.class.getSimpleName());
            fragmentCards.add(agendaFragment);
            try {
                fragmentTransaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            agendaFragment = (AgendaPreviewFragment) getChildFragmentManager().findFragmentByTag(
                    AgendaPreviewFragment.class.getSimpleName());
            agendaFragment.setEventId(eventId);
            agendaFragment.setTimezone(eventBasic.getTimezone());
        }
    }

    /**
     * Adds the timeline card with the event name and large avatar URL. eventBasic and its avatar
     * must both be non-null, in both the add and the reuse branch.
     */
    protected void addTimelineFragment(int id) {
        addViews(id);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (getChildFragmentManager().findFragmentByTag(TimelinePreviewFragment.class.getSimpleName()) == null) {
            Bundle bundle = new Bundle();
            bundle.putString(getString(R.string.event_id), eventId);
            bundle.putString(getString(R.string.event_name), eventBasic.getName());
            bundle.putString("image", eventBasic.getAvatar().getLarge());
            timelineFragment = new TimelinePreviewFragment();

            timelineFragment.setArguments(bundle);
            fragmentTransaction.add(id, timelineFragment, TimelinePreviewFragment.class.getSimpleName());
            fragmentCards.add(timelineFragment);
            try {
                fragmentTransaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            timelineFragment = (TimelinePreviewFragment) getChildFragmentManager().findFragmentByTag(
                    TimelinePreviewFragment.class.getSimpleName());
            timelineFragment.setEventId(eventId);
            timelineFragment.setEventName(eventBasic.getName());
            timelineFragment.setEventLogo(eventBasic.getAvatar().getLarge());
        }
    }

    /**
     * Adds the partners card, or points the existing one at the current event id.
     */
    protected void addPartnersFragment(BaseMenuItem homeCardItem, int id) {
        addViews(id);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (getChildFragmentManager().findFragmentByTag(PartnersPreviewFragment.class.getSimpleName()) == null) {
            Bundle bundle = new Bundle();
            bundle.putString(getString(R.string.event_id), eventId);
            bundle.putParcelable("KEY_ITEM_MENU", Parcels.wrap(homeCardItem));
            partnersPreviewFragment = new PartnersPreviewFragment();
            partnersPreviewFragment.setArguments(bundle);
            fragmentTransaction.add(id, partnersPreviewFragment, PartnersPreviewFragment.class.getSimpleName());
            fragmentCards.add(partnersPreviewFragment);
            try {
                fragmentTransaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            partnersPreviewFragment = (PartnersPreviewFragment) getChildFragmentManager().findFragmentByTag(
                    PartnersPreviewFragment.class.getSimpleName());
            partnersPreviewFragment.setEventId(eventId);
        }
    }

    /**
     * Adds the sponsors card, or points the existing one at the current event id.
     */
    protected void addSponsorsFragment(BaseMenuItem homeCardItem, int id) {
        addViews(id);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (getChildFragmentManager().findFragmentByTag(SponsorsPreviewFragment.class.getSimpleName()) == null) {
            Bundle bundle = new Bundle();
            bundle.putString(getString(R.string.event_id), eventId);
            bundle.putParcelable("KEY_ITEM_MENU", Parcels.wrap(homeCardItem));
            sponsorsFragment = new SponsorsPreviewFragment();
            sponsorsFragment.setArguments(bundle);
            fragmentTransaction.add(id, sponsorsFragment, SponsorsPreviewFragment.class.getSimpleName());
            fragmentCards.add(sponsorsFragment);
            try {
                fragmentTransaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            sponsorsFragment = (SponsorsPreviewFragment) getChildFragmentManager()
                    .findFragmentByTag(SponsorsPreviewFragment.class.getSimpleName());
            sponsorsFragment.setEventId(eventId);
        }
    }

    /**
     * Adds the speakers card, or points the existing one at the current event id. The field it
     * sets is the one onActivityResult refreshes for SPEAKERS_ACTION.
     */
    protected void addSpeakersFragment(HomeCardItem homeCardItem, int id) {
        addViews(id);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (getChildFragmentManager().findFragmentByTag(SpeakersPreviewFragment.class.getSimpleName()) == null) {
            Bundle bundle = new Bundle();
            bundle.putString(getString(R.string.event_id), eventId);
            bundle.putParcelable("KEY_ITEM_MENU", Parcels.wrap(homeCardItem));
            speakersFragment = new SpeakersPreviewFragment();
            speakersFragment.setArguments(bundle);
            fragmentTransaction.add(id, speakersFragment, SpeakersPreviewFragment.class.getSimpleName());
            fragmentCards.add(speakersFragment);

            try {
                fragmentTransaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            speakersFragment = (SpeakersPreviewFragment) getChildFragmentManager()
                    .findFragmentByTag(SpeakersPreviewFragment.class.getSimpleName());
            speakersFragment.setEventId(eventId);
        }
    }

    /**
     * Adds the venue map card. The home card item tells the fragment which map type was
     * configured.
     */
    protected void addVenueMapFragment(BaseMenuItem homeCardItem, int id) {
        addViews(id);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (getChildFragmentManager().findFragmentByTag(VenueMapPreviewFragment.class.getSimpleName()) == null) {
            Bundle bundle = new Bundle();
            bundle.putString(getString(R.string.event_id), eventId);
            bundle.putParcelable("KEY_ITEM_MENU", Parcels.wrap(homeCardItem));
            venueMapFragment = new VenueMapPreviewFragment();

            venueMapFragment.setArguments(bundle);
            fragmentTransaction.add(id, venueMapFragment, VenueMapPreviewFragment.class.getSimpleName());
            fragmentCards.add(venueMapFragment);

            try {
                fragmentTransaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            venueMapFragment = (VenueMapPreviewFragment) getChildFragmentManager()
                    .findFragmentByTag(VenueMapPreviewFragment.class.getSimpleName());
            venueMapFragment.setEventId(eventId);
        }

    }

    /**
     * The new card is held in a local variable. The attendeesFragment field is filled by
     * onAttachFragment when the child attaches. Both branches register this fragment as the hide
     * listener, so guest changes reported by the card reach changeAttendeeCardVisibility.
     */
    protected void addAttendeesFragment(BaseMenuItem homeCardItem, int id) {
        AttendeesPreviewFragment attendeesPreviewFragment = new AttendeesPreviewFragment();
        addViews(id);

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (getChildFragmentManager().findFragmentByTag(AttendeesPreviewFragment.class.getSimpleName()) == null) {
            Bundle bundle = new Bundle();
            bundle.putString(getString(R.string.event_id), eventId);
            bundle.putParcelable("KEY_ITEM_MENU", Parcels.wrap(homeCardItem));
            attendeesPreviewFragment.setArguments(bundle);
            attendeesPreviewFragment.setOnHideAttendeeCardListener(this);
            fragmentTransaction.add(id, attendeesPreviewFragment, AttendeesPreviewFragment.class.getSimpleName());
            fragmentCards.add(attendeesPreviewFragment);
            try {
                fragmentTransaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            attendeesPreviewFragment = (AttendeesPreviewFragment) getChildFragmentManager()
                    .findFragmentByTag(AttendeesPreviewFragment.class.getSimpleName());
            attendeesPreviewFragment.setEventId(eventId);
            attendeesPreviewFragment.setOnHideAttendeeCardListener(this);
        }
    }

    /**
     * The card's container is set visible in both branches. The new fragment is held in a local
     * variable and reaches the exhibitorsFragment field through onAttachFragment, which
     * onActivityResult then uses for EXHIBITORS_ACTION.
     */
    protected void addExhibitorsFragment(BaseMenuItem homeCardItem, int id) {
        addViews(id);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (getChildFragmentManager().findFragmentByTag(ExhibitorsPreviewFragment.class.getSimpleName()) == null) {
            if (rootView.findViewById(id) != null) {
                rootView.findViewById(id).setVisibility(View.VISIBLE);
            }
            Bundle bundle = new Bundle();
            bundle.putString(getString(R.string.event_id), eventId);
            bundle.putParcelable("KEY_ITEM_MENU", Parcels.wrap(homeCardItem));

            ExhibitorsPreviewFragment exhibitorsPreviewFragment = new ExhibitorsPreviewFragment();
            exhibitorsPreviewFragment.setArguments(bundle);

            fragmentTransaction.add(id, exhibitorsPreviewFragment, ExhibitorsPreviewFragment.class.getSimpleName());
            fragmentCards.add(exhibitorsPreviewFragment);
            try {
                fragmentTransaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            exhibitorsFragment = (ExhibitorsPreviewFragment) getChildFragmentManager()
                    .findFragmentByTag(ExhibitorsPreviewFragment.class.getSimpleName());
            exhibitorsFragment.setEventId(eventId);
            if (rootView.findViewById(id) != null)
                rootView.findViewById(id).setVisibility(View.VISIBLE);
        }
    }

    /**
     * A generic card is added only while no fragment carries the GenericCardFragment tag. There is
     * no update branch, so an existing generic card is left untouched.
     */
    private void addImageCardFragment(BaseMenuItem homeCardItem, int id) {
        addViews(id);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (getChildFragmentManager().findFragmentByTag(GenericCardFragment.class.getSimpleName()) == null) {
            Bundle bundle = new Bundle();
            bundle.putString(getString(R.string.event_id), eventId);
            bundle.putParcelable("KEY_ITEM_MENU", Parcels.wrap(homeCardItem));
            GenericCardFragment imageCardFragment = new GenericCardFragment();
            imageCardFragment.setArguments(bundle);
            fragmentTransaction.add(id, imageCardFragment, GenericCardFragment.class.getSimpleName());
            fragmentCards.add(imageCardFragment);
            try {
                fragmentTransaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds the weather card, or points the existing one at the current event id.
     */
    private void addWeatherFragment(BaseMenuItem homeCardItem, int id) {
        addViews(id);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (getChildFragmentManager().findFragmentByTag(WeatherPreviewFragment.class.getSimpleName()) == null) {
            Bundle bundle = new Bundle();
            bundle.putString(getString(R.string.event_id), eventId);
            bundle.putParcelable("KEY_ITEM_MENU", Parcels.wrap(homeCardItem));
            weatherFragment = new WeatherPreviewFragment();
            weatherFragment.setArguments(bundle);
            fragmentTransaction.add(id, weatherFragment, WeatherPreviewFragment.class.getSimpleName());
            fragmentCards.add(weatherFragment);
            try {
                fragmentTransaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            weatherFragment = (WeatherPreviewFragment) getChildFragmentManager()
                    .findFragmentByTag(WeatherPreviewFragment.class.getSimpleName());
            weatherFragment.setEventId(eventId);
        }
    }

    /**
     * Like the registration card, the grid menu card lives in the host activity's fragment
     * manager. The value id travels under KEY_ITEM_VALUE_ID, and the reuse branch sets the value
     * id, the event id and the details directly.
     */
    private void addGridMenuCardFragment(String valueId) {
        addViews(R.id.home_grid_menu_card);
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        if (getActivity().getSupportFragmentManager().findFragmentByTag(GridMenuCardFragment.class.getSimpleName()) == null) {
            final Bundle bundle = new Bundle();
            gridMenuCardFragment = new GridMenuCardFragment();
            bundle.putSerializable(getResources().getString(R.string.event_id), eventId);
            bundle.putString("KEY_ITEM_VALUE_ID", valueId);
            gridMenuCardFragment.setEventBasic(eventBasic);
            gridMenuCardFragment.setArguments(bundle);
            fragmentTransaction.add(R.id.home_grid_menu_card, gridMenuCardFragment, GridMenuCardFragment.class.getSimpleName());
            fragmentCards.add(gridMenuCardFragment);
            try {
                fragmentTransaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            gridMenuCardFragment = (GridMenuCardFragment) getActivity().getSupportFragmentManager().findFragmentByTag(
                    GridMenuCardFragment.class.getSimpleName());
            gridMenuCardFragment.setEventId(eventId);
            gridMenuCardFragment.setValueId(valueId);
            gridMenuCardFragment.setEventBasic(eventBasic);
        }
    }


    /**
     * Requests the unread notification count. On a success with a body, the count is saved through
     * the application, then read back from the session to set the badge: 3 shows "3", and 0 hides
     * it. The subscription is handed to the use case, which disposes it in onDestroyView. A
     * response without a body leaves the badge as it is.
     */
    private void updateNotificationStats() {
        notificationsUseCase.addObserver(
                notificationsUseCase.getNotificationsStats(activity, eventId,
                        null)
                        .doOnSuccess(response -> {
                            if (response.body() != null) {
                                BrilatecApplication.getContext().saveNotifications(response.body().getUnreadCount());
                                if (UserSession.getNotificationsStats(activity) > 0) {
                                    count.setVisibility(View.VISIBLE);
                                    count.setText(UserSession.getNotificationsStats(activity) + "");
                                } else {
                                    count.setVisibility(View.GONE);
                                }
                            }
                        }).subscribe());
    }

    /**
     * Sends an RSVP at most once per event, as recorded in the session. A code in the host intent
     * selects the coded request; otherwise the codeless request is sent unless the configuration's
     * home auth mode is "multiple_secret".
     */
    public void onRsvpCall() {
        rsvpCode = getActivity().getIntent().getStringExtra(getString(R.string.rsvp_code));
        if ((!WhiteLabeledUserSession.isHasRsvp(getActivity(), eventId))) {
            if (UtilFunctions.stringIsNotEmpty(rsvpCode)) {
                callRsvpWithRsvpCode(rsvpCode);
            } else {
                if (!configurationObject.getAuth().getHome().equals("multiple_secret"))
                    callRsvp();
            }
        }
    }

    /**
     * Called once a guest has logged in: the user data is refreshed, and the attendee card is
     * shown because the user is no longer a guest.
     */
    @Override
    public void onGuestLoggedInDone(boolean isLoggedIn) {
        updateUserData();
        changeAttendeeCardVisibility(false);
    }

    /**
     * Clear all dynamically added card fragments inside the scrollview
     */
    private void clearFragmentCards() {
        // Two transactions are needed because the registration and grid cards belong to the
        // activity's manager while the rest are children of this fragment.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        FragmentTransaction activityTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : fragmentCards) {
            if (fragment instanceof EventRegisterFragment || fragment instanceof GridMenuCardFragment) {
                activityTransaction.remove(fragment);
            } else {
                fragmentTransaction.remove(fragment);
            }
        }
        try {
            // commitNow removes the fragments synchronously, so the tag lookups in the next build
            // find nothing and create fresh cards. If the first commit throws, the second is
            // skipped, but the list, the fields and the views are still cleared below.
            fragmentTransaction.commitNow();
            activityTransaction.commitNow();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // References are dropped so onActivityResult and the builders do not touch removed
        // fragments.
        fragmentCards.clear();
        exhibitorsFragment = null;
        actionsFragment = null;
        locationFragment = null;
        venueMapFragment = null;
        speakersFragment = null;
        sponsorsFragment = null;
        timelineFragment = null;
        attendeesFragment = null;
        agendaFragment = null;
        eventRegisterFragment = null;
        weatherFragment = null;
        gridMenuCardFragment = null;
        // Dropping the containers makes addViews inflate new ones on the next build, in the order
        // of the new configuration.
        addCardsLinearLayout.removeAllViews();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        configurationObject = AppConfiguration.getInstance().getActiveConfiguration();

        if (getActivity().getIntent().getStringExtra(getString(R.string.event_id)) != null) {
            eventId = getActivity().getIntent().getStringExtra(getString(R.string.event_id));
        }
        // The application instance is used for the user updates and for push enabling in
        // updateUserData.
        app = (BrilatecApplication) getActivity().getApplication();

        // Created here so the stats request and the disposal in onDestroyView share one use-case
        // instance.
        notificationsUseCase = new NotificationsStatsUsecase();
    }

    /**
     * Fills the header from eventBasic. Called through updateViewsData, first for the cached
     * details and again for the network details.
     */
    private void setEventData() {


        collapsingToolbar.setTitle(eventBasic.getName());
        // The app bar height depends on the title length, so it is set right after the title.
        setNavigationHeight();
        // With the logo feature off, the logo view is hidden and the header is sized to a fixed
        // 200 dp.
        if (configurationObject.getFeatures().getEnabled().isShowEventLogo()) {
            imageLoader.displayImage(eventBasic.getAvatar().getLarge(), logoImageView, roundsOptions);
        } else {
            logoImageView.setVisibility(View.GONE);
            int heightInDip = (200);
            // applyDimension converts dp to pixels for the screen density; for example, at a
            // density of 2.0, 200 dp becomes 400 px.
            int heightInPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightInDip,
                    getResources().getDisplayMetrics());

            // This params object belongs to backgroundImageView, so the height is written into the
            // background's params; the same object is then set on the logo view.
            ViewGroup.LayoutParams layoutParams = backgroundImageView.getLayoutParams();
            layoutParams.height = heightInPixels;

            logoImageView.setLayoutParams(layoutParams);

        }

        // The cover loads asynchronously. Only a completed load sets the bitmap, so a failure or
        // cancel leaves the background view as it was.
        imageLoader.loadImage(eventBasic.getCover().getLarge(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                backgroundImage = loadedImage;
                backgroundImageView.setImageBitmap(backgroundImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });


    }

    /**
     * Starts a full load: flags and details. It is also called after a configuration update, which
     * is why the configuration and event id are read again here.
     */
    protected void loadFragment() {
        configurationObject = AppConfiguration.getInstance().getActiveConfiguration();
        if (activity.getIntent().getStringExtra(getString(R.string.event_id)) != null) {
            eventId = activity.getIntent().getStringExtra(getString(R.string.event_id));
            getEventFlags();
            // Ticketing is checked only when a configuration exists and enables it; otherwise the
            // details are fetched without the ticket step.
            getEventsDetailsApiV2(eventId, configurationObject != null
                    && configurationObject.getFeatures().getEnabled().isTicketing());
        } else {
            // Without an event id nothing can load, so the user sees an error and the host
            // activity closes.
            Toast.makeText(getActivity(), R.string.error, Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }

    /**
     * Loads the section flags. When the cache is enabled, cached flags are used at once and the
     * request also writes its result to the cache.
     */
    protected void getEventFlags() {
        final GetEventFlagsService getEventFlagsService = new GetEventFlagsService(getActivity(), eventId);
        if (UserSession.isCacheEnabled(getActivity())) {
            getEventFlagsService.setAddToCache(true);
            if (getEventFlagsService.getCachedResult() != null) {
                eventFlags = getEventFlagsService.getCachedResult();
            }
        }

        getEventFlagsService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(final boolean isSuccess) {
                if (!isAdded()) {
                    return;
                }
                // A failed request keeps whatever flags were set before, which may be the cached
                // ones.
                if (isSuccess) {

                    eventFlags = getEventFlagsService.getFlags();
                }
                // With no flags from the network or the cache, every section count becomes 1, so
                // the agenda, exhibitors, partners, speakers and sponsors cards pass the
                // above-zero checks.
                if (eventFlags == null) {

                    eventFlags = new EventFlags();
                    eventFlags.setEventId(eventId);
                    eventFlags.setAgenda(1);
                    eventFlags.setExhibitors(1);
                    eventFlags.setPartners(1);
                    eventFlags.setSpeakers(1);
                    eventFlags.setSponsors(1);
                }

                // The flags are non-null after the default above, so the build waits only on
                // eventBasic. If the details arrive later, their own callback builds the cards.
                if (eventBasic != null && eventFlags != null)
                    addEventCards(isCached);
            }
        });

        // Offline, the request is not sent, and any cached flags stay without a build from here.
        if (isNetworkAvailable())
            getEventFlagsService.execute();
        else
            noInternetMessage();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching it; the fragment manager attaches the returned
        // view.
        rootView = inflater.inflate(R.layout.event_details_activity, container, false);
        activity = (HomeActivity) getActivity();
        layoutInflater = LayoutInflater.from(activity);
        res = getResources();
        // Font Awesome is loaded from assets for icon glyphs.
        font = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf");
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageOnLoading(R.drawable.listviewplaceholder)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Used for the event logo in setEventData, with corners rounded by the padding_2
        // dimension. It must exist before loadFragment, because cached details call setEventData
        // during that call.
        roundsOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(res.getDimensionPixelSize(R.dimen.padding_2)))
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageOnLoading(R.drawable.rounded_background)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // init must run before loadFragment: the cached path of loadFragment calls
        // updateViewsData, which uses the loader, toolbar and image views that init finds.
        init(rootView);
        loadFragment();
        size = res.getDimensionPixelSize(R.dimen.width_50);

        // Built after loadFragment. Nothing in the cached build path shown here uses these
        // options.
        circleOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(size / 2))
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Guests wait for a login callback before user data is requested; logged-in users refresh
        // at once.
        if (UserStatus.getInstance(getActivity()).isGuest()) {
            GuestLoginObserver.getInstance().add(this);
        } else {
            updateUserData();
        }
        return rootView;
    }

    /**
     * Looks up the user's attendee id for this event and stores it in the session. Only a
     * logged-in user of type User is looked up; other user types do nothing.
     */
    protected void getAttendeeByUserId() {
        BrilatecUser user = UserStatus.getInstance(activity).getUserType();
        if (user instanceof User) {
            Log.d("UserStatus", "User");
            final User user1 = (User) user;
            final GetAttendeesByUserIdServiceV2 getAttendeesByUserIdService = new GetAttendeesByUserIdServiceV2(activity, user1.getId(), eventId);
            // A cached id is stored before the request, so the session has a value while offline.
            if (UserSession.isCacheEnabled(activity)) {
                getAttendeesByUserIdService.setAddToCache(true);
                if (getAttendeesByUserIdService.getCachedResult() != null) {
                    UserSession.setUserLoggedAttendeeId(activity, eventId, getAttendeesByUserIdService.getCachedResult().getAttendee_id());
                }
            }
            getAttendeesByUserIdService.setTaskCallbackListener(new TaskCallBack() {
                @Override
                public void TaskCallBack(final boolean result) {
                    if (!isAdded()) {
                        return;
                    }
                    // A failed request or an empty result leaves the stored id unchanged.
                    if (!result || getAttendeesByUserIdService.getAttendeeResult() == null)
                        return;
                    UserSession.setUserLoggedAttendeeId(activity, eventId, getAttendeesByUserIdService.getAttendeeResult().getAttendee_id());

                }
            });

            // Offline, the user is told, and any cached id already stored stays.
            if (isNetworkAvailable())
                getAttendeesByUserIdService.execute();
            else
                noInternetMessage();
        }
    }

    /**
     * Loads the event details and, for ticketed events, the tickets first. Cached details are
     * shown at once, then replaced by the network result.
     */
    protected void getEventsDetailsApiV2(String id, final boolean ticketed) {
        final GetEventsServiceApiV2 getEventsService = new GetEventsServiceApiV2(getActivity(), id);
        if (UserSession.isCacheEnabled(getActivity())) {
            getEventsService.setAddToCache(true);
            // With the cache enabled, the cached details are shown immediately, and the cards are
            // built right away if the flags are already known.
            eventBasic = getEventsService.getCachedResult();
            if (eventBasic != null) {
                updateViewsData(true);
                if (eventBasic != null && eventFlags != null) {
                    addEventCards(isCached);
                }
            }
        }
        getEventsService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(final boolean isSuccess) {
                if (!isAdded()) {
                    return;
                }

                // A successful response replaces the cached details and re-renders the header with
                // isCached set to false.
                if (isSuccess) {
                    eventBasic = getEventsService.getEventsResult();

                    if (eventBasic != null) {
                        updateViewsData(false);

                        // Tracking failures are swallowed, so they cannot stop the card build
                        // below.
                        try {
                            Map<String, String> property = new HashMap<String, String>();
                            property.put("Event_Id", eventId);
                            property.put("Event_Name", eventBasic.getName());
                            TrackingUtils.trackEvent(getString(R.string.event_event_details), property);
                        } catch (Exception e) {
                            //ignored
                        }
                    }

                } else if (eventBasic == null && UserSession.isCacheEnabled(getActivity())) {
                    // The network failed and nothing is shown yet, so the cache is tried as a
                    // fallback.
                    getEventsService.setAddToCache(true);
                    eventBasic = getEventsService.getCachedResult();

                    if (eventBasic != null) {

                        updateViewsData(true);


                    }
                }
                // Rebuilds the cards after any outcome where both the details and the flags are
                // present; the builders reuse existing fragments by tag.
                if (eventBasic != null && eventFlags != null)
                    addEventCards(isCached);

            }
        });

        // The details request is sent from the ticket callback, so isTicked is known when the
        // network details build the actions card. If the ticket request fails, the details request
        // is not sent from here.
        if (ticketed) {
            GetEventTicketsService getEventTicketsService = new GetEventTicketsService(getActivity(), id);
            getEventTicketsService.setTaskCallbackListener(new TaskCallBack() {
                @Override
                public void TaskCallBack(final boolean isSuccess) {
                    if (!isAdded()) {
                        return;
                    }
                    if (isSuccess) {
                        // For example, two tickets set isTicked to true, and an empty list sets it
                        // to false.
                        isTicked = getEventTicketsService.getTickets().size() > 0;
                        // The ticket result is also passed to the session for this event id.
                        UserSession.isEventTicketed(getActivity(), eventId, isTicked);
                        if (onTicketCallListener != null)
                            onTicketCallListener.onTicketCallListener(isTicked);
                        if (isNetworkAvailable())
                            getEventsService.execute();
                        else
                            noInternetMessage();
                    }
                }
            });

            if (isNetworkAvailable())
                getEventTicketsService.execute();
            else
                noInternetMessage();
        } else {
            // On the non-ticketed path the details request is sent with no network check. The
            // listener is asked to RSVP only for users who are not guests.
            getEventsService.execute();
            if (onTicketCallListener != null && (!UserStatus.getInstance(getActivity()).isGuest()))
                onTicketCallListener.onRsvpCall();
        }


    }

    /**
     * Finds the header, list and loader views, and installs the toolbar as the host's action bar
     * with an empty title until the details arrive.
     */
    private void init(View rootView) {
        addCardsLinearLayout = (LinearLayout) rootView.findViewById(R.id.event_details_container_linear_layout);
        mainScrollview = (NestedScrollView) rootView.findViewById(R.id.mainscrollview);
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.activity_home_container);
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.app_bar_layout);
        Toolbar mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        collapsingToolbar = (CollapsingToolbarLayout) rootView.findViewById(R.id.collapsing_toolbar);

        logoImageView = (ImageView) rootView.findViewById(R.id.event_image);
        backgroundImageView = (ImageView) rootView.findViewById(R.id.event_image_bk);
        loader = (ProgressBar) rootView.findViewById(R.id.event_item_progress);
        eventLayout = (RelativeLayout) rootView.findViewById(R.id.event_layout);
        backgroundImageView.setVisibility(View.VISIBLE);

        mToolbar.setTitle("");
        collapsingToolbar.setTitle("");

        // The host activity takes this fragment's toolbar as its support action bar.
        activity.setSupportActionBar(mToolbar);

        // On KitKat and above, a LightingColorFilter with zero for the colour channels of the
        // multiplier and the theme colour as the addend paints the spinner in the theme colour.
        // Older versions tint with MULTIPLY instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            loader.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(0xFF000000, res.getColor(R.color.theme1)));
        else
            loader.getIndeterminateDrawable().setColorFilter(res.getColor(R.color.theme1),
                    PorterDuff.Mode.MULTIPLY);

    }

    /**
     * Records whether the details came from cache, hides the spinner and fills the header. The
     * header is skipped when the fragment is no longer added, since setEventData needs resources.
     */
    protected void updateViewsData(boolean isFromCache) {
        isCached = isFromCache;
        loader.setVisibility(View.GONE);

        if (isAdded())
            setEventData();
    }

    /**
     * Default card order when the configuration has no home cards. Agenda, speakers, sponsors,
     * partners and exhibitors appear only when their flag count is above zero; the other cards
     * always appear. These overloads record the cards they create in fragmentCards.
     */
    protected void addDefaultEventCards(boolean isCached) {

        // The default top bar has no configured value id, so null is passed.
        addActionsFragment(isCached, null);

        addLocationFragment();

        if (eventFlags != null && eventFlags.getAgenda() > 0) {
            addAgendaFragment(null);
        }
        // This overload applies the guest-visibility rule to the attendee container straight away.
        addAttendeesFragment(null);

        if (eventFlags != null && eventFlags.getSpeakers() > 0) {
            addSpeakersFragment(null);
        }

        if (eventFlags != null && eventFlags.getSponsors() > 0) {
            addSponsorsFragment(null);
        }

        if (eventFlags != null && eventFlags.getPartners() > 0) {
            addPartnersFragment(null);
        }

        if (eventFlags != null && eventFlags.getExhibitors() > 0) {
            addExhibitorsFragment(null);
        }

        addVenueMapFragment(null);

        addTimelineFragment();
    }

    /**
     * Registration card with a fixed container id, added through the activity's fragment manager
     * like the other register overload.
     */
    protected void addRegisterCard(HomeCardItem homeCardItem) {
        addViews(R.id.register_fragment_container);
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager()
                .beginTransaction();
        if (getActivity().getSupportFragmentManager().findFragmentByTag(
                EventRegisterFragment.class.getSimpleName()) == null) {
            Bundle bundle = new Bundle();
            bundle.putString(getString(R.string.event_id), eventId);
            bundle.putParcelable("KEY_ITEM_MENU", Parcels.wrap(homeCardItem));

            eventRegisterFragment = new EventRegisterFragment();
            eventRegisterFragment.setEventBasic(eventBasic);
            eventRegisterFragment.setArguments(bundle);
            fragmentTransaction.add(R.id.register_fragment_container, eventRegisterFragment,
                    EventRegisterFragment.class.getSimpleName());

            try {
                fragmentTransaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            eventRegisterFragment = (EventRegisterFragment) getActivity().getSupportFragmentManager().findFragmentByTag(
                    EventRegisterFragment.class.getSimpleName());
            eventRegisterFragment.setEventBasic(eventBasic);
        }
    }

    /**
     * Agenda card in the fixed agenda container, with no home card item when called from the
     * default order. eventBasic must be loaded for the time zone.
     */
    protected void addAgendaFragment(BaseMenuItem homeCardItem) {
        addViews(R.id.agenda_fragment_container);
        FragmentTransaction fragmentTransaction = getChildFragmentManager()
                .beginTransaction();
        if (getChildFragmentManager().findFragmentByTag(AgendaPreviewFragment.class.getSimpleName()) == null) {
            Bundle bundle = new Bundle();
            bundle.putString(getString(R.string.event_id), eventId);
            bundle.putString("timezone", eventBasic.getTimezone());
            bundle.putParcelable("KEY_ITEM_MENU", Parcels.wrap(homeCardItem));
            agendaFragment = new AgendaPreviewFragment();

            agendaFragment.setArguments(bundle);
            fragmentTransaction.add(R.id.agenda_fragment_container, agendaFragment, AgendaPreviewFragment.class.getSimpleName());
            fragmentCards.add(agendaFragment);
            try {
                fragmentTransaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            agendaFragment = (AgendaPreviewFragment) getChildFragmentManager().findFragmentByTag(
                    AgendaPreviewFragment.class.getSimpleName());
            agendaFragment.setEventId(eventId);
            agendaFragment.setTimezone(eventBasic.getTimezone());
        }
    }

    /**
     * Location card in its fixed container. As in the other overload, the reuse branch runs only
     * when details are loaded.
     */
    protected void addLocationFragment() {
        addViews(R.id.location_fragment_container);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (getChildFragmentManager().findFragmentByTag(EventLocationFragment.class.getSimpleName()) == null) {
            Bundle bundle = new Bundle();
            bundle.putString(getString(R.string.event_id), eventId);
            locationFragment = new EventLocationFragment();

            locationFragment.setArguments(bundle);
            fragmentTransaction.add(R.id.location_fragment_container, locationFragment, EventLocationFragment.class.getSimpleName());
            fragmentCards.add(locationFragment);
            try {
                fragmentTransaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (eventBasic != null) {
            locationFragment = (EventLocationFragment) getChildFragmentManager().findFragmentByTag(EventLocationFragment.class.getSimpleName());
            locationFragment.setEventId(eventId);
        }
    }

    /**
     * Attendee card in its fixed container. Unlike the other overload, it keeps the fragment in
     * the field directly and then applies the guest-visibility rule.
     */
    protected void addAttendeesFragment(BaseMenuItem homeCardItem) {
        addViews(R.id.attendees_fragment_container);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (getChildFragmentManager().findFragmentByTag(AttendeesPreviewFragment.class.getSimpleName()) == null) {
            Bundle bundle = new Bundle();
            bundle.putString(getString(R.string.event_id), eventId);
            bundle.putParcelable("KEY_ITEM_MENU", Parcels.wrap(homeCardItem));

            attendeesFragment = new AttendeesPreviewFragment();
            attendeesFragment.setArguments(bundle);
            attendeesFragment.setOnHideAttendeeCardListener(this);
            fragmentTransaction.add(R.id.attendees_fragment_container, attendeesFragment, AttendeesPreviewFragment.class.getSimpleName());
            fragmentCards.add(attendeesFragment);
            try {
                fragmentTransaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            attendeesFragment = (AttendeesPreviewFragment) getChildFragmentManager().findFragmentByTag(
                    AttendeesPreviewFragment.class.getSimpleName());
            attendeesFragment.setEventId(eventId);
            attendeesFragment.setOnHideAttendeeCardListener(this);
        }
        // This acts on the container view that addViews has just added, so it takes effect even
        // before the asynchronous commit attaches the fragment.
        changeAttendeeCardVisibility(UserStatus.getInstance(getActivity()).isGuest());
    }

    /**
     * Timeline card in its fixed container; eventBasic and its avatar must both be loaded.
     */
    protected void addTimelineFragment() {
        addViews(R.id.timeline_fragment_container);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (getChildFragmentManager().findFragmentByTag(TimelinePreviewFragment.class.getSimpleName()) == null) {
            Bundle bundle = new Bundle();
            bundle.putString(getString(R.string.event_id), eventId);
            bundle.putString(getString(R.string.event_name), eventBasic.getName());
            bundle.putString("image", eventBasic.getAvatar().getLarge());
            timelineFragment = new TimelinePreviewFragment();

            timelineFragment.setArguments(bundle);
            fragmentTransaction.add(R.id.timeline_fragment_container, timelineFragment, TimelinePreviewFragment.class.getSimpleName());
            fragmentCards.add(timelineFragment);
            try {
                fragmentTransaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            timelineFragment = (TimelinePreviewFragment) getChildFragmentManager().findFragmentByTag(
                    TimelinePreviewFragment.class.getSimpleName());
            timelineFragment.setEventId(eventId);
            timelineFragment.setEventName(eventBasic.getName());
            timelineFragment.setEventLogo(eventBasic.getAvatar().getLarge());
        }
    }

    /**
     * Exhibitors card in its fixed container; unlike the other overload, this one does not change
     * the container's visibility.
     */
    protected void addExhibitorsFragment(BaseMenuItem homeCardItem) {
        addViews(R.id.exhibitors_fragment_container);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (getChildFragmentManager().findFragmentByTag(ExhibitorsPreviewFragment.class.getSimpleName()) == null) {
            Bundle bundle = new Bundle();
            bundle.putString(getString(R.string.event_id), eventId);
            bundle.putParcelable("KEY_ITEM_MENU", Parcels.wrap(homeCardItem));

            exhibitorsFragment = new ExhibitorsPreviewFragment();
            exhibitorsFragment.setArguments(bundle);
            fragmentTransaction.add(R.id.exhibitors_fragment_container, exhibitorsFragment, ExhibitorsPreviewFragment.class.getSimpleName());
            fragmentCards.add(exhibitorsFragment);
            try {
                fragmentTransaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            exhibitorsFragment = (ExhibitorsPreviewFragment) getChildFragmentManager().findFragmentByTag(
                    ExhibitorsPreviewFragment.class.getSimpleName());
            exhibitorsFragment.setEventId(eventId);
        }
    }

    /**
     * Sponsors card in its fixed container; the field it sets is the one SPONSORS_ACTION
     * refreshes.
     */
    protected void addSponsorsFragment(BaseMenuItem homeCardItem) {
        addViews(R.id.sponsors_fragment_container);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (getChildFragmentManager().findFragmentByTag(SponsorsPreviewFragment.class.getSimpleName()) == null) {
            Bundle bundle = new Bundle();
            bundle.putString(getString(R.string.event_id), eventId);
            bundle.putParcelable("KEY_ITEM_MENU", Parcels.wrap(homeCardItem));
            sponsorsFragment = new SponsorsPreviewFragment();
            sponsorsFragment.setArguments(bundle);
            fragmentTransaction.add(R.id.sponsors_fragment_container, sponsorsFragment, SponsorsPreviewFragment.class.getSimpleName());
            fragmentCards.add(sponsorsFragment);
            try {
                fragmentTransaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            sponsorsFragment = (SponsorsPreviewFragment) getChildFragmentManager().findFragmentByTag(
                    SponsorsPreviewFragment.class.getSimpleName());
            sponsorsFragment.setEventId(eventId);
        }
    }

    /**
     * Partners card in its fixed container; the field it sets is the one PARTNERS_ACTION
     * refreshes.
     */
    protected void addPartnersFragment(BaseMenuItem homeCardItem) {
        addViews(R.id.partners_fragment_container);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (getChildFragmentManager().findFragmentByTag(PartnersPreviewFragment.class.getSimpleName()) == null) {
            Bundle bundle = new Bundle();
            bundle.putString(getString(R.string.event_id), eventId);
            bundle.putParcelable("KEY_ITEM_MENU", Parcels.wrap(homeCardItem));

            partnersPreviewFragment = new PartnersPreviewFragment();
            partnersPreviewFragment.setArguments(bundle);
            fragmentTransaction.add(R.id.partners_fragment_container, partnersPreviewFragment, PartnersPreviewFragment.class.getSimpleName());
            fragmentCards.add(partnersPreviewFragment);
            try {
                fragmentTransaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            partnersPreviewFragment = (PartnersPreviewFragment) getChildFragmentManager().findFragmentByTag(
                    PartnersPreviewFragment.class.getSimpleName());
            partnersPreviewFragment.setEventId(eventId);
        }
    }

    /**
     * Speakers card in its fixed container, reused by tag just like the configured variant.
     */
    protected void addSpeakersFragment(HomeCardItem homeCardItem) {
        addViews(R.id.speakers_fragment_container);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (getChildFragmentManager().findFragmentByTag(SpeakersPreviewFragment.class.getSimpleName()) == null) {
            final Bundle bundle = new Bundle();
            bundle.putString(getString(R.string.event_id), eventId);
            bundle.putParcelable("KEY_ITEM_MENU", Parcels.wrap(homeCardItem));

            speakersFragment = new SpeakersPreviewFragment();
            speakersFragment.setArguments(bundle);
            fragmentTransaction.add(R.id.speakers_fragment_container, speakersFragment, SpeakersPreviewFragment.class.getSimpleName());
            fragmentCards.add(speakersFragment);
            try {
                fragmentTransaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            speakersFragment = (SpeakersPreviewFragment) getChildFragmentManager().findFragmentByTag(
                    SpeakersPreviewFragment.class.getSimpleName());
            speakersFragment.setEventId(eventId);
        }
    }

    /**
     * Venue map card in its fixed container. From the default order the item is null, so the
     * fragment gets no configured map type.
     */
    protected void addVenueMapFragment(BaseMenuItem homeCardItem) {
        addViews(R.id.venue_map_fragment_container);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (getChildFragmentManager().findFragmentByTag(VenueMapPreviewFragment.class.getSimpleName()) == null) {
            Bundle bundle = new Bundle();
            bundle.putString(getString(R.string.event_id), eventId);
            bundle.putParcelable("KEY_ITEM_MENU", Parcels.wrap(homeCardItem));
            venueMapFragment = new VenueMapPreviewFragment();
            venueMapFragment.setArguments(bundle);
            fragmentTransaction.add(R.id.venue_map_fragment_container, venueMapFragment, VenueMapPreviewFragment.class.getSimpleName());
            fragmentCards.add(venueMapFragment);
            try {
                fragmentTransaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            venueMapFragment = (VenueMapPreviewFragment) getChildFragmentManager().findFragmentByTag(
                    VenueMapPreviewFragment.class.getSimpleName());
            venueMapFragment.setEventId(eventId);
        }
    }

    /**
     * Each card needs its own container in the vertical list, and fragments are added by container
     * id. This must run before the transaction's add with the same id. Containers are appended in
     * call order, which is why the home cards appear in configuration order. The cards are built
     * again as the cached and the network details and flags arrive; each build reuses the
     * container an earlier one added.
     */
    protected void addViews(int id) {
        // findViewById searches the whole subtree of the list, so the id counts wherever it
        // already appears under it.
        if (addCardsLinearLayout.findViewById(id) != null)
            return;
        // With no parent passed, the card root's own layout attributes are not applied, and
        // addView gives it the LinearLayout's default params.
        View view = layoutInflater.inflate(R.layout.event_details_home_card_item, null, false);
        // The id makes this view the target container for the fragment transaction and the key for
        // the lookup above.
        view.setId(id);
        addCardsLinearLayout.addView(view);
    }

    /**
     * Hides the attendee container for guests and shows it otherwise. If the container has not
     * been added yet, nothing changes.
     */
    protected void changeAttendeeCardVisibility(boolean isGuest) {
        if (rootView.findViewById(R.id.attendees_fragment_container) != null &&
                isGuest)
            rootView.findViewById(R.id.attendees_fragment_container).setVisibility(View.GONE);
        else if (rootView.findViewById(R.id.attendees_fragment_container) != null &&
                !isGuest)
            rootView.findViewById(R.id.attendees_fragment_container).setVisibility(View.VISIBLE);
    }

    /**
     * Titles of 25 characters or more get the two-line header height. For example, a 30-character
     * name uses nav_header_height_two_lines, and a 12-character name uses the one-line height. The
     * params object is changed in place.
     */
    private void setNavigationHeight() {
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        if (eventBasic.getName().length() >= 25) {
            layoutParams.height = (int) getResources().getDimension(R.dimen.nav_header_height_two_lines);

        } else {
            layoutParams.height = (int) getResources().getDimension(R.dimen.nav_header_height_one_line);

        }
    }

    /**
     * The attendee card reports the guest status, and its container is shown or hidden to match.
     */
    @Override
    public void onHideAttendeeCardListener(boolean isGuest) {

        changeAttendeeCardVisibility(isGuest);

    }

    /**
     * Scrolls the card list smoothly back to the top.
     */
    @Override
    public void goToTop() {
        mainScrollview.smoothScrollTo(0, 0);

    }


    /**
     * Spinner shown until the first details arrive; updateViewsData hides it.
     */
    ProgressBar loader;
    BrilatecApplication app;
    /**
     * A configuration update removes every recorded card and reloads the flags and details, so the
     * cards are rebuilt under the new configuration.
     */
    private ConfigurationObserver configurationObserver = new ConfigurationObserver() {
        @Override
        public void onConfigurationUpdated() {
            clearFragmentCards();
            loadFragment();
        }
    };
    /**
     * The fixed seed, set again by each build of the cards, makes every instance and every build
     * draw the same sequence of generic-card container ids.
     */
    Random r = new Random(10000);
    /**
     * Incremented by addEventCards for every home card it visits.
     */
    int cardPosition;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for the timeline card's post request are forwarded to it, and any snackbar message
        // in the result is shown.
        if (timelineFragment != null && requestCode == TimelinePreviewFragment.POST_RESULT_ACTIVITY)
            timelineFragment.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TimelinePreviewFragment.POST_RESULT_ACTIVITY && data != null && data.getStringExtra(getString(R.string.snackbarmessage)) != null) {
            Snackbar.make(coordinatorLayout, data.getStringExtra(getString(R.string.snackbarmessage)), Snackbar.LENGTH_LONG).show();
        }
        // The speakers card reloads when a screen started with SPEAKERS_ACTION returns, but only
        // if it is attached.
        if (requestCode == SPEAKERS_ACTION && speakersFragment != null && speakersFragment.isAdded()) {
            speakersFragment.updateData();
        }
        // The agenda card reloads for AGENDA_ACTION and also for request code 2, but only when
        // attached.
        if (requestCode == AGENDA_ACTION || requestCode == 2) {
            if (agendaFragment != null && agendaFragment.isAdded()) {
                agendaFragment.updateData();
            }
        }

        // A returning post-details screen reports the post's comment count and reactions, and the
        // timeline card updates that post in place. The comment count defaults to 0 when it is
        // absent.
        if (requestCode == TimelinePreviewFragment.DETAILS_RESULT_ACTIVITY_FEED_PREVIEW && data != null && data.getSerializableExtra(getString(R.string.reactions)) != null) {
            int comments = data.getIntExtra(getString(R.string.number_of_comments), 0);
            ArrayList reactions = (ArrayList) data.getSerializableExtra(getString(R.string.reactions));
            String post_id = data.getStringExtra(getString(R.string.post_id));
            if (isAdded() && timelineFragment != null)
                timelineFragment.updateTimelineOnReturn(post_id, comments, reactions);
        }

        // The sponsors card reloads for SPONSORS_ACTION, but only when attached.
        if (requestCode == SPONSORS_ACTION && sponsorsFragment != null && sponsorsFragment.isAdded()) {
            sponsorsFragment.updateSponsors();
        }

        // The partners card reloads for PARTNERS_ACTION, but only when attached.
        if (requestCode == PARTNERS_ACTION && partnersPreviewFragment != null && partnersPreviewFragment.isAdded()) {
            partnersPreviewFragment.updatePartners();
        }

        // The exhibitors card reloads for EXHIBITORS_ACTION, but only when attached.
        if (requestCode == EXHIBITORS_ACTION && exhibitorsFragment != null && exhibitorsFragment.isAdded()) {
            exhibitorsFragment.updateExhibitors();
        }

        // The actions card receives every result, whatever the request code, and filters them
        // itself.
        if (actionsFragment != null)
            actionsFragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Set by the host; getEventsDetailsApiV2 reads it for the ticket result and the RSVP request.
     */
    public void setOnTicketCallListener(OnTicketCallListener onTicketCallListener) {
        this.onTicketCallListener = onTicketCallListener;
    }

    /**
     * Stops guest-login callbacks and disposes the notification subscriptions along with the view,
     * since their handlers touch views and the host.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        GuestLoginObserver.getInstance().remove(this);
        this.notificationsUseCase.dispose();
    }

    /**
     * Host callbacks from the details load: the ticket result on the ticketed path, and a request
     * to RSVP on the non-ticketed path for users who are not guests.
     */
    public interface OnTicketCallListener {
        void onTicketCallListener(boolean isTicket);

        void onRsvpCall();
    }
}
