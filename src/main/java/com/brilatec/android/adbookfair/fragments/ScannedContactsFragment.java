/*
 * Shows the current attendee's scanned leads for an event as a list, fetched through
 * GetScannedContactsService, with the swipe layout used only as a loading indicator. Guests are
 * first shown a login dialog and registered with GuestLoginObserver, and onGuestLoggedInDone later
 * re-reads the attendee id and loads the list. Non-guests load when the view is created and again
 * on every resume. Tapping a row opens a details dialog for that lead, the scan icon opens
 * QrReaderActivity, and the export icon opens a dialog that checks an email address and hands it
 * to ExportLeadService. leadList is shared between the load callback and the row-click handler, so
 * both must describe the same items.
 */
package com.brilatec.android.adbookfair.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.activities.QrReaderActivity;
import com.brilatec.android.adbookfair.adapter.ScannedContactsAdapter;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.data.Lead;
import com.brilatec.android.adbookfair.data.User;
import com.brilatec.android.adbookfair.retrofitservices.ExportLeadService;
import com.brilatec.android.adbookfair.retrofitservices.GetScannedContactsService;
import com.brilatec.android.adbookfair.userstatus.GuestLoginObserver;
import com.brilatec.android.adbookfair.userstatus.GuestManager;
import com.brilatec.android.adbookfair.userstatus.OnGuestLoggedIn;
import com.brilatec.android.adbookfair.userstatus.UserStatus;
import com.brilatec.android.adbookfair.util.RecyclerViewClickListener;
import com.brilatec.android.adbookfair.util.RecyclerViewTouchListener;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class ScannedContactsFragment extends TrackedFragment implements View.OnClickListener,OnGuestLoggedIn {

    /**
     * Request code passed to the guest login dialog opened from onViewCreated.
     */
    public static final int SCANNED_CONTACTS_GUEST_REQUEST = 545;
    private View errorMsgLayout;
    private Typeface newFont;
    private TextView emptyIconTextView;
    private TextView emptyTextView;
    private Toolbar appToolbar;
    private SwipeRefreshLayout swipeLayout;
    private RecyclerView recyclerView;
    private String eventId;
    private String attendeeId;
    private Typeface font;
    /**
     * Replaced only when a load succeeds with at least one lead; row taps read from it by adapter
     * position.
     */
    private List<Lead> leadList;
    private ImageLoader imageLoader;
    private DisplayImageOptions circleOptions;
    /**
     * Cached in onViewCreated, so it is null before that point; every dialog, service and intent
     * below uses it as the context.
     */
    private FragmentActivity activity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The string resource value is the extra key; the id drives the attendee lookup and is
        // forwarded to the QR reader.
        eventId = getActivity().getIntent().getStringExtra(getString(R.string.event_id));
        font = Typeface.createFromAsset(getResources().getAssets(), "fontawesome-webfont.ttf");
        newFont = Typeface.createFromAsset(this.getResources().getAssets(), "Brilatec-Icons.ttf");

        imageLoader = ImageLoader.getInstance();
        int imgSize = getResources().getDimensionPixelSize(R.dimen.lead_avatar_size);

        // The corner radius is half the avatar size, so a square avatar renders as a circle (for
        // example, an 80px avatar gets radius 40). RGB_565 stores two bytes per pixel and has no
        // alpha.
        circleOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(imgSize / 2))
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_scanned_contacts, container, false);
        appToolbar = (Toolbar) rootView.findViewById(R.id.fragment_scanned_contacts_app_toolbar);

        TextView scanIconTextView = (TextView) rootView.findViewById(R.id.fragment_scanned_contacts_scan_icon);
        TextView exportIconTextView = (TextView) rootView.findViewById(R.id.fragment_scanned_contacts_export_icon);
        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.fragment_scanned_contacts_swipe_refresh);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.features_list_recycler_view);
        errorMsgLayout = rootView.findViewById(R.id.msg_layout);

        // These views sit inside msg_layout and are reused to show the "no results" state.
        emptyTextView = (TextView) rootView.findViewById(R.id.Text);
        emptyIconTextView = (TextView) rootView.findViewById(R.id.icon);
        emptyIconTextView.setTypeface(font);

        scanIconTextView.setTypeface(newFont);
        exportIconTextView.setTypeface(newFont);

        // Pull-to-refresh is turned off; the spinner is driven only by startLoading and
        // stopLoading.
        swipeLayout.setEnabled(false);
        scanIconTextView.setOnClickListener(this);
        exportIconTextView.setOnClickListener(this);
        
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = getActivity();
        handleRecyclerViewCLick();
        // Read before branching because the non-guest load needs it; for guests it is read again
        // once login completes.
        attendeeId = UserSession.getUserLoggedAttendeeId(activity, eventId);
        // Guests must log in before any lead can be fetched; registering first lets the observer
        // deliver onGuestLoggedInDone.
        if(UserStatus.getInstance(activity).isGuest()) {
            GuestLoginObserver.getInstance().add(this);
            GuestManager.getInstance().openGuestLoginDialog(activity, getString(R.string.use_scanner), false, SCANNED_CONTACTS_GUEST_REQUEST);
        } else {
            callScannedContacts();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // For a non-guest on first display, this runs after the load started in onViewCreated, so
        // a second request is made. It also refetches when the user returns from the QR reader.
        if(!UserStatus.getInstance(activity).isGuest())
            callScannedContacts();
    }

    /**
     * Starts the spinner, then fetches leads for attendeeId. A non-empty result becomes leadList
     * and feeds the adapter; an empty one shows the no-results message.
     */
    private void callScannedContacts() {
        final GetScannedContactsService getScannedContactsService = new GetScannedContactsService(activity, attendeeId);
        startLoading();
        getScannedContactsService.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean success) {
                // The request may finish after the fragment is detached. Without this check, the
                // view and getString calls below would run on a fragment that has no host.
                if (!isAdded())
                    return;

                stopLoading();
                // On failure, only the spinner stops, and the list keeps whatever it showed
                // before.
                if (success) {
                    if (getScannedContactsService.getScannedContactsResult().size() > 0) {
                        leadList = getScannedContactsService.getScannedContactsResult();
                        setAdapter(leadList);
                    } else {
                        showNoResultsMsg();
                    }
                }
            }
        });

        // The request is executed only when a network is available; otherwise noInternetMessage is
        // called instead.
        if (isNetworkAvailable())
            getScannedContactsService.execute();
        else
            noInternetMessage();
    }
    
    /**
     * The first call creates the adapter and layout manager. Later calls only swap the items in
     * the existing ScannedContactsAdapter, which keeps the scroll setup intact.
     */
    private void setAdapter(List<Lead> leads) {
        if (recyclerView.getAdapter() == null) {
            ScannedContactsAdapter mAdapter = new ScannedContactsAdapter(getActivity());
            mAdapter.setItems(leads);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.setAdapter(mAdapter);
        } else if (recyclerView.getAdapter() != null && recyclerView.getAdapter() instanceof ScannedContactsAdapter) {
            ((ScannedContactsAdapter) recyclerView.getAdapter()).setItems(leads);
        }
    }

    /**
     * The clicked position indexes leadList, so it relies on leadList holding the same items as
     * the adapter.
     */
    private void handleRecyclerViewCLick() {
        recyclerView.addOnItemTouchListener(new RecyclerViewTouchListener(getActivity(), recyclerView, new RecyclerViewClickListener() {
            @Override
            public void onClick(View view, int position) {
                showLeadDialog(leadList.get(position));
            }

        }));
    }

    /**
     * Builds a one-off dialog from the lead layout, fills it with the lead's fields, and shows it;
     * a null lead leaves every field at its layout default.
     */
    private void showLeadDialog(Lead lead) {

        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_layout_lead);
        dialog.setCancelable(true);

        final RelativeLayout rlHeader = (RelativeLayout) dialog.findViewById(R.id.header);
        TextView leadNameTextView = (TextView) dialog.findViewById(R.id.lead_name);
        TextView leadWorkTextView = (TextView) dialog.findViewById(R.id.lead_work);
        TextView leadMailTextView = (TextView) dialog.findViewById(R.id.lead_mail);
        TextView leadNotesTextView = (TextView) dialog.findViewById(R.id.lead_notes);
        ImageView leadImageView = (ImageView) dialog.findViewById(R.id.lead_avatar);
        final Button btnOk = (Button) dialog.findViewById(R.id.ok);
        // The OK button is relabelled as cancel, and it only dismisses the dialog.
        btnOk.setText(R.string.cancel);
        leadNotesTextView.setMovementMethod(new ScrollingMovementMethod());
        // The layout's header is hidden and its notes area shown; notes scroll inside their own
        // TextView.
        rlHeader.setVisibility(View.GONE);
        leadNotesTextView.setVisibility(View.VISIBLE);
        if (lead != null) {
            // The first name carries a trailing space only when present, e.g. "Ana" and "Ruiz"
            // give "Ana Ruiz", while a null first name gives just "Ruiz".
            String firstName = "";
            String lastName = "";
            if (lead.getFirstName() != null)
                firstName = lead.getFirstName() + " ";
            if (lead.getLastName() != null) {
                lastName = lead.getLastName();
            }
            leadNameTextView.setText(firstName + lastName);
            String work = getWorkStringFormatted(lead.getTitle(), lead.getCompany());
            leadWorkTextView.setText(work);

            // Empty or null email and notes are shown as blank text.
            leadMailTextView.setText(UtilFunctions.stringIsNotEmpty(lead.getEmail()) ? lead.getEmail() : "");
            leadNotesTextView.setText(UtilFunctions.stringIsNotEmpty(lead.getNotes()) ? lead.getNotes() : "");
            imageLoader.displayImage(lead.getImage(), leadImageView, circleOptions);
        }

        dialog.show();

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Export dialog: prefills the logged-in user's email, validates input on send, and dismisses
     * itself only after a successful export.
     */
    private void showExportDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.export_contacts_dialog);
        dialog.setCancelable(true);
        Button exportButton = (Button) dialog.findViewById(R.id.export_contacts_dialog_send_btn);
        TextView closeButton = (TextView)dialog.findViewById(R.id.export_contacts_dialog_close_tv);
        final EditText email = (EditText)dialog.findViewById(R.id.export_contacts_dialog_email_edit_text);
        closeButton.setTypeface(newFont);

        // The field is prefilled only when the logged-in user has a non-empty email; otherwise the
        // user types one.
        User user = ((BrilatecApplication)activity.getApplication()).getLoggedInUser();
        if(UtilFunctions.stringIsNotEmpty(user.getEmail())){
            email.setText(user.getEmail());
        }
        dialog.show();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        exportButton.setOnClickListener(new View.OnClickListener() {

            // Created fresh on each valid send and dismissed in that send's callback.
            private ProgressDialog loader;

            @Override
            public void onClick(final View v) {
                // Emptiness is checked before format, so an empty field gets its own message
                // rather than the invalid-email one.
                if(UtilFunctions.stringIsEmpty(email.getText().toString())){
                    Toast.makeText(activity, getString(R.string.empty_email), Toast.LENGTH_SHORT).show();
                }
                else if(!UtilFunctions.isValidEmail(email.getText().toString())){
                    Toast.makeText(activity, getString(R.string.enter_valid_email), Toast.LENGTH_SHORT).show();
                }
                else {
                    loader = new ProgressDialog(activity);
                    loader.setMessage(getString(R.string.loading));
                    loader.show();
                    // Disabling the button prevents duplicate sends while a request is in flight.
                    // It is re-enabled in the callback whatever the outcome.
                    v.setEnabled(false);
                    final ExportLeadService exportLeadService = new ExportLeadService(activity, attendeeId,email.getText().toString());
                    exportLeadService.setTaskCallbackListener(new TaskCallBack() {
                        @Override
                        public void TaskCallBack(boolean success) {
                            loader.dismiss();
                            v.setEnabled(true);
                            // On failure the dialog stays open with the email intact, so the user
                            // can retry.
                            if(success){
                                dialog.dismiss();
                                Toast.makeText(activity, getString(R.string.success_sent_email), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    exportLeadService.execute();
                }
            }
        });
    }

    /**
     * Joins title and company, e.g. ("CTO","Acme") gives "CTO @ Acme", (null,"Acme") gives "Acme",
     * ("CTO",null) gives "CTO " with a trailing space, and both null give "".
     */
    private String getWorkStringFormatted(String title, String company) {
        String work = "";
        if (title != null)
            work = title + " ";
        work += title != null && company != null ? "@ " + company :  title == null && company != null ? company : "";
        return work;
    }

    private void stopLoading(){
        hideMsg();
        // Posting to the layout's queue applies the change on the UI thread after any pending
        // layout pass.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Hides any empty-state message before showing the spinner, so the two never appear together.
     */
    public void startLoading(){
        hideMsg();
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
    }

    private void hideMsg(){
        errorMsgLayout.setVisibility(View.GONE);
    }

    /**
     * Reuses the error layout with the search icon and the no-results text.
     */
    private void showNoResultsMsg(){
        errorMsgLayout.setVisibility(View.VISIBLE);
        emptyTextView.setText(getString(R.string.no_search_results_msg));
        emptyIconTextView.setText(getString(R.string.icon_search));
    }

    public Toolbar getAppToolbar() {
        return appToolbar;
    }

    @Override
    public void onClick(View v) {
        // The scan icon opens the QR reader with the event id and a fixed "qr_code_current_item"
        // of 1; the export icon opens the email dialog.
        if(v.getId() == R.id.fragment_scanned_contacts_scan_icon){
            Intent qrReaderIntent = new Intent(activity, QrReaderActivity.class);
            qrReaderIntent.putExtra(activity.getString(R.string.event_id),eventId);
            qrReaderIntent.putExtra("qr_code_current_item", 1);
            startActivity(qrReaderIntent);
        }
        else if (v.getId() == R.id.fragment_scanned_contacts_export_icon){
            showExportDialog();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering stops the observer from calling back into a fragment whose views are gone.
        GuestLoginObserver.getInstance().remove(this);
    }

    @Override
    public void onGuestLoggedInDone(boolean loginDone) {
        attendeeId = UserSession.getUserLoggedAttendeeId(activity, eventId);
        callScannedContacts();
    }
    
}
