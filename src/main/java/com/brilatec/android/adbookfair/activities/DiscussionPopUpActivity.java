package com.brilatec.android.adbookfair.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.data.Question;
import com.brilatec.android.adbookfair.retrofitservices.DeleteDiscussionService;
import com.brilatec.android.adbookfair.retrofitservices.EditDiscussionVoteService;
import com.brilatec.android.adbookfair.userstatus.UserStatus;

/**
 * Dialog with one session question in full (R.string.question_key): vote or unvote it and, for my
 * own question, delete it. Returns RESULT_OK with the updated question, or with
 * R.string.question_key_delete set once it was deleted.
 */
public class DiscussionPopUpActivity extends TrackedActivity {

    private Question question;
    private TextView votes;
    private Button voteBtn;
    private boolean changed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_discussion_popup);
        question = (Question) getIntent().getSerializableExtra(getString(R.string.question_key));
        if (question == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.discussion_session)).setText(getIntent().getStringExtra("SESSION_NAME"));
        ((TextView) findViewById(R.id.discussion_author)).setText(question.getAuthor() != null ? question.getAuthor().getName() : "");
        ((TextView) findViewById(R.id.discussion_body)).setText(question.getDescription());
        votes = (TextView) findViewById(R.id.discussion_votes);
        voteBtn = (Button) findViewById(R.id.discussion_vote);
        showVotes();

        boolean isGuest = UserStatus.getInstance(this).isGuest();
        voteBtn.setVisibility(isGuest ? View.GONE : View.VISIBLE);
        voteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vote();
            }
        });
        View deleteBtn = findViewById(R.id.discussion_delete);
        boolean isAuthor = question.getAuthor() != null
                && ((BrilatecApplication) getApplication()).isLoggedInUser(question.getAuthor().getId());
        deleteBtn.setVisibility(isAuthor && !isGuest ? View.VISIBLE : View.GONE);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete();
            }
        });
        findViewById(R.id.discussion_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void showVotes() {
        votes.setText(String.valueOf(question.getVotes_count()));
        voteBtn.setSelected(question.is_voted());
    }

    private void vote() {
        if (!isNetworkAvailable()) {
            noInternetMessage();
            return;
        }
        voteBtn.setEnabled(false);
        final EditDiscussionVoteService service = new EditDiscussionVoteService(this, question.getId(), question.is_voted() ? 0 : 1);
        service.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean result) {
                voteBtn.setEnabled(true);
                if (result && service.getQuestion() != null) {
                    question = service.getQuestion();
                    changed = true;
                    showVotes();
                }
            }
        });
        service.execute();
    }

    private void delete() {
        if (!isNetworkAvailable()) {
            noInternetMessage();
            return;
        }
        DeleteDiscussionService service = new DeleteDiscussionService(this, question.getId());
        service.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean result) {
                if (result) {
                    Intent data = new Intent();
                    data.putExtra(getString(R.string.question_key), question);
                    data.putExtra(getString(R.string.question_key_delete), true);
                    setResult(Activity.RESULT_OK, data);
                    DiscussionPopUpActivity.super.finish();
                }
            }
        });
        service.execute();
    }

    @Override
    public void finish() {
        if (changed) {
            Intent data = new Intent();
            data.putExtra(getString(R.string.question_key), question);
            setResult(Activity.RESULT_OK, data);
        }
        super.finish();
    }
}
