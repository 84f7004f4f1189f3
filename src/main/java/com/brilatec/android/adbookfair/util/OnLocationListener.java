/*
 * Two-method callback telling an implementer when an operation starts and finishes.
 */
package com.brilatec.android.adbookfair.util;

public interface OnLocationListener {
    public void onStart();
    public void onFinish();
}
