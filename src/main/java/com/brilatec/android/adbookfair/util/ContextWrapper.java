package com.brilatec.android.adbookfair.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

/**
 * Wraps an activity's base context so that its resources follow the given locale (the language
 * chosen on the language screen), with right-to-left layout for Arabic.
 */
public class ContextWrapper extends android.content.ContextWrapper {

    public ContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context, Locale newLocale) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        // Also changes the process-wide default locale, which affects formatting everywhere, not
        // only this context.
        Locale.setDefault(newLocale);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(newLocale);
            configuration.setLocales(new LocaleList(newLocale));
        } else {
            configuration.setLocale(newLocale);
        }
        // Layout direction follows the locale, giving right-to-left layout for Arabic.
        configuration.setLayoutDirection(newLocale);
        context = context.createConfigurationContext(configuration);
        return new ContextWrapper(context);
    }
}
