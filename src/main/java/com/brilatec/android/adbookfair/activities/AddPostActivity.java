package com.brilatec.android.adbookfair.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.data.PostTypeV2;
import com.brilatec.android.adbookfair.data.PostableType;
import com.brilatec.android.adbookfair.fragments.TrackedFragment;
import com.brilatec.android.adbookfair.retrofitservices.PostFeedService;
import com.brilatec.android.adbookfair.util.ImageHelper;
import com.brilatec.android.adbookfair.util.UtilFunctions;

/**
 * The "post" page of FeedActionsActivity (a fragment): text, an optional image and an optional
 * link to a session, posted to the event's timeline (or the session's) through PostFeedService.
 * The host calls post(), setSessionText() with the session picked in LinkToSessionSearchActivity
 * (request 17) and addAttachedImage() with a picked or edited image.
 */
public class AddPostActivity extends TrackedFragment {

    /**
     * Told when a post attempt is over, so the host can enable its "done" button again.
     */
    public interface PostListener {
        void onPostSuccess();
    }

    private static final int LINK_SESSION_REQUEST = 17;

    public boolean fromsession;
    String eventId;
    String sessionId;
    private String postId;
    PostListener mPostListener;
    EditText msg;
    TextView sessionText;
    ImageView imagePreview;
    TextView deleteImage;
    Bitmap bitmap;
    boolean _taken;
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
        View view = inflater.inflate(R.layout.screen_add_post, container, false);
        msg = (EditText) view.findViewById(R.id.add_post_text);
        sessionText = (TextView) view.findViewById(R.id.add_post_session);
        imagePreview = (ImageView) view.findViewById(R.id.add_post_image);
        deleteImage = (TextView) view.findViewById(R.id.add_post_delete_image);
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _taken = false;
                bitmap = null;
                imagePreview.setImageBitmap(null);
                imagePreview.setVisibility(View.GONE);
                deleteImage.setVisibility(View.GONE);
            }
        });
        // A post written from a session belongs to that session; otherwise a session can be linked.
        if (fromsession && UtilFunctions.stringIsNotEmpty(sessionId)) {
            sessionText.setText(getActivity().getIntent().getStringExtra(getString(R.string.session_name)));
        } else {
            sessionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), LinkToSessionSearchActivity.class);
                    intent.putExtra(getString(R.string.event_id), eventId);
                    getActivity().startActivityForResult(intent, LINK_SESSION_REQUEST);
                }
            });
        }
        progressBar = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
        progressBar.setCancelable(false);
        progressBar.setMessage(getString(R.string.loading));
        return view;
    }

    public void setPostListener(PostListener postListener) {
        this.mPostListener = postListener;
    }

    public void setSessionText(String sessionName, String sessionId) {
        this.sessionId = sessionId;
        sessionText.setText(sessionName);
    }

    public String checkData() {
        return msg.getEditableText().toString();
    }

    /**
     * A photo taken with the camera: decoded from its path and shown.
     */
    public void addAttachedImage(String path) {
        Bitmap image = BitmapFactory.decodeFile(path);
        if (image != null) {
            addAttachedImage(image, true);
        }
    }

    public void addAttachedImage(Bitmap image, boolean fromTaken) {
        imagePreview.setImageBitmap(ImageHelper.getRoundedCornerBitmap(image, 20));
        imagePreview.setVisibility(View.VISIBLE);
        deleteImage.setVisibility(View.VISIBLE);
        bitmap = image;
        _taken = fromTaken || image != null;
    }

    public void post() {
        String text = msg.getEditableText().toString().trim();
        if (UtilFunctions.stringIsEmpty(text) && bitmap == null) {
            finishAttempt();
            return;
        }
        if (!isNetworkAvailable()) {
            finishAttempt();
            noInternetMessage();
            return;
        }
        int shareToSocial = 0;
        FeedActionsActivity host = (FeedActionsActivity) getActivity();
        boolean shareToFB = host.facebookSwitch != null && host.facebookSwitch.isChecked();
        boolean shareToTwitter = host.twitterSwitch != null && host.twitterSwitch.isChecked();
        if (shareToFB) {
            shareToSocial = shareToTwitter ? 3 : 1;
        } else if (shareToTwitter) {
            shareToSocial = 2;
        }

        closeKeyboard();
        progressBar.show();
        final PostFeedService postService;
        if (UtilFunctions.stringIsNotEmpty(sessionId)) {
            postService = new PostFeedService(getActivity(), PostableType.SESSION.getValue(), sessionId,
                    PostTypeV2.POST.getValue(), text);
        } else {
            postService = new PostFeedService(getActivity(), PostableType.EVENT.getValue(), eventId,
                    PostTypeV2.POST.getValue(), text);
        }
        if (shareToSocial > 0) {
            postService.setSocial(shareToSocial);
        }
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
                if (result && postService.getPost() != null) {
                    postId = postService.getPost().getId();
                    postedSuccessfully();
                } else {
                    finishAttempt();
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

    private void postedSuccessfully() {
        finishAttempt();
        Intent res = new Intent();
        res.putExtra(getString(R.string.post_id), postId);
        getActivity().setResult(Activity.RESULT_OK, res);
        getActivity().finish();
    }
}
