/*
 * Shows one announcement in two steps. The logo and event name come from the intent at once. Then
 * the post is fetched in the background with GetFeedDetailsService, and its callback fills in the
 * name, relative time, text and first image, with a progress bar shown while the request runs.
 * Without a post id nothing is fetched, and without a network the no-internet message appears
 * instead.
 */
package com.brilatec.android.adbookfair.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.data.Avatar;
import com.brilatec.android.adbookfair.data.FeedPost;
import com.brilatec.android.adbookfair.retrofitservices.GetFeedDetailsService;
import com.brilatec.android.adbookfair.util.DateUtils;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * An organizer announcement (R.string.post_id), loaded with GetFeedDetailsService; the event logo
 * ("image") heads it, with the event name (R.string.event_name), the time, the text and its image.
 */
public class TimelineAnnouncementDetails extends TrackedActivity {

    private TextView eventName;
    private TextView time;
    private TextView body;
    private ImageView postImage;
    private ProgressBar loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_announcement_details);
        eventName = (TextView) findViewById(R.id.announcement_event_name);
        time = (TextView) findViewById(R.id.announcement_time);
        body = (TextView) findViewById(R.id.announcement_body);
        postImage = (ImageView) findViewById(R.id.announcement_image);
        loader = (ProgressBar) findViewById(R.id.announcement_loader);

        // The logo is loaded only when the intent carries a non-empty URL; otherwise the logo view
        // keeps its layout content.
        String logo = getIntent().getStringExtra("image");
        if (UtilFunctions.stringIsNotEmpty(logo)) {
            ImageLoader.getInstance().displayImage(logo, (ImageView) findViewById(R.id.announcement_logo));
        }
        // The intent's event name fills the header at once and is replaced later only if the post
        // has its own non-empty name.
        eventName.setText(getIntent().getStringExtra(getString(R.string.event_name)));
        String postId = getIntent().getStringExtra(getString(R.string.post_id));
        if (UtilFunctions.stringIsNotEmpty(postId)) {
            if (isNetworkAvailable()) {
                loadAnnouncement(postId);
            } else {
                noInternetMessage();
            }
        }
    }

    private void loadAnnouncement(String postId) {
        loader.setVisibility(View.VISIBLE);
        // The service is final so the callback can read the post from it once the request
        // finishes.
        final GetFeedDetailsService service = new GetFeedDetailsService(this, postId);
        service.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean success) {
                // The loader is hidden on success and failure alike; a failed request or a null
                // post leaves the screen with the intent's values.
                loader.setVisibility(View.GONE);
                if (success && service.getPost() != null) {
                    setData(service.getPost());
                }
            }
        });
        service.execute();
    }

    private void setData(FeedPost post) {
        if (UtilFunctions.stringIsNotEmpty(post.getPostable_name())) {
            eventName.setText(post.getPostable_name());
        }
        time.setText(DateUtils.getRelativeTimeSpanString(post.getCreated_at()));
        body.setText(post.getBody());
        // Only the first image is shown, in its large size; when the post has no images, the image
        // view keeps its layout visibility.
        if (post.getImages() != null && post.getImages().size() > 0) {
            postImage.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(post.getImages().get(0).getLarge(), postImage);
        }
    }
}
