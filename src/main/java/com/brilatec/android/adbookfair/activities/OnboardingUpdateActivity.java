/*
 * Shows an onboarding screen where the logged-in user completes profile details, then moves on to
 * the next step of the flow. During creation it builds one input row per configured profile field,
 * or a default optional title/company/bio set when there is no complete-profile configuration, and
 * keeps each field-to-view pair in valuesHolder. It then fetches the current profile and fills
 * those views. When networking tags are enabled, it also checks the RSVP (which on success looks
 * up the attendee id) and caches the attendee tags. Start validates the required text fields,
 * sends the non-empty values plus gender, date of birth and any taken photo, records the
 * onboarding result and navigates on; skip navigates without saving.
 */
package com.brilatec.android.adbookfair.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.ConfigurationObject;
import com.brilatec.android.adbookfair.configurations.entities.ProfileField;
import com.brilatec.android.adbookfair.data.TagGroupName;
import com.brilatec.android.adbookfair.data.User;
import com.brilatec.android.adbookfair.retrofitservices.GetAttendeesByUserIdServiceV2;
import com.brilatec.android.adbookfair.retrofitservices.GetEditProfileSevice;
import com.brilatec.android.adbookfair.retrofitservices.GetTagsService;
import com.brilatec.android.adbookfair.retrofitservices.OnBoardingUpdateProfileService;
import com.brilatec.android.adbookfair.retrofitservices.RsvpService;
import com.brilatec.android.adbookfair.util.DateUtils;
import com.brilatec.android.adbookfair.util.MixpanelUtil;
import com.brilatec.android.adbookfair.util.NavigationHelper;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.brilatec.android.adbookfair.util.WhiteLabeledUserSession;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Relies on the superclass for the image and resource state used below (userImage, res, bitmap and
 * the _taken flag), none of which is declared in this class.
 */
public class OnboardingUpdateActivity extends ProfileMediaSherlockFragmetActivity {


    /**
     * Pixel size of the event card avatar; half of it becomes the corner radius of
     * RoundedBitmapDisplayer, so a square image is drawn as a circle.
     */
    int width;
    ImageLoader imageDownloader;
    DisplayImageOptions circleOptions;
    ArrayList<String> tags;

    Button start;
    ProgressBar progressBar;
    /**
     * Profile values copied from the profile response; dateOfBirth stays in server format, and
     * gender holds a genders array label, lower-cased once the spinner reports a selection.
     */
    String name, title, company, bio, dateOfBirth, gender, country, number, email;
    /**
     * Parsed form of dateOfBirth, used by getDisplayDOB and to seed the date picker.
     */
    Date dateOfBirthDate;
    /**
     * A single Calendar shared by the date picker callbacks, so each new picker opens on the last
     * chosen date.
     */
    Calendar calendar;
    TextView camera;
    Typeface font;
    ScrollView parent;
    private ConfigurationObject configurationObject;
    /**
     * LinkedHashMap keeps the configured field order, so validate reports the first missing
     * required field in on-screen order, and updateViews and save walk the rows in that same
     * order.
     */
    private Map<ProfileField, View> valuesHolder = new LinkedHashMap<>();
    LinearLayout mContainer;
    String eventId;

    TextView welcome, skip;

    EditText nameText, countryText;
    EditText userCompanyTxt;
    User user;

    protected static final int START_FLAG = 16;

    /**
     * Passed to NavigationHelper when leaving this screen.
     */
    boolean fromGuest = false;

    EditText userTitleTxt, userBioTxt;

    @Override
    public void onCreate(Bundle bundle) {
        // The calls below depend on their order: configurationObject and font must exist before
        // initView reads them, and welcome is only assigned inside initView, so setText must come
        // after it.
        super.onCreate(bundle);
        setTranslucentStatus(false);
        setContentView(R.layout.onboarding_update_profile_activity);
        configurationObject = AppConfiguration.getInstance().getActiveConfiguration();
        parent = (ScrollView) findViewById(R.id.parent);
        mContainer = (LinearLayout) findViewById(R.id.container);
        width = getResources().getDimensionPixelSize(R.dimen.event_card_user_size);
        imageDownloader = ImageLoader.getInstance();
        circleOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(width / 2))
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        font = Typeface.createFromAsset(getAssets(), "fontawesome-webfont.ttf");

        // Event id used by the tag and attendee lookups.
        eventId = WhiteLabeledUserSession.restoreEventID(this);

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // Only the presence of the key is checked, so an extra with any value, even false,
            // marks the flow as coming from a guest.
            fromGuest = extras.containsKey("from_guest");
        }

        initView();
        user = ((BrilatecApplication) getApplication()).getLoggedInUser();
        welcome.setText(getString(R.string.welcome) + " " + user.getDisplayName() + ",");

        // The RSVP check and the tag prefetch run only when an auth section exists and enables
        // networking tags, while the profile fetch below always runs.
        if(configurationObject.getAuth()!=null && configurationObject.getAuth().isShowNetworkingTags()) {
            checkRSVP();
            GetNetworkingTags();
        }
        callProfile();

    }
    /**
     * Runs the RSVP service for the stored event and, only on success, chains into
     * getAttendeeByUserId; when offline it shows the no-internet message and does nothing else.
     */
    void checkRSVP(){
        String eventId = WhiteLabeledUserSession.restoreEventID(getApplicationContext());
        RsvpService rsvp = new RsvpService(getApplicationContext(),eventId, 3);
        rsvp.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean success) {
                if (success) {
                    getAttendeeByUserId();
                }
            }
        });
        if (isNetworkAvailable()) {
            rsvp.execute();
        } else {
            noInternetMessage();
        }
    }

    /**
     * Fire-and-forget request with no callback and no network check; its only use here is to put
     * the attendee tag group into the cache for later screens.
     */
    private void GetNetworkingTags() {
        GetTagsService service = new GetTagsService(getApplicationContext(), eventId, TagGroupName.ATTENDEE.getValue());
        service.setAddToCache(true);
        service.execute();
    }


    /**
     * Stores the logged-in user's attendee id for the current event, first from the cached result
     * when caching is enabled and then from the fresh network result on success. The cached id is
     * therefore already stored even when the device is offline and only the message is shown.
     */
    protected void getAttendeeByUserId() {

        User user = ((BrilatecApplication) getApplication()).getLoggedInUser();

        final GetAttendeesByUserIdServiceV2 service = new GetAttendeesByUserIdServiceV2(this, user.getId(), eventId);

        if (UserSession.isCacheEnabled(this)) {
            service.setAddToCache(true);
            if (service.getCachedResult() != null) {
                // Writing the cached id before the request means it is available immediately, and
                // the callback can later overwrite it.
                UserSession.setUserLoggedAttendeeId(this, eventId, service.getCachedResult().getAttendee_id());
            }
        }

        service.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean success) {
                if (success) {
                    if (service.getAttendeeResult() != null) {
                        UserSession.setUserLoggedAttendeeId(OnboardingUpdateActivity.this, eventId, service.getAttendeeResult().getAttendee_id());
                    }
                }
            }
        });

        if (isNetworkAvailable()) {
            service.execute();
        } else {
            noInternetMessage();
        }
    }


    /**
     * Loads the current profile while the start button is disabled. The callback always re-enables
     * the button, but it copies values and refreshes the views only on success, so a failed load
     * leaves the rows empty.
     */
    void callProfile() {
        if (isNetworkAvailable()) {
            startLoading();
            final GetEditProfileSevice updateProfileService = new GetEditProfileSevice(this);
            updateProfileService.setTaskCallbackListener(new TaskCallBack() {
                @Override
                public void TaskCallBack(boolean success) {
                    stopLoading();
                    if (success) {
                        title = updateProfileService.getTitle();
                        company = updateProfileService.getCompany();
                        bio = updateProfileService.getBio();
                        tags = updateProfileService.getTags();
                        // The profile counts as already updated if either title or company has
                        // text; for example, an empty title with company "Sales" still saves true.
                        if (UtilFunctions.stringIsNotEmpty(title) || UtilFunctions.stringIsNotEmpty(company))
                            WhiteLabeledUserSession.saveUpdatedProfile(true, OnboardingUpdateActivity.this);

                        name = updateProfileService.getDisplayName();
                        country = updateProfileService.getCountry();
                        gender = updateProfileService.getGender();
                        dateOfBirth = updateProfileService.getDateOfBirth();
                        number = updateProfileService.getPhone();
                        email = updateProfileService.getEmail();
                        title = updateProfileService.getTitle();
                        // updateViews must run after all the fields above are assigned, because it
                        // reads them to fill each row.
                        updateViews();

                    }
                }
            });
            updateProfileService.execute();

        } else {

            noInternetMessage();
        }

    }

    /**
     * Binds the static views, wires the skip and start buttons, builds the field rows and sets the
     * starting gender and calendar values; it must run before anything touches welcome, start or
     * valuesHolder.
     */
    protected void initView() {
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // LightingColorFilter computes in*mul + add, so multiplying by black and adding
            // color_6 paints every pixel of the spinner in color_6 while keeping its alpha.
            progressBar.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(Color.BLACK, res.getColor(R.color.color_6)));
        } else {
            // On older platforms the drawable is multiplied by color_6 instead, which tints it
            // rather than replacing its color.
            progressBar.getIndeterminateDrawable().setColorFilter(res.getColor(R.color.color_6), PorterDuff.Mode.MULTIPLY);
        }
        userImage = (ImageView) findViewById(R.id.user_image);
        skip = (TextView) findViewById(R.id.skip);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startNextActivity();

            }
        });
        // Skip is hidden only when a complete-profile configuration exists and marks the step as
        // not skippable; with no configuration it stays visible.
        if (configurationObject.getCompleteProfile() != null){
            if (configurationObject.getCompleteProfile().isSkippable()){
                skip.setVisibility(View.VISIBLE);
            } else {
                skip.setVisibility(View.GONE);
            }
        } else {
            skip.setVisibility(View.VISIBLE);
        }
        userTitleTxt = (EditText) findViewById(R.id.user_title);

        welcome = (TextView) findViewById(R.id.welcome_msg);
        start = (Button) findViewById(R.id.start);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // save runs only when every required text field has content.
                if (validate())
                    save();

            }
        });
        camera = (TextView) findViewById(R.id.camera);
        camera.setTypeface(font);
        if (configurationObject.getCompleteProfile() != null) {
            List<ProfileField> profileFields = configurationObject.getCompleteProfile().getFields();
            initViewsContainer(profileFields);
        } else {
            // Fallback form used without a complete-profile configuration: job title, company and
            // bio, none of them required.
            List<ProfileField> profileFields = new ArrayList<>();
            ProfileField profileField;
            profileField = new ProfileField();
            profileField.setLabel(getString(R.string.job_title));
            profileField.setHint(getString(R.string.enter_job_title_here));
            profileField.setType("title");
            profileField.setRequired(false);
            profileFields.add(profileField);

            profileField = new ProfileField();
            profileField.setLabel(getString(R.string.company));
            profileField.setHint(getString(R.string.enter_company_here));
            profileField.setType("company");
            profileField.setRequired(false);

            profileFields.add(profileField);

            profileField = new ProfileField();
            profileField.setLabel(getString(R.string.bio));
            profileField.setHint(getString(R.string.enter_bio_here));
            profileField.setType("bio");
            profileField.setRequired(false);

            profileFields.add(profileField);

            initViewsContainer(profileFields);
        }


        // Starting gender is the first genders entry as written; the spinner listener replaces it
        // with a lower-cased label once a selection is reported.
        gender = getResources().getStringArray(R.array.genders)[0];
        calendar = Calendar.getInstance();
        // The date is parsed only when dateOfBirth already holds a value; updateViews parses it
        // again after the profile loads.
        if (UtilFunctions.stringIsNotEmpty(dateOfBirth))
            dateOfBirthDate = DateUtils.DateFromServerFormat(dateOfBirth);
    }

    /**
     * Checks only required fields backed by an EditText, so the gender spinner never blocks
     * saving. At the first empty one it focuses the field, shows the required-field error and
     * returns false, leaving any later fields unchecked.
     */
    private boolean validate() {

        for (Map.Entry<ProfileField, View> entry : valuesHolder.entrySet()) {
            ProfileField field = entry.getKey();
            View view = entry.getValue();

            if (field.isRequired() && view instanceof EditText) {
                EditText editText = (EditText) view;

                if (UtilFunctions.stringIsEmpty(editText.getText().toString())) {
                    view.requestFocus();
                    editText.setError(getString(R.string.field_required_msg));

                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Inflates one labelled row per field whose type matches one of the known type names, compared
     * case-insensitively, and registers its input view in valuesHolder. Fields of any other type
     * get no row and no map entry, so they are neither filled nor saved.
     */
    private void initViewsContainer(List<ProfileField> profileFields) {

        LayoutInflater viewInflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View inflatedLayout;

        for (int i = 0; i < profileFields.size(); i++) {
            if (profileFields.get(i).getType().equalsIgnoreCase("displayName")) {
                inflatedLayout = viewInflater.inflate(R.layout.profile_field_layout, null);

                TextView label = (TextView) inflatedLayout.findViewById(R.id.label);
                EditText field = (EditText) inflatedLayout.findViewById(R.id.value);

                // Required fields get an asterisk after the label, for example "Company" becomes
                // "Company*".
                label.setText(profileFields.get(i).getLabel() + (profileFields.get(i).isRequired() ? "*" : ""));
                valuesHolder.put(profileFields.get(i), field);
                mContainer.addView(inflatedLayout);

            } else if (profileFields.get(i).getType().equalsIgnoreCase("bio")) {
                inflatedLayout = viewInflater.inflate(R.layout.profile_field_layout, null);

                TextView label = (TextView) inflatedLayout.findViewById(R.id.label);
                EditText field = (EditText) inflatedLayout.findViewById(R.id.value);

                label.setText(profileFields.get(i).getLabel() + (profileFields.get(i).isRequired() ? "*" : ""));
                valuesHolder.put(profileFields.get(i), field);
                mContainer.addView(inflatedLayout);

            } else if (profileFields.get(i).getType().equalsIgnoreCase("company")) {
                inflatedLayout = viewInflater.inflate(R.layout.profile_field_layout, null);

                TextView label = (TextView) inflatedLayout.findViewById(R.id.label);
                EditText field = (EditText) inflatedLayout.findViewById(R.id.value);

                label.setText(profileFields.get(i).getLabel() + (profileFields.get(i).isRequired() ? "*" : ""));
                valuesHolder.put(profileFields.get(i), field);
                mContainer.addView(inflatedLayout);

            } else if (profileFields.get(i).getType().equalsIgnoreCase("country")) {
                inflatedLayout = viewInflater.inflate(R.layout.profile_field_layout, null);

                TextView label = (TextView) inflatedLayout.findViewById(R.id.label);
                EditText field = (EditText) inflatedLayout.findViewById(R.id.value);

                label.setText(profileFields.get(i).getLabel() + (profileFields.get(i).isRequired() ? "*" : ""));
                valuesHolder.put(profileFields.get(i), field);
                mContainer.addView(inflatedLayout);

            } else if (profileFields.get(i).getType().equalsIgnoreCase("title")) {
                inflatedLayout = viewInflater.inflate(R.layout.profile_field_layout, null);

                TextView label = (TextView) inflatedLayout.findViewById(R.id.label);
                EditText field = (EditText) inflatedLayout.findViewById(R.id.value);

                label.setText(profileFields.get(i).getLabel() + (profileFields.get(i).isRequired() ? "*" : ""));
                valuesHolder.put(profileFields.get(i), field);
                mContainer.addView(inflatedLayout);

            } else if (profileFields.get(i).getType().equalsIgnoreCase("phone")) {
                inflatedLayout = viewInflater.inflate(R.layout.profile_field_layout, null);

                TextView label = (TextView) inflatedLayout.findViewById(R.id.label);
                EditText field = (EditText) inflatedLayout.findViewById(R.id.value);
                // Phone rows open the phone keypad.
                field.setInputType(InputType.TYPE_CLASS_PHONE);

                label.setText(profileFields.get(i).getLabel() + (profileFields.get(i).isRequired() ? "*" : ""));
                valuesHolder.put(profileFields.get(i), field);
                mContainer.addView(inflatedLayout);

            } else if (profileFields.get(i).getType().equalsIgnoreCase("email")) {
                inflatedLayout = viewInflater.inflate(R.layout.profile_field_layout, null);

                TextView label = (TextView) inflatedLayout.findViewById(R.id.label);
                EditText field = (EditText) inflatedLayout.findViewById(R.id.value);
                // Email rows use the text keyboard with the email address variation.
                field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

                label.setText(profileFields.get(i).getLabel() + (profileFields.get(i).isRequired() ? "*" : ""));
                valuesHolder.put(profileFields.get(i), field);
                mContainer.addView(inflatedLayout);

            } else if (profileFields.get(i).getType().equalsIgnoreCase("born_at")) {
                inflatedLayout = viewInflater.inflate(R.layout.profile_field_layout, null);
                TextView label = (TextView) inflatedLayout.findViewById(R.id.label);
                final EditText value = (EditText) inflatedLayout.findViewById(R.id.value);
                // The date row cannot be typed into or focused; a click on it opens a
                // DatePickerDialog, which is the only way to set it.
                value.setInputType(InputType.TYPE_NULL);
                value.setFocusable(false);

                label.setText(profileFields.get(i).getLabel() + (profileFields.get(i).isRequired() ? "*" : ""));
                value.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When a date of birth is already known, the picker opens on it; otherwise
                        // it starts from whatever the shared calendar holds.
                        if (UtilFunctions.stringIsNotEmpty(dateOfBirth))
                            calendar.setTime(dateOfBirthDate);

                        DatePickerDialog pickerDialog = new DatePickerDialog(OnboardingUpdateActivity.this, new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                                // The picker's month is zero-based like Calendar's, so 5 March
                                // arrives as monthOfYear 2 and is stored unchanged.
                                calendar.set(year, monthOfYear, dayOfMonth);
                                dateOfBirthDate = calendar.getTime();
                                value.setText(getDisplayDOB());
                                // The row shows the display format, while dateOfBirth keeps the
                                // server format that save sends.
                                dateOfBirth = DateUtils.DateToServerFormat(dateOfBirthDate);
                            }
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DAY_OF_MONTH));
                        pickerDialog.show();
                    }
                });

                valuesHolder.put(profileFields.get(i), value);
                mContainer.addView(inflatedLayout);

            } else if (profileFields.get(i).getType().equalsIgnoreCase("gender")) {

                inflatedLayout = viewInflater.inflate(R.layout.spinner_layout_gender, null);

                Spinner spinner = (Spinner) inflatedLayout.findViewById(R.id.select_gender);
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                        // Stores the lower-cased label at the chosen position of the genders
                        // array, which is what save sends.
                        gender = getResources().getStringArray(R.array.genders)[position].toLowerCase();

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
                // The map holds the Spinner itself for this row, so code that walks valuesHolder
                // must not cast it to EditText.
                valuesHolder.put(profileFields.get(i), spinner);
                mContainer.addView(inflatedLayout);

            }
        }
    }

    /**
     * Sets Mixpanel super properties for job title and company, adding each only when it is
     * non-empty; for example, title "Editor" with an empty company sets only "User Job Title". Any
     * exception while building or sending is caught and printed.
     */
    private void mixPanelTracking(String userTitle, String userCompany) {
        MixpanelUtil mixpanelUtil = new MixpanelUtil(this);
        try {
            JSONObject props = new JSONObject();
            if (UtilFunctions.stringIsNotEmpty(userTitle))
                props.put("User Job Title", userTitle);
            if (UtilFunctions.stringIsNotEmpty(userCompany))
                props.put("User Company", userCompany);
            mixpanelUtil.trackSuperProperties(props);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows the avatar as a circle, hides the camera hint and copies the loaded profile values
     * into each row, matching the type strings exactly.
     */
    private void updateViews() {

        imageDownloader.displayImage(user.getImageUrl(), userImage, circleOptions);

        camera.setVisibility(View.GONE);

        for (Map.Entry<ProfileField, View> entry : valuesHolder.entrySet()) {

            ProfileField field = entry.getKey();
            View view = entry.getValue();

            switch (field.getType()) {

                case "phone":
                    ((EditText) view).setText(number);
                    break;

                case "bio":
                    ((EditText) view).setText(bio);
                    break;

                case "country":
                    ((EditText) view).setText(country);
                    break;

                case "company":
                    ((EditText) view).setText(company);
                    break;

                case "gender":
                    ((Spinner) view).setSelection(!gender.toLowerCase().equals(getResources().getStringArray(R.array.genders)[0].toLowerCase()) ? 1 : 0);
                    break;

                case "born_at":
                    // The date is parsed and shown only when the profile supplied one; otherwise
                    // the row keeps its current text.
                    if (UtilFunctions.stringIsNotEmpty(dateOfBirth)) {
                        dateOfBirthDate = DateUtils.DateFromServerFormat(dateOfBirth);
                        ((EditText) view).setText(getDisplayDOB());
                    }
                    break;

                case "email":
                    ((EditText) view).setText(email);
                    break;

                case "title":
                    ((EditText) view).setText(title);
                    break;

                case "displayName":
                    ((EditText) view).setText(name);
                    break;
            }
        }
        // Tracking uses the title and company just loaded from the server, not values edited on
        // screen.
        mixPanelTracking(title, company);
    }

    /**
     * Formats dateOfBirthDate as day/full month name/year in the device locale; for example, 5
     * March 2001 becomes "05/March/2001" in English. It returns an empty string when no date is
     * set.
     */
    String getDisplayDOB() {
        SimpleDateFormat dobFormat = new SimpleDateFormat("dd/MMMM/yyyy", Locale.getDefault());
        return dateOfBirthDate != null ? dobFormat.format(dateOfBirthDate) : "";
    }


    /**
     * After the superclass handles the result, the camera hint is hidden once a photo has been
     * taken, so it no longer covers the new image.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (_taken) {
            camera.setVisibility(View.GONE);
        }
    }

    /**
     * Builds an update request from the on-screen rows and sends it. When offline it only shows
     * the no-internet message and saves nothing.
     */
    private void save() {
        if(isNetworkAvailable()) {
            closeKeyboard();
            startLoading();

            final OnBoardingUpdateProfileService service = new OnBoardingUpdateProfileService(this);
            service.setTaskCallbackListener(new TaskCallBack() {
                @Override
                public void TaskCallBack(boolean success) {
                    // The onboarded flag records whether the update succeeded, and navigation
                    // happens in both cases.
                    UserSession.setOnBoarded(OnboardingUpdateActivity.this, success);
                    startNextActivity();
                }
            });


            // Text rows left empty are not set on the request at all, so only filled values are
            // sent.
            for (Map.Entry<ProfileField, View> entry : valuesHolder.entrySet()) {
                ProfileField field = entry.getKey();
                View view = entry.getValue();

                switch (field.getType()) {

                    case "company":
                        EditText companyEditText = (EditText) view;
                        if (UtilFunctions.stringIsNotEmpty(companyEditText.getText().toString()))
                            service.setCompany(companyEditText.getText().toString());
                        break;

                    case "bio":
                        EditText bioEditText = (EditText) view;
                        if (UtilFunctions.stringIsNotEmpty(bioEditText.getText().toString()))
                            service.setBio(bioEditText.getText().toString());
                        break;

                    case "displayName":
                        EditText nameEditText = (EditText) view;
                        if (UtilFunctions.stringIsNotEmpty(nameEditText.getText().toString()))
                            service.setDisplayName(nameEditText.getText().toString());
                        break;

                    case "country":
                        EditText countryEditText = (EditText) view;
                        if (UtilFunctions.stringIsNotEmpty(countryEditText.getText().toString()))
                            service.setCountry(countryEditText.getText().toString());
                        break;

                    case "phone":
                        EditText phoneEditText = (EditText) view;
                        if (UtilFunctions.stringIsNotEmpty(phoneEditText.getText().toString()))
                            service.setPhone(phoneEditText.getText().toString());
                        break;

                    case "title":
                        EditText titleEditText = (EditText) view;
                        if (UtilFunctions.stringIsNotEmpty(titleEditText.getText().toString()))
                            service.setTitle(titleEditText.getText().toString());
                        break;

                    case "email":
                        EditText emailEditText = (EditText) view;
                        if (UtilFunctions.stringIsNotEmpty(emailEditText.getText().toString()))
                            service.setEmail(emailEditText.getText().toString());
                        break;

                    case "gender":
                        // Gender is sent whenever a gender row exists, even if the user never
                        // changed the selection.
                        service.setGender(gender);
                        break;

                    case "born_at":
                        EditText dobEditText = (EditText) view;
                        // The displayed text only decides whether a date was chosen; the value
                        // sent is the server-format dateOfBirth.
                        if (UtilFunctions.stringIsNotEmpty(dobEditText.getText().toString()))
                            service.setDateOfBirth(dateOfBirth);
                        break;

                }
            }


            // The image is encoded from the bitmap and attached only when the _taken flag shows a
            // photo was captured.
            if (_taken)
                service.setImage(UtilFunctions.encodeImage(bitmap));

            service.execute();
        } else{
            noInternetMessage();
        }

    }

    /**
     * Disables start and relabels it while a request is running, which blocks repeated taps; it
     * does nothing if the progress bar was never bound.
     */
    private void startLoading() {
        if (progressBar != null) {
            start.setText(getString(R.string.onboarding_starting));
            start.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Restores the start label, re-enables the button and hides the progress bar, again only once
     * the progress bar is bound.
     */
    private void stopLoading() {
        if (progressBar != null) {
            start.setText(getString(R.string.start));
            start.setEnabled(true);
            progressBar.setVisibility(View.GONE);
        }
    }


    /**
     * Shared exit for skip and a finished save; it hands fromGuest to NavigationHelper's
     * network-tags step.
     */
    void startNextActivity() {
       NavigationHelper.getInstance(this).networkTagsStepFlow(fromGuest);
    }

}
