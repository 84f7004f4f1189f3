package com.brilatec.android.adbookfair.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.AttendeesListActivity;
import com.brilatec.android.adbookfair.activities.EventOrdersActivity;
import com.brilatec.android.adbookfair.activities.FeedActionsActivity;
import com.brilatec.android.adbookfair.activities.MessagesActivity;
import com.brilatec.android.adbookfair.activities.SessionDetailsTabActivity;
import com.brilatec.android.adbookfair.activities.TimelineAnnouncementDetails;
import com.brilatec.android.adbookfair.activities.TimelinePollActivity;
import com.brilatec.android.adbookfair.activities.TimelinePostDetails;
import com.brilatec.android.adbookfair.adapter.NotificationAdapter;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.attendeemeetings.meetingdetails.MeetingRequestDetailsActivity;
import com.brilatec.android.adbookfair.data.NotificationFeed;
import com.brilatec.android.adbookfair.data.NotificationFeedType;
import com.brilatec.android.adbookfair.data.PostTypeV2;
import com.brilatec.android.adbookfair.retrofitservices.GetNotificationsService;
import com.brilatec.android.adbookfair.userstatus.GuestLoginObserver;
import com.brilatec.android.adbookfair.userstatus.GuestManager;
import com.brilatec.android.adbookfair.userstatus.OnGuestLoggedIn;
import com.brilatec.android.adbookfair.userstatus.UserStatus;
import com.brilatec.android.adbookfair.util.TrackingUtils;
import com.brilatec.android.adbookfair.widget.LinearListView;
import com.brilatec.android.adbookfair.widget.LinearListViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows the user's notifications split into two lists: unread items go in the "new" card and read
 * items in the "older" card. Guests get a login dialog instead, and the list loads once that login
 * reports back.
 */
public class NotificationFragment extends TrackedFragment implements SwipeRefreshLayout.OnRefreshListener, OnGuestLoggedIn {
    protected ArrayList<NotificationFeed> newNotifications;
    protected NotificationAdapter newAdapter;
    protected ArrayList<NotificationFeed> oldNotifications;
    protected NotificationAdapter oldAdapter;
    String eventId;
    String organizationId;
    protected GetNotificationsService notificationService;
    protected NestedScrollView mainscrollview;
    SwipeRefreshLayout swipeLayout;
    protected LinearListView notificationNewList, notificationOlderList;
    View msgLayout;
    TextView iconTxt;
    TextView emptyTxt;
    CardView notificationNewCardView, notificationOlderCardView;
    boolean haveNewNotifications;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification_all, container, false);
        eventId = getActivity().getIntent().getStringExtra(getActivity().getResources().getString(R.string.event_id));
        if (getActivity().getIntent().hasExtra("organization_id")) {
            organizationId = getActivity().getIntent().getStringExtra("organization_id");
        }
        newNotifications = new ArrayList<NotificationFeed>();
        oldNotifications = new ArrayList<NotificationFeed>();
        init(view);
        mainscrollview.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {

            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // load more older notifications once the bottom of the scroll view is reached
                if((v.getChildAt(v.getChildCount() - 1).getBottom() - (v.getHeight() + v.getScrollY())) == 0){
                    // The older adapter exists only after a successful load with at least one read
                    // item, so scrolling before that does nothing.
                    if(oldAdapter != null) {
                        Log.d("MyApp", "MyScrollView: Bottom has been reached");
                        oldAdapter.loadMore();
                    }
                }

            }

        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The isAdded check keeps getActivity from being used while detached. When it fails,
        // control falls through to the guest branch even for a logged-in user.
        if(isAdded() && !UserStatus.getInstance(getActivity()).isGuest()) {

            updateNotification();
            trackNotification();
        }
        else{
            // loadGuestFragment adds this fragment to the observer again, so it may be registered
            // twice.
            GuestLoginObserver.getInstance().add(this);
            loadGuestFragment();
        }
    }

    private void trackNotification(){
        if (eventId != null) {
            try {
                Map<String, String> properties = new HashMap<String, String>();
                properties.put("Event_Id", eventId);
                TrackingUtils.trackEvent(getString(R.string.notification_list), properties);
            } catch (Exception e) {
            }
        }
    }

    protected void updateNotification() {
        if (isNetworkAvailable()) {
            startLoading();
            notificationService = new GetNotificationsService(getActivity());
            notificationService.setEventId(eventId);
            notificationService.setOrganizationId(organizationId);
            // With a null since value and the "past" direction, the request asks for the newest
            // page, going backwards.
            notificationService.setSince(null);
            notificationService.setDirection("past");
            notificationService.setTaskCallbackListener(new TaskCallBack() {
                @Override
                public void TaskCallBack(boolean success) {
                    // The request may finish after the fragment has been detached. Skipping the
                    // callback then avoids calling getActivity and getString on a detached
                    // fragment.
                    if(isAdded()) {
                        onTaskFinished(success);
                    }

                }
            });
            notificationService.execute();
        } else {
            stopLoading();
            setNoInternetMsg();
        }
    }

    protected void setNoInternetMsg() {
        noInternetMessage();
        // The message shows when either list has never had an adapter. In practice that means it
        // shows unless both the new and the older lists have been filled at least once.
        if (newAdapter == null|| oldAdapter == null) {
            showNoInternetMsg();
        }
    }

    /**
     * Runs on the request callback. On success, each returned item is added to exactly one list,
     * chosen by its read flag. The lists are never cleared here, only in onRefresh, so a second
     * load without a refresh would append duplicates.
     */
    protected void onTaskFinished(boolean success) {
        stopLoading();

        if (success) {
            // An empty or null result counts as "no notifications", not as a failure.
            if (notificationService.getNotifications() != null &&notificationService.getNotifications().size() > 0) {
                hideMsg();

                for (int i = 0; i < notificationService.getNotifications().size(); i++) {
                    if (notificationService.getNotifications().get(i).isRead()) {
                        oldNotifications.add(notificationService.getNotifications().get(i));
                    } else{
                        newNotifications.add(notificationService.getNotifications().get(i));
                    }
                }

                setNotificationNewAdapter();
                setNotificationOldAdapter();
            } else {
                if (newAdapter == null|| oldAdapter == null) {
                    showNoNotificationsMsg();
                }
            }
            ((BrilatecApplication) getActivity().getApplication()).clearNotifications();
        } else {
            if (newAdapter == null|| oldAdapter == null) {
                showProblemMsg();
            }
        }

    }
    /**
     * Builds a fresh adapter over the newNotifications list itself, so the adapter and this
     * fragment share the same list instance. It sets haveNewNotifications, which
     * setNotificationOldAdapter reads, so this must run before that method.
     */
    protected void setNotificationNewAdapter(){
        if (newNotifications != null && newNotifications.size() > 0) {
        newAdapter=new NotificationAdapter(getActivity(), 0, newNotifications);
        newAdapter.setEventId(eventId);
        newAdapter.setOrganizationId(organizationId);
        notificationNewList.setAdapter(newAdapter);
        notificationNewList.setLinearListViewListener(getLinearListViewListener(newNotifications));
        notificationNewRelativeLayout.setVisibility(View.VISIBLE);
        notificationNewCardView.setVisibility(View.VISIBLE);
        newNotificationText.setVisibility(View.VISIBLE);
        newNotificationCount.setVisibility(View.VISIBLE);
        // The counter shows how many unread items were loaded in this pass, for example "3".
        newNotificationCount.setText(newNotifications.size() + "");
        haveNewNotifications=true;
    }
        else{
            newNotificationText.setVisibility(View.GONE);
            newNotificationCount.setVisibility(View.GONE);
            notificationNewRelativeLayout.setVisibility(View.GONE);
            notificationNewCardView.setVisibility(View.GONE);
            haveNewNotifications=false;
        }
    }
    /**
     * Shares the oldNotifications list with the adapter it creates, and onScrollChange calls
     * loadMore on that adapter.
     */
    protected void setNotificationOldAdapter(){
        if (oldNotifications != null && oldNotifications.size() > 0) {
            oldAdapter = new NotificationAdapter(getActivity(), 0, oldNotifications);
            oldAdapter.setEventId(eventId);
            oldAdapter.setOrganizationId(organizationId);
            notificationOlderList.setAdapter(oldAdapter);
            notificationOlderList.setLinearListViewListener(getLinearListViewListener(oldNotifications));
            // The "older" heading appears only when there is also a "new" section above it. On its
            // own, the older card has no heading. If the heading was shown earlier, it is never
            // hidden when this condition is false.
            if(haveNewNotifications)
            notificationOlderTextView.setVisibility(View.VISIBLE);
            notificationOlderCardView.setVisibility(View.VISIBLE);
        }
        else{
            notificationOlderTextView.setVisibility(View.GONE);
            notificationOlderCardView.setVisibility(View.GONE);
        }
    }

    TextView newNotificationText, newNotificationCount,notificationOlderTextView;
    RelativeLayout notificationNewRelativeLayout;
    LinearLayout notificationConatiner;
    private void init(View view) {
        // The guest login dialog is hosted in this container. notificationConatiner holds the
        // lists, and the guest flow hides and shows it.
        guestDialogContainer = (android.widget.LinearLayout) view.findViewById(R.id.guest_layout);

        notificationConatiner = (LinearLayout) view.findViewById(R.id.main_container);
        mainscrollview = (NestedScrollView) view.findViewById(R.id.mainscrollview);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.container);
        newNotificationText=(TextView) view.findViewById(R.id.notification_new_text_tv);
        newNotificationCount=(TextView) view.findViewById(R.id.notification_new_counter_tv);
        notificationNewRelativeLayout=(RelativeLayout) view.findViewById(R.id.notification_new_text_container);
        notificationNewCardView=(CardView)view.findViewById(R.id.notification_new_container);
        notificationOlderTextView=(TextView) view.findViewById(R.id.notification_older_text_tv);
       notificationOlderCardView=(CardView) view.findViewById(R.id.notification_older_container);
        notificationNewList = (LinearListView) view.findViewById(R.id.notification_new_llv);
        notificationOlderList = (LinearListView) view.findViewById(R.id.notification_older_llv);
        emptyTxt = (TextView) view.findViewById(R.id.Text);
        msgLayout = view.findViewById(R.id.msg_layout);
        iconTxt = (TextView) view.findViewById(R.id.icon);
        // The icon text view uses a font-icon typeface, so the icon strings set later are drawn as
        // glyphs. This loads the asset on every onCreateView.
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf");
        iconTxt.setTypeface(font);
        swipeLayout.setColorSchemeResources(R.color.loader_green, R.color.loader_blue, R.color.loader_red,
                R.color.loader_orange);
        swipeLayout.setOnRefreshListener(this);
    }
    protected void startLoading() {
        hideMsg();
        // Posting to the layout lets setRefreshing take effect even when called before the layout
        // has been measured, such as during onActivityCreated.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
    }

    private void stopLoading() {
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(false);
            }
        });
    }

    private void showNoNotificationsMsg() {
        // The getActivity guard keeps getString from failing on a detached fragment.
        if (getActivity() != null) {
            msgLayout.setVisibility(View.VISIBLE);
            emptyTxt.setText(getString(R.string.no_notifications_msg));
            iconTxt.setText(getString(R.string.icon_bell));
        }
    }

    private void showProblemMsg() {
        if (getActivity() != null) {
            msgLayout.setVisibility(View.VISIBLE);
            iconTxt.setText(getString(R.string.icon_frown));
            emptyTxt.setText(getString(R.string.problem_msg));
        }
    }

    private void showNoInternetMsg() {
        if (getActivity() != null) {
            msgLayout.setVisibility(View.VISIBLE);
            emptyTxt.setText(getString(R.string.no_internet_msg));
            iconTxt.setText(getString(R.string.icon_cloud));
        }
    }

    private void hideMsg() {
        msgLayout.setVisibility(View.GONE);
    }


    /**
     * The listener holds onto the list it was given. Positions index straight into that list, so
     * the list must stay in step with the adapter it backs.
     */
    private LinearListViewListener getLinearListViewListener(final ArrayList<NotificationFeed> items) {

        return new LinearListViewListener() {
            @Override
            public void onItemClick(Adapter parent, View view, int position) {

                if(items == null || items.size() == 0){
                    return;
                }

                NotificationFeed notificationFeed = items.get(position);

                // Items with no type are ignored. Types with no branch below, including REMINDER
                // and APPROVED, also do nothing when tapped.
                if(notificationFeed.getType() == null)
                    return;

                if(notificationFeed.getType().equals(NotificationFeedType.ANNOUNCEMENT)){

                    openAnnouncementDetails(notificationFeed);

                } else if(notificationFeed.getType().equals(NotificationFeedType.REMINDER) ||
                        notificationFeed.getType().equals(NotificationFeedType.APPROVED) ||
                        notificationFeed.getType().equals(NotificationFeedType.POPULAR) ||
                        notificationFeed.getType().equals(NotificationFeedType.CHECKIN)){

                    if(notificationFeed.getType().equals(NotificationFeedType.POPULAR))
                        setPopularListener(notificationFeed);
                    else if(notificationFeed.getType().equals(NotificationFeedType.CHECKIN))
                        setCheckInListener(notificationFeed);

                } else if(notificationFeed.getType().equals(NotificationFeedType.POLL)){
                    openPollDetails(notificationFeed);
                } else if(notificationFeed.getType().equals(NotificationFeedType.TICKET_PAID)){
                    // This uses the event carried in the notification rather than the fragment's
                    // eventId.
                    openTickets(notificationFeed.getEvent().getId());
                } else if(notificationFeed.getType().equals(NotificationFeedType.ATTENDEE_MEETING_REQUEST) ||
                        notificationFeed.getType().equals(NotificationFeedType.ATTENDEE_MEETING_REMINDER)){

                    openScheduleMeetingDetails(notificationFeed);

                } else if(notificationFeed.getType().equals(NotificationFeedType.MENTION) ||
                        notificationFeed.getType().equals(NotificationFeedType.COMMENT) || notificationFeed.getType().equals(NotificationFeedType.REACTION)){

                    openPostDetails(notificationFeed);

                } else if(notificationFeed.getType().equals(NotificationFeedType.SESSION)){


                    openSessionDetails(notificationFeed);

                }  else if(notificationFeed.getType().equals(NotificationFeedType.MESSAGE)){

                    // The message screen gets the notification's event id, not the fragment's own
                    // eventId.
                    openMessageDetails(notificationFeed, notificationFeed.getEvent().getId());

                }

            }
        };
    }

    /**
     * For a reminder, the meeting id is read straight from the payload. For a request, it is read
     * from the nested meeting object, so the payload shape depends on the type. The event name and
     * timezone always come from the payload's event.
     */
    void openScheduleMeetingDetails(NotificationFeed notificationFeed) {
        Intent intent = new Intent(getActivity(), MeetingRequestDetailsActivity.class);
        intent.putExtra(getActivity().getString(R.string.event_id), eventId);
        intent.putExtra(getString(R.string.event_name), notificationFeed.getPayload().getEvent().getName());
        intent.putExtra(getString(R.string.event_timezone),notificationFeed.getPayload().getEvent().getTimezone());
        if(notificationFeed.getType().equals(NotificationFeedType.ATTENDEE_MEETING_REMINDER)) {
            intent.putExtra("KEY_MEETING_ID", notificationFeed.getPayload().getMeeting_id());
        } else{
            intent.putExtra("KEY_MEETING_ID", notificationFeed.getPayload().getMeeting().getId());
        }
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.open_next, R.anim.close_main);
    }

    void openSessionDetails(NotificationFeed notificationFeed) {
        Intent intent = new Intent(getActivity(), SessionDetailsTabActivity.class);
        intent.putExtra(getActivity().getString(R.string.const_session), notificationFeed.getObject().getId());
        intent.putExtra(getActivity().getString(R.string.session_name), notificationFeed.getObject().getName());
        intent.putExtra(getActivity().getString(R.string.event_id), notificationFeed.getEvent().getId());
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.open_next, R.anim.close_main);
    }

    void openPostDetails(NotificationFeed notificationFeed) {
        // A post notification that points at a poll opens the poll screen instead of the post
        // details.
        if(notificationFeed.getObject().getType().equals(PostTypeV2.POLL.getValue())){
            openPollDetails(notificationFeed);
        } else {
            Intent intent = new Intent(getActivity(), TimelinePostDetails.class);
            intent.putExtra(getActivity().getString(R.string.event_id), notificationFeed.getEvent().getId());
            intent.putExtra(getActivity().getString(R.string.post_id), notificationFeed.getObject().getId());
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.open_next, R.anim.close_main);
        }
    }

    void openAnnouncementDetails(NotificationFeed notificationFeed) {
        Intent intent = new Intent(getActivity(), TimelineAnnouncementDetails.class);
        intent.putExtra(getActivity().getString(R.string.post_id), notificationFeed.getObject().getId());
        intent.putExtra(getActivity().getString(R.string.event_id), notificationFeed.getEvent().getId());
        intent.putExtra("image", notificationFeed.getEvent().getLogo().getLarge());
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.open_next, R.anim.close_main);
    }

    /**
     * Unlike the other openers, this one and openTickets run no custom transition animation.
     */
    void openPollDetails(NotificationFeed notificationFeed) {
        Intent intent = new Intent(getActivity(), TimelinePollActivity.class);
        intent.putExtra(getActivity().getString(R.string.event_id), notificationFeed.getEvent().getId());
        intent.putExtra(getActivity().getString(R.string.event_name), notificationFeed.getEvent().getName());
        intent.putExtra(getActivity().getString(R.string.post_id), notificationFeed.getObject().getId());
        intent.putExtra(getActivity().getString(R.string.poll_name), notificationFeed.getObject().getName());
        getActivity().startActivity(intent);
    }

    void openMessageDetails(NotificationFeed notificationFeed, String eventId) {

        Intent intent = new Intent(getActivity(), MessagesActivity.class);
        intent.putExtra(getActivity().getString(R.string.thread_id), notificationFeed.getPayload().getThread_id());
        intent.putExtra("userId", notificationFeed.getPayload().getSender_id());
        intent.putExtra(getActivity().getString(R.string.event_id), eventId);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.open_next, R.anim.close_main);
    }

    void openTickets(String eventId) {

        Intent intent = new Intent(getActivity(), EventOrdersActivity.class);
        intent.putExtra(getString(R.string.event_id), eventId);
        intent.putExtra("isMyOrders", true);
        getActivity().startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // Both lists are cleared before reloading because onTaskFinished only appends. The
        // adapters keep pointing at these same lists until new adapters are set. A guest's refresh
        // clears the lists without reloading them.
        newNotifications.clear();
        oldNotifications.clear();

        // A guest's refresh does not call updateNotification, so the spinner the swipe started is
        // stopped here.
        if(!UserStatus.getInstance(getActivity()).isGuest())
            updateNotification();
        else
            stopLoading();
    }

    protected void setPopularListener(NotificationFeed notification) {
        Intent intent = new Intent(getActivity(), AttendeesListActivity.class);
        intent.putExtra(getString(R.string.event_id), notification.getEvent().getId());
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.open_next, R.anim.close_main);
    }

    protected void setCheckInListener(NotificationFeed notification) {
        Intent intent = new Intent(getActivity(), FeedActionsActivity.class);
        intent.putExtra(getString(R.string.event_id), notification.getEvent().getId());
        // This passes the value 1 under the "position" key to FeedActionsActivity.
        intent.putExtra("position", 1);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.open_next, R.anim.close_main);
    }


    @Override
    public void goToTop(){
        mainscrollview.scrollTo(0,0);
    }

    LinearLayout guestDialogContainer;

    private void loadGuestFragment() {
        notificationConatiner.setVisibility(View.GONE);
        // The dialog goes into the child fragment manager, using a container id taken from the
        // design support library's R class.
        GuestManager.getInstance().openGuestLoginDialog(getChildFragmentManager(),getActivity(), getString(R.string.notifications_view)
                , false,
                android.support.design.R.id.container);
        GuestLoginObserver.getInstance().add(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        GuestLoginObserver.getInstance().remove(this);
    }

    @Override
    public void onGuestLoggedInDone(boolean success) {
        Log.d("Guest" , "MessagesList");
        notificationConatiner.setVisibility(View.VISIBLE);
        updateNotification();
        trackNotification();
        GuestManager.getInstance().removeGuestLoginDialog(getChildFragmentManager());
        guestDialogContainer.setVisibility(View.GONE);
    }

}
