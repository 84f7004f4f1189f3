/*
 * Decides whether the app is acting for a signed-in user or a guest. A lazily created singleton
 * keeps the Context from its first getInstance call. It re-reads the stored session on every
 * getUserType, so a login or logout is seen without recreating it.
 */
package com.brilatec.android.adbookfair.userstatus;

import android.content.Context;

import com.brilatec.android.adbookfair.data.User;
import com.brilatec.android.adbookfair.util.UserSession;
import com.brilatec.android.adbookfair.util.UtilFunctions;

public class UserStatus {

    private static UserStatus mInstance;
    private Context mContext;
    private static User loggedInUser;
    private static Guest guestUser = new Guest();

    private UserStatus(Context context) {
        this.mContext = context;
        loggedInUser = UserSession.restoreUser(mContext);
    }

    public static UserStatus getInstance(Context context) {

        if (mInstance == null) {
            mInstance = new UserStatus(context);
        }

        return mInstance;
    }

    public BrilatecUser getUserType() {

        loggedInUser = UserSession.restoreUser(mContext);

        // restoreUser must return non-null here; a user whose id fails stringIsNotEmpty counts as
        // the single shared Guest.
        if (UtilFunctions.stringIsNotEmpty(loggedInUser.getId())) {
            return loggedInUser;
        }

        return guestUser;
    }

    public boolean isGuest() {

        BrilatecUser user = getUserType();

        if (user instanceof Guest)
            return true;
        else
            return false;

    }

}
