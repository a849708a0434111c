// Stands in for the Snapit Socket.IO server: presence, message relay, receipts and offline queues.
package standin;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static standin.Backend.map;
import static standin.Backend.str;

/** Socket.IO side: presence from Heartbeat, message relay, delivery and open receipts, queues for offline users. */
class Relay {

    static final Map<String, SocketIOClient> online = new HashMap<>();
    static final Map<String, List<Map<String, Object>>> receipts = new HashMap<>();

    interface Handler {
        void handle(SocketIOClient client, Map<String, Object> data);
    }

    static void start(String host, int port) {
        Configuration config = new Configuration();
        config.setHostname(host);
        config.setPort(port);
        config.getSocketConfig().setReuseAddress(true);
        // Polling only: the 0.6.0 client can miss the single noop sent on an upgrade probe and stay paused.
        config.setTransports(Transport.POLLING);
        SocketIOServer server = new SocketIOServer(config);
        on(server, "Heartbeat", Relay::heartbeat);
        on(server, "Message", Relay::message);
        on(server, "MessageDeliveredStatus", (c, d) -> receipt(d, "MessageRes",
                map("id", str(d, "msgIds"), "doc_id", str(d, "doc_id"), "status", "1"), "1", "0"));
        on(server, "MessageAck", (c, d) -> receipt(d, "MessageStatusUpdate",
                map("msgIds", str(d, "msgIds"), "doc_id", str(d, "doc_id"), "from", str(d, "from"),
                        "screen_shot", str(d, "screen_shot")), "2", str(d, "screen_shot").isEmpty() ? "0" : str(d, "screen_shot")));
        on(server, "GetMessages", (c, d) -> {
            for (Map<String, Object> m : Backend.take(Backend.inbox, str(d, "msg_from"))) {
                c.sendEvent("Message", m);
            }
        });
        on(server, "GetMessagesAck", (c, d) -> {
            for (Map<String, Object> m : Backend.take(receipts, str(d, "msg_from"))) {
                c.sendEvent("GetMessagesAck", m);
            }
        });
        server.addDisconnectListener(c -> {
            synchronized (Backend.LOCK) {
                online.values().removeIf(c::equals);
            }
        });
        server.start();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static void on(SocketIOServer server, String event, Handler handler) {
        server.addEventListener(event, Map.class, (client, data, ack) -> {
            System.out.println("socket " + event + " " + data);
            synchronized (Backend.LOCK) {
                handler.handle(client, data == null ? new HashMap<>() : (Map<String, Object>) data);
            }
            if (ack.isAckRequested()) {
                ack.sendAckData("ok");
            }
        });
    }

    static void heartbeat(SocketIOClient client, Map<String, Object> d) {
        if (str(d, "status").equals("1")) {
            online.put(str(d, "from").toLowerCase(), client);
        } else {
            online.remove(str(d, "from").toLowerCase());
        }
    }

    static void message(SocketIOClient client, Map<String, Object> d) {
        Map<String, Object> out = map("id", str(d, "id"), "timestamp", String.valueOf(System.currentTimeMillis()),
                "timer", str(d, "timer"), "doc_id", str(d, "toDocId"), "gid", str(d, "gid"),
                "payload", str(d, "payload"), "from", str(d, "from"), "type", d.get("type"));
        Backend.saveDocId(d, str(d, "toDocId"));
        SocketIOClient to = live(str(d, "to"));
        if (to != null) {
            to.sendEvent("Message", out);
        } else {
            Backend.inbox.computeIfAbsent(str(d, "to").toLowerCase(), k -> new ArrayList<>()).add(out);
        }
        client.sendEvent("MessageRes", map("id", str(d, "id"), "doc_id", str(d, "toDocId"), "status", to != null ? "1" : "0"));
    }

    /**
     * Tells the original sender (d's "to") that his message was delivered (status 1) or opened (2): live when
     * he is online, else queued and replayed as GetMessagesAck {id, doc_id, status, screen_shot} on his next
     * GetMessagesAck request.
     */
    static void receipt(Map<String, Object> d, String event, Map<String, Object> live, String status, String screenShot) {
        SocketIOClient c = live(str(d, "to"));
        if (c != null) {
            c.sendEvent(event, live);
        } else {
            receipts.computeIfAbsent(str(d, "to").toLowerCase(), k -> new ArrayList<>()).add(map("id",
                    str(d, "msgIds"), "doc_id", str(d, "doc_id"), "status", status, "screen_shot", screenShot));
        }
    }

    /** The user's client from his Heartbeat "1" until his Heartbeat "0" or disconnect. */
    static SocketIOClient live(String username) {
        return online.get(username.toLowerCase());
    }
}
