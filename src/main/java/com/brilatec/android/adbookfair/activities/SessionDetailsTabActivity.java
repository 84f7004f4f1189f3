/*
 * Hosts a session in a tab pager whose pages depend on the active configuration's features.
 * Position 0 is always the details page, then a timeline when the feed is enabled and questions
 * when Q&A is enabled. onCreate counts the pages, builds a pager adapter that maps positions to
 * fragments, and links tabs and pager both ways. It then removes the tabs of disabled features.
 * The public methods let other code switch tabs, use the shared progress bar and read the speakers
 * label.
 */
package com.brilatec.android.adbookfair.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.ConfigurationObject;
import com.brilatec.android.adbookfair.configurations.entities.MenuItem;
import com.brilatec.android.adbookfair.fragments.QuestionsFragment;
import com.brilatec.android.adbookfair.util.UtilFunctions;

/**
 * A session: its details (SessionDetailsActivity, a fragment), when the feed is enabled its
 * timeline (SessionTimeline), and when Q&A is enabled its live questions (QuestionsFragment). The
 * first two read the session (R.string.const_session), its name and the event id from this intent;
 * the questions get them as arguments.
 */
public class SessionDetailsTabActivity extends TrackedActivity {

    /**
     * Tab indices when every feature is on; with the feed off, the questions content sits at
     * position FEED, so these name tab slots rather than fixed pages.
     */
    public static final int DETAILS = 0;
    public static final int FEED = 1;
    public static final int QUESTIONS = 2;

    private ViewPager viewPager;
    private ProgressBar progressBar;
    private int tabCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_session_details_tabs);
        final String sessionName = getIntent().getStringExtra(getString(R.string.session_name));
        if (UtilFunctions.stringIsNotEmpty(sessionName)) {
            setTitle(sessionName);
        }
        progressBar = (ProgressBar) findViewById(R.id.session_tabs_progress);
        viewPager = (ViewPager) findViewById(R.id.session_tabs_pager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.session_tabs);

        ConfigurationObject configurationObject = AppConfiguration.getInstance().getActiveConfiguration();
        // A configuration without a features block counts as both features off.
        final boolean feedEnabled = configurationObject.getFeatures() != null
                && configurationObject.getFeatures().getEnabled().isFeed();
        boolean qnaEnabled = configurationObject.getFeatures() != null
                && configurationObject.getFeatures().getEnabled().isQna();
        // One page for details plus one per enabled feature, e.g. feed off and Q&A on gives 2.
        tabCount = 1 + (feedEnabled ? 1 : 0) + (qnaEnabled ? 1 : 0);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                if (position == DETAILS) {
                    return new SessionDetailsActivity();
                } else if (position == FEED && feedEnabled) {
                    return new SessionTimeline();
                }
                // Reached for position 2, or for position 1 when the feed is off. The questions
                // fragment gets a copy of all intent extras plus the session name under its own
                // key, instead of reading the intent like the other pages.
                Bundle arguments = new Bundle(getIntent().getExtras());
                arguments.putString(getString(R.string.const_session_name), sessionName);
                QuestionsFragment questionsFragment = new QuestionsFragment();
                questionsFragment.setArguments(arguments);
                return questionsFragment;
            }

            @Override
            public int getCount() {
                return tabCount;
            }
        });
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // QUESTIONS is removed before FEED so that index 2 is still valid; removing FEED first
        // would shift the questions tab down to index 1.
        if (!qnaEnabled) {
            tabLayout.removeTabAt(QUESTIONS);
        }
        if (!feedEnabled) {
            tabLayout.removeTabAt(FEED);
        }
        // With a single page there is nothing to switch to, so the tab strip is hidden.
        if (tabCount == 1) {
            tabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the tab at position; a smoothScroll of 1 animates the change.
     */
    public void changeCurrentItem(int position, int smoothScroll) {
        // Positions past the last page are ignored, e.g. 2 when only details and questions exist
        // (tabCount 2).
        if (position < tabCount) {
            viewPager.setCurrentItem(position, smoothScroll == 1);
        }
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * The name the configuration gives the speakers (its speakers menu item), or "" for the
     * default label.
     */
    public String getSpeakersTitle() {
        // Returns the first speakers item with a non-empty name; a speakers item with an empty
        // name is skipped and the search goes on.
        MenuItem[] items = AppConfiguration.getInstance().getActiveConfiguration().getMenuItems();
        if (items != null) {
            for (MenuItem item : items) {
                if ("speakers".equalsIgnoreCase(item.getType()) && UtilFunctions.stringIsNotEmpty(item.getName())) {
                    return item.getName();
                }
            }
        }
        return "";
    }
}
