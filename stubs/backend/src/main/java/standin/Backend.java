// Stand-in for the Snapit backend: the HTTP JSON API, the privacy/terms pages and (through Relay) the Socket.IO server, on loopback.
package standin;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;

/** Accounts come from accounts.csv; friends, blocks, settings, codes, doc ids and queued messages live in memory. */
public class Backend {

    static final ObjectMapper JSON = new ObjectMapper();
    static final Object LOCK = new Object();
    static final Random RANDOM = new Random();
    static final Map<String, User> users = new LinkedHashMap<>();
    static final Map<String, String> codes = new HashMap<>();
    static final Map<String, List<String>> docIds = new HashMap<>();
    static final Map<String, List<Map<String, Object>>> inbox = new HashMap<>();
    static final Set<String> ANONYMOUS = Set.of("Login", "ForgetPassword", "CheckPhoneNumber", "resend",
            "SaveDocId", "GetAllDocId", "GetMessages");

    static class User {
        String id, name, password, email, phone, timer = "5", receiveFrom = "0";
        Double lat, lon;
        final Set<String> friends = new LinkedHashSet<>(), blocked = new LinkedHashSet<>();
    }

    public static void main(String[] args) throws Exception {
        for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
            String[] f = line.split(",", -1);
            if (f.length < 4 || f[0].isBlank() || f[0].equals("username")) {
                continue;
            }
            User u = new User();
            u.id = String.valueOf(users.size() + 1);
            u.name = f[0].trim();
            u.password = f[1].trim();
            u.email = f[2].trim();
            u.phone = f[3].trim();
            users.put(u.id, u);
        }
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8090), 0);
            server.setExecutor(Executors.newFixedThreadPool(8));
            server.createContext("/api/", Backend::api);
            server.createContext("/pages/", Backend::page);
            Storage.register(server);
            Identity.register(server);
            server.start();
            Relay.start("127.0.0.1", 8091);
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
        System.out.println("Backend stand-in listening on 127.0.0.1:8090 (HTTP) and 127.0.0.1:8091 (Socket.IO)");
    }

    static void api(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/api/".length());
        Map<String, Object> out;
        int code = 200;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            @SuppressWarnings("unchecked")
            Map<String, Object> in = body.length == 0 ? new HashMap<>() : JSON.readValue(body, Map.class);
            synchronized (LOCK) {
                out = call(name, in);
            }
            if (out == null) {
                code = 404;
                out = fail("Unknown endpoint " + name);
            }
        } catch (IOException e) {
            out = fail("Invalid JSON body");
        }
        System.out.println("api " + name + " -> " + out.get("errorFlag") + " " + out.get("Message"));
        send(ex, code, "application/json; charset=utf-8", JSON.writeValueAsBytes(out));
    }

    /** The reply to endpoint name, or null if there is no such endpoint. */
    static Map<String, Object> call(String name, Map<String, Object> in) {
        User me = users.get(str(in, "UserId"));
        if (me == null && !ANONYMOUS.contains(name)) {
            return fail("Unknown user");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        switch (name) {
            case "Login": {
                User u = byName(str(in, "Username"));
                if (u == null || !u.password.equals(str(in, "Password"))) {
                    return fail("Invalid username or password");
                }
                return ok("Login successful", "Data", map("UserId", u.id, "Username", u.name));
            }
            case "ForgetPassword": {
                User u = byName(str(in, "Username"));
                if (u == null) {
                    return fail("No account with this username");
                }
                u.password = "";
                for (int i = 0; i < 7; i++) {
                    u.password += i < 4 ? (char) ('a' + RANDOM.nextInt(26)) : (char) ('0' + RANDOM.nextInt(10));
                }
                return ok("Your new password is: " + u.password);
            }
            case "checkContacts": {
                Set<String> wanted = new HashSet<>();
                if (in.get("Contacts") instanceof List) {
                    for (Object c : (List<?>) in.get("Contacts")) {
                        wanted.add(last10(String.valueOf(c)));
                    }
                }
                wanted.remove("");
                for (User u : users.values()) {
                    if (u != me && wanted.contains(last10(u.phone))) {
                        list.add(map("UserName", u.name, "UserId", u.id, "isFriend", flag(me.friends.contains(u.id))));
                    }
                }
                return ok(list.size() + " contact(s) on Snapit", "data", list);
            }
            case "CheckOldPassword":
                return me.password.equals(str(in, "OldPass")) ? ok("Old password is correct") : fail("Old password is incorrect");
            case "ChangePassword":
                if (!me.password.equals(str(in, "OldPass"))) {
                    return fail("Old password is incorrect");
                }
                me.password = str(in, "NewPass");
                return ok("Password changed successfully");
            case "getBlockedUsers":
                for (String id : me.blocked) {
                    list.add(map("UserName", users.get(id).name, "UserId", id));
                }
                return ok(list.size() + " blocked user(s)", "Data", map("BlockedUsers", list));
            case "unblockUser":
                return me.blocked.remove(str(in, "BlockedUserId")) ? ok("User unblocked") : fail("This user is not blocked");
            case "blockUser":
                if (users.get(str(in, "BlockUserId")) == null) {
                    return fail("Unknown user to block");
                }
                me.blocked.add(str(in, "BlockUserId"));
                return ok("User blocked");
            case "addFriend": {
                User u = users.get(str(in, "FriendUserId"));
                if (u == null || u == me) {
                    return fail(u == null ? "Unknown user to add" : "You cannot add yourself");
                }
                me.friends.add(u.id);
                return ok(u.name + " added as friend");
            }
            case "removeFriend":
                return me.friends.remove(str(in, "FriendUserId")) ? ok("Friend removed") : fail("This user is not your friend");
            case "getMyFriends":
                for (String id : me.friends) {
                    if (!me.blocked.contains(id)) {
                        list.add(map("UserName", users.get(id).name, "UserId", id));
                    }
                }
                list.sort(Comparator.comparing(m -> String.valueOf(m.get("UserName")).toLowerCase()));
                return ok(list.size() + " friend(s)", "Data", map("FriendsList", list));
            case "addedMeAsFriend":
                for (User u : users.values()) {
                    if (u.friends.contains(me.id)) {
                        list.add(map("UserName", u.name, "UserId", u.id, "isFriend", flag(me.friends.contains(u.id)),
                                "isBlocked", flag(me.blocked.contains(u.id))));
                    }
                }
                return ok(list.size() + " user(s) added you", "Data", map("FriendsList", list));
            case "searchByUsername": {
                String q = str(in, "SearchName").toLowerCase();
                for (User u : users.values()) {
                    if (u != me && !me.blocked.contains(u.id) && u.name.toLowerCase().contains(q)) {
                        list.add(found(me, u));
                    }
                }
                return ok(list.size() + " user(s) found", "data", list);
            }
            case "nearByUsers": {
                try {
                    me.lat = Double.parseDouble(str(in, "Latitude"));
                    me.lon = Double.parseDouble(str(in, "Longitude"));
                } catch (NumberFormatException e) {
                    return fail("Your location is not known");
                }
                List<User> near = new ArrayList<>(users.values());
                near.removeIf(u -> u == me || u.lat == null || me.blocked.contains(u.id) || km(me, u) > 50);
                near.sort(Comparator.comparingDouble(u -> km(me, u)));
                for (User u : near) {
                    list.add(found(me, u, "Distance", String.format(Locale.ROOT, "%.1f km", km(me, u))));
                }
                return ok(list.size() + " user(s) nearby", "data", list);
            }
            case "updateSettings":
                me.timer = in.containsKey("DestructingTimer") ? str(in, "DestructingTimer") : me.timer;
                me.receiveFrom = in.containsKey("ReceivePhotoFrom") ? str(in, "ReceivePhotoFrom") : me.receiveFrom;
                return ok("Settings updated");
            case "getSettings":
                return ok("Settings", "Data", map("Username", me.name, "Email", me.email, "PhoneNumber", me.phone,
                        "DestructingTimer", me.timer, "ReceivePhotoFrom", me.receiveFrom));
            case "TerminateAccount":
                users.remove(me.id);
                for (User u : users.values()) {
                    u.friends.remove(me.id);
                    u.blocked.remove(me.id);
                }
                inbox.remove(me.name.toLowerCase());
                return ok("Your account has been terminated");
            case "CheckPhoneNumber": {
                String phone = last10(str(in, "Phone"));
                for (User u : users.values()) {
                    if (!phone.isEmpty() && phone.equals(last10(u.phone)) && !u.id.equals(str(in, "UserId"))) {
                        return fail("This number is already registered with another account");
                    }
                }
                return ok("This number is available");
            }
            case "RegisterNumber":
            case "resend": {
                String code = name.equals("resend") && codes.containsKey(str(in, "Phone"))
                        ? codes.get(str(in, "Phone")) : String.format("%04d", RANDOM.nextInt(10000));
                codes.put(str(in, "Phone"), code);
                return ok("Your verification code ", "Code", code);
            }
            case "verifyNumber":
                if (!str(in, "VerificationCode").equals(codes.get(str(in, "Phone")))) {
                    return fail("Invalid verification code");
                }
                codes.remove(str(in, "Phone"));
                me.phone = str(in, "Phone");
                return ok("Phone number verified");
            case "SaveDocId":
                saveDocId(in, str(in, "docid"));
                return ok("Doc id saved");
            case "GetAllDocId":
                for (String id : docIds.getOrDefault(pair(in), new ArrayList<>())) {
                    list.add(map("doc_id", id));
                }
                docIds.remove(pair(in));
                return ok(list.size() + " doc id(s)", "Data", map("DocList", list));
            case "GetMessages":
                if (str(in, "msg_from").isEmpty()) {
                    return fail("msg_from is missing");
                }
                list = take(inbox, str(in, "msg_from"));
                return ok(list.size() + " message(s)", "MList", list);
            default:
                return null;
        }
    }

    static void page(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String title = path.equals("/pages/privacy") ? "Privacy Policy" : path.equals("/pages/terms") ? "Terms of Service" : null;
        String html = title == null ? "<html><body><h1>Not found</h1></body></html>"
                : "<html><head><title>Snapit " + title + "</title></head><body><h1>Snapit " + title + "</h1>"
                + "<p>This is the backend stand-in's " + title.toLowerCase() + " page. It is a placeholder for "
                + "testing and holds no real " + title.toLowerCase() + ".</p></body></html>";
        send(ex, title == null ? 404 : 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** The username's queue in queues, removed from it (empty if none). */
    static List<Map<String, Object>> take(Map<String, List<Map<String, Object>>> queues, String username) {
        List<Map<String, Object>> list = queues.remove(username.toLowerCase());
        return list == null ? new ArrayList<>() : list;
    }

    static User byName(String name) {
        for (User u : users.values()) {
            if (u.name.equalsIgnoreCase(name)) {
                return u;
            }
        }
        return null;
    }

    static double km(User a, User b) {
        double dLat = Math.toRadians(b.lat - a.lat), dLon = Math.toRadians(b.lon - a.lon);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    static String last10(String phone) {
        String d = phone == null ? "" : phone.replaceAll("\\D", "");
        return d.length() > 10 ? d.substring(d.length() - 10) : d;
    }

    /** Notes docId among in's sender's document ids for its recipient, the list GetAllDocId returns, once. */
    static void saveDocId(Map<String, Object> in, String docId) {
        List<String> ids = docIds.computeIfAbsent(pair(in), k -> new ArrayList<>());
        if (!docId.isEmpty() && !ids.contains(docId)) {
            ids.add(docId);
        }
    }

    static String pair(Map<String, Object> in) {
        return str(in, "from").toLowerCase() + "\n" + str(in, "to").toLowerCase();
    }

    /** A user as searchByUsername and nearByUsers list him (users I blocked are never listed), plus more keys. */
    static Map<String, Object> found(User me, User u, Object... more) {
        Map<String, Object> m = map("Username", u.name, "Userid", u.id, "isFriend", flag(me.friends.contains(u.id)), "isBlocked", "0");
        m.putAll(map(more));
        return m;
    }

    static String flag(boolean b) {
        return b ? "1" : "0";
    }

    static String str(Map<String, Object> in, String key) {
        return in.get(key) == null ? "" : String.valueOf(in.get(key));
    }

    /** Success reply with the given message and further key, value pairs. */
    static Map<String, Object> ok(String message, Object... more) {
        Map<String, Object> m = map("errorFlag", "0", "Message", message);
        m.putAll(map(more));
        return m;
    }

    static Map<String, Object> fail(String message) {
        return map("errorFlag", "1", "Message", message);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }
}
