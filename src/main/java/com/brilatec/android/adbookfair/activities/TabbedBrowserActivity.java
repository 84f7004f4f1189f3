/*
 * Builds one tab per entry of a JSON array stored in the configuration values under the menu
 * item's value id. Each tab hosts a WebViewFragment for the entry's value, together with the event
 * id, opened-from marker and source name from the intent extras. Gson turns the array into
 * BrowserItem objects, and the pager adapter keeps fragments and tab titles in matching order.
 */
package com.brilatec.android.adbookfair.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.ConfigurationObject;
import com.brilatec.android.adbookfair.configurations.entities.MenuItem;
import com.brilatec.android.adbookfair.fragments.FragmentPagerAdapter;
import com.brilatec.android.adbookfair.fragments.WebViewFragment;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class TabbedBrowserActivity extends KitkatStatusBarActivity {
    private MenuItem menuItem;
    private ConfigurationObject configurationObject;
    private String openedFrom;
    private String sourceName;
    private String eventId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabbed_browser);

        configurationObject = AppConfiguration.getInstance().getActiveConfiguration();
        // Unlike the fallback in setTitle, initUI dereferences menuItem, so this extra must be
        // present.
        menuItem = (MenuItem) Parcels.unwrap(getIntent().getParcelableExtra("KEY_ITEM_MENU"));
        openedFrom = getIntent().getStringExtra("KEY_OPENED_FROM");
        eventId = getIntent().getStringExtra("KEY_EVENT_ID");
        sourceName = getIntent().getStringExtra("KEY_SOURCE_NAME");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        initUI();
    }

    @SuppressWarnings("ConstantConditions")
    void initUI() {
        setTitle();
        ViewPager viewPager = (ViewPager) findViewById(R.id.tabbedBrowserViewPager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabbedBrowserTabLayout);
        // The stored JSON value is turned back into text and re-parsed by Gson into typed items.
        List<BrowserItem> browserItems = getListOfItems(configurationObject.getValues().get(menuItem.getValueId()).toString());
        // Up to three tabs share the width in fixed mode; from four tabs the strip scrolls.
        if (browserItems.size() <= 3) tabLayout.setTabMode(TabLayout.MODE_FIXED);
        else tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        setupViewPager(viewPager, browserItems);
        tabLayout.setupWithViewPager(viewPager);
    }

    protected void setTitle() {
        if (getSupportActionBar() == null) return;

        if (menuItem != null) {

            getSupportActionBar().setTitle(menuItem.getName());

        } else {
            getSupportActionBar().setTitle(getString(R.string.title_tabbed_browser));
        }
    }

    private List<BrowserItem> getListOfItems(String data) {
        // The anonymous TypeToken subclass preserves the generic element type, so Gson builds
        // BrowserItem elements rather than maps.
        Type type = new TypeToken<ArrayList<BrowserItem>>(){}.getType();
        Gson gson = new Gson();
        return gson.fromJson(data, type);
    }

    protected void setupViewPager(ViewPager viewPager, List<BrowserItem> items) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        for (BrowserItem item : items) {
            adapter.addFragment(
                    WebViewFragment.newInstance(item.getValue(), eventId, openedFrom, sourceName),
                    item.getName());
        }
        // ViewPager keeps up to three pages on either side alive, so with four or fewer tabs no
        // web page is dropped when switching tabs.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(adapter);
    }

    /**
     * fragmentList and fragmentTitleList are parallel: addFragment appends to both, so index i
     * gives a tab's fragment and its title. setupViewPager adds all fragments before calling
     * setAdapter.
     */
    protected class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragmentList = new ArrayList<>();
        private final List<String> fragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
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

        public void addFragment(Fragment fragment, String title) {
            fragmentList.add(fragment);
            fragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentTitleList.get(position);
        }
    }

    /**
     * Gson fills these fields from the "name" and "value" keys; a key absent from an entry leaves
     * its field null.
     */
    private class BrowserItem {
        @SerializedName("name")
        private String name;

        @SerializedName("value")
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
