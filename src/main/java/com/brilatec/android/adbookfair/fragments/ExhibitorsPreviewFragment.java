/*
 * Shows a horizontally scrolling preview of up to eight exhibitors for one event inside a card,
 * and sends taps on the card to the full exhibitor list. onCreateView restores the event id and
 * card item, builds the views through initView and then calls callExhibitors. callExhibitors shows
 * cached exhibitors first when caching is on, then replaces them with the network result delivered
 * to a TaskCallBack. Both paths end in setExhibitorsData, which builds the adapter and centers the
 * scroll view. Taps on the card, on the see-more label or on an item (through
 * ExhibitorLayoutClickListener) all go to openExhibitorsActivity, which picks a bottom tab, a
 * tabbed exhibitors screen or the plain exhibitors screen.
 */
package com.brilatec.android.adbookfair.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.EventExhibitorsActivity;
import com.brilatec.android.adbookfair.activities.HomeActivity;
import com.brilatec.android.adbookfair.activities.TabbedExhibitorsActivity;
import com.brilatec.android.adbookfair.adapter.ExhibitorsPreviewAdapter;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.ConfigurationObject;
import com.brilatec.android.adbookfair.configurations.entities.BaseMenuItem;
import com.brilatec.android.adbookfair.configurations.entities.BottomTabItem;
import com.brilatec.android.adbookfair.configurations.entities.MenuItem;
import com.brilatec.android.adbookfair.data.Exhibitor;
import com.brilatec.android.adbookfair.retrofitservices.GetEventExhibitorsService;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.brilatec.android.adbookfair.widget.CenterLockHorizontalScrollView;
import com.brilatec.android.adbookfair.widget.ExhibitorLayoutClickListener;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import org.parceler.Parcels;

/**
 * An Exhibitors preview fragment that contains list of preview exhibitors that user can swipe
 */
public class ExhibitorsPreviewFragment extends TrackedFragment implements View.OnClickListener, ExhibitorLayoutClickListener {
    /**
     * Event whose exhibitors are loaded; it is set from arguments, saved state or setEventId, and
     * passed to the service, the adapter and the launched activities.
     */
    protected String eventId;
    ProgressBar exhibitorProgressBar;
    TextView exhibitorsTitle;
    DisplayImageOptions options;
    View exhibitormsgLayout;
    TextView exhibitoremptyTxt, seeMore;
    TextView exhibitoriconTxt;
    Typeface font;
    ExhibitorsPreviewAdapter exhibitorsPreviewAdapter;
    ImageLoader imageLoader;
    LayoutInflater inflater;
    CenterLockHorizontalScrollView centerLockHorizontalScrollview;
    protected Activity activity;
    protected ConfigurationObject configurationObject;
    /**
     * Menu card configuration unwrapped from the "KEY_ITEM_MENU" parcel; when it is null the title
     * falls back to the string resource and isPromoted is never read from configuration.
     */
    protected BaseMenuItem cardItem;
    /**
     * Filled from the card's "show_promoted" configuration value in initView and passed to the
     * service on every load.
     */
    boolean isPromoted = false;

    public ArrayList<Exhibitor> getExhibitors() {
        return exhibitors;
    }

    /**
     * Last list shown, from cache or network; null until a load returns a result, and
     * updateExhibitors reuses it when it is non-empty.
     */
    ArrayList<Exhibitor> exhibitors;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        View root = inflater.inflate(R.layout.event_details_exhibitors_layout, container, false);
        activity = getActivity();
        Bundle args = getArguments();

        if (savedInstanceState != null) {
            // On recreation the event id comes from saved state, while the card item is still read
            // from the original arguments.
            eventId = savedInstanceState.getString(activity.getString(R.string.event_id));
            cardItem = (BaseMenuItem) Parcels.unwrap(args.getParcelable("KEY_ITEM_MENU"));

        } else if (args != null) {
            eventId = args.getString(activity.getString(R.string.event_id));
            cardItem = (BaseMenuItem) Parcels.unwrap(args.getParcelable("KEY_ITEM_MENU"));
        }

        configurationObject = AppConfiguration.getInstance().getActiveConfiguration();

        font = Typeface.createFromAsset(activity.getAssets(), "fontawesome-webfont.ttf");
        imageLoader = ImageLoader.getInstance();
        // Images are cached in memory and on disk, show a rounded placeholder while loading, and
        // are decoded as RGB_565, which uses two bytes per pixel instead of four.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageOnLoading(R.drawable.rounded_background)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // initView must run before callExhibitors, because the load uses the progress bar and
        // message layout that initView looks up.
        initView(root);

        callExhibitors();

        return root;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same string-resource key that onCreateView reads back.
        outState.putString(getString(R.string.event_id), eventId);
        outState.putParcelable("KEY_ITEM_MENU", Parcels.wrap(cardItem));

    }

    /**
     * Initialize ui components
     *
     * @param header view of the card
     */
    void initView(View header) {
        exhibitorsTitle = (TextView) header.findViewById(com.facebook.R.id.title);
        exhibitorProgressBar = (ProgressBar) header.findViewById(R.id.exhibitor_progressbar);
        // On API 19 and up, a LightingColorFilter with a black multiplier zeroes the drawable's
        // own color and adds theme1, so the spinner is drawn in exactly the theme color; older
        // versions multiply the drawable by theme1 instead.
        if (Build.VERSION.SDK_INT >= 19) {
            exhibitorProgressBar.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(Color.BLACK, activity.getResources().getColor(R.color.theme1)));
        } else {
            exhibitorProgressBar.getIndeterminateDrawable().setColorFilter(this.activity.getResources().getColor(R.color.theme1), PorterDuff.Mode.MULTIPLY);
        }
        seeMore = (TextView) header.findViewById(R.id.exhibitors_seemore);
        exhibitoremptyTxt = (TextView) header.findViewById(R.id.exhibitor_Text);
        exhibitormsgLayout = header.findViewById(R.id.exhibitor_msg_layout);
        exhibitoriconTxt = (TextView) header.findViewById(R.id.exhibitor_icon);
        exhibitoriconTxt.setTypeface(font);
        centerLockHorizontalScrollview = (CenterLockHorizontalScrollView) header.findViewById(R.id.exhibitors_scrollView);
        // The whole card and the see-more label share onClick, which sends both to
        // openExhibitorsActivity.
        header.findViewById(R.id.exhibitor_Card).setOnClickListener(this);
        seeMore.setOnClickListener(this);
        setTitle(activity.getString(R.string.exhibitors));
        // Only reads the "show_promoted" flag into isPromoted; the argument is ignored. Without a
        // cardItem (a default card) isPromoted is left as it is.
        setPromoted(isPromoted);
    }


    protected void openExhibitorsActivity() {

        // Opens the full list in the first place found: an exhibitors bottom tab, else a tabbed
        // exhibitors menu card, else a plain exhibitors menu card; if none exists, nothing
        // happens.
        boolean hastab = false;
        boolean hastabbed = false;

        // Each matching bottom tab triggers a switch, so when both tab types are configured the
        // later one in the list wins; the host must be a HomeActivity for these casts to succeed.
        for (BottomTabItem item : configurationObject.getBottomTabs()) {
            if (item.getType().equalsIgnoreCase("exhibitors")) {
                ((HomeActivity) getActivity()).switchToTab(((HomeActivity) getActivity()).getExhibitorTabIndex());
                hastab = true;
            } else if (item.getType().equalsIgnoreCase("tabbed_exhibitors")) {
                ((HomeActivity) getActivity()).switchToTab(((HomeActivity) getActivity()).getTabbedExhibitorTabIndex());
                hastabbed = true;
            }
        }


        if (!(hastab || hastabbed)) { // user has no exhibitor tab in BT

            boolean exhibitorCardExists = false;
            boolean tabbedExhibitorCardExists = false;

            MenuItem tabbedExhibitorCard = null;

            // Bottom tab types above are matched ignoring case, but menu item types here must
            // match exactly; the tabbed card is kept so its configuration can be passed on.
            for (MenuItem item : configurationObject.getMenuItems()) {

                if (item.getType().equals("exhibitors")) {
                    exhibitorCardExists = true;

                } else if (item.getType().equals("tabbed_exhibitors")) {
                    tabbedExhibitorCard = item;
                    tabbedExhibitorCardExists = true;
                }

            }

            // A tabbed exhibitors card takes precedence over a plain one, even when the plain one
            // comes first in the menu.
            if (tabbedExhibitorCardExists) {
                openTabbedExhibitorsActivity(tabbedExhibitorCard);
            } else if (exhibitorCardExists) {
                Intent intent = new Intent(getActivity(), EventExhibitorsActivity.class);
                intent.putExtra(getString(R.string.event_id), eventId);
                startActivity(intent);
                activity.overridePendingTransition(R.anim.open_next, R.anim.close_main);

            }
        }
    }


    protected void openTabbedExhibitorsActivity(BaseMenuItem menuItem) {
        // Starts TabbedExhibitorsActivity with the event id and the given menu item wrapped under
        // "KEY_ITEM_MENU", using the same transition as the plain list.
        Intent intent = new Intent(getActivity(), TabbedExhibitorsActivity.class);
        intent.putExtra(getString(R.string.event_id), eventId);
        intent.putExtra("KEY_ITEM_MENU", Parcels.wrap(menuItem));
        startActivity(intent);
        activity.overridePendingTransition(R.anim.open_next, R.anim.close_main);
    }

    /**
     * Check for the existing data before refreshing it
     */

    public void updateExhibitors() {
        // Rebinds the existing list without a request when it holds at least one exhibitor;
        // otherwise a fresh load starts.
        if (exhibitors != null && exhibitors.size() > 0)
            setExhibitorsData();
        else
            callExhibitors();

    }

    /**
     * A method to initialize a new exhibitors data
     */
    void setExhibitorsData() {
        // Callers reach this only with a non-empty list; it hides the spinner and reveals see-more
        // before binding.
        exhibitorProgressBar.setVisibility(View.GONE);
        seeMore.setVisibility(View.VISIBLE);

        // The adapter gets at most eight items but always the full count. For example, 20
        // exhibitors give a copy of the first 8 plus the total 20. The copy keeps the adapter's
        // list independent of the subList view of exhibitors.
        if (exhibitors.size() <= 8)
            exhibitorsPreviewAdapter = new ExhibitorsPreviewAdapter(getActivity(), R.layout.exhibitor_preview_item, exhibitors, eventId, exhibitors.size(), ExhibitorsPreviewFragment.this);
        else {
            ArrayList<Exhibitor> tempexhibitors = new ArrayList<>(exhibitors.subList(0, 8));
            exhibitorsPreviewAdapter = new ExhibitorsPreviewAdapter(getActivity(), R.layout.exhibitor_preview_item, tempexhibitors, eventId, exhibitors.size(), ExhibitorsPreviewFragment.this);
        }

        exhibitorsPreviewAdapter.setExhibitorsTitle(getExhibitorsTitle());
        centerLockHorizontalScrollview.setAdapter(exhibitorsPreviewAdapter);
        // Centers the scroll view on position 0 after each rebind.
        centerLockHorizontalScrollview.setCenter(0, false);
    }

    protected String getExhibitorsTitle() {
        // Returns the card name when a card item exists, otherwise the generic exhibitors string;
        // it is used for both the card header and the adapter.
        if (cardItem != null) {
            return cardItem.getName();
        }
        return getString(R.string.exhibitors);
    }

    protected void setTitle(String title) {
        // The text shown comes from getExhibitorsTitle rather than the passed string, and it is
        // set only while the fragment is attached.
        if (isAdded()) {

            exhibitorsTitle.setText(getExhibitorsTitle());
        }
    }

    protected void setPromoted(boolean isPromoted) {
        if (cardItem == null) return;

        // Looks up the card's configuration block by its value id; the flag changes only when that
        // block and its "show_promoted" entry both exist.
        JsonObject values = configurationObject.getValues().getAsJsonObject(cardItem.getValueId());

        if (values != null && values.get("show_promoted") != null) {

            this.isPromoted = values.get("show_promoted").getAsBoolean();
        }
    }

    /**
     * A method to call the exhibitors list from the caching data or from the webserver
     */
    void callExhibitors() {
        // Skipped when detached, because the steps below need the activity and the views.
        if (!isAdded()) return;
        exhibitorProgressBar.setVisibility(View.VISIBLE);
        exhibitormsgLayout.setVisibility(View.GONE);
        // The service gets the activity, the event id and the fixed arguments 1 and 20; the
        // promoted flag and any configured sort order are set before any request runs.
        final GetEventExhibitorsService exhibitorsService = new GetEventExhibitorsService(activity, eventId, 1, 20);
        exhibitorsService.setPromoted(isPromoted);


        if (UtilFunctions.stringIsNotEmpty(configurationObject.getFeatures().getSort().getExhibitors())) {
            String sortBy = configurationObject.getFeatures().getSort().getExhibitors();
            exhibitorsService.setSortBy(sortBy);
        }

        // With caching on, cached exhibitors are shown at once and the service is told to store
        // the new result; the network load below still runs and replaces them.
        if (UserSession.isCacheEnabled(activity)) {
            exhibitorsService.setAddToCache(true);
            exhibitors = exhibitorsService.getCachedResult();
            if (exhibitors != null && exhibitors.size() > 0)
                setExhibitorsData();

        }

        if (isNetworkAvailable()) {
            exhibitorsService.executeHeadRequest();
            // The callback is registered after executeHeadRequest but before execute, so it is in
            // place when the main request completes.
            exhibitorsService.setTaskCallbackListener(new TaskCallBack() {

                @Override
                public void TaskCallBack(boolean success) {
                    // A response that arrives after the fragment is detached is dropped; a failed
                    // or empty response leaves whatever list was already shown.
                    if (!isAdded()) return;
                    exhibitorProgressBar.setVisibility(View.GONE);
                    if (success) {
                        exhibitors = exhibitorsService.getExhibtorsResult();
                        if (exhibitors != null && exhibitors.size() > 0) {
                            setExhibitorsData();

                        }
                    }
                }
            });

            exhibitorsService.execute();
        } else if (exhibitors == null) {
            // Offline with nothing loaded shows the cloud icon and a tap message; cached data, if
            // it was shown, stays on screen instead.
            exhibitorNoInternetMsg();
            exhibitorProgressBar.setVisibility(View.GONE);
        }
    }

    private void exhibitorNoInternetMsg() {
        exhibitormsgLayout.setVisibility(View.VISIBLE);
        exhibitoriconTxt.setText(getString(R.string.icon_cloud));
        exhibitoremptyTxt.setText(getString(R.string.no_internet_msg_tap));
    }

    private void exhibitorlineProblemMsg() {
        exhibitormsgLayout.setVisibility(View.VISIBLE);
        exhibitoriconTxt.setText(getString(R.string.icon_frown));
        exhibitoremptyTxt.setText(getString(R.string.problem_msg_tap));
    }

    /**
     * Takes effect on the next callExhibitors or updateExhibitors call.
     */
    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        switch (id) {

            case R.id.exhibitor_Card:
            case R.id.exhibitors_seemore:
                openExhibitorsActivity();

                break;
        }

    }

    @Override
    public void onExhibitorLayoutClickListener() {
        // Item taps from the adapter lead to the same navigation as a tap on the card.
        openExhibitorsActivity();
    }

}
