/*
 * Shows one conversation between the logged-in user and one other person, and sends and receives
 * its messages over a Socket.IO connection. onCreate settles the thread in one of three ways: from
 * a passed thread object, by looking up or creating a thread for a user id, or by fetching one
 * thread by id. Each way takes the first non-null participant who is not the logged-in user as the
 * recipient and then calls callMessages, which loads the history into the shared messages list
 * behind MessagesAdapter. After that first load the socket connects, onConnect emits "subscribe",
 * and onSubscribe replays messages that were queued while offline. Every outgoing message carries
 * an ackGuid and a 15-second Handler timer that flags it for retry unless a matching "message ack"
 * reaches cancelTimer first. onPause drops the connection and its listeners unless the template
 * picker is open, and the header shows the recipient from a cached attendee or a fetched profile,
 * with a bookmark star.
 */
package com.brilatec.android.adbookfair.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.adapter.MessagesAdapter;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.data.AttendeeV2;
import com.brilatec.android.adbookfair.data.BookmarkType;
import com.brilatec.android.adbookfair.data.EventApiV2;
import com.brilatec.android.adbookfair.data.Message;
import com.brilatec.android.adbookfair.data.MessageThread;
import com.brilatec.android.adbookfair.data.User;
import com.brilatec.android.adbookfair.data.UserProfile;
import com.brilatec.android.adbookfair.io.ServiceGenerator;
import com.brilatec.android.adbookfair.retrofitservices.BookmarksService;
import com.brilatec.android.adbookfair.retrofitservices.CheckUserBookmarkService;
import com.brilatec.android.adbookfair.retrofitservices.CreateMessagesThreadsService;
import com.brilatec.android.adbookfair.retrofitservices.DeleteBookmarkService;
import com.brilatec.android.adbookfair.retrofitservices.GetAttendeesByUserIdServiceV2;
import com.brilatec.android.adbookfair.retrofitservices.GetEventsServiceApiV2;
import com.brilatec.android.adbookfair.retrofitservices.GetMessagesService;
import com.brilatec.android.adbookfair.retrofitservices.GetMessagesSingleThreadService;
import com.brilatec.android.adbookfair.retrofitservices.GetMessagesThreadsService;
import com.brilatec.android.adbookfair.retrofitservices.GetUserProfileService;
import com.brilatec.android.adbookfair.util.AppBarStateChangeListener;
import com.brilatec.android.adbookfair.util.MixpanelUtil;
import com.brilatec.android.adbookfair.util.TrackingUtils;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class MessagesActivity extends KitkatStatusBarActivity implements MessagesAdapter.messageAdapterCallback {

    /**
     * Built in the instance initializer below, so it exists before onCreate. Listeners are
     * attached in onCreate and onResume and removed in onPause, and the connection itself is first
     * opened from callMessages.
     */
    private Socket mSocket;

    {
        // Reconnection is retried up to Integer.MAX_VALUE times, with the delay starting at 3
        // seconds and capped at 5 seconds. A URISyntaxException from the server URL is swallowed
        // here, leaving mSocket unassigned.
        try {
            IO.Options options = new IO.Options();
            options.reconnectionAttempts = Integer.MAX_VALUE;
            options.reconnectionDelay = 3000;
            options.reconnectionDelayMax = 5000;
            mSocket = IO.socket(ServiceGenerator.SERVER_URL, options);
        } catch (URISyntaxException e) {

        }
    }

    /**
     * Null until the first messages arrive, and every notify call checks for that. onResume sets
     * it back to null so that callMessages builds a fresh adapter.
     */
    MessagesAdapter mAdapter;
    /**
     * Guards the older-page request so that scrolling cannot start a second one: it is set true
     * just before the request and false in that request's callback.
     */
    boolean MoreRunning;
    Button quickIntro;
    String eventName;
    String eventId;
    String threadId;
    String attendeeId;
    /**
     * Backs the adapter, with older pages inserted at index 0 and new or sent messages appended at
     * the end. The first load replaces this reference with the list returned by the service.
     */
    ArrayList<Message> messages = new ArrayList<>();
    /**
     * Holds outgoing messages created while the socket was disconnected. onSubscribe resends each
     * one and then clears the list.
     */
    ArrayList<Message> tempMessages = new ArrayList<>();
    TextView addTemplate;
    AttendeeV2 attendee;
    /**
     * Set to false when an older-page request answers 204, which stops any further paging from the
     * scroll listener.
     */
    boolean more = true;
    /**
     * When true, onPause disconnects and removes the socket listeners. It is set false before the
     * template picker starts, so the connection survives that pause, and onActivityResult sets it
     * true again.
     */
    boolean unSubscribe = true;
    EditText messageEdittext;
    User recipient;
    LinearLayout actions;
    String userId;
    String userName;
    String userToken;
    User loggedin;
    View header;
    LinearLayout emptyView;
    TextView emptyMessage;

    ProgressBar headerLoader;
    ProgressBar loader;
    AppBarLayout appBarLayout;
    /**
     * Request code for the template picker; onActivityResult matches on it no matter which of the
     * three launch points started the picker.
     */
    int REQUEST_TEMPLATE = 2;

    CollapsingToolbarLayout collapsingToolbar;
    ListView messagesListview;
    Typeface newFont;
    EventApiV2 event;
    TextView recipientBookmark;
    ImageView sendMessage;
    TextView toolbarCollapsedTitle;
    ImageView toolbarCollapsedArrowBackImage;
    ImageView toolbarCollapsedUserImage;
    ImageView recipientImage;
    TextView recipientName;
    TextView recipientTitle;
    TextView recipientInfo;
    TextView viewProfile;
    RelativeLayout parent;
    /**
     * Mirrors the server's bookmark state for the recipient's attendee id. checkBookmarks sets it,
     * the success callbacks of bookmark and deleteBookmark update it, and the star's click handler
     * reads it to choose between adding and removing.
     */
    protected boolean isBookmarked;
    boolean isQuickIntro;
    UserProfile userProfile;
    private DisplayImageOptions circleOptions;
    private ImageLoader imageLoader;
    /**
     * Set only in onActivityResult and never reset afterwards, so every Send after a template was
     * picked reports Template and Template Index to analytics.
     */
    private String template;
    private int templateIndex;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button goes through backPress, so a non-empty draft triggers the same
        // discard dialog as the hardware back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                backPress();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Socket callbacks arrive off the main thread, so the work is posted to the UI thread.
     * connected() is checked again there because the state can change before the runnable runs;
     * when still connected, attemptLogin subscribes to the thread.
     */
    private Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mSocket.connected())
                        attemptLogin();
                }
            });
        }
    };


    /**
     * Fires after the server confirms the "subscribe" sent by attemptLogin. Each queued message
     * goes through ReSend, which restarts its timer and gives it a fresh timestamp.
     */
    private Emitter.Listener onSubscribe = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i("event", "subscripe");
                    Log.i("tempMessages", tempMessages.size() + "");
                    for (int i = 0; i < tempMessages.size(); i++) {
                        ReSend(tempMessages.get(i));
                    }
                    tempMessages.clear();
                }
            });
        }
    };

    /**
     * Expects a JSONObject payload with an ackGuid; if the key is missing, getString throws and
     * the ack is ignored.
     */
    private Emitter.Listener onMessageAck = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JSONObject data = (JSONObject) args[0];
                    String ackGuid;
                    Log.i("onMessageAck", data.toString());
                    try {
                        ackGuid = data.getString("ackGuid");
                        cancelTimer(ackGuid);
                    } catch (JSONException e) {
                        return;
                    }
                }
            });
        }
    };

    /**
     * Scans every message and compares ackGuid ignoring case. Only a match that still holds a
     * timer, which Send and ReSend always attach, has that timer cancelled and is marked sent and
     * delivered. Messages loaded from the server carry no timer, so an ack never changes them.
     */
    public void cancelTimer(String ackGuid) {

        for (int i = 0; i < messages.size(); i++) {
            Message newMessage = messages.get(i);
            if (ackGuid.equalsIgnoreCase(newMessage.getAckGuid())) {
                // Blanking the guid means a second ack with the same guid finds no match, so the
                // delivered marker is not moved twice.
                newMessage.setAckGuid("");
                if (newMessage.getTimer() != null) {
                    newMessage.getTimer().removeCallbacks(newMessage.getCallback());
                    newMessage.setRetry(false);
                    newMessage.setSent(true);
                    // move the "delivered" marker from an earlier message to this one
                    for (int j = i; j >= 0; j--) {

                        // The walk starts at i itself and stops at the nearest earlier delivered
                        // message. Example: with five messages, index 2 delivered and an ack for
                        // index 4, index 2 is cleared and index 4 is set, so only one message
                        // shows as delivered.
                        if (messages.get(j).isDelivered()) {
                            messages.get(j).setDelivered(false);
                            break;
                        }
                    }
                    newMessage.setDelivered(true);
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    Log.i("cancel", "cancel");
                }
            }

        }

    }

    /**
     * Reads the event only from the cache, and only when caching is enabled; no request is
     * executed here. With caching off, event keeps its previous value, null on the first call.
     */
    protected void getEventsDetailsApiV2(String mEeventId) {
        GetEventsServiceApiV2 getEventsServiceApiV2 = new GetEventsServiceApiV2(this, mEeventId);


        if (UserSession.isCacheEnabled(MessagesActivity.this)) {
            getEventsServiceApiV2.setAddToCache(true);
            event = getEventsServiceApiV2.getCachedResult();
        }
    }


    /**
     * optString gives an empty string for a missing text, timestamp or senderId. A missing or
     * non-numeric type makes getInt throw, and the message is dropped. Only type 2 reads an event
     * object from data.event, and a missing data or data.event gives an empty event id and name;
     * every other type keeps an empty event id and name.
     */
    private Emitter.Listener onNewMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The payload is cast straight to JSONObject; the parsing below then builds a
                    // local Message that is appended through addMessage, just like one this user
                    // sent.
                    JSONObject data = (JSONObject) args[0];
                    Log.i("msg", data.toString());
                    String text;
                    int type;
                    String timestamp;
                    String senderId;
                    try {
                        text = data.optString("text");
                        timestamp = data.optString("timestamp");
                        senderId = data.optString("senderId");

                        type = data.getInt("type");
                        String eventId = "";
                        String eventName = "";
                        if (type == 2) {
                            JSONObject eventJson = data.optJSONObject("data");
                            if (eventJson == null) eventJson = new JSONObject();
                            JSONObject event = eventJson.optJSONObject("event");
                            if (event == null) event = new JSONObject();
                            eventName = event.optString("name");
                            eventId = event.optString("id");
                        }

                        // Type 2 messages also carry the event id and name, which the adapter
                        // receives through the Message setters.
                        Message newMessage = new Message(text, type, timestamp, senderId);
                        newMessage.setEventId(eventId);
                        newMessage.setEventName(eventName);
                        addMessage(newMessage);

                    } catch (JSONException e) {
                        return;
                    }
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);

        setContentView(R.layout.messaging_layout);
        // userId identifies the other person. It drives the thread lookup or creation, the header
        // data, the profile fallback and the profile screen.
        userId = getIntent().getStringExtra("userId");
        isQuickIntro = getIntent().getBooleanExtra(getString(R.string.user_quick_intro), false);
        userToken = UserSession.restoreUserToken(this);
        loggedin = ((BrilatecApplication) getApplication()).getLoggedInUser();
        threadId = getIntent().getStringExtra(getString(R.string.thread_id));
        eventId = getIntent().getStringExtra(getString(R.string.event_id));
        // Only a cached event can supply eventName here; otherwise eventName stays null until a
        // thread's last event fills it.
        getEventsDetailsApiV2(eventId);
        if (event != null) {
            eventName = event.getName();
        }
        MessageThread thread = (MessageThread) getIntent().getSerializableExtra("thread");
        imageLoader = ImageLoader.getInstance();
        // The rounded displayer uses half the image's pixel size as its corner radius, so a square
        // image becomes a circle. RGB_565 uses 2 bytes per pixel instead of the 4 that ARGB_8888
        // needs.
        circleOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(res.getDimensionPixelSize(R.dimen.message_details_user_image) / 2))
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Must run before showEmpty and the branches below, because they use the views that init
        // looks up.
        init();

        showEmpty(false);
        // A passed thread is used as is, with no request. The recipient's messaging permission is
        // checked further down, once this branch has run synchronously.
        if (thread != null) {
            threadId = thread.getId();
            int i, len = thread.getParticipants().size();
            User user;
            // Takes the first non-null participant whose id differs from the logged-in user.
            // Example: participants [me, null, Ana] gives Ana; if every participant is the
            // logged-in user, recipient stays null.
            for (i = 0; i < len; i++) {
                user = thread.getParticipants().get(i);
                if (user != null)
                    if (!user.getId().equals(loggedin.getId())) {
                        recipient = user;
                        break;
                    }
            }
            callMessages();
        } else if (UtilFunctions.stringIsEmpty(threadId)) {
            loader.setVisibility(View.VISIBLE);
            if (userId != null) {
                final GetMessagesThreadsService threadService = new GetMessagesThreadsService(MessagesActivity.this, userId);
                threadService.setTaskCallbackListener(new TaskCallBack() {
                    @Override
                    public void TaskCallBack(boolean success) {
                        if (success) {
                            if (threadService.getStatusErrorFlag() == 200) {
                                threads = threadService.getThreads();
                                threadId = threads.get(0).getId();
                                // An event id from the intent takes priority; only when it is
                                // empty does the thread's last event fill eventId and eventName,
                                // and only then is the header loaded here.
                                if (UtilFunctions.stringIsEmpty(eventId)) {
                                    eventId = threads.get(0).getLastEventId();
                                    eventName = threads.get(0).getLastEventName();
                                    setHeaderData(userId);
                                }
                                User user;
                                int len = threads.get(0).getParticipants().size();
                                for (int i = 0; i < len; i++) {
                                    user = threads.get(0).getParticipants().get(i);
                                    if (user != null)
                                        if (!user.getId().equals(loggedin.getId())) {
                                            recipient = user;
                                            // A recipient who does not accept messages gets the
                                            // compose bar hidden and a toast, but the history is
                                            // still loaded.
                                            if (!recipient.isAllowingMessaging()) {
                                                actions.setVisibility(View.GONE);
                                                Toast.makeText(MessagesActivity.this, getString(R.string.cannt_msg) + recipient.getDisplayName(), Toast.LENGTH_SHORT).show();
                                            }
                                            break;
                                        }
                                }
                                callMessages();
                            } else if (threadService.getStatusErrorFlag() == 204) {
                                // no thread with this user yet, create one
                                loader.setVisibility(View.VISIBLE);
                                // The created thread goes through the same recipient selection and
                                // history load as a found thread. A failed creation or a null
                                // thread leaves the loader showing.
                                if (userId != null) {
                                    final CreateMessagesThreadsService createThreadService = new CreateMessagesThreadsService(MessagesActivity.this, userId);
                                    createThreadService.setTaskCallbackListener(new TaskCallBack() {
                                        @Override
                                        public void TaskCallBack(boolean success) {

                                            if (success) {
                                                MessageThread thread = createThreadService.getThread();
                                                if (thread != null) {
                                                    threadId = thread.getId();
                                                    User user;
                                                    int len = thread.getParticipants().size();
                                                    for (int i = 0; i < len; i++) {
                                                        user = thread.getParticipants().get(i);
                                                        if (user != null)
                                                            if (!user.getId().equals(loggedin.getId())) {
                                                                recipient = user;
                                                                if (!recipient.isAllowingMessaging()) {
                                                                    actions.setVisibility(View.GONE);
                                                                    Toast.makeText(MessagesActivity.this, getString(R.string.cannt_msg) + " " + recipient.getDisplayName(), Toast.LENGTH_SHORT).show();
                                                                }
                                                                break;
                                                            }
                                                    }
                                                    callMessages();
                                                }
                                            }
                                        }
                                    });
                                    createThreadService.execute();
                                }
                            }
                        }
                    }
                });
                threadService.execute();
            }
        } else {
            loader.setVisibility(View.VISIBLE);
            final GetMessagesSingleThreadService singleThreadService = new GetMessagesSingleThreadService(MessagesActivity.this, threadId);
            singleThreadService.setTaskCallbackListener(new TaskCallBack() {
                @Override
                public void TaskCallBack(boolean success) {
                    if (success) {
                        if (singleThreadService.getStatusErrorFlag() == 200) {
                            MessageThread thread = singleThreadService.getThread();
                            // The thread's last event is read only when a thread was returned.
                            if (thread != null && UtilFunctions.stringIsEmpty(eventId)) {
                                // As in the lookup branch, the thread's last event fills only an
                                // event id that the intent left empty.
                                eventId = thread.getLastEventId();
                                eventName = thread.getLastEventName();
                                setHeaderData(userId);
                            }
                            if (thread != null) {
                                User user;
                                int len = thread.getParticipants().size();
                                for (int i = 0; i < len; i++) {
                                    user = thread.getParticipants().get(i);
                                    if (user != null)
                                        if (!user.getId().equals(loggedin.getId())) {
                                            recipient = user;
                                            if (!recipient.isAllowingMessaging()) {
                                                actions.setVisibility(View.GONE);
                                                Toast.makeText(MessagesActivity.this, getString(R.string.cannt_msg) + " " + recipient.getDisplayName(), Toast.LENGTH_SHORT).show();
                                            }
                                            break;
                                        }
                                }
                                callMessages();
                            } else
                                Toast.makeText(MessagesActivity.this, singleThreadService.getStatusMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            singleThreadService.execute();
        }
        // Runs right after the branches. In the two request-based branches recipient is still
        // unset at this point, so this check only applies to the passed-thread case; those
        // branches check permission in their own callbacks.
        if (recipient != null)
            if (!recipient.isAllowingMessaging()) {
                actions.setVisibility(View.GONE);
                Toast.makeText(MessagesActivity.this, getString(R.string.cannt_msg) + " " + recipient.getDisplayName(), Toast.LENGTH_SHORT).show();
            }
        // An event id from the intent loads the header at once. The request-based branches call
        // setHeaderData themselves when they fill the event id, so the header is not loaded twice.
        if (UtilFunctions.stringIsNotEmpty(eventId)) {
            setHeaderData(userId);
        }
        // Registering listeners does not connect; callMessages connects after the first history
        // load.
        mSocket.on(Socket.EVENT_CONNECT, onConnect);
        mSocket.on("subscribed", onSubscribe);
        mSocket.on("new message", onNewMessage);
        mSocket.on("message ack", onMessageAck);
        // A quick intro opens the template picker straight away. unSubscribe is cleared first so
        // the pause that follows keeps the socket.
        if (isQuickIntro) {
            unSubscribe = false;
            Intent quickIntroIntent = new Intent(this, MessagesTemplateActivity.class);
            quickIntroIntent.putExtra(getString(R.string.event_name), eventName);
            startActivityForResult(quickIntroIntent, REQUEST_TEMPLATE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // A non-null adapter means the activity is returning rather than starting. Dropping the
        // adapter makes callMessages take its first-load path, which replaces the list with the
        // server's copy. On the first resume after onCreate the adapter is still null, so history
        // is not requested twice.
        if (mAdapter != null) {
            mAdapter = null;
            callMessages();
        }
        // Reconnects only once history is present, since before that callMessages opens the
        // connection. Listeners are attached again because onPause removed them.
        if (!mSocket.connected())
            if (messages.size() > 0) {
                mSocket.connect();
                mSocket.on(Socket.EVENT_CONNECT, onConnect);
                mSocket.on("subscribed", onSubscribe);
                mSocket.on("new message", onNewMessage);
                mSocket.on("message ack", onMessageAck);
            }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // recipient can still be null while a thread request is pending; the catch swallows any
        // exception, so a tracking failure does not propagate out of onStart.
        try {
            Map<String, String> connectionParams = new HashMap<>();
            if (UtilFunctions.stringIsNotEmpty(eventId))
                connectionParams.put("Event_Id", eventId);
            connectionParams.put("User_ID", recipient.getId());
            connectionParams.put("User_Name", recipient.getUserName());
            TrackingUtils.trackEvent(getString(R.string.event_msg_thread), connectionParams);
        } catch (Exception e) {


        }
    }

    @Override
    protected void onPause() {

        // Disconnecting and removing the listeners together means socket events stop reaching this
        // paused activity; while a template screen is open, both steps are skipped.
        if (unSubscribe) {
            mSocket.disconnect();

            mSocket.off(Socket.EVENT_CONNECT, onConnect);
            mSocket.off("subscribed", onSubscribe);
            mSocket.off("new message", onNewMessage);
            mSocket.off("message ack", onMessageAck);
        }
        super.onPause();
    }

    private void init() {
        // The icon font is shared by the empty-view icon and the bookmark star, which show glyphs
        // from string resources.
        newFont = Typeface.createFromAsset(getAssets(), "Brilatec-Icons.ttf");
        LayoutInflater inflater1 = (LayoutInflater) this
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        // The header row holds the spinner shown while an older page loads. Because it sits at
        // list position 0, message positions are shifted by one, which scrollToBottom subtracts.
        header = inflater1.inflate(R.layout.loader, null);
        headerLoader = (ProgressBar) header.findViewById(R.id.progressbar);
        ((TextView) findViewById(R.id.empty_view_icon)).setTypeface(newFont);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarCollapsedTitle = (TextView) findViewById(R.id.toolbar_collapsed_title);
        toolbarCollapsedUserImage = (ImageView) findViewById(R.id.toolbar_collapsed_user_iv);
        toolbarCollapsedArrowBackImage = (ImageView) findViewById(R.id.toolbar_collapsed_back_iv);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitle(" ");
        setSupportActionBar(toolbar);
        // LightingColorFilter computes color * mul / 255 + add for each RGB channel. The
        // multiplier 0xFF000000 zeroes red, green and blue, and adding theme1 recolours the
        // spinner to theme1 while keeping its alpha. Older versions use a MULTIPLY tint instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
            headerLoader.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(0xFF000000, res.getColor(R.color.theme1)));
        else
            headerLoader.getIndeterminateDrawable().setColorFilter(res.getColor(R.color.theme1), PorterDuff.Mode.MULTIPLY);
        parent = (RelativeLayout) findViewById(R.id.parent);
        loader = (ProgressBar) findViewById(R.id.messages_progressbar);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
            loader.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(0xFF000000, res.getColor(R.color.theme1)));
        else
            loader.getIndeterminateDrawable().setColorFilter(res.getColor(R.color.theme1), PorterDuff.Mode.MULTIPLY);

        messagesListview = (ListView) findViewById(R.id.messages_list);
        // The header is added before any adapter is set, an order that older Android versions
        // require for addHeaderView.
        messagesListview.addHeaderView(header);
        // With nested scrolling on, scrolling the list collapses and expands the AppBarLayout.
        ViewCompat.setNestedScrollingEnabled(messagesListview, true);
        messageEdittext = (EditText) findViewById(R.id.message_edittext);
        emptyView = (LinearLayout) findViewById(R.id.empty_view);
        emptyMessage = (TextView) findViewById(R.id.empty_view_text);
        quickIntro = (Button) findViewById(R.id.intro_btn);

        sendMessage = (ImageView) findViewById(R.id.send_message);
        actions = (LinearLayout) findViewById(R.id.actions);
        addTemplate = (TextView) findViewById(R.id.add_template);
        recipientBookmark = (TextView) findViewById(R.id.message_user_bookmark_iv);
        recipientBookmark.setTypeface(newFont);
        // The star works only once setHeaderData has found a cached attendee and set attendeeId,
        // so a recipient shown from a profile alone cannot be bookmarked. The icon flips at once,
        // while isBookmarked changes only when the request succeeds.
        recipientBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (attendeeId != null) {
                    if (isBookmarked) {
                        deleteBookmark(attendeeId);
                        recipientBookmark.setText(res.getText(R.string.ic_stroke_star));
                        recipientBookmark.setTextColor(res.getColor(R.color.theme3));
                    } else {
                        bookmark(attendeeId);
                        recipientBookmark.setText(res.getText(R.string.ic_full_star));
                        recipientBookmark.setTextColor(res.getColor(R.color.favorite));
                    }
                }
            }
        });
        recipientImage = (ImageView) findViewById(R.id.message_user_image);
        recipientName = (TextView) findViewById(R.id.message_user_name);
        recipientTitle = (TextView) findViewById(R.id.message_user_title);
        recipientInfo = (TextView) findViewById(R.id.message_user_info);

        viewProfile = (TextView) findViewById(R.id.view_profile);
        viewProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent profileIntent = new Intent(MessagesActivity.this, UserEventCardActivity.class);
                profileIntent.putExtra(getString(R.string.user), userId);
                profileIntent.putExtra(getString(R.string.event_id), eventId);
                profileIntent.putExtra(getString(R.string.event_name), eventName);
                MessagesActivity.this.startActivity(profileIntent);
            }
        });
        // Tapping anywhere on the header container opens the same profile screen as the
        // view-profile link.
        findViewById(R.id.message_header_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent profileIntent = new Intent(MessagesActivity.this, UserEventCardActivity.class);
                profileIntent.putExtra(getString(R.string.user), userId);
                profileIntent.putExtra(getString(R.string.event_id), eventId);
                profileIntent.putExtra(getString(R.string.event_name), eventName);
                MessagesActivity.this.startActivity(profileIntent);
            }
        });

        sendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new random UUID becomes the ackGuid that the server echoes back in "message
                // ack". Send ignores blank text after trimming, but the field is cleared either
                // way.
                UUID uuid = UUID.randomUUID();
                Log.i("uuid", uuid + "");
                String text = messageEdittext.getText().toString().trim();
                Send(uuid.toString(), text);
                messageEdittext.setText("");
            }
        });

        addTemplate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared before the picker starts so that onPause leaves the socket connected
                // while the picker is on top.
                unSubscribe = false;
                Intent templateIntent = new Intent(MessagesActivity.this, MessagesTemplateActivity.class);
                templateIntent.putExtra(getString(R.string.event_name), eventName);
                startActivityForResult(templateIntent, REQUEST_TEMPLATE);
            }
        });

        quickIntro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unSubscribe = false;
                Intent quickIntroIntent = new Intent(MessagesActivity.this, MessagesTemplateActivity.class);
                quickIntroIntent.putExtra(getString(R.string.event_name), eventName);
                startActivityForResult(quickIntroIntent, REQUEST_TEMPLATE);
            }
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                // When expanded, the large header shows the recipient and the compact toolbar is
                // hidden; when collapsed, the compact title, image and back arrow appear. The back
                // listener is reassigned on every collapse, replacing the previous one.
                switch (state) {
                    case EXPANDED:
                        toolbar.setVisibility(View.GONE);
                        toolbarCollapsedTitle.setVisibility(View.GONE);
                        toolbarCollapsedUserImage.setVisibility(View.GONE);
                        toolbarCollapsedArrowBackImage.setVisibility(View.GONE);
                        break;
                    case COLLAPSED:
                        toolbar.setVisibility(View.VISIBLE);
                        toolbarCollapsedTitle.setVisibility(View.VISIBLE);
                        toolbarCollapsedUserImage.setVisibility(View.VISIBLE);
                        toolbarCollapsedArrowBackImage.setVisibility(View.VISIBLE);
                        toolbarCollapsedArrowBackImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onBackPressed();
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // unSubscribe is restored for any result, including cancel or null data. A returned
        // template replaces the current draft and forces the keyboard open; templateIndex defaults
        // to 0 when absent.
        if (requestCode == REQUEST_TEMPLATE) {
            unSubscribe = true;
            if (data != null) {
                template = data.getStringExtra("template");
                templateIndex = data.getIntExtra("templateIndex", 0);
                if (template != null) {
                    messageEdittext.setText(template);
                    InputMethodManager imm = (InputMethodManager) getSystemService(
                            INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

                }
            }
        }
    }


    public void checkBookmarks(final String id) {

        final CheckUserBookmarkService checkUserBookmarkService = new CheckUserBookmarkService(this, id, BookmarkType.ATTENDEE.getValue());
        checkUserBookmarkService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean success) {
                if (success) {
                    // Any result other than the exact string "true" shows the empty star. When
                    // offline the request is skipped silently and the star keeps its current look.
                    if (checkUserBookmarkService.getResult().equals("true")) {
                        recipientBookmark.setText(res.getText(R.string.ic_full_star));
                        recipientBookmark.setTextColor(res.getColor(R.color.favorite));
                        isBookmarked = true;
                    } else {
                        recipientBookmark.setText(res.getText(R.string.ic_stroke_star));
                        recipientBookmark.setTextColor(res.getColor(R.color.theme3));
                        isBookmarked = false;
                    }
                }
            }
        });
        if (isNetworkAvailable()) {
            checkUserBookmarkService.execute();
        }
    }

    /**
     * The parameter is the attendee id passed by the star handler and shadows the field; the
     * Bookmark tracking reads the field this.userId instead. Each analytics block has its own try,
     * so a tracking failure does not stop the bookmark request.
     */
    public void bookmark(final String userId) {
        try {

            Map<String, String> connectionParams = new HashMap<>();
            connectionParams.put("Type", "Attendee");
            connectionParams.put("Name", recipient.getDisplayName());
            connectionParams.put("Id", "" + this.userId);
            TrackingUtils.trackEvent("Bookmark", connectionParams);
        } catch (Exception e) {

        }
        try {
            MixpanelUtil mixpanelUtil = new MixpanelUtil(this);
            JSONObject properties = new JSONObject();
            properties.put("Event ID", eventId);
            properties.put("Type", BookmarkType.ATTENDEE.getValue());
            properties.put("Object Name", recipient.getDisplayName());
            properties.put("Object ID", recipient.getId());
            mixpanelUtil.trackEvent("Favorite", properties);
        } catch (Exception e) {


        }

        // isBookmarked becomes true only after the server accepts. Offline, the request is skipped
        // and a message is shown, although the star has already been switched.
        BookmarksService service = new BookmarksService(this, BookmarkType.ATTENDEE.getValue(), userId);
        service.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean success) {
                if (success) {
                    isBookmarked = true;
                }
            }
        });
        if (isNetworkAvailable()) {
            service.execute();
        } else {
            noInternetMessage();
        }
    }


    public void deleteBookmark(String id) {
        // Mirrors bookmark: isBookmarked turns false only on success, and offline shows the
        // no-internet message while the star has already reverted.
        DeleteBookmarkService deleteBookmarkService = new DeleteBookmarkService(this, BookmarkType.ATTENDEE.getValue(), id);
        deleteBookmarkService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean success) {
                if (success) {
                    isBookmarked = false;
                }
            }
        });
        if (isNetworkAvailable()) {
            deleteBookmarkService.execute();
        } else {
            noInternetMessage();
        }
    }


    private void setHeaderData(String userId) {
        // Nothing in the header is filled unless caching is enabled, because only the cached
        // attendee is read. A cached attendee supplies attendeeId, which enables the star and
        // starts checkBookmarks.
        GetAttendeesByUserIdServiceV2 getAttendeesByUserIdService = new GetAttendeesByUserIdServiceV2(this, userId, eventId);
        if (UserSession.isCacheEnabled(this)) {
            getAttendeesByUserIdService.setAddToCache(true);
            attendee = getAttendeesByUserIdService.getCachedResult();
            if (attendee != null) {
                attendeeId = attendee.getId();
                checkBookmarks(attendeeId);
                imageLoader.displayImage(attendee.getUserImageUrl(), toolbarCollapsedUserImage, circleOptions);
                imageLoader.displayImage(attendee.getUserImageUrl(), recipientImage, circleOptions);
                recipientName.setText(attendee.getFull_name());
                toolbarCollapsedTitle.setText(attendee.getFull_name());
                // Empty title or biography rows are hidden. Nothing in this code shows them again,
                // so a later call with a non-empty value sets text on a hidden view.
                if (UtilFunctions.stringIsNotEmpty(attendee.getTitle()))
                    recipientTitle.setText(attendee.getTitle());
                else recipientTitle.setVisibility(View.GONE);
                if (UtilFunctions.stringIsNotEmpty(attendee.getBiography()))
                    recipientInfo.setText(attendee.getBiography());
                else recipientInfo.setVisibility(View.GONE);
            } else {
                // not an attendee of this event, fall back to the user profile
                if (UtilFunctions.stringIsNotEmpty(this.userId)) {
                    // The fallback uses the field this.userId, not the parameter, and fetches the
                    // profile over the network. It also sets userProfile, which Send reads for the
                    // recipient's title and company when no attendee is cached.
                    final GetUserProfileService getProfileService = new GetUserProfileService(this, this.userId);
                    getProfileService.setTaskCallbackListener(new TaskCallBack() {
                        @Override
                        public void TaskCallBack(boolean success) {
                            if (success) {
                                userProfile = getProfileService.getUserProfile();
                                imageLoader.displayImage(userProfile.getUser().getImageUrl(), toolbarCollapsedUserImage, circleOptions);
                                imageLoader.displayImage(userProfile.getUser().getImageUrl(), recipientImage, circleOptions);
                                recipientName.setText(userProfile.getUser().getDisplayName());
                                toolbarCollapsedTitle.setText(userProfile.getUser().getDisplayName());
                                if (UtilFunctions.stringIsNotEmpty(userProfile.getTitle()))
                                    recipientTitle.setText(userProfile.getTitle());
                                else recipientTitle.setVisibility(View.GONE);
                                if (UtilFunctions.stringIsNotEmpty(userProfile.getBio()))
                                    recipientInfo.setText(userProfile.getBio());
                                else recipientInfo.setVisibility(View.GONE);
                            }
                        }
                    });
                    getProfileService.execute();
                }
            }
        }


    }

    /**
     * Despite the parameter name, true swaps the list for the empty-state view and false shows the
     * list.
     */
    private void showEmpty(boolean showButton) {
        if (showButton) {
            messagesListview.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            messagesListview.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    public void Send(final String ackGuid, final String text) {
        // Blank text returns before any timer, queueing or list change. The timestamp is UTC with
        // milliseconds in the form yyyy-MM-dd'T'HH:mm:ss.SSS'Z'.
        if (UtilFunctions.stringIsEmpty(text)) return;
        JSONObject message = new JSONObject();
        String timestamp = "";
        try {
            message.put("text", text);
            message.put("senderId", loggedin.getId());
            message.put("token", userToken);
            message.put("ackGuid", ackGuid);
            TimeZone tz = TimeZone.getTimeZone("UTC");
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            df.setTimeZone(tz);
            timestamp = df.format(new Date());

            message.put("timestamp", timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("new message", "" + ackGuid);

        // Type 1 marks this user's own text message, and the local copy keeps the same ackGuid so
        // that cancelTimer can find it when the ack arrives.
        final Message messageobj = new Message(text, 1, timestamp, loggedin.getId());
        messageobj.setAckGuid(ackGuid);
        // mark the message for retry if no ack arrives within 15 seconds
        Handler handler = new Handler();
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                messageobj.setRetry(true);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        };
        // The timer is stored on the message so that cancelTimer, or a later ReSend, can remove
        // exactly this callback before the 15000 ms run out.
        handler.postDelayed(r, 15000);
        messageobj.setTimer(handler);
        messageobj.setCallback(r);

        // Only the Message object is queued; the JSON built above is discarded, and ReSend
        // rebuilds the payload with a new timestamp when onSubscribe replays the queue.
        if (!mSocket.connected()) {
            tempMessages.add(messageobj);
        } else
            mSocket.emit("new message", message);
        try {
            Map<String, String> connectionParams = new HashMap<>();
            if (UtilFunctions.stringIsNotEmpty(eventId))
                connectionParams.put("Event_Id", eventId);
            // recipient fields are read inside the try, so a missing recipient only skips the
            // tracking event.
            connectionParams.put("User_Id", recipient.getId());
            connectionParams.put("User_Name", recipient.getUserName());
            connectionParams.put("sender_id", loggedin.getId());
            TrackingUtils.trackEvent(getString(R.string.event_new_msg), connectionParams);
        } catch (Exception e) {
            e.printStackTrace();

        }

        try {
            MixpanelUtil mixpanelUtil = new MixpanelUtil(this);
            JSONObject properties = new JSONObject();
            properties.put("Event ID", eventId);
            properties.put("Thread ID", threadId);
            properties.put("Sender ID", loggedin.getId());
            properties.put("Sender Name", loggedin.getDisplayName());
            properties.put("Sender Username", loggedin.getUserName());
            properties.put("Recepient ID", recipient.getId());
            properties.put("Recepient Name", recipient.getDisplayName());
            properties.put("Recepient Username", recipient.getUserName());
            properties.put("Letters Count", text.length());
            if (attendee != null) {
                if (UtilFunctions.stringIsNotEmpty(attendee.getTitle()))
                    properties.put("Recipient Job Title", attendee.getTitle());
                if (UtilFunctions.stringIsNotEmpty(attendee.getCompany()))
                    properties.put("Recipient Company", attendee.getCompany());
            } else if (userProfile != null) {
                if (UtilFunctions.stringIsNotEmpty(userProfile.getTitle()))
                    properties.put("Recipient Job Title", userProfile.getTitle());
                if (UtilFunctions.stringIsNotEmpty(userProfile.getCompany()))
                    properties.put("Recipient Company", userProfile.getCompany());
            }
            // template is never cleared after use, so once a template has been picked every later
            // send reports it.
            if (UtilFunctions.stringIsNotEmpty(template)) {
                properties.put("Template", true);
                properties.put("Template Index", templateIndex);
            }

            mixpanelUtil.trackEvent("Send Message", properties);
            mixpanelUtil.increment("# Messages", 1.0);

        } catch (Exception e) {
            e.printStackTrace();

        }

        // The message appears in the list right away, before any ack; its retry or delivered state
        // changes later through the timer and cancelTimer.
        addMessage(messageobj);
    }

    /**
     * The first added message creates the adapter over the same messages list and registers this
     * activity as its callback; later additions only notify. Either way the list scrolls to the
     * end.
     */
    private void addMessage(Message message) {
        showEmpty(false);
        messages.add(message);
        if (mAdapter == null) {
            mAdapter = new MessagesAdapter(MessagesActivity.this, 0, messages, eventId, eventName, recipient, threadId);
            messagesListview.setAdapter(mAdapter);
            mAdapter.setCallback(this);
            scrollToBottom();
        } else {
            mAdapter.notifyDataSetChanged();
            scrollToBottom();
        }
    }


    /**
     * Sends the thread id, the logged-in user's id, the event id and the session token in the
     * "subscribe" event; the server's "subscribed" reply triggers onSubscribe.
     */
    private void attemptLogin() {
        Log.i("login", "login");
        JSONObject credentials = new JSONObject();
        try {
            credentials.put("threadId", threadId);
            credentials.put("userId", loggedin.getId());
            credentials.put("eventId", eventId);
            credentials.put("token", userToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("sub", "" + threadId);
        mSocket.emit("subscribe", credentials);
    }

    private void scrollToBottom() {
        // Subtracting the header count turns a list position into a messages index. Example: 10
        // messages with one header and last visible position 10 gives index 9, equal to size - 1,
        // so no scroll; otherwise it scrolls to position 10, the last row, and collapses the app
        // bar.
        int indexlast = messagesListview.getLastVisiblePosition() - messagesListview.getHeaderViewsCount();
        Log.i("indexlast", indexlast + "");
        if (indexlast != (messages.size() - 1)) {
            messagesListview.smoothScrollToPosition(messages.size());
            appBarLayout.setExpanded(false);
        }

    }

    /**
     * Filled by the thread lookup in onCreate; only the first entry is used.
     */
    ArrayList<MessageThread> threads;


    /**
     * The callback has two paths. A non-empty timestamp from the service takes the older-page path
     * at the top, and an empty one takes the first-load path below, which also opens the socket
     * and hides the main loader.
     */
    void callMessages() {
        loader.setVisibility(View.VISIBLE);
        final GetMessagesService messagesService = new GetMessagesService(MessagesActivity.this, threadId);
        messagesService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean success) {
                if (UtilFunctions.stringIsNotEmpty(messagesService.getTimestamp())) {
                    MoreRunning = false;
                    if (success) {
                        if (messagesService.getStatusErrorFlag() == 200) {
                            if (messagesService.getMessages() != null) {
                                // Older messages go in front of the current ones. The first
                                // visible row and its pixel offset are taken before notifying,
                                // then the selection moves 20 positions down at that offset so the
                                // view does not jump to the inserted rows.
                                messages.addAll(0, messagesService.getMessages());
                                int index = messagesListview.getFirstVisiblePosition();
                                View view = messagesListview.getChildAt(0);
                                int top = (view == null) ? 0 : (view.getTop() - messagesListview.getPaddingTop());
                                if (mAdapter != null) {
                                    mAdapter.notifyDataSetChanged();
                                }
                                messagesListview.setSelectionFromTop(index + 20, top);
                            }
                        } else if (messagesService.getStatusErrorFlag() == 204) {
                            more = false;
                        }
                    }
                    headerLoader.setVisibility(View.GONE);
                } else {
                    if (messagesService.getStatusErrorFlag() == 200) {

                        if (messagesService.getMessages() != null) {
                            if (mAdapter == null) {
                                // The server's list becomes the adapter's list. The last message
                                // sent by the logged-in user is marked delivered: for [me, them,
                                // me, them], index 2 is marked.
                                messages = messagesService.getMessages();
                                for (int j = messages.size() - 1; j >= 0; j--) {

                                    if (messages.get(j).getSenderId().equalsIgnoreCase(loggedin.getId())) {
                                        messages.get(j).setDelivered(true);
                                        break;
                                    }
                                }
                                mAdapter = new MessagesAdapter(MessagesActivity.this, 0, messages, eventId, eventName, recipient, threadId);
                                messagesListview.setAdapter(mAdapter);
                                mAdapter.setCallback(MessagesActivity.this);
                            } else {
                                // With an adapter already present, the delivered marker is set on
                                // the local list and the server's messages are then inserted
                                // before it, and the adapter receives the recipient now known.
                                for (int j = messages.size() - 1; j >= 0; j--) {

                                    if (messages.get(j).getSenderId().equalsIgnoreCase(loggedin.getId())) {
                                        messages.get(j).setDelivered(true);
                                        break;
                                    }
                                }
                                messages.addAll(0, messagesService.getMessages());
                                mAdapter.setRecipient(recipient);
                                mAdapter.notifyDataSetChanged();
                            }
                            // Posting runs after the list has laid out the new rows, so
                            // scrollToBottom sees real positions. The scroll listener is attached
                            // only now, so the initial positioning cannot trigger paging.
                            messagesListview.post(new Runnable() {
                                @Override
                                public void run() {
                                    scrollToBottom();
                                    // load older messages when scrolling up to the top
                                    messagesListview.setOnScrollListener(new AbsListView.OnScrollListener() {

                                        private int mLastFirstVisibleItem;

                                        @Override
                                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                                        }

                                        @Override
                                        public void onScroll(AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
                                            final int currentFirstVisibleItem = firstVisibleItem;
                                            // An upward scroll shows as a smaller first visible
                                            // item. Reaching item 0, the header spinner, requests
                                            // messages older than the current first message, but
                                            // only when no request is running and more is still
                                            // true.
                                            if (mLastFirstVisibleItem > currentFirstVisibleItem) {
                                                if (firstVisibleItem == 0) {
                                                    if (!MoreRunning) {
                                                        if (more) {
                                                            headerLoader.setVisibility(View.VISIBLE);
                                                            MoreRunning = true;
                                                            if (messages != null)
                                                                if (messages.size() > 0) {
                                                                    final GetMessagesService messagesService = new GetMessagesService(MessagesActivity.this, threadId, messages.get(0).getTimestamp());
                                                                    messagesService.setTaskCallbackListener(new TaskCallBack() {
                                                                        @Override
                                                                        public void TaskCallBack(boolean success) {
                                                                            MoreRunning = false;
                                                                            if (success) {
                                                                                if (messagesService.getStatusErrorFlag() == 200) {
                                                                                    if (messagesService.getMessages() != null) {
                                                                                        messages.addAll(0, messagesService.getMessages());
                                                                                        // A page of exactly one message goes through an
                                                                                        // event-name check that either restores the scroll
                                                                                        // position or sets more to false; larger pages
                                                                                        // always restore the position.
                                                                                        if (messagesService.getMessages().size() == 1) {
                                                                                            if (!messagesService.getMessages().get(0).getEventName().equals(messages.get(0).getEventName())) {
                                                                                                int index = messagesListview.getFirstVisiblePosition();
                                                                                                View view = messagesListview.getChildAt(0);
                                                                                                int top = (view == null) ? 0 : (view.getTop() - messagesListview.getPaddingTop());
                                                                                                messagesListview.setSelectionFromTop(index + 20, top);
                                                                                            } else
                                                                                                more = false;
                                                                                            mAdapter.notifyDataSetChanged();
                                                                                        } else {
                                                                                            int index = messagesListview.getFirstVisiblePosition();
                                                                                            View view = messagesListview.getChildAt(0);
                                                                                            int top = (view == null) ? 0 : (view.getTop() - messagesListview.getPaddingTop());
                                                                                            mAdapter.notifyDataSetChanged();
                                                                                            messagesListview.setSelectionFromTop(index + 20, top);
                                                                                        }
                                                                                    }
                                                                                } else if (messagesService.getStatusErrorFlag() == 204) {
                                                                                    more = false;
                                                                                }
                                                                            }
                                                                            headerLoader.setVisibility(View.GONE);
                                                                        }
                                                                    });
                                                                    messagesService.execute();
                                                                }
                                                        }
                                                    }
                                                }
                                            }
                                            // Stored after every callback so that the next
                                            // callback can tell the scroll direction.
                                            mLastFirstVisibleItem = currentFirstVisibleItem;
                                        }


                                    });
                                }
                            });
                        }
                    } else if (messagesService.getStatusErrorFlag() == 204) {
                        // A 204 on the first load with no local messages shows the empty view,
                        // which invites the user to introduce themselves to the recipient by name.
                        if (messages.size() == 0) {
                            showEmpty(true);
                            emptyMessage.setText("Connect with " + recipient.getDisplayName() + ". Send a message to introduce yourself.");
                        }
                    }
                    // The connection opens only after the first load and only when the recipient
                    // accepts messages; connecting then leads to onConnect, subscribe and the
                    // replay of queued messages.
                    if (recipient.isAllowingMessaging())
                        if (!mSocket.connected()) {
                            mSocket.connect();
                        }
                    loader.setVisibility(View.GONE);
                }

            }
        });
        messagesService.execute();
    }


    /**
     * Called by the adapter for a message flagged for retry. ReSend keeps the same ackGuid, so a
     * late ack from either attempt clears it.
     */
    @Override
    public void sendMessage(final Message messageobj) {
        ReSend(messageobj);
    }


    public void ReSend(final Message message) {

        // Removing the pending callback first stops the old timer from setting retry after the new
        // one starts; this expects the message to hold the timer that Send or ReSend attached.
        message.getTimer().removeCallbacks(message.getCallback());


        JSONObject msg = new JSONObject();
        try {
            msg.put("text", message.getText());
            msg.put("senderId", loggedin.getId());
            msg.put("token", userToken);
            msg.put("ackGuid", message.getAckGuid());
            TimeZone tz = TimeZone.getTimeZone("UTC");
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            df.setTimeZone(tz);
            // The resend gets the current time, not the original one, and the local Message's own
            // timestamp is left unchanged.
            String timestamp = df.format(new Date());

            msg.put("timestamp", timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("msg resend", "" + message.getAckGuid());

        Handler handler = new Handler();
        final Runnable r = new Runnable() {
            @Override
            public void run() {
                message.setRetry(true);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        };
        handler.postDelayed(r, 15000);
        message.setTimer(handler);
        message.setCallback(r);

        // Still offline, the message is queued again and waits for the next "subscribed" event.
        if (!mSocket.connected()) {
            tempMessages.add(message);
        } else
            mSocket.emit("new message", msg);
        try {
            Map<String, String> connectionParams = new HashMap<>();
            if (UtilFunctions.stringIsNotEmpty(eventId))
                connectionParams.put("Event_Id", eventId);
            connectionParams.put("User_Id", recipient.getId());
            connectionParams.put("User_Name", recipient.getUserName());
            connectionParams.put("sender_id", loggedin.getId());
            TrackingUtils.trackEvent(getString(R.string.event_new_msg), connectionParams);
        } catch (Exception e) {


        }
    }

    @Override
    public void onBackPressed() {
        backPress();
    }

    void backPress() {
        // The discard dialog appears only for a non-empty draft; an empty field leads straight to
        // the normal back behaviour.
        if (UtilFunctions.stringIsNotEmpty(messageEdittext.getEditableText().toString())) {
            AlertDialog.Builder builder;
            // The constructor that takes a theme exists only from API 11, so older versions use
            // the default dialog theme.
            if (android.os.Build.VERSION.SDK_INT < 11) {
                builder = new AlertDialog.Builder(MessagesActivity.this);
            } else
                builder = new AlertDialog.Builder(MessagesActivity.this, AlertDialog.THEME_HOLO_LIGHT);

            // The positive button, labelled cancel, only closes the dialog and keeps the draft;
            // the negative button, labelled discard, finishes the activity and loses the draft.
            builder.setMessage(getString(R.string.message_discard_msg))
                    .setPositiveButton(getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    dialog.cancel();

                                }
                            }).setNegativeButton(getString(R.string.discard),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                                DialogInterface dialog,
                                int which) {
                            MessagesActivity.this.finish();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else
            super.onBackPressed();
    }
}
