package com.brilatec.android.adbookfair.eventslist

/**
 * Lets a child screen ask its host to switch tabs without holding a reference to the view pager.
 */
interface TabInteraction {
    /***
     * change the view pager tab to the Live Now tab
     * */
    fun scrollToTabLive()
}
