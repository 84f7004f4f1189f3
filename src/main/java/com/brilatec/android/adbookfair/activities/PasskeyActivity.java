package com.brilatec.android.adbookfair.activities;

import android.content.Intent;
import android.view.View;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.retrofitservices.GetManagedEventsService;

/**
 * Passkey screen of the events list (auth.home multiple_secret, EventsFragment.REQUEST_CODE_PASSKEY):
 * the code is a private event's RSVP code that the server checks (GetManagedEventsService with the
 * code); the event it unlocks goes back as KEY_EVENT_ID.
 */
public class PasskeyActivity extends ValidateCodeActivity {

    @Override
    protected void checkCode(String code) {
        if (!isNetworkAvailable()) {
            noInternetMessage();
            return;
        }
        loader.setVisibility(View.VISIBLE);
        validateBtn.setEnabled(false);
        final GetManagedEventsService service = new GetManagedEventsService(this);
        // Uses the configured organization, falling back to the app's organization_id string.
        service.setOrganizationId(configurationObject.getOrganizationId() != null
                ? configurationObject.getOrganizationId() : getString(R.string.organization_id));
        // The code is sent as the RSVP code.
        service.setRsvpCode(code);
        service.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean result) {
                loader.setVisibility(View.GONE);
                validateBtn.setEnabled(true);
                // An empty result means no event matched the code. Only the first returned event's
                // id is sent back.
                if (result && !service.getEventsResult().isEmpty()) {
                    setResult(RESULT_OK, new Intent().putExtra("KEY_EVENT_ID", service.getEventsResult().get(0).getId()));
                    finish();
                } else {
                    codeEditText.setError(getString(R.string.error));
                }
            }
        });
        service.execute();
    }
}
