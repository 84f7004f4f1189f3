/*
 * Builds the actions strip of an event details screen. It shows a row of up to four quick-action
 * buttons taken from configuration and, when ticketing is enabled and the cached event has not
 * ended, a ticket area with either a "get your ticket" button or the status of the user's first
 * order. The event is read only from cache in onCreateView, and onActivityCreated then builds the
 * ticket area and the quick actions. Users of type User get an Intent for each action; guests get
 * a login dialog instead, the chosen action is queued, and onGuestLoggedInDone replays it after
 * login. Order status is refreshed by an asynchronous service whose callback does nothing once the
 * fragment is detached, and each result is written back to the session as an order count.
 */
package com.brilatec.android.adbookfair.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.AttendeesListActivity;
import com.brilatec.android.adbookfair.activities.EventDetailsActivity;
import com.brilatec.android.adbookfair.activities.EventOrdersActivity;
import com.brilatec.android.adbookfair.activities.FeedActionsActivity;
import com.brilatec.android.adbookfair.activities.HighlightsQrActivity;
import com.brilatec.android.adbookfair.activities.PayOrderWebviewActivity;
import com.brilatec.android.adbookfair.activities.QrReaderActivity;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.ConfigurationObject;
import com.brilatec.android.adbookfair.configurations.entities.QuickActionsItem;
import com.brilatec.android.adbookfair.data.EventApiV2;
import com.brilatec.android.adbookfair.data.TicketOrder;
import com.brilatec.android.adbookfair.data.User;
import com.brilatec.android.adbookfair.notetaking.NoteTakingTracking;
import com.brilatec.android.adbookfair.notetaking.model.NoteModel;
import com.brilatec.android.adbookfair.notetaking.notelist.NoteListActivity;
import com.brilatec.android.adbookfair.retrofitservices.GetEventTicketsStatusService;
import com.brilatec.android.adbookfair.retrofitservices.GetEventsServiceApiV2;
import com.brilatec.android.adbookfair.retrofitservices.RsvpService;
import com.brilatec.android.adbookfair.userstatus.BrilatecUser;
import com.brilatec.android.adbookfair.userstatus.Guest;
import com.brilatec.android.adbookfair.userstatus.GuestAction;
import com.brilatec.android.adbookfair.userstatus.GuestActionsType;
import com.brilatec.android.adbookfair.userstatus.GuestLoginObserver;
import com.brilatec.android.adbookfair.userstatus.GuestManager;
import com.brilatec.android.adbookfair.userstatus.OnGuestLoggedIn;
import com.brilatec.android.adbookfair.userstatus.UserStatus;
import com.brilatec.android.adbookfair.util.EventDetailsHelperClass;
import com.brilatec.android.adbookfair.util.TrackingUtils;
import com.brilatec.android.adbookfair.util.UserSession;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import io.realm.Realm;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself as the ticket listener of a parent EventDetailsActivity and, for guests, as a
 * guest-login observer; the observer registration is removed in onDestroyView.
 */
public class EventActionsFragment extends TrackedFragment implements  EventDetailsActivity.OnTicketCallListener,OnGuestLoggedIn {

    /**
     * Request code 0 for the note list. It is started through the fragment's own
     * startActivityForResult, so the result arrives in onActivityResult here and drives note
     * session tracking.
     */
    protected static final int OPEN_NOTE_DETAILS = 0;
    private ConfigurationObject configurationObject;
    protected Activity activity;
    protected String eventId;
    protected EventApiV2 eventBasic;
    protected EventDetailsHelperClass eventDetailsHelper;
    protected Typeface font;
    protected LinearLayout actionsLayout;
    protected LinearLayout parent;
    protected Resources res;
    protected ImageView dotsView;
    protected ProgressBar parentProgressBar;
    protected RelativeLayout ticketContainer;
    protected Button payNow;
    protected LinearLayout buttonLayout;
    protected LinearLayout messageLayout;
    protected ProgressBar loader;
    protected Button button;
    protected TextView buttonTxt;
    protected TextView buttonIcon;
    protected TextView message;
    protected TextView messageIcon;
    protected Typeface newFont;
    /**
     * isTicked and isCached are pushed in from outside by checkEventTickets and decide in
     * onActivityCreated and onActivityResult whether the ticket area is rebuilt.
     */
    protected boolean isTicked;
    protected boolean hasOrders;
    /**
     * Last known number of orders for this event, written to UserSession at the end of every
     * status query so the next checkOrderStatus can draw an early state from it.
     */
    protected int ordersNum;
    protected boolean isCached;
    /**
     * Key into the configuration values that holds the quick-action JSON array; it must be set
     * before onActivityCreated, because buildActions reads it there.
     */
    protected String topBarValueId;
    /**
     * Request code 33 for post, poll and check-in screens. They are started through the host
     * activity, so their results go to the activity's onActivityResult, not to this fragment's.
     */
    protected static final int POST_RESULT_ACTIVITY = 33;
    /**
     * The ACTION_* values are stored with Guest.setAction when a guest taps an action and are
     * matched in onGuestLoggedInDone; all eight values differ, from 1 to 8.
     */
    public static final int ACTION_ADD_TO_CALENDAR = 7;
    public static final int ACTION_Highlight_QR_SCANNER=8;
    public static final int ACTION_SCHEDULE_MEETING = 6;
    public static final int ACTION_NOTE_TAKING = 5;
    public static final int ACTION_QR_SCANNER = 4;
    public static final int ACTION_CHECK_IN = 3;
    public static final int ACTION_POLL = 2;
    public static final int ACTION_POST = 1;
    /**
     * Current user type, read in onCreateView and read again after a guest logs in; quick-action
     * Intents and the calendar action depend on it being a User.
     */
    BrilatecUser brilatecUser;
    /**
     * Kept from onCreateView so showActions can inflate items later; showActions builds nothing
     * while it is null.
     */
    private LayoutInflater inflater;


    public EventActionsFragment() {
        // Required empty public constructor
    }


    /**
     * Saves eventId under the string-resource key, so a recreated fragment reads it back in
     * onCreateView ahead of its arguments.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(getString(R.string.event_id), eventId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order of steps matters: activity must be set before the fonts, the helper and the
        // cache lookup use it, and initView must bind the views before onActivityCreated touches
        // them.
        this.inflater = inflater;
        View v = inflater.inflate(R.layout.event_details_actions_layout, container, false);
        activity = getActivity();

        // Only a parent that is an EventDetailsActivity receives this fragment as its ticket
        // listener; otherwise onTicketCallListener is never called.
        if(getParentFragment() instanceof EventDetailsActivity) {
            EventDetailsActivity eventDetailsActivity = (EventDetailsActivity) getParentFragment();
            eventDetailsActivity.setOnTicketCallListener(this);
        }

        // Two icon fonts from assets: font is used for message icons and the join button, and
        // newFont is used for the quick-action icons.
        font = Typeface.createFromAsset(activity.getAssets(), "fontawesome-webfont.ttf");
        newFont = Typeface.createFromAsset(activity.getAssets(), "Brilatec-Icons.ttf");
        eventDetailsHelper = new EventDetailsHelperClass(activity, font, inflater);
        res = activity.getResources();
        Bundle bundle =getArguments();

        // Saved state takes priority over arguments; when both are null, eventId keeps whatever
        // setEventId stored earlier, or null.
        if (savedInstanceState != null) {
            eventId = savedInstanceState.getString(activity.getString(R.string.event_id));
        }else if(bundle != null){
        eventId = bundle.getString(activity.getString(R.string.event_id));}

        // Loads the event only from cache. When caching is disabled, eventBasic stays null, and
        // the ticket area, rebuilds and calendar action all check for that.
        getEventsDetailsApiV2(eventId);
        brilatecUser = UserStatus.getInstance(getActivity()).getUserType();
        initView(v);

        // Only guests are registered, so that a queued action can be replayed when login
        // completes.
        if (brilatecUser instanceof Guest) {
            GuestLoginObserver.getInstance().add(this);
        }

        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Re-renders only when the ticket flag did not come from cache. This queries order status
        // again, for example after returning from the payment page.
        if (!isCached && isAdded() && eventBasic != null) {
            buildViewDependOnTicketing(isTicked);
        }

        // Only a note result with RESULT_OK is tracked; a null localId extra means nothing is
        // tracked.
        if (resultCode == Activity.RESULT_OK && requestCode == OPEN_NOTE_DETAILS) {
            String localId = data.getStringExtra("localId");
            String createdAt = data.getStringExtra("createdAt");
            if (localId != null) {
                Realm realm = Realm.getDefaultInstance();
                NoteModel noteModel =  realm.where(NoteModel.class).equalTo("localId", localId).findFirst();
                // If the note is found in Realm, its stored local and server ids are tracked.
                // Otherwise the returned localId is tracked with an empty server id.
                if(noteModel!=null) {
                    String notLocalId = noteModel.getLocalId();
                    String noteId = noteModel.getId();
                    NoteTakingTracking.INSTANCE.trackNoteSessionTime(notLocalId, noteId, createdAt,eventId);
                } else {
                    NoteTakingTracking.INSTANCE.trackNoteSessionTime(localId, "", createdAt,eventId);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        configurationObject= AppConfiguration.getInstance().getActiveConfiguration();

        if(configurationObject.getFeatures().getEnabled().isTicketing() && eventBasic != null && !eventBasic.isEnded()) {
            ticketContainer.setVisibility(View.VISIBLE);
            // The stored ticketed flag for this event replaces any value given to
            // checkEventTickets before the first build.
            isTicked = UserSession.getEventTicketed(getActivity(), eventId);
            buildViewDependOnTicketing(isTicked);
        } else {
            ticketContainer.setVisibility(View.GONE);
        }

        // Quick actions are built whether or not ticketing is shown.
        buildActions();

        // This second build runs when the ticket state was not cached. In one creation,
        // buildViewDependOnTicketing can therefore run twice and query order status twice.
        if (!isCached && isAdded() && eventBasic != null) {
            buildViewDependOnTicketing(isTicked);
        }
    }


    /**
     * Binds every view that the rest of the fragment uses and tints the page-level progress bar
     * with the theme color.
     */
    void initView(View v) {
        dotsView = (ImageView) v.findViewById(R.id.dotsView);
        parent = (LinearLayout) v.findViewById(R.id.actions_parent);
        parentProgressBar = (ProgressBar) v.findViewById(R.id.parent_progress_bar);
        payNow = (Button) v.findViewById(R.id.pay_now);
        ticketContainer = (RelativeLayout) v.findViewById(R.id.ticket_container);
        button = (Button) v.findViewById(R.id.btn);
        buttonTxt = (TextView) v.findViewById(R.id.btn_txt);
        buttonIcon = (TextView) v.findViewById(R.id.btn_icon);
        buttonLayout = (LinearLayout) v.findViewById(R.id.btn_layout);
        messageLayout = (LinearLayout) v.findViewById(R.id.msg_layout);
        message = (TextView) v.findViewById(R.id.msg_text);
        messageIcon = (TextView) v.findViewById(R.id.msg_icon);
        actionsLayout = (LinearLayout) v.findViewById(R.id.actions_layout);
        loader = (ProgressBar) v.findViewById(R.id.rsvp_progressBar);
        // On API 19 and up, multiplying by 0xFF000000 zeroes the red, green and blue channels, and
        // adding theme1 paints every pixel in the theme color while keeping alpha; older versions
        // multiply by the color instead.
        if(Build.VERSION.SDK_INT>=19)
            parentProgressBar.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(0xFF000000,
                    activity.getResources().getColor(R.color.theme1)));
        else
            parentProgressBar.getIndeterminateDrawable().setColorFilter(activity.getResources().getColor(R.color.theme1), PorterDuff.Mode.MULTIPLY);
    }


    /**
     * Parses the configured JSON array into QuickActionsItem objects with Gson. A null result or
     * an empty array hides both the actions row and the dots view.
     */
    protected void buildActions() {

        JsonElement element=configurationObject.getValues().get(topBarValueId);
        QuickActionsItem[] actions=new Gson().fromJson(element,QuickActionsItem[].class);

        if (actions != null && actions.length > 0) {
            actionsLayout.setVisibility(View.VISIBLE);
            dotsView.setVisibility(View.VISIBLE);
            showActions(actions);
        } else {
            actionsLayout.setVisibility(View.GONE);
            dotsView.setVisibility(View.GONE);

        }
    }

    @SuppressLint("InflateParams")
    protected void showActions(QuickActionsItem[] actions) {
        actionsLayout.removeAllViews();
        // At most four quick actions are shown
        int indexIterator = actions.length <= 4 ? actions.length : 4;

        if (inflater != null) {
            for (int i = 0; i < indexIterator; i++) {
                final String type = actions[i].getType();
                final String name = actions[i].getName();
                final String icon = actions[i].getIcon();
                // A width of 0 with weight 1 makes the LinearLayout split the row equally among
                // the items.
                LinearLayout child = (LinearLayout) inflater.inflate(R.layout.event_details_action, parent, false);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                child.setLayoutParams(params);
                RelativeLayout horizontalSeparator = (RelativeLayout)
                        inflater.inflate(R.layout.event_details_action_horizontal_separator, null);

                TextView txt = (TextView) child.findViewById(R.id.txt);
                TextView iconTxt = (TextView) child.findViewById(R.id.icon);

                iconTxt.setTypeface(newFont);
                iconTxt.setText(icon);

                txt.setText(name);
                txt.setGravity(Gravity.CENTER_HORIZONTAL);

                // The Intent is decided once, when the row is built. It is null when the user is
                // not a User, and the tap then opens the guest login dialog with the matching
                // ACTION_* code.
                final Intent intent= getQuickActionsIntent(type);

                // An item whose type matches none of these cases is still shown but gets no click
                // listener.
                switch (type) {
                    case "check_in":
                        child.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if(intent!=null)
                                    openCheckIn(intent);
                                else openGuestLoginDialog(getString(R.string.check_in),ACTION_CHECK_IN);
                            }
                        });
                        break;
                    case "schedule_meeting":
                        child.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(intent!=null)
                                    startActivity(intent);
                                else openGuestLoginDialog(getString(R.string.schedule_meeting),ACTION_SCHEDULE_MEETING);
                            }
                        });
                        break;
                    case "qr_scanner":
                        child.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(intent!=null)
                                    openQrCode(intent);
                                else openGuestLoginDialog(getString(R.string.qr_scanner),ACTION_QR_SCANNER);
                            }
                        });
                        break;
                    // With a null Intent, a tap here does nothing and queues no guest action.
                    case "highlight_qr_scanner":
                        child.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(intent!=null)
                                    openHighlightQrCode(intent);
                            }
                        });
                        break;
                    // This case checks the user type at tap time instead of using the prebuilt
                    // Intent, and it adds the event only when a cached event is present.
                    case "add_to_calender":
                        child.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(brilatecUser!=null && brilatecUser instanceof User) {
                                    if (eventBasic != null)
                                        eventDetailsHelper.addToCalendar(eventBasic, eventBasic.getInfo());
                                }
                                else{
                                    openGuestLoginDialog(getString(R.string.add_to_calender),ACTION_ADD_TO_CALENDAR);
                                }
                            }
                        });
                        break;
                    // Started from the fragment rather than the activity, so the note result
                    // returns to this fragment's onActivityResult under OPEN_NOTE_DETAILS.
                    case "note_taking":
                        child.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(intent!=null)
                                    startActivityForResult(intent,OPEN_NOTE_DETAILS);
                                else openGuestLoginDialog(getString(R.string.note_taking),ACTION_NOTE_TAKING);
                            }
                        });
                        break;
                    case "add_poll":
                        child.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(intent!=null)
                                    openPollActivity(intent);
                                else openGuestLoginDialog(getString(R.string.add_poll),ACTION_POLL);
                            }
                        });
                        break;
                    case "add_post":
                        child.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if(intent!=null)
                                    openPostActivity(intent);
                                else openGuestLoginDialog(getString(R.string.add_post),ACTION_POST);
                            }
                        });
                        break;

                }
                actionsLayout.addView(child);
                // The separator goes after every item except the last.
                if (i != indexIterator - 1)
                    actionsLayout.addView(horizontalSeparator);
            }
        }
    }

    /**
     * Callers must ensure eventBasic is not null, because it is dereferenced at once. For an ended
     * event nothing changes. For a ticketed event the buttons are hidden and the order status is
     * queried. Otherwise only the progress bar is hidden.
     */
    protected void buildViewDependOnTicketing(boolean ticketingCheck) {

        if(!eventBasic.isEnded()) {
            if (ticketingCheck) {
                messageLayout.setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.GONE);
                button.setVisibility(View.GONE);
                payNow.setVisibility(View.GONE);
                checkOrderStatus();
            }
            else
                parentProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Draws in two stages. First it shows an immediate "get your ticket" state when the stored
     * order count is 0. Then, if online, it asks the status service and redraws from the real
     * orders. When offline, only the no-internet message is shown and the stored state stays.
     */
    public void checkOrderStatus() {

        // A stored count of 0 shows the ticket button at once. A non-zero count leaves the
        // progress bar visible until the service answers.
        if (UserSession.getEventTickets(activity, eventId) == 0) {
            parentProgressBar.setVisibility(View.GONE);
            ordersNum = 0;
            hasOrders = false;
            if(!eventBasic.isEnded()) {
                buttonLayout.setVisibility(View.GONE);
                button.setVisibility(View.VISIBLE);
                button.setText(activity.getString(R.string.get_your_ticket));
                messageLayout.setVisibility(View.GONE);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getTicket();
                    }
                });
            }
        }

        if(!isNetworkAvailable()) {
            noInternetMessage();
        }else {
            final GetEventTicketsStatusService statusService = new GetEventTicketsStatusService(activity, eventId, 1);
            statusService.setTaskCallbackListener(new TaskCallBack() {
                @Override
                public void TaskCallBack(boolean result) {
                    // The callback can arrive after the fragment is detached; returning early
                    // keeps it from touching views or the activity.
                    if (!isAdded()) {
                        return;
                    }
                    parentProgressBar.setVisibility(View.GONE);
                    if (result) {
                        // With no orders the ticket button is shown. With, say, two orders,
                        // ordersNum becomes 2, hasOrders becomes true and only the first order
                        // sets the status message.
                        if (statusService.getOrders().size() == 0) {
                            ordersNum = 0;
                            hasOrders = false;
                            if(!eventBasic.isEnded()) {
                                buttonLayout.setVisibility(View.GONE);
                                button.setVisibility(View.VISIBLE);
                                button.setText(activity.getString(R.string.get_your_ticket));
                                messageLayout.setVisibility(View.GONE);
                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        getTicket();
                                    }
                                });
                            }
                        } else {
                            ordersNum = statusService.getOrders().size();
                            hasOrders = true;
                            if(statusService.getOrders() != null) {
                                if (!eventBasic.isEnded()) {
                                    TicketOrder order = statusService.getOrders().get(0);
                                    setOrderStatusMsg(order);
                                }
                            }
                        }
                    }  else {
                        // A failed request is handled as having no orders, so 0 is stored and the
                        // ticket button is shown for an event that has not ended.
                        ordersNum = 0;
                        if(!eventBasic.isEnded()) {
                            hasOrders = false;
                            buttonLayout.setVisibility(View.GONE);
                            button.setVisibility(View.VISIBLE);
                            button.setText(activity.getString(R.string.get_your_ticket));
                            messageLayout.setVisibility(View.GONE);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getTicket();
                                }
                            });
                        }

                    }

                    // The count stored here is what the check at the start of the next call reads.
                    // After a failure, for example, the next call shows the ticket button
                    // immediately.
                    UserSession.setEventTickets(activity, eventId, ordersNum);
                }
            });
            statusService.execute();
        }
    }


    /**
     * Joined users see the button layout with its icon, and a tap asks whether to leave. Others
     * see a Join button. callRsvp applies the same two states after a successful RSVP.
     */
    protected void setJoinButton(boolean joined) {
        if (joined == true) {
            buttonIcon.setTypeface(font);
            buttonLayout.setVisibility(View.VISIBLE);
            button.setVisibility(View.GONE);
            buttonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    leaveEvent();
                }
            });
        } else {
            buttonLayout.setVisibility(View.GONE);
            button.setVisibility(View.VISIBLE);
            button.setText(activity.getString(R.string.join));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    joinEvent();
                }
            });
        }
    }


    /**
     * Replaces the ticket area with the ended-event message and hides the icon, the pay button and
     * both join buttons.
     */
    void setEndedEventMessage() {

        messageLayout.setVisibility(View.VISIBLE);
        message.setText(activity.getString(R.string.ended_event_msg));
        message.setTextColor(res.getColor(R.color.theme1));
        message.setGravity(Gravity.CENTER_HORIZONTAL);
        messageIcon.setVisibility(View.GONE);
        payNow.setVisibility(View.GONE);
        buttonLayout.setVisibility(View.GONE);
        button.setVisibility(View.GONE);
    }

    void setOrderStatusMsg(TicketOrder order) {
        // The early "get your ticket" state drawn from the stored order count hides the message.
        messageLayout.setVisibility(View.VISIBLE);
        button.setVisibility(View.GONE);
        // Chooses among three states. An order awaiting approval (compared ignoring case) shows an
        // orange warning with no payment. A paid order shows a link to the user's orders. Any
        // other order shows a pay button bound to that order's id.
        if (order.getApprovalStatus().equalsIgnoreCase("awaiting_approval")) {
            message.setText(Html.fromHtml(activity.getString(R.string.pending_order_msg)));
            message.setTextColor(res.getColor(R.color.white));
            messageIcon.setTextColor(res.getColor(R.color.white));
            messageIcon.setText(res.getString(R.string.icon_warning_sign));
            messageIcon.setGravity(Gravity.END | Gravity.CENTER);
            messageIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.font_15));
            messageIcon.setTypeface(font);
            messageIcon.setVisibility(View.VISIBLE);
            payNow.setVisibility(View.GONE);
            messageLayout.setBackgroundColor(res.getColor(R.color.orange));
        } else {
            // Both non-pending states share the paid background color.
            messageLayout.setBackgroundColor(res.getColor(R.color.paid));
            if (order.isPaid()) {
                message.setText(Html.fromHtml(activity.getString(R.string.paid_order_msg)));
                message.setTextColor(res.getColor(R.color.white));
                messageIcon.setTextColor(res.getColor(R.color.white));
                messageIcon.setText(activity.getString(R.string.view_order_msg));
                messageIcon.setGravity(Gravity.END | Gravity.CENTER);
                messageIcon.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(R.dimen.font_15));
                messageIcon.setVisibility(View.VISIBLE);
                messageIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OpenEventOrders();
                    }
                });

                payNow.setVisibility(View.GONE);

            } else {
                message.setText(Html.fromHtml(activity.getString(R.string.approved_order_msg)));
                message.setTextColor(res.getColor(R.color.white));
                messageIcon.setVisibility(View.GONE);
                payNow.setVisibility(View.VISIBLE);
                // The listener captures this order, so paying always uses the id of the first
                // order from the latest query.
                payNow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        payNow(order.getId());
                    }
                });
            }
        }
    }

    /**
     * No request is made here. Only when caching is enabled is the service marked to add to cache
     * and its cached result read; otherwise eventBasic is left unchanged.
     */
    private void getEventsDetailsApiV2(String eventId) {
        GetEventsServiceApiV2 eventDetailsService = new GetEventsServiceApiV2(activity, eventId);

        if (UserSession.isCacheEnabled(activity)) {
            eventDetailsService.setAddToCache(true);
            this.eventBasic = eventDetailsService.getCachedResult();
        }
    }

    /**
     * Lets the host set the event before creation; onCreateView overwrites it when saved state or
     * arguments carry an id.
     */
    public void setEventId(String eventId) {
        this.eventId = eventId;

    }

    /**
     * Stores flags from the host. onActivityCreated later replaces isTicked with the session
     * value, while isCached is kept and gates the rebuilds.
     */
    public void checkEventTickets(boolean isCached, boolean isTicked) {
        this.isCached = isCached;
        this.isTicked = isTicked;
    }


    /**
     * Tints the RSVP loader with the theme color, then asks for confirmation. Yes sends RSVP 0 and
     * No only closes the dialog.
     */
    private void leaveEvent() {
        if (Build.VERSION.SDK_INT >= 19) {
            loader.getIndeterminateDrawable()
                    .setColorFilter(new LightingColorFilter(0xFF000000, activity.getResources().getColor(R.color.theme1)));
        } else {
            loader.getIndeterminateDrawable()
                    .setColorFilter(activity.getResources().getColor(R.color.theme1), PorterDuff.Mode.MULTIPLY);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage(activity.getString(R.string.leave_event_conf))
                .setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        callRsvp(0);
                    }
                })
                .setNegativeButton(activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Tints the loader white, records a join event in both tracking systems and sends RSVP 3.
     */
    private void joinEvent() {
        if (Build.VERSION.SDK_INT >= 19) {
            loader.getIndeterminateDrawable()
                    .setColorFilter(new LightingColorFilter(0xFF000000, activity.getResources().getColor(R.color.white)));
        } else {
            loader.getIndeterminateDrawable()
                    .setColorFilter(activity.getResources().getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
        }

        // Any exception from tracking, including one from a null eventBasic, is swallowed so the
        // RSVP is still sent.
        try {
            Map<String, String> eventAttributes = new HashMap<>();
            eventAttributes.put("Event_Id", eventId);
            eventAttributes.put("Event_Name", eventBasic.getName());
            TrackingUtils.trackEvent(getString(R.string.event_join_event), eventAttributes);
            Tracker t = TrackingUtils.getTracker(activity);
            t.send(new HitBuilders.EventBuilder()
                    .setCategory(getString(R.string.event_join_event))
                    .setAction("Event: " + eventId)
                    .build());
        } catch (Exception e) {

        }
        callRsvp(3);
    }

    /**
     * RSVP 3 is used to join and 0 to leave. On success the join and leave controls swap. On
     * failure only the loader is hidden, so the current button stays.
     */
    private void callRsvp(final int rsvp) {
        if (!isAdded()) {
            return;
        }
        // When offline, the loader is never shown and no request is made.
        if (!isNetworkAvailable()) {
            noInternetMessage();
        } else {
            loader.setVisibility(View.VISIBLE);
            RsvpService rsvpService = new RsvpService(activity, eventId, rsvp);
            rsvpService.setTaskCallbackListener(new TaskCallBack() {
                @Override
                public void TaskCallBack(boolean result) {
                    if (!isAdded()) {
                        return;
                    }
                    loader.setVisibility(View.GONE);
                    if (result) {
                        if (rsvp == 3) {
                            buttonIcon.setTypeface(font);
                            button.setVisibility(View.GONE);
                            buttonLayout.setVisibility(View.VISIBLE);
                            buttonLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    leaveEvent();
                                }
                            });
                        } else if (rsvp == 0) {
                            button.setVisibility(View.VISIBLE);
                            buttonLayout.setVisibility(View.GONE);
                            button.setText(activity.getString(R.string.join));
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    joinEvent();
                                }
                            });
                        }
                    }
                }
            });
            rsvpService.execute();
        }
    }


    /**
     * Opens the order list for this event, filtered to the current user's orders by the isMyOrders
     * extra.
     */
    private void OpenEventOrders() {
        Intent I = new Intent(activity, EventOrdersActivity.class);
        I.putExtra(getString(R.string.event_id), eventId);
        I.putExtra("isMyOrders", true);

        activity.startActivity(I);
    }

    /**
     * Post, poll and check-in are launched from the host activity with request code 33, so their
     * results reach the activity, not this fragment.
     */
    protected void openPostActivity(Intent intent) {
        activity.startActivityForResult(intent, POST_RESULT_ACTIVITY);
    }

    protected void openPollActivity(Intent intent) {
        activity.startActivityForResult(intent, POST_RESULT_ACTIVITY);
    }

    protected void openCheckIn(Intent intent) {
        activity.startActivityForResult(intent, POST_RESULT_ACTIVITY);
    }

    /**
     * QR screens are started without waiting for a result.
     */
    protected void openQrCode(Intent intent) {
        activity.startActivity(intent);
    }

    protected void openHighlightQrCode(Intent intent){
        activity.startActivity(intent);
    }

    /**
     * Builds the payment page address from the event id and order id and opens it in the web view
     * under request code 1 through the host activity. Any exception is printed and the page is not
     * opened.
     */
    private void payNow(String orderId) {

        try {
            String url = "https://ticketing.tickets.example/" + eventId + "/pay/" + orderId;
            Intent intent = new Intent(activity, PayOrderWebviewActivity.class);
            intent.putExtra("linkUrl", url);
            intent.putExtra(res.getString(R.string.event_id), eventId);
            activity.startActivityForResult(intent, OPEN_ORDERACTIVITY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request code 1, used only when opening the payment page.
     */
    private static final int OPEN_ORDERACTIVITY =  1;

    /**
     * Opens the ticket purchase page for this event in the web view, without a result.
     */
    private void getTicket() {

        Intent intent = new Intent(activity, PayOrderWebviewActivity.class);
        intent.putExtra("linkUrl", "https://ticketing.tickets.example/" + eventId + "/tickets");
        intent.putExtra(getString(R.string.event_id), eventId);
        activity.startActivity(intent);
    }

    /**
     * The parent calls this with the ticket state. The view is rebuilt only while attached and
     * with a cached event, and the value is not stored in isTicked.
     */
    @Override
    public void onTicketCallListener(boolean isTicketed) {
        if(isAdded() && eventBasic!=null){
            buildViewDependOnTicketing(isTicketed);
        }

    }

    /**
     * Part of the listener contract; RSVP calls from the parent trigger nothing here.
     */
    @Override
    public void onRsvpCall() {

    }

    /**
     * Must be called before onActivityCreated for the quick actions to be found.
     */
    public void setTopBarValueId(String topBarValueId) {
        this.topBarValueId = topBarValueId;
    }

    /**
     * Returns null for any user that is not a User. For known types it picks the target screen and
     * extras, and FeedActionsActivity's position extra is 0 for post, 1 for check-in and 2 for
     * poll. An unknown type yields an empty Intent carrying only the event id.
     */
    protected Intent getQuickActionsIntent(String type)
    {
        if(brilatecUser!=null && brilatecUser instanceof User) {
            Intent intent = new Intent();

            if (type.equals("add_poll")) {
                intent = new Intent(activity, FeedActionsActivity.class);
                intent.putExtra("position", 2);
            } else if (type.equals("add_post")) {
                intent = new Intent(activity, FeedActionsActivity.class);
                intent.putExtra("position", 0);
            } else if (type.equals("check_in")) {
                intent = new Intent(activity, FeedActionsActivity.class);
                // The live flag is only added when the cached event is present.
                if (eventBasic != null)
                    intent.putExtra("islive", eventBasic.isAlive());
                intent.putExtra("position", 1);
            } else if (type.equals("note_taking")) {
                intent = new Intent(activity, NoteListActivity.class);
                intent.putExtra("KEY_FROM_QUICK_ACTIONS", true);
            } else if (type.equals("qr_scanner")) {
                intent = new Intent(activity, QrReaderActivity.class);
            }else if (type.equals("highlight_qr_scanner")) {
                intent = new Intent(activity, HighlightsQrActivity.class);
            } else if (type.equals("schedule_meeting")) {
                intent = new Intent(activity, AttendeesListActivity.class);
                intent.putExtra("KEY_FROM_QUICK_ACTIONS", true);
            }
            // Every non-null Intent carries the event id under the string-resource key.
            intent.putExtra(getString(R.string.event_id), eventId);
            return intent;
        } else {
            return null;
        }
    }

    /**
     * Removes the observer; this also runs for users that were never added.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        GuestLoginObserver.getInstance().remove(this);
    }

    @Override
    public void onGuestLoggedInDone(boolean isGuestLoggedIn) {

      brilatecUser=UserStatus.getInstance(getActivity()).getUserType();
      Log.d("Guest" , "GuestLoggedIn EventActions");

      List<GuestAction> guestAction= Guest.getActions();

      // Only the first queued action is looked at, and the queue is cleared only when that action
      // is of type OPEN_SCREEN.
      if(!guestAction.isEmpty()){
          if(guestAction.get(0).getType().equals(GuestActionsType.OPEN_SCREEN.getValue())){

              switch (Guest.getActions().get(0).getActionValue()){

                  case ACTION_POST:
                      Log.d("Guest" , "Action add_post");

                      Intent intent=getQuickActionsIntent("add_post");
                      openPostActivity(intent);
                      break;

                  case ACTION_POLL:
                      Log.d("Guest" , "Action add_poll");
                      Intent intent1=getQuickActionsIntent("add_poll");
                      openPollActivity(intent1);
                      break;
                  case ACTION_CHECK_IN:
                      Log.d("Guest" , "Action check_in");
                      Intent intent2=getQuickActionsIntent("check_in");
                      openCheckIn(intent2);
                      break;
                  case ACTION_QR_SCANNER:
                      Log.d("Guest" , "Action qr_scanner");
                      Intent intent3=getQuickActionsIntent("qr_scanner");
                      openQrCode(intent3);
                      break;
                  case ACTION_NOTE_TAKING:
                      Log.d("Guest" , "Action note_taking");
                      Intent intent4=getQuickActionsIntent("note_taking");
                      startActivityForResult(intent4, OPEN_NOTE_DETAILS);
                      break;
                  case ACTION_SCHEDULE_MEETING:
                      Log.d("Guest" , "Action schedule_meeting");
                      Intent intent5=getQuickActionsIntent("schedule_meeting");
                      startActivity(intent5);
                      break;
                  case ACTION_ADD_TO_CALENDAR:
                      Log.d("Guest" , "Action add_to_calender");
                      // This needs eventBasic, which is only set when the cache is enabled;
                      // without it nothing is added.
                      if (eventBasic != null)
                          eventDetailsHelper.addToCalendar(eventBasic, eventBasic.getInfo());
                      break;
                  // The Intent targets HighlightsQrActivity; openQrCode starts it the same way
                  // openHighlightQrCode would.
                  case ACTION_Highlight_QR_SCANNER:
                      Log.d("Guest" , "Action highlight_qr_scanner");
                      Intent intent6=getQuickActionsIntent("highlight_qr_scanner");
                      openQrCode(intent6);
                      break;

              }
              // Clearing the queue keeps the same action from being replayed on a later login
              // notification.
              Guest.clearActions();
          }
      }

    }

    /**
     * Works only while attached. It opens the guest login dialog with the localized action label,
     * then records the action so onGuestLoggedInDone can replay it.
     */
    protected void openGuestLoginDialog(String enginePage,int	actionValue){
        if(isAdded()) {
            GuestManager.getInstance().openGuestLoginDialog(activity,enginePage,true);
            Guest.setAction(GuestActionsType.OPEN_SCREEN.getValue(),actionValue);
        }
    }

}
