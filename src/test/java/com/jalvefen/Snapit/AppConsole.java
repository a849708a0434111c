package com.jalvefen.Snapit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

/**
 * Runs the app from its launcher under Robolectric and prints each screen reached with its
 * visible texts and icons, the dialog on top of it and a new toast. Steps come from -Dsteps,
 * separated by ';': "type ID TEXT", "tap ID, TEXT or DESCRIPTION" (in the dialog on top first,
 * scrolling a list to the row), "swipe up|down ID", "back" (the dialog on top first), "wait
 * SECONDS", "share FILE", "open ACTIVITY KEY=VALUE ...".
 * -Dsteps=- reads them from the standard input, one a line. -Dcontacts=NAME:NUMBER,... and
 * -Dlocation=LAT,LON set up the device. The screens are kept as Android's back stack keeps them.
 * Not part of the test run: README's start command runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.DeviceCamera.class)
public class AppConsole {

    /**
     * Static count of toasts already printed, so print reports only a toast shown since.
     */
    private static int toastsPrinted;

    /** The screens opened, the top one (resumed) last, the others stopped. */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** The intent that started a screen for a result, by screen. */
    private final Map<Activity, Intent> requests = new HashMap<>();

    @Test
    public void run() {
        AppDriver.device();
        deviceData();
        start(new Intent(RuntimeEnvironment.getApplication(), Splash.class), false);
        // One second passes so the splash can start the next screen before the first print.
        pass(1000, () -> false);
        print();
        Iterator<String> steps = System.getProperty("steps", "").equals("-") ? typedSteps()
                : Arrays.asList(System.getProperty("steps", "").split(";")).iterator();
        while (!stack.isEmpty() && steps.hasNext()) {
            String step = steps.next().trim();
            // At most three words, so TEXT in "type ID TEXT" keeps its spaces.
            String[] w = step.split(" ", 3);
            // Blank steps are skipped. "end", which the input reader also queues at end of input,
            // stops the run.
            if (w[0].isEmpty()) {
                continue;
            } else if (step.equals("end")) {
                break;
            }
            System.out.println("> " + step);
            Activity screen = top();
            // The toast count and dialog are taken before acting, so the wait below can tell when
            // something new appears.
            int toasts = ShadowToast.shownToastCount();
            Dialog dialog = dialog();
            try {
                act(screen, step, w, dialog);
            } catch (AssertionError e) {
                System.out.println("  (" + e.getMessage() + ")");
            }
            if (!w[0].equals("wait")) { // until something new comes up, ten seconds at most
                pass(10000, () -> top() != screen || ShadowToast.shownToastCount() != toasts || dialog() != dialog);
            }
            // One more second so what came up settles before printing.
            pass(1000, () -> false);
            print();
        }
    }

    /** Does what the step says on the screen: type, tap, swipe, back, wait, share or open. */
    private void act(Activity screen, String step, String[] w, Dialog dialog) {
        if (w[0].equals("type")) {
            EditText field = AppDriver.view(screen, w[1]);
            field.requestFocus();
            AppDriver.idle();
            // Text is typed only if the field took the focus and no new dialog came up.
            if (field.isFocused() && dialog() == dialog) {
                AppDriver.type(screen, w[1], w.length > 2 ? w[2] : "");
            } else {
                System.out.println("  (" + w[1] + " did not take the focus: nothing typed)");
            }
        } else if (w[0].equals("tap")) {
            // Everything after "tap " is the target, spaces included.
            tap(screen, step.substring(4));
        } else if (w[0].equals("swipe")) {
            // "up" scrolls by -1; any other word scrolls by 1.
            AppDriver.swipe(AppDriver.view(screen, w[2]), w[1].equals("up") ? -1 : 1);
        } else if (w[0].equals("back") && dialog != null) {
            dialog.onBackPressed();
        } else if (w[0].equals("back")) {
            screen.onBackPressed();
        } else if (w[0].equals("wait")) {
            // Seconds may be fractional: "1.5" waits 1500 ms.
            pass((long) (Double.parseDouble(w[1]) * 1000), () -> false);
        } else if (w[0].equals("share")) {
            share(new File(w[1]));
        } else if (w[0].equals("open")) {
            // ACTIVITY is a class name in the app's package.
            Intent intent = new Intent().setClassName(screen, Splash.class.getPackage().getName() + "." + w[1]);
            // Only words with '=' become extras, as strings. They split at the first '=', so
            // "a=b=c" gives key "a" and value "b=c".
            for (String extra : step.split(" ")) {
                if (extra.contains("=")) {
                    intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
                }
            }
            start(intent, false);
        } else {
            System.out.println("  (no such step: " + w[0] + ")");
        }
    }

    /** The lines of the standard input as steps; while the next one is awaited, time passes on the device (ten minutes at most). */
    private Iterator<String> typedSteps() {
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        // The reader is a daemon, so an open standard input does not keep the JVM running.
        Thread reader = new Thread(() -> {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            try {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    lines.add(line);
                }
            } catch (IOException e) {
                System.out.println("  (input: " + e + ")");
            }
            // "end" is queued at end of input or after a read error, so the run stops.
            lines.add("end");
        });
        reader.setDaemon(true);
        reader.start();
        return new Iterator<String>() {
            private String line;

            @Override
            public boolean hasNext() {
                // 600_000_000_000 ns is ten minutes. Device time moves on in 100 ms steps while
                // waiting.
                for (long end = System.nanoTime() + 600_000_000_000L; line == null && System.nanoTime() < end; ) {
                    line = lines.poll();
                    if (line == null) {
                        pass(100, () -> false);
                    }
                }
                return line != null;
            }

            @Override
            public String next() {
                // The line is kept until next(), so repeated hasNext calls lose nothing.
                String step = line;
                line = null;
                return step;
            }
        };
    }

    /** The contacts and the last known location the device holds, from -Dcontacts and -Dlocation. */
    private static void deviceData() {
        List<String> numbers = new ArrayList<>();
        for (String contact : System.getProperty("contacts", "").split(",")) {
            // Entries without ':' are skipped. Only the number after the first ':' is kept.
            if (contact.contains(":")) {
                numbers.add(contact.substring(contact.indexOf(':') + 1));
            }
        }
        PhoneTest.Contacts.numbers = numbers.toArray(new String[0]);
        Robolectric.setupContentProvider(PhoneTest.Contacts.class, ContactsContract.AUTHORITY);
        String[] latLon = System.getProperty("location", "").split(",");
        // The location is set only for exactly two comma-separated parts.
        if (latLon.length == 2) {
            AppDriver.location(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]));
        }
    }

    /** Another app shares the image (ACTION_SEND). */
    private void share(File image) {
        start(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image)), false);
    }

    /** An intent as another app receives it: its action and extras, an intent among them described the same way. */
    private static String describe(Intent intent) {
        StringBuilder out = new StringBuilder(String.valueOf(intent.getAction()));
        Bundle extras = intent.getExtras(); // a copy on each call
        // An intent without extras prints its action only.
        for (String key : extras == null ? new ArrayList<String>() : extras.keySet()) {
            Object value = extras.get(key);
            out.append(' ').append(key).append('=').append(value instanceof Intent ? "[" + describe((Intent) value) + "]"
                    : value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
        }
        return out.toString();
    }

    private Activity top() {
        // Throws on an empty stack, so callers check isEmpty first.
        return stack.get(stack.size() - 1).get();
    }

    /**
     * Opens the screen over the top one, which is paused and then stopped. NEW_TASK with CLEAR_TASK
     * closes every screen below; CLEAR_TOP closes the screen of that class and those above it. An
     * intent without a screen goes to the one of the app's screens whose intent filter takes it, or
     * else to another app.
     */
    @SuppressWarnings("unchecked")
    private void start(Intent intent, boolean forResult) {
        // An intent without a component is resolved against the app's intent filters.
        if (intent.getComponent() == null) {
            ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (target == null) {
                System.out.println("  (handed to another app: " + describe(intent) + ")");
                return;
            }
            intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        }
        // Screens from index from upward are closed. By default none are.
        int from = stack.size();
        int flags = intent.getFlags();
        // NEW_TASK together with CLEAR_TASK closes every screen.
        if ((flags & Intent.FLAG_ACTIVITY_NEW_TASK) != 0 && (flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            from = 0;
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            // The last screen of that class wins. With no match, nothing is closed.
            for (int i = 0; i < stack.size(); i++) {
                from = stack.get(i).get().getClass().getName().equals(intent.getComponent().getClassName()) ? i : from;
            }
        }
        // Same order as Android: the old top pauses, the new screen is created and resumed, then
        // the old top stops.
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause();
        }
        ActivityController<? extends Activity> opened;
        try {
            opened = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        } catch (ClassNotFoundException e) {
            System.out.println("  (no such screen: " + intent.getComponent().getClassName() + ")");
            return;
        }
        opened.setup();
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).stop();
        }
        // The just-stopped top is closed too when it lies at or above from.
        while (stack.size() > from) {
            stack.get(stack.size() - 1).get().finish();
            stack.remove(stack.size() - 1).destroy();
        }
        // Only starts for a result are recorded, keyed by the new screen.
        if (forResult) {
            requests.put(opened.get(), intent);
        }
        stack.add(opened);
    }

    /**
     * Follows what the app did: a screen it started opens on top; a screen that finished is closed,
     * and when it was the top one, its result reaches the screen below, which resumes.
     */
    private void sync() {
        // Repeats until a pass changes nothing, since each change may start or finish more
        // screens.
        for (boolean changed = true; changed && !stack.isEmpty(); ) {
            AppDriver.idle();
            ShadowActivity.IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
            changed = next != null;
            if (changed) {
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the same start, listed twice
                // startActivity records requestCode -1, so a code of 0 or more means the screen
                // was started for a result.
                start(next.intent, next.requestCode >= 0);
                continue; // what a finishing screen started opens before that screen closes
            }
            // Finishing screens below the top are destroyed without being resumed.
            for (int i = stack.size() - 2; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    stack.remove(i).destroy();
                }
            }
            // The finishing top pauses, the one below restarts, gets the result if one was
            // requested, and resumes. Only then is the top stopped and destroyed.
            if (top().isFinishing()) {
                ActivityController<? extends Activity> done = stack.remove(stack.size() - 1).pause();
                Intent request = requests.remove(done.get());
                if (!stack.isEmpty()) {
                    ActivityController<? extends Activity> below = stack.get(stack.size() - 1).restart();
                    if (request != null) {
                        shadowOf(below.get()).receiveResult(request, shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
                    }
                    below.resume();
                }
                done.stop().destroy();
                // Set so the loop checks the new top as well.
                changed = true;
            }
        }
    }

    /**
     * Lets time pass on the device's clock in small steps as it passes for real, for ms or until the
     * condition holds; each step follows the app's starts and finishes and draws a frame.
     */
    private void pass(long ms, BooleanSupplier until) {
        long start = System.nanoTime();
        for (long moved = 0; moved < ms && !stack.isEmpty() && !until.getAsBoolean(); ) {
            try {
                // Sleeps to the next 50 ms mark of real time, so device time keeps pace with the
                // clock. ms=120 moves in steps to 50, 100 and 120.
                Thread.sleep(Math.max(0, Math.min(moved + 50, ms) - (System.nanoTime() - start) / 1000000L));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Capped at ms, so the device never moves past the requested time.
            long now = Math.min(ms, (System.nanoTime() - start) / 1000000L);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - moved));
            moved = now;
            sync();
            if (!stack.isEmpty()) { // Robolectric draws no frames, and scrolls move on only when drawn
                View screen = top().getWindow().getDecorView();
                // createBitmap rejects a zero width or height, hence at least 1 pixel.
                screen.draw(new Canvas(Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888)));
            }
        }
    }

    /** The dialog showing on top of the top screen, or null. */
    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The newest dialog is checked first.
        for (int i = shown.size() - 1; i >= 0 && !stack.isEmpty(); i--) {
            Context owner = shown.get(i).getContext();
            // A dialog's context may wrap the activity (a theme wrapper, say), so it is unwrapped
            // to find the owner.
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            // Only a dialog still showing and owned by the top screen counts.
            if (shown.get(i).isShowing() && owner == top()) {
                return shown.get(i);
            }
        }
        return null;
    }

    private void tap(Activity screen, String target) {
        // getIdentifier returns 0 when the target is not an id name. The text is then matched
        // instead.
        int id = screen.getResources().getIdentifier(target, "id", screen.getPackageName());
        View v = null;
        // The dialog on top is searched before the screen.
        for (View root : new View[]{dialog() == null ? null : dialog().getWindow().getDecorView(),
                screen.getWindow().getDecorView()}) {
            if (root != null && v == null) {
                v = id != 0 ? root.findViewById(id) : null;
                // A view found by id counts only when it is shown.
                v = v != null && v.isShown() ? v : null;
                v = v != null ? v : AppDriver.find(root, t -> says(t, target));
                v = v != null ? v : scrollTo(root, target);
            }
        }
        // Walks up from the found view. Inside a list row it clicks the row's item; otherwise it
        // clicks the first clickable ancestor.
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                int position = list.getPositionForView(c);
                list.performItemClick(c, position, list.getItemIdAtPosition(position));
                return;
            }
            if (c.isClickable()) {
                c.performClick();
                return;
            }
        }
        System.out.println("  (nothing to tap: " + target + ")");
    }

    /** Scrolls a list under root to its row showing the text, as a finger would; returns that text's view, or null. */
    private static View scrollTo(View root, String target) {
        // The first view under root that is a list with an adapter.
        View list = AppDriver.find(root, l -> l instanceof AdapterView && ((AdapterView<?>) l).getAdapter() != null);
        if (list == null) {
            return null;
        }
        AdapterView<?> rows = (AdapterView<?>) list;
        for (int p = 0; p < rows.getAdapter().getCount(); p++) {
            // getView with no convertView builds a fresh row, so rows not yet on screen can be
            // checked.
            if (shows(rows.getAdapter().getView(p, null, (ViewGroup) list), target)) {
                // Selects the row, then lets 50 ms pass so the layout puts it on screen before
                // searching the list again.
                rows.setSelection(p);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return AppDriver.find(list, t -> says(t, target));
            }
        }
        return null;
    }

    /** Whether v is a text view with that text, or an icon with that description, in any case. */
    private static boolean says(View v, String text) {
        // A Button is a TextView, so its text counts. A ViewGroup's description is ignored.
        CharSequence said = v instanceof TextView ? ((TextView) v).getText() : v instanceof ViewGroup ? null : v.getContentDescription();
        return said != null && said.toString().equalsIgnoreCase(text);
    }

    /** Whether v or a view under it says the text, shown or not (a row not yet in its list). */
    private static boolean shows(View v, String text) {
        if (says(v, text)) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private void print() {
        if (stack.isEmpty()) {
            System.out.println("== (the app is closed) ==");
            return;
        }
        Activity screen = top();
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        for (String t : AppDriver.visibleTexts(screen)) {
            System.out.println("  " + t.replace("\n", "\n  "));
        }
        if (dialog() != null) {
            System.out.println("  -- dialog --");
            for (String t : AppDriver.visibleTexts(dialog().getWindow().getDecorView())) {
                System.out.println("  " + t);
            }
        }
        // Only a toast newer than the last one printed is shown.
        if (ShadowToast.shownToastCount() != toastsPrinted) {
            toastsPrinted = ShadowToast.shownToastCount();
            System.out.println("  (toast) " + ShadowToast.getTextOfLatestToast());
        }
    }
}
