/*
 * Horizontal scroll view holding a row of tab labels built from a ViewPager's page titles.
 * setViewPager builds the tabs and registers a page listener. That listener keeps the inner
 * strip's selected position and offset up to date, which the strip uses to draw the indicator, and
 * it scrolls the row so the current tab stays in view. Tabs get weighted widths only if fitTabs
 * was called first with a short enough title length, because the layout params are chosen when the
 * tabs are built.
 */
package com.brilatec.android.adbookfair.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Tab strip for a ViewPager: one tab per page title, a line under the selected tab that follows
 * the pager while it scrolls, and tabs that either share the width (when the titles fit) or
 * scroll.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the indicator colour of each tab.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private static final int TITLE_OFFSET_DIPS = 24;
    private static final int TAB_PADDING_DIPS = 16;
    private static final int INDICATOR_HEIGHT_DIPS = 3;
    /** Titles with at most this many characters in all share the width instead of scrolling. */
    private static final int MAX_FITTING_TITLE_CHARS = 40;

    private final TabStrip tabStrip;
    private ViewPager viewPager;
    private float[] tabWeights;
    private boolean fitTabs;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // The strip stretches to at least the view's width, which weighted tabs need in order to
        // share the whole row.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.colorizer = tabColorizer;
        tabStrip.invalidate();
    }

    /**
     * @param titleCharacters the length of all titles together
     * @param weights         the share of the width of each tab when the titles fit
     */
    public void fitTabs(int titleCharacters, float[] weights) {
        // Example: titles of 35 characters in all fit and use the weights; 45 characters fall back
        // to tabs sized to their text.
        fitTabs = titleCharacters <= MAX_FITTING_TITLE_CHARS;
        tabWeights = weights;
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are removed first, so calling this again rebuilds the row; a null pager leaves
        // it empty.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new PageListener());
            populateTabStrip();
        }
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }

    private void populateTabStrip() {
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setAllCaps(true);
            tab.setTextColor(Color.WHITE);
            tab.setPadding(dp(TAB_PADDING_DIPS), dp(TAB_PADDING_DIPS), dp(TAB_PADDING_DIPS), dp(TAB_PADDING_DIPS));
            tab.setText(adapter.getPageTitle(i));
            LinearLayout.LayoutParams params;
            // Tabs beyond the weights array, or all tabs when the titles do not fit, take their
            // text width instead.
            if (fitTabs && tabWeights != null && i < tabWeights.length) {
                params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, tabWeights[i]);
            } else {
                params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tab, params);
        }
        // Starts the indicator on the pager's current page.
        tabStrip.selectedPosition = viewPager.getCurrentItem();
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;
            // Leaves 24 dp of the previous tab showing, except for the first tab with no offset.
            // Example at density 1: tab left 300 and offset 0 give a scroll of 276.
            if (tabIndex > 0 || positionOffset > 0) {
                targetScrollX -= dp(TITLE_OFFSET_DIPS);
            }
            scrollTo(targetScrollX, 0);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Skips pages without a tab, since the strip's children are indexed by page.
            if (position >= tabStrip.getChildCount()) {
                return;
            }
            tabStrip.onViewPagerPageChanged(position, positionOffset);
            View selectedTitle = tabStrip.getChildAt(position);
            // While swiping, position is the left page and positionOffset runs from 0 to 1 toward
            // the next one, so the row scrolls by that fraction of the tab's width.
            int extraOffset = selectedTitle != null ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);
        }

        @Override
        public void onPageSelected(int position) {
            // Settles the indicator fully on the chosen tab, with no offset.
            tabStrip.onViewPagerPageChanged(position, 0f);
            scrollToTab(position, 0);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * The row of tabs; draws the indicator under the selected tab, between two tabs while the
     * pager moves.
     */
    private class TabStrip extends LinearLayout {

        private final Paint indicatorPaint = new Paint();
        private TabColorizer colorizer;
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
        }

        /**
         * Called on every scroll frame; invalidate makes onDraw move the indicator.
         */
        void onViewPagerPageChanged(int position, float positionOffset) {
            selectedPosition = position;
            selectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (getChildCount() == 0) {
                return;
            }
            // Clamped to the last tab in case the selected position lies beyond the children.
            View selected = getChildAt(Math.min(selectedPosition, getChildCount() - 1));
            int left = selected.getLeft();
            int right = selected.getRight();
            // Between tabs, the indicator's edges blend linearly. Example: tab 0 at 0–100, tab 1
            // at 100–250 and offset 0.4 give left 40 and right 160.
            if (selectionOffset > 0f && selectedPosition < getChildCount() - 1) {
                View next = getChildAt(selectedPosition + 1);
                left = (int) (selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
                right = (int) (selectionOffset * next.getRight() + (1f - selectionOffset) * right);
            }
            // The colour follows the left tab of a swipe rather than a blend, and is white without
            // a colorizer.
            indicatorPaint.setColor(colorizer != null ? colorizer.getIndicatorColor(selectedPosition) : Color.WHITE);
            // A 3 dp bar along the strip's bottom edge.
            canvas.drawRect(left, getHeight() - dp(INDICATOR_HEIGHT_DIPS), right, getHeight(), indicatorPaint);
        }
    }
}
