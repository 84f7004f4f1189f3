// Stand-in for the app's backend: the in-memory store of the stand-in server. Every collection is a list of
// JSON objects, seeded from seed.json; what the app sends is added, changed and removed here.
package com.brilatec.android.adbookfair.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class Store {

    private final Map<String, List<JsonObject>> collections = new LinkedHashMap<>();
    private final AtomicLong nextId = new AtomicLong(9000);
    /** Single objects of the seed (e.g. "flags"), kept as they are. */
    private final Map<String, JsonElement> singles = new LinkedHashMap<>();

    public Store() {
        try (Reader reader = new InputStreamReader(Store.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            JsonObject seed = new JsonParser().parse(reader).getAsJsonObject();
            shift(seed);
            for (Map.Entry<String, JsonElement> entry : seed.entrySet()) {
                if (entry.getValue().isJsonArray()) {
                    List<JsonObject> list = new ArrayList<>();
                    for (JsonElement e : entry.getValue().getAsJsonArray()) {
                        list.add(e.getAsJsonObject());
                    }
                    collections.put(entry.getKey(), list);
                } else {
                    singles.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("seed.json can't be read", e);
        }
    }

    public synchronized JsonElement single(String name) {
        return singles.get(name);
    }

    public synchronized List<JsonObject> all(String collection) {
        return new ArrayList<>(collections.computeIfAbsent(collection, k -> new ArrayList<>()));
    }

    public synchronized List<JsonObject> where(String collection, Predicate<JsonObject> test) {
        return all(collection).stream().filter(test).collect(Collectors.toList());
    }

    public synchronized JsonObject find(String collection, String id) {
        if (id == null) return null;
        for (JsonObject o : all(collection)) {
            if (id.equals(str(o, "id"))) return o;
        }
        return null;
    }

    public synchronized JsonObject first(String collection, Predicate<JsonObject> test) {
        List<JsonObject> found = where(collection, test);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Adds the object, giving it an id and a creation time when it has none. */
    public synchronized JsonObject add(String collection, JsonObject o) {
        if (!o.has("id")) o.addProperty("id", String.valueOf(nextId.incrementAndGet()));
        if (!o.has("created_at")) o.addProperty("created_at", now());
        collections.computeIfAbsent(collection, k -> new ArrayList<>()).add(o);
        return o;
    }

    public synchronized boolean remove(String collection, String id) {
        return collections.computeIfAbsent(collection, k -> new ArrayList<>()).removeIf(o -> id.equals(str(o, "id")));
    }

    public synchronized int removeWhere(String collection, Predicate<JsonObject> test) {
        List<JsonObject> list = collections.computeIfAbsent(collection, k -> new ArrayList<>());
        int before = list.size();
        list.removeIf(test);
        return before - list.size();
    }

    public String newId() {
        return String.valueOf(nextId.incrementAndGet());
    }

    /** The seed's first event day. Its dates are moved by whole days so that this day is today in the zone the app
     * reads them in (the JVM's default), and its UTC times of day become that zone's: 06:00Z of the first day stands
     * in the store as 06:00 today here, whatever the zone. */
    public static final java.time.ZoneId ZONE = java.time.ZoneId.systemDefault();
    public static final java.time.LocalDate SEED_DAY = java.time.LocalDate.of(2026, 12, 14);
    public static final long SHIFT_DAYS = java.time.temporal.ChronoUnit.DAYS.between(SEED_DAY, java.time.LocalDate.now(ZONE));

    /** A date of the seed (an ISO date 2026-12-14, or an ISO UTC time 2026-12-14T06:00:00.000Z) as it stands in the
     * store. */
    public static String shifted(String seedDate) {
        if (seedDate.length() <= 10) return java.time.LocalDate.parse(seedDate).plusDays(SHIFT_DAYS).toString();
        return ISO.format(shifted(java.time.Instant.parse(seedDate)));
    }

    /** A time of the seed as it stands in the store. */
    public static java.time.Instant shifted(java.time.Instant seedTime) {
        return java.time.LocalDateTime.ofInstant(seedTime, java.time.ZoneOffset.UTC).plusDays(SHIFT_DAYS).atZone(ZONE).toInstant();
    }

    private static final java.time.format.DateTimeFormatter ISO =
            java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(java.time.ZoneOffset.UTC);

    /** Moves every ISO date and time and every epoch-seconds time (created_at_timestamp, dt) under the element as
     * {@link #shifted(String)} says, and gives each timezone_offset ZONE's offset. */
    private static void shift(JsonElement element) {
        if (element.isJsonArray()) {
            for (JsonElement e : element.getAsJsonArray()) shift(e);
        } else if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()
                        && v.getAsString().matches("\\d{4}-\\d{2}-\\d{2}.*")) {
                    e.setValue(new com.google.gson.JsonPrimitive(shifted(v.getAsString())));
                } else if (e.getKey().equals("timezone_offset") && v.isJsonPrimitive()) {
                    // the events stand in that zone too (the home picks the agenda day by the event's offset)
                    e.setValue(new com.google.gson.JsonPrimitive(
                            java.time.format.DateTimeFormatter.ofPattern("xxx").format(java.time.ZonedDateTime.now(ZONE))));
                } else if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber()
                        && (e.getKey().equals("created_at_timestamp") || e.getKey().equals("dt"))) {
                    e.setValue(new com.google.gson.JsonPrimitive(shifted(java.time.Instant.ofEpochSecond(v.getAsLong())).getEpochSecond()));
                } else {
                    shift(v);
                }
            }
        }
    }

    public static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    /** An ISO UTC time of the store (2026-12-14T06:00:00.000Z) in another pattern, in UTC; null stays null. */
    public static String reformat(String iso, String pattern) {
        return reformat(iso, pattern, TimeZone.getTimeZone("UTC"));
    }

    private static String reformat(String iso, String pattern, TimeZone zone) {
        if (iso == null) return null;
        SimpleDateFormat format = new SimpleDateFormat(pattern, java.util.Locale.US);
        format.setTimeZone(zone);
        try {
            return format.format(Date.from(java.time.Instant.parse(iso)));
        } catch (Exception e) {
            return iso;
        }
    }

    /** The app's util.ServerDateFormat, which reads it in the app's zone (ZONE): 2026-12-14 06:00:00. */
    public static String serverDate(String iso) {
        return reformat(iso, "yyyy-MM-dd HH:mm:ss", TimeZone.getTimeZone(ZONE));
    }

    /** The app's util.ServerDateFormatV2: 2026-12-14T06:00:00.000+0000. */
    public static String serverDateV2(String iso) {
        return reformat(iso, "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    }

    /** Seconds since 1970 of the object: its created_at_timestamp, else its ISO created_at; 0 when it has neither. */
    public static long epoch(JsonObject o) {
        try {
            if (str(o, "created_at_timestamp") != null) return Long.parseLong(str(o, "created_at_timestamp"));
            return java.time.Instant.parse(str(o, "created_at")).getEpochSecond();
        } catch (Exception e) {
            return 0;
        }
    }

    /** The field as text, or null when missing or JSON null. */
    public static String str(JsonObject o, String field) {
        JsonElement e = o == null ? null : o.get(field);
        if (e == null || e.isJsonNull()) return null;
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    public static int num(JsonObject o, String field) {
        try {
            return Integer.parseInt(str(o, field));
        } catch (Exception e) {
            return 0;
        }
    }

    public static JsonArray array(List<JsonObject> list) {
        JsonArray array = new JsonArray();
        list.forEach(array::add);
        return array;
    }

    public static List<String> strings(JsonObject o, String field) {
        List<String> out = new ArrayList<>();
        JsonElement e = o == null ? null : o.get(field);
        if (e != null && e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                out.add(item.isJsonObject() ? str(item.getAsJsonObject(), "id") : item.getAsString());
            }
        }
        return out;
    }
}
