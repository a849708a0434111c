package com.jalvefen.Snapit;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvefen.Extras.CommonUrls;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the app as a user would under Robolectric: starts it from its launcher, follows the
 * activities it starts, types, taps, and idles the main looper (bounded) while answers arrive
 * from the backend stand-in.
 */
public class AppDriver {

    public static final long WAIT_MS = 20000;

    /** The device as the user has set it up: a back camera, and the permissions granted. */
    public static void device() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Starts the launcher activity the manifest declares and follows it to the screen it opens. */
    public static Activity launch() {
        device();
        Activity splash = Robolectric.buildActivity(Splash.class).setup().get();
        return follow(splash);
    }

    /** Opens the activity most recently started (by anyone), or returns from if none was. */
    public static Activity follow(Activity from) {
        idle();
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
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity a = Robolectric.buildActivity(c, intent).setup().get();
            idle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts from the launcher logged out and logs in on LoginScreen; returns the screen reached. */
    public static Activity loginAs(String username) {
        Activity login = launch();
        type(login, "login_username", username);
        type(login, "login_password", username + "pass1");
        tap(login, "login_button");
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return follow(login);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds; fails after WAIT_MS. */
    public static void waitFor(BooleanSupplier condition) {
        waitFor(condition, WAIT_MS);
    }

    public static void waitFor(BooleanSupplier condition, long ms) {
        long end = System.nanoTime() + ms * 1000000L;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.nanoTime() > end) {
                throw new AssertionError("condition not met in " + ms + " ms");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T view(Activity a, String idName) {
        int id = a.getResources().getIdentifier(idName, "id", a.getPackageName());
        T v = (T) a.findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + idName + " on " + a.getClass().getSimpleName());
        }
        return v;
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

    /** The texts a user sees on the screen, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (t.getTransformationMethod() instanceof PasswordTransformationMethod && t.getText().length() > 0) {
                s = "*****";
            }
            if (s != null && s.length() > 0) {
                out.add((v instanceof EditText ? "[" + s + "]" : s.toString()));
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Posts a request to the backend stand-in directly, as another device would. */
    public static JSONObject api(String name, JSONObject body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(CommonUrls.commonUrl + name).openConnection();
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream o = c.getOutputStream()) {
                o.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream i = c.getInputStream()) {
                return new JSONObject(new String(i.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
