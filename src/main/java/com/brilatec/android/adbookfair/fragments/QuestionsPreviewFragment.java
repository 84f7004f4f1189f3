/*
 * Decides in onCreate whether the session has ended: a questions list in the arguments marks it
 * ended and becomes the shown list. Otherwise ids and name come from the arguments or the setters,
 * and the list is fetched. onViewCreated builds the adapter that showQuestions needs, then either
 * shows the given list or calls updateQuestions. Every change to the questions field, whether from
 * the server, a new question or a returned discussion, ends in showQuestions, which rebuilds all
 * rows from the adapter. Callbacks check isAdded first because they can arrive after the fragment
 * has left its activity.
 */
package com.brilatec.android.adbookfair.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.DiscussionPopUpActivity;
import com.brilatec.android.adbookfair.activities.SessionDetailsActivity;
import com.brilatec.android.adbookfair.adapter.QuestionsPreviewAdapter;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.data.Question;
import com.brilatec.android.adbookfair.retrofitservices.AddQuestionService;
import com.brilatec.android.adbookfair.retrofitservices.GetSessionQuestions;
import com.brilatec.android.adbookfair.userstatus.UserStatus;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.util.ArrayList;

/**
 * The Q&A block of a session's details. While questions are open it lets the user ask one
 * (AddQuestionService) and lists the session's questions by votes (GetSessionQuestions); for an
 * ended session it shows the questions it was given (R.string.const_session_questions) and takes
 * no new ones. A question opens DiscussionPopUpActivity, whose result updates or removes it.
 */
public class QuestionsPreviewFragment extends TrackedFragment implements QuestionsPreviewAdapter.QuestionClickListener {

    /**
     * Sent with each new question, together with the session id, to AddQuestionService.
     */
    private static final String DISCUSSION_TYPE = "AgendaSession";

    private String eventId;
    private String sessionId;
    private String sessionName;
    private boolean ended;
    /**
     * Starts empty and is replaced whole by the arguments' list or the server's; onActivityResult
     * edits it in place.
     */
    private ArrayList<Question> questions = new ArrayList<>();
    private QuestionsPreviewAdapter adapter;

    private LinearLayout listLayout;
    private TextView emptyText;
    private EditText questionInput;
    private Button askBtn;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            eventId = args.getString(getString(R.string.event_id));
            sessionId = args.getString(getString(R.string.const_session));
            sessionName = args.getString(getString(R.string.const_session_name));
            // The key's presence alone marks the session ended; an empty list still counts.
            if (args.containsKey(getString(R.string.const_session_questions))) {
                ended = true;
                questions = (ArrayList<Question>) args.getSerializable(getString(R.string.const_session_questions));
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screen_questions_preview, container, false);
        listLayout = (LinearLayout) view.findViewById(R.id.questions_preview_list);
        emptyText = (TextView) view.findViewById(R.id.questions_preview_empty);
        questionInput = (EditText) view.findViewById(R.id.questions_preview_input);
        askBtn = (Button) view.findViewById(R.id.questions_preview_ask);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new QuestionsPreviewAdapter(getActivity(), R.layout.screen_question_preview_row, questions, eventId, ended);
        adapter.setOnQuestionClickListener(this);

        // Guests and ended sessions get no ask row; the button's listener is still attached below.
        boolean canAsk = !ended && !UserStatus.getInstance(getActivity()).isGuest();
        view.findViewById(R.id.questions_preview_ask_layout).setVisibility(canAsk ? View.VISIBLE : View.GONE);
        askBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askQuestion();
            }
        });
        if (ended) {
            showQuestions();
        } else {
            updateQuestions();
        }
    }

    /**
     * When the fragment has arguments, onCreate overwrites these fields with the argument values,
     * null for missing keys, so values set here before onCreate are lost in that case.
     */
    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    /**
     * Reloads the session's questions from the server.
     */
    public void updateQuestions() {
        // Returns quietly when detached or offline, leaving the current list on screen.
        if (!isAdded() || !isNetworkAvailable()) {
            return;
        }
        // The empty third argument is passed to the service as is.
        final GetSessionQuestions service = new GetSessionQuestions(getActivity(), sessionId, "");
        service.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean result) {
                // The response can arrive after the fragment left its activity, so isAdded is
                // checked again before touching views.
                if (isAdded() && result && service.getQuestions() != null) {
                    questions = service.getQuestions();
                    showQuestions();
                }
            }
        });
        service.execute();
    }

    private void showQuestions() {
        // Every row is built at once through adapter.getView with no recycled view and added to
        // the LinearLayout, so n questions give n child views.
        adapter.setItems(questions);
        listLayout.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            listLayout.addView(adapter.getView(i, null, listLayout));
        }
        if (questions.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
            // An ended session shows no_question_yet_title, an open one question_empty_be_first.
            emptyText.setText(ended ? R.string.no_question_yet_title : R.string.question_empty_be_first);
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    private void askQuestion() {
        // Trimmed first, so input of only spaces sends nothing.
        String body = questionInput.getText().toString().trim();
        if (UtilFunctions.stringIsEmpty(body)) {
            return;
        }
        if (!isNetworkAvailable()) {
            noInternetMessage();
            return;
        }
        closeKeyboard();
        // Disabled while the request runs so a second tap cannot send the question twice; the
        // callback re-enables it on success and failure alike while attached.
        askBtn.setEnabled(false);
        AddQuestionService service = new AddQuestionService(getActivity(), DISCUSSION_TYPE, sessionId, body);
        service.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean result) {
                if (!isAdded()) {
                    return;
                }
                askBtn.setEnabled(true);
                if (result) {
                    // On success the input is cleared and the list is reloaded from the server
                    // rather than updated locally.
                    questionInput.setText("");
                    updateQuestions();
                }
            }
        });
        service.execute();
    }

    /**
     * Started from the session details fragment, which hands the result back here.
     */
    @Override
    public void onQuestionClick(Question question) {
        Intent intent = new Intent(getActivity(), DiscussionPopUpActivity.class);
        intent.putExtra(getString(R.string.question_key), question);
        intent.putExtra(getString(R.string.const_session), sessionId);
        intent.putExtra(getString(R.string.event_id), eventId);
        // This key is a literal, unlike the other extras, which use string resources.
        intent.putExtra("SESSION_NAME", sessionName);
        Fragment parent = getParentFragment();
        if (parent != null) {
            parent.startActivityForResult(intent, SessionDetailsActivity.QNA_RESULT_ACTIVITY);
        } else {
            // Without a parent fragment the result comes back to this fragment's own
            // onActivityResult.
            startActivityForResult(intent, SessionDetailsActivity.QNA_RESULT_ACTIVITY);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, any result other than RESULT_OK and a missing Intent are all
        // ignored.
        if (requestCode != SessionDetailsActivity.QNA_RESULT_ACTIVITY || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Question returned = (Question) data.getSerializableExtra(getString(R.string.question_key));
        if (returned == null) {
            return;
        }
        // A missing delete flag reads as false, so the returned question replaces the stored one.
        boolean deleted = data.getBooleanExtra(getString(R.string.question_key_delete), false);
        for (int i = 0; i < questions.size(); i++) {
            // Only the first question with a matching id is changed; with no match the list stays
            // as it was and the rows are still rebuilt.
            if (questions.get(i).getId().equals(returned.getId())) {
                if (deleted) {
                    questions.remove(i);
                } else {
                    questions.set(i, returned);
                }
                break;
            }
        }
        showQuestions();
    }
}
