package com.brilatec.android.adbookfair.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.entities.FavoriteItem;
import com.brilatec.android.adbookfair.fragments.BookmarksFragment;
import com.brilatec.android.adbookfair.util.UtilFunctions;

/**
 * Menu item favorites: one BookmarksFragment tab per configured favorites entry (its name and
 * bookmarkable type). The fragments read the event id from this intent.
 */
public class BookmarksActivity extends TrackedActivity {

    private FavoriteItem[] favorites;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_tabs_pager);
        String title = getIntent().getStringExtra("KEY_OPENED_FROM");
        if (UtilFunctions.stringIsNotEmpty(title)) {
            setTitle(title);
        }
        favorites = AppConfiguration.getInstance().getActiveConfiguration().getFavorites();
        if (favorites == null) {
            favorites = new FavoriteItem[0];
        }
        ViewPager viewPager = (ViewPager) findViewById(R.id.screen_pager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.screen_tabs);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return BookmarksFragment.newInstance(favorites[position].getType());
            }

            @Override
            public int getCount() {
                return favorites.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return favorites[position].getName();
            }
        });
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setVisibility(favorites.length > 1 ? View.VISIBLE : View.GONE);
    }
}
