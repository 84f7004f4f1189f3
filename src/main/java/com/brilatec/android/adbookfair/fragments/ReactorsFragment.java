/*
 * Shows the people who reacted to one post, in a swipe-to-refresh list. The fragment arguments
 * supply the post id, the event id and an optional unicode value. onCreateView inflates the
 * layout, then setData starts a GetReactorsService whose callback builds a new ReactorsListAdapter
 * from the service's results. A pull-to-refresh gesture runs the same load again.
 */
package com.brilatec.android.adbookfair.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.adapter.ReactorsListAdapter;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.data.Reactor;
import com.brilatec.android.adbookfair.retrofitservices.GetReactorsService;
import com.brilatec.android.adbookfair.widget.CustomSwipeToRefresh;
import com.brilatec.android.adbookfair.widget.NestedScrollingListView;

import java.util.ArrayList;

public class ReactorsFragment extends TrackedFragment implements SwipeRefreshLayout.OnRefreshListener {

    Activity activity;
    String post_id, eventId;
    ReactorsListAdapter adapter;
    NestedScrollingListView mRefreshListView;
    ProgressBar progressBar;
    /**
     * Stays null unless the arguments carry a "unicode" entry; the same value is passed to both
     * the service and the adapter.
     */
    String unicode = null;
    ArrayList<Reactor> reactors;
    CustomSwipeToRefresh swipeToRefresh;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity=getActivity();
        post_id = (String) getArguments().get("postId");
        eventId = (String) getArguments().get("eventId");
        if(getArguments().get("unicode")!=null)
            unicode = (String) getArguments().get("unicode");
        View view = init();
        setData();
        return view;
    }

    /**
     * Inflates with no parent and returns the view for onCreateView to hand back to the framework.
     * Registering this fragment as the refresh listener sends pull gestures to onRefresh.
     */
    private View init() {
        View view= LayoutInflater.from(activity).inflate(R.layout.reactors_list,null);
        mRefreshListView = (NestedScrollingListView) view.findViewById(R.id.list);
        swipeToRefresh = (CustomSwipeToRefresh) view.findViewById(R.id.fragment_reactors_swipeToRefresh);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        swipeToRefresh.setOnRefreshListener(this);
        return view;
    }


    private void setData() {
        final GetReactorsService getReactorsService = new GetReactorsService(activity.getApplicationContext(), post_id, 1,unicode);
        progressBar.setVisibility(View.VISIBLE);
        // The callback can arrive after the fragment has been detached, so the isAdded check keeps
        // it from touching views then. The refresh spinner is cleared whether the load worked or
        // not, but the progress bar is hidden and the list replaced only when finished is true.
        getReactorsService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean finished) {
                if(!isAdded()){
                    return;
                }
                swipeToRefresh.setRefreshing(false);
                if (finished) {
                    progressBar.setVisibility(View.GONE);
                    reactors = getReactorsService.getReactors();
                    adapter = new ReactorsListAdapter(activity, reactors, eventId, post_id, unicode);
                    mRefreshListView.setAdapter(adapter);
                }
            }
        });
        // Without a network the request is skipped, so no callback arrives for this call.
        if (isNetworkAvailable())
            getReactorsService.execute();
    }

    @Override
    public void onRefresh() {
        setData();
        // Clears the spinner after 100 ms whether or not the reload has returned; the callback
        // clears it again when it does.
        swipeToRefresh.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeToRefresh.setRefreshing(false);
            }
        }, 100);
    }
}
