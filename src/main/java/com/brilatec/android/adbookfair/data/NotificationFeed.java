/*
 * Mirrors the JSON of one server notification. There is no constructor or setter, so every field
 * is filled only by Gson through reflection. The snake_case field names match the JSON keys, and
 * each nested static class stands for a nested JSON object.
 */
package com.brilatec.android.adbookfair.data;

import com.google.gson.annotations.SerializedName;

/**
 * A notification of the current user: its type, text and read state, the event it belongs to,
 * the user who caused it, the object it is about (post, poll, session) and a type-specific
 * payload (message thread, meeting request).
 */
public class NotificationFeed {
    private String id;
    /**
     * Gson maps the numeric code to a constant through the SerializedName on each
     * NotificationFeedType constant.
     */
    private NotificationFeedType type;
    private String text;
    /**
     * Exposed as isRead rather than through a getter named after the key.
     */
    private boolean is_read;
    private String created_at;
    /**
     * The top-level event and payload.event have the same shape. Which one a notification carries
     * depends on what the server sends.
     */
    private NotificationEvent event;
    private UserV2 user;
    private NotificationObject object;
    private Payload payload;

    public NotificationFeedType getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public boolean isRead() {
        return is_read;
    }

    public String getCreated_at() {
        return created_at;
    }

    public NotificationEvent getEvent() {
        return event;
    }

    public UserV2 getUser() {
        return user;
    }

    public NotificationObject getObject() {
        return object;
    }

    public Payload getPayload() {
        return payload;
    }

    public static class NotificationEvent {
        private String id;
        private String name;
        private Avatar logo;
        /**
         * The JSON key is "timezone_offset". The value is kept as the raw string and not parsed
         * here.
         */
        @SerializedName("timezone_offset")
        private String timezone;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Avatar getLogo() {
            return logo;
        }

        public String getTimezone() {
            return timezone;
        }
    }

    /**
     * type is the post type (PostTypeV2 value) when the object is a post.
     */
    public static class NotificationObject {
        private String id;
        private String name;
        private String type;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * Only the fields present in a given notification's payload JSON are set; the others stay
     * null.
     */
    public static class Payload {
        private String message;
        private String thread_id;
        private String sender_id;
        private String meeting_id;
        /**
         * Holds both meeting_id and a nested meeting object, so a reader has to check which of the
         * two is present.
         */
        private Meeting meeting;
        private Notifier notifier;
        private NotificationEvent event;

        public String getMessage() {
            return message;
        }

        public String getThread_id() {
            return thread_id;
        }

        public String getSender_id() {
            return sender_id;
        }

        public String getMeeting_id() {
            return meeting_id;
        }

        public Meeting getMeeting() {
            return meeting;
        }

        public Notifier getNotifier() {
            return notifier;
        }

        public NotificationEvent getEvent() {
            return event;
        }
    }

    /**
     * status is the raw string from the server and is not mapped to an enum.
     */
    public static class Meeting {
        private String id;
        private String status;

        public String getId() {
            return id;
        }

        public String getStatus() {
            return status;
        }
    }

    /**
     * The attendee who sent a meeting request; avatar is an image URL.
     */
    public static class Notifier {
        private String id;
        private String name;
        private String avatar;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
