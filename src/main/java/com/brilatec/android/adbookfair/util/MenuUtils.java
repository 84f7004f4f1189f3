package com.brilatec.android.adbookfair.util;

import com.brilatec.android.adbookfair.activities.AgendaActivity;
import com.brilatec.android.adbookfair.activities.AgendaTracksActivity;
import com.brilatec.android.adbookfair.activities.AskMultipleUsersActivity;
import com.brilatec.android.adbookfair.activities.AttendeesListActivity;
import com.brilatec.android.adbookfair.activities.BookmarksActivity;
import com.brilatec.android.adbookfair.activities.EventExhibitorsActivity;
import com.brilatec.android.adbookfair.activities.EventInformationActivity;
import com.brilatec.android.adbookfair.activities.EventOrdersActivity;
import com.brilatec.android.adbookfair.activities.EventPartnersActivity;
import com.brilatec.android.adbookfair.activities.EventSponsorsActivity;
import com.brilatec.android.adbookfair.activities.FeaturesListActivity;
import com.brilatec.android.adbookfair.activities.FeedActionsActivity;
import com.brilatec.android.adbookfair.activities.FoodTrucksListActivity;
import com.brilatec.android.adbookfair.activities.HTMLContentActivity;
import com.brilatec.android.adbookfair.activities.HighlightsQrActivity;
import com.brilatec.android.adbookfair.activities.HomeFeedActivity;
import com.brilatec.android.adbookfair.activities.HomeNotificationActivity;
import com.brilatec.android.adbookfair.activities.ImageViewActivity;
import com.brilatec.android.adbookfair.activities.MessagesActivity;
import com.brilatec.android.adbookfair.activities.MessagesListActivity;
import com.brilatec.android.adbookfair.activities.QrReaderActivity;
import com.brilatec.android.adbookfair.activities.RSSfeedActivity;
import com.brilatec.android.adbookfair.activities.RecommendedAgendaActivity;
import com.brilatec.android.adbookfair.activities.ReportsActivity;
import com.brilatec.android.adbookfair.activities.ScannedContactsActivity;
import com.brilatec.android.adbookfair.activities.SettingActivity;
import com.brilatec.android.adbookfair.activities.SpeakersListActivity;
import com.brilatec.android.adbookfair.activities.StaticContentActivity;
import com.brilatec.android.adbookfair.activities.TabbedBrowserActivity;
import com.brilatec.android.adbookfair.activities.TabbedExhibitorsActivity;
import com.brilatec.android.adbookfair.activities.TabbedImageActivity;
import com.brilatec.android.adbookfair.activities.VenueWebViewActivity;
import com.brilatec.android.adbookfair.activities.VideosActivity;
import com.brilatec.android.adbookfair.activities.WeatherActivity;
import com.brilatec.android.adbookfair.activities.WebPageListActivity;
import com.brilatec.android.adbookfair.activities.WebViewActivity;
import com.brilatec.android.adbookfair.attendeemeetings.meetinglist.MeetingListActivity;
import com.brilatec.android.adbookfair.eventsgooglemaps.EventsGoogleMapsActivity;
import com.brilatec.android.adbookfair.highlights.HighlightsActivity;
import com.brilatec.android.adbookfair.leadscanning.leadslist.LeadsListActivity;
import com.brilatec.android.adbookfair.notetaking.notelist.NoteListActivity;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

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
 */
public class MenuUtils {

    private static final String TAG = MenuUtils.class.getSimpleName();

    /**
     * Starts the screen for the item's type, tracks the click and applies the open transition.
     * Nothing happens for a null activity, item or type. source prefixes the analytics event name.
     */
    public static void openMenuItems(Activity activity, BaseMenuItem item, String eventId,
                                     EventApiV2 eventBasic, String source) {
        if (activity == null || item == null || item.getType() == null) {
            return;
        }
        // Types are matched lower-case, so the configuration may use any case.
        String type = item.getType().toLowerCase();
        Intent intent = new Intent();
        // Every case that breaks out must set target; cases that return skip the shared extras,
        // tracking and transition below.
        Class<? extends Activity> target;
        switch (type) {
            case "agenda":
                target = AgendaActivity.class;
                break;
            case "agenda_tracks":
                target = AgendaTracksActivity.class;
                break;
            case "recommended_agenda":
                target = RecommendedAgendaActivity.class;
                break;
            case "speakers":
                target = SpeakersListActivity.class;
                break;
            case "attendees":
                target = AttendeesListActivity.class;
                break;
            // Same screen as "attendees", told apart only by the KEY_FROM_QUICK_ACTIONS extra.
            case "schedule_meeting":
                target = AttendeesListActivity.class;
                intent.putExtra("KEY_FROM_QUICK_ACTIONS", true);
                break;
            case "exhibitors":
                target = EventExhibitorsActivity.class;
                break;
            case "tabbed_exhibitors":
                target = TabbedExhibitorsActivity.class;
                break;
            case "sponsors":
                target = EventSponsorsActivity.class;
                break;
            case "partners":
                target = EventPartnersActivity.class;
                break;
            case "feed":
                target = HomeFeedActivity.class;
                break;
            // The feed screen, limited through filter_list to posts of the poll type.
            case "polls":
                target = HomeFeedActivity.class;
                ArrayList<String> filter = new ArrayList<>();
                filter.add(PostTypeV2.POLL.getValue());
                intent.putStringArrayListExtra("filter_list", filter);
                break;
            case "notifications":
                target = HomeNotificationActivity.class;
                break;
            case "messages":
                target = MessagesListActivity.class;
                break;
            case "interactive_map":
                target = VenueWebViewActivity.class;
                break;
            case "google_maps":
                target = EventsGoogleMapsActivity.class;
                break;
            case "information":
                target = EventInformationActivity.class;
                break;
            case "highlights":
                target = HighlightsActivity.class;
                break;
            case "highlight_qr_scanner":
                target = HighlightsQrActivity.class;
                break;
            case "qr_scanner":
                target = QrReaderActivity.class;
                break;
            case "scanned_contacts":
                target = ScannedContactsActivity.class;
                break;
            case "favorites":
                target = BookmarksActivity.class;
                break;
            case "features_list":
                target = FeaturesListActivity.class;
                break;
            case "weather":
                target = WeatherActivity.class;
                break;
            case "tickets":
                target = EventOrdersActivity.class;
                intent.putExtra("isMyOrders", true);
                break;
            case "settings":
                target = SettingActivity.class;
                break;
            // add_post, check_in and add_poll open the same screen; position 0, 1 or 2 tells it
            // which action.
            case "add_post":
                target = FeedActionsActivity.class;
                intent.putExtra("position", 0);
                break;
            case "check_in":
                target = FeedActionsActivity.class;
                intent.putExtra("position", 1);
                // islive is sent only when the event is known; otherwise the extra is absent.
                if (eventBasic != null) {
                    intent.putExtra("islive", eventBasic.isAlive());
                }
                break;
            case "add_poll":
                target = FeedActionsActivity.class;
                intent.putExtra("position", 2);
                break;
            case "meetings_list":
                target = MeetingListActivity.class;
                break;
            case "note_taking":
                target = NoteListActivity.class;
                break;
            case "lead_scanning":
                target = LeadsListActivity.class;
                break;
            // The URL comes from the configuration values under the item's value id and must be a
            // plain value; otherwise linkUrl is null.
            case "browser":
                target = WebViewActivity.class;
                intent.putExtra("linkUrl", valueAsString(item));
                break;
            case "image":
                target = ImageViewActivity.class;
                intent.putExtra("KEY_IMAGE_LINK", valueAsString(item));
                break;
            case "materials":
                target = ReportsActivity.class;
                break;
            case "content_list":
                target = StaticContentActivity.class;
                break;
            case "html_content":
                target = HTMLContentActivity.class;
                break;
            case "food_trucks":
                target = FoodTrucksListActivity.class;
                break;
            case "tabbed_browser":
                target = TabbedBrowserActivity.class;
                break;
            case "listed_pages":
                target = WebPageListActivity.class;
                break;
            case "youtube_videos":
                target = VideosActivity.class;
                break;
            case "rss_feed":
                target = RSSfeedActivity.class;
                break;
            case "tabbed_image":
                target = TabbedImageActivity.class;
                break;
            // user_id is read from an object in the configuration values; without it the screen
            // opens with no userId.
            case "ask_single_user":
                target = MessagesActivity.class;
                JsonElement value = value(item);
                if (value != null && value.isJsonObject() && value.getAsJsonObject().has("user_id")) {
                    intent.putExtra("userId", value.getAsJsonObject().get("user_id").getAsString());
                }
                break;
            case "ask_multiple_users":
                target = AskMultipleUsersActivity.class;
                break;
            // Reuses the browser screen with register_link as linkUrl; without the link linkUrl is
            // absent.
            case "registration":
                target = WebViewActivity.class;
                JsonElement registration = value(item);
                if (registration != null && registration.isJsonObject() && registration.getAsJsonObject().has("register_link")) {
                    intent.putExtra("linkUrl", registration.getAsJsonObject().get("register_link").getAsString());
                }
                break;
            // Shows a notice and returns before tracking or starting any screen.
            case "navibees_map":
                Toast.makeText(activity, "Navibees is not integrated yet.", Toast.LENGTH_SHORT).show();
                return;
            // Configuration must use this spelling of the type. Opens the calendar instead of a
            // screen; with no event known, both the calendar action and tracking are skipped.
            case "add_to_calender":
                if (eventBasic != null) {
                    // addToCalendar reads neither the font nor the inflater, so a null font is
                    // accepted here.
                    new EventDetailsHelperClass(activity, null, activity.getLayoutInflater())
                            .addToCalendar(eventBasic, eventBasic.getInfo());
                    track(activity, item, eventId, source);
                }
                return;
            // Unknown types are logged and ignored; a new configuration type does nothing until a
            // case is added here.
            default:
                Log.w(TAG, "no screen for menu item type " + type);
                return;
        }

        intent.setClass(activity, target);
        // The event id is sent under both the resource-named key and KEY_EVENT_ID, so a screen can
        // read either.
        intent.putExtra(activity.getString(R.string.event_id), eventId);
        intent.putExtra("KEY_EVENT_ID", eventId);
        intent.putExtra("KEY_ITEM_VALUE_ID", item.getValueId());
        // Parcels.wrap needs BaseMenuItem to be a Parceler type; receivers get it back with
        // Parcels.unwrap.
        intent.putExtra("KEY_ITEM_MENU", Parcels.wrap(item));
        intent.putExtra("KEY_OPENED_FROM", item.getName());
        // Trimmed here, but the analytics event name uses the source untrimmed.
        intent.putExtra("KEY_SOURCE_NAME", source == null ? null : source.trim());
        intent.putExtra(activity.getString(R.string.is_called_from_menu), true);
        // Event extras are absent when eventBasic is null, so receivers must cope without them.
        if (eventBasic != null) {
            intent.putExtra(activity.getString(R.string.event_basic), eventBasic);
            intent.putExtra("hash_tag", eventBasic.getHashtag());
            intent.putExtra("timezone", eventBasic.getTimezone());
        }
        // Tracking comes first, so the click is counted even if startActivity throws.
        track(activity, item, eventId, source);
        activity.startActivity(intent);
        // Must follow startActivity to apply to this transition.
        activity.overridePendingTransition(R.anim.open_next, R.anim.close_main);
    }

    /**
     * The item's entry in the active configuration's values, keyed by its value id; null when the
     * id is empty, the values are missing or no entry exists.
     */
    private static JsonElement value(BaseMenuItem item) {
        if (UtilFunctions.stringIsEmpty(item.getValueId())) {
            return null;
        }
        JsonObject values = AppConfiguration.getInstance().getActiveConfiguration().getValues();
        return values == null ? null : values.get(item.getValueId());
    }

    /**
     * Only primitives (string, number, boolean) give a string; objects, arrays and JSON null give
     * null.
     */
    private static String valueAsString(BaseMenuItem item) {
        JsonElement value = value(item);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }

    /**
     * The event is named source + "Item Click": source "Home " gives "Home Item Click", null gives
     * "Item Click". A new MixpanelUtil is made on each call.
     */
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
