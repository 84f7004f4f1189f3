package com.brilatec.android.adbookfair.rxbus

/**
 * Published when a session is bookmarked or unbookmarked, so My Agenda reloads.
 */
class AgendaBookmarkEvent
