/*
 * Base class for the app's screens. It starts screen tracking in onStart and stops it in onStop,
 * and offers helpers that subclasses call for the network, the keyboard and updates.
 * checkForceUpdate reads the active configuration's app version and compares it with the installed
 * version name through compareVersions. It shows at most one update dialog at a time, and the
 * dialog's button opens the store listing.
 */
package com.brilatec.android.adbookfair.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.ConfigurationObject;
import com.brilatec.android.adbookfair.configurations.entities.AppVersion;
import com.brilatec.android.adbookfair.util.TrackingUtils;
import com.brilatec.android.adbookfair.util.UtilFunctions;

/**
 * Base activity: reports screen tracking while started, and gives subclasses the network check,
 * the no-internet message, closing the keyboard and the update check against the configuration's
 * app_update entry.
 */
public class TrackedActivity extends AppCompatActivity {

    private static final String TAG = TrackedActivity.class.getSimpleName();

    /**
     * Kept so repeated checks can see whether the update dialog is already on screen.
     */
    private AlertDialog updateDialog;

    @Override
    protected void onStart() {
        super.onStart();
        TrackingUtils.startTracking(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        TrackingUtils.stopTracking(this);
    }

    protected boolean isNetworkAvailable() {
        return UtilFunctions.isNetworkAvailable(this);
    }

    protected void noInternetMessage() {
        UtilFunctions.noInternetMessage(this);
    }

    protected void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        // Nothing is hidden when no view has focus or the input service is unavailable.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * When the configuration names a newer version than the installed one, asks the user to
     * update from the store. A forced update can't be dismissed: leaving the dialog closes the
     * screen.
     */
    protected void checkForceUpdate() {
        ConfigurationObject configuration = AppConfiguration.getInstance().getActiveConfiguration();
        // A missing configuration, version entry, version string or package info ends the check
        // without a dialog.
        if (configuration == null) {
            return;
        }
        AppVersion appVersion = configuration.getAppVersion();
        if (appVersion == null || UtilFunctions.stringIsEmpty(appVersion.getVersion())) {
            return;
        }
        String installed;
        try {
            installed = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "no package info", e);
            return;
        }
        // Only a strictly newer configured version prompts; equal or older returns. For example,
        // configured "2.3" against installed "2.3.0" compares 2=2, 3=3, then the missing part 0
        // against 0, giving 0.
        if (compareVersions(appVersion.getVersion(), installed) <= 0) {
            return;
        }
        // Stops a second dialog from stacking when the check runs again while one is showing.
        if (updateDialog != null && updateDialog.isShowing()) {
            return;
        }
        final boolean force = appVersion.isForce();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.msg_update_app);
        // setCancelable(false) blocks Back and outside taps, and with no negative button added,
        // Update is the only button left.
        builder.setCancelable(!force);
        builder.setPositiveButton(R.string.action_update, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openStore();
                if (force) {
                    finish();
                }
            }
        });
        if (!force) {
            builder.setNegativeButton(R.string.cancel, null);
        }
        updateDialog = builder.create();
        updateDialog.show();
    }

    private void openStore() {
        try {
            // The market: scheme opens the store app; when no activity handles it, the same
            // listing opens over https in a browser.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Compares dotted version names part by part as numbers ("1.10" is after "1.9"); a missing
     * part counts as 0 and non-digits are ignored.
     */
    static int compareVersions(String first, String second) {
        // A null version has no parts, so it compares like all zeros: compareVersions(null, "0.0")
        // returns 0.
        String[] a = first == null ? new String[0] : first.trim().split("\\.");
        String[] b = second == null ? new String[0] : second.trim().split("\\.");
        // Runs to the longer length. For example, "1.10" vs "1.9" compares 1 with 1, then 10 with
        // 9, and returns 1.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? number(a[i]) : 0;
            int y = i < b.length ? number(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    private static int number(String part) {
        // Strips every non-digit, so "3-beta" reads as 3 and "rc" as 0.
        String digits = part.replaceAll("\\D", "");
        if (digits.isEmpty()) {
            return 0;
        }
        try {
            return Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            // Digits too long for an int, e.g. twelve nines, count as the largest possible part.
            return Integer.MAX_VALUE;
        }
    }
}
