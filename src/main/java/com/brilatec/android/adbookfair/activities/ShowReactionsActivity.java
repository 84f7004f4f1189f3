/*
 * Displays the reactions on a post as swipeable tabs. onCreate reads the reaction list and all
 * intent extras, then initView sums every reaction's count and hands the extras to
 * ReactorsPagerAdapter, which builds the pages. Each tab gets a custom view. The first tab shows
 * the grand total, and each later tab shows one reaction's count beside its emoji. The emoji is
 * built from a hex code string and drawn with an emoji font loaded once from assets.
 */
package com.brilatec.android.adbookfair.activities;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.adapter.ReactorsPagerAdapter;
import com.brilatec.android.adbookfair.data.FeedReaction;

import java.util.ArrayList;

public class ShowReactionsActivity extends KitkatStatusBarActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    String post_id;
    ArrayList<FeedReaction> reactionsList;
    private Bundle extras;
    Typeface newFont;

    CoordinatorLayout coordinatorLayout;
    private ReactorsPagerAdapter adapter;
    private ArrayList<String> bottomNavigationItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_reactions);
        // Loaded once here so that every tab built later in createCustomTab reuses the same
        // Typeface instead of reading the asset again.
        newFont = Typeface.createFromAsset(getAssets(), "emojione-android.ttf");
        post_id = getIntent().getStringExtra("postId");
        reactionsList = (ArrayList<FeedReaction>) getIntent().getSerializableExtra("reactionsList");
        extras = getIntent().getExtras();
        initView();
    }

    private void initView() {
        int count = 0;

        tabLayout = (TabLayout) findViewById(R.id.bottom_navigation);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.activity_home_container);

        // The total for the first tab. For example, reactions with counts 3 and 5 give 8, shown as
        // "8" followed by the localized "all" string.
        for (int i = 0; i < reactionsList.size(); i++) {
                count = count + reactionsList.get(i).getReaction_count();

        }


        adapter = new ReactorsPagerAdapter(getSupportFragmentManager(), extras);

        // ViewPager keeps this many pages alive on each side of the current one. size()+1 covers a
        // summary page plus one page per reaction, so none of them is destroyed and rebuilt while
        // the user swipes.
        viewPager.setOffscreenPageLimit(reactionsList.size()+1);
        viewPager.setAdapter(adapter);


            // setupWithViewPager creates one tab per adapter page. The loop below then replaces
            // each tab's default view.
            tabLayout.setupWithViewPager(viewPager);
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                // Tab 0 gets the total and a null reaction, so no emoji is set on it. Tab i takes
                // reactionsList.get(i - 1), which relies on the adapter's pages coming in the same
                // order as the list, after one summary page.
                tabLayout.getTabAt(i).setCustomView(createCustomTab(i==0?count+" "+getString(R.string.all):String.valueOf(reactionsList.get(i - 1).getReaction_count()),i==0?null:reactionsList.get(i-1).getReaction_unicode()));
            }



        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.reactions_title));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Inflates reaction_tab with no parent, because the TabLayout attaches the view itself. The
     * emoji TextView is only filled when reaction is non-null; otherwise it keeps whatever the
     * layout defines.
     */
    private View createCustomTab(String countTab, String reaction) {
        LayoutInflater layoutInflater = (LayoutInflater)
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.reaction_tab, null);

        TextView countTextView = (TextView) view.findViewById(R.id.countTextView);
        countTextView.setText(countTab);
        countTextView.setTextColor(getResources().getColor(R.color.black));
        if (reaction!=null) {
            TextView cartTextView = (TextView) view.findViewById(R.id.reactionTextView);
            cartTextView.setTypeface(newFont);
            cartTextView.setText(convertEmoji(reaction));
            cartTextView.setTextColor(getResources().getColor(R.color.black));
        }
        return view;



    }


    private String convertEmoji(String reaction) {
        // Skips the two-character prefix and parses the rest as a hex code point
        String returnedEmoji = "";
        try {
            // For example, a string whose text after the first two characters is "1F600" parses to
            // code point 0x1F600. Text that is not valid hex throws NumberFormatException, which
            // leaves the empty string as the result.
            int convertEmojiToInt = Integer.parseInt(reaction.substring(2),16);
            returnedEmoji = getEmojiByUnicode(convertEmojiToInt);
        } catch (NumberFormatException e) {

        }
        return returnedEmoji;
    }

    private String getEmojiByUnicode(int unicode){
        // Code points above 0xFFFF become a two-char surrogate pair, and code points inside the
        // Basic Multilingual Plane become a single char. Both are wrapped as a String.
        char[] surrogatePair = Character.toChars(unicode);

        return new String(surrogatePair);
    }
}
