/*
 * Shows the signed-in user's message threads for an event in a swipe-to-refresh list, or a guest
 * login dialog when the user is a guest. callThreads builds a fresh thread list and adapter, then
 * runs an asynchronous service for the first page. Its callback fills that same list, updates the
 * unread banner and switches between the list and the empty layout. The guest path hides the list
 * and registers with GuestLoginObserver; onGuestLoggedInDone later loads the threads, and
 * onDestroyView unregisters. Loads are also triggered by swipe refresh and by setUserVisibleHint.
 */
package com.brilatec.android.adbookfair.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.AttendeesListActivity;
import com.brilatec.android.adbookfair.adapter.MessagesListAdapter;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.data.MessageThread;
import com.brilatec.android.adbookfair.retrofitservices.GetMessagesThreadsService;
import com.brilatec.android.adbookfair.userstatus.GuestLoginObserver;
import com.brilatec.android.adbookfair.userstatus.GuestManager;
import com.brilatec.android.adbookfair.userstatus.OnGuestLoggedIn;
import com.brilatec.android.adbookfair.userstatus.UserStatus;
import com.brilatec.android.adbookfair.util.MixpanelUtil;
import com.brilatec.android.adbookfair.util.TrackingUtils;
import com.brilatec.android.adbookfair.widget.NestedScrollingListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class MessagesListFragment extends TrackedFragment implements SwipeRefreshLayout.OnRefreshListener, OnGuestLoggedIn {

    FragmentActivity activity;
    TextView addPostMenu;
    MessagesListAdapter adapter;

    TextView close;
    LinearLayout emptyLayout;
    TextView emptyIcon;
    Typeface font;
    NestedScrollingListView listView;
    CardView messageContainer;

    Typeface newFont;
    SwipeRefreshLayout swipeLayout;
    /**
     * The adapter holds this exact list object, so the load callback mutates it in place instead
     * of replacing it; callThreads swaps both together.
     */
    ArrayList<MessageThread> threads;
    TextView unreadCounterTextView;
    View loadMoreView;
    /**
     * Read from the host activity's intent in onCreateView and passed to the adapter and to each
     * AttendeesListActivity launch.
     */
    protected String eventId;
    Toolbar toolbar;
    LinearLayout guestDialogContainer;

    /**
     * Gates the tracking-and-load path in setUserVisibleHint; while false, every visible hint
     * tracks and reloads.
     */
    protected boolean areMessagesLoaded;
    protected boolean isCalledFromMenu;
    protected TextView toolbarTitle;
    /**
     * Set true once a request is started and false when offline, so a non-menu entry skips a
     * repeat load after one has begun.
     */
    protected boolean areThreadsCalled;


    public MessagesListFragment() {
        threads = new ArrayList<>();
    }

    public static MessagesListFragment newInstance() {
        Bundle args = new Bundle();

        MessagesListFragment fragment = new MessagesListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both typefaces must exist before onCreateView, since initViews applies font to the empty
        // icon and newFont to the close and add-post icons.
        font = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf");
        newFont = Typeface.createFromAsset(getActivity().getAssets(), "Brilatec-Icons.ttf");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        activity = getActivity();
        eventId = activity.getIntent().getStringExtra(getString(R.string.event_id));

        // Defaults to false when the extra is absent; when true, initData and the guest-login
        // callback always reload threads.
        isCalledFromMenu = activity.getIntent().getBooleanExtra(getString(R.string.is_called_from_menu), false);


        View view = inflater.inflate(R.layout.messages_list_layout, container, false);

        initViews(view);

        // Guests never reach initData here; their threads load only after onGuestLoggedInDone.
        if (UserStatus.getInstance(activity).isGuest()) {
            loadGuestFragment();
        } else {
            initData();
        }

        return view;
    }

    private void initViews(View view) {
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbarTitle = (TextView) view.findViewById(R.id.toolbar_collapsed_title);
        messageContainer = (CardView) view.findViewById(R.id.message_list_container);
        guestDialogContainer = (LinearLayout) view.findViewById(R.id.guest_layout);
        emptyLayout = (LinearLayout) view.findViewById(R.id.msg_layout);
        emptyIcon = (TextView) view.findViewById(R.id.icon);
        close = (TextView) view.findViewById(R.id.close);
        unreadCounterTextView = (TextView) view.findViewById(R.id.unread_messages_tv);

        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeLayout.setColorSchemeResources(R.color.loader_green, R.color.loader_blue,
                R.color.loader_red, R.color.loader_orange);
        listView = (NestedScrollingListView) view.findViewById(R.id.list);
        addPostMenu = (TextView) view.findViewById(R.id.add_post_icon);

        emptyIcon.setTypeface(font);
        close.setTypeface(newFont);

        // toolbarTitle is assigned above in this method, so the null check in setTitle passes when
        // its view exists in the layout.
        setTitle(activity.getResources().getString(R.string.messages));

        loadMoreView = LayoutInflater.from(getContext()).inflate(R.layout.loading_progress_item,null);


        addPostMenu.setTypeface(newFont);
        addPostMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity , AttendeesListActivity.class);
                intent.putExtra(getString(R.string.event_id) , eventId);
                MessagesListFragment.this.startActivity(intent);
            }
        });

        swipeLayout.setOnRefreshListener(this);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Index of the first visible row from the previous scroll event, used to tell the
            // scroll direction.
            private int mLastFirstVisibleItem;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int i1, int i2) {
                // Scrolling down, for example from first row 3 to 4, slides the toolbar up by its
                // bottom edge so it leaves the screen.
                if (mLastFirstVisibleItem < firstVisibleItem) {

                    toolbar.animate()
                            .translationY(-toolbar.getBottom())
                            .setInterpolator(new AccelerateInterpolator())
                            .start();
                }
                // Scrolling back up, for example from 4 to 3, returns the toolbar to its resting
                // position.
                if (mLastFirstVisibleItem > firstVisibleItem) {

                    toolbar.animate()
                            .translationY(0)
                            .setInterpolator(new DecelerateInterpolator())
                            .start();
                }
                mLastFirstVisibleItem = firstVisibleItem;

            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides only the counter text; the close icon itself stays visible.
                unreadCounterTextView.setVisibility(View.GONE);
            }
        });

        view.findViewById(R.id.new_msg_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity , AttendeesListActivity.class);
                intent.putExtra(getString(R.string.event_id) , eventId);
                MessagesListFragment.this.startActivity(intent);
            }
        });

    }

    /**
     * From the menu a load always runs; otherwise it runs only if no request has been started yet.
     */
    private void initData() {
        if (isCalledFromMenu) {
            callThreads();
        } else {
            if (!areThreadsCalled) {
                callThreads();
            }
        }
    }

    private void loadGuestFragment() {
        messageContainer.setVisibility(View.GONE);

        GuestManager.getInstance().openGuestLoginDialog(getChildFragmentManager(), activity, getString(R.string.message_view), false, R.id.container);

        // Registration lets onGuestLoggedInDone fire after login; onDestroyView removes it.
        GuestLoginObserver.getInstance().add(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The activity check skips hints that arrive before onCreateView has set it, and guests
        // are excluded because their list loads through the login callback.
        if (isVisibleToUser && activity != null && !UserStatus.getInstance(activity).isGuest())
        {
            if (!areMessagesLoaded) {
                // Tracking errors are swallowed so that callThreads below still runs.
                try {
                    Map<String, String> map = new HashMap<>();
                    map.put("Event_Id", eventId);
                    TrackingUtils.trackEvent(getString(R.string.event_msg_list), map);

                    MixpanelUtil mixpanelUtil = new MixpanelUtil(activity);
                    JSONObject props = new JSONObject();
                    props.put("Event ID", eventId);
                    mixpanelUtil.trackEvent("Messages List View", props);
                } catch (Exception e) {
                    // tracking failures are ignored
                }
                callThreads();
            }

        }
    }

    void callThreads(){
        // A new list and adapter are installed before the network check, so the visible list is
        // emptied even when offline.
        threads = new ArrayList<>();
        adapter = new MessagesListAdapter(getActivity(), 0, threads, eventId);
        listView.setAdapter(adapter);

        // isAdded guards getActivity-based calls; offline, the flag is reset so a later initData
        // can try again.
        if (isAdded() && isNetworkAvailable()) {
            startLoading();

            areThreadsCalled = true;

            final GetMessagesThreadsService threadsService = new GetMessagesThreadsService(getActivity());
            // Only the first page is requested; loadMoreView is not attached to the list here.
            threadsService.page = 1;

            threadsService.setTaskCallbackListener(new TaskCallBack() {
                @Override
                public void TaskCallBack(boolean status) {
                    // The callback may arrive after the fragment is detached, when its views and
                    // resources must not be touched.
                    if (!isAdded()) {
                        return;
                    }

                    if (status) {
                        ArrayList<MessageThread> tempThreads = new ArrayList<>(threadsService.getThreads());
                        // An empty result shows the empty layout only when no threads are listed;
                        // a failed request changes nothing but the spinner.
                        if (tempThreads.size() > 0) {
                            threads.clear();
                            threads.addAll(tempThreads);
                            adapter.notifyDataSetChanged();
                            setUnreadCounter();
                            showEmpty(false);
                        } else {
                            if (threads.size() == 0) {
                                showEmpty(true);
                            }
                        }
                    }

                    // Runs on success and failure alike, so the refresh spinner always stops once
                    // an attached callback arrives.
                    stopLoading();
                }
            });
            threadsService.execute();
        } else {
            areThreadsCalled = false;
            noInternetMessage();
        }
    }

    /**
     * Sums each thread's unread count, so threads with 2 and 0 unread give "2 " plus the plural
     * string, and 1 gives the singular one.
     */
    private void setUnreadCounter() {
        int unreadCount = 0;
        for (int i = 0; i < threads.size(); i++) {
            unreadCount += threads.get(i).getUnreadMessagesCount();
        }
        if (unreadCount == 1) {
            unreadCounterTextView.setText(unreadCount + " " + getActivity().getResources().getString(R.string.unread_message));
            unreadCounterTextView.setVisibility(View.VISIBLE);
            close.setVisibility(View.VISIBLE);
        } else if (unreadCount > 1) {
            unreadCounterTextView.setText(unreadCount + " " + getActivity().getResources().getString(R.string.unread_messages));
            unreadCounterTextView.setVisibility(View.VISIBLE);
            close.setVisibility(View.VISIBLE);
        } else {
            // A zero total hides both the banner and its close icon.
            unreadCounterTextView.setVisibility(View.GONE);
            close.setVisibility(View.GONE);
        }
    }

    /**
     * The list card and the empty layout are shown one at a time.
     */
    private void showEmpty(boolean show) {
        if (show) {
            messageContainer.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            messageContainer.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    public void stopLoading() {
        swipeLayout.setRefreshing(false);
    }

    public void startLoading() {
        // Posted to the view's queue so the spinner turns on after pending layout work, which
        // covers calls made during onCreateView.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
    }

    @Override
    public void onRefresh() {
        callThreads();
    }

    public void setTitle(String title) {
        if (toolbarTitle != null)
            toolbarTitle.setText(title);
    }

    /**
     * Replaces the navigation icon and makes a tap act like the system back button.
     */
    public void setDisplayHomeAsUpEnabled() {
        toolbar.setNavigationIcon(R.drawable.ic_action_navigation_arrow_back_inverted);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    @Override
    public void goToTop() {
        listView.smoothScrollToPosition(0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the add in loadGuestFragment so the observer drops this fragment once its
        // views are gone.
        GuestLoginObserver.getInstance().remove(this);
    }

    @Override
    public void onGuestLoggedInDone(boolean isSuccess) {
        Log.d("Guest","MessagesList");
        messageContainer.setVisibility(View.VISIBLE);

        if (isCalledFromMenu) {
            callThreads();
        } else {
            if (!areThreadsCalled) {
                callThreads();
            }
        }

        GuestManager.getInstance().removeGuestLoginDialog(getChildFragmentManager());

        guestDialogContainer.setVisibility(View.GONE);

    }
}
