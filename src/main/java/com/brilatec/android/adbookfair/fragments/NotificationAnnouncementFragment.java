/*
 * Lists an event's announcements in a swipe-to-refresh list and opens an announcement's details on
 * tap. On creation it fetches the event, from the cache when enabled or else from the service.
 * setData keeps the event logo and then requests the feed filtered to the announcement post type.
 * onTaskFinished installs a new adapter, or shows an empty or error message only when no adapter
 * exists yet. A null adapter therefore means no list is on screen, and onRefresh clears the
 * adapter back to null before reloading.
 */
package com.brilatec.android.adbookfair.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.TimelineAnnouncementDetails;
import com.brilatec.android.adbookfair.adapter.EventActivitiesAdapter;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.data.EventApiV2;
import com.brilatec.android.adbookfair.data.FeedPost;
import com.brilatec.android.adbookfair.data.PostTypeV2;
import com.brilatec.android.adbookfair.data.PostableType;
import com.brilatec.android.adbookfair.retrofitservices.GetEventsServiceApiV2;
import com.brilatec.android.adbookfair.retrofitservices.GetFeedService;
import com.brilatec.android.adbookfair.util.MixpanelUtil;
import com.brilatec.android.adbookfair.util.TrackingUtils;
import com.brilatec.android.adbookfair.util.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NotificationAnnouncementFragment extends TrackedFragment implements SwipeRefreshLayout.OnRefreshListener {

    protected ArrayList<FeedPost> announcements;
    protected EventActivitiesAdapter adapter;
    protected GetFeedService announcementsService;
    String eventLogo;
    String eventId;

    protected ListView notificationList;

    View msgLayout;
    TextView iconTxt;
    TextView emptyTxt;

    /**
     * Holds only the announcement post type value; it is passed to the feed service and to the
     * adapter as the filter.
     */
    ArrayList<String> type;

    SwipeRefreshLayout swipeLayout;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_announcement, container, false);

        // The event id comes from the host activity's intent and is reused for the feed request,
        // the adapter and the details intent.
        eventId = getActivity().getIntent().getStringExtra(getActivity().getResources().getString(R.string.event_id));
        type = new ArrayList<>();
        type.add(PostTypeV2.ANNOUNCEMENT.getValue());
        announcements = new ArrayList<>();


        if (getActivity() != null) {
            init(view);
            getEventsDetailsApiV2(eventId);

            // Runs on every view creation, independent of whether the loads succeed.
            trackAnnouncement();
        }
        return view;
    }

    private void trackAnnouncement() {
        //Track Announcements
        try {
            Map<String, String> map = new HashMap<>();
            map.put("Event_Id", eventId);
            TrackingUtils.trackEvent(getString(R.string.announcement_list), map);
        } catch (Exception e) {
            // tracking failures are ignored
        }

        //Mixpanel Announcements
        try {
            MixpanelUtil mixpanelUtil = new MixpanelUtil(getActivity());
            JSONObject props = new JSONObject();
            props.put("Event ID", eventId);
            mixpanelUtil.trackEvent("Announcements List View", props);


        } catch (Exception e) {
            // tracking failures are ignored
        }
    }


    /**
     * The cache is consulted only when caching is enabled. Otherwise the event details are always
     * fetched from the service before the announcements load.
     */
    protected void getEventsDetailsApiV2(String eventId) {

        // The event result is only needed for its logo, and setData then starts the announcements
        // request.
        final GetEventsServiceApiV2 eventsService = new GetEventsServiceApiV2(getContext(), eventId);

        boolean cacheEnabled = UserSession.isCacheEnabled(getContext());
        if (cacheEnabled) {
            eventsService.setAddToCache(true);
        }
        {
            // With caching enabled, a cached event skips the network entirely and goes straight to
            // setData.
            EventApiV2 eventsResult = cacheEnabled ? eventsService.getCachedResult() : null;
            if (eventsResult != null) {
                setData(eventsResult);
            } else {
                eventsService.setTaskCallbackListener(new TaskCallBack() {
                    @Override
                    public void TaskCallBack(boolean status) {
                        if (status) {
                            EventApiV2 eventsResult = eventsService.getEventsResult();
                            // A failed or empty event response ends here, so the announcements
                            // request does not start.
                            if (eventsResult != null) {
                                setData(eventsResult);
                            }
                        }

                    }
                });

                // Offline with no cached event, neither setData nor the announcements request
                // runs, and no message is shown.
                if (isNetworkAvailable()) {
                    eventsService.execute();
                }

            }
        }
    }


    protected void updateNotification() {

        if (isNetworkAvailable()) {

            startLoading();

            // Both trailing string arguments are empty, and the type list limits the feed to
            // announcements.
            announcementsService = new GetFeedService(getActivity(), PostableType.EVENT.getValue(), eventId
                    , type, "", "");

            announcementsService.setTaskCallbackListener(new TaskCallBack() {
                @Override
                public void TaskCallBack(boolean status) {
                    // The response may arrive after detach, when views and getString must not be
                    // used.
                    if (!isAdded()) {
                        return;
                    }

                    onTaskFinished(status);
                }
            });

            announcementsService.execute();
        } else {
            // Offline, the spinner is turned off and the no-internet message is applied.
            stopLoading();
            setNoInternetMsg();
        }

    }

    protected void setNoInternetMsg() {
        // The inherited notice is always given; the full message layout appears only when no list
        // is displayed.
        noInternetMessage();

        if (adapter == null) {
            showNoInternetMsg();
        }
    }

    protected void onTaskFinished(boolean status) {

        stopLoading();

        if (status) {

            // A non-empty result replaces the announcements list with the service's posts and
            // builds a new adapter for it.
            if (announcementsService.getPosts() != null && announcementsService.getPosts().size() > 0) {
                hideMsg();
                announcements = announcementsService.getPosts();
                setNotificationAdapter();
            } else {
                // An empty or failed result keeps any list already shown and uses the message
                // layout only when nothing is displayed.
                if (adapter == null)
                    showNoNotificationsMsg();
            }

        } else {
            if (adapter == null)
                showProblemMsg();
        }

    }

    protected void setNotificationAdapter() {
        // The adapter receives eventLogo, so it must be set before this call; setData assigns it
        // before updateNotification runs.
        if (announcements.size() > 0 && getActivity() != null) {
            adapter = new EventActivitiesAdapter(getActivity(), announcements, eventId, eventLogo, PostableType.EVENT.getValue(), eventId, type);
            adapter.setHideType(false);
            notificationList.setAdapter(adapter);
        }

    }

    private void init(View view) {


        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        notificationList = (ListView) view.findViewById(R.id.notification_llv);

        notificationList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // The swipe gesture is enabled only at the very top: first position 0 with its top
                // at 0. Scrolled 10 pixels into row 0, the top is -10, so swiping is disabled.
                if (notificationList.getChildAt(0) != null) {
                    swipeLayout.setEnabled(notificationList.getFirstVisiblePosition() == 0 && notificationList.getChildAt(0).getTop() == 0);
                }
            }
        });

        notificationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Header rows shift positions, so with one header a tap at position 2 maps to
                // announcement index 1; taps outside the list range are ignored.
                int pos = position - notificationList.getHeaderViewsCount();
                if (pos >= 0 && pos < announcements.size()) {
                    Intent intent = new Intent(getActivity(), TimelineAnnouncementDetails.class);
                    intent.putExtra("image", eventLogo);
                    intent.putExtra(getString(R.string.event_id), eventId);

                    intent.putExtra(getString(R.string.event_name), announcements.get(pos).getPostable_name());

                    intent.putExtra(getString(R.string.post_id), announcements.get(pos).getId());

                    getActivity().startActivity(intent);
                }
            }
        });

        emptyTxt = (TextView) view.findViewById(R.id.Text);
        msgLayout = view.findViewById(R.id.msg_layout);
        iconTxt = (TextView) view.findViewById(R.id.icon);
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf");
        iconTxt.setTypeface(font);


        swipeLayout.setColorSchemeResources(R.color.loader_green, R.color.loader_blue,
                R.color.loader_red, R.color.loader_orange);

        swipeLayout.setOnRefreshListener(this);

    }


    private void setData(EventApiV2 eventsResult) {
        if (!isAdded()) {
            return;
        }

        if (eventsResult != null) {
            // getAvatar is called without a null check, so the event result is expected to carry
            // an avatar.
            eventLogo = eventsResult.getAvatar().getLarge();
        }

        updateNotification();
    }


    protected void startLoading() {
        hideMsg();
        // Posting defers the spinner until the view's queue runs, which also covers calls made
        // before layout.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
    }

    private void stopLoading() {
        // Posting here keeps the stop behind any start that startLoading has already queued, so a
        // quick response cannot leave the spinner running.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(false);
            }
        });
    }

    private void showNoNotificationsMsg() {
        msgLayout.setVisibility(View.VISIBLE);
        emptyTxt.setText(getString(R.string.empty_announcememts_msg));
        iconTxt.setText(getString(R.string.icon_bell));
    }

    private void showProblemMsg() {
        msgLayout.setVisibility(View.VISIBLE);
        iconTxt.setText(getString(R.string.icon_frown));
        emptyTxt.setText(getString(R.string.problem_msg));
    }

    private void showNoInternetMsg() {
        msgLayout.setVisibility(View.VISIBLE);
        emptyTxt.setText(getString(R.string.no_internet_msg));
        iconTxt.setText(getString(R.string.icon_cloud));
    }

    private void hideMsg() {
        msgLayout.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        // The visible list is emptied and the adapter dropped, so a failed reload can show its
        // message instead of stale rows.
        announcements.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            adapter = null;
        }
        // The refresh callback can outlive the fragment's attachment, so a reload starts only
        // while it is added.
        if (isAdded()) {
            updateNotification();
        }
    }

    @Override
    public void goToTop() {
        notificationList.smoothScrollToPosition(0);
    }
}
