/*
 * Asks the signed-in user for a ticket id and links it to their attendee record for the event
 * restored from WhiteLabeledUserSession. On start, callRsvp makes sure an RSVP exists, then
 * getAttendeeByUserId finds the attendee id, from cache when allowed or else over the network, and
 * stores it in UserSession. Continue starts callSyncAttendee; if the attendee id is not known yet,
 * it shows the spinner and leaves isSyncAttendeeCalled set so the lookup runs the sync once it
 * completes. A successful sync saves the ticket id and QR token, then returns to the QR reader
 * caller or moves into the onboarding flow.
 */
package com.brilatec.android.adbookfair.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.ConfigurationObject;
import com.brilatec.android.adbookfair.configurations.entities.TicketScreen;
import com.brilatec.android.adbookfair.data.User;
import com.brilatec.android.adbookfair.retrofitservices.GetAttendeesByUserIdServiceV2;
import com.brilatec.android.adbookfair.retrofitservices.RsvpService;
import com.brilatec.android.adbookfair.retrofitservices.SyncAttendeeService;
import com.brilatec.android.adbookfair.util.NavigationHelper;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.brilatec.android.adbookfair.util.WhiteLabeledUserSession;

public class TicketIdActivity extends TrackedActivity {
    private TextView skip, ticketIdDescription, ticketIdPlaceholder, signOutBtn;
    private EditText ticketIdEditText;
    private Button continueBtn;
    private String eventId;
    /**
     * isSyncAttendeeCalled marks a Continue press still waiting for the attendee lookup;
     * isAttendeeIdExisted turns true once an attendee id has been stored.
     */
    private boolean isSyncAttendeeCalled, isAttendeeIdExisted;
    /**
     * Set when the screen is launched to return a result to a QR reader; it hides skip and
     * sign-out and makes goToNextActivity finish with RESULT_OK.
     */
    private boolean openQrReader;
    private ConfigurationObject configurationObject;
    private ProgressBar loading;
    private LinearLayout signOutBtnContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ticket_id);

        configurationObject = AppConfiguration.getInstance().getActiveConfiguration();
        eventId = WhiteLabeledUserSession.restoreEventID(this);

        Intent intent = getIntent();
        if (intent != null) {
            openQrReader = intent.getBooleanExtra(
                    getString(R.string.open_qr_reader_activity), false);
        }

        initUI();

        // The button stays disabled until a sync fails, so repeated taps cannot start a second
        // request.
        continueBtn.setOnClickListener(v -> {
            if (UtilFunctions.stringIsNotEmpty(ticketIdEditText.getText().toString())) {
                continueBtn.setEnabled(false);
                isSyncAttendeeCalled = true;
                callSyncAttendee(trimTicketId(ticketIdEditText.getText().toString()));
            } else {
                Toast.makeText(TicketIdActivity.this,
                        R.string.ticket_empty, Toast.LENGTH_SHORT).show();
            }
        });

        skip.setOnClickListener(v -> {
            // Records the skip, then continues the same way as after a successful sync.
            WhiteLabeledUserSession.setSkippedTicketScreen(this, true);
            goToNextActivity();
        });

        callRsvp();
    }

    private void initUI() {
        signOutBtn = findViewById(R.id.ticket_logout);
        signOutBtnContainer = findViewById(R.id.ticket_logout_container);
        signOutBtn.setPaintFlags(signOutBtn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        signOutBtn.setOnClickListener(v -> signOutOnClick());
        skip = findViewById(R.id.skip);
        continueBtn = findViewById(R.id.submit);
        ticketIdEditText = findViewById(R.id.input_ticket);
        ticketIdDescription = findViewById(R.id.ticket_id_desc);
        ticketIdPlaceholder = findViewById(R.id.ticket_id_placeholder);
        loading = findViewById(R.id.loading);
        // On API 19 and above, a LightingColorFilter multiplies by black and adds color_6; older
        // versions tint with color_6 in MULTIPLY mode.
        if (Build.VERSION.SDK_INT >= 19)
            loading.getIndeterminateDrawable().setColorFilter(new LightingColorFilter(Color.BLACK,
                    getResources().getColor(R.color.color_6)));
        else
            loading.getIndeterminateDrawable().setColorFilter(
                    getResources().getColor(R.color.color_6), PorterDuff.Mode.MULTIPLY);

        // Runs before automateView, which only hides views, so both stay hidden when returning to
        // a QR reader.
        if (openQrReader) {
            skip.setVisibility(View.GONE);
            signOutBtnContainer.setVisibility(View.GONE);
        }

        if (configurationObject.getTicketScreen() != null) {
            automateView(configurationObject.getTicketScreen());
        }
    }

    /**
     * Exactly one of skip and sign-out stays visible: a skippable screen hides sign-out and the
     * other kind hides skip. Texts change only when the configuration provides them.
     */
    private void automateView(TicketScreen ticketScreen) {
        if (configurationObject.getTicketScreen().getSkippable()) {
            signOutBtnContainer.setVisibility(View.GONE);
        } else {
            skip.setVisibility(View.GONE);
        }

        if (ticketScreen.getText() != null) {
            ticketIdEditText.setHint(ticketScreen.getText().getTextfieldPlaceholder());
            ticketIdDescription.setText(ticketScreen.getText().getDescription());
            ticketIdPlaceholder.setText(ticketScreen.getText().getTextfieldTitle());
            setTitle(ticketScreen.getText().getTitle());
        }
    }

    /**
     * Removes at most one space from each end, and no other whitespace: " ab " becomes "ab", "
     * ab" becomes " ab", and a lone " " becomes the empty string through the second branch, since
     * the first needs length above 1.
     */
    private String trimTicketId(String ticketId) {
        if (ticketId.length() > 1 && ticketId.endsWith(" ") && ticketId.startsWith(" ")) {
            ticketId = ticketId.substring(1, ticketId.length() - 1);
        } else if (ticketId.startsWith(" ")) {
            ticketId = ticketId.substring(1);
        } else if (ticketId.endsWith(" ")) {
            ticketId = ticketId.substring(0, ticketId.length() - 1);
        }
        return ticketId;
    }

    private void callRsvp() {
        // When offline nothing is requested, so the attendee id stays unknown and Continue only
        // shows the spinner.
        RsvpService service = new RsvpService(TicketIdActivity.this, eventId, 3);
        service.setTaskCallbackListener(status -> {
            if (status) {
                WhiteLabeledUserSession.saveHasRsvp(true, TicketIdActivity.this,
                        eventId);

                getAttendeeByUserId(true);
            }
        });

        if (isNetworkAvailable()) {
            // The RSVP is sent once per event; on later visits the saved flag goes straight to the
            // attendee lookup.
            if (!WhiteLabeledUserSession.isHasRsvp(TicketIdActivity.this, eventId)) {
                service.execute();
            } else {
                getAttendeeByUserId(true);
            }

        } else {
            noInternetMessage();
        }
    }

    private void getAttendeeByUserId(boolean isFromCache) {
        User user = ((BrilatecApplication) getApplication()).getLoggedInUser();

        GetAttendeesByUserIdServiceV2 getAttendeesByUserIdServiceV2 = new GetAttendeesByUserIdServiceV2(
                TicketIdActivity.this, user.getId(), eventId);
        // The cache is used only when it is enabled globally and the caller asks for it; passing
        // false forces a network lookup.
        boolean useCache = UserSession.isCacheEnabled(TicketIdActivity.this) && isFromCache;
        if (useCache) {
            getAttendeesByUserIdServiceV2.setAddToCache(true);
        }

            // With a cached attendee, the id is stored at once. If Continue is pending, the sync
            // starts now and a network lookup with isFromCache false follows. Because
            // callSyncAttendee has already cleared isSyncAttendeeCalled, that later lookup stores
            // the id again without starting a second sync.
            if (useCache && getAttendeesByUserIdServiceV2.getCachedResult() != null) {
                UserSession.setUserLoggedAttendeeId(TicketIdActivity.this,
                        eventId, getAttendeesByUserIdServiceV2.getCachedResult().getId());

                isAttendeeIdExisted = true;
                if (isSyncAttendeeCalled) {
                    if (UtilFunctions.stringIsNotEmpty(ticketIdEditText.getText().toString())) {
                        callSyncAttendee(trimTicketId(ticketIdEditText.getText().toString()));
                        getAttendeeByUserId(false);
                    } else {
                        Toast.makeText(TicketIdActivity.this,
                                R.string.ticket_empty, Toast.LENGTH_SHORT).show();
                    }
                }

            } else {
                // Failures and empty results are ignored, so isAttendeeIdExisted stays false and a
                // pending Continue keeps waiting with the spinner shown.
                getAttendeesByUserIdServiceV2.setTaskCallbackListener(status -> {
                    if (status) {
                        if (getAttendeesByUserIdServiceV2.getAttendeeResult() != null) {
                            UserSession.setUserLoggedAttendeeId(TicketIdActivity.this,
                                    eventId, getAttendeesByUserIdServiceV2.getAttendeeResult().getId());

                            isAttendeeIdExisted = true;
                            if (isSyncAttendeeCalled) {
                                if (UtilFunctions.stringIsNotEmpty(ticketIdEditText.getText().toString())) {
                                    callSyncAttendee(trimTicketId(ticketIdEditText.getText().toString()));
                                } else {
                                    Toast.makeText(TicketIdActivity.this,
                                            R.string.ticket_empty, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }

                });

                if (isNetworkAvailable()) {
                    getAttendeesByUserIdServiceV2.execute();
                } else {
                    noInternetMessage();
                }
            }
    }


    private void signOutOnClick() {

        AlertDialog.Builder alertDK = new AlertDialog.Builder(this);
        alertDK.setMessage(getString(R.string.signout_msg))
                .setPositiveButton(getString(R.string.signout), (dialog, which) -> {
                    ((BrilatecApplication) getApplication()).clearLoggedInUser();
                    Intent loginIntent = new Intent(TicketIdActivity.this, SplashActivity.class);
                    // NEW_TASK with CLEAR_TASK empties the task, so once the stored user is
                    // cleared no earlier screen is reachable with Back.
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(loginIntent);
                })
                .setNegativeButton(getString(R.string.no), (dialog, which) -> dialog.cancel());

        AlertDialog alertD = alertDK.create();
        alertD.show();
    }

    private void callSyncAttendee(String ticketId) {
        if (isAttendeeIdExisted) {
            // Clearing the flag marks the pending press as handled; the attendee lookups test it
            // to decide whether to sync.
            isSyncAttendeeCalled = false;
            SyncAttendeeService service = new SyncAttendeeService(TicketIdActivity.this,
                    UserSession.getUserLoggedAttendeeId(TicketIdActivity.this, eventId), ticketId);

            service.setTaskCallbackListener(status -> {
                loading.setVisibility(View.GONE);
                if (status) {
                    WhiteLabeledUserSession.setTicketID(getApplicationContext(), ticketId);
                    UserSession.saveQrContent(service.getSyncUser().getXtra_token(), TicketIdActivity.this);
                    goToNextActivity();
                } else {
                    continueBtn.setEnabled(true);
                    isSyncAttendeeCalled = false;
                    // Without an error code no message appears; the button is simply enabled
                    // again.
                    if (UtilFunctions.stringIsNotEmpty(service.getErrorCode())) {
                        automateErrorMessage(service.getErrorCode(), service.getErrorMessage());
                    }

                }
            });

            if (isNetworkAvailable()) {
                loading.setVisibility(View.VISIBLE);
                closeKeyboard();
                service.execute();
            } else {
                noInternetMessage();
            }

        } else {
            // There is no attendee id yet, so only the spinner shows. isSyncAttendeeCalled stays
            // true so the lookup callback comes back here once the id arrives.
            loading.setVisibility(View.VISIBLE);
        }
    }

    private void automateErrorMessage(String errorCode, String errorMessage) {
        TicketScreen ticketScreen = configurationObject.getTicketScreen();
        com.brilatec.android.adbookfair.configurations.entities.Error error = ticketScreen != null
                ? ticketScreen.getError() : null;
        // A configured message replaces the server's text only when its code matches exactly.
        // errorCode is non-empty here because the only caller checks it first.
        if (error != null && errorCode.equals(error.getErrorCode())) {
            Toast.makeText(this, error.getErrorMessage(), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(TicketIdActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    private void goToNextActivity() {
        if (openQrReader) {
            // Returns the launching intent unchanged as the result data.
            setResult(Activity.RESULT_OK, getIntent());
            finish();
        } else {
            NavigationHelper.getInstance(this).onBoardingStepFlow(false);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(Activity.RESULT_CANCELED, getIntent());
    }
}
