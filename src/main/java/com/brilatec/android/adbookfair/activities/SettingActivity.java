/*
 * Builds the settings screen as a set of rows whose click listeners start other screens. The
 * language row is shown only when the configuration offers several languages. Signing out goes
 * through a confirmation dialog.
 */
package com.brilatec.android.adbookfair.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.ConfigurationObject;

/**
 * App settings reached from my profile and the menu's settings item: my profile, notification
 * preferences, the app language (only when the configuration has more than one) and signing out.
 */
public class SettingActivity extends TrackedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_settings);

        findViewById(R.id.settings_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, MyProfileActivity.class));
            }
        });

        findViewById(R.id.settings_preferences).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SettingActivity.this, PreferencesActivity.class));
            }
        });

        View language = findViewById(R.id.settings_language);
        ConfigurationObject configurationObject = AppConfiguration.getInstance().getActiveConfiguration();
        // A null array, or only one localization, leaves nothing to choose, so the row is hidden
        // and gets no listener.
        if (configurationObject.getLocalization() != null && configurationObject.getLocalization().length > 1) {
            language.setVisibility(View.VISIBLE);
            language.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(SettingActivity.this, LanguageActivity.class));
                }
            });
        } else {
            language.setVisibility(View.GONE);
        }

        findViewById(R.id.settings_signout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signOutOnClick();
            }
        });
    }

    /**
     * Only the positive button changes state, by clearing the logged-in user and restarting at the
     * splash screen; the negative button just cancels the dialog.
     */
    private void signOutOnClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.signout_msg))
                .setPositiveButton(getString(R.string.signout), (dialog, which) -> {
                    ((BrilatecApplication) getApplication()).clearLoggedInUser();
                    Intent intent = new Intent(SettingActivity.this, SplashActivity.class);
                    // NEW_TASK with CLEAR_TASK discards every activity of the current task, so
                    // Back from the splash screen can't return to settings or any other signed-in
                    // screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                })
                .setNegativeButton(getString(R.string.no), (dialog, which) -> dialog.cancel());
        builder.create().show();
    }
}
