package com.brilatec.android.adbookfair.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

/**
 * Opens a Twitter account or hashtag: in the Twitter app when it is installed, otherwise in the
 * browser.
 */
public class TwitterUtil {

    private static final String TAG = TwitterUtil.class.getSimpleName();
    private static final String WEB = "https://twitter.com/";

    /**
     * @param account a user name (with or without @) or a link to the profile
     */
    public static void openAccount(String account, Context context) {
        String userName = userName(account);
        if (TextUtils.isEmpty(userName)) {
            return;
        }
        open(context, "twitter://user?screen_name=" + userName, WEB + userName);
    }

    public static void openHashtag(String hashtag, Context context) {
        if (hashtag == null || hashtag.trim().isEmpty()) {
            return;
        }
        // Removes every #, so " #Book Fair" becomes "Book Fair" and is encoded as Book%20Fair; the
        // %23 in the app query puts the # back.
        String tag = hashtag.trim().replace("#", "");
        open(context, "twitter://search?query=%23" + Uri.encode(tag), WEB + "hashtag/" + Uri.encode(tag));
    }

    static String userName(String account) {
        if (account == null) {
            return null;
        }
        String name = account.trim();
        int slash = name.lastIndexOf("twitter.com/");
        if (slash >= 0) {
            name = name.substring(slash + "twitter.com/".length());
        }
        int end = name.indexOf('/');
        if (end >= 0) {
            name = name.substring(0, end);
        }
        end = name.indexOf('?');
        if (end >= 0) {
            name = name.substring(0, end);
        }
        // Removes every @, not only a leading one. An input of "@" yields an empty name, which
        // openAccount rejects.
        return name.replace("@", "");
    }

    private static void open(Context context, String appUri, String webUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appUri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // getPackageInfo throws when the app is absent, which sends control to the web
            // fallback; the same catch also handles a failed start of the app intent.
            context.getPackageManager().getPackageInfo("com.twitter.android", 0);
            context.startActivity(intent);
        } catch (Exception e) {
            Log.d(TAG, "no Twitter app, opening " + webUrl);
            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(web);
            } catch (ActivityNotFoundException notFound) {
                Log.e(TAG, "no browser", notFound);
            }
        }
    }
}
