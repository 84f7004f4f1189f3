/*
 * Callback that passes a single showSessions boolean to its implementer.
 */
package com.brilatec.android.adbookfair.util;

public interface OnAgendaSessionListener {
    public void onAgendaSessionListener(boolean showSessions);
}
