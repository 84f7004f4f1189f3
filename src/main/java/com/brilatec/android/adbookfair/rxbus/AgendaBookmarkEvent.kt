package com.brilatec.android.adbookfair.rxbus

/**
 * Published when a session or speaker bookmark changes, so agenda lists reload their bookmarks.
 */
class AgendaBookmarkEvent
