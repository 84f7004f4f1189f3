/*
 * Shows one day's recommended agenda sessions as a list, with one fragment per day inside a
 * RecommendedAgendaActivity. Sessions come in from outside through setSessions, and also from the
 * day-sessions cache on resume. They are shown with an AgendaAdapter, or the list is hidden and an
 * empty-state message shows instead. Track data from setAgendaTracks reaches an adapter only if it
 * is set before that adapter is built. Two optional listener interfaces let the host react to the
 * list reaching its top and to the next-day footer button; each is null-checked before use.
 */
package com.brilatec.android.adbookfair.fragments;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.RecommendedAgendaActivity;
import com.brilatec.android.adbookfair.adapter.AgendaAdapter;
import com.brilatec.android.adbookfair.data.AgendaSession;
import com.brilatec.android.adbookfair.data.AgendaTrack;
import com.brilatec.android.adbookfair.retrofitservices.GetDaySessionsService;
import com.brilatec.android.adbookfair.util.UserSession;

import java.util.ArrayList;

public class RecommendedAgendaSessionsFragment extends TrackedFragment {
    String eventId;
    AgendaAdapter adapter;
    ListView agendaListView;
    ArrayList<AgendaSession> sessions;
    /**
     * Index of the first live session found by currentSession. The posted scroll runnable reads it
     * later rather than capturing a local copy.
     */
    int currentSessionPosition;
    SwipeRefreshLayout swipeLayout;
    String dayId;
    TextView iconTxt;
    Button addSessionButton;
    ArrayList<AgendaTrack> agendaTracks;

    private RecommendedAgendaActivity recommendedAgendaActivity;
    private OnGoToNextPageClickListener onGoToNextPageClickListener;

    /**
     * Read from the arguments in onCreate. The last day gets no next-day footer, and
     * fragmentPosition + 1 is the page number that footer sends.
     */
    private boolean isLastDay;
    private int fragmentPosition;
    private OnFirstVisibleChanged onFirstVisibleChanged;
    int page = 0;
    View msgLayout;
    TextView emptyViewTitle, emptyViewDesc;

    private static final String ARG_POSITION = "position";

    public RecommendedAgendaSessionsFragment() {
    }

    /**
     * Puts the values into the argument bundle so they survive the fragment being recreated;
     * dayId, fragmentPosition and isLastDay are read back in onCreate.
     */
    public static RecommendedAgendaSessionsFragment newInstance(int position, String eventId, String dayId, int fragmentPosition, boolean isLastDay) {
        RecommendedAgendaSessionsFragment f = new RecommendedAgendaSessionsFragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        b.putString("event-id", eventId);
        b.putString("dayId", dayId);
        b.putInt("fragmentPosition", fragmentPosition);
        b.putBoolean("isLastDay", isLastDay);
        f.setArguments(b);
        return f;

    }

    @Override
    public void onResume() {
        // When caching is on, this day's cached list replaces sessions, and the adapter is
        // notified only if that list is non-empty. When caching is off, sessions is left as it
        // was.
        GetDaySessionsService getDaySessionsService = new GetDaySessionsService(getActivity(), eventId, dayId, 0);
        if (UserSession.isCacheEnabled(getActivity())) {
            sessions = getDaySessionsService.getCachedResult();
            if (sessions.size() > 0) {
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
        super.onResume();
    }

    /**
     * A null list is ignored. A non-null list is always kept, even before the fragment is added,
     * so setMySessions can show it once the view is built. When the fragment is added, an existing
     * adapter gets the new items; otherwise an adapter is created only for a non-empty list. An
     * empty list hides the list view and resets the empty-state texts.
     */
    public void setSessions(ArrayList<AgendaSession> agendaSessions) {
        if (agendaSessions != null) {
            sessions = agendaSessions;
            if (isAdded()) {
                if (adapter != null) {
                    if (sessions.size() > 0) {
                        adapter.setItems(sessions);
                        adapter.notifyDataSetChanged();
                        if (agendaListView != null)
                            agendaListView.setVisibility(View.VISIBLE);
                    } else {
                        if (agendaListView != null) {
                            agendaListView.setVisibility(View.GONE);
                            emptyViewTitle.setText(getActivity().getResources().getString(R.string.no_recommended_sessions));
                            emptyViewDesc.setText(getActivity().getResources().getString(R.string.check_again_recommended_agenda));
                        }
                    }
                } else {
                    if (sessions.size() > 0) {
                        // Building a new adapter also runs currentSession, so the first time
                        // sessions appear the list scrolls to a live one; updating an existing
                        // adapter does not scroll.
                        adapter = new AgendaAdapter(getActivity(), sessions, eventId, agendaTracks);
                        agendaListView.setAdapter(adapter);
                        currentSession();
                        if (agendaListView != null)
                            agendaListView.setVisibility(View.VISIBLE);
                    } else {
                        if (agendaListView != null) {
                            agendaListView.setVisibility(View.GONE);
                            emptyViewTitle.setText(getActivity().getResources().getString(R.string.no_recommended_sessions));
                            emptyViewDesc.setText(getActivity().getResources().getString(R.string.check_again_recommended_agenda));
                        }
                    }
                }
            }
        }


    }

    public void setAgendaTracks(ArrayList<AgendaTrack> agendaTrackArrayList) {
        agendaTracks = agendaTrackArrayList;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This cast ties the fragment to RecommendedAgendaActivity; any other host activity makes
        // it throw ClassCastException.
        recommendedAgendaActivity = (RecommendedAgendaActivity) getActivity();
        eventId = getArguments().getString(getString(R.string.event_id));
        dayId = getArguments().getString("dayId");
        fragmentPosition = getArguments().getInt("fragmentPosition");
        isLastDay = getArguments().getBoolean("isLastDay");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_recommended_agenda_sessions, null);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.fragment_agenda_sessions_my_sessions_swipeToRefresh);
        swipeLayout.setColorSchemeResources(R.color.loader_green, R.color.loader_blue, R.color.loader_red, R.color.loader_orange);
        agendaListView = (ListView) view.findViewById(R.id.list);
        // Pull-to-refresh is switched off here, so this page offers no refresh gesture even though
        // the layout has one.
        view.findViewById(R.id.fragment_agenda_sessions_my_sessions_swipeToRefresh).setEnabled(false);

        msgLayout = view.findViewById(R.id.fragment_agenda_sessions_empty_view_msg_layout);
        iconTxt = (TextView) view.findViewById(R.id.fragment_agenda_sessions_empty_view_icon);
        iconTxt.setText(getResources().getString(R.string.ic_agenda));
        // Loads the icon font from the app's assets each time the view is created, so the icon
        // string is drawn in that font.
        Typeface myFont = Typeface.createFromAsset(getActivity().getAssets(), "Brilatec-Icons.ttf");
        iconTxt.setTypeface(myFont);
        addSessionButton = (Button) view.findViewById(R.id.fragment_agenda_sessions_empty_view_add_session);

        emptyViewDesc = (TextView) view.findViewById(R.id.fragment_agenda_sessions_empty_view_desc);
        emptyViewTitle = (TextView) view.findViewById(R.id.fragment_agenda_sessions_empty_view_title);

        emptyViewTitle.setText(getActivity().getResources().getString(R.string.no_recommended_sessions));
        emptyViewDesc.setText(getActivity().getResources().getString(R.string.check_again_recommended_agenda));
        addSessionButton.setVisibility(View.GONE);

        // The inflated layout is wrapped in a full-size FrameLayout, and that frame, not the
        // inflated view, is returned as the fragment's view.
        ViewGroup.LayoutParams mainParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        FrameLayout mainFrame = new FrameLayout(getActivity());
        mainFrame.setLayoutParams(mainParams);
        mainFrame.addView(view);

        // Shows sessions that were delivered before the view existed; if none have arrived, the
        // list starts hidden.
        setMySessions();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            agendaListView.setNestedScrollingEnabled(true);
        }

        // On the last day there is no next day, so no footer button is added.
        if (!isLastDay) {
            agendaListView.addFooterView(goToNextDay());
        }

        // Each scroll callback reports the at-top state, so the host receives true or false every
        // time, not only when the state changes.
        agendaListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (onFirstVisibleChanged != null) {
                    if(listIsAtTop())
                        onFirstVisibleChanged.onFirstVisibleChanged(true);
                    else
                        onFirstVisibleChanged.onFirstVisibleChanged(false);
                }
            }
        });

        return mainFrame;
    }

    void setMySessions(){
        if (isAdded()) {
            if (sessions != null && sessions.size() > 0) {
                agendaListView.setVisibility(View.VISIBLE);
                adapter = new AgendaAdapter(getActivity(), sessions, eventId, agendaTracks);
                agendaListView.setAdapter(adapter);
                currentSession();
            }
            else{
                agendaListView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * An empty list counts as being at the top. Otherwise only the top edge of the first visible
     * child is checked, so a later item that sits exactly at 0 also returns true.
     */
    public boolean listIsAtTop()   {
        if(agendaListView.getChildCount() == 0) return true;
        return agendaListView.getChildAt(0).getTop() == 0;
    }

    /**
     * Scans in order and stops at the first session whose isSessionLive is true; for example, for
     * [finished, live, live] it stores 1 and scrolls there. The scroll is posted so it runs on a
     * later pass of the UI message queue, after the current work such as setting the adapter. If
     * no session is live, the stored position stays unchanged and nothing scrolls.
     */
    void currentSession() {
        for (int i = 0; i < sessions.size(); i++) {
            Log.i("session", "" + i);
            if (sessions.get(i).isSessionLive()) {
                currentSessionPosition = i;
                Log.i("session currentSession", "" + currentSessionPosition);
                agendaListView.post(new Runnable() {
                    @Override
                    public void run() {
                        agendaListView.smoothScrollToPosition(currentSessionPosition);
                    }
                });
                break;
            }
        }
    }

    /**
     * Builds the footer shown below days other than the last. Tapping its button asks the host for
     * the next page; for example, fragmentPosition 2 sends 3.
     */
    private View goToNextDay() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.agenda_next_day, null);
        Button nextDayButton = (Button) view.findViewById(R.id.agenda_next_day_button);
        nextDayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onGoToNextPageClickListener != null) {
                    onGoToNextPageClickListener.onGoToNextPageClickListener(fragmentPosition + 1);
                }
            }
        });
        return view;
    }

    public void setOnFirstVisibleChanged(OnFirstVisibleChanged onFirstVisibleChanged) {
        this.onFirstVisibleChanged = onFirstVisibleChanged;
    }

    /**
     * Called from the scroll listener with the result of listIsAtTop.
     */
    public interface OnFirstVisibleChanged {
        void onFirstVisibleChanged(boolean atTop);
    }

    public interface OnGoToNextPageClickListener {
        void onGoToNextPageClickListener(int pageNumber);
    }

    /**
     * Can be set after the view exists, because the footer's click handler reads this field when
     * the button is clicked.
     */
    public void setOnGoToNextPageClickListener(OnGoToNextPageClickListener onGoToNextPageClickListener) {
        this.onGoToNextPageClickListener = onGoToNextPageClickListener;
    }
}
