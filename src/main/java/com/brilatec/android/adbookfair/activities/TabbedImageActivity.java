/*
 * Shows a set of images as swipeable tabs. onCreate reads the active configuration and three
 * intent extras (opened-from tag, event id and a Parceler-wrapped menu item), binds the views,
 * installs the toolbar and title, then builds the pages. The menu item's value id selects a
 * configuration value whose string form is a JSON array of name/value objects. Gson turns that
 * array into TabbedItem entries, and each entry becomes an ImageFragment page titled by its name.
 * Every page gets the same event id and opened-from tag.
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
import com.brilatec.android.adbookfair.fragments.ImageFragment;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class TabbedImageActivity extends KitkatStatusBarActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ConfigurationObject configurationObject;
    private String openedFrom;
    private String eventId;
    private MenuItem menuItem;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tabbed_image);

        configurationObject = AppConfiguration.getInstance().getActiveConfiguration();
        openedFrom = getIntent().getStringExtra("KEY_OPENED_FROM");
        eventId = getIntent().getStringExtra("KEY_EVENT_ID");
        menuItem = Parcels.unwrap(getIntent().getParcelableExtra("KEY_ITEM_MENU"));

        // Runs before setSupportActionBar, so it only reaches an action bar the theme already
        // provides; with none it is skipped.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        initUI();

        // setTitle has to come after this call, because it writes through getSupportActionBar,
        // which now returns the toolbar-backed bar.
        setSupportActionBar(toolbar);
        setTitle();

        setupPagerAdapter();
    }

    private void setupPagerAdapter() {
        List<TabbedItem> list = getTabbedImageList(configurationObject.getValues().get(menuItem.getValueId()).toString());

        // Up to three tabs share the width evenly; from four on they scroll, so a list of 4 items
        // gives MODE_SCROLLABLE.
        if (list.size() <= 3) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        // The adapter is attached first because setupWithViewPager builds one tab per page from
        // getPageTitle.
        setupViewPager(viewPager, list);
        tabLayout.setupWithViewPager(viewPager);
    }

    protected void setupViewPager(ViewPager viewPager, List<TabbedItem> tabbedImageList) {
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        for (TabbedItem item : tabbedImageList) {
            viewPagerAdapter.addFragment(ImageFragment.newInstance(item.getValue(), eventId, openedFrom), item.getName());
        }

        // Keeps up to three pages on each side of the current one alive, so swiping through a
        // small set does not recreate image fragments.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(viewPagerAdapter);
    }

    private void initUI() {
        tabLayout = findViewById(R.id.tabbedImageTabLayout);
        viewPager = findViewById(R.id.tabbedImageViewPager);
        toolbar = findViewById(io.branch.referral.R.id.toolbar);
    }

    protected void setTitle() {
        if (getSupportActionBar() != null) {
            if (menuItem != null) {
                getSupportActionBar().setTitle(menuItem.getName());
            } else {

                getSupportActionBar().setTitle(
                        getString(R.string.title_tabbed_image));
            }
        }
    }

    /**
     * Gson fills these fields by reflection from the "name" and "value" keys of one array element,
     * so no setters are needed.
     */
    private class TabbedItem {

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

    private List<TabbedItem> getTabbedImageList(String jsonArrayValue) {
        // The anonymous TypeToken subclass keeps the generic ArrayList<TabbedItem> type that
        // erasure would otherwise drop, so Gson builds TabbedItem objects.
        Type listType = new TypeToken<ArrayList<TabbedItem>>() {
        }.getType();
        return new Gson().fromJson(jsonArrayValue, listType);
    }

    /**
     * Holds fragments and titles in two parallel lists that addFragment grows together, so index i
     * in one always matches index i in the other.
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

}
