package com.brilatec.android.adbookfair.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.asynctask.TaskCallBack;
import com.brilatec.android.adbookfair.retrofitservices.SendLoginMailService;
import com.brilatec.android.adbookfair.retrofitservices.VerifyTokenService;
import com.brilatec.android.adbookfair.util.NavigationHelper;
import com.brilatec.android.adbookfair.util.UtilFunctions;

/**
 * Passwordless login: the user asks for a login email (SendLoginMailService), then enters the code
 * it carries, which VerifyTokenService exchanges for the user and token.
 */
public class EmailLoginSplashActivity extends TrackedActivity {

    EditText emailEditText;
    EditText codeEditText;
    Button sendBtn;
    Button verifyBtn;
    ProgressBar loader;
    BrilatecApplication app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_email_login);
        app = (BrilatecApplication) getApplication();
        emailEditText = (EditText) findViewById(R.id.email_login_email);
        codeEditText = (EditText) findViewById(R.id.email_login_code);
        sendBtn = (Button) findViewById(R.id.email_login_send);
        verifyBtn = (Button) findViewById(R.id.email_login_verify);
        loader = (ProgressBar) findViewById(R.id.email_login_loader);

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
                sendLoginMail();
            }
        });
        verifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeKeyboard();
                verifyToken();
            }
        });
        checkForceUpdate();
    }

    private void sendLoginMail() {
        String email = emailEditText.getText().toString().trim();
        if (!UtilFunctions.isValidEmail(email)) {
            emailEditText.setError(getString(R.string.enter_valid_email));
            return;
        }
        if (!isNetworkAvailable()) {
            noInternetMessage();
            return;
        }
        startLoading();
        SendLoginMailService service = new SendLoginMailService(this, email);
        service.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean result) {
                stopLoading();
                if (result) {
                    Toast.makeText(EmailLoginSplashActivity.this, getString(R.string.success_sent_email), Toast.LENGTH_LONG).show();
                    codeEditText.setVisibility(View.VISIBLE);
                    verifyBtn.setVisibility(View.VISIBLE);
                }
            }
        });
        service.execute();
    }

    private void verifyToken() {
        String email = emailEditText.getText().toString().trim();
        String code = codeEditText.getText().toString().trim();
        if (!UtilFunctions.isValidEmail(email)) {
            emailEditText.setError(getString(R.string.enter_valid_email));
            return;
        }
        if (UtilFunctions.stringIsEmpty(code)) {
            return;
        }
        if (!isNetworkAvailable()) {
            noInternetMessage();
            return;
        }
        startLoading();
        final VerifyTokenService service = new VerifyTokenService(this, email, code);
        service.setTaskCallbackListener(new TaskCallBack() {
            @Override
            public void TaskCallBack(boolean result) {
                stopLoading();
                if (result && service.getUser() != null && UtilFunctions.stringIsNotEmpty(service.getToken())) {
                    app.saveLoggedInUser(service.getUser(), service.getToken());
                    Intent intent = new Intent();
                    intent.putExtra(getString(R.string.flag), true);
                    setResult(Activity.RESULT_OK, intent);
                    NavigationHelper.getInstance(EmailLoginSplashActivity.this).passCodeStepFLow(false);
                }
            }
        });
        service.execute();
    }

    private void startLoading() {
        loader.setVisibility(View.VISIBLE);
        sendBtn.setEnabled(false);
        verifyBtn.setEnabled(false);
    }

    private void stopLoading() {
        loader.setVisibility(View.GONE);
        sendBtn.setEnabled(true);
        verifyBtn.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        NavigationHelper.getInstance(this).dispose();
    }
}
