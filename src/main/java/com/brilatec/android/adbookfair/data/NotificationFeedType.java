package com.brilatec.android.adbookfair.data;

import android.content.Context;

import com.brilatec.android.adbookfair.R;
import com.google.gson.annotations.SerializedName;

/**
 * Notification types. The server sends the type as a number, both in the notifications list
 * (read by Gson through the SerializedName of each constant) and in the "type" extra of a push.
 * getDisplay gives the text a notification row shows for the type.
 */
public enum NotificationFeedType {
    /**
     * Each constant's SerializedName string and its val number must stay equal. Gson reads the
     * list by the string, while fromVal matches push extras by the number.
     */
    @SerializedName("1") ANNOUNCEMENT(1, R.string.notification_type_announcement),
    @SerializedName("2") REMINDER(2, R.string.notification_type_reminder),
    @SerializedName("3") COMMENT(3, R.string.notification_type_comment),
    @SerializedName("4") REACTION(4, R.string.notification_type_reaction),
    @SerializedName("5") MENTION(5, R.string.notification_type_mention),
    @SerializedName("6") FOLLOW(6, R.string.notification_type_follow),
    @SerializedName("7") POLL(7, R.string.notification_type_poll),
    @SerializedName("8") SESSION(8, R.string.notification_type_session),
    @SerializedName("9") CHECKIN(9, R.string.notification_type_checkin),
    @SerializedName("10") POPULAR(10, R.string.notification_type_popular),
    @SerializedName("11") APPROVED(11, R.string.notification_type_approved),
    @SerializedName("12") TICKET_PAID(12, R.string.notification_type_ticket_paid),
    @SerializedName("13") MESSAGE(13, R.string.notification_type_message),
    @SerializedName("14") ATTENDEE_MEETING_REQUEST(14, R.string.notification_type_attendee_meeting_request),
    @SerializedName("15") ATTENDEE_MEETING_REMINDER(15, R.string.notification_type_attendee_meeting_reminder);

    /**
     * This is not the ordinal: codes start at 1. Never derive a code from a constant's position.
     */
    private final int val;
    private final int displayRes;

    NotificationFeedType(int val, int displayRes) {
        this.val = val;
        this.displayRes = displayRes;
    }

    /**
     * Resolves a string resource, so the text follows the app's current locale.
     */
    public String getDisplay(Context context) {
        return context.getString(displayRes);
    }

    /**
     * Returns null for a code no type has, so callers comparing with == just see no match.
     */
    public static NotificationFeedType fromVal(int val) {
        // Linear scan over the constants; values() copies the array on every call.
        for (NotificationFeedType type : values()) {
            if (type.val == val)
                return type;
        }
        return null;
    }
}
