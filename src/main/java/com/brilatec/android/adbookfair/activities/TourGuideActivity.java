/*
 * Runs the onboarding tour as a pager of TourFragment pages, one per configured tour item up to
 * four, each told its position through arguments. The Next button advances page by page and ends
 * the tour on the last page. Skip ends it at any time. Ending hands control to NavigationHelper's
 * onboarding flow and closes this screen.
 */
package com.brilatec.android.adbookfair.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.entities.TourItem;
import com.brilatec.android.adbookfair.fragments.TourFragment;
import com.brilatec.android.adbookfair.util.NavigationHelper;

/**
 * Onboarding tour (auth.show_tour): one TourFragment page per configured tour item (TourFragment
 * knows four pages). Skip or the last page's button go on to onboarding, tags and home.
 */
public class TourGuideActivity extends TrackedActivity {

    private static final int MAX_PAGES = 4;

    private ViewPager viewPager;
    private Button nextBtn;
    private int pageCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_tour_guide);
        TourItem[] tourItems = AppConfiguration.getInstance().getActiveConfiguration().getTourItems();
        // Caps the count at MAX_PAGES: six tour items give four pages, and a null array gives
        // none.
        pageCount = tourItems == null ? 0 : Math.min(MAX_PAGES, tourItems.length);
        // With no pages the tour ends before any view is bound. The return keeps the rest of
        // onCreate from running on a finishing activity.
        if (pageCount == 0) {
            finishTour();
            return;
        }

        viewPager = (ViewPager) findViewById(R.id.tour_pager);
        nextBtn = (Button) findViewById(R.id.tour_next);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                TourFragment fragment = new TourFragment();
                Bundle args = new Bundle();
                args.putInt("position", position);
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return pageCount;
            }
        });
        findViewById(R.id.tour_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishTour();
            }
        });
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pageCount - 1 is the last index: with three pages, Next on index 0 or 1 moves
                // on, and on index 2 it ends the tour.
                if (viewPager.getCurrentItem() < pageCount - 1) {
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                } else {
                    finishTour();
                }
            }
        });
    }

    private void finishTour() {
        NavigationHelper.getInstance(this).onBoardingStepFlow(false);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the NavigationHelper obtained for this activity once the screen is destroyed,
        // including after finishTour.
        NavigationHelper.getInstance(this).dispose();
    }
}
