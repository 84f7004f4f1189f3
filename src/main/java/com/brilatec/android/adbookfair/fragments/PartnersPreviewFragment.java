/*
 * Shows a horizontally scrolling preview of at most five event partners on a card and opens the
 * full partner list from it. onCreateView restores the event id and menu item, reads the cached
 * event for its hashtag, wires the views, then runs callPartners. With the cache on, cached levels
 * and partners are shown first; when online, the server is paged, levels first and then partners,
 * each page requesting the next until an empty page arrives. Results collect in shared fields
 * (mPartners, levelsList and the page counters) that setPartnersData turns into a fresh adapter,
 * and a failed page falls back to the cached lists.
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.EventPartnersActivity;
import com.brilatec.android.adbookfair.activities.HomeActivity;
import com.brilatec.android.adbookfair.adapter.PartnersPreviewAdapter;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.ConfigurationObject;
import com.brilatec.android.adbookfair.configurations.entities.BaseMenuItem;
import com.brilatec.android.adbookfair.configurations.entities.BottomTabItem;
import com.brilatec.android.adbookfair.data.DeletedType;
import com.brilatec.android.adbookfair.data.EventApiV2;
import com.brilatec.android.adbookfair.data.Partner;
import com.brilatec.android.adbookfair.data.PartnerLevel;
import com.brilatec.android.adbookfair.retrofitservices.DeleteFromRealmById;
import com.brilatec.android.adbookfair.retrofitservices.GetEventPartnerLevelsServiceV2;
import com.brilatec.android.adbookfair.retrofitservices.GetEventPartnersServiceV2;
import com.brilatec.android.adbookfair.retrofitservices.GetEventsServiceApiV2;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.widget.CenterLockHorizontalScrollView;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.parceler.Parcels;

public class PartnersPreviewFragment extends TrackedFragment {
    Typeface font;
    protected Activity activity;
    ProgressBar partnerProgressBar;
    CenterLockHorizontalScrollView centerLockHorizontalScrollview;
    protected PartnersPreviewAdapter partnerPreviewAdapter;
    TextView partneremptyTxt;
    View partnermsgLayout;
    TextView partnericonTxt;
    TextView partnerTitle;
    protected ConfigurationObject configurationObject;
    /**
     * Partners gathered from the server across pages, or the cached list. callPartners swaps in a
     * fresh empty list before paging starts.
     */
    protected ArrayList<Partner> mPartners;
    protected ArrayList<PartnerLevel> levelsList;
    protected EventApiV2 eventBasic;
    /**
     * Snapshot of the cached partners taken in callPartners and put back into mPartners when a
     * partners page request fails.
     */
    protected ArrayList<Partner> cachedPartners;
    protected String eventId;
    TextView seeMore;
    int width;
    /**
     * Snapshot of the cached levels, put back into levelsList when a levels page request fails.
     */
    protected ArrayList<PartnerLevel> cachedLevelsList;
    protected BaseMenuItem cardItem;
    /**
     * Reassigned for every page, and the callbacks read this field. That works because each page
     * is requested only after the previous one has answered.
     */
    GetEventPartnersServiceV2 mPartnersServiceV2;
    GetEventPartnerLevelsServiceV2 mPartnerLevelsServiceV2;
    /**
     * Last page number requested. callPartners resets both counters to 0 and each request
     * pre-increments, so paging starts at page 1.
     */
    int page = 0;
    int levelPage = 0;
    /**
     * Chooses the promoted-only request and cache. It is set from config by setPromoted during
     * initView, which runs before callPartners builds its services.
     */
    boolean isPromoted = false;

    public PartnersPreviewFragment() {
        // Required empty public constructor
    }

    /**
     * The card title is the menu item's name when the fragment has one, else the generic partners
     * string.
     */
    protected String getPartnersTitle() {
        if (cardItem != null)
            return cardItem.getName();
        else
            return getString(R.string.partners);
    }

    protected void initAdapter() {
        // The preview shows at most five partners but passes the full count. With 12 partners, a
        // copy of the first 5 is shown and 12 is passed. eventBasic is set by
        // getEventsDetailsApiV2 only when the cache is enabled; without it no hashtag is passed.
        partnerPreviewAdapter = new PartnersPreviewAdapter(getActivity(), R.layout.sponsor_item_layout,
                mPartners.size() > 5 ? new ArrayList<>(mPartners.subList(0, 5)) : mPartners, eventId,
                eventBasic != null ? eventBasic.getHashtag() : null, mPartners.size());
    }

    /**
     * With a partners bottom tab, the host is cast to HomeActivity and switched to that tab.
     * Otherwise EventPartnersActivity is started with the event id and the hashtag, which may be
     * null.
     */
    protected void openPartnersActivity() {
        if (isTabExists()) {
            ((HomeActivity) getActivity()).switchToTab(((HomeActivity) getActivity()).getPartnersTabIndex());

        } else {
            Intent partnersIntent = new Intent(getActivity(), EventPartnersActivity.class);
            partnersIntent.putExtra(getString(R.string.event_id), eventId);
            partnersIntent.putExtra("hash_tag", eventBasic != null ? eventBasic.getHashtag() : null);
            startActivity(partnersIntent);
            activity.overridePendingTransition(R.anim.open_next, R.anim.close_main);
        }
    }

    /**
     * True when any configured bottom tab has type "partners", compared ignoring case. It stops at
     * the first match.
     */
    private boolean isTabExists() {
        boolean isExist = false;
        BottomTabItem[] bottomTabItems = configurationObject.getBottomTabs();
        for (BottomTabItem tabItem : bottomTabItems) {
            if (tabItem.getType().equalsIgnoreCase("partners")) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    /**
     * The value comes from the "show_promoted" entry of this card's config values, and the
     * parameter is not read. If the entry is missing, or there is no cardItem, isPromoted keeps
     * its current value.
     */
    protected void setPromoted(boolean promoted) {
        if (this.cardItem == null)
            return;
        JsonObject jsonObject = this.configurationObject.getValues().getAsJsonObject(this.cardItem.getValueId());
        if (jsonObject != null && jsonObject.get("show_promoted") != null) {
            this.isPromoted = jsonObject.get("show_promoted").getAsBoolean();
        }
    }

    public ArrayList<Partner> getPartners() {
        return mPartners;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys that onCreateView reads, so eventId and cardItem survive recreation.
        outState.putString(getString(R.string.event_id), eventId);
        outState.putParcelable("KEY_ITEM_MENU", Parcels.wrap(cardItem));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(
                R.layout.event_details_sponsor_layout, container, false);
        configurationObject = AppConfiguration.getInstance().getActiveConfiguration();
        activity = getActivity();
        width = activity.getResources().getDimensionPixelSize(
                R.dimen.sponsor_preview);
        font = Typeface.createFromAsset(activity.getAssets(), "fontawesome-webfont.ttf");
        Bundle bundle = getArguments();
        // Saved state wins over the arguments, so a recreated fragment keeps the values from
        // onSaveInstanceState. With neither, eventId and cardItem stay null.
        if (savedInstanceState != null) {
            eventId = savedInstanceState.getString(activity.getString(R.string.event_id));
            cardItem = Parcels.unwrap(savedInstanceState.getParcelable("KEY_ITEM_MENU"));
        } else if (bundle != null) {
            eventId = bundle.getString(activity.getString(R.string.event_id));
            cardItem = Parcels.unwrap(bundle.getParcelable("KEY_ITEM_MENU"));
        }
        // Runs before initView and callPartners so that eventBasic, and with it the hashtag,
        // exists when the first adapter is built.
        getEventsDetailsApiV2(eventId);
        initView(view);
        callPartners();
        // Only the partners deleter gets a listener, which reloads partners when it reports a
        // Realm update. The partner-levels deleter has none.
        new DeleteFromRealmById(activity).deleteObjectFromRealm(eventId, DeletedType.PARTNERLEVELS);
        DeleteFromRealmById deleteFromRealmById = new DeleteFromRealmById(activity);
        deleteFromRealmById.deleteObjectFromRealm(eventId, DeletedType.PARTNERS);
        deleteFromRealmById.setOnRealmUpdatedListener(this::callPartners);
        return view;
    }

    void initView(View view) {
        partnerTitle = (TextView) view.findViewById(R.id.title);
        partnerProgressBar = (ProgressBar) view.findViewById(R.id.sponsor_progressbar);
        // On API 19 and up, a lighting filter that multiplies by black and adds the theme colour
        // turns the spinner's RGB into theme1. Older versions multiply the theme colour in with
        // PorterDuff.
        if (Build.VERSION.SDK_INT >= 19)
            partnerProgressBar.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(Color
                    .BLACK, activity.getResources().getColor(R.color.theme1)));
        else
            partnerProgressBar
                    .getIndeterminateDrawable()
                    .setColorFilter(
                            activity.getResources().getColor(R.color.theme1),
                            android.graphics.PorterDuff.Mode.MULTIPLY);

        partneremptyTxt = (TextView) view
                .findViewById(R.id.sponsor_Text);
        partnermsgLayout = view
                .findViewById(R.id.sponsor_msg_layout);
        partnericonTxt = (TextView) view.findViewById(R.id.sponsor_icon);
        partnericonTxt.setTypeface(font);
        seeMore = (TextView) view.findViewById(R.id.sponsors_seemore);
        centerLockHorizontalScrollview = (CenterLockHorizontalScrollView) view
                .findViewById(R.id.sponsors_scrollView);
        // The message area is shown after a failed load, and tapping it reruns the whole load.
        partnermsgLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                callPartners();
            }
        });

        partnerTitle.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openPartnersActivity();
            }
        });

        view.findViewById(R.id.sponsor_Card).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openPartnersActivity();
            }
        });

        centerLockHorizontalScrollview
                .setOnScrollStopListener(new CenterLockHorizontalScrollView.OnScrollStoppedListener() {

                    @Override
                    public void onScrollStopped() {
                        centerScrollItems();
                    }
                });
        // On finger lift the scroll view's scroller task is started. Returning false leaves the
        // touch unconsumed, so normal scrolling still happens.
        centerLockHorizontalScrollview.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    centerLockHorizontalScrollview.startScrollerTask();
                }
                return false;
            }
        });
        // The argument is not read; the text comes from getPartnersTitle.
        setTitle(activity.getString(R.string.partners));
        // Must run here, before callPartners in onCreateView, so the first requests already know
        // whether to fetch promoted partners only.
        setPromoted(isPromoted);
    }

    public void setEventId(String eventId) {

        this.eventId = eventId;
    }

    /**
     * A cached event is read only with the cache enabled. Otherwise eventBasic keeps its value
     * (null on first load), and no hashtag reaches the adapter or the partners screen.
     */
    protected void getEventsDetailsApiV2(String eventId) {
        GetEventsServiceApiV2 getEventDetails = new GetEventsServiceApiV2(activity, eventId);
        if (UserSession.isCacheEnabled(activity)) {
            getEventDetails.setAddToCache(true);
            eventBasic = getEventDetails.getCachedResult();
        }
    }

    protected void setTitle(String title) {
        if (!isAdded())
            return;
        partnerTitle.setText(getPartnersTitle());
    }

    /**
     * Rebuilds the card from partners already loaded, or starts a fresh load when there are none.
     * It does nothing while detached.
     */
    public void updatePartners() {
        if (isAdded()) {
            if (mPartners != null && mPartners.size() > 0)
                setPartnersData();
            else
                callPartners();
        }
    }

    /**
     * Restarts loading from the first page. Cached partners are used only when cached levels exist
     * and are non-empty; without them, no cached partners are shown.
     */
    private void callPartners() {
        if (!isAdded())
            return;
        partnerProgressBar.setVisibility(View.VISIBLE);
        partnermsgLayout.setVisibility(View.GONE);
        page = 0;
        levelPage = 0;
        mPartnerLevelsServiceV2 = new GetEventPartnerLevelsServiceV2(activity, eventId, levelPage);
        mPartnersServiceV2 = new GetEventPartnersServiceV2(activity, eventId, page, isPromoted);
        // A separate non-promoted service, used only for the HEAD request below.
        GetEventPartnersServiceV2 eventPartnersServiceV2 = new GetEventPartnersServiceV2(activity, eventId, page);
        if (UserSession
                .isCacheEnabled(activity)) {
            mPartnerLevelsServiceV2.setAddToCache(true);
            mPartnersServiceV2.setAddToCache(true);
            eventPartnersServiceV2.setAddToCache(true);
            levelsList = mPartnerLevelsServiceV2.getCachedResult();
            cachedLevelsList = levelsList;
            if (levelsList != null && levelsList.size() > 0) {
                if (isPromoted)
                    mPartners = mPartnersServiceV2.getIsPromotedCachedResult();
                else
                    mPartners = mPartnersServiceV2.getCachedResult();
                cachedPartners = mPartners;
                if (mPartners != null && mPartners.size() > 0)
                    setPartnersData();

            }

        }
        // Online, both lists are replaced by empty ones that the page callbacks fill. Reassigning
        // these fields does not change the list already handed to the adapter, so the cached
        // preview stays until paging ends.
        if (isNetworkAvailable()) {
            eventPartnersServiceV2.executeHeadRequest();
            levelsList = new ArrayList<PartnerLevel>();
            mPartners = new ArrayList<Partner>();
            getPartnersLevelDataFromServer();
        } else if (mPartners == null) {
            partnersNoInternetMsg();
            partnerProgressBar.setVisibility(View.GONE);
        }
    }


    /**
     * Hides the spinner and shows "see more". It then builds a new adapter from the current
     * mPartners and hands it to the scroll view.
     */
    void setPartnersData() {
        if (!isAdded())
            return;
        partnerProgressBar.setVisibility(View.GONE);
        seeMore.setVisibility(View.VISIBLE);

        initAdapter();
        partnerPreviewAdapter.setPartnersTitle(getPartnersTitle());
        centerLockHorizontalScrollview.setAdapter(partnerPreviewAdapter);
        centerLockHorizontalScrollview.setCenter(0, false);
    }

    /**
     * Snaps the child under the view's horizontal centre to the middle. For example, scrollX 100
     * and width 400 give centerX 300; a child spanning 250 to 370 has its centre at 310, so the
     * view scrolls 10 px right. If no child covers centerX, nothing moves.
     */
    private void centerScrollItems() {

        int currentScrollX = centerLockHorizontalScrollview.getScrollX();
        int w = centerLockHorizontalScrollview.getWidth();
        int centerX = currentScrollX + w / 2;

        LinearLayout linearLayout = (LinearLayout) centerLockHorizontalScrollview.findViewById(R
                .id.sponsors_items_linearLayout);
        int count = linearLayout.getChildCount();

        for (int i = 0; i < count; i++) {
            View v = linearLayout.getChildAt(i);
            int left = v.getLeft();
            int right = left + v.getWidth();

            // Both edges are inclusive, so at a shared border the earlier child wins.
            if (centerX >= left && centerX <= right) {
                int deltaX = (left + v.getWidth() / 2) - centerX;
                centerLockHorizontalScrollview.smoothScrollBy(deltaX, 0);
                return;
            }
        }
    }

    /**
     * Fetches one page of partner levels, pre-incrementing levelPage. Its callback requests either
     * the next level page or, when levels run out, the first partners page.
     */
    protected void getPartnersLevelDataFromServer() {
        if (isNetworkAvailable()) {

            mPartnerLevelsServiceV2 = new GetEventPartnerLevelsServiceV2(activity, eventId, ++levelPage);
            if (UserSession
                    .isCacheEnabled(activity)) {
                mPartnerLevelsServiceV2.setAddToCache(true);
            }

            TaskCallBack taskCallBack = new TaskCallBack() {

                @Override
                public void TaskCallBack(boolean success) {
                    if (!isAdded())
                        return;
                    // A non-empty page is appended and the next page is requested; a null or empty
                    // page ends level paging. On failure, the cached levels replace what was
                    // gathered, and partners are still fetched.
                    if (success) {
                        if (mPartnerLevelsServiceV2.getLevelsResult() != null && mPartnerLevelsServiceV2
                                .getLevelsResult().size() > 0) {
                            levelsList.addAll(mPartnerLevelsServiceV2.getLevelsResult());
                            getPartnersLevelDataFromServer();
                            return;
                        }
                    } else {
                        levelsList = cachedLevelsList;
                    }
                    getPartnersDataFromServer();
                }
            };
            mPartnerLevelsServiceV2.setTaskCallbackListener(taskCallBack);
            mPartnerLevelsServiceV2.execute();
        } else {
            // Connectivity lost between pages stops the chain here with the inherited no-internet
            // message.
            noInternetMessage();
            partnerProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the same paging scheme as the levels. Each page with results is appended and the next
     * one requested, and the first empty page ends it, so three pages of partners cost four
     * requests.
     */
    protected void getPartnersDataFromServer() {
        if (isNetworkAvailable()) {
            mPartnersServiceV2 = new GetEventPartnersServiceV2(activity, eventId, ++page, isPromoted);

            if (UserSession
                    .isCacheEnabled(activity)) {
                mPartnersServiceV2.setAddToCache(true);
            }
            TaskCallBack taskCallBack = new TaskCallBack() {

                @Override
                public void TaskCallBack(boolean success) {
                    if (!isAdded())
                        return;
                    if (success) {
                        if (mPartnersServiceV2.getPartnersResult() != null && mPartnersServiceV2
                                .getPartnersResult().size() > 0) {//pagination needed
                            mPartners.addAll(mPartnersServiceV2.getPartnersResult());
                            getPartnersDataFromServer();
                            return;
                        }
                        // An event with no partners hides the progress bar and leaves the
                        // previous content in place.
                        if (mPartners != null && mPartners.size() > 0) {
                            setPartnersData();
                        } else {
                            partnerProgressBar.setVisibility(View.GONE);
                        }
                    } else {
                        // On failure, partners from earlier pages are replaced by the cache
                        // snapshot. The message shows only if that snapshot is null or empty.
                        mPartners = cachedPartners;
                        partnerProgressBar.setVisibility(View.GONE);
                        if (mPartners == null || mPartners.size() == 0)
                            partnersNoInternetMsg();
                    }
                }
            };
            mPartnersServiceV2.setTaskCallbackListener(taskCallBack);
            mPartnersServiceV2.execute();
        } else {
            noInternetMessage();
            partnerProgressBar.setVisibility(View.GONE);
        }
    }


    /**
     * Shows the message layout, whose click handler in initView reruns callPartners. It uses the
     * icon-font glyph and the no-internet text.
     */
    private void partnersNoInternetMsg() {
        partnermsgLayout.setVisibility(View.VISIBLE);
        partnericonTxt.setText(getString(R.string.icon_cloud));
        partneremptyTxt.setText(getString(R.string.no_internet_msg_tap));
    }
}
