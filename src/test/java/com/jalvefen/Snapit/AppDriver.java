package com.jalvefen.Snapit;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.android.AndroidContext;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.jalvefen.CouchDbDatabase.CdbDatabase;
import com.jalvefen.Extras.CommonUrls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/**
 * Drives the app as a user would under Robolectric: starts it from its launcher, follows the
 * activities it starts, types, taps, and idles the main looper (bounded) while answers arrive
 * from the backend stand-in.
 */
public class AppDriver {

    /**
     * Upper bound for waitFor, 20000 ms of wall-clock time. It is measured with System.nanoTime,
     * not the looper's clock, because answers from the server arrive on other threads.
     */
    public static final long WAIT_MS = 20000;

    /** The device as the user has set it up: a back and a front camera, and the permissions granted. */
    public static void device() {
        // Each camera is registered under its facing constant, so back is id 0 and front is id 1;
        // CameraTest expects id 1 after one flip.
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        // Granted before any activity is built, so permission checks made during setup already see
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Gives the device's GPS, enabled, that last known location, taken now. */
    public static void location(double latitude, double longitude) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // Stamped with the current time, so the location's age reads as near zero rather than
        // decades.
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Starts the launcher activity the manifest declares and follows it to the screen it opens. */
    public static Activity launch() {
        device();
        // setup() takes Splash through create, start, postCreate, resume and visible before any
        // started intent is read.
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        return follow(splash);
    }

    /** The controller that moves an opened activity through its lifecycle, as Android would. */
    public static ActivityController<?> controller(Activity a) {
        // Reads the shadow's private field by its name "controller". The field is only set for
        // activities built through Robolectric.buildActivity, and a rename in Robolectric fails
        // here at runtime.
        return ReflectionHelpers.getField(shadowOf(a), "controller");
    }

    /** Opens the activity most recently started (by anyone), or returns from if none was. */
    public static Activity follow(Activity from) {
        // Idles first, so a startActivity posted to the looper has been made before the intent
        // list is read.
        idle();
        // Taking the intent consumes it, so no start is opened twice; the recursion ends once
        // nothing more is pending.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) {
            return from;
        }
        Activity opened = open(next);
        return follow(opened);
    }

    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        try {
            // Only explicit intents work: the class is loaded from the component's name.
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity a = Robolectric.buildActivity(c, intent).setup().get();
            idle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the view, waits (bounded) until the tap starts an activity and follows it; returns the screen reached. */
    public static Activity open(Activity from, String idName) {
        tap(from, idName);
        // peek leaves the intent in place for follow to take.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return follow(from);
    }

    /** Starts from the launcher logged out and logs in on LoginScreen; returns the screen reached. */
    public static Activity loginAs(String username) {
        return logIn(launch(), username);
    }

    /** Logs in on LoginScreen with the account's password (name + "pass1"); returns the screen reached. */
    public static Activity logIn(Activity login, String username) {
        // Each test account's password is its name plus "pass1", e.g. "alice" logs in with
        // "alicepass1".
        typeLogin(login, username, username + "pass1");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return follow(login);
    }

    /** Types the username and password on LoginScreen and taps its log-in button. */
    public static void typeLogin(Activity login, String username, String password) {
        type(login, "login_username", username);
        type(login, "login_password", password);
        tap(login, "login_button");
    }

    public static void idle() {
        // Runs only the tasks due at the looper's current time; delayed ones need idleFor, as in
        // swipe.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps row i of the list, as a finger on that row does, and lets what it started run. */
    public static void tapRow(ListView list, int i) {
        // getView with no recycled view builds a fresh row; the position is also passed as the id.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        idle();
    }

    /** Idles the main looper until the condition holds; fails after WAIT_MS. */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, WAIT_MS);
    }

    public static void waitFor(BooleanSupplier condition, long ms) {
        // 20000 ms is 20,000,000,000 ns; nanoTime does not jump when the wall clock is set.
        long end = System.nanoTime() + ms * 1000000L;
        while (true) {
            // The looper is idled and the condition checked before the deadline test, so even ms =
            // 0 checks it once.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                throw new AssertionError("condition not met in " + ms + " ms");
            }
            try {
                // Gives socket and HTTP threads time to deliver before the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T view(Activity a, String idName) {
        // Resolves the id by its resource name in the activity's own package; an unknown name
        // finds no view and fails below with that name.
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        // Unchecked: asking for the wrong view type fails at the caller's assignment with a
        // ClassCastException.
        T v = (T) a.findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + idName + " on " + a.getClass().getSimpleName());
        }
        return v;
    }

    public static String text(Activity a, String idName) {
        return ((TextView) view(a, idName)).getText().toString();
    }

    public static void tap(Activity a, String idName) {
        View v = view(a, idName);
        v.performClick();
        idle();
    }

    public static void type(Activity a, String idName, String text) {
        EditText e = view(a, idName);
        e.setText(text);
        idle();
    }

    public static List<String> visibleTexts(Activity a) {
        return visibleTexts(a.getWindow().getDecorView());
    }

    /** The texts a user sees on the screen, in layout order: an icon's by its description, a page's and a video's by their address. */
    public static List<String> visibleTexts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // && binds tighter than ||: skip a view that is not shown, or one with no visible area
        // unless it is a WebView.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect()) && !(v instanceof WebView)) { // Robolectric's web page has no size
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An empty field is listed by its hint instead.
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            // A filled password field always reads as five stars, whatever its length; an empty
            // one falls back to its unmasked hint.
            if (t.getTransformationMethod() instanceof PasswordTransformationMethod && t.getText().length() > 0) {
                s = "*****";
            }
            if (s != null && s.length() > 0) {
                // Brackets tell an editable field from a label with the same text.
                out.add((v instanceof EditText ? "[" + s + "]" : s.toString()));
            }
        } else if (v instanceof WebView) {
            out.add("<page " + ((WebView) v).getUrl() + ">");
            // A page's own children are never listed.
            return;
        } else if (v instanceof VideoView) {
            out.add("<video " + shadowOf((VideoView) v).getVideoURIString() + (((VideoView) v).isPlaying() ? ", playing>" : ">"));
        } else if (!(v instanceof ViewGroup) && v.getContentDescription() != null) {
            out.add("<" + v.getContentDescription() + ">");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** The list row (item view) showing the name, or null when none is shown. */
    public static View row(Activity a, String name) {
        // Matching the whole text, or the name followed by a line break, keeps "bob" from matching
        // "bobby". The row is the text's direct parent.
        View text = find(a.getWindow().getDecorView(), v -> v instanceof TextView && inList(v)
                && (((TextView) v).getText().toString().equals(name) || ((TextView) v).getText().toString().startsWith(name + "\n")));
        return text == null ? null : (View) text.getParent();
    }

    /** The first shown view under v, in layout order, that matches; null when none does. */
    public static View find(View v, Predicate<View> match) {
        // Children of a hidden group are still walked but never match, since isShown checks every
        // ancestor.
        if (v.isShown() && match.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean inList(View v) {
        for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p instanceof AdapterView) {
                return true;
            }
        }
        return false;
    }

    /** A finger drawn on v from (x1, y1) to (x2, y2) in five moves. */
    public static void stroke(View v, float x1, float y1, float x2, float y2) {
        long t = SystemClock.uptimeMillis();
        // All events share down time t and are 10 ms apart, with the up at t+60. From (20,20) to
        // (200,200) the moves land at 56, 92, 128, 164 and 200 on each axis.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /** A quick vertical swipe on v, up (dir -1) or down (dir 1), then lets its animation end. */
    public static void swipe(View v, int dir) {
        // Starts 150 px off the middle against the direction and moves 300 px across it. For a
        // height of 800 and dir -1, that runs from y 550 to y 250.
        float y1 = v.getHeight() / 2f - dir * 150;
        stroke(v, 100, y1, 100, y1 + dir * 300);
        // Advances the looper clock by 2 s so the animation's delayed frames run; idle() alone
        // would leave them pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** A black JPEG of that size. */
    public static byte[] jpeg(int width, int height) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // RGB with no alpha, which the jpg writer accepts; new pixels are all black. Width and
            // height must be positive.
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The device's camera: hands the picture callback a real 40x30 JPEG, as a device does. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        @RealObject
        private Camera camera;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback callback) {
            // Only the JPEG callback is called, synchronously inside takePicture; the shutter and
            // raw callbacks never are.
            callback.onPictureTaken(jpeg(40, 30), camera);
        }
    }

    /** The app's local records (its CdbDatabase documents) by document id. */
    public static Map<String, Map<String, Object>> records(Context context) {
        Map<String, Map<String, Object>> out = new HashMap<>();
        try {
            // Opens its own CdbDatabase on the context and lists every document by its id.
            QueryEnumerator rows = new CdbDatabase(new AndroidContext(context)).database.createAllDocumentsQuery().run();
            while (rows.hasNext()) {
                QueryRow row = rows.next();
                out.put(row.getDocumentId(), row.getDocument().getProperties());
            }
        } catch (CouchbaseLiteException e) {
            throw new AssertionError(e);
        }
        return out;
    }

    /** A JSON object from key, value pairs. */
    public static JSONObject json(Object... keysAndValues) {
        try {
            JSONObject o = new JSONObject();
            // Keys and values alternate. An odd count throws ArrayIndexOutOfBoundsException, a
            // non-String key throws ClassCastException, and a null value leaves the key out.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                o.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
            return o;
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** The UserNames of the user's friends, as the stand-in lists them. */
    public static List<String> friends(String userId) {
        return userNames(api("getMyFriends", "UserId", userId).optJSONObject("Data").optJSONArray("FriendsList"));
    }

    /** The UserName of each user in a list the stand-in returned. */
    public static List<String> userNames(JSONArray list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            // A user without UserName gives "".
            out.add(list.optJSONObject(i).optString("UserName"));
        }
        return out;
    }

    /** Posts a request to the backend stand-in directly, as another device would. */
    public static JSONObject api(String name, JSONObject body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(CommonUrls.commonUrl + name).openConnection();
            // Connect and read each give up after 5 s, so a silent server fails the call within
            // about 10 s.
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream o = c.getOutputStream()) {
                o.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // An HTTP error status throws here. Every failure becomes an AssertionError.
            try (InputStream i = c.getInputStream()) {
                return new JSONObject(new String(i.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Posts a body of key, value pairs to the backend stand-in, as another device would. */
    public static JSONObject api(String name, Object... keysAndValues) {
        return api(name, json(keysAndValues));
    }

    /**
     * Another device: a Socket.IO client of its own (never the app's static socket), present on the
     * stand-in as name, keeping the events of the given names that it receives.
     */
    public static class Device implements AutoCloseable {
        public final String name;
        public final Socket socket;
        private final Map<String, List<JSONObject>> received = new HashMap<>();

        public Device(String name, String... events) {
            this.name = name;
            IO.Options own = new IO.Options();
            // forceNew gives this device its own connection instead of one shared with other
            // sockets on the same URL.
            own.forceNew = true;
            try {
                socket = IO.socket(CommonUrls.socketUrl, own);
            } catch (URISyntaxException e) {
                throw new AssertionError(e);
            }
            for (String event : events) {
                // Copy-on-write because events are added on the client's thread while the test
                // thread iterates the list.
                List<JSONObject> got = new CopyOnWriteArrayList<>();
                received.put(event, got);
                // Listeners are added before connect, so no event after connecting is missed.
                socket.on(event, args -> got.add((JSONObject) args[0]));
            }
            // Sends a heartbeat on every connect, reconnects included, so the server sees the name
            // as present.
            socket.on(Socket.EVENT_CONNECT, args -> heartbeat(name, "1"));
            socket.connect();
            // Throws if not connected within WAIT_MS.
            waitFor(socket::connected);
        }

        /** Reports the user present (status "1") or away ("0"), as the app's Heartbeat does. */
        public void heartbeat(String user, String status) {
            socket.emit("Heartbeat", json("from", user, "status", status, "pushtoken", "", "device", "android"));
        }

        /** The events of that name received so far (one of the names given). */
        public List<JSONObject> received(String event) {
            // Returns null for an event not named in the constructor.
            return received.get(event);
        }

        /** Sends a Message with the link (Base64 in its payload) to the user; returns the doc id it gave it. */
        public String send(String to, String link, String timer) {
            // Unique per call and prefixed by the sender's name.
            String docId = name + "-" + UUID.randomUUID();
            socket.emit("Message", json("type", 1, "from", name, "to", to,
                    "payload", Base64.getEncoder().encodeToString(link.getBytes(StandardCharsets.UTF_8)),
                    "toDocId", docId, "id", String.valueOf(docId.hashCode() & 0x7fffffff), "timer", timer,
                    "gid", "7", "imglink", link));
            return docId;
        }

        /**
         * Messages the user; returns the status of the stand-in's MessageRes: "1" when it reached the user's
         * online socket, "0" when it was queued. The device must keep "MessageRes".
         */
        public String messageStatus(String to) {
            String docId = send(to, "", "5");
            // A one-element array, because the lambda cannot assign a local variable.
            JSONObject[] answer = new JSONObject[1];
            waitFor(() -> {
                // Answers are matched by doc_id, so answers to earlier messages never count.
                for (JSONObject r : received("MessageRes")) {
                    if (docId.equals(r.optString("doc_id"))) {
                        answer[0] = r;
                        return true;
                    }
                }
                return false;
            });
            return answer[0].optString("status");
        }

        @Override
        public void close() {
            socket.close();
        }
    }
}
