package com.jalvefen.Snapit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app from its launcher under Robolectric and prints each screen reached with its
 * visible texts, the dialog on top of it and a new toast. Steps come from -Dsteps, separated
 * by ';': "type ID TEXT", "tap ID-or-TEXT" (in the dialog on top first), "swipe up|down ID",
 * "back". Not part of the test run: README's start command runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.DeviceCamera.class)
public class AppConsole {

    private static int toastsPrinted;

    @Test
    public void run() {
        Activity screen = AppDriver.launch();
        print(screen);
        for (String step : System.getProperty("steps", "").split(";")) {
            String[] w = step.trim().split(" ", 3);
            if (w[0].isEmpty()) {
                continue;
            }
            System.out.println("> " + step.trim());
            int toasts = ShadowToast.shownToastCount();
            Dialog dialog = dialog();
            if (w[0].equals("type")) {
                AppDriver.type(screen, w[1], w.length > 2 ? w[2] : "");
            } else if (w[0].equals("tap")) {
                tap(screen, step.trim().substring(4));
            } else if (w[0].equals("swipe")) {
                AppDriver.swipe(AppDriver.view(screen, w[2]), w[1].equals("up") ? -1 : 1);
            } else if (w[0].equals("back")) {
                screen.onBackPressed();
            }
            Activity from = screen;
            try {
                AppDriver.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null || from.isFinishing()
                        || ShadowToast.shownToastCount() != toasts || dialog() != dialog, 10000);
            } catch (AssertionError stayed) {
                // nothing new came up: the step kept the user on this screen
            }
            screen = AppDriver.follow(screen);
            print(screen);
        }
    }

    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    private static void tap(Activity screen, String target) {
        int id = screen.getResources().getIdentifier(target, "id", screen.getPackageName());
        View v = null;
        for (View root : new View[]{dialog() == null ? null : dialog().getWindow().getDecorView(),
                screen.getWindow().getDecorView()}) {
            if (root != null && v == null) {
                v = id != 0 ? root.findViewById(id) : null;
                v = v != null ? v : AppDriver.find(root, t -> t instanceof TextView
                        && ((TextView) t).getText().toString().equalsIgnoreCase(target));
            }
        }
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

    private static void print(Activity screen) {
        AppDriver.idle();
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        for (String t : AppDriver.visibleTexts(screen)) {
            System.out.println("  " + t);
        }
        if (dialog() != null) {
            System.out.println("  -- dialog --");
            for (String t : AppDriver.visibleTexts(dialog().getWindow().getDecorView())) {
                System.out.println("  " + t);
            }
        }
        if (ShadowToast.shownToastCount() != toastsPrinted) {
            toastsPrinted = ShadowToast.shownToastCount();
            System.out.println("  (toast) " + ShadowToast.getTextOfLatestToast());
        }
    }
}
