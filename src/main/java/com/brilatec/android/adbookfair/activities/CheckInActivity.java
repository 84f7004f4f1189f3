/*
 * Composes a check-in post for an event, or for a session when the launching intent carries a
 * session id, with an optional message and image, then sends it through PostFeedService. onCreate
 * reads the ids and logged-in user, and onCreateView inflates the layout and wires views and the
 * Facebook share dialog through init, then fills the title from cached event data. The host
 * FeedActionsActivity calls post() and addAttachedImage and supplies the social switches. The
 * bitmap, _taken, shareToSocial and postId fields carry state from attaching and posting through
 * to the Facebook share and the final result sent back to the activity.
 */
package com.brilatec.android.adbookfair.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.data.EventApiV2;
import com.brilatec.android.adbookfair.data.PostTypeV2;
import com.brilatec.android.adbookfair.data.PostableType;
import com.brilatec.android.adbookfair.data.User;
import com.brilatec.android.adbookfair.fragments.TrackedFragment;
import com.brilatec.android.adbookfair.photoedit.PhotoEditActivity;
import com.brilatec.android.adbookfair.retrofitservices.GetEventsServiceApiV2;
import com.brilatec.android.adbookfair.retrofitservices.PostFeedService;
import com.brilatec.android.adbookfair.util.ImageHelper;
import com.brilatec.android.adbookfair.util.MixpanelUtil;
import com.brilatec.android.adbookfair.util.TrackingUtils;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CheckInActivity extends TrackedFragment {
    String eventId;
    String sessionId;
    private String postId;
    /**
     * Notified from checkinPostedSuccssfully, and also when posting fails or no network is
     * available; it may be null, so every call is guarded.
     */
    AddPostActivity.PostListener mPostListener;
    @Nullable
    Typeface font;
    @Nullable EventApiV2 eventBasic;
    @Nullable
    EditText msg;
    @Nullable
    TextView checkIcon, checkTitle;
    @Nullable ScrollView parent;
    public boolean fromsession;
    ShareDialog shareDialog;
    DisplayImageOptions circleOptions;
    User user;
    ImageLoader imageLoader;
    @Nullable ImageView userImage;
    @Nullable TextView userName;
    private CallbackManager callbackManager;
    @Nullable protected ImageView imagePreview;
    TextView deleteImage;
    /**
     * The original attached image, kept for upload and for the Facebook photo share; the preview
     * shows a rounded copy instead.
     */
    Bitmap bitmap;
    /**
     * Decides whether post() encodes and uploads the bitmap; set from the fromTaken flag in
     * addAttachedImage and cleared by the delete button.
     */
    boolean _taken;
    /**
     * Encodes the social switches: 0 none, 1 Facebook only, 2 Twitter only, 3 both; post() only
     * ever raises it from 0.
     */
    int shareToSocial = 0;
    ProgressDialog progressBar;
    protected ProgressDialog dialog;

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Both ids come from the host activity's intent, so the fragment expects to be attached
        // when it is created; sessionId may be absent.
        eventId = getActivity().getIntent().getStringExtra(getString(R.string.event_id));
        sessionId = getActivity().getIntent().getStringExtra(getString(R.string.const_session));
        font = Typeface.createFromAsset(getActivity().getAssets(), "fontawesome-webfont.ttf");
        user = ((BrilatecApplication) getActivity().getApplication()).getLoggedInUser();
        imageLoader = ImageLoader.getInstance();
        // The corner radius is half the image size, which turns the square avatar into a circle;
        // for an 80 px size the radius is 40.
        circleOptions = new DisplayImageOptions.Builder().displayer(new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.user_listing_image_size) / 2)).cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

    }


    @Nullable
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_feed_actions_check_in, viewGroup, false);
        init(view);
        // Only fills the title from cache; checkTitle must already be bound by init, which is why
        // this call follows it.
        getEventsDetailsApiV2(eventId);
        // ProgressDialog.THEME_HOLO_LIGHT only exists from API 11, so older devices use the
        // default theme.
        if (Build.VERSION.SDK_INT < 11) {
            progressBar = new ProgressDialog(getActivity());
        } else {
            progressBar = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
        }

        // Not cancelable, so the user cannot dismiss it while the post request is running; only
        // the task callback closes it.
        progressBar.setCancelable(false);
        progressBar.setMessage(getString(R.string.loading));

        return view;
    }

    private void init(View view) {
        userImage = view.findViewById(R.id.user_image);
        userName = view.findViewById(R.id.user_name);
        checkIcon = view.findViewById(R.id.fragment_feed_actions_check_in_icon);
        checkTitle = view.findViewById(R.id.fragment_feed_actions_check_in_title);
        msg = view.findViewById(R.id.msg);
        imagePreview = view.findViewById(R.id.img_preview);
        deleteImage = view.findViewById(R.id.delete_image);
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                _taken = false;
                // The preview is cleared before the bitmap is recycled so the ImageView never
                // draws a recycled bitmap.
                imagePreview.setImageBitmap(null);
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
                System.gc();
                deleteImage.setVisibility(View.GONE);
            }
        });
        checkIcon.setTypeface(font);
        deleteImage.setTypeface(font);

        userName.setText(Html.fromHtml("<b>" + user.getDisplayName() + "</b> " + getActivity().getString(R.string.Checking_in)));

        imageLoader.displayImage(user.getImageUrl(), userImage, circleOptions);
        callbackManager = CallbackManager.Factory.create();
        // Built with the fragment so the dialog's result comes back through this fragment's
        // onActivityResult into callbackManager.
        shareDialog = new ShareDialog(this);

        // Success, cancel and error all lead to checkinPostedSuccssfully, so the screen finishes
        // even when the user backs out of the Facebook share.
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                checkinPostedSuccssfully();
            }

            @Override
            public void onCancel() {
                checkinPostedSuccssfully();
            }

            @Override
            public void onError(FacebookException error) {
                checkinPostedSuccssfully();
            }
        });
    }



    /**
     * Called by the host activity; it tracks the attempt, then either sends the post or, with no
     * network, notifies the listener and shows a message.
     */
    public void post() {

        // mixpanel tracking
        try{
            MixpanelUtil util = new MixpanelUtil(getActivity());
            JSONObject props = new JSONObject();
            props.put("Event ID", eventId);
            props.put("Type", "CheckIn");
            if (_taken) {
                props.put("Image", true);
            } else {
                props.put("Image", false);
            }
            props.put("On Session", false);
            util.trackEvent("Add Post", props);
            util.increment("Feed Posts", 1.0);
            util.increment("Feed Posts "+eventId, 1.0);
        } catch (Exception e) {
            // nothing to worry about
        }

        if (isNetworkAvailable()) {
            boolean shareToFB = false, shareTOTwitter = false;
            // Switches are read from the host, which must be a FeedActionsActivity; a missing
            // switch counts as off.
            if (getActivity() != null) {
                if (((FeedActionsActivity) getActivity()).facebookSwitch != null) {
                    shareToFB = ((FeedActionsActivity) getActivity()).facebookSwitch.isChecked();
                }
                if (((FeedActionsActivity) getActivity()).twitterSwitch != null) {
                    shareTOTwitter = ((FeedActionsActivity) getActivity()).twitterSwitch.isChecked();
                }
            }
            // Example: Facebook on and Twitter off gives 1, Twitter only gives 2, and both give 3.
            if (shareToFB) {
                if (shareTOTwitter) {
                    shareToSocial = 3;
                } else {
                    shareToSocial = 1;
                }
            } else if (shareTOTwitter) {
                shareToSocial = 2;
            }

            closeKeyboard();
            progressBar.show();
            PostFeedService postService;
            // A non-empty session id makes the session the post's target; otherwise the event is.
            if(UtilFunctions.stringIsNotEmpty(sessionId)){
                 postService = new PostFeedService(getActivity(),
                        PostableType.SESSION.getValue(),sessionId,
                        PostTypeV2.CHECKIN.getValue(), msg.getEditableText().toString());
            }else {
                 postService = new PostFeedService(getActivity(),
                        PostableType.EVENT.getValue(),eventId,
                        PostTypeV2.CHECKIN.getValue(), msg.getEditableText().toString());
            }
            if (shareToSocial > 0) {
                postService.setSocial(shareToSocial);
            }
            // Only an image flagged as taken is encoded and uploaded, even if a bitmap is
            // attached.
            if (_taken) {
                String encoded = UtilFunctions.encodeImage(bitmap);
                postService.setImage(encoded);
            }
            System.gc();
            final PostFeedService finalPostService1 = postService;
            postService.setTaskCallbackListener(new TaskCallBack() {
                @Override
                public void TaskCallBack(boolean result) {
                    // The fragment may have been detached while the request ran; touching
                    // resources or the activity then would throw.
                    if(!isAdded()) {
                        return;
                    }
                    progressBar.dismiss();
                    // On failure the dialog closes, the screen stays open and the done button is
                    // enabled again, so the user can try again.
                    if (result) {
                        postId = finalPostService1.getPost().getId();

                        // Facebook sharing needs the new post id for the link, so it only starts
                        // after a successful post; other cases finish at once.
                        if (shareToSocial == 1 || shareToSocial == 3) {
                            shareCheckInOnFacebook(postId);
                        } else {
                            checkinPostedSuccssfully();
                        }
                    } else if (mPostListener != null) {
                        mPostListener.onPostSuccess();
                    }
                }
            });

            postService.execute();

            try {
                Map<String, String> tags = new HashMap<>();
                tags.put("Event_Id", eventId);
                // When both switches are on, the second put replaces the first, so the tag reads
                // Twitter.
                if (shareToFB) {
                    tags.put("Social", "Facebook");
                }
                if (shareTOTwitter) {
                    tags.put("Social", "Twitter");
                }
                TrackingUtils.trackEvent(getString(R.string.event_checkin), tags);
            } catch (Exception e) {
            }
        } else {
            if (mPostListener != null) {
                mPostListener.onPostSuccess();
            }
            noInternetMessage();
        }
    }

    /**
     * share a checkin on facebook
     */
    private void shareCheckInOnFacebook(String postId) {
        // The host activity builds the post link and hashtag, so the context must be a
        // FeedActionsActivity.
        String postLink = ((FeedActionsActivity) getContext()).generatePostLink(eventId, postId);
        String hashtagToPost = ((FeedActionsActivity) getContext()).getEventHashtag();
        ShareContent linkContent = null;
        // Any attached bitmap is shared as a photo, whether or not it was uploaded; without one a
        // link is shared, quoting the message or else the check-in title.
        if (bitmap != null) {
            SharePhotoContent photoContent = null;
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(bitmap)
                    .build();
            photoContent = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .setShareHashtag(new ShareHashtag.Builder().setHashtag(hashtagToPost).build())
                    .build();
            linkContent = photoContent;
        } else {
            if (UtilFunctions.stringIsNotEmpty(msg.getEditableText().toString())) {
                linkContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse(postLink)).setQuote(msg.getText().toString()).setShareHashtag(new ShareHashtag.Builder().setHashtag(hashtagToPost).build()).build();
            } else if (UtilFunctions.stringIsNotEmpty(checkTitle.getText().toString())) {
                linkContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse(postLink)).setQuote(checkTitle.getText().toString()).setShareHashtag(new ShareHashtag.Builder().setHashtag(hashtagToPost).build()).build();
            }
        }
        // If message and title are both empty no content is built and no dialog is shown.
        if (shareDialog.canShow(linkContent)&&linkContent!=null) {
            shareDialog.show(linkContent);
        }
    }

    /**
     * Starts the photo editor from the host activity with request code 16, so the edited image
     * comes back to that activity rather than to this fragment.
     */
    public void addAttachedImage(String path) {
        Intent intent = new Intent(getActivity(), PhotoEditActivity.class);
        intent.putExtra("selectedImagePath", path);
        intent.putExtra(getActivity().getString(R.string.event_id),eventId);
        getActivity().startActivityForResult(intent, 16);
    }

    public void addAttachedImage(Bitmap image, boolean fromTaken) {

        // The preview gets a copy with a 20 px corner radius, while the unrounded image is stored
        // for posting and sharing.
        imagePreview.setImageBitmap(ImageHelper.getRoundedCornerBitmap(image,20));
        imagePreview.setVisibility(View.VISIBLE);
        deleteImage.setVisibility(View.VISIBLE);
        bitmap = image;
        _taken = fromTaken;
    }


    /**
     * The service is never executed here; the title is set only when caching is enabled and a
     * cached event exists, otherwise it keeps the layout's text.
     */
    protected void getEventsDetailsApiV2(String eventId) {
        GetEventsServiceApiV2 service = new GetEventsServiceApiV2(getActivity(), eventId);

        if (UserSession.isCacheEnabled(getActivity())) {
            service.setAddToCache(true);
            eventBasic = service.getCachedResult();
            if (eventBasic!=null)
                checkTitle.setText(eventBasic.getName());

        }
    }

    /**
     * Returns the message text as typed, which may be empty.
     */
    public String checkData() {
        return msg.getEditableText().toString();
    }

    public void setPostListener(AddPostActivity.PostListener postListener) {
        this.mPostListener = postListener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding is needed for the share dialog's FacebookCallback to fire; callbackManager
        // exists only after init has run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reached after a plain post or any Facebook share outcome; it notifies the listener, then
     * hands the post id and a snackbar message back as RESULT_OK and closes the activity.
     */
    private void checkinPostedSuccssfully() {
        if (mPostListener != null) {
            mPostListener.onPostSuccess();
        }
        Intent res = new Intent();
        res.putExtra(getString(R.string.post_id), postId);
        res.putExtra(getString(R.string.snackbarmessage), getString(R.string.checkinSuccessful));
        if (getActivity().getParent() == null) {
            getActivity().setResult(Activity.RESULT_OK, res);
        } else {
            getActivity().setResult(Activity.RESULT_OK, res);
        }
        getActivity().finish();
    }


}
