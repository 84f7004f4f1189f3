/*
 * The constructor wires the adapter into the pager as both adapter and page listener. Then each
 * addTab call appends a TabInfo, gives the TabHost a tab with an empty content view, and refreshes
 * the page count. Pages are created from each TabInfo's class and arguments, and a position-keyed
 * map tracks the fragments currently attached so the current one can be fetched. Page changes
 * reach the TabHost through onPageSelected.
 */
package com.brilatec.android.adbookfair.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.brilatec.android.adbookfair.fragments.TrackedFragment;

import java.util.ArrayList;

/**
 * Joins a TabHost to a ViewPager: each tab gets a fragment page, and swiping the pager selects
 * the matching tab. Selecting a tab is left to the host's own tab listener.
 */
public class TabsAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

    private final Context mContext;
    private final TabHost mTabHost;
    private final ViewPager mViewPager;
    private final ArrayList<TabInfo> mTabs = new ArrayList<>();
    /**
     * Holds only attached pages: filled in instantiateItem and emptied in destroyItem.
     */
    private final SparseArray<Fragment> mFragments = new SparseArray<>();

    static final class TabInfo {
        private final Class<?> clss;
        private final Bundle args;

        TabInfo(Class<?> clss, Bundle args) {
            this.clss = clss;
            this.args = args;
        }
    }

    /**
     * Tab contents are empty views; the pager shows the pages.
     */
    static class DummyTabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        DummyTabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(mContext);
            // A zero-size view, so the TabHost's content area takes no room from the pager.
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
        super(activity.getSupportFragmentManager());
        mContext = activity;
        mTabHost = tabHost;
        mViewPager = pager;
        mViewPager.setAdapter(this);
        mViewPager.addOnPageChangeListener(this);
    }

    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
        tabSpec.setContent(new DummyTabFactory(mContext));
        mTabs.add(new TabInfo(clss, args));
        mTabHost.addTab(tabSpec);
        // Tells the pager its page count grew; without this call the pager would not know of the
        // new page.
        notifyDataSetChanged();
    }

    /**
     * The fragment of the page shown now; null before it was created.
     */
    public TrackedFragment getCurrentFragment() {
        Fragment fragment = mFragments.get(mViewPager.getCurrentItem());
        return fragment instanceof TrackedFragment ? (TrackedFragment) fragment : null;
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        TabInfo info = mTabs.get(position);
        // Builds a new fragment from the class name and arguments. The pager calls this only when
        // its FragmentManager holds no fragment for the position.
        return Fragment.instantiate(mContext, info.clss.getName(), info.args);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Recorded here rather than in getItem, because a fragment that the FragmentManager
        // restores or reuses comes back through this method without getItem being called.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        mFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        mFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Selects the tab of the page, and the page itself when called directly.
     */
    @Override
    public void onPageSelected(int position) {
        mTabHost.setCurrentTab(position);
        // The check keeps the pager from being moved to the page it already shows.
        if (mViewPager.getCurrentItem() != position) {
            mViewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
