/*
 * Builds a tabbed exhibitors screen whose pager pages come from the active configuration. onCreate
 * reads the menu item and standalone flag from the arguments, the event id from the host
 * activity's intent, and the active configuration. onViewCreated binds the toolbar and pager views
 * and then calls loadFragment, which sets the title and builds one pager page per tab. The tab
 * list defaults to A-Z and Country unless the configuration defines a "tabs" array for the menu
 * item. When not standalone, a configuration observer registered between onStart and onStop
 * refreshes the configuration and rebuilds the pager. A static helper also builds a sponsor banner
 * header that navigates on tap and logs a Mixpanel event.
 */
package com.brilatec.android.adbookfair.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.ExhibitorDetailsActivity;
import com.brilatec.android.adbookfair.activities.SponsorDetailsActivity;
import com.brilatec.android.adbookfair.activities.TabbedExhibitorsActivity;
import com.brilatec.android.adbookfair.activities.WebViewActivity;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.ConfigurationObject;
import com.brilatec.android.adbookfair.configurations.ConfigurationObserver;
import com.brilatec.android.adbookfair.configurations.entities.BaseMenuItem;
import com.brilatec.android.adbookfair.configurations.entities.SponsorBanner;
import com.brilatec.android.adbookfair.data.TabbedExhibitor;
import com.brilatec.android.adbookfair.util.MixpanelUtil;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.brilatec.android.adbookfair.widget.SlidingTabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

public class TabbedExhibitorsFragment extends TrackedFragment {

    private ViewPager viewPager;
    private SlidingTabLayout slidingTabLayout;
    private TextView titleTextView;
    private ImageView bannerImageView;
    private ImageView toolbar_collapsed_back_iv;


    protected ConfigurationObject configurationObject;
    protected Toolbar toolbar;
    protected BaseMenuItem menuItem;
    protected String eventId;
    /**
     * Defaults to true and is overwritten only when arguments exist; while true the configuration
     * observer is never registered.
     */
    private boolean isStandalone = true;

    /**
     * The argument keys written here must match the ones onCreate reads; the menu item is wrapped
     * with Parceler so onCreate can unwrap it.
     */
    public static TabbedExhibitorsFragment newInstance(BaseMenuItem item, boolean isStandalone) {
        TabbedExhibitorsFragment fragment = new TabbedExhibitorsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_ITEM_MENU", Parcels.wrap(item));
        bundle.putBoolean("KEY_IS_STANDALONE", isStandalone);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The same standalone check guards unregistering in onStop, so registration stays paired
        // with the start/stop cycle.
        if (!isStandalone)
            AppConfiguration.getInstance().registerObserver(configurationObserver);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (!isStandalone)
            AppConfiguration.getInstance().unregisterObserver(configurationObserver);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tabbed_exhibitors, container, false);
    }

    /**
     * The argument is not read: the text is the configuration's "tabbed_exhibitors" feature name
     * when one is set, otherwise the exhibitors string resource.
     */
    protected void setTitle(String title) {
        if (configurationObject.getFeatureName("tabbed_exhibitors") != null) {
            titleTextView.setText(configurationObject.getFeatureName("tabbed_exhibitors"));
        } else {
            titleTextView.setText(getResources().getString(R.string.exhibitors));
        }
    }

    /**
     * Returns null when the active configuration has no sponsor banner, so callers must check
     * before adding the view; the layout is inflated without a parent and the caller attaches it.
     */
    @Nullable
    public static View getSponsoredExhibitorView(final Context context, final String eventId) {

        final SponsorBanner sponsorBanner = AppConfiguration.getInstance().getActiveConfiguration().getSponsorBanner();
        if (sponsorBanner == null) {
            return null;
        }
        View itemView = LayoutInflater.from(context).inflate(R.layout.header_sponsored_exhibitor, null);

        final ImageView bannerImageView = (ImageView) itemView.findViewById(R.id.image_banner);
        final ImageView logoImageView = (ImageView) itemView.findViewById(R.id.image_logo);
        TextView sponsorNameTextView = (TextView) itemView.findViewById(R.id.text_name);
        TextView sponsorLocationTextView = (TextView) itemView.findViewById(R.id.text_location);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation happens only when both action type and action value are non-empty,
                // and an unrecognised type falls through the switch with no action; the analytics
                // event below is sent in every case.
                if (UtilFunctions.stringIsNotEmpty(sponsorBanner.getActionType())&& UtilFunctions.stringIsNotEmpty(sponsorBanner.getActionValue())) {
                    switch (sponsorBanner.getActionType()) {
                        // For "exhibitor" the action value is passed as the exhibitor id, for
                        // "sponsor" under the const_sponsors key, and for "link" as the URL given
                        // to the web view.
                        case "exhibitor": {
                            Intent intent = new Intent(context, ExhibitorDetailsActivity.class);
                            intent.putExtra(context.getString(R.string.event_id), eventId);
                            intent.putExtra("exhibitor-id", sponsorBanner.getActionValue());
                            context.startActivity(intent);
                            break;
                        }
                        case "sponsor": {
                            Intent intent = new Intent(context, SponsorDetailsActivity.class);
                            intent.putExtra(context.getString(R.string.event_id), eventId);
                            intent.putExtra(context.getString(R.string.const_sponsors), sponsorBanner.getActionValue());
                            context.startActivity(intent);
                            break;
                        }
                        case "link": {
                            Intent intent = new Intent(context, WebViewActivity.class);
                            intent.putExtra("linkUrl", sponsorBanner.getActionValue());
                            context.startActivity(intent);
                            break;
                        }
                    }
                }
                // Any exception while building or sending the analytics payload is printed and
                // swallowed, so the tap never crashes.
                try {

                    MixpanelUtil mixpanelUtil = new MixpanelUtil(context);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("Event ID", eventId);
                    jsonObject.put("Type", "Sponsor Banner");
                    jsonObject.put("Name", sponsorBanner.getSponsorName());
                    jsonObject.put("Location", "Exhibitors List");
                    mixpanelUtil.trackEvent("Sponsor Clicked", jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


        // Each image is loaded only when its URL is non-empty; fit and centerCrop scale it to the
        // view's bounds.
        if (UtilFunctions.stringIsNotEmpty(sponsorBanner.getBannerUrl())) {
            Picasso.with(context)
                    .load(sponsorBanner.getBannerUrl())
                    .fit()
                    .centerCrop()
                    .into(bannerImageView);
        }

        if (UtilFunctions.stringIsNotEmpty(sponsorBanner.getSponsorLogo())) {
            Picasso.with(context)
                    .load(sponsorBanner.getSponsorLogo())
                    .fit()
                    .centerCrop()
                    .into(logoImageView);
        }

        sponsorNameTextView.setText(sponsorBanner.getSponsorName());

        // An empty booth location hides the row with GONE so it takes no layout space.
        if (UtilFunctions.stringIsNotEmpty(sponsorBanner.getBoothLocation())) {
            sponsorLocationTextView.setVisibility(View.VISIBLE);
            sponsorLocationTextView.setText(sponsorBanner.getBoothLocation());
        } else {
            sponsorLocationTextView.setVisibility(View.GONE);
        }


        return itemView;
    }

    /**
     * The configuration is refreshed before loadFragment so the rebuilt tabs read the new values.
     */
    private ConfigurationObserver configurationObserver = new ConfigurationObserver() {
        @Override
        public void onConfigurationUpdated() {
            configurationObject = AppConfiguration.getInstance().getActiveConfiguration();
            loadFragment();
        }
    };


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configurationObject = AppConfiguration.getInstance().getActiveConfiguration();
        // The event id comes from the host activity's intent, not from the fragment arguments.
        eventId = getActivity().getIntent().getStringExtra(getString(R.string.event_id));
        // menuItem may end up null; getTabbedExhibitorsData then falls back to the default tabs.
        menuItem = Parcels.unwrap(getArguments().getParcelable("KEY_ITEM_MENU"));

        if (getArguments() != null)
            isStandalone = getArguments().getBoolean("KEY_IS_STANDALONE");

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initUI must run first, because setTitle and setupViewPager use the views it binds.
        initUI();
        loadFragment();
    }

    /**
     * The two default tabs are returned whenever the menu item, its values object or its "tabs"
     * array is missing. Once a "tabs" array exists the defaults are cleared, so an empty array
     * yields no tabs at all.
     */
    protected List<TabbedExhibitor> getTabbedExhibitorsData() {
        List<TabbedExhibitor> data = new ArrayList<>();
        data.add(new TabbedExhibitor("A-Z", TabbedExhibitorTypes.A_TO_Z.getValue(), ""));
        data.add(new TabbedExhibitor("Country", TabbedExhibitorTypes.COUNTRY.getValue(), ""));

        if (menuItem == null)
            return data;

        JsonObject properties = configurationObject.getValues().getAsJsonObject(menuItem.getValueId());

        if (properties == null)
            return data;

        JsonArray jsonTabsArray = properties.getAsJsonArray("tabs");

        if (jsonTabsArray == null)
            return data;

        data.clear();

        for (int i = 0; i < jsonTabsArray.size(); i++) {
            // Each element must have "name" and "type". "value" is kept as JSON text through
            // toString, so an array stays an array literal and a string value keeps its quotes; a
            // missing value becomes "".
            JsonObject jsonObject = jsonTabsArray.get(i).getAsJsonObject();
            data.add(new TabbedExhibitor(
                    jsonObject.get("name").getAsString(),
                    jsonObject.get("type").getAsString(),
                    jsonObject.has("value") ?
                            jsonObject.get("value").toString() : ""
            ));
        }

        return data;
    }


    private void initUI() {

        // The method does nothing if the fragment has no view yet.
        if (getView() == null)
            return;

        toolbar = (Toolbar) getView().findViewById(R.id.main_toolbar);
        viewPager = (ViewPager) getView().findViewById(R.id.exhibitorsViewPager);
        slidingTabLayout = (SlidingTabLayout) getView().findViewById(R.id.tabs);
        titleTextView = (TextView) getView().findViewById(R.id.toolbar_collapsed_title);
        toolbar_collapsed_back_iv = (ImageView) getView().findViewById(R.id.toolbar_collapsed_back_iv);
        bannerImageView = (ImageView) getView().findViewById(R.id.banner);

        slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                // The indicator is white for every tab position.
                return getResources().getColor(R.color.white);
            }
        });

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        // Tapping the back icon finishes the host activity, but the icon is made visible only when
        // the host is a TabbedExhibitorsActivity.
        toolbar_collapsed_back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        if (getActivity() instanceof TabbedExhibitorsActivity)
            toolbar_collapsed_back_iv.setVisibility(View.VISIBLE);

    }

    private void initData() {
        // The activity title is blanked, so the name shows only in the collapsed-toolbar text
        // view.
        getActivity().setTitle("");
        setTitle(getResources().getString(R.string.exhibitors));
    }

    /**
     * Each tab gets a width weight: 1 if its name is longer than 12 characters, otherwise 1.5. sum
     * totals the name lengths, and both are handed to fitTabs. Example: "A-Z" (3) and "Country"
     * (7) both get 1.5, and sum is 10. A type that matches no enum value adds no page but still
     * has a weight entry.
     */
    protected void setupViewPager(ViewPager exhibitorsViewPager, List<TabbedExhibitor> data) {
        if (data != null) {
            float[] tabs_width = new float[data.size()];
            ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());

            int sum = 0;
            for (int i = 0; i < data.size(); i++) {
                tabs_width[i] = data.get(i).getName().length() > 12 ? 1 : 1.5f;
                sum += data.get(i).getName().length();
                if (data.get(i).getType().equals(TabbedExhibitorTypes.A_TO_Z.getValue())) {
                    adapter.addFragment(ExhibitorsFragment.newInstance(false), data.get(i).getName());
                } else if (data.get(i).getType().equals(TabbedExhibitorTypes.ENHANCED.getValue())) {
                    adapter.addFragment(ExhibitorsFragment.newInstance(true), data.get(i).getName());
                } else if (data.get(i).getType().equals(TabbedExhibitorTypes.COUNTRY.getValue())) {
                    adapter.addFragment(new ExhibitorsCountryFragment(), data.get(i).getName());
                } else if (data.get(i).getType().equals(TabbedExhibitorTypes.TAGS.getValue())) {
                    ExhibitorsStaticListFragment staticListFragment = new ExhibitorsStaticListFragment();
                    Bundle bundle = new Bundle();
                    // A tags tab passes its value through getBundleValue, so a value that is not a
                    // JSON array reaches the list fragment as "".
                    bundle.putString("value_data", getBundleValue(data.get(i).getValue()));
                    staticListFragment.setArguments(bundle);
                    adapter.addFragment(staticListFragment, data.get(i).getName());
                } else if (data.get(i).getType().equals(TabbedExhibitorTypes.TAGS_GROUPED.getValue())) {
                    adapter.addFragment(TagsGroupFragment.newInstance(getBundleValue(data.get(i).getValue())), data.get(i).getName());
                }
            }

            // Up to three pages on each side of the current one are kept alive.
            exhibitorsViewPager.setOffscreenPageLimit(3);
            exhibitorsViewPager.setAdapter(adapter);
            slidingTabLayout.fitTabs(sum, tabs_width);
            slidingTabLayout.setViewPager(exhibitorsViewPager);
        }
    }

    /**
     * Runs on view creation and again on each configuration update, and every call builds a fresh
     * adapter with new child fragments.
     */
    protected void loadFragment() {
        initData();
        setupViewPager(viewPager, getTabbedExhibitorsData());
    }


    /**
     * Parses the value as a JSON array and re-serializes it. If parsing fails, for example on the
     * "" used for a missing value, the error is printed and "" is returned.
     */
    private String getBundleValue(String value) {
        String bundleValue = "";
        try {
            JSONArray valueJson = new JSONArray(value);
            bundleValue = valueJson.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bundleValue;
    }


    /**
     * Fragments and titles are kept in two parallel lists, aligned only because addFragment
     * appends to both. getItem returns the stored instance rather than creating a new one.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> fragmentList = new ArrayList<>();
        private final List<String> fragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        void addFragment(Fragment fragment, String title) {
            fragmentList.add(fragment);
            fragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentTitleList.get(position);
        }
    }

    /**
     * The string values are compared with equals against each tab's "type" from the configuration,
     * so matching is exact and case-sensitive.
     */
    public enum TabbedExhibitorTypes {
        A_TO_Z("a-z"),
        ENHANCED("enhanced"),
        COUNTRY("country"),
        TAGS("tags"),
        TAGS_GROUPED("tags_grouped");

        private final String value;

        TabbedExhibitorTypes(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
