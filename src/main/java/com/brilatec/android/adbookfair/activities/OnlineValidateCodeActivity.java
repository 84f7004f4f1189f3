/*
 * Sends the entered code to the server as a ticket code and opens access only when the ticket
 * comes back paid. If the ticket is not paid, the code field shows the server's formatted status,
 * or a generic error when there is none. The loader and the disabled button cover the single
 * request and are reset in its callback.
 */
package com.brilatec.android.adbookfair.activities;

import android.view.View;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.retrofitservices.CheckTicketService;
import com.brilatec.android.adbookfair.util.UtilFunctions;

/**
 * Passcode screen used when the configuration holds no passcode: the code is a ticket code that
 * the server checks (CheckTicketService); a paid ticket grants access.
 */
public class OnlineValidateCodeActivity extends ValidateCodeActivity {

    @Override
    protected void checkCode(String code) {
        // With no network the check stops here, so the loader and button are never touched.
        if (!isNetworkAvailable()) {
            noInternetMessage();
            return;
        }
        loader.setVisibility(View.VISIBLE);
        // Disabling the button keeps a second request from starting while this one runs; every
        // callback outcome enables it again.
        validateBtn.setEnabled(false);
        final CheckTicketService service = new CheckTicketService(this, code);
        service.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean result) {
                loader.setVisibility(View.GONE);
                validateBtn.setEnabled(true);
                // A successful call is not enough on its own: an unpaid ticket drops to the status
                // message.
                if (result && service.isPaid()) {
                    onCodeAccepted();
                } else if (result && UtilFunctions.stringIsNotEmpty(service.getStatusFormatted())) {
                    codeEditText.setError(service.getStatusFormatted());
                } else {
                    codeEditText.setError(getString(R.string.error));
                }
            }
        });
        service.execute();
    }
}
