/*
 * Shows a horizontally scrolling card previewing an event's speakers, at most the first ten, and
 * opens the full speaker list when the card or its title is tapped. On view creation it restores
 * the event id and card menu item from saved state or arguments. It then either rebinds speakers
 * already held or calls callSpeakers, which first shows cached results when caching is on and then
 * replaces them with the network result on success. Guests register for login events, and after
 * login a pending speaker bookmark is replayed and the speakers are reloaded. When the user lifts
 * a finger and scrolling stops, the item under the viewport centre is snapped into the middle.
 */
package com.brilatec.android.adbookfair.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.HomeActivity;
import com.brilatec.android.adbookfair.activities.SpeakersListActivity;
import com.brilatec.android.adbookfair.adapter.SpeakersPreviewAdapter;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.ConfigurationObject;
import com.brilatec.android.adbookfair.configurations.entities.BaseMenuItem;
import com.brilatec.android.adbookfair.configurations.entities.BottomTabItem;
import com.brilatec.android.adbookfair.data.BookmarkType;
import com.brilatec.android.adbookfair.data.DeletedType;
import com.brilatec.android.adbookfair.data.SpeakerV2;
import com.brilatec.android.adbookfair.retrofitservices.BookmarksService;
import com.brilatec.android.adbookfair.retrofitservices.DeleteFromRealmById;
import com.brilatec.android.adbookfair.retrofitservices.GetEventSpeakersServiceV2;
import com.brilatec.android.adbookfair.userstatus.Guest;
import com.brilatec.android.adbookfair.userstatus.GuestAction;
import com.brilatec.android.adbookfair.userstatus.GuestActionsType;
import com.brilatec.android.adbookfair.userstatus.GuestLoginObserver;
import com.brilatec.android.adbookfair.userstatus.OnGuestLoggedIn;
import com.brilatec.android.adbookfair.userstatus.UserStatus;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.widget.CenterLockHorizontalScrollView;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class SpeakersPreviewFragment extends TrackedFragment implements OnGuestLoggedIn {
    protected Activity activity;
    /**
     * Rebuilt by setSpeakersData and reused by updateData, which only swaps its items, so
     * updateData depends on setSpeakersData having built one first.
     */
    public SpeakersPreviewAdapter speakersPreviewAdapter;
    protected String eventId;
    CenterLockHorizontalScrollView speakersPreviewCenterLockHorizontalScrollview;
    TextView speakerTitle;
    ProgressBar speakerProgressBar;
    /**
     * Pixel width of each preview item, read from a dimension resource in onCreateView and passed
     * to every adapter built here.
     */
    int width;
    /**
     * Font Awesome typeface loaded from assets and applied to the message icon so the icon string
     * resource renders as a glyph.
     */
    Typeface font;
    TextView speakericonTxt;
    TextView speakeremptyTxt;
    TextView seeMore;
    View speakermsgLayout;
    /**
     * Full list last loaded from cache or network; the preview shows only its first ten entries,
     * while bookmark lookups search the whole list.
     */
    ArrayList<SpeakerV2> speakers;
    /**
     * Menu item for this card; its name becomes the title, and it is saved and restored under
     * KEY_ITEM_MENU.
     */
    protected BaseMenuItem cardItem;
    protected ConfigurationObject configurationObject;


    public ArrayList<SpeakerV2> getSpeakers() {
        return speakers;
    }


    /**
     * Saves the same two keys that onCreateView reads back, so a recreated fragment knows its
     * event and card item before it loads speakers.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(getString(R.string.event_id), eventId);
        outState.putParcelable("KEY_ITEM_MENU", Parcels.wrap(cardItem));
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.event_details_spearker_layout, container, false);
        configurationObject = AppConfiguration.getInstance().getActiveConfiguration();

        activity = getActivity();
        width = activity.getResources().getDimensionPixelSize(R.dimen.speaker_preview);
        font = Typeface.createFromAsset(activity.getAssets(), "fontawesome-webfont.ttf");
        initView(view);
        Bundle args = getArguments();
        // Saved state takes precedence over arguments, so values kept across recreation are not
        // overwritten by the original arguments.
        if (savedInstanceState != null) {
            eventId = savedInstanceState.getString(activity.getString(R.string.event_id));
            cardItem = Parcels.unwrap(savedInstanceState.getParcelable("KEY_ITEM_MENU"));
        } else if (args != null) {
            eventId = args.getString(activity.getString(R.string.event_id));
            cardItem = Parcels.unwrap(args.getParcelable("KEY_ITEM_MENU"));
        }

        // Loading uses eventId, so it has to come after the restore above; with no saved state and
        // no arguments, eventId stays null.
        updateSpeakers();
        new DeleteFromRealmById(getActivity()).deleteObjectFromRealm(eventId, DeletedType.SPEAKERPROFILES);
        setTitle(activity.getString(R.string.speakers));
        // Only guests register as login observers, but onDestroyView removes the fragment in every
        // case.
        if (UserStatus.getInstance(getActivity()).isGuest()) {
            GuestLoginObserver.getInstance().add(this);
        }

        return view;
    }

    void initView(View view) {
        speakerTitle = (TextView) view.findViewById(R.id.title);
        speakerProgressBar = (ProgressBar) view.findViewById(R.id.speaker_progressbar);
        // From KitKat on, a LightingColorFilter with a black multiplier and the theme colour as
        // the addend paints the spinner in the theme colour; older versions multiply the drawable
        // by that colour instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            speakerProgressBar.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(Color.BLACK, activity.getResources().getColor(R.color.theme1)));
        else
            speakerProgressBar.getIndeterminateDrawable().setColorFilter(activity.getResources().getColor(R.color.theme1), PorterDuff.Mode.MULTIPLY);
        speakeremptyTxt = (TextView) view.findViewById(R.id.speaker_Text);
        speakermsgLayout = view.findViewById(R.id.speaker_msg_layout);
        speakericonTxt = (TextView) view.findViewById(R.id.speaker_icon);
        speakericonTxt.setTypeface(font);
        seeMore = (TextView) view.findViewById(R.id.speakers_seemore);
        speakersPreviewCenterLockHorizontalScrollview = (CenterLockHorizontalScrollView) view.findViewById(R.id.speakers_scrollView);
        // Tapping the no-internet message retries the load.
        speakermsgLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                callSpeakers();
            }
        });


        speakerTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openSpeakersActivity();
            }
        });

        view.findViewById(R.id.speaker_Card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSpeakersActivity();
            }
        });

        // Snapping takes two steps: lifting a finger starts the widget's scroller task, and once
        // it reports that scrolling has stopped, the item nearest the centre is centred.
        speakersPreviewCenterLockHorizontalScrollview.setOnScrollStopListener(new CenterLockHorizontalScrollView.OnScrollStoppedListener() {
            @Override
            public void onScrollStopped() {
                centerScrollItems();
            }
        });
        speakersPreviewCenterLockHorizontalScrollview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    speakersPreviewCenterLockHorizontalScrollview.startScrollerTask();

                }

                // Returning false leaves the touch to the scroll view, so normal scrolling still
                // happens.
                return false;
            }
        });


    }

    /**
     * If the active configuration has a bottom tab of type speakers (case ignored), the host
     * HomeActivity switches to its speakers tab; otherwise SpeakersListActivity starts with this
     * fragment's arguments, request code 44402 and the open/close animations. The cast requires
     * the host to be a HomeActivity whenever such a tab exists.
     */
    protected void openSpeakersActivity() {

        BottomTabItem[] tabs = configurationObject.getBottomTabs();
        boolean isTabed = false;
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i].getType().equalsIgnoreCase("speakers")) {
                ((HomeActivity) getActivity()).switchToTab(((HomeActivity) getActivity()).getSpeakersTabIndex());
                isTabed = true;
            }
        }
        if (!isTabed) {
            Intent intent = new Intent(getActivity(), SpeakersListActivity.class);
            intent.putExtras(getArguments());
            getActivity().startActivityForResult(intent, 44402);
            activity.overridePendingTransition(R.anim.open_next, R.anim.close_main);
        }
    }

    /**
     * Does nothing unless the fragment is attached. It shows the spinner, hides the message, and
     * requests page 1 of the event's speakers, sorted by the configured speaker sort.
     */
    private void callSpeakers() {
        if (isAdded()) {
            speakerProgressBar.setVisibility(View.VISIBLE);
            speakermsgLayout.setVisibility(View.GONE);
            final GetEventSpeakersServiceV2 getspeakersService = new GetEventSpeakersServiceV2(
                    activity, eventId, 1);
            getspeakersService.setSpeakersSortBy(AppConfiguration
                    .getInstance().getActiveConfiguration().getFeatures()
                    .getSort().getSpeakers());
            // With caching on, cached speakers are shown at once and the service is told to store
            // fresh results, which may then replace what is shown.
            if (UserSession.isCacheEnabled(activity)) {
                getspeakersService.setAddToCache(true);
                speakers = getspeakersService.getCachedResult();
                if (speakers != null && speakers.size() > 0) {
                    setSpeakersData();
                }
            }
            if (isNetworkAvailable()) {

                getspeakersService
                        .setTaskCallbackListener(new TaskCallBack() {

                            @Override
                            public void TaskCallBack(boolean success) {
                                if (isAdded()) {

                                    speakerProgressBar.setVisibility(View.GONE);
                                    if (success) {
                                        speakers = getspeakersService.getSpeakersResult();
                                        if (speakers != null && speakers.size() > 0) {
                                            setSpeakersData();
                                        }
                                    }
                                }
                            }
                        });
                getspeakersService.execute();
            } else {
                // Offline, the no-internet message appears only when no list is held; a non-null
                // but empty cached list skips this branch.
                if (speakers == null) {
                    speakerNoInternetMsg();
                    speakerProgressBar.setVisibility(View.GONE);
                }
            }


        }
    }

    private void speakerNoInternetMsg() {
        speakermsgLayout.setVisibility(View.VISIBLE);
        speakericonTxt.setText(getString(R.string.icon_cloud));
        speakeremptyTxt.setText(getString(R.string.no_internet_msg_tap));

    }

    /**
     * Needs a non-null speakers list. It builds a new adapter over at most the first ten speakers:
     * for example, 25 speakers give a preview of indexes 0 to 9, while 7 speakers are all shown.
     */
    void setSpeakersData() {
        speakerProgressBar.setVisibility(View.GONE);
        // See more appears whenever any data is bound, even with fewer than ten speakers.
        seeMore.setVisibility(View.VISIBLE);

        int size = speakers.size();
        if (size >= 10) {
            ArrayList<SpeakerV2> sublist = new ArrayList<>();
            int i = 0;
            while (i < 10) {
                sublist.add(speakers.get(i));
                i++;
            }

            // In this branch the adapter receives a new list holding the first ten; in the else
            // branch it receives the field's own list.
            speakersPreviewAdapter = new SpeakersPreviewAdapter(getActivity(),
                    R.layout.speaker_item_layout, sublist
                    ,
                    width, eventId);

        } else {
            speakersPreviewAdapter = new SpeakersPreviewAdapter(getActivity(),
                    R.layout.speaker_item_layout, speakers, width, eventId);

        }
        speakersPreviewCenterLockHorizontalScrollview.setAdapter(speakersPreviewAdapter);
        speakersPreviewCenterLockHorizontalScrollview.setCenter(0, false);
    }

    /**
     * Rebinds the list already held without making a request, or loads when no list is held or the
     * list is empty.
     */
    public void updateSpeakers() {
        if (speakers != null && speakers.size() > 0) {
            setSpeakersData();
        } else {
            callSpeakers();
        }
    }


    /**
     * Finds the child of the item row whose horizontal span contains the viewport centre and
     * scrolls by the gap between that child's centre and the viewport centre. For example, scrollX
     * 300 with a view width of 400 gives a centre of 500; a child spanning 450 to 650 has its
     * centre at 550, so the view scrolls by 50. If the centre falls in no child, nothing moves.
     */
    private void centerScrollItems() {
        int scrollXCenter = speakersPreviewCenterLockHorizontalScrollview.getScrollX() + speakersPreviewCenterLockHorizontalScrollview.getWidth() / 2;
        LinearLayout l = ((LinearLayout) speakersPreviewCenterLockHorizontalScrollview.findViewById(R.id.speakers_items_linearLayout));
        final int n = l.getChildCount();
        for (int i = 0; i < n; i++) {
            View view = l.getChildAt(i);
            int left = view.getLeft();
            // Shadows the field width; this is the child's laid-out width, not the preview
            // dimension.
            final int width = view.getWidth();
            int right = left + width;
            // Both bounds are inclusive, so a centre on a shared edge picks the earlier child
            // because of the break.
            if (scrollXCenter >= left && scrollXCenter <= right) {
                speakersPreviewCenterLockHorizontalScrollview.smoothScrollBy(left + width / 2 - scrollXCenter, 0);
                break;
            }
        }

    }


    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    /**
     * Refreshes the preview from the cache only, with no network request, and only when caching is
     * on and the cache holds speakers. It reuses the existing adapter and keeps the fetched list
     * in a local variable, so the speakers field, which bookmark lookups use, keeps its earlier
     * contents.
     */
    public void updateData() {
        GetEventSpeakersServiceV2 getspeakersService = new GetEventSpeakersServiceV2(
                getActivity(), eventId, 1);
        getspeakersService.setSpeakersSortBy(AppConfiguration
                .getInstance().getActiveConfiguration().getFeatures()
                .getSort().getSpeakers());
        if (UserSession.isCacheEnabled(getActivity())) {
            getspeakersService.setAddToCache(true);
            ArrayList<SpeakerV2> speakers = getspeakersService.getCachedResult();
            int size = speakers != null ? speakers.size() : 0;
            if (speakers != null && speakers.size() > 0) {
                if (size >= 10) {
                    ArrayList<SpeakerV2> sublist = new ArrayList<>();
                    int i = 0;
                    while (i < 10) {
                        sublist.add(speakers.get(i));
                        i++;
                    }
                    speakersPreviewAdapter.setItems(sublist);
                } else {
                    speakersPreviewAdapter.setItems(speakers);
                }


                speakersPreviewCenterLockHorizontalScrollview.setAdapter(speakersPreviewAdapter);

            }
        }
    }

    /**
     * Sets the title to the card item's name only when attached and a card item exists; otherwise
     * the title text is left unchanged.
     */
    protected void setTitle(String title) {
        if (isAdded()) {
            if (cardItem != null)
                speakerTitle.setText(cardItem.getName());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removal runs on every view teardown, so a registration made in onCreateView does not
        // outlive the view.
        GuestLoginObserver.getInstance().remove(this);
    }

    /**
     * If the first pending guest action is a speaker bookmark and that speaker is in the loaded
     * list, the speaker is bookmarked and all pending actions are cleared; otherwise the actions
     * are kept. Whenever the fragment is attached, speakers are reloaded, whatever the success
     * flag.
     */
    @Override
    public void onGuestLoggedInDone(boolean success) {
        if (!isAdded()) return;
        Log.d("Guest", "GuestLoggedIn SpeakersPreview");
        List<GuestAction> actions = Guest.getActions();
        if (!actions.isEmpty()) {
            if (actions.get(0).getType().equals(GuestActionsType.BOOK_MARK_SPEAKER.getValue())) {
                String speakerId = actions.get(0).getObjectId();
                int position = getSpeakerPositionById(speakerId);
                if (position > -1) {
                    addBookmark(getSpeakerPositionById(speakerId));
                    Guest.clearActions();
                }
            }
        }
        callSpeakers();
    }

    /**
     * Sends the bookmark request for the speaker at position; only after it succeeds while the
     * fragment is still attached is the speaker marked as bookmarked locally.
     */
    private void addBookmark(final int position) {
        BookmarksService service = new BookmarksService(getActivity(), BookmarkType.SPEAKERPROFILE.getValue(), speakers.get(position).getId());
        service.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean success) {
                if (success && isAdded()) {
                    bookmarkSpeaker(position, true);
                }
            }
        });
        service.execute();
    }

    /**
     * Updates both the stored copy and the in-memory list. It looks up the speaker by id and event
     * id in Realm, sets its bookmark flag and event id inside one transaction, then flags the list
     * entry and refreshes the adapter before committing. A speaker missing from Realm is still
     * flagged in the list.
     */
    private void bookmarkSpeaker(int position, boolean isBook) {
        SpeakerV2 speaker = speakers.get(position);
        if (speaker != null) {
            Realm realm = ((BrilatecApplication) (getActivity().getApplicationContext())).getRealmInstance();
            SpeakerV2 realmSpeaker = realm.where(SpeakerV2.class).equalTo("id", speaker.getId()).equalTo("eventId", eventId).findFirst();
            realm.beginTransaction();
            if (realmSpeaker != null) {
                realmSpeaker.setBookmarked(isBook);
                realmSpeaker.setEventId(eventId);
                realm.copyToRealmOrUpdate(realmSpeaker);
            }
            speakers.get(position).setBookmarked(isBook);
            speakersPreviewAdapter.notifyDataSetChanged();
            realm.commitTransaction();
        }
    }

    /**
     * Searches the full list by id, not just the ten previewed, and returns the first match or -1
     * when the id is absent.
     */
    private int getSpeakerPositionById(String id) {
        for (int i = 0; i < speakers.size(); i++) {
            if (speakers.get(i).getId().equals(id))
                return i;
        }
        return -1;
    }
}
