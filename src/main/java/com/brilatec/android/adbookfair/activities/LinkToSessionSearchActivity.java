/*
 * Lets the user pick an agenda session and returns its id and name to the caller as RESULT_OK. On
 * open, it lists sessions flagged as session buffer from the local Realm as live sessions, and
 * hides that section when there are none. Searches by name run SearchSessionByName in pages of 20
 * for the event id from the intent. A new search replaces the shared agendaSessions list, and
 * scrolling to the bottom appends the next page while the list length is a multiple of 20. The
 * swipe refresh spinner marks a new search, and the progress bar marks a page load.
 */
package com.brilatec.android.adbookfair.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.adapter.SearchSessionAdapter;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.data.AgendaSession;
import com.brilatec.android.adbookfair.retrofitservices.SearchSessionByName;
import com.brilatec.android.adbookfair.widget.FloatingSearchView;
import com.brilatec.android.adbookfair.widget.NestedListView;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

public class LinkToSessionSearchActivity extends KitkatStatusBarActivity implements SearchSessionAdapter.OnSearchSessionClickListener {

    private FloatingSearchView searchView;
    /**
     * currentQuery holds the last submitted text and is reused for every further page.
     */
    private String eventId, currentQuery;
    private NestedListView liveSessionsListView, searchSessionsListView;
    private ArrayList<AgendaSession> agendaSessions;
    private TextView searchSessionsResults;
    /**
     * The page last requested; each new search resets it to 1, and it is advanced before each
     * load-more request.
     */
    private int page = 1;
    private ProgressBar progressBar;
    private LinearLayout liveSessionContainer;
    /**
     * True when the live sessions section is shown; only then is the results heading made visible.
     */
    private boolean isLiveSessions;
    private SwipeRefreshLayout swipeLayout;

    @Override
    public void onCreate(Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_to_session);
        eventId = getIntent().getStringExtra(getString(R.string.event_id));
        agendaSessions = new ArrayList<>();
        searchView = (FloatingSearchView) findViewById(R.id.activity_link_to_session_search_view);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        liveSessionContainer = (LinearLayout) findViewById(R.id.live_sessions_container);
        liveSessionsListView = (NestedListView) findViewById(R.id.live_sessions_list_view);
        searchSessionsResults = (TextView) findViewById(R.id.search_sessions_results_tv);
        searchSessionsListView = (NestedListView) findViewById(R.id.search_sessions_list_view);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        NestedScrollView scrollView = (NestedScrollView) findViewById(R.id.link_to_session_nested_scroll_view);

        // The swipe layout serves only as a loading indicator, so its pull gesture is disabled.
        swipeLayout.setEnabled(false);

        swipeLayout.setColorSchemeResources(R.color.loader_green, R.color.loader_blue, R.color.loader_red, R.color.loader_orange);

        // Multiplying by black zeroes the drawable's own colour and then adds theme1, so the
        // spinner takes exactly theme1. Older versions multiply by theme1 instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            progressBar.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(Color.BLACK, getResources().getColor(R.color.theme1)));
        } else {
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.theme1), PorterDuff.Mode.MULTIPLY);
        }

        final EditText editText = (EditText) searchView.findViewById(R.id.search_bar_text);

        // API 23 added a setTextAppearance without a context and a themed getColor; older versions
        // use the deprecated forms.
        if (Build.VERSION.SDK_INT >= 23) {
            editText.setTextAppearance(R.style.textview_14_medium);
        } else {
            editText.setTextAppearance(this, R.style.textview_14_medium);
        }
        if (Build.VERSION.SDK_INT >= 23) {
            editText.setHintTextColor(getResources().getColor(R.color.hint_color, getTheme()));
        } else {
            editText.setHintTextColor(getResources().getColor(R.color.hint_color));
        }


        searchView.setOnMenuItemClickListener(new com.arlib.floatingsearchview.FloatingSearchView.OnMenuItemClickListener() {
            @Override
            public void onActionMenuItemSelected(MenuItem item) {
                if (item.getItemId() == R.id.action_search) {
                    // The query is read from the search bar text, because the menu callback does
                    // not receive one.
                    currentQuery = editText.getText().toString();
                    // The menu search sends page 0 while the keyboard search sends page 1.
                    searchSessionByName(currentQuery, 0, false);
                    closeKeyboard();
                }
            }
        });
        searchView.setOnSearchListener(new com.arlib.floatingsearchview.FloatingSearchView.OnSearchListener() {
            @Override
            public void onSearchAction(String currentQuery) {
                // The callback parameter shadows the field, so the field is set through the outer
                // instance.
                LinkToSessionSearchActivity.this.currentQuery = currentQuery;
                searchSessionByName(currentQuery, 1, false);
                closeKeyboard();
            }

            @Override
            public void onSuggestionClicked(SearchSuggestion searchSuggestion) {

            }
        });
        searchView.setOnHomeActionClickListener(new com.arlib.floatingsearchview.FloatingSearchView.OnHomeActionClickListener() {
            @Override
            public void onHomeClicked() {
                onBackPressed();
            }
        });

        searchView.setOnFocusChangeListener(new com.arlib.floatingsearchview.FloatingSearchView.OnFocusChangeListener() {
            @Override
            public void onFocus() {
                // On focus, the clear button turns dark gray after 500 ms; losing focus turns it
                // white at once.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchView.setClearBtnColor(ContextCompat.getColor(LinkToSessionSearchActivity.this, R.color.dark_gray));
                    }
                }, 500);
            }

            @Override
            public void onFocusCleared() {
                searchView.setClearBtnColor(ContextCompat.getColor(LinkToSessionSearchActivity.this, R.color.white));
            }
        });
        // The bottom is reached when scrollY equals the maximum offset, which is the child's
        // height minus the viewport's height.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // load the next page once the bottom is reached and the last page was full
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                    // For example, with 40 results, 40 % 20 is 0, so page 3 is requested after
                    // pages 1 and 2. With 35 results, the last page was short and nothing more
                    // loads.
                    if (agendaSessions.size() > 0 && (agendaSessions.size() % 20 == 0)) {
                        progressBar.setVisibility(View.VISIBLE);
                        searchSessionByName(currentQuery, ++page, true);
                    }
                }
            }
        });

        getLiveSession();

    }

    private void getLiveSession() {
        // Reads every AgendaSession stored in Realm, sorted by startDate, and keeps those whose
        // isSessionBuffer is true.
        ArrayList<AgendaSession> sessionBufferExist = new ArrayList();
        Realm realm = ((BrilatecApplication) getApplicationContext()).getRealmInstance();
        RealmResults<AgendaSession> realmResults = realm.where(AgendaSession.class).findAllSorted("startDate");
        ArrayList<AgendaSession> sessionArrayList = new ArrayList<>(realmResults);
        for (int i = 0; i < sessionArrayList.size(); i++) {
            if (sessionArrayList.get(i).isSessionBuffer()) {
                sessionBufferExist.add(sessionArrayList.get(i));
            }
        }
        // When there are no such sessions, the whole live section is hidden and later results show
        // without their heading.
        if (sessionBufferExist.size() > 0) {
            isLiveSessions = true;
            SearchSessionAdapter adapter = new SearchSessionAdapter(LinkToSessionSearchActivity.this, R.layout.search_session_item_list, sessionBufferExist);
            adapter.setOnSearchSessionClickListener(LinkToSessionSearchActivity.this);
            liveSessionsListView.setAdapter(adapter);
        } else {
            isLiveSessions = false;
            liveSessionContainer.setVisibility(View.GONE);
        }
    }

    /**
     * A new search resets page to 1 and shows the swipe spinner. Load more leaves the spinner off
     * and relies on the progress bar that the scroll listener made visible.
     */
    private void searchSessionByName(String currentQuery, int page, final boolean isLoadMore) {
        if (!isLoadMore) {
            this.page = 1;
            startLoading();
        }
        // The task fetches up to 20 sessions per page, the same size the scroll listener tests
        // against.
        final SearchSessionByName searchSessionByName = new SearchSessionByName(this, eventId, currentQuery, page, 20);
        searchSessionByName.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean result) {
                // A false result changes nothing beyond stopping the spinner.
                if (!isLoadMore)
                    stopLoading();
                if (result) {
                    if (isLiveSessions)
                        searchSessionsResults.setVisibility(View.VISIBLE);
                    if (progressBar != null && progressBar.getVisibility() == View.VISIBLE)
                        progressBar.setVisibility(View.GONE);
                    // A new search replaces earlier results while load more appends; an empty
                    // response clears earlier results only for a new search.
                    if (searchSessionByName.getAgendaSessions().size() > 0) {
                        if (!isLoadMore && agendaSessions.size() > 0)
                            agendaSessions.clear();
                        agendaSessions.addAll(searchSessionByName.getAgendaSessions());
                    } else if (!isLoadMore)
                        agendaSessions.clear();
                    // The adapter is rebuilt over the whole list each time. For example, 20
                    // results followed by a load more of 20 gives 40 rows, and a new search that
                    // returns nothing leaves 0.
                    SearchSessionAdapter adapter = new SearchSessionAdapter(LinkToSessionSearchActivity.this, R.layout.search_session_item_list, agendaSessions);
                    adapter.setOnSearchSessionClickListener(LinkToSessionSearchActivity.this);
                    searchSessionsListView.setAdapter(adapter);
                }
            }
        });
        searchSessionByName.execute();
    }

    public void stopLoading() {
        swipeLayout.setRefreshing(false);
    }

    /**
     * setRefreshing is posted to the layout's message queue, so it runs after the current pass
     * instead of immediately.
     */
    public void startLoading() {
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });

    }

    /**
     * Returns the chosen session's id and name under AgendaSessionId and AgendaSessionName and
     * then closes, whether the tap came from the live list or from the search results.
     */
    @Override
    public void onSearchSessionClickListener(AgendaSession agendaSession) {
        Intent result = new Intent();
        result.putExtra("AgendaSessionId", agendaSession.getId());
        result.putExtra("AgendaSessionName", agendaSession.getName());
        setResult(Activity.RESULT_OK, result);
        finish();
    }
}
