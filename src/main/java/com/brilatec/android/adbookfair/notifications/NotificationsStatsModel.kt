package com.brilatec.android.adbookfair.notifications

import com.google.gson.annotations.SerializedName

/**
 * Body of notifications/stats: how many notifications the user has not read yet.
 */
data class NotificationsStatsModel(@SerializedName("unread_count")
                                   val unreadCount: Int)
