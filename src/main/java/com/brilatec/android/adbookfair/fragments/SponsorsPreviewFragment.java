/*
 * Shows an event's sponsors as a horizontally scrolling preview card, and opens the full sponsor
 * view when the card is tapped. On creation it restores the event id and menu card item, reads
 * cached event details and starts loading through callSponsors. When caching is on, callSponsors
 * first draws cached levels and sponsors; when online, it then pages through sponsor levels until
 * an empty page, and only then pages through sponsors the same way. The paging methods share the
 * levelsList and sponsors lists and the page counters, which callSponsors resets before each run,
 * and the cached copies serve as the fallback when a request fails. When scrolling stops, the
 * child under the viewport center is snapped into the middle.
 */
package com.brilatec.android.adbookfair.fragments;

import android.app.Activity;
import android.content.Intent;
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
import com.brilatec.android.adbookfair.activities.EventSponsorsActivity;
import com.brilatec.android.adbookfair.activities.HomeActivity;
import com.brilatec.android.adbookfair.adapter.SponsorsPreviewAdapter;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.ConfigurationObject;
import com.brilatec.android.adbookfair.configurations.entities.BaseMenuItem;
import com.brilatec.android.adbookfair.configurations.entities.BottomTabItem;
import com.brilatec.android.adbookfair.data.DeletedType;
import com.brilatec.android.adbookfair.data.EventApiV2;
import com.brilatec.android.adbookfair.data.LevelV2;
import com.brilatec.android.adbookfair.data.SponsorV2;
import com.brilatec.android.adbookfair.retrofitservices.DeleteFromRealmById;
import com.brilatec.android.adbookfair.retrofitservices.GetEventSponsorLevelServiceV2;
import com.brilatec.android.adbookfair.retrofitservices.GetEventSponsorsServiceV2;
import com.brilatec.android.adbookfair.retrofitservices.GetEventsServiceApiV2;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.widget.CenterLockHorizontalScrollView;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.parceler.Parcels;

public class SponsorsPreviewFragment extends TrackedFragment {
    protected String eventId;
    protected Activity activity;
    protected ArrayList<LevelV2> levelsList;
    /**
     * Snapshots of what the cache returned in callSponsors, kept so that a failed level or sponsor
     * request can fall back to them after the live lists were reset.
     */
    protected ArrayList<LevelV2> cachedLevelsList;
    protected ArrayList<SponsorV2> cachedSponsors;
    protected ArrayList<SponsorV2> sponsors;
    protected ConfigurationObject configurationObject;
    protected BaseMenuItem cardItem;
    protected EventApiV2 eventBasic;
    SponsorsPreviewAdapter sponsorsPreviewAdapter;
    /**
     * Page counters for sponsors and levels; each request increments its counter before building
     * the service, so the value equals the page currently in flight.
     */
    int page = 0;
    int levelPage = 0;
    GetEventSponsorLevelServiceV2 levelsService;
    GetEventSponsorsServiceV2 sponsorsService;
    ProgressBar sponsorProgressBar;
    TextView sponsorTitle, seeMore;
    int width;
    TextView sponsoremptyTxt;
    View sponsormsgLayout;
    TextView sponsoriconTxt;
    Typeface font;
    /**
     * Selects the promoted-only sponsor query and cache lookup; setPromoted fills it from the
     * card's configuration.
     */
    boolean isPromoted = false;
    CenterLockHorizontalScrollView centerLockHorizontalScrollview;

    public ArrayList<SponsorV2> getSponsors() {
        return sponsors;
    }



    /**
     * Needs an attached fragment because getString requires a context; the text shown comes from
     * getSponsorTitle.
     */
    protected void setTitle(String title) {
        if (!isAdded()) {
            return;
        }
        sponsorTitle.setText(getSponsorTitle());
    }

    /**
     * A configured card item supplies its own name, so each menu entry can label the card; without
     * one the generic sponsors string is used.
     */
    protected String getSponsorTitle() {
        if (cardItem != null) {
            return cardItem.getName();
        }
        return getString(R.string.sponsors);
    }

    /**
     * Uses the same keys that onCreateView reads, so the event and card item survive recreation of
     * the fragment.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(getString(R.string.event_id), eventId);
        outState.putParcelable("KEY_ITEM_MENU", Parcels.wrap(cardItem));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.event_details_sponsor_layout, container, false);
        configurationObject = AppConfiguration.getInstance().getActiveConfiguration();

        activity = getActivity();
        width = activity.getResources().getDimensionPixelSize(R.dimen.sponsor_preview);

        font = Typeface.createFromAsset(activity.getAssets(), "fontawesome-webfont.ttf");
        Bundle bundle = getArguments();
        // Saved state wins over the arguments, so a recreated fragment keeps the values it last
        // saved rather than its initial ones.
        if (savedInstanceState != null) {
            eventId = savedInstanceState.getString(activity.getString(R.string.event_id));
            cardItem = Parcels.unwrap(savedInstanceState.getParcelable("KEY_ITEM_MENU"));
        } else if (bundle != null) {
            eventId = bundle.getString(activity.getString(R.string.event_id));
            cardItem = Parcels.unwrap(bundle.getParcelable("KEY_ITEM_MENU"));
        }
        // Order matters: event details are read first so that eventBasic's hashtag reaches the
        // adapter, and the views must be bound before callSponsors touches the progress bar and
        // message layout.
        getEventsDetailsApiV2(eventId);
        initView(v);
        callSponsors();
        // Runs Realm deletions for this event's sponsor levels and sponsors; when the sponsors
        // pass reports a Realm update, the list is loaded again.
        DeleteFromRealmById deleteFromRealmById = new DeleteFromRealmById(activity);
        deleteFromRealmById.deleteObjectFromRealm(eventId, DeletedType.SPONSORLEVELS);

        DeleteFromRealmById deleteSponsorsFromRealmById = new DeleteFromRealmById(activity);
        deleteSponsorsFromRealmById.deleteObjectFromRealm(eventId, DeletedType.SPONSORS);

        deleteSponsorsFromRealmById.setOnRealmUpdatedListener(this::callSponsors);
        return v;
    }


    void initView(View v) {
        sponsorTitle = v.findViewById(R.id.title);
        sponsorProgressBar = v.findViewById(R.id.sponsor_progressbar);
        // On API 19 and later, the lighting filter multiplies RGB by zero and adds the theme
        // color, so every pixel takes the theme color; older versions multiply with it instead.
        if (Build.VERSION.SDK_INT >= 19) {
            sponsorProgressBar.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(0xFF000000, activity.getResources().getColor(R.color.theme1)));
        } else {
            sponsorProgressBar.getIndeterminateDrawable().setColorFilter(activity.getResources().getColor(R.color.theme1), PorterDuff.Mode.MULTIPLY);
        }

        sponsoremptyTxt = v.findViewById(R.id.sponsor_Text);
        sponsormsgLayout = v.findViewById(R.id.sponsor_msg_layout);
        sponsoriconTxt = v.findViewById(R.id.sponsor_icon);
        sponsoriconTxt.setTypeface(font);

        seeMore = v.findViewById(R.id.sponsors_seemore);
        centerLockHorizontalScrollview = v.findViewById(R.id.sponsors_scrollView);


        // Tapping the error message retries the whole load.
        sponsormsgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callSponsors();
            }
        });

        // The title and the whole card both lead to the full sponsor view.
        sponsorTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSponsorsActivity();
            }
        });

        v.findViewById(R.id.sponsor_Card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSponsorsActivity();
            }
        });
        centerLockHorizontalScrollview.setOnScrollStopListener(new CenterLockHorizontalScrollView.OnScrollStoppedListener() {
            @Override
            public void onScrollStopped() {
                centerScrollItems();
            }
        });

        // Returning false leaves the touch to the scroll view's own handling; on finger lift only
        // the scroller task is started.
        centerLockHorizontalScrollview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    centerLockHorizontalScrollview.startScrollerTask();
                }
                return false;
            }
        });
        setTitle(activity.getString(R.string.sponsors));
        // The argument is unused. The flag is read from the configuration entry for cardItem; a
        // default card has no cardItem and keeps isPromoted as it is.
        setPromoted(isPromoted);

    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    /**
     * Reads only the cache: with caching off, eventBasic stays null and the hashtag passed on is
     * null.
     */
    protected void getEventsDetailsApiV2(String eventId) {
            GetEventsServiceApiV2 eventsService = new GetEventsServiceApiV2(activity,eventId);
            if (UserSession.isCacheEnabled(activity)) {
                eventsService.setAddToCache(true);
                eventBasic = eventsService.getCachedResult();
        }
    }

    protected void setPromoted(boolean show_promoted) {
        // The "show_promoted" key is optional; without it, or without a cardItem, isPromoted keeps
        // its previous value (false by default).
        if (cardItem == null) return;
        JsonObject jsonObject = configurationObject.getValues().getAsJsonObject(cardItem.getValueId());
        if (jsonObject != null && jsonObject.get("show_promoted") != null) {
            isPromoted = jsonObject.get("show_promoted").getAsBoolean();
        }
    }

    protected void openSponsorsActivity() {
        // An existing sponsors bottom tab takes precedence over opening a new screen; the tab
        // switch relies on the host being a HomeActivity.
        if(isTabExists()) {
            ((HomeActivity) getActivity()).switchToTab(((HomeActivity) getActivity()).getSponsorTabIndex());
        } else {
            // Otherwise a separate activity receives the event id and the hashtag, which is null
            // when no cached event details were loaded.
            Intent intent = new Intent(getActivity(), EventSponsorsActivity.class);
            intent.putExtra(getString(R.string.event_id), eventId);
            intent.putExtra("hash_tag", eventBasic != null ? eventBasic.getHashtag() : null);
            startActivity(intent);
            activity.overridePendingTransition(R.anim.open_next, R.anim.close_main);
        }
    }

    /**
     * True when any configured bottom tab has type "sponsors", compared case-insensitively; the
     * loop stops at the first match.
     */
    private boolean isTabExists() {
        BottomTabItem[] bottomTabs = configurationObject.getBottomTabs();
        boolean flag = false;
        for(BottomTabItem bottomTabItem : bottomTabs) {
            if (bottomTabItem.getType().equalsIgnoreCase("sponsors")) {
                flag = true;
                break;
            }
        }
        return flag;
    }


    /**
     * Public refresh entry: a loaded non-empty list is redrawn without a request, and anything
     * else triggers a full load.
     */
    public void updateSponsors(){
        if( !isAdded() ) return;

        if ((sponsors != null && sponsors.size() > 0)) {
            setSponsorsData();
        } else {
            callSponsors();
        }
    }

    private void callSponsors(){
        if( !isAdded() ) return;

        // Progress is shown and any earlier error hidden before loading starts.
        sponsorProgressBar.setVisibility(View.VISIBLE);
        sponsormsgLayout.setVisibility(View.GONE);
        levelsService = new GetEventSponsorLevelServiceV2(activity, eventId, levelPage);
        sponsorsService = new GetEventSponsorsServiceV2(activity, eventId, page, isPromoted);
        // A third service, built without the promoted flag, is used only for the head request
        // issued when online.
        GetEventSponsorsServiceV2 getEventSponsorsServiceV2 = new GetEventSponsorsServiceV2(activity, eventId, page);
        if (UserSession.isCacheEnabled(activity)) {
            levelsService.setAddToCache(true);
            sponsorsService.setAddToCache(true);
            getEventSponsorsServiceV2.setAddToCache(true);
            levelsList = levelsService.getCachedResult();
            cachedLevelsList = levelsList;
            // Cached sponsors are read only when cached levels exist, and only a non-empty cached
            // list is drawn.
            if (levelsList != null && levelsList.size() > 0) {
                if (isPromoted) {
                    sponsors = sponsorsService.getisPromotedCachedResult();
                } else {
                    sponsors = sponsorsService.getCachedResult();
                }
                cachedSponsors = sponsors;
                if (sponsors != null && sponsors.size() > 0) {
                    setSponsorsData();
                }
            }
        }
        if (isNetworkAvailable()) {
            // When online, both lists are reset to empty before paging starts, so any cached
            // content shown above remains until the new data replaces it. Paging then restarts
            // at page 1.
            getEventSponsorsServiceV2.executeHeadRequest();
            levelsList = new ArrayList<>();
            sponsors = new ArrayList<>();
            page = 0;
            levelPage = 0;
            getSponsorLevelDataFromServer();
            return;
        } else {
            // Offline, the retry message appears only when no sponsor list exists; a list already
            // drawn from cache stays on screen.
            if (sponsors == null) {
                sponsorNoInternetMsg();
                sponsorProgressBar.setVisibility(View.GONE);
            }
            return;
        }
    }

    void setSponsorsData() {
        if( !isAdded() ) return;

        sponsorProgressBar.setVisibility(View.GONE);
        seeMore.setVisibility(View.VISIBLE);
        // The preview holds at most five sponsors, copied out of the list, while the adapter also
        // gets the full count; for 12 sponsors it receives items 0 to 4 and the total 12. The view
        // is then centered on the first item.
        sponsorsPreviewAdapter = new SponsorsPreviewAdapter(getActivity(), R.layout.sponsor_item_layout, sponsors.size()>5?new ArrayList<>(sponsors.subList(0, 5)):sponsors, eventId, eventBasic != null ? eventBasic.getHashtag() : null, sponsors.size());
        sponsorsPreviewAdapter.setSponsorsTitle(getSponsorTitle());
        centerLockHorizontalScrollview.setAdapter(sponsorsPreviewAdapter);
        centerLockHorizontalScrollview.setCenter(0, false);
    }

    private void centerScrollItems() {
        // Example: scrollX 300 and width 400 give center 500; a child spanning 450 to 570 contains
        // it, its midpoint is 510, so the view scrolls 10 pixels right.
        int center = centerLockHorizontalScrollview.getScrollX() + (centerLockHorizontalScrollview.getWidth() / 2);
        LinearLayout scrollViewChild = centerLockHorizontalScrollview.findViewById(R.id.sponsors_items_linearLayout);
        int children = scrollViewChild.getChildCount();

        for (int i = 0; i < children; i ++) {
            View child = scrollViewChild.getChildAt(i);
            // Both edges count as inside, so a center exactly on a shared edge picks the earlier
            // child; if the center lies in no child, nothing scrolls.
            if (center < child.getLeft() || center > (child.getLeft() + child.getWidth())) {
                continue;
            }
            int width = child.getWidth();
            int totalLeft = child.getLeft() + (width / 2);
            int shortPos = totalLeft - center;
            centerLockHorizontalScrollview.smoothScrollBy(shortPos, 0);
            break;
        }
    }

    ///////////////////////////////////////////////* level *///////////////////////////////////////////////

    protected void getSponsorLevelDataFromServer() {

        if (isNetworkAvailable()) {
            // Each non-empty page is appended and triggers the next request; for example, pages 1
            // and 2 with levels and an empty page 3 end level paging after three requests.
            levelsService = new GetEventSponsorLevelServiceV2(activity, eventId, ++levelPage);
            if (UserSession.isCacheEnabled(activity)) {
                levelsService.setAddToCache(true);
            }
            levelsService.setTaskCallbackListener(new TaskCallBack() {
                @Override
                public void TaskCallBack(boolean status) {
                    if( !isAdded() ) return;

                    if (status) {
                        // fill requested array, page by page.
                        if (levelsService.getLevelsResult() == null || levelsService.getLevelsResult().size() <= 0) {
                            // An empty page ends level paging and starts sponsor paging.
                            getSponsorsDataFromServer();
                        } else {
                            levelsList.addAll(levelsService.getLevelsResult());
                            getSponsorLevelDataFromServer();
                        }
                    } else {
                        // request failed, fall back to cached data.
                        levelsList = cachedLevelsList;
                        // Sponsor paging starts even after a level request failed.
                        getSponsorsDataFromServer();

                    }

                }
            });
            levelsService.execute();
        } else {
            // Losing connectivity mid-paging stops the chain and hides the spinner.
            noInternetMessage();
            sponsorProgressBar.setVisibility(View.GONE);
        }
    }

    ///////////////////////////////////////////////* sponsors *///////////////////////////////////////////////

    protected void getSponsorsDataFromServer() {
        if (isNetworkAvailable()) {
            // Sponsors accumulate across pages: 10 and 3 items on pages 1 and 2 followed by an
            // empty page 3 leave 13 sponsors, drawn once at the end.
            sponsorsService = new GetEventSponsorsServiceV2(activity, eventId, ++page, isPromoted);
            if (UserSession.isCacheEnabled(activity)) {
                sponsorsService.setAddToCache(true);
            }
            sponsorsService.setTaskCallbackListener(new TaskCallBack() {
                @Override
                public void TaskCallBack(boolean status) {
                    if( !isAdded() ) return;

                    if (status) {
                        if (sponsorsService.getSponsorsResult() == null || sponsorsService.getSponsorsResult().size() <= 0) {
                            // With no sponsors collected, only the spinner is hidden and no
                            // message is shown.
                            if (sponsors != null && sponsors.size() > 0) {
                                setSponsorsData();
                            } else {
                                sponsorProgressBar.setVisibility(View.GONE);
                            }
                        } else {
                            sponsors.addAll(sponsorsService.getSponsorsResult());
                            getSponsorsDataFromServer();
                        }
                    } else {
                        // On failure, the list falls back to the cache and is redisplayed; without
                        // cached sponsors the retry message is shown. The list may become null,
                        // which updateSponsors then treats as needing a reload.
                        sponsors = cachedSponsors;
                        if (sponsors != null && sponsors.size() > 0) {
                            setSponsorsData();
                        } else {
                            sponsorProgressBar.setVisibility(View.GONE);
                            sponsorNoInternetMsg();
                        }
                    }
                }
            });
            sponsorsService.execute();
        } else {
            noInternetMessage();
            sponsorProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the tap-to-retry message with a cloud glyph, which renders through the icon font set
     * on sponsoriconTxt in initView.
     */
    private void sponsorNoInternetMsg() {
        sponsormsgLayout.setVisibility(View.VISIBLE);
        sponsoriconTxt.setText(getString(R.string.icon_cloud));
        sponsoremptyTxt.setText(getString(R.string.no_internet_msg_tap));
    }

}
