package com.brilatec.android.adbookfair.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.data.PostTypeV2;
import com.brilatec.android.adbookfair.data.PostableType;
import com.brilatec.android.adbookfair.fragments.TrackedFragment;
import com.brilatec.android.adbookfair.photoedit.PhotoEditActivity;
import com.brilatec.android.adbookfair.retrofitservices.PostFeedService;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.util.ArrayList;

/**
 * The "poll" page of FeedActionsActivity (a fragment): a question, an optional description and
 * its options, posted as a poll (PostFeedService, poll_options[]) to the event or the session.
 * The host calls createPoll(), and hands a picked image to addAttachedImage: it goes with the poll.
 */
public class AddPollActivity extends TrackedFragment {

    private static final int MIN_OPTIONS = 2;

    public boolean fromsession;
    String eventId;
    String sessionId;
    AddPostActivity.PostListener mPostListener;
    EditText question;
    EditText description;
    LinearLayout optionsLayout;
    ImageView imagePreview;
    Bitmap bitmap;
    ProgressDialog progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventId = getActivity().getIntent().getStringExtra(getString(R.string.event_id));
        sessionId = getActivity().getIntent().getStringExtra(getString(R.string.const_session));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screen_add_poll, container, false);
        question = (EditText) view.findViewById(R.id.add_poll_question);
        description = (EditText) view.findViewById(R.id.add_poll_description);
        optionsLayout = (LinearLayout) view.findViewById(R.id.add_poll_options);
        imagePreview = (ImageView) view.findViewById(R.id.img_preview);
        for (int i = 0; i < MIN_OPTIONS; i++) {
            addOption();
        }
        view.findViewById(R.id.add_poll_add_option).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addOption();
            }
        });
        progressBar = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
        progressBar.setCancelable(false);
        progressBar.setMessage(getString(R.string.loading));
        return view;
    }

    private void addOption() {
        EditText option = new EditText(getActivity());
        option.setSingleLine(true);
        option.setHint(String.valueOf(optionsLayout.getChildCount() + 1));
        optionsLayout.addView(option, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public void setPostListener(AddPostActivity.PostListener postListener) {
        this.mPostListener = postListener;
    }

    public String checkData() {
        return question.getEditableText().toString();
    }

    public void addAttachedImage(String path) {
        Intent intent = new Intent(getActivity(), PhotoEditActivity.class);
        intent.putExtra("selectedImagePath", path);
        intent.putExtra(getString(R.string.event_id), eventId);
        getActivity().startActivityForResult(intent, 16);
    }

    public void addAttachedImage(Bitmap image, boolean fromTaken) {
        imagePreview.setImageBitmap(image);
        imagePreview.setVisibility(View.VISIBLE);
        bitmap = image;
    }

    private ArrayList<String> options() {
        ArrayList<String> options = new ArrayList<>();
        for (int i = 0; i < optionsLayout.getChildCount(); i++) {
            String option = ((EditText) optionsLayout.getChildAt(i)).getText().toString().trim();
            if (UtilFunctions.stringIsNotEmpty(option)) {
                options.add(option);
            }
        }
        return options;
    }

    public void createPoll() {
        String questionText = question.getEditableText().toString().trim();
        ArrayList<String> options = options();
        if (UtilFunctions.stringIsEmpty(questionText)) {
            question.setError(getString(R.string.field_required_msg));
            finishAttempt();
            return;
        }
        if (options.size() < MIN_OPTIONS) {
            for (int i = 0; i < optionsLayout.getChildCount(); i++) {
                EditText option = (EditText) optionsLayout.getChildAt(i);
                if (UtilFunctions.stringIsEmpty(option.getText().toString().trim())) {
                    option.setError(getString(R.string.poll_options_needed));
                    break;
                }
            }
            finishAttempt();
            return;
        }
        if (!isNetworkAvailable()) {
            finishAttempt();
            noInternetMessage();
            return;
        }
        closeKeyboard();
        progressBar.show();
        boolean onSession = UtilFunctions.stringIsNotEmpty(sessionId);
        final PostFeedService postService = new PostFeedService(getActivity(),
                onSession ? PostableType.SESSION.getValue() : PostableType.EVENT.getValue(),
                onSession ? sessionId : eventId, PostTypeV2.POLL.getValue(), questionText, options,
                description.getEditableText().toString().trim());
        if (bitmap != null) {
            postService.setImage(UtilFunctions.encodeImage(bitmap));
        }
        postService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean result) {
                if (!isAdded()) {
                    return;
                }
                progressBar.dismiss();
                finishAttempt();
                if (result && postService.getPost() != null) {
                    Intent res = new Intent();
                    res.putExtra(getString(R.string.post_id), postService.getPost().getId());
                    getActivity().setResult(Activity.RESULT_OK, res);
                    getActivity().finish();
                }
            }
        });
        postService.execute();
    }

    private void finishAttempt() {
        if (mPostListener != null) {
            mPostListener.onPostSuccess();
        }
    }
}
