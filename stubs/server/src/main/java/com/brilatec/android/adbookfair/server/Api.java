// Stand-in for the app's backend: the route table. Each row is a method, a path under the Retrofit base (the base
// prefix is stripped by StandInServer) and a small handler over the Store. Gson model calls get bare JSON;
// calls the app reads through io.JSONResponse* get the envelope {"status":{"code","message"},"data":...}.
package com.brilatec.android.adbookfair.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static com.brilatec.android.adbookfair.server.StandInServer.Reply.env;
import static com.brilatec.android.adbookfair.server.StandInServer.Reply.error;
import static com.brilatec.android.adbookfair.server.Store.num;
import static com.brilatec.android.adbookfair.server.Store.str;

public class Api {

    public static class Route {
        final String method;
        final Pattern pattern;
        final List<String> params;
        final Function<StandInServer.Req, StandInServer.Reply> handler;

        Route(String method, Pattern pattern, List<String> params, Function<StandInServer.Req, StandInServer.Reply> handler) {
            this.method = method;
            this.pattern = pattern;
            this.params = params;
            this.handler = handler;
        }
    }

    private final Store db;
    private final SocketIo socketIo;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Set<String> unlocked = ConcurrentHashMap.newKeySet();
    /** The user of the latest login: the caller of requests that carry no token (one device at a time). */
    private volatile String lastLogin;

    Api(Store db, SocketIo socketIo) {
        this.db = db;
        this.socketIo = socketIo;
        table();
    }

    List<Route> routes() {
        return routes;
    }

    private void on(String method, String path, Function<StandInServer.Req, StandInServer.Reply> handler) {
        routes.add(StandInServer.compile(method, path, handler));
    }

    private void table() {
        // ---- application, users, login
        on("GET", "applications/{app_id}", this::appConfiguration);
        on("POST", "user/auth", q -> login(q.f("user[username]"), q.f("user[password]")));
        on("POST", "user/auth_using_fb", q -> fbLogin(q.f("user[fbId]")));
        on("POST", "identities/linkedin", q -> linkedinLogin(q.f("token")));
        on("POST", "user/create", this::signup);
        on("GET", "user/check", q -> session(me(q)));
        on("POST", "users/magic-link", q -> magicLink(q.f("email")));
        on("POST", "users/verify-token", this::verifyToken);
        on("POST", "users/password_reset", q -> user(q.f("email")) == null ? error(404, "No user with this email")
                : env(message("A password reset email was sent")));
        on("GET", "users/find_email", q -> user(q.q("email")) == null ? error(404, "No user with this email")
                : bare(userV1(user(q.q("email")))));
        on("GET", "user/search", q -> env(wrap("reactors", reactors(search(db.all("users"), q.q("q"))))));
        on("GET", "user/{userId}/followers", q -> env(wrap("reactors", reactors(related(q.p("userId"), "followers")))));
        on("GET", "user/{userId}/following", q -> env(wrap("reactors", reactors(related(q.p("userId"), "following")))));
        on("POST", "user/{userId}/follow/{users}", q -> follow(q.p("userId"), q.p("users"), true));
        on("POST", "user/{userId}/unfollow/{followingUserId}", q -> follow(q.p("userId"), q.p("followingUserId"), false));
        on("GET", "user/{userId}/find_friends/twitter", q -> env(wrap("reactors", new JsonArray())));
        on("GET", "user/{userId}/find_friends/facebook", q -> env(wrap("reactors", new JsonArray())));
        on("POST", "user/{userId}/edit", q -> editUser(q.p("userId"), q.data()));
        on("POST", "user/{userId}/edit/facebook", q -> editUser(q.p("userId"), fbLink(q.data())));
        on("POST", "user/{userId}/edit/twitter", q -> editUser(q.p("userId"), twitterLink(q.data())));
        on("GET", "user/{userId}/interests", q -> withUser(q.p("userId"), u -> env(wrap("user", userV1(u)))));
        on("POST", "user/{userId}/interests/edit", q -> withUser(q.p("userId"), u -> {
            JsonObject sent = q.data().has("user") ? q.data().getAsJsonObject("user") : q.data();
            u.add("interests", sent.has("interests") ? sent.get("interests") : new JsonArray());
            return env(wrap("user", userV1(u)));
        }));
        on("GET", "user/{userId}/preferences", q -> withUser(q.p("userId"), u -> env(wrap("user", preferences(u)))));
        on("POST", "user/{userId}/preferences", q -> withUser(q.p("userId"), u -> {
            JsonObject prefs = u.has("preferences") ? u.getAsJsonObject("preferences") : new JsonObject();
            JsonObject data = q.data().has("user") ? q.data().getAsJsonObject("user") : q.data();
            JsonObject sent = data.has("preferences") ? data.getAsJsonObject("preferences") : data;
            sent.entrySet().forEach(e -> prefs.add(e.getKey(), e.getValue()));
            u.add("preferences", prefs);
            return env(wrap("user", preferences(u)));
        }));
        on("GET", "user/{userId}/preferences/city", q -> withUser(q.p("userId"), u -> env(wrap("cities", arr(u, "cities")))));
        on("GET", "user/{userId}/preferences/city/autocomplete", q -> env(wrap("cities",
                array(search(db.all("cities"), q.q("city"))))));
        on("POST", "user/{userId}/preferences/city/add", q -> withUser(q.p("userId"), u -> {
            JsonObject city = db.find("cities", cityId(q.data()));
            JsonArray cities = arr(u, "cities");
            if (city != null) cities.add(city);
            u.add("cities", cities);
            return env(wrap("cities", cities));
        }));
        on("POST", "user/{userId}/preferences/city/remove", q -> withUser(q.p("userId"), u -> {
            String id = cityId(q.data());
            JsonArray kept = new JsonArray();
            arr(u, "cities").forEach(c -> {
                if (!str(c.getAsJsonObject(), "id").equals(id)) kept.add(c);
            });
            u.add("cities", kept);
            return env(wrap("cities", kept));
        }));
        on("POST", "user/{userId}/location/update", q -> withUser(q.p("userId"), u -> {
            u.add("location", q.data());
            return env(message("Location updated"));
        }));
        on("GET", "user/{userId}/recommended/brands", q -> env(wrap("brands", array(db.all("exhibitors").stream().map(e -> {
            JsonObject brand = new JsonObject();
            brand.addProperty("id", str(e, "id"));
            brand.addProperty("displayName", str(e, "name"));
            brand.addProperty("username", str(e, "name"));
            brand.addProperty("avatar", str(e.getAsJsonObject("avatar"), "large"));
            return brand;
        }).collect(Collectors.toList())))));
        on("GET", "user/{userId}/activities", q -> env(wrap("feed", array(since(q, userFeed(q.p("userId")))))));
        on("GET", "user/{userId}/feed", q -> env(wrap("feed", array(limit(userFeed(q.p("userId")), q.qi("limit", 20))))));
        on("POST", "user/{userId}/post_to_event/{event_id}", q -> {
            JsonObject post = newPost(q.p("userId"), "Event", q.p("event_id"), "Post", str(q.data(), "text"));
            return env(post);
        });
        on("POST", "user/{userId}/rsvp/{eventId}/{rsvp}", q -> rsvp(q.p("userId"), q.p("eventId"), q.p("rsvp")));
        on("POST", "user/{userId}/share_event/{eventId}", q -> {
            if (db.find("events", q.p("eventId")) == null) return error(404, "Event not found");
            JsonObject share = new JsonObject();
            share.addProperty("user_id", q.p("userId"));
            share.addProperty("event_id", q.p("eventId"));
            share.addProperty("text", str(q.data(), "text"));
            db.add("shares", share);
            return env(message("Event shared"));
        });
        on("GET", "user/{userId}/rsvped_events", q -> env(wrap("events", array(page(q, rsvpedEvents(q.p("userId"))).stream()
                .map(this::eventV1).collect(Collectors.toList())))));
        on("GET", "user/{userId}/happening_now", q -> env(wrap("events", array(db.where("events", e -> "live".equals(str(e, "time_status")))
                .stream().map(this::eventV1).collect(Collectors.toList())))));
        on("GET", "user/{userId}/events/recommended", q -> env(wrap("events", v1Events(db.all("events")))));
        on("POST", "user/push-notification/enable", q -> env(message("Push notifications enabled")));
        on("GET", "user/{userId}", q -> withUser(q.p("userId"), u -> env(profile(u, me(q)))));

        // ---- events
        on("GET", "application/events", q -> bare(db.find("events", "1001")));
        on("GET", "events/{uid}", q -> one("events", q.p("uid"), o -> o));
        on("GET", "events/{uid}/flags", q -> flags(q.p("uid")));
        on("GET", "organizations/{id}/events", q -> bare(page(q, orgEvents(q))));
        on("GET", "event/calendar", q -> env(wrap("calendar", calendar())));
        on("GET", "event/featured", q -> env(wrap("featured", featured(), "events", v1Events(db.all("events")))));
        on("GET", "event/trending", q -> env(wrap("events", v1Events(db.all("events")))));
        on("GET", "event/nearby", q -> env(wrap("events", v1Events(db.all("events")))));
        on("GET", "event/search", q -> env(wrap("events", v1Events(search(db.all("events"), q.q("q"))))));
        on("GET", "event/category/{categoryId}", q -> env(wrap("IPUsed", new JsonPrimitive(false), "events",
                v1Events(db.where("events", e -> q.p("categoryId").equals(str(e, "category_id")))))));
        on("GET", "event/{eventId}", q -> db.find("events", q.p("eventId")) == null ? error(404, "Event not found")
                : env(wrap("event", eventV1(db.find("events", q.p("eventId"))))));
        on("GET", "event/{eventId}/mark-as-use-app", q -> env(message("Marked")));
        on("GET", "events/{uid}/attending", q -> text(String.valueOf(rsvpOf(q.p("uid"), userByEmailOrMe(q)) != null)));
        on("POST", "events/{eventId}/rsvps", q -> {
            JsonObject event = db.find("events", q.p("eventId"));
            if (event == null) return error(404, "Event not found");
            String code = q.f("rsvp_code");
            if (code != null && !code.equals(str(event, "rsvp_code"))) return error(422, "Invalid RSVP code");
            return rsvp(me(q), q.p("eventId"), q.f("status"));
        });
        on("GET", "events/{uid}/tpmap", q -> one("maps", q.p("uid"), o -> o));
        on("GET", "event/{eventId}/user/{userId}", q -> withUser(q.p("userId"), u -> env(wrap("user", userV1(u),
                "attendee", attendeeOfUser(u, q.p("eventId"))))));
        on("GET", "event/{eventId}/levels", q -> env(array(db.all("sponsor_levels"))));

        // ---- agenda
        on("GET", "events/{eventId}/days", q -> bare(page(q, ofEvent("days", q.p("eventId")))));
        on("GET", "events/{eventId}/tracks", q -> bare(page(q, ofEvent("tracks", q.p("eventId")))));
        on("GET", "tracks/{trackid}", q -> one("tracks", q.p("trackid"), o -> o));
        on("GET", "events/{eventId}/sessions", q -> bare(page(q, sessions(q, q.q("day_uid")))));
        on("GET", "events/{eventId}/sessions_speakers", q -> bare(page(q, sessions(q, q.q("day_id")))));
        on("GET", "events/{uid}/sessions/search", q -> bare(page(q, live(q, search(sessions(q, null), q.q("keyword")), "sessions"))));
        on("GET", "sessions/recommended", q -> bare(array(recommended(db.find("attendees", q.q("attendee_id"))).stream()
                .map(s -> session(s, q)).collect(Collectors.toList()))));
        on("GET", "sessions/{sessionId}", q -> one("sessions", q.p("sessionId"), s -> session(s, q)));
        on("GET", "sessions/{sessionId}/speakers", q -> bare(page(q, db.where("speakers",
                sp -> Store.strings(db.find("sessions", q.p("sessionId")), "speaker_ids").contains(str(sp, "id")))
                .stream().map(sp -> speaker(sp, q)).collect(Collectors.toList()))));
        on("GET", "speakers/{speakerId}/sessions", q -> bare(page(q, db.where("sessions",
                s -> Store.strings(s, "speaker_ids").contains(q.p("speakerId"))).stream().map(s -> session(s, q))
                .collect(Collectors.toList()))));
        on("GET", "event/{eventId}/agenda/v2", q -> env(agendaV1(q)));
        on("GET", "event/{eventId}/agenda/v2/sessions/{sessionId}", q -> one("sessions", q.p("sessionId"), s -> session(s, q), true));
        on("POST", "event/{eventId}/agenda/v2/sessions/{sessionId}/bookmark", q -> bookmark(q, "session", q.p("sessionId"), true));
        on("POST", "event/{eventId}/agenda/v2/sessions/{sessionId}/unbookmark", q -> bookmark(q, "session", q.p("sessionId"), false));
        on("POST", "event/{eventId}/agenda/sessions/{sessionId}/likes/me", q -> toggle(q, "likes", q.p("sessionId"), true));
        on("DELETE", "event/{eventId}/agenda/sessions/{sessionId}/likes/me", q -> toggle(q, "likes", q.p("sessionId"), false));
        on("GET", "event/{eventId}/agenda/v2/sessions/{sessionId}/activities", q -> env(array(since(q,
                db.where("comments", c -> q.p("sessionId").equals(str(c, "commentable_id")))))));
        on("GET", "event/{eventId}/agenda/tracks/{trackId}", q -> one("tracks", q.p("trackId"), o -> o, true));

        // ---- people and exhibitors
        on("GET", "events/{eventId}/speakers", q -> bare(page(q, sort(q, live(q, tagged(q, "speaker_tags[]",
                search(ofEvent("speakers", q.p("eventId")), keyword(q))), "speakers")).stream()
                .map(sp -> speaker(sp, q)).collect(Collectors.toList()))));
        on("GET", "speakers/{speakerId}", q -> one("speakers", q.p("speakerId"), sp -> speaker(sp, q)));
        on("GET", "events/{eventId}/attendees", this::attendees);
        on("GET", "attendees/find_attendee", q -> {
            JsonObject a = db.first("attendees", x -> q.q("user_id") != null && q.q("user_id").equals(str(x, "user_id"))
                    && q.q("event_id").equals(eventOf(x)));
            return a == null ? error(404, "Attendee not found") : bare(a);
        });
        on("GET", "attendees/{id}", q -> one("attendees", q.p("id"), o -> o));
        on("PUT", "attendees/{id}/sync", q -> {
            JsonObject a = db.find("attendees", q.p("id"));
            if (a == null) return error(404, "Attendee not found");
            // the ticket ID is a ticket's short code (or code) among the orders of the attendee's event
            if (!ticketIds(eventOf(a)).contains(String.valueOf(q.f("user_key")).trim().toUpperCase(Locale.ROOT))) {
                return error(404, "No ticket has this ID");
            }
            a.addProperty("xtra_token", q.f("user_key").trim());
            return bare(a);
        });
        on("POST", "attendees/{id}/tags", q -> one("attendees", q.p("id"), a -> {
            JsonArray tags = array(q.fs("tags[]").stream().map(id -> db.find("tags", id)).filter(t -> t != null)
                    .collect(Collectors.toList()));
            // each group its own list: Agenda the agenda interests, the others (Attendee) the networking tags
            a.add("Agenda".equalsIgnoreCase(q.q("groups")) ? "attendee_tags" : "network_tags", tags);
            return tags;
        }));
        on("GET", "attendees/{id}/leads", q -> bare(array(db.where("qr_leads", l -> q.p("id").equals(str(l, "attendee_id"))))));
        on("PUT", "attendees/{id}/leads", this::addLead);
        on("POST", "attendees/{id}/leads/export", q -> env(message("Leads sent to " + q.f("email"))));
        on("GET", "events/{eventId}/exhibitors", q -> bare(page(q, exhibitors(q))));
        on("GET", "exhibitors/countries", q -> bare(array(ofEvent("exhibitors", q.q("event_id")).stream().map(e -> str(e, "country"))
                .filter(c -> c != null).distinct().sorted().map(JsonPrimitive::new).collect(Collectors.toList()))));
        on("GET", "exhibitors/{exhibitorId}", q -> one("exhibitors", q.p("exhibitorId"), e -> marked(e, q, "exhibitor")));
        on("GET", "exhibitors/{id}/resources", q -> bare(page(q, links("exhibitor", q.p("id"),
                q.q("type") == null ? null : q.q("type").replaceFirst("s$", "")))));  // ?type=materials: "material" links
        on("GET", "tags", q -> bare(page(q, db.where("tags", t -> (q.q("event_id") == null || q.q("event_id").equals(eventOf(t)))
                && (q.q("group") == null || q.q("group").equals(str(t, "group")))))));
        on("GET", "events/{eventId}/partners", q -> bare(page(q, ofEvent("partners", q.p("eventId")).stream()
                .map(p -> marked(p, q, "partner")).collect(Collectors.toList()))));
        on("GET", "events/{eventId}/partner_levels", q -> bare(page(q, ofEvent("partner_levels", q.p("eventId")))));
        on("GET", "partners/{partnerId}", q -> one("partners", q.p("partnerId"), p -> marked(p, q, "partner")));
        on("GET", "partners/{id}/links", q -> bare(array(links("partner", q.p("id"), "link"))));
        on("GET", "partners/{id}/material", q -> first(links("partner", q.p("id"), "material")));
        on("GET", "events/{eventId}/sponsors", q -> bare(page(q, promoted(q, ofEvent("sponsors", q.p("eventId"))).stream()
                .map(s -> marked(s, q, "sponsor")).collect(Collectors.toList()))));
        on("GET", "events/{eventId}/sponsor_levels", q -> bare(page(q, ofEvent("sponsor_levels", q.p("eventId")))));
        on("GET", "sponsors/{sponsorId}", q -> one("sponsors", q.p("sponsorId"), s -> marked(s, q, "sponsor")));
        on("GET", "sponsors/{id}/links", q -> bare(array(links("sponsor", q.p("id"), "link"))));
        on("GET", "sponsors/{id}/material", q -> first(links("sponsor", q.p("id"), "material")));
        on("POST", "event/{eventId}/{label}/{sponsorId}/request", q -> {
            JsonObject request = q.data();
            String email = str(request, "email");
            if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return error(422, "Enter a valid e-mail address");
            request.addProperty("label", q.p("label"));
            request.addProperty("object_id", q.p("sponsorId"));
            request.addProperty("user_id", me(q));
            db.add("material_requests", request);
            return env(message("Your request was sent"));
        });

        // ---- discussions (live Q&A), ratings, bookmarks
        on("GET", "discussions", this::discussions);
        on("POST", "discussions", this::addDiscussion);
        on("PUT", "discussions/{id}/vote", this::voteDiscussion);
        on("DELETE", "discussions/{id}", q -> one("discussions", q.p("id"), d -> {
            d.addProperty("deleted_at", Store.now());
            db.remove("discussions", q.p("id"));
            socketIo.broadcast(channel(d), d);
            return message("Deleted");
        }));
        on("POST", "ratings", q -> rate(q, q.f("ratable_type"), q.f("ratable_uid"), q.f("value")));
        on("PUT", "ratings/rate", q -> rate(q, q.f("rateable_type"), q.f("rateable_uid"), q.f("value")));
        on("GET", "ratings/rate_value", q -> {
            JsonObject r = db.first("ratings", x -> me(q).equals(str(x, "user_id")) && q.q("ratable_uid").equals(str(x, "ratable_uid")));
            return text(r == null ? "0" : str(r, "value"));
        });
        on("DELETE", "ratings/{id}", q -> db.remove("ratings", q.p("id")) ? env(message("Deleted")) : error(404, "Rating not found"));
        on("GET", "bookmarks", this::bookmarks);
        on("POST", "bookmarks/bookmark", q -> bookmark(q, q.f("bookmarkable_type"), q.f("bookmarkable_uid"), true));
        on("DELETE", "bookmarks/unbookmark", q -> bookmark(q, q.f("bookmarkable_type"), q.f("bookmarkable_uid"), false));
        on("GET", "bookmarks/{bookmarkable_uid}", q -> text(String.valueOf(bookmarked(me(q), q.q("bookmarkable_type"), q.p("bookmarkable_uid")))));

        // ---- feed, posts, comments, polls
        on("GET", "posts", this::posts);
        on("POST", "posts", this::createPost);
        on("GET", "posts/{post_uid}", q -> one("posts", q.p("post_uid"), p -> post(p, q)));
        on("DELETE", "posts/{post_uid}", q -> db.remove("posts", q.p("post_uid")) ? env(message("Deleted")) : error(404, "Post not found"));
        on("GET", "posts/{post_uid}/comments", q -> {
            List<JsonObject> comments = db.where("comments", c -> q.p("post_uid").equals(str(c, "commentable_id")));
            // GetCommentsService reads the post's comment count from X-Total
            q.total = comments.size();
            return bare(array(limit(since(q, comments), q.qi("per_page", 20))));
        });
        on("GET", "posts/{post_uid}/reactors", this::reactorsOf);
        on("POST", "posts/{post_uid}/vote", this::vote);
        on("POST", "posts/{post_uid}/react", this::react);
        on("POST", "comments", this::comment);
        on("DELETE", "comments/{comment_uid}", q -> {
            JsonObject c = db.find("comments", q.p("comment_uid"));
            if (c == null) return error(404, "Comment not found");
            db.remove("comments", q.p("comment_uid"));
            return env(message("Deleted"));
        });
        on("GET", "event/{eventId}/feed", q -> env(array(limit(since(q, eventPosts(q, null)), q.qi("per_page", 20)))));
        on("GET", "event/{eventId}/timeline", q -> env(array(limit(since(q, eventPosts(q, null)), q.qi("per_page", 20)))));
        on("GET", "event/{eventId}/new_polls", q -> env(array(limit(since(q, eventPosts(q, "Poll")), q.qi("per_page", 20)))));
        on("GET", "event/{eventId}/timeline/announcements", q -> env(array(eventPosts(q, "Announcement"))));
        on("GET", "event/{eventId}/status/{id}", q -> one("posts", q.p("id"), p -> post(p, q), true));
        on("POST", "event/{eventId}/polls/create", q -> {
            JsonObject d = q.data();
            List<String> options = Store.strings(d, "options");
            return env(createPoll(q, "Event", q.p("eventId"), str(d, "question"), options));
        });
        on("GET", "event/{eventId}/polls/{questionId}", q -> one("posts", q.p("questionId"), p -> post(p, q), true));
        on("POST", "event/{eventId}/polls/{questionId}/options/{answerId}/select", q -> {
            choose(q, q.p("questionId"), q.p("answerId"));
            return one("posts", q.p("questionId"), p -> post(p, q), true);
        });
        on("DELETE", "event/{eventId}/polls/{pollId}/delete", q -> db.remove("posts", q.p("pollId")) ? env(message("Deleted"))
                : error(404, "Poll not found"));

        // ---- notifications and devices
        on("GET", "notifications", q -> {
            List<JsonObject> list = db.where("notifications", n -> q.q("event_id") == null || q.q("event_id").equals(eventOf(n)));
            list.sort(NEWEST);
            List<JsonObject> shown = limit(since(q, list), q.qi("per_page", 20));
            List<JsonObject> out = shown.stream().map(n -> {
                JsonObject v = n.deepCopy();
                v.addProperty("is_read", Store.strings(n, "read_by").contains(me(q)));
                v.remove("read_by");
                return v;
            }).collect(Collectors.toList());
            // what was listed counts as read from now on
            shown.forEach(n -> setMember(n, "read_by", me(q), true));
            return bare(out);
        });
        on("GET", "notifications/stats", q -> {
            long unread = db.where("notifications", n -> !Store.strings(n, "read_by").contains(me(q))
                    && (q.q("event_id") == null || q.q("event_id").equals(eventOf(n)))).size();
            return bare(wrap("unread_count", new JsonPrimitive(unread)));
        });
        on("POST", "notification/api/devices", this::device);
        on("POST", "notification/api/devices/anonymous", this::device);
        on("DELETE", "notification/api/devices/{token}", q -> {
            db.removeWhere("devices", d -> q.p("token").equals(str(d, "device_token")));
            return env(message("Device removed"));
        });
        on("POST", "notification/api/channels/{channel_id}/subscribe_user/anonymous", q -> {
            JsonObject sub = new JsonObject();
            sub.addProperty("channel_id", q.p("channel_id"));
            sub.addProperty("user_id", q.f("user_id"));
            return env(db.add("subscriptions", sub));
        });

        // ---- tickets and orders
        on("GET", "event/{eventId}/ticket-types", q -> bare(ticketTypes(q)));
        on("GET", "event/{eventId}/tickets/{shortCode}", q -> {
            JsonObject order = db.first("orders", o -> q.p("shortCode").equals(str(o, "shortCode")));
            return order == null ? error(404, "Ticket not found") : bare(wrap("id", order.get("id"), "isPaid", order.get("isPaid"),
                    "status", new JsonPrimitive(num(order, "status_code")), "statusFormatted", order.get("status")));
        });
        on("POST", "event/{eventId}/ticket-orders", this::order);
        on("GET", "event/{eventId}/users/{userId}/ticket-orders", q -> bare(limit(db.where("orders",
                o -> q.p("userId").equals(str(o, "user_id")) && q.p("eventId").equals(eventOf(o))), q.qi("limit", 100))
                .stream().map(this::orderV1).collect(Collectors.toList())));
        on("GET", "event/{eventId}/ticket-orders/{ticketOrderId}", q -> one("orders", q.p("ticketOrderId"), this::orderV1));
        on("GET", "users/{userId}/orders-summary", q -> bare(page(q, db.where("orders", o -> q.p("userId").equals(str(o, "user_id"))))
                .stream().map(this::orderV1).collect(Collectors.toList())));
        on("GET", "event/{event_uid}/ticket-orders/{ticket_order_uid}/questions", q -> env(array(db.all("order_questions"))));
        on("POST", "event/{event_uid}/ticket-orders/{ticket_order_uid}/answers", q -> one("orders", q.p("ticket_order_uid"), o -> {
            o.addProperty("buyer_name", q.f("buyer[name]"));
            o.addProperty("buyer_email", q.f("buyer[email]"));
            o.addProperty("answers", q.f("orderAnswers"));
            return o;
        }, true));
        on("GET", "orders", q -> bare(page(q, db.where("orders", o -> me(q).equals(str(o, "user_id")) && (q.q("organization_id") == null
                || q.q("organization_id").equals(str(o, "organization_id")))).stream().map(this::orderV2).collect(Collectors.toList()))));

        // ---- deleted objects, weather
        on("GET", "deleted/{deletedType}", q -> bare(array(db.where("deleted", d -> q.p("deletedType").equals(str(d, "type"))
                && (q.q("from_date") == null || str(d, "deleted_at").compareTo(q.q("from_date")) >= 0))
                .stream().map(d -> new JsonPrimitive(str(d, "object_id"))).collect(Collectors.toList()))));
        on("GET", "daily", q -> bare(weather(q)));
        on("GET", "media/{file}", q -> media(q.p("file")));
        on("GET", "uploads/{file}", q -> {
            JsonObject upload = db.find("uploads", q.p("file").replaceFirst("\\.jpg$", ""));
            if (upload == null) return error(404, "Upload not found");
            StandInServer.Reply r = new StandInServer.Reply();
            r.bytes = java.util.Base64.getMimeDecoder().decode(str(upload, "data"));
            r.contentType = "image/jpeg";
            return r;
        });
        on("GET", "pages/{file}", q -> page(q.p("file")));

        // ---- messaging (messaging/api/)
        on("GET", "user/{userId}/threads/unread/count", q -> bare(new JsonPrimitive(threads(q.p("userId")).stream()
                .mapToInt(t -> unread(t, q.p("userId"))).sum())));
        on("GET", "user/{userId}/threads", q -> {
            List<JsonObject> mine = threads(q.p("userId"));
            if (q.q("recipientId") != null) {
                mine = mine.stream().filter(t -> Store.strings(t, "participant_ids").contains(q.q("recipientId"))).collect(Collectors.toList());
                if (mine.isEmpty()) {
                    StandInServer.Reply none = text("");
                    none.status = 204;
                    return none;
                }
            }
            return bare(page(q, mine).stream().map(t -> thread(t, q.p("userId"))).collect(Collectors.toList()));
        });
        on("POST", "user/{userId}/threads", q -> {
            List<String> ids = new ArrayList<>(Store.strings(q.data(), "participants"));
            if (!ids.contains(q.p("userId"))) ids.add(0, q.p("userId"));
            JsonObject t = new JsonObject();
            t.add("participant_ids", array(ids.stream().map(JsonPrimitive::new).collect(Collectors.toList())));
            t.addProperty("createdAt", Store.now());
            t.addProperty("lastMessageAt", Store.now());
            if (q.data().has("eventId")) t.addProperty("event_id", str(q.data(), "eventId"));
            return bare(thread(db.add("threads", t), q.p("userId")));
        });
        on("GET", "user/{userId}/threads/{threadId}", q -> one("threads", q.p("threadId"), t -> thread(t, q.p("userId"))));
        on("GET", "user/{userId}/threads/{threadId}/messages", q -> {
            List<JsonObject> msgs = db.where("messages", m -> q.p("threadId").equals(str(m, "thread_id"))
                    && (q.q("timestamp") == null || str(m, "timestamp").compareTo(q.q("timestamp")) < 0));
            msgs.forEach(m -> markRead(m, q.p("userId")));
            int from = Math.max(0, msgs.size() - q.qi("limit", 20));
            return bare(msgs.subList(from, msgs.size()).stream().map(this::messageView).collect(Collectors.toList()));
        });

        // ---- notes (notetaking.network.NoteTakingApi)
        on("GET", "events/{eventId}/notes", q -> {
            List<JsonObject> notes = db.where("notes", n -> q.p("eventId").equals(str(n, "event_id")) && me(q).equals(str(n, "user_id")));
            notes.sort(Comparator.comparing((JsonObject n) -> String.valueOf(str(n, "offline_created_at"))).reversed());
            return bare(page(q, notes));
        });
        on("POST", "notes", q -> {
            JsonObject note = q.data().deepCopy();
            note.addProperty("user_id", me(q));
            return bare(db.add("notes", note));
        });
        on("PUT", "notes/{uid}", q -> one("notes", q.p("uid"), n -> {
            q.data().entrySet().forEach(e -> n.add(e.getKey(), e.getValue()));
            return n;
        }));
        on("DELETE", "notes/{uid}", q -> one("notes", q.p("uid"), n -> {
            db.remove("notes", q.p("uid"));
            JsonObject gone = new JsonObject();
            gone.addProperty("uid", str(n, "id"));
            gone.addProperty("title", str(n, "title"));
            gone.addProperty("content", str(n, "content"));
            return gone;
        }));
        on("POST", "notes/{uid}/resource", q -> one("notes", q.p("uid"), n -> {
            JsonObject media = new JsonObject();
            media.addProperty("noteId", q.p("uid"));
            media.addProperty("resource_type", q.f("resource_type"));
            media.addProperty("resource", q.f("resource"));
            db.add("resources", media);
            media.addProperty("url", base + "resources/" + str(media, "id"));
            JsonObject out = media.deepCopy();
            out.remove("resource");
            return out;
        }));
        on("GET", "resources/{uid}", q -> db.find("resources", q.p("uid")) == null ? error(404, "Resource not found")
                : text(str(db.find("resources", q.p("uid")), "resource")));
        on("DELETE", "resources/{uid}", q -> {
            if (!db.remove("resources", q.p("uid"))) return error(404, "Resource not found");
            JsonObject gone = new JsonObject();
            gone.addProperty("uid", q.p("uid"));
            return bare(gone);
        });

        // ---- attendee meetings and lead scanning (Kotlin; their Retrofit interfaces AttendeeMeetingApi and the lead API
        // are not in the repo: the paths are chosen here and written in SERVER-CONTRACT.md Notes)
        on("GET", "attendees/{attendeeId}/meetings", q -> bare(db.where("meetings", m -> involved(m, q.p("attendeeId"))
                && (q.q("date") == null || day(str(m, "starts_at")).equals(day(q.q("date")))))
                .stream().sorted(Comparator.comparing((JsonObject m) -> String.valueOf(str(m, "starts_at"))))
                .map(m -> meeting(m, q)).collect(Collectors.toList())));
        on("POST", "meetings", this::createMeeting);
        on("GET", "meetings/{id}", q -> one("meetings", q.p("id"), m -> meeting(m, q)));
        on("PUT", "meetings/{id}", q -> one("meetings", q.p("id"), m -> {
            m.addProperty("status", q.f("status"));
            return meeting(m, q);
        }));
        on("GET", "events/{eventId}/membership", q -> {
            JsonObject m = membership(me(q), q.p("eventId"));
            return m == null ? error(404, "You are not on an exhibitor's team at this event") : bare(m);
        });
        on("GET", "events/{eventId}/leads/count", q -> {
            JsonObject count = new JsonObject();
            count.addProperty("my_leads", leads(q, q.p("eventId"), "my").size());
            count.addProperty("all_leads", leads(q, q.p("eventId"), "all").size());
            return bare(count);
        });
        on("GET", "events/{eventId}/leads/groups", q -> {
            List<JsonObject> groups = new ArrayList<>();
            leads(q, q.p("eventId"), q.q("type")).stream().collect(Collectors.groupingBy(l -> groupKey(l, q.q("group_by")),
                    java.util.LinkedHashMap::new, Collectors.toList())).forEach((key, list) -> {
                JsonObject g = new JsonObject();
                g.addProperty("group_key", key);
                g.addProperty("group_size", list.size());
                g.add("leads", array(list.stream().limit(3).map(this::leadV2).collect(Collectors.toList())));
                groups.add(g);
            });
            return bare(page(q, groups));
        });
        on("GET", "events/{eventId}/leads", q -> bare(page(q, leads(q, q.p("eventId"), q.q("type")).stream()
                .filter(l -> q.q("group_key") == null || q.q("group_key").equals(groupKey(l, q.q("group_by")))
                        // a scanner's "view all" names the scanner's id
                        || !"Company".equalsIgnoreCase(q.q("group_by")) && q.q("group_key").equals(str(l, "scanned_by")))
                .map(this::leadV2).collect(Collectors.toList()))));
        on("GET", "events/{eventId}/leads/scan/{code}", q -> {
            JsonObject a = db.first("attendees", x -> q.p("code").equals(str(x, "xtra_token")) && q.p("eventId").equals(eventOf(x)));
            if (a == null) return error(404, "No attendee with this code");
            JsonObject known = db.first("leads", l -> q.p("code").equals(str(l, "code")) && me(q).equals(str(l, "scanned_by")));
            if (known != null) return bare(leadV2(known));
            JsonObject lead = new JsonObject();
            lead.addProperty("id", "");
            lead.addProperty("rate", 0);
            lead.addProperty("notes", "");
            lead.addProperty("code", q.p("code"));
            lead.addProperty("event_id", q.p("eventId"));
            lead.addProperty("scanned_by", me(q));
            return bare(leadV2(lead));
        });
        on("GET", "leads/{id}", q -> one("leads", q.p("id"), this::leadV2));
        on("POST", "leads", this::saveLead);
        on("PUT", "leads/{id}", q -> one("leads", q.p("id"), l -> {
            l.addProperty("rate", num(q.data(), "rate"));
            l.addProperty("notes", str(q.data(), "notes"));
            return leadV2(l);
        }));
        on("POST", "leads/export", q -> {
            JsonObject d = q.data();
            if (membership(me(q), str(d, "event_id")) == null) return error(403, "You are not on an exhibitor's team at this event");
            int sent = leads(q, str(d, "event_id"), str(d, "type")).size();
            System.out.println("Export of " + sent + " leads to " + Store.strings(d, "emails"));
            return bare(array(Store.strings(d, "emails").stream().map(e -> new JsonPrimitive(sent + " leads sent to " + e))
                    .collect(Collectors.toList())));
        });
    }

    private String base = "http://localhost:8089/";

    /** The address the server is reached at, for URLs it hands out (stored images). */
    void setBase(String base) {
        this.base = base;
    }

    // =============================================================== handlers

    private StandInServer.Reply appConfiguration(StandInServer.Req q) {
        if (!"YOUR_APP_ID".equals(q.p("app_id"))) return error(404, "Application not found");
        String config = readConfiguration();
        if (config == null) return error(404, "AppConfiguration_EN.json is not there yet");
        // the pages and media the configuration names are this server's: at the address it is reached at
        config = config.replace("http://localhost:8089/", base);
        String etag = "\"" + Integer.toHexString(config.hashCode()) + "\"";
        if (etag.equals(q.ifNoneMatch)) {
            StandInServer.Reply same = text("").header("ETag", etag);
            same.status = 304;
            return same;
        }
        StandInServer.Reply r = text(config).header("ETag", etag);
        r.contentType = "application/json; charset=utf-8";
        return r;
    }

    /** A small grey PNG for any image file the configuration names; other files as plain text. */
    private StandInServer.Reply media(String file) {
        if (!file.matches("(?i).*\\.(png|jpe?g|gif|webp)$")) return text(file);
        StandInServer.Reply r = new StandInServer.Reply();
        r.bytes = java.util.Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAD0lEQVR4nGM4gwMwDC0JAMg9mQEkEhIxAAAAAElFTkSuQmCC");
        r.contentType = "image/png";
        return r;
    }

    /** A small page for each web page the configuration names (news.rss as an RSS feed). */
    private StandInServer.Reply page(String file) {
        String title = file.replaceFirst("\\.\\w+$", "");
        title = title.isEmpty() ? file : Character.toUpperCase(title.charAt(0)) + title.substring(1);
        JsonObject event = db.find("events", "1001");
        StandInServer.Reply r;
        if (file.endsWith(".rss")) {
            StringBuilder items = new StringBuilder();
            for (JsonObject p : db.where("posts", x -> "Announcement".equalsIgnoreCase(str(x, "type")))) {
                items.append("<item><title>").append(str(p, "body")).append("</title><link>").append(base).append("pages/news.html")
                        .append("</link><description>").append(str(p, "body")).append("</description><pubDate>")
                        .append(Store.reformat(str(p, "created_at"), "EEE, dd MMM yyyy HH:mm:ss 'GMT'")).append("</pubDate></item>");
            }
            r = text("<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>" + str(event, "name")
                    + " news</title><link>" + base + "</link><description>News</description>" + items + "</channel></rss>");
            r.contentType = "application/rss+xml; charset=utf-8";
        } else {
            r = text("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                    + "</h1><p>" + str(event, "name") + ", " + str(event, "address") + ".</p><p>" + str(event, "description") + "</p></body></html>");
            r.contentType = "text/html; charset=utf-8";
        }
        return r;
    }

    /** The app's own asset, copied as a resource by the pom, else read from the app's folder. */
    static String readConfiguration() {
        String asset = "src/main/assets/AppConfiguration_EN.json";
        String setting = System.getProperty("adbookfair.assets", "");
        Path set = setting.endsWith(".json") ? Paths.get(setting) : Paths.get(setting, asset);
        try {
            if (!setting.isEmpty() && Files.isRegularFile(set)) return Files.readString(set);
        } catch (Exception ignored) {
            // the shipped one
        }
        try (InputStream in = Api.class.getResourceAsStream("/AppConfiguration_EN.json")) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception ignored) {
            // fall back to the files
        }
        for (String dir : new String[]{".", "..", "../.."}) {
            Path path = dir.endsWith(".json") ? Paths.get(dir) : Paths.get(dir, asset);
            try {
                if (Files.isRegularFile(path)) return Files.readString(path);
            } catch (Exception ignored) {
                // next place
            }
        }
        return null;
    }

    private StandInServer.Reply login(String username, String password) {
        JsonObject u = user(username);
        if (u == null || password == null || !password.equals(str(u, "password"))) {
            return error(401, "Invalid email or password");
        }
        return session(str(u, "id"));
    }

    /**
     * Facebook login: the user with this Facebook id, or for an unknown id a new user marked isNew (FbLoginService's
     * caller then goes on to sign-up) with the address Facebook would give, here made from the id. The token can't be
     * checked here: no Facebook to ask.
     */
    private StandInServer.Reply fbLogin(String fbId) {
        if (fbId == null || fbId.trim().isEmpty()) return error(401, "No Facebook id");
        boolean isNew = db.first("users", x -> fbId.equals(str(x, "fb_id"))) == null;
        JsonObject u = identityUser("fb_id", fbId, "facebook.example", "fb");
        JsonObject data = sessionData(str(u, "id"));
        data.getAsJsonObject("user").addProperty("isNew", isNew);
        return env(data);
    }

    /**
     * LinkedIn login: the code names the LinkedIn account (no LinkedIn to swap it with); the user linked to it, else a
     * new user with an address made from it. The reply is data.LinkedinUser.
     */
    private StandInServer.Reply linkedinLogin(String code) {
        if (code == null || code.trim().isEmpty()) return error(401, "No LinkedIn code");
        JsonObject u = identityUser("linkedin_id", code, "linkedin.example", "li");
        JsonObject out = new JsonObject();
        out.addProperty("id", str(u, "id"));
        out.addProperty("username", str(u, "username"));
        out.addProperty("full_name", str(u, "displayName"));
        out.addProperty("email", str(u, "email"));
        out.addProperty("authentication_token", str(sessionData(str(u, "id")), "token"));
        return bare(out);
    }

    /** The user linked to that account (idField: fb_id, linkedin_id), else a new one with an address made from it. */
    private JsonObject identityUser(String idField, String id, String domain, String usernamePrefix) {
        JsonObject u = db.first("users", x -> id.equals(str(x, idField)));
        if (u != null) return u;
        u = new JsonObject();
        u.addProperty(idField, id);
        u.addProperty("email", id + "@" + domain);
        u.addProperty("username", usernamePrefix + id);
        u.addProperty("displayName", "");
        u.addProperty("avatar", "");
        return db.add("users", u);
    }

    /** The login reply: user, token, notification count. */
    private StandInServer.Reply session(String userId) {
        return db.find("users", userId) == null ? error(401, "Not logged in") : env(sessionData(userId));
    }

    private JsonObject sessionData(String userId) {
        JsonObject u = db.find("users", userId);
        String token = "tok" + UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        lastLogin = userId;
        JsonObject count = new JsonObject();
        count.addProperty("count", db.where("notifications", n -> !Store.strings(n, "read_by").contains(userId)).size());
        JsonObject user = userV1(u);
        user.addProperty("authentication_token", token);
        return wrap("user", user, "token", new JsonPrimitive(token), "notifications", count);
    }

    private StandInServer.Reply signup(StandInServer.Req q) {
        JsonObject d = q.data().has("user") ? q.data().getAsJsonObject("user") : q.data();
        String email = str(d, "email");
        if (email == null || str(d, "password") == null) return error(422, "Email and password are required");
        if (user(email) != null) return error(409, "This email is already registered");
        JsonObject u = new JsonObject();
        u.addProperty("email", email);
        u.addProperty("password", str(d, "password"));
        u.addProperty("username", email.replaceAll("@.*", ""));
        u.addProperty("displayName", str(d, "displayName") != null ? str(d, "displayName") : str(d, "name") != null ? str(d, "name") : email);
        u.addProperty("avatar", "");
        db.add("users", u);
        return session(str(u, "id"));
    }

    private StandInServer.Reply magicLink(String email) {
        JsonObject u = user(email);
        if (u == null) return error(404, "No user with this email");
        u.addProperty("temp_token", UUID.randomUUID().toString().substring(0, 6));
        System.out.println("Magic link for " + email + ": temp_token=" + str(u, "temp_token"));
        return env(message("A login link was sent to " + email));
    }

    private StandInServer.Reply verifyToken(StandInServer.Req q) {
        JsonObject u = user(q.f("email"));
        if (u == null || q.f("temp_token") == null || !q.f("temp_token").equals(str(u, "temp_token"))) {
            return error(401, "Invalid or expired link");
        }
        String token = "tok" + UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, str(u, "id"));
        lastLogin = str(u, "id");
        JsonObject out = new JsonObject();
        out.addProperty("id", str(u, "id"));
        out.addProperty("email", str(u, "email"));
        out.addProperty("full_name", str(u, "displayName"));
        out.addProperty("username", str(u, "username"));
        out.addProperty("authentication_token", token);
        return bare(out);
    }

    private StandInServer.Reply editUser(String userId, JsonObject d) {
        return withUser(userId, u -> {
            JsonObject fields = d.has("user") ? d.getAsJsonObject("user") : d;
            // the sent pictures (Base64) are kept as uploads; the avatar and cover are their addresses
            boolean picked = fields.has("picture");
            if (picked) u.addProperty("avatar", upload(str(fields, "picture")));
            if (fields.has("coverImage")) u.addProperty("coverImage", upload(str(fields, "coverImage")));
            fields.remove("picture");
            fields.remove("coverImage");
            fields.entrySet().forEach(e -> {
                if (!e.getKey().equals("id") && !e.getKey().equals("password")) u.add(e.getKey(), e.getValue());
            });
            db.where("attendees", a -> userId.equals(str(a, "user_id"))).forEach(a -> {
                copy(fields, "title", a, "title");
                copy(fields, "company", a, "company");
                copy(fields, "displayName", a, "full_name");
                copy(fields, "bio", a, "biography");
                if (picked) a.add("avatar", wrap("large", u.get("avatar"), "small", u.get("avatar")));
            });
            JsonObject out = userV1(u);
            out.addProperty("avatarLarge", str(u, "avatar"));
            return env(wrap("user", out));
        });
    }

    private static void copy(JsonObject from, String key, JsonObject to, String toKey) {
        if (from.has(key)) to.add(toKey, from.get(key));
    }

    private JsonObject fbLink(JsonObject d) {
        JsonObject out = new JsonObject();
        JsonObject fb = new JsonObject();
        JsonObject sent = d.has("user") ? d.getAsJsonObject("user").getAsJsonObject("facebook") : null;
        fb.addProperty("link", "https://facebook.example/" + (sent != null ? str(sent, "id") : ""));
        out.add("fb", fb);
        return out;
    }

    private JsonObject twitterLink(JsonObject d) {
        JsonObject out = new JsonObject();
        JsonObject sent = d.has("user") ? d.getAsJsonObject("user").getAsJsonObject("twitter") : null;
        out.addProperty("twitter", sent != null ? str(sent, "username") : "");
        return out;
    }

    private StandInServer.Reply follow(String userId, String others, boolean follow) {
        return withUser(userId, u -> {
            for (String other : others.split(",")) {
                JsonObject o = db.find("users", other);
                if (o == null) continue;
                setMember(u, "following", other, follow);
                setMember(o, "followers", userId, follow);
            }
            return env(message(follow ? "Followed" : "Unfollowed"));
        });
    }

    private StandInServer.Reply rsvp(String userId, String eventId, String status) {
        if (db.find("events", eventId) == null) return error(404, "Event not found");
        db.removeWhere("rsvps", r -> userId.equals(str(r, "user_id")) && eventId.equals(str(r, "event_id")));
        JsonObject r = new JsonObject();
        r.addProperty("user_id", userId);
        r.addProperty("event_id", eventId);
        r.addProperty("status", status);
        return env(db.add("rsvps", r));
    }

    private StandInServer.Reply flags(String eventId) {
        if (db.find("events", eventId) == null) return error(404, "Event not found");
        JsonObject f = new JsonObject();
        f.addProperty("agenda", ofEvent("sessions", eventId).size());
        f.addProperty("exhibitors", ofEvent("exhibitors", eventId).size());
        f.addProperty("speakers", ofEvent("speakers", eventId).size());
        f.addProperty("sponsors", ofEvent("sponsors", eventId).size());
        f.addProperty("partners", ofEvent("partners", eventId).size());
        f.addProperty("eventId", eventId);
        return bare(f);
    }

    private StandInServer.Reply attendees(StandInServer.Req q) {
        List<JsonObject> list = search(ofEvent("attendees", q.p("eventId")), keyword(q));
        boolean byNetworkTags = "network_tags".equals(q.q("filter_by"));
        if (byNetworkTags) {
            // keyword[] names networking tags: the attendees carrying any of them
            List<String> wanted = q.qs("keyword[]");
            list = list.stream().filter(a -> wanted.isEmpty() || networkTagNames(a).stream().anyMatch(wanted::contains))
                    .collect(Collectors.toList());
        } else {
            for (String kw : q.qs("keyword[]")) {
                list = search(list, kw);
            }
        }
        if ("true".equals(q.q("with_image_only"))) {
            list = list.stream().filter(a -> a.has("avatar") && str(a.getAsJsonObject("avatar"), "large") != null)
                    .collect(Collectors.toList());
        }
        if (q.q("filter_by") != null && !"all".equals(q.q("filter_by")) && !byNetworkTags) {
            String type = q.q("filter_by");
            list = list.stream().filter(a -> type.equalsIgnoreCase(str(a, "type"))).collect(Collectors.toList());
        }
        return bare(page(q, list.stream().map(a -> marked(a, q, "attendee")).collect(Collectors.toList())));
    }

    private List<JsonObject> exhibitors(StandInServer.Req q) {
        List<JsonObject> list = promoted(q, search(ofEvent("exhibitors", q.p("eventId")), keyword(q)));
        if (q.q("country") != null) list = list.stream().filter(e -> q.q("country").equals(str(e, "country"))).collect(Collectors.toList());
        if (q.q("tags") != null) {
            List<String> wanted = List.of(q.q("tags").split(","));
            // by tag id, or by the tag names the configuration lists
            list = list.stream().filter(e -> Store.strings(e, "tag_ids").stream()
                    .anyMatch(id -> wanted.contains(id) || wanted.contains(str(db.find("tags", id), "name")))).collect(Collectors.toList());
        }
        return sort(q, list).stream().map(e -> marked(e, q, "exhibitor")).collect(Collectors.toList());
    }

    private StandInServer.Reply discussions(StandInServer.Req q) {
        List<JsonObject> list = db.where("discussions", d -> (q.q("discussionable_id") == null || q.q("discussionable_id").equals(str(d, "discussionable_id")))
                && (q.q("user_id") == null || q.q("user_id").equals(str(d, "user_id"))));
        if ("votes_count".equals(q.q("sort_by"))) {
            list.sort(Comparator.comparingInt((JsonObject d) -> num(d, "votes_count")).reversed());
        } else {
            list.sort(NEWEST);
        }
        String me = me(q);
        return bare(page(q, since(q, list)).stream().map(d -> question(d, me)).collect(Collectors.toList()));
    }

    private StandInServer.Reply addDiscussion(StandInServer.Req q) {
        if (q.f("description") == null || q.f("description").trim().isEmpty()) return error(422, "The question is empty");
        JsonObject d = new JsonObject();
        d.addProperty("discussionable_type", q.f("discussionable_type"));
        d.addProperty("discussionable_id", q.f("discussionable_id"));
        d.addProperty("description", q.f("description"));
        d.addProperty("user_id", me(q));
        d.addProperty("votes_count", 0);
        d.addProperty("status", "pending");
        d.add("voter_ids", new JsonArray());
        db.add("discussions", d);
        JsonObject out = question(d, me(q));
        socketIo.broadcast(channel(d), out);
        return bare(out);
    }

    private StandInServer.Reply voteDiscussion(StandInServer.Req q) {
        return one("discussions", q.p("id"), d -> {
            setMember(d, "voter_ids", me(q), !"0".equals(q.f("value")) && !String.valueOf(q.f("value")).startsWith("-"));
            d.addProperty("votes_count", Store.strings(d, "voter_ids").size());
            JsonObject out = question(d, me(q));
            socketIo.broadcast(channel(d), out);
            return out;
        });
    }

    private StandInServer.Reply rate(StandInServer.Req q, String type, String uid, String value) {
        if (uid == null || db.find(collectionOf(type), uid) == null) return error(404, "Nothing to rate with this id");
        JsonObject r = db.first("ratings", x -> me(q).equals(str(x, "user_id")) && uid.equals(str(x, "ratable_uid")));
        if (r == null) {
            r = new JsonObject();
            r.addProperty("user_id", me(q));
            r.addProperty("ratable_type", type);
            r.addProperty("ratable_uid", uid);
            db.add("ratings", r);
        }
        r.addProperty("value", value);
        return bare(r);
    }

    private StandInServer.Reply bookmarks(StandInServer.Req q) {
        String coll = collectionOf(q.q("bookmarkable_type"));
        List<JsonObject> marked = db.where("bookmarks", b -> me(q).equals(str(b, "user_id"))
                && coll.equals(collectionOf(str(b, "bookmarkable_type"))));
        List<JsonObject> objects = marked.stream().map(b -> db.find(coll, str(b, "bookmarkable_uid"))).filter(o -> o != null)
                .filter(o -> q.q("event_id") == null || q.q("event_id").equals(eventOf(o)))
                .map(o -> "sessions".equals(coll) ? session(o, q) : marked(o, q, coll)).collect(Collectors.toList());
        return bare(page(q, objects));
    }

    private StandInServer.Reply bookmark(StandInServer.Req q, String type, String uid, boolean on) {
        String coll = collectionOf(type);
        if (uid == null || db.find(coll, uid) == null) return error(404, "Nothing to bookmark with this id");
        db.removeWhere("bookmarks", b -> me(q).equals(str(b, "user_id")) && uid.equals(str(b, "bookmarkable_uid"))
                && coll.equals(collectionOf(str(b, "bookmarkable_type"))));
        if (on) {
            JsonObject b = new JsonObject();
            b.addProperty("user_id", me(q));
            b.addProperty("bookmarkable_type", type);
            b.addProperty("bookmarkable_uid", uid);
            db.add("bookmarks", b);
        }
        return env(message(on ? "Bookmarked" : "Bookmark removed"));
    }

    private StandInServer.Reply toggle(StandInServer.Req q, String coll, String objectId, boolean on) {
        db.removeWhere(coll, l -> me(q).equals(str(l, "user_id")) && objectId.equals(str(l, "object_id")));
        if (on) {
            JsonObject l = new JsonObject();
            l.addProperty("user_id", me(q));
            l.addProperty("object_id", objectId);
            db.add(coll, l);
        }
        return env(wrap("count", new JsonPrimitive(db.where(coll, l -> objectId.equals(str(l, "object_id"))).size())));
    }

    private StandInServer.Reply posts(StandInServer.Req q) {
        List<String> types = q.qs("post_type[]");
        List<JsonObject> list = db.where("posts", p -> (q.q("postable_type") == null || q.q("postable_type").equalsIgnoreCase(str(p, "postable_type")))
                && (q.q("postable_id") == null || q.q("postable_id").equals(str(p, "postable_id")))
                && (types.isEmpty() || types.stream().anyMatch(t -> t.equalsIgnoreCase(str(p, "type"))))
                && (q.q("user_id") == null || q.q("user_id").equals(str(p, "user_id")))
                && (!"true".equals(q.q("image_only")) || (p.has("images") && p.getAsJsonArray("images").size() > 0)));
        list.sort(NEWEST);
        return bare(array(limit(since(q, list), q.qi("per_page", 20)).stream().map(p -> post(p, q)).collect(Collectors.toList())));
    }

    private StandInServer.Reply createPost(StandInServer.Req q) {
        if ("poll".equalsIgnoreCase(q.f("type"))) {
            return bare(createPoll(q, q.f("postable_type"), q.f("postable_id"), q.f("body"), q.fs("poll_options[]")));
        }
        JsonObject p = newPost(me(q), q.f("postable_type"), q.f("postable_id"), q.f("type"), q.f("body"));
        if (q.f("image") != null) {
            String url = upload(q.f("image"));
            JsonObject image = new JsonObject();
            image.addProperty("large", url);
            image.addProperty("small", url);
            p.getAsJsonArray("images").add(image);
        }
        p.addProperty("social", q.f("social"));
        return bare(post(p, q));
    }

    /** Keeps a sent picture (Base64) as an upload; its address at this server. */
    private String upload(String base64) {
        JsonObject upload = new JsonObject();
        upload.addProperty("data", base64);
        return base + "uploads/" + str(db.add("uploads", upload), "id") + ".jpg";
    }

    private JsonObject newPost(String userId, String postableType, String postableId, String type, String body) {
        JsonObject p = new JsonObject();
        p.addProperty("user_id", userId);
        p.addProperty("postable_type", postableType);
        p.addProperty("postable_id", postableId);
        p.addProperty("type", type == null ? "Post" : type);
        p.addProperty("body", body);
        p.add("images", new JsonArray());
        p.add("options", new JsonArray());
        p.add("reactions_by", new JsonObject());
        p.addProperty("created_at_timestamp", System.currentTimeMillis() / 1000);
        return db.add("posts", p);
    }

    private JsonObject createPoll(StandInServer.Req q, String postableType, String postableId, String question, List<String> options) {
        JsonObject p = newPost(me(q), postableType, postableId, "Poll", question);
        p.addProperty("question", question);
        p.addProperty("description", q.f("poll_description"));
        JsonArray opts = new JsonArray();
        for (String name : options) {
            JsonObject o = new JsonObject();
            o.addProperty("id", db.newId());
            o.addProperty("name", name);
            o.add("voter_ids", new JsonArray());
            opts.add(o);
        }
        p.add("options", opts);
        return post(p, q);
    }

    private StandInServer.Reply vote(StandInServer.Req q) {
        if (db.find("posts", q.p("post_uid")) == null) return error(404, "Post not found");
        if (!choose(q, q.p("post_uid"), q.f("choice"))) return error(422, "No such choice");
        return bare(post(db.find("posts", q.p("post_uid")), q));
    }

    /** Moves the caller's vote in a poll to the option with this id (or name). */
    private boolean choose(StandInServer.Req q, String postId, String choice) {
        JsonObject p = db.find("posts", postId);
        if (p == null || choice == null) return false;
        boolean found = false;
        for (JsonElement e : p.getAsJsonArray("options")) {
            JsonObject o = e.getAsJsonObject();
            boolean chosen = choice.equals(str(o, "id")) || choice.equals(str(o, "name"));
            setMember(o, "voter_ids", me(q), chosen);
            found |= chosen;
        }
        return found;
    }

    private StandInServer.Reply react(StandInServer.Req q) {
        JsonObject p = db.find("posts", q.p("post_uid"));
        if (p == null) return error(404, "Post not found");
        JsonObject by = p.getAsJsonObject("reactions_by");
        String reaction = q.f("reaction");
        if (reaction == null || reaction.isEmpty() || reaction.equals(str(by, me(q)))) {
            by.remove(me(q));
        } else {
            by.addProperty(me(q), reaction);
        }
        return bare(post(p, q));
    }

    private StandInServer.Reply reactorsOf(StandInServer.Req q) {
        JsonObject p = db.find("posts", q.p("post_uid"));
        if (p == null) return error(404, "Post not found");
        List<JsonObject> out = new ArrayList<>();
        p.getAsJsonObject("reactions_by").entrySet().forEach(e -> {
            if (q.q("unicode") != null && !q.q("unicode").equals(e.getValue().getAsString())) return;
            JsonObject u = db.find("users", e.getKey());
            if (u == null) return;
            JsonObject r = new JsonObject();
            r.addProperty("id", str(u, "id"));
            r.addProperty("name", str(u, "displayName"));
            r.addProperty("fullName", str(u, "displayName"));
            r.addProperty("username", str(u, "username"));
            r.addProperty("title", str(u, "title"));
            r.addProperty("company", str(u, "company"));
            r.addProperty("type", "User");
            r.addProperty("url", "");
            // the app's Reactor reads its avatar as an object (large, small), as in userV2
            r.add("avatar", userV2(u).get("avatar"));
            r.addProperty("unicode", e.getValue().getAsString());
            out.add(r);
        });
        return bare(page(q, out));
    }

    private StandInServer.Reply comment(StandInServer.Req q) {
        String target = q.f("commentable_id");
        if (target == null || (db.find("posts", target) == null && db.find("sessions", target) == null)) {
            return error(404, "Nothing to comment on with this id");
        }
        if (q.f("body") == null || q.f("body").trim().isEmpty()) return error(422, "The comment is empty");
        JsonObject c = new JsonObject();
        c.addProperty("commentable_type", q.f("commentable_type"));
        c.addProperty("commentable_id", target);
        c.addProperty("text", q.f("body"));
        c.addProperty("body", q.f("body"));
        c.addProperty("user_id", me(q));
        c.add("commenter", userV2(db.find("users", me(q))));
        c.addProperty("created_at_timestamp", System.currentTimeMillis() / 1000);
        return bare(db.add("comments", c));
    }

    private StandInServer.Reply device(StandInServer.Req q) {
        JsonObject d = new JsonObject();
        d.addProperty("device_token", q.f("device_token"));
        d.addProperty("platform", q.f("platform"));
        d.addProperty("user_id", q.f("user_id"));
        d.addProperty("app_id", q.f("app_id"));
        db.removeWhere("devices", x -> String.valueOf(q.f("device_token")).equals(str(x, "device_token")));
        return env(db.add("devices", d));
    }

    private StandInServer.Reply order(StandInServer.Req q) {
        JsonObject d = q.data();
        JsonObject o = new JsonObject();
        o.addProperty("event_id", q.p("eventId"));
        o.addProperty("user_id", me(q));
        o.addProperty("organization_id", str(db.find("events", q.p("eventId")), "organization_id"));
        o.addProperty("date", Store.now());
        o.addProperty("status", "pending");
        o.addProperty("status_code", 0);
        o.addProperty("isPaid", false);
        o.addProperty("code", UUID.randomUUID().toString());
        o.addProperty("shortCode", UUID.randomUUID().toString().substring(0, 6).toUpperCase(Locale.ROOT));
        JsonArray groups = new JsonArray();
        int count = 0;
        double total = 0;
        JsonArray wanted = d.has("tickets") && d.get("tickets").isJsonArray() ? d.getAsJsonArray("tickets") : new JsonArray();
        for (JsonElement e : wanted) {
            JsonObject w = e.getAsJsonObject();
            JsonObject type = db.find("ticket_types", str(w, "id") != null ? str(w, "id") : str(w, "ticket_type_id"));
            if (type == null) return error(404, "Ticket type not found");
            int n = Math.max(1, num(w, "quantity"));
            JsonObject group = new JsonObject();
            group.addProperty("ticketTypeId", num(type, "id"));
            group.addProperty("ticketTypeName", str(type, "name"));
            group.addProperty("ticketTypeFormattedPrice", str(type, "price_formatted"));
            group.addProperty("noOfTickets", n);
            JsonArray tickets = new JsonArray();
            for (int i = 0; i < n; i++) {
                JsonObject t = new JsonObject();
                t.addProperty("id", Integer.parseInt(db.newId()));
                t.addProperty("shortCode", str(o, "shortCode") + "-" + (count + i + 1));
                t.addProperty("code", UUID.randomUUID().toString());
                t.addProperty("attendeeName", str(db.find("users", me(q)), "displayName"));
                t.addProperty("attendeeEmail", str(db.find("users", me(q)), "email"));
                tickets.add(t);
            }
            group.add("tickets", tickets);
            groups.add(group);
            count += n;
            total += n * type.get("price").getAsDouble();
        }
        if (count == 0) return error(422, "No tickets in the order");
        o.add("ticketTypeGroups", groups);
        o.addProperty("ticketsCount", count);
        o.addProperty("totalAmount", total);
        o.addProperty("currencyName", "USD");
        o.addProperty("amountFormatted", String.format(Locale.ROOT, "$%.2f", total));
        if (total == 0) {
            o.addProperty("status", "paid");
            o.addProperty("status_code", 1);
            o.addProperty("isPaid", true);
        }
        return env(orderV1(db.add("orders", o)));
    }

    private StandInServer.Reply addLead(StandInServer.Req q) {
        JsonObject owner = db.find("attendees", q.p("id"));
        JsonObject scanned = db.first("attendees", a -> String.valueOf(q.f("user_key")).equals(str(a, "xtra_token"))
                || String.valueOf(q.f("user_key")).equals(str(a, "id")));
        if (owner == null || scanned == null) return error(404, "Attendee not found");
        db.removeWhere("qr_leads", l -> q.p("id").equals(str(l, "attendee_id")) && str(scanned, "id").equals(str(l, "lead_attendee_id")));
        JsonObject l = leadOf(scanned);
        l.addProperty("attendee_id", q.p("id"));
        l.addProperty("notes", q.f("notes"));
        return bare(db.add("qr_leads", l));
    }

    private JsonObject leadOf(JsonObject a) {
        String[] names = String.valueOf(str(a, "full_name")).split(" ", 2);
        JsonObject l = new JsonObject();
        l.addProperty("lead_attendee_id", str(a, "id"));
        l.addProperty("code", str(a, "xtra_token"));
        l.addProperty("first_name", names[0]);
        l.addProperty("last_name", names.length > 1 ? names[1] : "");
        l.addProperty("email", str(a, "email"));
        l.addProperty("title", str(a, "title"));
        l.addProperty("company", str(a, "company"));
        l.addProperty("image", a.has("avatar") ? str(a.getAsJsonObject("avatar"), "large") : null);
        l.addProperty("event_id", eventOf(a));
        return l;
    }

    /** Kotlin lead scanning: SaveLeadRequest {event_id, code, rate, notes}; a second scan of a code updates the lead. */
    private StandInServer.Reply saveLead(StandInServer.Req q) {
        JsonObject d = q.data();
        String eventId = str(d, "event_id");
        String code = str(d, "code");
        JsonObject scanned = db.first("attendees", a -> code != null && code.equals(str(a, "xtra_token")) && String.valueOf(eventId).equals(eventOf(a)));
        if (scanned == null) return error(404, "No attendee with this code");
        if (membership(me(q), eventId) == null) return error(403, "You are not on an exhibitor's team at this event");
        JsonObject l = db.first("leads", x -> code.equals(str(x, "code")) && me(q).equals(str(x, "scanned_by")));
        if (l == null) {
            l = new JsonObject();
            l.addProperty("event_id", eventId);
            l.addProperty("code", code);
            l.addProperty("scanned_by", me(q));
            db.add("leads", l);
        }
        l.addProperty("rate", num(d, "rate"));
        l.addProperty("notes", str(d, "notes"));
        return bare(leadV2(l));
    }

    /** The caller's leads (type "my"), or those of the caller's whole exhibitor team ("all"); keyword ("*" = any) and rates[] filter. */
    private List<JsonObject> leads(StandInServer.Req q, String eventId, String type) {
        JsonObject mine = membership(me(q), eventId);
        List<String> team = db.where("memberships", m -> mine != null && str(mine, "membershipable_id").equals(str(m, "membershipable_id")))
                .stream().map(m -> str(m, "user_uid")).collect(Collectors.toList());
        JsonObject body = q.json != null ? q.json : new JsonObject();
        List<String> rates = !q.qs("rates[]").isEmpty() ? q.qs("rates[]") : Store.strings(body, "rates");
        String keyword = keyword(q) != null ? keyword(q) : str(body, "keyword");
        if ("*".equals(keyword)) keyword = null;
        String word = keyword;
        return db.where("leads", l -> String.valueOf(eventId).equals(str(l, "event_id"))
                && ("all".equals(type) ? team.contains(str(l, "scanned_by")) : me(q).equals(str(l, "scanned_by")))
                && (rates.isEmpty() || rates.contains(str(l, "rate")))
                && (word == null || !search(List.of(profile(l)), word).isEmpty()));
    }

    private String groupKey(JsonObject lead, String groupBy) {
        if ("Company".equalsIgnoreCase(groupBy)) return str(profile(lead), "company");
        // by scanner: the app shows the key as the group's header and title, so it is the scanner's name
        JsonObject scanner = db.find("users", str(lead, "scanned_by"));
        return scanner != null ? str(scanner, "displayName") : String.valueOf(str(lead, "scanned_by"));
    }

    /** LeadEntity: {id, rate, notes, profile: LeadProfile, scanned_by: MembershipEntity}. */
    private JsonObject leadV2(JsonObject l) {
        JsonObject v = new JsonObject();
        v.addProperty("id", str(l, "id"));
        v.addProperty("rate", num(l, "rate"));
        v.addProperty("notes", String.valueOf(str(l, "notes") == null ? "" : str(l, "notes")));
        v.add("profile", profile(l));
        JsonObject by = membership(str(l, "scanned_by"), str(l, "event_id"));
        v.add("scanned_by", by != null ? by : new JsonObject());
        v.addProperty("created_at", str(l, "created_at"));
        return v;
    }

    private JsonObject profile(JsonObject lead) {
        JsonObject a = db.first("attendees", x -> String.valueOf(str(lead, "code")).equals(str(x, "xtra_token")));
        JsonObject u = a == null ? null : db.find("users", str(a, "user_id"));
        String[] names = String.valueOf(str(a, "full_name")).split(" ", 2);
        JsonObject p = new JsonObject();
        p.addProperty("id", str(a, "id"));
        p.addProperty("code", str(lead, "code"));
        p.addProperty("event_uid", str(lead, "event_id"));
        p.addProperty("first_name", names[0]);
        p.addProperty("last_name", names.length > 1 ? names[1] : "");
        p.addProperty("title", str(a, "title"));
        p.addProperty("company", str(a, "company"));
        p.addProperty("department", "");
        p.addProperty("email", str(a, "email"));
        p.addProperty("image_url", a != null && a.has("avatar") ? str(a.getAsJsonObject("avatar"), "large") : "");
        p.addProperty("phone", u == null ? "" : str(u, "phone"));
        p.addProperty("mobile", "");
        p.addProperty("country", u == null ? "" : str(u, "country"));
        p.addProperty("city", "");
        p.addProperty("linkedin", "");
        p.addProperty("facebook", "");
        p.entrySet().forEach(e -> {
            if (e.getValue().isJsonNull()) e.setValue(new JsonPrimitive(""));
        });
        return p;
    }

    /** MembershipEntity of a user on an exhibitor's team at the event, or null. */
    private JsonObject membership(String userId, String eventId) {
        JsonObject m = db.first("memberships", x -> String.valueOf(userId).equals(str(x, "user_uid")) && String.valueOf(eventId).equals(str(x, "event_uid")));
        if (m == null) return null;
        JsonObject u = db.find("users", userId);
        JsonObject v = m.deepCopy();
        v.addProperty("full_name", str(u, "displayName"));
        v.addProperty("title", str(u, "title"));
        JsonObject avatar = new JsonObject();
        avatar.addProperty("large", str(u, "avatar"));
        avatar.addProperty("small", str(u, "avatar"));
        v.add("avatar", avatar);
        return v;
    }

    private StandInServer.Reply createMeeting(StandInServer.Req q) {
        String eventId = q.f("event_id");
        if (eventId == null || db.find("events", eventId) == null) return error(404, "Event not found");
        List<String> invited = q.fs("participants[]").isEmpty() ? q.fs("participants") : q.fs("participants[]");
        if (invited.isEmpty() || invited.stream().anyMatch(id -> db.find("attendees", id) == null)) return error(404, "Attendee not found");
        String owner = q.f("owner_id") != null ? q.f("owner_id") : myAttendee(q, eventId);
        boolean busy = db.where("meetings", m -> eventId.equals(str(m, "event_id")) && !"rejected".equals(str(m, "status")) && !"canceled".equals(str(m, "status"))
                && (involved(m, owner) || invited.stream().anyMatch(i -> involved(m, i)))
                && str(m, "starts_at").equals(q.f("starts_at"))).size() > 0;
        if (busy) return error(409, "This time slot is already taken");
        JsonObject m = new JsonObject();
        m.addProperty("event_id", eventId);
        m.addProperty("owner_id", owner);
        m.addProperty("type", q.f("type"));
        m.addProperty("description", q.f("description"));
        m.addProperty("location", q.f("location"));
        m.addProperty("starts_at", q.f("starts_at"));
        m.addProperty("ends_at", q.f("ends_at"));
        m.addProperty("status", "pending");
        m.add("participant_ids", array(invited.stream().map(JsonPrimitive::new).collect(Collectors.toList())));
        return bare(meeting(db.add("meetings", m), q));
    }

    // =============================================================== views

    private JsonObject eventV1(JsonObject e) {
        JsonObject v = new JsonObject();
        v.addProperty("id", str(e, "id"));
        v.addProperty("eventId", str(e, "id"));
        v.addProperty("name", str(e, "name"));
        // JSONParser, the featured and calendar services read these with util.ServerDateFormat
        v.addProperty("startDate", Store.serverDate(str(e, "starts_at")));
        v.addProperty("endDate", Store.serverDate(str(e, "ends_at")));
        v.addProperty("video", str(e, "video_url"));
        v.addProperty("address", str(e, "address"));
        JsonObject image = new JsonObject();
        image.addProperty("eventImage", str(e.getAsJsonObject("avatar"), "large"));
        v.add("image", image);
        v.addProperty("coverImage", str(e.getAsJsonObject("cover"), "large"));
        JsonObject location = new JsonObject();
        location.addProperty("address", str(e, "address"));
        location.add("lat", e.get("latitude"));
        location.add("long", e.get("longitude"));
        v.add("location", location);
        return v;
    }

    private JsonArray v1Events(List<JsonObject> events) {
        return array(events.stream().map(this::eventV1).collect(Collectors.toList()));
    }

    private JsonObject userV1(JsonObject u) {
        JsonObject v = u.deepCopy();
        v.remove("password");
        v.remove("temp_token");
        v.remove("following");
        v.remove("followers");
        v.remove("preferences");
        JsonObject avatars = new JsonObject();
        avatars.addProperty("large", str(u, "avatar"));
        avatars.addProperty("small", str(u, "avatar"));
        v.add("avatar_collection", avatars);
        for (String key : new String[]{"bio", "title", "company", "avatar", "twitter", "linkedin_url"}) {
            if (!v.has(key)) v.addProperty(key, "");
        }
        if (!v.has("fb")) v.add("fb", wrap("link", new JsonPrimitive("")));
        JsonArray cityNames = new JsonArray();
        arr(u, "cities").forEach(c -> cityNames.add(c.isJsonObject() ? str(c.getAsJsonObject(), "name") : c.getAsString()));
        v.add("cities", cityNames);
        if (!v.has("tags")) v.add("tags", new JsonArray());
        return v;
    }

    /** The author / commenter shape of the v2 models (data.UserV2). */
    private JsonObject userV2(JsonObject u) {
        JsonObject v = new JsonObject();
        if (u == null) return v;
        v.addProperty("id", str(u, "id"));
        v.addProperty("name", str(u, "displayName"));
        v.addProperty("full_name", str(u, "displayName"));
        v.addProperty("username", str(u, "username"));
        v.addProperty("title", str(u, "title"));
        v.addProperty("company", str(u, "company"));
        JsonObject avatar = new JsonObject();
        avatar.addProperty("large", str(u, "avatar"));
        avatar.addProperty("small", str(u, "avatar"));
        v.add("avatar", avatar);
        return v;
    }

    private JsonObject profile(JsonObject u, String viewer) {
        JsonObject user = userV1(u);
        JsonObject stats = new JsonObject();
        stats.addProperty("events", rsvpedEvents(str(u, "id")).size());
        stats.addProperty("following", arr(u, "following").size());
        stats.addProperty("followers", arr(u, "followers").size());
        user.add("stats", stats);
        JsonObject v = new JsonObject();
        v.addProperty("following", Store.strings(u, "followers").contains(viewer));
        user.add("viewer", v);
        user.addProperty("isFollowing", Store.strings(u, "followers").contains(viewer));
        return wrap("user", user);
    }

    /** The app posts its preference keys in snake_case (event_poll), as they are stored, and reads them in camelCase (eventPoll). */
    private static JsonElement camelKeys(JsonElement group) {
        if (!group.isJsonObject()) return group;
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : group.getAsJsonObject().entrySet()) {
            StringBuilder key = new StringBuilder();
            for (String part : e.getKey().split("_")) {
                key.append(key.length() == 0 ? part : Character.toUpperCase(part.charAt(0)) + part.substring(1));
            }
            out.add(key.toString(), e.getValue());
        }
        return out;
    }

    private JsonObject preferences(JsonObject u) {
        JsonObject prefs = u.has("preferences") ? u.getAsJsonObject("preferences") : new JsonObject();
        for (String group : new String[]{"email", "messaging", "notification", "fb"}) {
            if (!prefs.has(group)) prefs.add(group, new JsonObject());
        }
        JsonObject shown = new JsonObject();
        prefs.entrySet().forEach(e -> shown.add(e.getKey(), camelKeys(e.getValue())));
        JsonObject out = new JsonObject();
        out.add("preferences", shown);
        return out;
    }

    private JsonArray reactors(List<JsonObject> users) {
        return array(users.stream().map(this::userV1).collect(Collectors.toList()));
    }

    private JsonObject session(JsonObject s, StandInServer.Req q) {
        JsonObject v = s.deepCopy();
        v.addProperty("speakers_count", Store.strings(s, "speaker_ids").size());
        // AgendaSession reads its speakers as speakerIds [{id}] and speakers [{id, name, avatar}]
        JsonArray ids = new JsonArray();
        JsonArray previews = new JsonArray();
        for (String id : Store.strings(s, "speaker_ids")) {
            JsonObject sp = db.find("speakers", id);
            if (sp == null) continue;
            ids.add(wrap("id", new JsonPrimitive(id)));
            previews.add(wrap("id", new JsonPrimitive(id), "name", sp.get("name"), "avatar", sp.get("avatar")));
        }
        v.add("speakerIds", ids);
        v.add("speakers", previews);
        v.addProperty("bookmarked", bookmarked(me(q), "session", str(s, "id")));
        v.addProperty("bookmark_count", db.where("bookmarks", b -> str(s, "id").equals(str(b, "bookmarkable_uid"))
                && "sessions".equals(collectionOf(str(b, "bookmarkable_type")))).size());
        return v;
    }

    private JsonObject marked(JsonObject o, StandInServer.Req q, String type) {
        JsonObject v = o.deepCopy();
        v.addProperty("isBookmarked", bookmarked(me(q), type, str(o, "id")));
        return v;
    }

    private JsonObject speaker(JsonObject sp, StandInServer.Req q) {
        JsonObject v = marked(sp, q, "speaker");
        v.add("speaker_tags", array(Store.strings(sp, "tag_ids").stream().map(id -> db.find("tags", id)).filter(t -> t != null)
                .collect(Collectors.toList())));
        return v;
    }

    private JsonObject post(JsonObject p, StandInServer.Req q) {
        JsonObject v = p.deepCopy();
        String me = me(q);
        v.add("author", userV2(db.find("users", str(p, "user_id"))));
        v.addProperty("total_comments", db.where("comments", c -> str(p, "id").equals(str(c, "commentable_id"))).size());
        v.addProperty("total_hits", num(p, "total_hits"));
        if ("Event".equalsIgnoreCase(str(p, "postable_type")) && db.find("events", str(p, "postable_id")) != null) {
            v.addProperty("postable_name", str(db.find("events", str(p, "postable_id")), "name"));
        }
        JsonArray options = new JsonArray();
        int votes = 0;
        for (JsonElement e : p.getAsJsonArray("options")) votes += e.getAsJsonObject().getAsJsonArray("voter_ids").size();
        for (JsonElement e : p.getAsJsonArray("options")) {
            JsonObject o = e.getAsJsonObject();
            JsonObject ov = new JsonObject();
            int n = o.getAsJsonArray("voter_ids").size();
            ov.addProperty("id", str(o, "id"));
            ov.addProperty("name", str(o, "name"));
            ov.addProperty("votes_count", n);
            ov.addProperty("percentage", votes == 0 ? 0 : Math.round(100f * n / votes));
            ov.addProperty("is_chosen", Store.strings(o, "voter_ids").contains(me));
            options.add(ov);
        }
        v.add("options", options);
        JsonArray reactions = new JsonArray();
        JsonObject by = p.getAsJsonObject("reactions_by");
        by.entrySet().stream().map(e -> e.getValue().getAsString()).distinct().forEach(unicode -> {
            JsonObject r = new JsonObject();
            r.addProperty("reaction_unicode", unicode);
            r.addProperty("reaction_count", by.entrySet().stream().filter(e -> unicode.equals(e.getValue().getAsString())).count());
            r.addProperty("is_chosen", unicode.equals(str(by, me)));
            reactions.add(r);
        });
        v.add("reactions", reactions);
        v.remove("reactions_by");
        return v;
    }

    private JsonObject question(JsonObject d, String me) {
        JsonObject v = d.deepCopy();
        v.add("author", userV2(db.find("users", str(d, "user_id"))));
        v.addProperty("is_voted", Store.strings(d, "voter_ids").contains(me));
        // Question reads created_at as yyyy-MM-dd'T'HH:mm:ss.SSSZ (an RFC 822 zone)
        v.addProperty("created_at", String.valueOf(str(d, "created_at")).replaceFirst("Z$", "+0000"));
        v.addProperty("created_at_timestamp", java.time.Instant.parse(str(d, "created_at")).getEpochSecond());
        v.remove("voter_ids");
        return v;
    }

    private static String channel(JsonObject d) {
        return "agenda_session_" + str(d, "discussionable_id") + "_discussions";
    }

    private JsonObject thread(JsonObject t, String userId) {
        JsonObject v = new JsonObject();
        v.addProperty("id", str(t, "id"));
        v.addProperty("createdAt", str(t, "createdAt"));
        v.addProperty("lastMessageAt", str(t, "lastMessageAt"));
        v.addProperty("unreadMessagesCount", unread(t, userId));
        JsonObject event = db.find("events", str(t, "event_id"));
        if (event != null) v.add("lastEvent", wrap("id", event.get("id"), "name", event.get("name")));
        JsonArray participants = new JsonArray();
        for (String id : Store.strings(t, "participant_ids")) {
            JsonObject u = db.find("users", id);
            if (u == null) continue;
            JsonObject p = new JsonObject();
            p.addProperty("id", id);
            p.addProperty("displayName", str(u, "displayName"));
            p.addProperty("username", str(u, "username"));
            p.add("avatar", wrap("large", new JsonPrimitive(String.valueOf(str(u, "avatar")))));
            p.addProperty("isAllowingMessaging", !"false".equals(str(u, "is_allowing_messaging")));
            participants.add(p);
        }
        v.add("participants", participants);
        List<JsonObject> msgs = db.where("messages", m -> str(t, "id").equals(str(m, "thread_id")));
        v.add("messages", array(msgs.subList(Math.max(0, msgs.size() - 1), msgs.size()).stream().map(this::messageView)
                .collect(Collectors.toList())));
        return v;
    }

    /** A message as GetMessagesService reads it: with data.event, the event of its thread ({} when it has none). */
    private JsonObject messageView(JsonObject m) {
        JsonObject v = m.deepCopy();
        if (!v.has("data") || !v.get("data").isJsonObject()) {
            JsonObject event = db.find("events", str(db.find("threads", str(m, "thread_id")), "event_id"));
            v.add("data", wrap("event", event == null ? new JsonObject() : wrap("id", event.get("id"), "name", event.get("name"))));
        }
        return v;
    }

    static JsonObject message(String threadId, String senderId, String text, String timestamp) {
        JsonObject m = new JsonObject();
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        m.addProperty("id", id);
        m.addProperty("_id", id);
        m.addProperty("thread_id", threadId);
        m.addProperty("text", text);
        m.addProperty("type", 1);
        m.addProperty("timestamp", timestamp == null || timestamp.isEmpty() ? Store.now() : timestamp);
        m.addProperty("senderId", senderId);
        JsonArray readBy = new JsonArray();
        if (senderId != null) readBy.add(senderId);
        m.add("readBy", readBy);
        return m;
    }

    /** Meeting: {id, event_id, requester, type, description, participants, time{starts, ends, duration}, location, status, owned_by_me}. */
    /** A slot's time as the meeting screens show it ("Mon 10:00 AM", MeetingViewHolder) from the app's "dd-MM-yyyy HH:mm:ss". */
    private static String meetingTime(String sent) {
        try {
            return new java.text.SimpleDateFormat("EEE hh:mm a", Locale.ENGLISH)
                    .format(new java.text.SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH).parse(sent));
        } catch (Exception e) {
            return sent;
        }
    }

    private JsonObject meeting(JsonObject m, StandInServer.Req q) {
        JsonObject v = new JsonObject();
        for (String key : new String[]{"id", "event_id", "type", "description", "location", "status", "created_at"}) {
            v.add(key, m.get(key));
        }
        v.addProperty("slot_id", str(m, "id"));
        JsonObject time = new JsonObject();
        time.addProperty("starts", meetingTime(str(m, "starts_at")));
        time.addProperty("ends", meetingTime(str(m, "ends_at")));
        time.addProperty("duration", "30");
        v.add("time", time);
        String mine = myAttendee(q, str(m, "event_id"));
        v.addProperty("owned_by_me", mine != null && mine.equals(str(m, "owner_id")));
        v.add("requester", db.find("attendees", str(m, "owner_id")));
        v.add("participants", array(Store.strings(m, "participant_ids").stream().map(id -> db.find("attendees", id))
                .filter(a -> a != null).collect(Collectors.toList())));
        return v;
    }

    /** A ticket order with its event, whose dates GetUserOrdersSevice reads with util.ServerDateFormatV2. */
    private JsonObject orderV1(JsonObject o) {
        JsonObject v = o.deepCopy();
        JsonObject e = db.find("events", eventOf(o));
        if (e == null) return v;
        JsonObject event = eventV1(e);
        event.addProperty("startDate", Store.serverDateV2(str(e, "starts_at")));
        event.addProperty("endDate", Store.serverDateV2(str(e, "ends_at")));
        v.add("event", event);
        return v;
    }

    private JsonObject orderV2(JsonObject o) {
        JsonObject v = new JsonObject();
        v.addProperty("id", str(o, "id"));
        v.addProperty("event_id", eventOf(o));
        v.addProperty("price", o.has("totalAmount") ? o.get("totalAmount").getAsDouble() : 0);
        v.addProperty("currency", str(o, "currencyName"));
        v.addProperty("status", str(o, "status"));
        v.addProperty("expires_at", str(o, "expires_at"));
        v.addProperty("short_code", str(o, "shortCode"));
        v.addProperty("tickets_count", num(o, "ticketsCount"));
        return v;
    }

    private JsonObject agendaV1(StandInServer.Req q) {
        JsonObject out = new JsonObject();
        out.add("days", array(ofEvent("days", q.p("eventId"))));
        out.add("tracks", array(ofEvent("tracks", q.p("eventId"))));
        out.add("sessions", array(ofEvent("sessions", q.p("eventId")).stream().map(s -> session(s, q)).collect(Collectors.toList())));
        out.add("speakers", array(ofEvent("speakers", q.p("eventId"))));
        return out;
    }

    private JsonArray calendar() {
        JsonArray days = new JsonArray();
        db.all("events").stream().collect(Collectors.groupingBy(e -> String.valueOf(str(e, "starts_at")).substring(0, 10)))
                .forEach((date, events) -> days.add(wrap("date", new JsonPrimitive(date), "events", v1Events(events))));
        return days;
    }

    private JsonArray featured() {
        return array(db.where("events", e -> "true".equals(str(e, "featured"))).stream().map(e -> {
            JsonObject v = eventV1(e);
            v.addProperty("eventId", str(e, "id"));
            return v;
        }).collect(Collectors.toList()));
    }

    private List<JsonObject> ticketTypes(StandInServer.Req q) {
        JsonObject promo = q.q("promocode") == null ? null : db.first("promocodes", p -> q.q("promocode").equalsIgnoreCase(str(p, "code")));
        return ofEvent("ticket_types", q.p("eventId")).stream().map(t -> {
            JsonObject v = t.deepCopy();
            // GetEventTicketsService reads them with util.ServerDateFormat
            v.addProperty("starts_at", Store.serverDate(str(t, "starts_at")));
            v.addProperty("ends_at", Store.serverDate(str(t, "ends_at")));
            long sold = db.all("orders").stream().filter(o -> o.has("ticketTypeGroups")).flatMap(o -> {
                List<JsonObject> groups = new ArrayList<>();
                o.getAsJsonArray("ticketTypeGroups").forEach(g -> groups.add(g.getAsJsonObject()));
                return groups.stream();
            }).filter(g -> str(t, "id").equals(str(g, "ticketTypeId"))).mapToLong(g -> num(g, "noOfTickets")).sum();
            int remaining = (int) Math.max(0, num(t, "quantity") - sold);
            v.addProperty("remainingTicketsQuantity", remaining);
            v.addProperty("isSoldOut", remaining == 0);
            if (promo != null) v.add("promoCode", promo);
            return v;
        }).collect(Collectors.toList());
    }

    private JsonObject weather(StandInServer.Req q) {
        JsonObject w = db.single("weather").getAsJsonObject().deepCopy();
        JsonObject city = w.getAsJsonObject("city");
        if (q.q("q") != null) city.addProperty("name", q.q("q").split(",")[0]);
        JsonArray list = w.getAsJsonArray("list");
        int cnt = q.qi("cnt", list.size());
        JsonArray cut = new JsonArray();
        for (int i = 0; i < Math.min(cnt, list.size()); i++) cut.add(list.get(i));
        w.add("list", cut);
        w.addProperty("cnt", cut.size());
        return w;
    }

    // =============================================================== queries

    /** The caller: the user of the token, else the user of the latest login, else the first seeded user (the visitor). */
    private String me(StandInServer.Req q) {
        String id = q.token == null ? null : tokens.get(q.token);
        if (id == null && q.token != null && db.find("users", q.token) != null) id = q.token;
        if (id == null) id = lastLogin;
        return id != null ? id : str(db.all("users").get(0), "id");
    }

    private String userByEmailOrMe(StandInServer.Req q) {
        JsonObject u = user(q.q("email"));
        return u != null ? str(u, "id") : me(q);
    }

    private JsonObject user(String emailOrUsername) {
        if (emailOrUsername == null) return null;
        return db.first("users", u -> emailOrUsername.equalsIgnoreCase(str(u, "email")) || emailOrUsername.equalsIgnoreCase(str(u, "username")));
    }

    private StandInServer.Reply withUser(String userId, Function<JsonObject, StandInServer.Reply> then) {
        JsonObject u = db.find("users", userId);
        return u == null ? error(404, "User not found") : then.apply(u);
    }

    private JsonObject rsvpOf(String eventId, String userId) {
        return db.first("rsvps", r -> eventId.equals(str(r, "event_id")) && userId.equals(str(r, "user_id")) && !"0".equals(str(r, "status")));
    }

    private List<JsonObject> rsvpedEvents(String userId) {
        return db.where("events", e -> rsvpOf(str(e, "id"), userId) != null);
    }

    private List<JsonObject> related(String userId, String field) {
        JsonObject u = db.find("users", userId);
        return Store.strings(u, field).stream().map(id -> db.find("users", id)).filter(x -> x != null).collect(Collectors.toList());
    }

    /** Activity of a user and of those they follow: AttendEvent (RSVPs), ShareEvent (shares), FollowUser. Newest first. */
    private List<JsonObject> userFeed(String userId) {
        List<String> people = new ArrayList<>(Store.strings(db.find("users", userId), "following"));
        people.add(userId);
        List<JsonObject> feed = new ArrayList<>();
        for (String[] kind : new String[][]{{"rsvps", "AttendEvent"}, {"shares", "ShareEvent"}}) {
            db.where(kind[0], r -> people.contains(str(r, "user_id")) && !"0".equals(str(r, "status"))).forEach(r -> {
                JsonObject event = db.find("events", str(r, "event_id"));
                if (event == null) return;
                JsonObject item = new JsonObject();
                item.addProperty("id", str(r, "id"));
                item.addProperty("type", kind[1]);
                item.addProperty("createdAt", str(r, "created_at"));
                item.addProperty("text", str(r, "text"));
                item.add("user", userV1(db.find("users", str(r, "user_id"))));
                item.add("event", eventV1(event));
                feed.add(item);
            });
        }
        for (String id : people) {
            JsonObject u = db.find("users", id);
            List<JsonObject> follows = related(id, "following");
            if (u == null || follows.isEmpty()) continue;
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.addProperty("type", "FollowUser");
            item.addProperty("createdAt", str(u, "created_at") != null ? str(u, "created_at") : "2026-01-01T00:00:00.000Z");
            item.add("user", userV1(u));
            item.add("follow", reactors(follows));
            feed.add(item);
        }
        feed.sort(Comparator.comparing((JsonObject i) -> String.valueOf(str(i, "createdAt"))).reversed());
        return feed;
    }

    /** "dd-MM-yyyy[ HH:mm:ss]" or "yyyy-MM-dd..." as yyyy-MM-dd. */
    private static String day(String date) {
        String d = String.valueOf(date);
        return d.matches("\\d{2}-\\d{2}-\\d{4}.*") ? d.substring(6, 10) + "-" + d.substring(3, 5) + "-" + d.substring(0, 2)
                : d.length() >= 10 ? d.substring(0, 10) : d;
    }

    private static String cityId(JsonObject data) {
        return data.has("city") && data.get("city").isJsonObject() ? str(data.getAsJsonObject("city"), "id") : str(data, "id");
    }

    /** The short codes and codes of the tickets ordered for the event, upper case. */
    private List<String> ticketIds(String eventId) {
        List<String> ids = new ArrayList<>();
        db.where("orders", o -> String.valueOf(eventId).equals(eventOf(o))).forEach(o -> arr(o, "ticketTypeGroups").forEach(g ->
                arr(g.getAsJsonObject(), "tickets").forEach(t -> {
                    ids.add(String.valueOf(str(t.getAsJsonObject(), "shortCode")).toUpperCase(Locale.ROOT));
                    ids.add(String.valueOf(str(t.getAsJsonObject(), "code")).toUpperCase(Locale.ROOT));
                })));
        return ids;
    }

    private JsonObject attendeeOfUser(JsonObject u, String eventId) {
        return db.first("attendees", a -> str(u, "id").equals(str(a, "user_id")) && eventId.equals(eventOf(a)));
    }

    private String myAttendee(StandInServer.Req q, String eventId) {
        JsonObject a = attendeeOfUser(db.find("users", me(q)), String.valueOf(eventId));
        return a == null ? null : str(a, "id");
    }

    private static boolean involved(JsonObject meeting, String attendeeId) {
        return attendeeId != null && (attendeeId.equals(str(meeting, "owner_id")) || Store.strings(meeting, "participant_ids").contains(attendeeId));
    }

    private List<JsonObject> orgEvents(StandInServer.Req q) {
        List<String> status = q.qs("time_status[]");
        String code = q.q("rsvp_code");
        // an RSVP code finds its event and unlocks it for the user, whose list then shows it
        List<JsonObject> list = db.where("events", e -> q.p("id").equals(str(e, "organization_id"))
                && (status.isEmpty() || status.contains(str(e, "time_status")))
                && (code != null ? code.equals(str(e, "rsvp_code"))
                : !"true".equals(str(e, "secret")) || unlocked.contains(me(q) + "/" + str(e, "id"))));
        if (code != null) list.forEach(e -> unlocked.add(me(q) + "/" + str(e, "id")));
        list.sort(Comparator.comparing((JsonObject e) -> String.valueOf(str(e, "starts_at"))).reversed());
        return list;
    }

    private List<JsonObject> ofEvent(String coll, String eventId) {
        return db.where(coll, o -> eventId == null || eventId.equals(eventOf(o)));
    }

    private static String eventOf(JsonObject o) {
        String id = str(o, "eventId");
        return id != null ? id : str(o, "event_id");
    }

    /** The sessions of the attendee's event whose tags or track names match one of the attendee's agenda interests. */
    private List<JsonObject> recommended(JsonObject attendee) {
        if (attendee == null) return new ArrayList<>();
        List<String> interests = new ArrayList<>();
        arr(attendee, "attendee_tags").forEach(t -> interests.add(t.isJsonObject() ? str(t.getAsJsonObject(), "name") : t.getAsString()));
        List<String> wanted = interests.stream().map(n -> String.valueOf(n).toLowerCase(Locale.ROOT)).collect(Collectors.toList());
        return ofEvent("sessions", eventOf(attendee)).stream().filter(s -> {
            List<String> names = new ArrayList<>(Store.strings(s, "tags"));
            Store.strings(s, "trackIds").forEach(id -> names.add(str(db.find("tracks", id), "name")));
            return names.stream().anyMatch(n -> wanted.contains(String.valueOf(n).toLowerCase(Locale.ROOT)));
        }).sorted(Comparator.comparing((JsonObject s) -> String.valueOf(str(s, "start_date")))).collect(Collectors.toList());
    }

    private List<JsonObject> sessions(StandInServer.Req q, String dayId) {
        String eventId = q.p("eventId") != null ? q.p("eventId") : q.p("uid");
        return ofEvent("sessions", eventId).stream().filter(s -> dayId == null || dayId.equals(str(s, "agenda_day_id")))
                .sorted(Comparator.comparing((JsonObject s) -> String.valueOf(str(s, "start_date"))))
                .map(s -> session(s, q)).collect(Collectors.toList());
    }

    /** status=live keeps the sessions going on now (speakers: those speaking now). */
    private List<JsonObject> live(StandInServer.Req q, List<JsonObject> list, String kind) {
        if (!"live".equals(q.q("status"))) return list;
        String now = Store.now();
        List<JsonObject> liveSessions = db.where("sessions", s -> String.valueOf(str(s, "start_date")).compareTo(now) <= 0
                && String.valueOf(str(s, "end_date")).compareTo(now) >= 0);
        if ("sessions".equals(kind)) {
            List<String> ids = liveSessions.stream().map(s -> str(s, "id")).collect(Collectors.toList());
            return list.stream().filter(s -> ids.contains(str(s, "id"))).collect(Collectors.toList());
        }
        List<String> speaking = liveSessions.stream().flatMap(s -> Store.strings(s, "speaker_ids").stream()).collect(Collectors.toList());
        return list.stream().filter(sp -> speaking.contains(str(sp, "id"))).collect(Collectors.toList());
    }

    /** Keeps the objects carrying a tag named in the parameter (the app sends tag names, e.g. speaker_tags[]). */
    private List<JsonObject> tagged(StandInServer.Req q, String param, List<JsonObject> list) {
        List<String> tags = q.qs(param);
        if (tags.isEmpty()) return list;
        return list.stream().filter(o -> Store.strings(o, "tag_ids").stream().map(id -> str(db.find("tags", id), "name"))
                .anyMatch(tags::contains)).collect(Collectors.toList());
    }

    /** The names of the attendee's networking tags. */
    private static List<String> networkTagNames(JsonObject attendee) {
        List<String> names = new ArrayList<>();
        arr(attendee, "network_tags").forEach(t -> names.add(t.isJsonObject() ? str(t.getAsJsonObject(), "name") : t.getAsString()));
        return names;
    }

    private List<JsonObject> promoted(StandInServer.Req q, List<JsonObject> list) {
        if (!"true".equals(q.q("is_promoted"))) return list;
        return list.stream().filter(o -> "true".equals(str(o, "is_promoted"))).collect(Collectors.toList());
    }

    private List<JsonObject> sort(StandInServer.Req q, List<JsonObject> list) {
        String sort = q.q("sort") != null ? q.q("sort") : q.q("sort_by");
        if (sort == null) {
            list.sort(Comparator.comparingInt((JsonObject o) -> num(o, "weight")).thenComparing(o -> String.valueOf(str(o, "name"))));
        } else {
            String field = sort.replaceFirst("^-", "");
            Comparator<JsonObject> c = Comparator.comparing((JsonObject o) -> String.valueOf(str(o, field)).toLowerCase(Locale.ROOT));
            list.sort(sort.startsWith("-") ? c.reversed() : c);
        }
        return list;
    }

    private static String keyword(StandInServer.Req q) {
        return q.q("keyword") != null ? q.q("keyword") : q.q("q");
    }

    private static final String[] SEARCHED = {"name", "full_name", "displayName", "username", "title", "company", "description",
            "body", "headline", "about", "email", "first_name", "last_name", "subText"};

    private static List<JsonObject> search(List<JsonObject> list, String keyword) {
        // "*" asks for every item (the note's session picker on a blank search)
        if (keyword == null || keyword.trim().isEmpty() || "*".equals(keyword.trim())) return list;
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        return list.stream().filter(o -> {
            for (String field : SEARCHED) {
                String v = str(o, field);
                if (v != null && v.toLowerCase(Locale.ROOT).contains(k)) return true;
            }
            return false;
        }).collect(Collectors.toList());
    }

    private List<JsonObject> links(String ownerType, String ownerId, String type) {
        return db.where("links", l -> ownerType.equals(str(l, "owner_type")) && ownerId.equals(str(l, "owner_id"))
                && (type == null || type.equals(str(l, "type"))));
    }

    private List<JsonObject> eventPosts(StandInServer.Req q, String type) {
        List<JsonObject> list = db.where("posts", p -> q.p("eventId").equals(str(p, "postable_id"))
                && (type == null || type.equalsIgnoreCase(str(p, "type"))));
        list.sort(NEWEST);
        return list.stream().map(p -> post(p, q)).collect(Collectors.toList());
    }

    private List<JsonObject> threads(String userId) {
        List<JsonObject> list = db.where("threads", t -> Store.strings(t, "participant_ids").contains(userId));
        list.sort(Comparator.comparing((JsonObject t) -> String.valueOf(str(t, "lastMessageAt"))).reversed());
        return list;
    }

    private int unread(JsonObject thread, String userId) {
        return db.where("messages", m -> str(thread, "id").equals(str(m, "thread_id")) && !Store.strings(m, "readBy").contains(userId)).size();
    }

    private static void markRead(JsonObject m, String userId) {
        if (!Store.strings(m, "readBy").contains(userId)) m.getAsJsonArray("readBy").add(userId);
    }

    private boolean bookmarked(String userId, String type, String uid) {
        String coll = collectionOf(type);
        return db.first("bookmarks", b -> userId.equals(str(b, "user_id")) && String.valueOf(uid).equals(str(b, "bookmarkable_uid"))
                && coll.equals(collectionOf(str(b, "bookmarkable_type")))) != null;
    }

    /** The collection a bookmarkable / ratable type names, whatever its spelling ("AgendaSession", "speaker"...). */
    private static String collectionOf(String type) {
        String t = String.valueOf(type).toLowerCase(Locale.ROOT);
        for (String c : new String[]{"session", "speaker", "sponsor", "partner", "exhibitor", "attendee"}) {
            if (t.contains(c)) return c + "s";
        }
        return t;
    }

    // =============================================================== paging

    /** page/per_page paging, with the total in X-Total (HEAD asks for just that) and the page in X-Page. */
    private List<JsonObject> page(StandInServer.Req q, List<JsonObject> list) {
        int perPage = q.qi("per_page", q.qi("limit", 0));
        int page = Math.max(1, q.qi("page", 1));
        q.total = list.size();
        q.page = page;
        if (perPage <= 0) return list;
        int from = Math.min(list.size(), (page - 1) * perPage);
        return list.subList(from, Math.min(list.size(), from + perPage));
    }

    /** Newest first: by creation time, then by id. */
    private static final Comparator<JsonObject> NEWEST = Comparator.comparingLong(Store::epoch)
            .thenComparingLong(Api::idNum).reversed();

    /**
     * since/direction paging: "future" gives newer than since, anything else older. The cursor is the creation time the
     * app read from the last item (created_at_timestamp in seconds, or the ISO created_at); items with no creation time
     * (the user feed) are paged by id.
     */
    private static List<JsonObject> since(StandInServer.Req q, List<JsonObject> list) {
        String since = q.q("since");
        if (since == null || since.isEmpty()) return list;
        long mark;
        try {
            mark = Long.parseLong(since);
        } catch (NumberFormatException e) {
            try {
                mark = java.time.OffsetDateTime.parse(since.replaceFirst("([+-]\\d\\d)(\\d\\d)$", "$1:$2")).toEpochSecond();
            } catch (Exception notATime) {
                return list;
            }
        }
        boolean future = "future".equals(q.q("direction"));
        long cursor = mark;
        return list.stream().filter(o -> {
            long at = Store.epoch(o) > 0 ? Store.epoch(o) : idNum(o);
            return future ? at > cursor : at < cursor;
        }).collect(Collectors.toList());
    }

    private static List<JsonObject> limit(List<JsonObject> list, int n) {
        return n <= 0 ? list : list.subList(0, Math.min(n, list.size()));
    }

    private static long idNum(JsonObject o) {
        try {
            return Long.parseLong(str(o, "id"));
        } catch (Exception e) {
            return 0;
        }
    }

    // =============================================================== replies

    private static StandInServer.Reply bare(JsonElement json) {
        return StandInServer.Reply.bare(json);
    }

    private static StandInServer.Reply bare(List<? extends JsonElement> list) {
        return StandInServer.Reply.bare(array(list));
    }

    private static JsonArray array(List<? extends JsonElement> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    private StandInServer.Reply one(String coll, String id, Function<JsonObject, JsonElement> view) {
        return one(coll, id, view, false);
    }

    /** The object with this id through the view, bare or in the envelope; 404 when unknown. */
    private StandInServer.Reply one(String coll, String id, Function<JsonObject, JsonElement> view, boolean envelope) {
        JsonObject o = db.find(coll, id);
        if (o == null) return error(404, "Not found: " + coll + " " + id);
        JsonElement v = view.apply(o);
        return envelope ? env(v) : StandInServer.Reply.bare(v);
    }

    private StandInServer.Reply first(List<JsonObject> list) {
        return list.isEmpty() ? error(404, "Not found") : StandInServer.Reply.bare(list.get(0));
    }

    private static StandInServer.Reply text(String s) {
        return StandInServer.Reply.text(s);
    }

    private static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o;
    }

    private static JsonObject wrap(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.add((String) keysAndValues[i], (JsonElement) keysAndValues[i + 1]);
        }
        return o;
    }

    private static JsonArray arr(JsonObject o, String field) {
        return o.has(field) && o.get(field).isJsonArray() ? o.getAsJsonArray(field) : new JsonArray();
    }

    private static void setMember(JsonObject o, String field, String id, boolean in) {
        JsonArray a = arr(o, field);
        JsonArray out = new JsonArray();
        a.forEach(e -> {
            if (!e.getAsString().equals(id)) out.add(e);
        });
        if (in) out.add(id);
        o.add(field, out);
    }
}
