package com.jalvefen.Snapit;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app from its launcher under Robolectric and prints each screen reached with its
 * visible texts. Steps come from -Dsteps, separated by ';': "type ID TEXT", "tap ID", "back".
 * Not part of the test run: README's start command runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppConsole {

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
            if (w[0].equals("type")) {
                AppDriver.type(screen, w[1], w.length > 2 ? w[2] : "");
            } else if (w[0].equals("tap")) {
                AppDriver.tap(screen, w[1]);
                try {
                    Activity from = screen;
                    AppDriver.waitFor(() -> org.robolectric.Shadows.shadowOf(from).peekNextStartedActivity() != null
                            || from.isFinishing(), 5000);
                } catch (AssertionError stayed) {
                    // the tap kept the user on this screen
                }
            } else if (w[0].equals("back")) {
                screen.onBackPressed();
            }
            screen = AppDriver.follow(screen);
            print(screen);
        }
    }

    private static void print(Activity screen) {
        AppDriver.idle();
        System.out.println("== " + screen.getClass().getSimpleName() + " ==");
        for (String t : AppDriver.visibleTexts(screen.getWindow().getDecorView())) {
            System.out.println("  " + t);
        }
    }
}
