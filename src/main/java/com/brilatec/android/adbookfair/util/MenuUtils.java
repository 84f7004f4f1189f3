package com.brilatec.android.adbookfair.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.brilatec.android.adbookfair.R;
import com.brilatec.android.adbookfair.configurations.AppConfiguration;
import com.brilatec.android.adbookfair.configurations.entities.BaseMenuItem;
import com.brilatec.android.adbookfair.data.EventApiV2;
import com.brilatec.android.adbookfair.data.PostTypeV2;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

import java.util.ArrayList;

/**
 * Opens the screen of a configured menu item (menu tab, grid menu card). The item type picks the
 * screen; every screen gets the event id, the item itself (KEY_ITEM_MENU) and its value id.
 * Screens are named by class name so that this dispatcher does not tie itself to every screen.
 */
public class MenuUtils {

    private static final String TAG = MenuUtils.class.getSimpleName();
    private static final String APP = "com.brilatec.android.adbookfair.";

    public static void openMenuItems(Activity activity, BaseMenuItem item, String eventId,
                                     EventApiV2 eventBasic, String source) {
        if (activity == null || item == null || item.getType() == null) {
            return;
        }
        String type = item.getType().toLowerCase();
        Intent intent = new Intent();
        String target;
        switch (type) {
            case "agenda":
                target = "activities.AgendaActivity";
                break;
            case "agenda_tracks":
                target = "activities.AgendaTracksActivity";
                break;
            case "recommended_agenda":
                target = "activities.RecommendedAgendaActivity";
                break;
            case "speakers":
                target = "activities.SpeakersListActivity";
                break;
            case "attendees":
                target = "activities.AttendeesListActivity";
                break;
            case "schedule_meeting":
                target = "activities.AttendeesListActivity";
                intent.putExtra("KEY_FROM_QUICK_ACTIONS", true);
                break;
            case "exhibitors":
                target = "activities.EventExhibitorsActivity";
                break;
            case "tabbed_exhibitors":
                target = "activities.TabbedExhibitorsActivity";
                break;
            case "sponsors":
                target = "activities.EventSponsorsActivity";
                break;
            case "partners":
                target = "activities.EventPartnersActivity";
                break;
            case "feed":
                target = "activities.HomeFeedActivity";
                break;
            case "polls":
                target = "activities.HomeFeedActivity";
                ArrayList<String> filter = new ArrayList<>();
                filter.add(PostTypeV2.POLL.getValue());
                intent.putStringArrayListExtra("filter_list", filter);
                break;
            case "notifications":
                target = "activities.HomeNotificationActivity";
                break;
            case "messages":
                target = "activities.MessagesListActivity";
                break;
            case "interactive_map":
                target = "activities.VenueWebViewActivity";
                break;
            case "google_maps":
                target = "eventsgooglemaps.EventsGoogleMapsActivity";
                break;
            case "information":
                target = "activities.EventInformationActivity";
                break;
            case "highlights":
                target = "highlights.HighlightsActivity";
                break;
            case "highlight_qr_scanner":
                target = "activities.HighlightsQrActivity";
                break;
            case "qr_scanner":
                target = "activities.QrReaderActivity";
                break;
            case "scanned_contacts":
                target = "activities.ScannedContactsActivity";
                break;
            case "favorites":
                target = "activities.BookmarksActivity";
                break;
            case "features_list":
                target = "activities.FeaturesListActivity";
                break;
            case "weather":
                target = "activities.WeatherActivity";
                break;
            case "tickets":
                target = "activities.EventOrdersActivity";
                intent.putExtra("isMyOrders", true);
                break;
            case "settings":
                target = "activities.SettingActivity";
                break;
            case "add_post":
                target = "activities.FeedActionsActivity";
                intent.putExtra("position", 0);
                break;
            case "check_in":
                target = "activities.FeedActionsActivity";
                intent.putExtra("position", 1);
                if (eventBasic != null) {
                    intent.putExtra("islive", eventBasic.isAlive());
                }
                break;
            case "add_poll":
                target = "activities.FeedActionsActivity";
                intent.putExtra("position", 2);
                break;
            case "meetings_list":
                target = "attendeemeetings.meetinglist.MeetingListActivity";
                break;
            case "note_taking":
                target = "notetaking.notelist.NoteListActivity";
                break;
            case "lead_scanning":
                target = "leadscanning.leadslist.LeadsListActivity";
                break;
            case "browser":
                target = "activities.WebViewActivity";
                intent.putExtra("linkUrl", valueAsString(item));
                break;
            case "image":
                target = "activities.ImageViewActivity";
                intent.putExtra("KEY_IMAGE_LINK", valueAsString(item));
                break;
            case "materials":
                target = "activities.ReportsActivity";
                break;
            case "content_list":
                target = "activities.StaticContentActivity";
                break;
            case "html_content":
                target = "activities.HTMLContentActivity";
                break;
            case "food_trucks":
                target = "activities.FoodTrucksListActivity";
                break;
            case "tabbed_browser":
                target = "activities.TabbedBrowserActivity";
                break;
            case "listed_pages":
                target = "activities.WebPageListActivity";
                break;
            case "youtube_videos":
                target = "activities.VideosActivity";
                break;
            case "rss_feed":
                target = "activities.RSSfeedActivity";
                break;
            case "tabbed_image":
                target = "activities.TabbedImageActivity";
                break;
            case "ask_single_user":
                target = "activities.MessagesActivity";
                JsonElement value = value(item);
                if (value != null && value.isJsonObject() && value.getAsJsonObject().has("user_id")) {
                    intent.putExtra("userId", value.getAsJsonObject().get("user_id").getAsString());
                }
                break;
            case "ask_multiple_users":
                target = "activities.AskMultipleUsersActivity";
                break;
            case "add_to_calender":
                if (eventBasic != null) {
                    new EventDetailsHelperClass(activity, null, activity.getLayoutInflater())
                            .addToCalendar(eventBasic, eventBasic.getInfo());
                    track(activity, item, eventId, source);
                }
                return;
            default:
                Log.w(TAG, "no screen for menu item type " + type);
                return;
        }

        intent.setClassName(activity, APP + target);
        intent.putExtra(activity.getString(R.string.event_id), eventId);
        intent.putExtra("KEY_EVENT_ID", eventId);
        intent.putExtra("KEY_ITEM_VALUE_ID", item.getValueId());
        intent.putExtra("KEY_ITEM_MENU", Parcels.wrap(item));
        intent.putExtra("KEY_OPENED_FROM", item.getName());
        intent.putExtra("KEY_SOURCE_NAME", source == null ? null : source.trim());
        intent.putExtra(activity.getString(R.string.is_called_from_menu), true);
        if (eventBasic != null) {
            intent.putExtra(activity.getString(R.string.event_basic), eventBasic);
            intent.putExtra("hash_tag", eventBasic.getHashtag());
            intent.putExtra("timezone", eventBasic.getTimezone());
        }
        track(activity, item, eventId, source);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.open_next, R.anim.close_main);
    }

    private static JsonElement value(BaseMenuItem item) {
        if (UtilFunctions.stringIsEmpty(item.getValueId())) {
            return null;
        }
        JsonObject values = AppConfiguration.getInstance().getActiveConfiguration().getValues();
        return values == null ? null : values.get(item.getValueId());
    }

    private static String valueAsString(BaseMenuItem item) {
        JsonElement value = value(item);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }

    private static void track(Activity activity, BaseMenuItem item, String eventId, String source) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("Event ID", eventId);
            properties.put("Item Name", item.getName());
            properties.put("Item Type", item.getType());
            new MixpanelUtil(activity).trackEvent((source == null ? "" : source) + "Item Click", properties);
        } catch (JSONException e) {
            Log.e(TAG, "tracking failed", e);
        }
    }
}
