/*
 * Hosts a three-page composer for posts, check-ins and polls in a non-swipeable pager, with tab
 * labels that switch pages and a done button in the action bar that asks the current page to send.
 * Each page fragment is found by its pager tag whenever work has to reach it: sending, attaching
 * images from the camera, gallery, photo editor or launch intent, receiving a picked session, and
 * checking for unsaved input on back. At creation the activity loads event details, from cache or
 * asynchronously, to learn whether check-in is live and what the event hashtag is. The Facebook
 * switch runs a login and then links the returned token and id to the user.
 */
package com.brilatec.android.adbookfair.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.adapter.FeedActionsAdapter;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.ConfigurationObject;
import com.brilatec.android.adbookfair.facebook.FBLogin;
import com.brilatec.android.adbookfair.photoedit.OnPhotoEditorBitmapChooseListener;
import com.brilatec.android.adbookfair.retrofitservices.GetEventsServiceApiV2;
import com.brilatec.android.adbookfair.retrofitservices.LinkFbService;
import com.brilatec.android.adbookfair.util.NonSwipeableViewPager;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.brilatec.android.adbookfair.widget.FacebookSwitch;
import com.brilatec.android.adbookfair.widget.TwitterSwitch;

/**
 * Pages report the end of a send attempt through onPostSuccess, and the photo editor hands back a
 * finished bitmap through onPhotoEditorBitmapChooseListener; both are routed by the pager's
 * current item.
 */
public class FeedActionsActivity extends MediaAbstractFragmentActivity implements View.OnClickListener
,OnPhotoEditorBitmapChooseListener,AddPostActivity.PostListener{

    /**
     * Request code for the photo editor result handled in onActivityResult; it must differ from
     * the 17 used there for session picks, or the two results would be confused.
     */
    public static final int PHOTO_EDITOR=16;


    private NonSwipeableViewPager viewPager;

    private ImageView postImageView;

    private TextView postTextView;

    private ImageView checkInImageView;

    private TextView checkInTextView;

    private ImageView pollImageView;

    private TextView pollTextView;

    private Typeface font;

    private Typeface newFont;

    private RelativeLayout camera;

    private RelativeLayout gallery;

    private FBLogin fbLogin;

    private ProgressDialog dialog;

    protected FacebookSwitch facebookSwitch;

    protected TwitterSwitch twitterSwitch;

    private ConfigurationObject configurationObject;

    /**
     * Starts false and becomes true only after event details report the event as alive, so
     * check-in is refused until that load has finished.
     */
    private boolean checkInAvailable;

    private String eventHashtag;

    /**
     * Reassigned every time the options menu is built; onPostSuccess and the done listener always
     * act on the latest instance.
     */
    TextView tv;

    /**
     * Never changed in this class, so every freshly built menu starts with the done button
     * enabled.
     */
    private boolean enableDoneButton = true;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu2,menu);

        // The done icon and progress bar live inside the custom action view of the action_filter
        // item, not in the activity layout.
        RelativeLayout rl = (RelativeLayout) MenuItemCompat.getActionView(menu.findItem(R.id.action_filter));
         tv = (TextView) rl.findViewById(R.id.done_icon);
        final ProgressBar pb = (ProgressBar) rl.findViewById(io.branch.referral.R.id.progressBar);


        // Both branches aim to draw the spinner white. LightingColorFilter(BLACK, white)
        // multiplies each channel by 0 and adds 255, so a red of 120 becomes 120*0+255 = 255; the
        // older branch multiplies by white instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
        {
            // KitKat and above

            pb.getIndeterminateDrawable().setColorFilter(new android.graphics.LightingColorFilter(Color.BLACK, res.getColor(R.color.white)));
        }
        else//below KitKat
        {
            pb.getIndeterminateDrawable().setColorFilter(res.getColor(R.color.white)
                    , PorterDuff.Mode.MULTIPLY);
        }


        // The done label is drawn as an icon glyph, so it needs this font before the button shows
        // correctly.
        font = Typeface.createFromAsset(getAssets(),"fontawesome-webfont.ttf");

        tv.setTypeface(font);

        tv.setEnabled(enableDoneButton);


        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The done button stays disabled until onPostSuccess re-enables it (or check-in is
                // refused below), so a second
                // tap cannot send the same post twice. If the page lookup below fails, nothing
                // re-enables it here.
                tv.setEnabled(false);

                closeKeyboard();

                // Pager fragments are tagged by the pager's container id and their position
                if(viewPager.getCurrentItem()==0)
                {
                    AddPostActivity addPostActivity= (AddPostActivity)getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.activity_feed_actions_container+":"+0);
                    if(addPostActivity!=null&&addPostActivity.getView()!=null)
                    {
                        // The listener is set just before each send so that this activity's
                        // onPostSuccess gets the completion and can re-enable the button.
                        addPostActivity.setPostListener(FeedActionsActivity.this);
                        addPostActivity.post();
                    }
                }
                else if(viewPager.getCurrentItem()==1)
                {
                    // This flag is read at tap time, so a tap that comes before the event-details
                    // load finishes is treated as check-in not live.
                    if(!checkInAvailable)
                    {
                        Toast.makeText(FeedActionsActivity.this,getResources().getString(R.string.checkin_not_live),Toast.LENGTH_LONG).show();

                        // The toast path sends nothing, so the button is enabled again right away
                        // instead of waiting for onPostSuccess.
                        tv.setEnabled(true);
                    }
                    else
                    {
                        CheckInActivity checkInActivity= (CheckInActivity) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.activity_feed_actions_container + ":" + 1);

                        if(checkInActivity!=null&&checkInActivity.getView()!=null)
                        {
                            checkInActivity.setPostListener(FeedActionsActivity.this);
                            checkInActivity.post();
                        }
                    }
                }
                else if(viewPager.getCurrentItem()==2)
                {
                    AddPollActivity addPollActivity= (AddPollActivity)getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.activity_feed_actions_container+":"+2);
                    if(addPollActivity!=null&&addPollActivity.getView()!=null)
                    {
                        addPollActivity.setPostListener(FeedActionsActivity.this);
                        addPollActivity.createPoll();
                    }
                }
            }
        });
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_feed_actions);

        String event_id = getIntent().getStringExtra(getString(R.string.event_id));

        // The load starts before the layout is set. Its result only fills fields that are read
        // later, when done is tapped or the hashtag is asked for.
        getEventsDetailsApiV2(event_id);

        // The "position" extra picks the first tab, with 0 (post) as the default. Values outside
        // 0–2 are ignored by switchTabs.
        int current_tab=getIntent().getIntExtra("position",0);

        // Assigned before the adapter is built, because the adapter receives it and the footer is
        // hidden based on it further down.
        fromSession=getIntent().getBooleanExtra("from_session",false);

        Bundle b = new Bundle();

        b.putString(getString(R.string.event_id), event_id);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setTitle();
        }

        configurationObject = AppConfiguration.getInstance().getActiveConfiguration();

        // Only the poll tab label is hidden when polls are off. The done handler and image routing
        // still treat index 2 as the poll page.
        if(configurationObject.getFeatures().getEnabled().isPolls())
        {
            findViewById(R.id.poll_tab_layout).setVisibility(View.VISIBLE);
        }
        else
        {
            findViewById(R.id.poll_tab_layout).setVisibility(View.GONE);
        }

        postTextView = (TextView) findViewById(R.id.activity_feed_actions_post);

        postImageView = (ImageView) findViewById(R.id.fragment_feed_actions_post_triangle);

        checkInTextView = (TextView) findViewById(R.id.activity_feed_actions_check_in);

        checkInImageView = (ImageView) findViewById(R.id.fragment_feed_actions_check_in_triangle);

        pollTextView = (TextView) findViewById(R.id.activity_feed_actions_poll);

        pollImageView = (ImageView) findViewById(R.id.fragment_feed_actions_poll_triangle);

        // Icon font for the camera and gallery footer glyphs. The switches use the separate
        // fontawesome face loaded below.
        newFont = Typeface.createFromAsset(getAssets(),"Brilatec-Icons.ttf");

        TextView imageView = (TextView) findViewById(R.id.feed_actions_footer_attach_image);

        TextView cameraView=(TextView)findViewById(R.id.feed_actions_footer_attach_camera);

        cameraView.setTypeface(newFont);

        imageView.setTypeface(newFont);

        camera = (RelativeLayout) findViewById(R.id.camera);

        gallery = (RelativeLayout) findViewById(R.id.gallery);

        facebookSwitch = (FacebookSwitch) findViewById(R.id.fb_switch);

        twitterSwitch = (TwitterSwitch) findViewById(R.id.twitter_switch);

        this.viewPager = (NonSwipeableViewPager) findViewById(R.id.activity_feed_actions_container);

        // A limit of 4 is more than the three pages, so every page fragment stays created. The tag
        // lookups used throughout then keep finding a fragment after tab switches.
        viewPager.setOffscreenPageLimit(4);

        font = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");

        facebookSwitch.setSwitchTypeface(font);

        twitterSwitch.setSwitchTypeface(font);

        postTextView.setOnClickListener(this);

        checkInTextView.setOnClickListener(this);

        pollTextView.setOnClickListener(this);

        camera.setOnClickListener(this);

        gallery.setOnClickListener(this);


        FeedActionsAdapter adapter = new FeedActionsAdapter(getSupportFragmentManager(), this, event_id,fromSession);
        viewPager.setAdapter(adapter);

        // Called after setAdapter, because switchTabs sets the pager's current item and that needs
        // the pages to exist.
        switchTabs(current_tab);


        //Set the listener for Facebook Switch (Authentication).
        facebookSwitch.setOnConnectListener(new FacebookSwitch.OnConnectionListener() {
            @Override
            public void onConnect() {
                if (isNetworkAvailable()) {
                    // A new FBLogin is made for each connect, and its listeners are attached
                    // before Authenticate so no loading or finish callback is missed.
                    fbLogin = new FBLogin(FeedActionsActivity.this);

                    addFbLoginListeners();
                    fbLogin.Authenticate();
                } else {
                    noInternetMessage();
                }
            }
        });

        // Opening the camera or gallery from the launch extra waits 500 ms, so it starts after
        // onCreate has returned and the pager is in place.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkAttachedImageIntent();

            }
        },500);


        if(fromSession)
        {
            findViewById(R.id.linearLayout).setVisibility(View.GONE);
        }


    }

    /**
     * When caching is enabled for the user and a cached result exists, it is used
     * synchronously. Otherwise the service runs asynchronously and, on success, sets
     * checkInAvailable and eventHashtag when it completes. With no network, neither is set.
     */
    protected void getEventsDetailsApiV2(String event_id) {

        // One service object both supplies the cached result and runs the network request, so its
        // cache flag must be set before getCachedResult is read.
        final GetEventsServiceApiV2 eventsService=new GetEventsServiceApiV2(this,event_id);

        boolean cacheEnabled=UserSession.isCacheEnabled(FeedActionsActivity.this);

        if(cacheEnabled)
        {
            eventsService.setAddToCache(true);
        }

            // A cached result is used only when caching is on. With caching off, a stored result
            // is ignored and the network path runs.
            if(cacheEnabled&&eventsService.getCachedResult()!=null) {
                checkInAvailable=eventsService.getCachedResult().isAlive();

                eventHashtag=eventsService.getCachedResult().getHashtag();
            }
            else
            {
                eventsService.setTaskCallbackListener(new TaskCallBack() {
                    @Override
                    public void TaskCallBack(boolean success) {
                        if(success)
                        {
                            // A successful task with a null result leaves both fields untouched.
                            if(eventsService.getEventsResult()!=null) {
                                checkInAvailable = eventsService.getEventsResult().isAlive();

                                eventHashtag=eventsService.getEventsResult().getHashtag();
                            }
                        }

                    }
                });

                if(isNetworkAvailable())
                {
                    eventsService.execute();
                }

            }
    }

    /**
     * Set in onCreate from the "from_session" extra. When true, the footer is hidden and the
     * adapter is told.
     */
    boolean fromSession=false;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result with request code 17 carries a picked session's id and name. It is delivered
        // only when the post page is current; on other pages it is dropped.
        if (requestCode== 17)
        {
            if(resultCode== Activity.RESULT_OK)
            {
                String sessionId=data.getStringExtra("AgendaSessionId");

                String sessionName=data.getStringExtra("AgendaSessionName");

                if(viewPager.getCurrentItem()==0)
                {
                    AddPostActivity addPostActivity= (AddPostActivity)getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.activity_feed_actions_container+":"+0);
                    if(addPostActivity!=null&&addPostActivity.getView()!=null)
                    {
                        addPostActivity.setSessionText(sessionName,sessionId);
                    }
                }
            }
        }

        else if(requestCode==PHOTO_EDITOR)
        {
            if(resultCode== Activity.RESULT_OK)
            {
                // The editor returns a file path, not a bitmap. The file is decoded here at full
                // size, since an inSampleSize of 1 means no downscaling.
                String imagePath=data.getExtras().getString("imagePath");

                Bitmap bitmap;

                BitmapFactory.Options options=new BitmapFactory.Options();
                options.inSampleSize = 1;
                bitmap = BitmapFactory.decodeFile(imagePath,
                        options);

                // A path that cannot be decoded gives a null bitmap. A toast is shown and no page
                // gets an image.
                if(bitmap==null)
                {
                    Toast.makeText(this, R.string.loading_failed, Toast.LENGTH_SHORT).show();
                    return;
                }

                if(viewPager.getCurrentItem()==0)
                {
                    AddPostActivity addPostActivity= (AddPostActivity)getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.activity_feed_actions_container+":"+0);
                    if(addPostActivity!=null&&addPostActivity.getView()!=null)
                    {
                        // _taken is passed through unchanged; each page decides what it means for
                        // the attached image.
                        addPostActivity.addAttachedImage(bitmap,_taken);

                    }
                }
                else if(viewPager.getCurrentItem()==1)
                {
                    CheckInActivity checkInActivity= (CheckInActivity) getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.activity_feed_actions_container+":"+1);
                    if(checkInActivity!=null&&checkInActivity.getView()!=null)
                    {
                        checkInActivity.addAttachedImage(bitmap,_taken);
                    }
                }
                else if(viewPager.getCurrentItem()==2)
                {
                   AddPollActivity addPollActivity= (AddPollActivity)getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.activity_feed_actions_container+":"+2);
                    if(addPollActivity!=null&&addPollActivity.getView()!=null)
                    {
                        addPollActivity.addAttachedImage(bitmap,_taken);
                    }
                }


            }
        }
    }

    /**
     * Called from onCreate only when an action bar exists. The inner check keeps it harmless if it
     * is called from elsewhere.
     */
    protected void setTitle() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.feed));
        }

    }

    /**
     * Only the exact words "Gallery" or "Camera", in any letter case, start a picker. Any other
     * value, or no extra, does nothing.
     */
    private void checkAttachedImageIntent() {
        if (getIntent().getStringExtra("attachedImage") != null) {
            String attachedImage=getIntent().getStringExtra("attachedImage");

            if(attachedImage.equalsIgnoreCase("Gallery"))
            {
                openGallery();
            }
            else if(attachedImage.equalsIgnoreCase("Camera"))
            {
                startCameraActivity();
            }
        }
    }



    /**
     * Each case moves the pager and restyles all three tabs: the chosen label gets the active
     * background, white text and a visible triangle, and the other two go inactive, dark gray and
     * hidden. An id outside 0–2 changes nothing.
     */
    private void switchTabs(int id)
    {
        switch (id)
        {
            case 0:
                viewPager.setCurrentItem(0,true);
                postTextView.setBackgroundResource(R.drawable.rounded_feed_actions_active_bk);

                postTextView.setTextColor(getResources().getColor(R.color.white));
                postImageView.setVisibility(View.VISIBLE);

                checkInTextView.setBackgroundResource(R.drawable.rounded_feed_actions_inactive_bk);

                checkInTextView.setTextColor(getResources().getColor(R.color.dark_gray));
                checkInImageView.setVisibility(View.GONE);

                pollTextView.setBackgroundResource(R.drawable.rounded_feed_actions_inactive_bk);


                pollTextView.setTextColor(getResources().getColor(R.color.dark_gray));
                pollImageView.setVisibility(View.GONE);
                break;

            case 1:
                viewPager.setCurrentItem(1,true);

                postTextView.setBackgroundResource(R.drawable.rounded_feed_actions_inactive_bk);

                postTextView.setTextColor(getResources().getColor(R.color.dark_gray));
                postImageView.setVisibility(View.GONE);

                checkInTextView.setBackgroundResource(R.drawable.rounded_feed_actions_active_bk);

                checkInTextView.setTextColor(getResources().getColor(R.color.white));
                checkInImageView.setVisibility(View.VISIBLE);

                pollTextView.setBackgroundResource(R.drawable.rounded_feed_actions_inactive_bk);


                pollTextView.setTextColor(getResources().getColor(R.color.dark_gray));
                pollImageView.setVisibility(View.GONE);
                break;
            case 2:
                viewPager.setCurrentItem(2,true);

                postTextView.setBackgroundResource(R.drawable.rounded_feed_actions_inactive_bk);

                postTextView.setTextColor(getResources().getColor(R.color.dark_gray));
                postImageView.setVisibility(View.GONE);

                checkInTextView.setBackgroundResource(R.drawable.rounded_feed_actions_inactive_bk);

                checkInTextView.setTextColor(getResources().getColor(R.color.dark_gray));
                checkInImageView.setVisibility(View.GONE);

                pollTextView.setBackgroundResource(R.drawable.rounded_feed_actions_active_bk);


                pollTextView.setTextColor(getResources().getColor(R.color.white));
                pollImageView.setVisibility(View.VISIBLE);
                break;
        }

    }

    private void addFbLoginListeners() {

        // The progress dialog is made once and reused on later connects. It shows only while
        // FBLogin reports loading.
        fbLogin.setOnStartLoadingListener(new FBLogin.OnStartLoadingListener() {
            @Override
            public void onStartLoading() {
                if (dialog == null) {
                    dialog = new ProgressDialog(FeedActionsActivity.this);
                    dialog.setMessage(getString(R.string.fb_connection_msg));
                }
                dialog.show();
            }
        });

        fbLogin.setOnStopLoadingListener(new FBLogin.OnStopLoadingListener() {
            @Override
            public void onStopLoading() {
                if (dialog != null)
                    dialog.dismiss();
            }
        });

        fbLogin.setOnFinishListener(new FBLogin.OnFinishListener() {
            @Override
            public void onFinish() {

                // The finish listener starts a second, linking request with the token and id from
                // the finished login, so the dialog is still dismissed in that request's callback.
                final LinkFbService service = new LinkFbService(FeedActionsActivity.this, fbLogin.getFbToken(), fbLogin.getFbId());
                service.setTaskCallbackListener(new TaskCallBack() {
                    @Override
                    public void TaskCallBack(boolean success) {
                        if (success) {
                            // The Facebook id is stored locally only after the link succeeds.
                            // updateState then lets the switch show the new state.
                            UserSession.saveUserFb(fbLogin.getFbId(), getApplicationContext());
                            facebookSwitch.updateState();
                        }
                        // Dismissed on both success and failure, so a failed link does not leave
                        // the dialog on screen.
                        if (dialog != null)
                            dialog.dismiss();

                    }
                });

                service.execute();
            }
        });


    }

    /**
     * The positive button is labelled cancel and only closes the dialog, which keeps the draft.
     * The negative discard button finishes the activity.
     */
    private void showOnBackPressedDialog(String msg) {
        AlertDialog.Builder builder;

        // The Holo light theme constructor needs Honeycomb or later, so older devices get the
        // default builder.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            builder = new AlertDialog.Builder(this);
        else
            builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);

        builder.setMessage(msg)
                .setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setNegativeButton(getString(R.string.discard), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });

        builder.create().show();


    }

    @Override
    public void onClick(View v) {
        // Tab labels switch pages, and the two footer layouts start picking a photo from the
        // camera or gallery. The result comes back through onPhotoTaken or onActivityResult.
        int id = v.getId();

        if (id == R.id.activity_feed_actions_post) {
            switchTabs(0);
        } else if (id == R.id.activity_feed_actions_check_in) {
            switchTabs(1);
        } else if (id == R.id.activity_feed_actions_poll) {
            switchTabs(2);
        } else if (id == R.id.camera) {
            startCameraActivity();
        } else if (id == R.id.gallery) {
            openGallery();
        }
    }

    @Override
    protected void onPhotoTaken() {
        // selectedImagePath is set by the media base class before this callback. The path goes to
        // whichever page is current when the photo returns, not when it was requested.
        if(viewPager.getCurrentItem()==0)
        {
            AddPostActivity addPostActivity= (AddPostActivity)getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.activity_feed_actions_container+":"+0);
            if(addPostActivity!=null&&addPostActivity.getView()!=null)
            {
                addPostActivity.addAttachedImage(selectedImagePath);
            }
        }
        else if(viewPager.getCurrentItem()==1)
        {
            CheckInActivity checkInActivity= (CheckInActivity) getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.activity_feed_actions_container+":"+1);
            if(checkInActivity!=null&&checkInActivity.getView()!=null)
            {
                checkInActivity.addAttachedImage(selectedImagePath);
            }
        }
        else if(viewPager.getCurrentItem()==2)
        {
            AddPollActivity addPollActivity= (AddPollActivity)getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.activity_feed_actions_container+":"+2);
            if(addPollActivity!=null&&addPollActivity.getView()!=null)
            {
                addPollActivity.addAttachedImage(selectedImagePath);
            }
        }
    }

    @Override
    public void onBackPressed() {

        // A non-empty checkData() from the current page means there is unsent input, so the
        // discard dialog is shown instead of leaving. If that page's fragment or view is missing,
        // nothing happens at all.
        if (viewPager.getCurrentItem() == 0) {
            AddPostActivity addPostActivity= (AddPostActivity)getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.activity_feed_actions_container+":"+0);
            if(addPostActivity!=null&&addPostActivity.getView()!=null)
            {

                if (UtilFunctions.stringIsNotEmpty(addPostActivity.checkData())) {
                    showOnBackPressedDialog(getString(R.string.discard_post__msg));
                } else {
                    super.onBackPressed();
                }

            }

        } else if (viewPager.getCurrentItem() == 1) {
            CheckInActivity checkInActivity= (CheckInActivity) getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.activity_feed_actions_container+":"+1);
            if(checkInActivity!=null&&checkInActivity.getView()!=null)
            {

                if (UtilFunctions.stringIsNotEmpty(checkInActivity.checkData())) {
                    showOnBackPressedDialog(getString(R.string.discard_post__msg));
                } else {
                    super.onBackPressed();
                }

            }


        } else if (viewPager.getCurrentItem() == 2) {
            AddPollActivity addPollActivity= (AddPollActivity)getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.activity_feed_actions_container+":"+2);
            if(addPollActivity!=null&&addPollActivity.getView()!=null)
            {
                if (UtilFunctions.stringIsNotEmpty(addPollActivity.checkData())) {
                    showOnBackPressedDialog(getString(R.string.discard_post__msg));
                } else {
                    super.onBackPressed();
                }


            }

        }
    }

    @Override
    public void onPhotoEditorBitmapChooseListener(Bitmap bitmap) {
        // Same routing as the PHOTO_EDITOR result, but the bitmap comes in directly instead of
        // being decoded from a file.
        if(viewPager.getCurrentItem()==0)
        {
            AddPostActivity addPostActivity= (AddPostActivity)getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.activity_feed_actions_container+":"+0);
            if(addPostActivity!=null&&addPostActivity.getView()!=null)
            {
                addPostActivity.addAttachedImage(bitmap,_taken);
            }
        }
        else if(viewPager.getCurrentItem()==1)
        {
            CheckInActivity checkInActivity= (CheckInActivity) getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.activity_feed_actions_container+":"+1);
            if(checkInActivity!=null&&checkInActivity.getView()!=null)
            {
                checkInActivity.addAttachedImage(bitmap,_taken);
            }
        }
        else if(viewPager.getCurrentItem()==2)
        {
            AddPollActivity addPollActivity= (AddPollActivity)getSupportFragmentManager().findFragmentByTag("android:switcher:"+R.id.activity_feed_actions_container+":"+2);
            if(addPollActivity!=null&&addPollActivity.getView()!=null)
            {
                addPollActivity.addAttachedImage(bitmap,_taken);
            }
        }
    }

    /**
     * This is called by a page when a post attempt ends, sent or not, and re-enables the done
     * button that was disabled on tap. tv is null until the options menu is created.
     */
    @Override
    public void onPostSuccess() {
        if(tv!=null)
        {
            tv.setEnabled(true);
        }
    }

    /**
     * Adds a leading "#" once and stores it. For example "expo" becomes "#expo", and later calls
     * return "#expo" unchanged because it now starts with "#". Null and empty values come back as
     * they are.
     */
    public String getEventHashtag() {
        if(eventHashtag!=null&&!eventHashtag.startsWith("#")&&UtilFunctions.stringIsNotEmpty(eventHashtag))
        {
            eventHashtag="#"+eventHashtag;
        }
        return eventHashtag;
    }

    /**
     * Joins a fixed base address with the ids as path segments. Event "42" and status "7" give the
     * base followed by "/event/42/status/7"; the ids are not encoded.
     */
    public String generatePostLink(String event_id,String statusId){
        return "https://app.feedhost.example" + "/event/" + event_id + "/status/" +statusId;
    }
}
