/*
 * Callback that GuestLoginObserver.notifyObservers calls once with its success flag.
 */
package com.brilatec.android.adbookfair.userstatus;

public interface OnGuestLoggedIn {

    void onGuestLoggedInDone(boolean status);
}
