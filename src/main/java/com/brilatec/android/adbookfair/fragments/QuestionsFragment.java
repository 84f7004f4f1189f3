/*
 * Shows the discussion questions of one session in a RecyclerView, loads more pages as the user
 * scrolls, and keeps the list current from live socket.io updates. onCreateView reads the event
 * and session ids, and initViews then fetches the first page with callQuestions. That fetch, the
 * next-page loads, removeQuestion and updateQuestionInRunTime all change the shared questions
 * list, and setQuestions or postAndNotifyAdapter then redraw it on the UI thread. The socket is
 * built in onCreateView, connected in onResume and disconnected in onPause, and it subscribes to
 * the session channel each time it connects. Tapping a question opens a popup activity whose
 * result replaces or removes that question, and a delete click asks for confirmation and removes
 * the question once the server reports success.
 */
package com.brilatec.android.adbookfair.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.DiscussionPopUpActivity;
import com.brilatec.android.adbookfair.adapter.QuestionListAdapter;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.data.Question;
import com.brilatec.android.adbookfair.data.User;
import com.brilatec.android.adbookfair.io.ServiceGenerator;
import com.brilatec.android.adbookfair.retrofitservices.DeleteDiscussionService;
import com.brilatec.android.adbookfair.retrofitservices.GetSessionQuestions;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.google.gson.GsonBuilder;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 *
 * this fragment represents the list of questions per session
 */

public class QuestionsFragment extends TrackedFragment implements QuestionListAdapter.QuestionClickListener, QuestionListAdapter.DeleteQuestionClickListener{

    /**
     * The scroll listener only asks for another page once at least this many items are loaded, so
     * a shorter list is treated as complete. In this class the value is never sent to the service.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * Android needs a public no-argument constructor to re-create a fragment, so the ids come from
     * arguments, saved state or the setters instead.
     */
    public QuestionsFragment() {
    }

    protected Activity activity;
    /**
     * Read in onCreateView, where a saved state or arguments bundle overwrites any value given
     * through setEventId or setSessionId.
     */
    protected String eventId;
    protected String sessionId;
    String sessionName;
    LinearLayout emptyView;
    /**
     * The list shown on screen and handed to the adapter; fetches, deletions and live socket
     * updates all change it in place.
     */
    ArrayList<Question> questions = new ArrayList<>();
    RecyclerView recyclerViewList;
    /**
     * When true, fetches are filtered by the logged-in user's id, live questions from other
     * authors are ignored, and the empty view shows different texts.
     */
    boolean isYoursQuestions=false;
    QuestionListAdapter questionListAdapter;
    LinearLayoutManager layoutManager;
    ProgressBar progressBar;
    /**
     * Spinner shown for a fetch only while the bottom paging bar is hidden, so it covers first
     * loads and refreshes.
     */
    ProgressBar loader;
    /**
     * Set by loadMoreItems and cleared by hideProgressBar in the fetch callback, so scrolling
     * cannot start a second page request while one is pending.
     */
    boolean isLoading=false;
    /**
     * Only replaced when callQuestions gets a non-empty sort, and it decides both the local sort
     * order and where live questions are inserted.
     */
    String sortBy=GetSessionQuestions.VOTE_COUNT;
    /**
     * Reset to 1 on each clearing load and raised by one for each next-page request made while the
     * list is non-empty.
     */
    int pageNumber=1;
    User user;

    Typeface font;

    /**
     * Socket event name for this session, built in onCreateView and used in onConnect.
     */
    String channelName;
    BrilatecApplication app;

    /**
     * Scan position for updateQuestionInRunTime.
     */
    int index;

    /**
     * Saved state wins over arguments, so the ids survive re-creation even when the arguments
     * change.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        activity = getActivity();
        user = ((BrilatecApplication) getActivity().getApplication()).getLoggedInUser();
        Bundle arguments = getArguments();
        if (savedInstanceState != null) {
            eventId = savedInstanceState.getString(activity.getString(R.string.event_id));
            sessionId = savedInstanceState.getString(getString(R.string.const_session));
            sessionName = savedInstanceState.getString(getString(R.string.const_session_name));
            isYoursQuestions = savedInstanceState.getBoolean(getString(R.string.is_yours_questions));

        } else if (arguments != null) {
            eventId = arguments.getString(activity.getString(R.string.event_id));
            sessionId = arguments.getString(getString(R.string.const_session));
            sessionName = arguments.getString(getString(R.string.const_session_name));
            isYoursQuestions = arguments.getBoolean(getString(R.string.is_yours_questions));
        }
        Log.d("session_id",sessionId);

        // For session id 42 this gives the channel agenda_session_42_discussions.
        channelName = "agenda_session_"+sessionId+"_discussions";
        app = (BrilatecApplication) getActivity().getApplicationContext();



        // With a null parent, the layout params of the root view are not applied from a container.
        View view = LayoutInflater.from(activity).inflate(R.layout.question_fragment_layout, null);
        // initViews also starts the first page fetch.
        initViews(view);

        // The socket must exist before onResume calls connect, which this ordering ensures because
        // onCreateView runs first.
        listeningOnSession();
        return view;
    }

    /**
     * Creates the socket client and registers only the lifecycle handlers; the session channel
     * handler is added in onConnect. If the server URL cannot be parsed, the stack trace is
     * printed and a short toast is shown.
     */
    private void listeningOnSession() {
        try {
            socket=IO.socket(ServiceGenerator.SERVER_URL);
            socket
                    .on(Socket.EVENT_CONNECT, onConnect)
                    .on(Socket.EVENT_DISCONNECT, onDisConnect)
                    .on(Socket.EVENT_CONNECT_TIMEOUT,onTimeOut);

        } catch (URISyntaxException e) {
            e.printStackTrace();
            Toast.makeText(activity,"exp", Toast.LENGTH_SHORT).show();
        }
    }



    private void initViews(View view) {
        emptyView = (LinearLayout) view.findViewById(R.id.questions_empty_view);
        TextView emptyHeaderText = (TextView) view.findViewById(R.id.emptyViewHeaderText);
        TextView emptyBodyText = (TextView) view.findViewById(R.id.emptyViewBodyText);
        loader = (ProgressBar) view.findViewById(R.id.questions_fragment_progress);
        recyclerViewList=(RecyclerView)view.findViewById(R.id.recycler_view);
        progressBar=(ProgressBar)view.findViewById(R.id.progressBar1);
        recyclerViewList.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerViewList.setLayoutManager(layoutManager);
        // Drives paging through loadMoreItems.
        recyclerViewList.addOnScrollListener(recyclerViewOnScrollListener);

        if (isYoursQuestions) {
            emptyHeaderText.setText(getResources().getString(R.string.question_empty));
            emptyBodyText.setText(getResources().getString(R.string.question_empty_be_first));
        } else {
            emptyHeaderText.setText(getResources().getString(R.string.no_question_yet_title));
            emptyBodyText.setText(getResources().getString(R.string.no_question_yet_body));
        }

        // The adapter is built once per fragment instance, and this fragment handles both question
        // clicks and delete clicks.
        if (questionListAdapter==null) {
            questionListAdapter = new QuestionListAdapter(getActivity(), R.layout.item_question_layout_row, questions, eventId, sessionId, sessionName);
            recyclerViewList.setAdapter(questionListAdapter);
            questionListAdapter.setOnQuestionClickListener(this);
            questionListAdapter.setOnDeleteQuestionClickListener(this);
        }
        // A LightingColorFilter with multiplier 0xFF000000 zeroes the drawable's own RGB and adds
        // the theme color, which paints the spinner in that color while keeping its alpha. Older
        // releases use a PorterDuff multiply instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            progressBar.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(0xFF000000, getResources().getColor(R.color.theme1)));
            loader.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(0xFF000000, getResources().getColor(R.color.theme1)));
        } else {
            progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.theme1), PorterDuff.Mode.MULTIPLY);
            loader.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.theme1), PorterDuff.Mode.MULTIPLY);

        }
        // First load: it clears the list and starts again from page 1 with the current sort.
        callQuestions(sortBy,true);
    }

    /**
     * Writes the four keys that onCreateView reads back first on re-creation.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        bundle.putString(getString(R.string.event_id), eventId);
        bundle.putString(getString(R.string.const_session), sessionId);
        bundle.putString(getString(R.string.const_session_name), sessionName);
        bundle.putBoolean(getString(R.string.is_yours_questions), isYoursQuestions);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each connect fires onConnect, which subscribes to the session channel again.
        socket.connect();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Live updates stop while the fragment is paused; changes made meanwhile appear only after
        // a refresh.
        socket.disconnect();
    }

    /**
     * Requests the next page when the last item comes into view. For example, with 20 items, 6
     * visible and the first visible at 14, 6 + 14 >= 20, so it loads; with only 15 items nothing
     * happens because 15 < PAGE_SIZE.
     */
    private RecyclerView.OnScrollListener recyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();

            if (!isLoading) {

                if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                    // A negative first position means no child is laid out yet, so that case is
                    // excluded.
                    if ((pastVisiblesItems >= 0 ) && totalItemCount >= PAGE_SIZE ) {
                        loadMoreItems();
                    }
                }
            }
        }


    };

    /**
     * isLoading must be set before the request so that further scroll events during the fetch do
     * nothing. Showing the bottom bar also keeps callQuestions from showing the loader.
     */
    private void loadMoreItems() {
        isLoading = true;
        showProgressBar();
        callQuestions(sortBy,false);
    }

    /**
     * Fetches questions and merges them into the list; clear=true starts over at page 1, and
     * clear=false asks for the page after the last loaded item. It does nothing once the fragment
     * is detached.
     */
    private void callQuestions(String sort,boolean clear){
        if(isAdded()) {
            final GetSessionQuestions getSessionQuestionsService = new GetSessionQuestions(getActivity(), sessionId, "");
            if(isYoursQuestions) {
                getSessionQuestionsService.setUserId(user.getId());
            }
            // An empty sort keeps the previous sortBy, while a non-empty one becomes the new
            // current sort.
            if(UtilFunctions.stringIsNotEmpty(sort)) {
                getSessionQuestionsService.setSortBy(sort);
                sortBy=sort;
            }


            if(clear) {
                // The list is emptied before the request goes out, and the adapter is told only in
                // the callback through setQuestions.
                questions.clear();
                pageNumber=1;
            }else{
                // The next page is keyed by the last item's creation timestamp and the raised page
                // number, so from page 1 it asks for page "2". With an empty list neither is set
                // and the request looks like a first load.
                if(!questions.isEmpty()) {
                    getSessionQuestionsService.setSince(questions.get(questions.size()-1).getCreated_at_timestamp());
                    pageNumber = pageNumber + 1;
                    getSessionQuestionsService.setPage(""+pageNumber);
                }
            }

            // A page load shows the bottom bar and a full load shows the loader, so only one
            // spinner appears.
            if(progressBar!=null && progressBar.getVisibility() != View.VISIBLE){
                if(loader!=null) {
                    loader.setVisibility(View.VISIBLE);
                }
            }

            getSessionQuestionsService.execute();
            getSessionQuestionsService.setTaskCallbackListener(new TaskCallBack() {
                @Override
                public void TaskCallBack(boolean success) {
                    // A late result is dropped once the fragment has left its activity.
                    if(!isAdded())
                        return;

                    // Also clears isLoading on failure, so a later scroll can try again.
                    hideProgressBar();

                    if(success) {
                        // New results are appended after the items already loaded.
                        questions.addAll(getSessionQuestionsService.getQuestions());

                        // A LinkedHashSet removes duplicates and keeps the first copy in its
                        // original order. What counts as a duplicate depends on how Question
                        // defines equality.
                        Set<Question> hs = new LinkedHashSet<>();
                        for (Question question : questions) {
                            hs.add(question);                                                                                    }
                        questions.clear();
                        questions.addAll(hs);
                        // The whole merged list is sorted again, newest first when sorting by
                        // creation time. Any sort other than creation time, vote count or null
                        // keeps the merged order.
                        if(sortBy!=null && sortBy.equals(GetSessionQuestions.CREATED_AT)){
                            Collections.sort(questions, new Comparator<Question>()
                            {
                                /*
                                 * This comparator sorts questions in desc order
                                 */
                                public int compare(Question s1, Question s2)
                                {
                                    return   s2.getCreatedDate().compareTo(s1.getCreatedDate());
                                }
                            });
                        }else if(sortBy==null ||sortBy.equals(GetSessionQuestions.VOTE_COUNT)){
                            Collections.sort(questions, new Comparator<Question>()
                            {
                                /*
                                 * This comparator sorts questions in desc order
                                 */
                                public int compare(Question s1, Question s2)
                                {
                                    // Highest vote count comes first.
                                    return   s2.getVotes_count()-s1.getVotes_count();
                                }
                            });
                        }
                    }
                    // Runs on failure too, so an empty list after a failed load shows the empty
                    // view.
                    setQuestions();
                }
            });
        }

    }

    /**
     * Switches between the empty view and the list, then gives the current list to the adapter and
     * redraws every row.
     */
    private void setQuestions(){
        if(questions.isEmpty()){
            recyclerViewList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        else {

            emptyView.setVisibility(View.GONE);
            recyclerViewList.setVisibility(View.VISIBLE);
            if(questionListAdapter==null) {
                questionListAdapter = new QuestionListAdapter(getActivity(), R.layout.item_question_layout_row, questions, eventId, sessionId, sessionName);
                questionListAdapter.setOnQuestionClickListener(this);
                questionListAdapter.setOnDeleteQuestionClickListener(this);
                recyclerViewList.setAdapter(questionListAdapter);
            }
            // Discards recycled row views so no old holder is reused for the refreshed rows.
            recyclerViewList.getRecycledViewPool().clear();
            questionListAdapter.notifyDataSetChanged();
            questionListAdapter.setItems(questions);
            questionListAdapter.notifyDataSetChanged();
        }

    }

    /**
     * onCreateView overwrites this value whenever saved state or arguments exist.
     */
    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }



    /**
     * Reloads from page 1; a null or empty sort reloads with the current sort.
     */
    public void refreshQuestions(String sortBy) {
        if (UtilFunctions.stringIsNotEmpty(sortBy)) {
            callQuestions(sortBy,true);
        } else {
            callQuestions(this.sortBy,true);
        }

    }

    @Override
    public void onQuestionClick(Question question) {
        Intent discussionPopUpIntent=new Intent(getActivity(), DiscussionPopUpActivity.class);
        discussionPopUpIntent.putExtra(getString(R.string.question_key), question);
        discussionPopUpIntent.putExtra(getString(R.string.const_session),sessionId);
        discussionPopUpIntent.putExtra(getString(R.string.event_id),eventId);
        discussionPopUpIntent.putExtra("SESSION_NAME",sessionName);
        // Request code 123 is the one onActivityResult checks.
        startActivityForResult(discussionPopUpIntent,123);
    }

    /**
     * Applies the theme tint again and shows the bottom paging spinner.
     */
    private void showProgressBar() {
        if(progressBar!=null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                progressBar.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(0xFF000000, getResources().getColor(R.color.theme1)));
            } else {
                progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.theme1), PorterDuff.Mode.MULTIPLY);
            }
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ends a load: it clears isLoading and hides both spinners.
     */
    private void hideProgressBar() {
        isLoading = false;
        if(progressBar!=null) {
            progressBar.setVisibility(View.GONE);
        }
        if(loader!=null) {
            loader.setVisibility(View.GONE);
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only acts on the popup's OK result. With the delete flag present and true, the question
        // is removed; with the flag present and false, nothing changes; without the flag, the
        // returned question replaces the local one with the same id.
        if (requestCode == 123) {
            if (resultCode == Activity.RESULT_OK) {
               final Question returnedQuestion = (Question) data.getSerializableExtra(getString(R.string.question_key));
                if (data.getExtras().containsKey(getString(R.string.question_key_delete))) {
                    if (data.getBooleanExtra(getString(R.string.question_key_delete), false)) {
                        removeQuestion(returnedQuestion.getId());
                    }
                } else {

                    if(isAdded()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Data must not change while the RecyclerView is computing a
                                // layout, so in that case it falls back to a deferred full refresh
                                // through postAndNotifyAdapter.
                                if(!recyclerViewList.isComputingLayout()) {
                                    if (findItemPositionById(returnedQuestion.getId()) != -1) {
                                        questionListAdapter.notifyItemChanged(findItemPositionById(returnedQuestion.getId()), returnedQuestion);
                                        questions.set(findItemPositionById(returnedQuestion.getId()), returnedQuestion);

                                        int index = findItemPositionById(returnedQuestion.getId());

                                        questions.set(index, returnedQuestion);
                                        questionListAdapter.notifyDataSetChanged();
                                    }
                                }else{
                                        postAndNotifyAdapter();
                                }
                            }
                        });
                    }


                }
            }
        }
    }


    /**
     * Confirms first, then deletes on the server. The question is removed locally only when the
     * service reports success, and with no network a no-internet message is shown instead.
     */
    @Override
    public void onDeleteQuestionClick(final Question question) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getActivity().getString(R.string.question_delete_conf))
                .setPositiveButton(getActivity().getString(R.string.delete), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        final DeleteDiscussionService deleteDiscussionService = new DeleteDiscussionService(getActivity(), question.getId());
                        // The callback is registered before execute so that the result is not
                        // missed.
                        deleteDiscussionService.setTaskCallbackListener(new TaskCallBack() {
                            @Override
                            public void TaskCallBack(boolean result) {
                                if (!isAdded())
                                    return;

                                if (result) {
                                    removeQuestion(question.getId());
                                }

                            }
                        });

                        if(UtilFunctions.isNetworkAvailable(getActivity())) {
                            deleteDiscussionService.execute();
                        }else{
                            UtilFunctions.noInternetMessage(getActivity());
                        }
                    }
                })
                .setNegativeButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    /**
     * Linear scan that returns the index of the first question with the id, or -1 if there is
     * none.
     */
    private int findItemPositionById(String id){
        for(int x= 0 ; x < questions.size() ; x++){
            if (questions.get(x).getId().equals(id)){
                return x;
            }
        }
        return -1;
    }

    /**
     * Removal runs on the UI thread; setQuestions afterwards shows the empty view if the last
     * item went.
     */
    private void removeQuestion(final String id){
        if(isAdded()) {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The index is looked up when the runnable runs, so it matches the list at
                        // that moment rather than when the removal was posted.
                        int index=findItemPositionById(id);

                        if (index != -1) {
                            questions.remove(index);
                            // The row is removed with an animation, and setQuestions then does a
                            // full refresh and shows the empty view if needed.
                            questionListAdapter.notifyItemRemoved(index);
                        }
                        setQuestions();
                    }
                });
        }

    }




//***************************************************************Runtime*****************************************************************************************
    Socket socket;

    /**
     * Only logs; a disconnect does not change the list.
     */
    private Emitter.Listener onDisConnect=new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.d("socket","OnDisConnect");
        }
    };
    private Emitter.Listener onTimeOut=new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.d("socket","TimeOut");

        }
    };

    /**
     * Receives one question as a JSONObject in the first argument on the socket's own thread, then
     * moves the work to the UI thread through the stored activity.
     */
    private Emitter.Listener onSessionQuestionUpdate=new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.d("socket","onSessionQuestionUpdate");
            final JSONObject jakuarObject = (JSONObject) args[0];
            Log.i("discussionSocketList",jakuarObject.toString());

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateQuestionInRunTime(jakuarObject);
                }
            });
        }
    };

    /**
     * Each connect fires this handler, and the session channel is subscribed here rather than when
     * the socket is created.
     */
    private Emitter.Listener onConnect=new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.d("socket","OnConnect");
            // drop the listener from an earlier connection so each update is handled once
            socket.off(channelName, onSessionQuestionUpdate);
            socket.on(channelName, onSessionQuestionUpdate);
        }
    };

    /**
     * Applies one live question. A known question is either removed, if it has a deletion time, or
     * has its votes and status updated. An unknown question is inserted only where it fits inside
     * the loaded range for the current sort, and otherwise it is dropped.
     */
    private void updateQuestionInRunTime(JSONObject question){
        final Question questionObj=  new GsonBuilder().create()
                .fromJson(question.toString(), Question.class);

        // Index is a field, not a local, and is reset here because this runs on the UI thread
        // for every update.
        index=0;


        while (index<questions.size()){
            if(questions.get(index).getId().equals(questionObj.getId())){
                        if(UtilFunctions.stringIsNotEmpty(questionObj.getDeleted_at())){
                            removeQuestion(questions.get(index).getId());

                            return;
                        }else{
                            if(isAdded()) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!recyclerViewList.isComputingLayout()) {
                                            if (findItemPositionById(questionObj.getId()) != -1) {
                                                // The position is looked up again on the UI thread;
                                                // only votes and status are copied over.
                                                questions.get(findItemPositionById(questionObj.getId())).setVotes_count(questionObj.getVotes_count());
                                                questions.get(findItemPositionById(questionObj.getId())).setStatus(questionObj.getStatus());

                                                questionListAdapter.notifyDataSetChanged();
                                            }
                                        } else
                                            postAndNotifyAdapter();
                                    }
                                });
                                return;
                            }
                        }

            }
            index++;
        }

        // A deletion for a question that is not loaded needs no change.
        if(!UtilFunctions.stringIsEmpty(questionObj.getDeleted_at())){
            return;
        }

        // In the user's own list, questions by other authors are not shown.
        if(isYoursQuestions&&!loggedInUser(questionObj)){
            return;
        }

        // With creation-time sorting, a new question goes to the top only if it is strictly newer
        // than the current first item. An older one, or one with an equal time, is dropped because
        // it belongs further down the loaded range.
        if(sortBy!=null &&sortBy.equals(GetSessionQuestions.CREATED_AT)) {
            if(questions.isEmpty()){
                if(isAdded()) {
                    questions.add(questionObj);
                    postAndNotifyAdapter();
                }
                return;
            }else{
                if(isAfterTime(questions.get(0).getCreatedDate(),questionObj.getCreatedDate())){
                    if(isAdded()) {
                        questions.add(0, questionObj);
                        postAndNotifyAdapter();
                    }
                    return;
                }else{
                    return;
                }

            }

        }else{
            // Every sort other than creation time, including null, places the question by vote
            // count.
            if(questions.isEmpty()){
                if(isAdded()) {
                    questions.add(questionObj);
                    postAndNotifyAdapter();
                }
                return;
            }else{
                // If the last loaded item has at least as many votes, the question is not added,
                // because it would sort after everything loaded. With 10, 7, 3 loaded, a new
                // question with 3 or 2 votes is dropped.
                int lastItemVoteCount=questions.get(questions.size()-1).getVotes_count();
                if(lastItemVoteCount>= questionObj.getVotes_count()){
                    return;
                }else{
                    // Walks up from the second-to-last item and inserts right after the first item
                    // with at least as many votes, so ties keep older items first; with 10, 7, 3
                    // and a new 5 it lands after 7. If every item has fewer votes, it goes first.
                    for(int i=questions.size()-2;i>=0;i--){
                        if(questions.get(i).getVotes_count()>= questionObj.getVotes_count()){
                            if(isAdded()) {
                                questions.add(i + 1, questionObj);
                                postAndNotifyAdapter();
                            }
                            return;
                        }
                    }
                    if(isAdded()) {
                        questions.add(0, questionObj);
                        postAndNotifyAdapter();
                    }
                }
            }
        }


    }

    /**
     * Returns false for a missing question or author; otherwise the application decides by the
     * author's id.
     */
    private boolean loggedInUser(Question question){
        if(question==null||question.getAuthor()==null){
            return false;
        }

        return app.isLoggedInUser(question.getAuthor().getId());

    }

    /**
     * True only when endTime is strictly later than startTime; equal times give false.
     */
    public boolean isAfterTime(Date startTime, Date endTime) {

        return endTime.after(startTime);

    }

    /**
     * Posts setQuestions to the UI thread and posts itself again while the RecyclerView is
     * mid-layout, so the refresh waits until the layout has finished.
     */
    protected void postAndNotifyAdapter() {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (!recyclerViewList.isComputingLayout()) {
                    setQuestions();
                } else {
                    postAndNotifyAdapter();
                }
            }
        });
    }

    /**
     * Returns the fragment's own list, so changes made by callers show up on the next refresh.
     */
    public ArrayList<Question> getQuestions(){
        return questions;
    }
}
