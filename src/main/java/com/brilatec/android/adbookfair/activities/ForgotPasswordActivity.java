/*
 * Requests a password reset email for the typed address through ForgetPasswordService. Before the
 * call the address is trimmed and validated and the network is checked. While the request runs,
 * the loader shows and the send button is disabled, so it can't be pressed twice. On success a
 * toast confirms and the screen closes; on failure the screen stays open for another try.
 */
package com.brilatec.android.adbookfair.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.retrofitservices.ForgetPasswordService;
import com.brilatec.android.adbookfair.util.UtilFunctions;

/**
 * Asks the server to send a password reset email to the address typed in.
 */
public class ForgotPasswordActivity extends TrackedActivity {

    EditText emailEditText;
    Button sendBtn;
    ProgressBar loader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_forgot_password);
        emailEditText = (EditText) findViewById(R.id.forgot_email);
        sendBtn = (Button) findViewById(R.id.forgot_submit);
        loader = (ProgressBar) findViewById(R.id.forgot_loader);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
                sendResetMail();
            }
        });
    }

    private void sendResetMail() {
        String email = emailEditText.getText().toString().trim();
        // The address is trimmed first, so a valid address with surrounding spaces passes and one
        // of only spaces fails. The error is shown on the field and nothing is sent.
        if (!UtilFunctions.isValidEmail(email)) {
            emailEditText.setError(getString(R.string.enter_valid_email));
            return;
        }
        if (!isNetworkAvailable()) {
            noInternetMessage();
            return;
        }
        loader.setVisibility(View.VISIBLE);
        sendBtn.setEnabled(false);
        ForgetPasswordService service = new ForgetPasswordService(this, email);
        service.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean result) {
                // The loader and button are reset for both outcomes, so a failed request leaves
                // the button usable again.
                loader.setVisibility(View.GONE);
                sendBtn.setEnabled(true);
                if (result) {
                    Toast.makeText(ForgotPasswordActivity.this, getString(R.string.success_sent_email), Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });
        service.execute();
    }
}
