// Stand-in for the app's backend: the socket.io side (messaging and live Q&A), speaking engine.io protocol 3 over
// HTTP long-polling only (no websocket upgrade is offered), as socket.io-client 1.0.0 for Java talks it.
// Subset: handshake, ping/pong, connect to the default namespace, event packets both ways, broadcast.
package com.brilatec.android.adbookfair.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Answers engine.io long-polling requests: a request without a sid opens a session and returns the
 * open packet along with the default-namespace connect, a POST decodes length-prefixed packets and
 * acts on them, and a GET waits for queued outgoing packets. Sessions live in a concurrent map,
 * and each holds an outgoing queue that pong replies, event emits and broadcast all fill. A
 * session is dropped once it has gone unseen for pingInterval plus pingTimeout.
 */
public class SocketIo {

    private static final int PING_INTERVAL = 25000;
    private static final int PING_TIMEOUT = 60000;
    /** A GET poll is held this long at most, then answered with a noop. */
    private static final int POLL_HOLD = 20000;

    private final StandInServer server;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();

    SocketIo(StandInServer server) {
        this.server = server;
    }

    private static class Session {
        final String sid = UUID.randomUUID().toString().replace("-", "");
        final LinkedBlockingQueue<String> out = new LinkedBlockingQueue<>();
        volatile long lastSeen = System.currentTimeMillis();
        volatile String threadId;
        volatile String userId;
    }

    StandInServer.Reply handle(String method, Map<String, List<String>> query, String body) throws InterruptedException {
        dropStale();
        String sid = first(query, "sid");
        if (sid == null) {
            Session s = new Session();
            sessions.put(s.sid, s);
            JsonObject open = new JsonObject();
            open.addProperty("sid", s.sid);
            open.add("upgrades", new JsonArray());
            open.addProperty("pingInterval", PING_INTERVAL);
            open.addProperty("pingTimeout", PING_TIMEOUT);
            // open, then the socket.io CONNECT of the default namespace
            return StandInServer.Reply.text(payload(List.of("0" + open, "40")));
        }
        Session s = sessions.get(sid);
        if (s == null) {
            StandInServer.Reply r = StandInServer.Reply.text("{\"code\":1,\"message\":\"Session ID unknown\"}");
            r.status = 400;
            return r;
        }
        s.lastSeen = System.currentTimeMillis();
        if ("POST".equals(method)) {
            for (String packet : decode(body)) {
                onPacket(s, packet);
            }
            return StandInServer.Reply.text("ok");
        }
        List<String> packets = new ArrayList<>();
        String head = s.out.poll(POLL_HOLD, TimeUnit.MILLISECONDS);
        if (head == null) {
            packets.add("6");
        } else {
            packets.add(head);
            s.out.drainTo(packets);
        }
        s.lastSeen = System.currentTimeMillis();
        return StandInServer.Reply.text(payload(packets));
    }

    private void onPacket(Session s, String packet) {
        if (packet.isEmpty()) return;
        switch (packet.charAt(0)) {
            case '1':
                sessions.remove(s.sid);
                return;
            case '2':
                s.out.add("3" + packet.substring(1));
                return;
            case '4':
                onMessage(s, packet.substring(1));
                return;
            default:
        }
    }

    /** A socket.io packet: "0" connect, "1" disconnect, "2[ackId]["name",data]" event. */
    private void onMessage(Session s, String p) {
        if (p.startsWith("0")) {
            s.out.add("40" + p.substring(1));
            return;
        }
        // A socket.io DISCONNECT ("41") is ignored here, so the session keeps its thread
        // subscription, whereas a socket.io server removes the socket from the namespace when it
        // receives one.
        if (!p.startsWith("2")) return;
        int start = p.indexOf('[');
        if (start < 0) return;
        String ackId = p.substring(1, start).replaceAll("\\D", "");
        JsonArray args = new JsonParser().parse(p.substring(start)).getAsJsonArray();
        String event = args.get(0).getAsString();
        JsonObject data = args.size() > 1 && args.get(1).isJsonObject() ? args.get(1).getAsJsonObject() : new JsonObject();
        onEvent(s, event, data);
        if (!ackId.isEmpty()) s.out.add("43" + ackId + "[]");
    }

    private void onEvent(Session s, String event, JsonObject data) {
        if ("subscribe".equals(event)) {
            s.threadId = Store.str(data, "threadId");
            s.userId = Store.str(data, "userId");
            JsonObject reply = new JsonObject();
            reply.addProperty("threadId", s.threadId);
            emit(s, "subscribed", reply);
        } else if ("new message".equals(event)) {
            JsonObject message = server.store().add("messages", Api.message(s.threadId, Store.str(data, "senderId"),
                    Store.str(data, "text"), Store.str(data, "timestamp")));
            JsonObject thread = server.store().find("threads", s.threadId);
            if (thread != null) thread.addProperty("lastMessageAt", Store.str(message, "timestamp"));
            JsonObject ack = new JsonObject();
            ack.addProperty("ackGuid", Store.str(data, "ackGuid"));
            emit(s, "message ack", ack);
            for (Session other : sessions.values()) {
                if (other != s && s.threadId != null && s.threadId.equals(other.threadId)) {
                    emit(other, "new message", message);
                }
            }
        }
    }

    /** Sends an event to every connected client (live Q&A updates). */
    public void broadcast(String event, JsonElement data) {
        for (Session s : sessions.values()) {
            emit(s, event, data);
        }
    }

    private void emit(Session s, String event, JsonElement data) {
        JsonArray args = new JsonArray();
        args.add(event);
        args.add(data);
        s.out.add("42" + args);
    }

    private void dropStale() {
        long now = System.currentTimeMillis();
        sessions.values().removeIf(s -> now - s.lastSeen > PING_INTERVAL + PING_TIMEOUT);
    }

    /** Engine.io 3 text payload: each packet as "<length>:<packet>". */
    private static String payload(List<String> packets) {
        StringBuilder sb = new StringBuilder();
        for (String p : packets) {
            sb.append(p.length()).append(':').append(p);
        }
        return sb.toString();
    }

    private static List<String> decode(String body) {
        List<String> packets = new ArrayList<>();
        int i = 0;
        while (i < body.length()) {
            int colon = body.indexOf(':', i);
            if (colon < 0) break;
            int length = Integer.parseInt(body.substring(i, colon));
            packets.add(body.substring(colon + 1, colon + 1 + length));
            i = colon + 1 + length;
        }
        return packets;
    }

    private static String first(Map<String, List<String>> query, String key) {
        List<String> values = query.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }
}
