/*
 * Callback receiving an item name and the isItem int from its caller.
 */
package com.brilatec.android.adbookfair.util;

public interface OnAgendaFragmentListener {
    public void onAgendaFragmentListener(String itemName, int isItem);
}
