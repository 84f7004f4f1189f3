/*
 * Lets the logged-in user edit their profile. Name, username, email and images are filled in from
 * the cached user, and the rest is filled in when an asynchronous profile fetch returns. Tags and
 * cities are shown as wrapping rows of removable chips, each followed by an input where a typed
 * comma adds an entry. The done action validates the fields and sends them, with changed bio,
 * non-empty lists and any new images, through an edit service. A cover image can be taken by
 * camera or picked from the gallery, then cropped, downsampled and attached. The loading flag and
 * the cover path fields carry state between the asynchronous callbacks, the menu setup and
 * onActivityResult.
 */
package com.brilatec.android.adbookfair.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.MenuItemCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.data.User;
import com.brilatec.android.adbookfair.retrofitservices.EditMyProfileService;
import com.brilatec.android.adbookfair.retrofitservices.GetEditProfileSevice;
import com.brilatec.android.adbookfair.util.MixpanelUtil;
import com.brilatec.android.adbookfair.util.TrackingUtils;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.brilatec.android.adbookfair.util.WhiteLabeledUserSession;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class EditProfileActivity extends ProfileMediaSherlockFragmetActivity {

    /**
     * Logged-in user taken from the application object; it is used only in onCreate to prefill
     * display name, username, email and both images.
     */
    User user;
    TextView tv;
    /**
     * Filled from the fetch service on success. bio is also kept so that save can tell whether the
     * edited bio differs from what the server returned.
     */
    String email, bio, title, company, phone;
    /**
     * Mutated in place by chip close buttons and comma input, then handed to the edit service in
     * save. They stay null until a fetch succeeds, and while null addTags and addCities draw
     * nothing.
     */
    ArrayList<String> tags, cities;
    /**
     * Taken from the custom action view in onCreateOptionsMenu, so it is null before the menu
     * exists; startLoading and stopLoading check it for that reason.
     */
    ProgressBar progressBar;
    Typeface font;
    TextView camera, coverCamera;
    DisplayImageOptions options, circleOptions;
    ImageLoader imageDownloader;
    InputMethodManager imm;
    // components
    EditText displayNameTxt, userPhoneTxt, userTitleTxt, userCompanyTxt, userBioTxt, userNameTxt, userEmailTxt;
    LinearLayout tagsLayout, citiesLayout;
    /**
     * While the chips are built these point at each chip in turn. After a rebuild finishes they
     * hold the trailing input row, which setTagsFocus and the layout click listeners use to find
     * the EditText.
     */
    View tagView, cityView;

    ScrollView parent;
    /**
     * Avatar size in pixels; half of it becomes the corner radius of the round avatar displayer,
     * so the image is drawn as a circle.
     */
    int width;

    // pick cover constatns
    final static int COVER_GALLERY_KITKAT_INTENT_CALLED = 18;
    final static int COVER_GALLERY_INTENT_CALLED = 17;
    final static int COVER_CAMERA_CODE = 16;
    final static int COVER_CROP_RETURN = 33;
    /**
     * coverSelectedImagePath is non-empty while a cover pick or crop is in progress;
     * onActivityResult forwards results to the superclass only while it is empty.
     * coverSelectedOutputPath is the file the camera was told to write, kept in the saved instance
     * state.
     */
    String coverSelectedImagePath, coverSelectedOutputPath;
    Bitmap coverBitmap;
    /**
     * Set only after a cropped cover decodes successfully; save attaches the cover only when this
     * is true.
     */
    boolean coverTaken;
    /**
     * Remembers whether the spinner should show, because a fetch can start in onCreate before
     * onCreateOptionsMenu has created the spinner.
     */
    boolean loading;
    ImageView coverImage;
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // On KitKat and above the inherited layout params are applied to the scroll view again,
        // matching what initView does at startup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            parent.setLayoutParams(params);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            coverSelectedOutputPath = savedInstanceState.getString("coverSelectedOutputPath");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.edit_profile));

        setContentView(R.layout.edit_profile);

        // Icon font used by the camera button, the done icon and the chip close buttons.
        font = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");

        user = ((BrilatecApplication) getApplication())
                .getLoggedInUser();

        initView();

        displayNameTxt.setText(user.getDisplayName());
        userNameTxt.setText(user.getUserName());
        userEmailTxt.setText(user.getEmail());
        imageDownloader.displayImage(user.getImageUrl(), userImage, circleOptions);
        // The layout may not contain a cover view, so the cover is loaded only when the view was
        // found.
        if (coverImage != null)
            imageDownloader.displayImage(user.getCoverImageUrl(), coverImage, options);

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        callProfile();
    }

    /**
     * Focuses the current tag input and asks for the soft keyboard. The View argument is ignored,
     * and nothing happens until addTags has built an input.
     */
    public void setTagsFocus(View v) {
        if (tagView != null) {
            tagView.findViewById(R.id.tag_edittext).requestFocus();
            imm.showSoftInput(tagView.findViewById(R.id.tag_edittext), InputMethodManager.SHOW_IMPLICIT);
        }
    }

    void callProfile() {
        // With no network only a message is shown and the spinner is never started.
        if (isNetworkAvailable()) {
            // Start loading
            startLoading();
            final GetEditProfileSevice updateProfileService = new GetEditProfileSevice(
                    EditProfileActivity.this);
            updateProfileService.setTaskCallbackListener(new TaskCallBack() {
                @Override
                public void TaskCallBack(boolean success) {
                    stopLoading();
                    if (success) {
                        email = updateProfileService.getEmail();
                        bio = updateProfileService.getBio();
                        title = updateProfileService.getTitle();
                        company = updateProfileService.getCompany();
                        phone = updateProfileService.getPhone();
                        tags = updateProfileService.getTags();
                        cities = updateProfileService.getCities();

                        updateViews();
                    }
                }
            });

            // Runs only after the listener is attached, so the callback cannot be missed.
            updateProfileService.execute();
        } else {
            noInternetMessage();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu2, menu);

        MenuItem item = menu.findItem(R.id.action_filter);

        RelativeLayout doneItem = (RelativeLayout) MenuItemCompat.getActionView(item);
        tv = ((TextView) doneItem.findViewById(R.id.done_icon));
        progressBar = (ProgressBar) doneItem.findViewById(io.branch.referral.R.id.progressBar);
        // From KitKat on, a LightingColorFilter with a black multiplier zeroes every channel and
        // then adds the color, so the spinner is painted solidly in that color. On older versions
        // the color is multiplied into the drawable instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            progressBar.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(Color.BLACK, res.getColor(R.color.white)));
        } else {
            progressBar.getIndeterminateDrawable().setColorFilter(res.getColor(R.color.white), PorterDuff.Mode.MULTIPLY);
        }
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        tv.setTypeface(font);
        // The spinner replaces the done icon only while a load or save is still running.
        if (loading)
            startLoading();
        else
            stopLoading();

        return true;

    }

    /**
     * Looks up the views, creates the image loader and its two display configurations, and on
     * KitKat and above reads the action bar height from the theme before applying the inherited
     * params to the scroll view.
     */
    private void initView() {
        parent = (ScrollView) findViewById(R.id.parent);
        userImage = (ImageView) findViewById(R.id.user_image);

        displayNameTxt = (EditText)findViewById(R.id.display_name);
        userNameTxt = (EditText)findViewById(R.id.user_name);
        userEmailTxt = (EditText)findViewById(R.id.user_email);
        userBioTxt = (EditText)findViewById(R.id.user_bio);
        userCompanyTxt = (EditText)findViewById(R.id.user_company);
        userPhoneTxt = (EditText)findViewById(R.id.user_phone);
        userTitleTxt = (EditText)findViewById(R.id.user_title);
        tagsLayout = (LinearLayout)findViewById(R.id.tags_layout);
        citiesLayout = (LinearLayout)findViewById(R.id.cities_layout);
        camera = (TextView)findViewById(R.id.camera);
        coverImage = (ImageView) findViewById(R.id.user_cover_image);
        camera.setTypeface(font);

        width = res.getDimensionPixelSize(R.dimen.event_card_user_size);
        imageDownloader = ImageLoader.getInstance();

        // For example, a 96 px avatar gives a radius of 48, which makes the round avatar. The
        // cover options below use no rounding and leave the stretch mode unset.
        circleOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(width / 2)).cacheInMemory(true)
                .cacheOnDisc(true).showImageOnLoading(R.drawable.default_profile)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            TypedValue tv = new TypedValue();
            if (getTheme().resolveAttribute(R.attr.actionBarSize, tv, true))
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, res.getDisplayMetrics());

            parent.setLayoutParams(params);
        }
    }

    /**
     * Display name and username are not touched here because the fetch service does not return
     * them; they keep the values set in onCreate.
     */
    private void updateViews() {
        userEmailTxt.setText(email);
        userBioTxt.setText(bio);
        userCompanyTxt.setText(company);
        userTitleTxt.setText(title);
        userPhoneTxt.setText(phone);

        addTags();
        addCities();
    }

    /**
     * Rebuilds the whole tag area from tags each time it runs. Chips flow into horizontal rows.
     * Each chip adds its measured width plus a padding_6 gap to currWidth, and once currWidth
     * reaches the available width the row is added and a new row starts with that chip. For
     * example, with 700 px available and 300 px chips, the sums are 306, 612 and then 918, so the
     * third chip opens row two with currWidth 300. An input field is then placed in the same way,
     * and the last row is added.
     */
    private void addTags() {
        if (tags != null) {
            tagsLayout.removeAllViews();

            int width = getWindowManager().getDefaultDisplay().getWidth() - res.getDimensionPixelSize(R.dimen.padding_20);
            int currWidth = 0;

            LinearLayout layout = new LinearLayout(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = res.getDimensionPixelSize(R.dimen.padding_6);
            layout.setLayoutParams(params);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setOrientation(LinearLayout.HORIZONTAL);

            if (tags.size() > 0) {
                for (int i = 0; i < tags.size(); i++) {
                    final String tag = tags.get(i);
                    // Empty strings get no chip, but they stay in the list.
                    if (!tag.equals("")) {
                        tagView = LayoutInflater.from(this).inflate(
                                R.layout.tag_textview_with_close, null);
                        ((TextView) tagView.findViewById(R.id.tag_textview))
                                .setText(tag);
                        TextView closeBtn = (TextView) tagView.findViewById(R.id.tag_remove);
                        closeBtn.setTypeface(font);
                        closeBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // remove(Object) drops the first equal string, so with duplicates
                                // the first occurrence goes, not necessarily the tapped one. The
                                // whole area is then rebuilt.
                                tags.remove(tag);
                                addTags();
                            }
                        });

                        // Measuring with zero specs, which means unspecified, gives the chip's
                        // natural width before it is attached, so the row can be broken before the
                        // chip is added.
                        tagView.measure(0, 0);

                        currWidth += tagView.getMeasuredWidth() + res.getDimensionPixelSize(R.dimen.padding_6);

                        if (currWidth >= width) {
                            tagsLayout.addView(layout);

                            layout = new LinearLayout(this);
                            layout.setLayoutParams(new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT));
                            layout.setOrientation(LinearLayout.HORIZONTAL);
                            layout.setLayoutParams(params);
                            layout.addView(tagView);

                            currWidth = tagView.getMeasuredWidth();
                        } else
                            layout.addView(tagView);
                    }
                }
            } else
                currWidth = 0;

            // The trailing input is created anew on every rebuild and gets focus and the keyboard,
            // so typing can continue right after a tag is added or removed.
            tagView = LayoutInflater.from(this).inflate(
                    R.layout.tag_new_edittext, null);
            final EditText tagEdittext = (EditText) tagView
                    .findViewById(R.id.tag_edittext);
            imm.showSoftInput(tagEdittext, InputMethodManager.SHOW_IMPLICIT);
            tagEdittext.requestFocus();
            tagEdittext.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // a typed comma completes the current tag
                    if (s.toString().contains(",")) {
                        // Text that trims to a single comma is cleared. Otherwise the last
                        // character, the comma just typed, is deleted and the rest is added as a
                        // tag; for example "poetry," adds "poetry". Deleting from s fires this
                        // watcher again, but the text then has no comma, so the nested call does
                        // nothing. addTags then replaces this input with a fresh one.
                        if (!s.toString().trim().equals(",")) {
                            tags.add(s.delete(s.length() - 1, s.length())
                                    .toString());

                            addTags();
                        } else
                            tagEdittext.setText("");

                    }

                }
            });

            tagView.measure(0, 0);
            currWidth += tagView.getMeasuredWidth() + res.getDimensionPixelSize(R.dimen.padding_6);
            if (currWidth >= width) {
                tagsLayout.addView(layout);

                layout = new LinearLayout(this);
                layout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setLayoutParams(params);
                layout.setGravity(Gravity.CENTER_VERTICAL);
                layout.addView(tagView);

                currWidth = tagView.getMeasuredWidth();
            } else
                layout.addView(tagView);

            // The last row is always added, even when it holds only the input.
            tagsLayout.addView(layout);

            // A tap anywhere in the tag area focuses the current input, which is what tagView
            // points at once the rebuild is done.
            tagsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tagView.findViewById(R.id.tag_edittext).requestFocus();
                    imm.showSoftInput(tagView.findViewById(R.id.tag_edittext), InputMethodManager.SHOW_IMPLICIT);
                }
            });
        }
    }

    /**
     * Same row-wrapping build as addTags, but over cities, using cityView and citiesLayout. A
     * change to either method usually needs the same change in the other.
     */
    private void addCities() {
        if (cities != null) {
            citiesLayout.removeAllViews();

            int width = getWindowManager().getDefaultDisplay().getWidth() - res.getDimensionPixelSize(R.dimen.padding_20);
            int currWidth = 0;

            LinearLayout layout = new LinearLayout(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.bottomMargin = res.getDimensionPixelSize(R.dimen.padding_6);
            layout.setLayoutParams(params);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setOrientation(LinearLayout.HORIZONTAL);

            if (cities.size() > 0) {
                for (int i = 0; i < cities.size(); i++) {
                    final String tag = cities.get(i);
                    if (!tag.equals("")) {
                        cityView = LayoutInflater.from(this).inflate(
                                R.layout.tag_textview_with_close, null);
                        ((TextView) cityView.findViewById(R.id.tag_textview))
                                .setText(tag);
                        TextView closeBtn = (TextView) cityView.findViewById(R.id.tag_remove);
                        closeBtn.setTypeface(font);
                        closeBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                cities.remove(tag);
                                addCities();
                            }
                        });

                        cityView.measure(0, 0);

                        currWidth += cityView.getMeasuredWidth() + res.getDimensionPixelSize(R.dimen.padding_6);

                        if (currWidth >= width) {
                            citiesLayout.addView(layout);

                            layout = new LinearLayout(this);
                            layout.setLayoutParams(new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT));
                            layout.setOrientation(LinearLayout.HORIZONTAL);
                            layout.setLayoutParams(params);
                            layout.addView(cityView);

                            currWidth = cityView.getMeasuredWidth();
                        } else
                            layout.addView(cityView);
                    }
                }
            } else
                currWidth = 0;

            cityView = LayoutInflater.from(this).inflate(
                    R.layout.tag_new_edittext, null);
            final EditText tagEdittext = (EditText) cityView
                    .findViewById(R.id.tag_edittext);
            imm.showSoftInput(tagEdittext, InputMethodManager.SHOW_IMPLICIT);
            tagEdittext.requestFocus();
            tagEdittext.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // a typed comma completes the current city
                    if (s.toString().contains(",")) {
                        if (!s.toString().trim().equals(",")) {
                            cities.add(s.delete(s.length() - 1, s.length())
                                    .toString());

                            addCities();
                        } else
                            tagEdittext.setText("");

                    }

                }
            });

            cityView.measure(0, 0);
            currWidth += cityView.getMeasuredWidth() + res.getDimensionPixelSize(R.dimen.padding_6);
            if (currWidth >= width) {
                citiesLayout.addView(layout);

                layout = new LinearLayout(this);
                layout.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setLayoutParams(params);
                layout.setGravity(Gravity.CENTER_VERTICAL);
                layout.addView(cityView);

                currWidth = cityView.getMeasuredWidth();
            } else
                layout.addView(cityView);

            citiesLayout.addView(layout);

            citiesLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cityView.findViewById(R.id.tag_edittext).requestFocus();
                    imm.showSoftInput(cityView.findViewById(R.id.tag_edittext), InputMethodManager.SHOW_IMPLICIT);
                }
            });
        }
    }

    /**
     * Validates the fields and sends the edit request. The session flag is set before the network
     * check and the validation, so it is recorded even when nothing is sent. The checks run in
     * order: empty username, invalid email, username with a space, empty display name. Only the
     * first failure is shown as a field error.
     */
    protected void save() {
        // Save changes
        WhiteLabeledUserSession.saveUpdatedProfile(true, this);
        if (isNetworkAvailable()) {
            if (UtilFunctions.stringIsEmpty(userNameTxt.getEditableText()
                    .toString())) {
                // alerts empty username
                userNameTxt.setError(getString(R.string.enter_username));
            } else if (!UtilFunctions.isValidEmail(userEmailTxt.getEditableText().toString())) {
                // alerts invalid email
                userEmailTxt.setError(getString(R.string.enter_valid_email));
            } else if (UtilFunctions.containSpace(userNameTxt.getEditableText()
                    .toString())) {
                // alerts invalid username (contain white spaces)
                userNameTxt
                        .setError(getString(R.string.username_cant_cpntain_space));
            } else if (UtilFunctions.stringIsEmpty(displayNameTxt
                    .getEditableText().toString())) {
                // alerts empty dispalyed name
                displayNameTxt
                        .setError(getString(R.string.enter_displayname));
            } else {
                // The keyboard is closed and the spinner started only once every check passes.
                closeKeyboard();
                // Start loading
                startLoading();

                final EditMyProfileService updateProfileService = new EditMyProfileService(
                        EditProfileActivity.this, displayNameTxt
                        .getEditableText().toString(), userEmailTxt
                        .getEditableText().toString(), userNameTxt
                        .getEditableText().toString(), userTitleTxt
                        .getEditableText().toString(), userCompanyTxt
                        .getEditableText().toString(), userPhoneTxt
                        .getEditableText().toString());
                updateProfileService
                        .setTaskCallbackListener(new TaskCallBack() {
                            @Override
                            public void TaskCallBack(boolean success) {
                                if (success) {
                                    Toast.makeText(EditProfileActivity.this,
                                            getString(R.string.profile_modified),
                                            Toast.LENGTH_SHORT).show();

                                    // finish only schedules the close, so the tracking call that
                                    // follows can still read the field texts.
                                    finish();
                                    // Mixpanel update
                                    mixPanelTracking(userTitleTxt.getText()
                                            .toString(), userCompanyTxt
                                            .getText().toString());
                                }
                                // The spinner stops on failure too, leaving the screen open so the
                                // user can retry.
                                stopLoading();
                            }
                        });

                // Analytics flags that record which optional parts were sent with this save.
                Map<String, String> extraData = new HashMap<>();
                // The toString result is never null, so this really compares against the fetched
                // bio. If the fetch failed, bio is null and any text, even empty, counts as
                // changed and is sent.
                if (userBioTxt.getEditableText().toString() != null && !userBioTxt.getEditableText().toString().equals(bio)) {
                    updateProfileService.setBio(userBioTxt.getEditableText().toString());
                    extraData.put("Bio", "true");
                }
                else{
                    extraData.put("Bio", "false");
                }

                // An empty list is not sent, so removing every tag or city leaves the setter
                // uncalled for that list.
                if (tags != null && tags.size() > 0) {
                    updateProfileService.setTags(tags);
                    extraData.put("Tags", "true");
                }
                else{
                    extraData.put("Tags", "false");
                }

                if (cities != null && cities.size() > 0){
                    updateProfileService.setCities(cities);
                    extraData.put("cities", "true");
                }
                else{
                    extraData.put("cities", "false");
                }
                TrackingUtils.trackEvent(getString(R.string.event_edit_profile),extraData);

                // Profile-image state comes from the superclass; it is encoded only when a new
                // image was taken there.
                if (this._taken)
                    updateProfileService
                            .setImage(UtilFunctions.encodeImage(bitmap));

                if (coverTaken)
                    updateProfileService
                            .setCoverImage(UtilFunctions.encodeImage(coverBitmap));

                // Executed last, after every optional setter, so the request includes them.
                updateProfileService.execute();
            }
        } else
            noInternetMessage();
    }

    /**
     * Registers the non-empty job title and company as Mixpanel super properties. Any exception,
     * such as a JSONException from put, is printed and then ignored.
     */
    private void mixPanelTracking(String userTitle, String userCompany) {
        // Mixpanel update
        MixpanelUtil mMixpanelUtil = new MixpanelUtil(
                EditProfileActivity.this);

        try {
            JSONObject props = new JSONObject();
            if (UtilFunctions.stringIsNotEmpty(userTitle)) {
                props.put("User Job Title", userTitle);
            }
            if (UtilFunctions.stringIsNotEmpty(userCompany)) {
                props.put("User Company", userCompany);
            }
            mMixpanelUtil.trackSuperProperties(props);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * progressBar and tv exist only after onCreateOptionsMenu. Until then this method and
     * stopLoading only record the loading state.
     */
    private void startLoading() {
        loading = true;
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
            tv.setVisibility(View.GONE);
        }
    }

    private void stopLoading() {
        loading = false;
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            tv.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shows a two-item chooser. Item 0 launches the camera, writing to a file whose path
     * getCoverOutputMediaFile records. Item 1 opens a JPEG picker: GET_CONTENT before KitKat, and
     * OPEN_DOCUMENT from KitKat on, so that read access can be kept later.
     */
    public void changeCover(View v){
        final CharSequence[] items = {getString(R.string.camera), getString(R.string.gallery)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.upload_dilaog_title));
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    Intent intent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    // Calling this also sets coverSelectedOutputPath as a side effect. When
                    // storage is unavailable it returns null, and the camera result is later
                    // ignored unless an earlier path is still set.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            getCoverOutputMediaFile());
                    intent.putExtra("outputFormat",
                            Bitmap.CompressFormat.JPEG.toString());
                    // start the image capture Intent
                    startActivityForResult(
                            Intent.createChooser(intent,
                                    getString(R.string.upload_picker_title)),
                            COVER_CAMERA_CODE);
                    dialog.dismiss();
                } else if (item == 1) {
                    if (!isKitKat) {
                        Intent intent = new Intent();
                        // Show only images, no videos or anything else
                        intent.setType("image/jpeg");
                        intent.addFlags(
                                Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        // Always show the chooser (if there are multiple options available)
                        startActivityForResult(Intent.createChooser(intent,
                                getString(R.string.upload_picker_title)),
                                COVER_GALLERY_INTENT_CALLED);
                    } else {
                        Intent intent = new Intent(
                                Intent.ACTION_OPEN_DOCUMENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("image/jpeg");
                        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivityForResult(intent, COVER_GALLERY_KITKAT_INTENT_CALLED);
                    }
                    dialog.dismiss();
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @TargetApi(19)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (UtilFunctions.stringIsEmpty(coverSelectedImagePath))
            super.onActivityResult(requestCode, resultCode, data);
        stopLoading();
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode != Activity.RESULT_OK)
            coverSelectedImagePath = "";
        Uri selectedImageUri = null;

        // Only RESULT_OK is handled. A cancelled camera or gallery screen does nothing here, and a
        // cancelled or failed crop ends any pending cover flow.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (requestCode == COVER_CAMERA_CODE) {
                    // A missing output path, for example when storage was unavailable, leaves the
                    // camera result unused.
                    if (coverSelectedOutputPath == null)
                        break;
                    // A non-empty path marks the cover flow as active, so the crop result is
                    // handled here instead of in the superclass.
                    coverSelectedImagePath = coverSelectedOutputPath;
                    // start cropping activity for pre-acquired image saved on
                    // the device
                    CropImage.activity(
                            Uri.fromFile(new File(coverSelectedOutputPath)))
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .start(this);
                }
                else if (requestCode == COVER_GALLERY_INTENT_CALLED) {
                    selectedImageUri = data.getData();
                    coverSelectedImagePath = selectedImageUri.toString();
                    CropImage.activity(selectedImageUri)
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .start(this);
                }
                else if (requestCode == COVER_GALLERY_KITKAT_INTENT_CALLED) {
                    selectedImageUri = data.getData();
                    coverSelectedImagePath = selectedImageUri.toString();
                    // Keeps only the read and write grant bits from the returned flags, which is
                    // what takePersistableUriPermission accepts, so access to the picked document
                    // outlasts this session.
                    final int takeFlags = data.getFlags()
                            & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    getContentResolver().takePersistableUriPermission(
                            selectedImageUri, takeFlags);

                    // start cropping activity for pre-acquired image saved on
                    // the device
                    CropImage.activity(selectedImageUri)
                            .setGuidelines(CropImageView.Guidelines.ON)
                            .start(this);
                } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                    // The crop result is handled here only for a cover flow; otherwise it was
                    // already passed to the superclass above.
                    if (UtilFunctions.stringIsNotEmpty(coverSelectedImagePath)) {
                        CropImage.ActivityResult result = CropImage.getActivityResult(data);
                        if (resultCode == RESULT_OK) {
                            String originalPath = getPath(result.getUri());

                            // calculate inSampleSize
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // The first decode reads only the bounds, so the image size is known
                            // without loading its pixels.
                            options.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(originalPath, options);

                            int actualWidth = options.outWidth;
                            int actualHeight = options.outHeight;
                            Log.d("MediaActivity", "MediaActivity : image size : "
                                    + actualWidth + " ; " + actualHeight);

                            int max_width = getResources()
                                    .getDimensionPixelSize(
                                            R.dimen.profile_image_max_width);

                            int scaleFactor;

                            // The factor is the shorter side divided by the limit, rounded. For
                            // example, with a 1000 px limit a 4000x3000 image gives
                            // round(3000/1000) = 3, while 1200x800 gives round(0.8) = 1. The
                            // decoder may round the sample size down to a power of two.
                            if (actualHeight <= max_width
                                    && actualWidth <= max_width)
                                scaleFactor = 1;
                            else if (actualWidth > actualHeight) {
                                scaleFactor = Math.round((float) actualHeight
                                        / (float) max_width);

                            } else {
                                scaleFactor = Math.round((float) actualWidth
                                        / (float) max_width);

                            }
                            Log.d("MediaActivity", "MediaActivity : scaling image by factor : "
                                    + scaleFactor);
                            options = new BitmapFactory.Options();

                            options.inSampleSize = scaleFactor;

                            coverBitmap = BitmapFactory
                                    .decodeFile(originalPath, options);

                            // A null bitmap means the decode failed; a toast is shown and
                            // coverTaken keeps its previous value.
                            if (coverBitmap != null) {
                                Log.d("MainActivity", "cropped img size: "
                                        + coverBitmap.getWidth() + " ; "
                                        + coverBitmap.getHeight());
                                onCoverPhotoTaken();
                                // Set only after the cover view shows the new bitmap, so save
                                // never encodes a cover that was not displayed.
                                coverTaken = true;

                                // suggest GC collection ..
                                System.gc();
                            } else {
                                Toast.makeText(this,
                                        R.string.loading_failed,
                                        Toast.LENGTH_SHORT).show();
                            }

                        } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                            Exception error = result.getError();
                        }
                        // Clears the flow marker after the crop is handled, so later results go to
                        // the superclass again.
                        coverSelectedImagePath = "";
                    }
                }
        }
    }

    private void onCoverPhotoTaken() {
        coverImage.setImageBitmap(coverBitmap);
    }

    /**
     * Builds a JPEG path in an app folder under the public Pictures directory, named IMG_ plus a
     * timestamp to the second, and stores it in coverSelectedOutputPath. It returns null, leaving
     * the path unchanged, when storage is not mounted or the folder cannot be created. Two
     * captures within the same second get the same name.
     */
    private Uri getCoverOutputMediaFile() {
        if (isSDCARDMounted()) {
            File mediaStorageDir = new File(
                    Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    "Brilatec");

            if (!mediaStorageDir.exists())
                if (!mediaStorageDir.mkdirs())
                    return null;

            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
                    .format(new Date());

            coverSelectedOutputPath = mediaStorageDir.getPath()
                    + File.separator + "IMG_" + timeStamp + ".jpg";
            Log.d("MediaAbstractActivity", "selected camera path " + coverSelectedOutputPath);
            return Uri.fromFile(new File(coverSelectedOutputPath));
        }
        return null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("coverSelectedOutputPath", coverSelectedOutputPath);
    }

    @Override
    protected void onDestroy() {
        // Frees the cover bitmap's pixel memory before the activity is torn down, and clears the
        // field so no later code uses the recycled bitmap.
        if (coverBitmap != null) {
            coverBitmap.recycle();
            coverBitmap = null;
        }
        super.onDestroy();
    }
}
