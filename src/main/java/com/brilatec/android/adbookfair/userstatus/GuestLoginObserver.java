/*
 * Process-wide registry of one-shot guest-login callbacks. Observers are kept in registration
 * order without duplicates, and each is called once per notifyObservers. The set is then emptied,
 * so observers must be added again for the next login.
 */
package com.brilatec.android.adbookfair.userstatus;

import java.util.LinkedHashSet;
import java.util.Set;

public class GuestLoginObserver {

    private static GuestLoginObserver INSTANCE;

    private Set<OnGuestLoggedIn> mObservers = new LinkedHashSet<>();

    private GuestLoginObserver() {

    }

    public static GuestLoginObserver getInstance() {

        if (INSTANCE == null)
            INSTANCE = new GuestLoginObserver();

        return INSTANCE;
    }

    public void add(OnGuestLoggedIn observer) {
        mObservers.add(observer);
    }

    public void remove(OnGuestLoggedIn observer) {
        mObservers.remove(observer);
    }

    public void clear() {
        mObservers.clear();
    }

    /**
     * Returns the live set, not a copy.
     */
    public Set<OnGuestLoggedIn> getObservers() {
        return mObservers;
    }

    public void notifyObservers(boolean success) {
        for (OnGuestLoggedIn observer : mObservers) {
            observer.onGuestLoggedInDone(success);
        }

        clear();
    }
}
