/*
 * Lets the user choose English or Arabic and then restarts the app flow in that language.
 * attachBaseContext applies the saved choice before anything is inflated. onClick saves the new
 * choice, updates the resources and reloads the app configuration. It then opens the start screen
 * that the configured login method calls for.
 */
package com.brilatec.android.adbookfair.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.application.BrilatecApplication;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.data.User;
import com.brilatec.android.adbookfair.util.ContextWrapper;
import com.brilatec.android.adbookfair.util.TrackingUtils;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LanguageActivity extends TrackedActivity implements View.OnClickListener {

    Button btnEnglish;
    Button btnArabic;
    User loggedin;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        loadView();
        loggedin = ((BrilatecApplication)getApplication()).getLoggedInUser();
    }

    /**
     * Runs before onCreate, so the locale is in place when the layout inflates. A saved "en_GB"
     * maps to the UK locale, "ar" maps to Arabic, and any other saved value, such as "en_US", maps
     * to the US locale. When nothing is saved, the current default locale is used.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        if (UserSession.restoreLanguage(newBase) != null) {
            String language = UserSession.restoreLanguage(newBase);
            if(language.equalsIgnoreCase("en_GB")){
                Locale.setDefault(Locale.UK);
            }else if(language.equalsIgnoreCase("ar")){
                Locale.setDefault(new Locale(language));

            }else
                Locale.setDefault(Locale.US);
        }
        super.attachBaseContext(ContextWrapper.wrap(newBase, Locale.getDefault()));
    }

    @Override
    public void onClick(View v) {
        // Any view other than the English button selects Arabic. The English button keeps a UK
        // default as UK and otherwise switches to US. The saved string is therefore "en_GB",
        // "en_US" or "ar", which matches what attachBaseContext reads back.
        String language = "ar";
        if(v.getId() == btnEnglish.getId()){
            if(Locale.getDefault().toString().equalsIgnoreCase("en_GB")){
                Locale.setDefault(Locale.UK);
                language = Locale.UK.toString();

            }else {
                Locale.setDefault(Locale.US);
                language = Locale.US.toString();
            }
        } else {

            Locale.setDefault(new Locale(language));


        }


        DisplayMetrics dm = getResources().getDisplayMetrics();
        Configuration conf = getResources().getConfiguration();
        conf.locale = Locale.getDefault();
        getResources().updateConfiguration(conf, dm);

        UserSession.saveLanguage(language, this);


        // The configuration is reinitialised and reloaded after the new language is saved and
        // before its login method is read.
        AppConfiguration.getInstance().init();
        UtilFunctions.getAppConfiguration(this);

        if(AppConfiguration
                .getInstance().getActiveConfiguration()
                .getAuth().getLoginMethod().equals("public"))
        {
            startActivity(new Intent(this,StartActivity.class));
        }else{
            startActivity(new Intent(this,EmailLoginSplashActivity.class));
        }

        // finish only schedules teardown, so the tracking below still runs; any exception there,
        // such as from missing user data, is ignored.
        finish();

        try {
            Map<String,String> properties = new HashMap<String, String>();
            properties.put("language",language);
            properties.put("userId",loggedin.getId());
            properties.put("userName",loggedin.getUserName());

            TrackingUtils.trackEvent("Update_Language", properties);
        } catch (Exception ignore){}
    }

    protected void loadView() {
        setContentView(R.layout.activity_language);
        initView();
    }

    protected void initView(){
        btnEnglish = (Button)findViewById(R.id.btn_english);
        btnArabic = (Button)findViewById(R.id.btn_arabic);

        btnEnglish.setOnClickListener(this);
        btnArabic.setOnClickListener(this);
    }
}
