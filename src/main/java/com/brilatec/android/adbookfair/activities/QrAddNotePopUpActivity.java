/*
 * Shows the scanned value and takes an optional note, then sends both with the logged-in user's
 * attendee id for the event in one save request. The dialog finishes with RESULT_OK only after
 * that request succeeds. The cancel button finishes it with RESULT_CANCELED. While a save runs,
 * the button is disabled and the loader is shown; both are reset in the callback.
 */
package com.brilatec.android.adbookfair.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.retrofitservices.AddLeadService;
import com.brilatec.android.adbookfair.util.UserSession;

/**
 * Dialog shown after a QR code was scanned (R.string.qr_value): saves the scanned attendee as a
 * contact of my attendee record, with an optional note (AddLeadService). RESULT_OK once saved.
 */
public class QrAddNotePopUpActivity extends TrackedActivity {

    private EditText noteEditText;
    private Button saveBtn;
    private ProgressBar loader;
    private String qrValue;
    private String eventId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_qr_add_note);
        // Keeps a touch outside the dialog from closing it and discarding the typed note.
        setFinishOnTouchOutside(false);
        qrValue = getIntent().getStringExtra(getString(R.string.qr_value));
        // The event id is needed to look up which attendee record is mine for this event.
        eventId = getIntent().getStringExtra(getString(R.string.event_id));
        ((TextView) findViewById(R.id.qr_add_note_value)).setText(qrValue);
        noteEditText = (EditText) findViewById(R.id.qr_add_note_text);
        saveBtn = (Button) findViewById(R.id.qr_add_note_save);
        loader = (ProgressBar) findViewById(R.id.qr_add_note_loader);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
                saveLead();
            }
        });
        findViewById(R.id.qr_add_note_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }

    private void saveLead() {
        if (!isNetworkAvailable()) {
            noInternetMessage();
            return;
        }
        loader.setVisibility(View.VISIBLE);
        saveBtn.setEnabled(false);
        // The attendee id is resolved per event from the session; the scanned value is passed as
        // the contact to add.
        AddLeadService service = new AddLeadService(this, UserSession.getUserLoggedAttendeeId(this, eventId), qrValue);
        // An empty note is sent as empty text rather than left out.
        service.setNotes(noteEditText.getText().toString());
        service.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean result) {
                loader.setVisibility(View.GONE);
                saveBtn.setEnabled(true);
                // On failure the dialog stays open with the button enabled again and no message,
                // so the user can retry or cancel.
                if (result) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        });
        service.execute();
    }
}
