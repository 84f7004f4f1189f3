/*
 * Opens and closes the guest login prompt in two forms: GuestLoginDialogActivity, started plainly
 * or for a result, or a GuestLoginDialogFragment placed in a container view. Fragment lookups and
 * adds both use the class's simple name as the tag, so the remove method finds what the add method
 * placed. No second fragment is added while one with that tag exists.
 */
package com.brilatec.android.adbookfair.userstatus;

import android.app.Activity;
import android.support.v4.app.FragmentTransaction;

import com.brilatec.android.adbookfair.activities.GuestLoginDialogActivity;
import com.brilatec.android.adbookfair.fragments.GuestLoginDialogFragment;

public class GuestManager {

    private static GuestManager mInstance;

    public GuestManager() {
    }

    public static GuestManager getInstance() {
        if (mInstance == null)
            mInstance = new GuestManager();

        return mInstance;
    }

    public void openGuestLoginDialog(Activity activity, String message, boolean canDimiss) {
        activity.startActivity(GuestLoginDialogActivity.newInstance(activity, message, canDimiss));
    }

    /**
     * The result reaches the caller's onActivityResult with this requestCode.
     */
    public void openGuestLoginDialog(Activity activity, String message, boolean canDimiss, int requestCode) {
        activity.startActivityForResult(GuestLoginDialogActivity.newInstance(activity, message, canDimiss) , requestCode);
    }

    public void openGuestLoginDialog(android.support.v4.app.FragmentManager supportFragmentManager, Activity activity, String message, boolean canDismiss, int containerViewId) {

        FragmentTransaction transaction = supportFragmentManager.beginTransaction();

        // Adds only when no fragment holds the tag; an existing one is left in place and nothing
        // is committed.
        if (supportFragmentManager
                .findFragmentByTag(GuestLoginDialogFragment.class.getSimpleName()) == null) {
            transaction.add(containerViewId,
                    GuestLoginDialogFragment.newInstance(activity, message, canDismiss),
                    GuestLoginDialogFragment.class.getSimpleName());
            try {
                // commit throws IllegalStateException once the activity state has been saved; the
                // exception is printed and the dialog is not shown.
                transaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {

            GuestLoginDialogFragment fragment = (GuestLoginDialogFragment) supportFragmentManager
                    .findFragmentByTag(GuestLoginDialogFragment.class.getSimpleName());


        }
    }

    public void removeGuestLoginDialog(android.support.v4.app.FragmentManager supportFragmentManager) {

        FragmentTransaction transaction = supportFragmentManager.beginTransaction();

        if (supportFragmentManager
                .findFragmentByTag(GuestLoginDialogFragment.class.getSimpleName()) != null) {
            GuestLoginDialogFragment fragment = (GuestLoginDialogFragment) supportFragmentManager
                    .findFragmentByTag(GuestLoginDialogFragment.class.getSimpleName());

            // The transaction is still committed when the fragment is not added, in which case it
            // is empty.
            if(fragment.isAdded()) {
                transaction.remove(fragment);
            }
            try {
                transaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
