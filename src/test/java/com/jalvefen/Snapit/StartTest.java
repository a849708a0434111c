/*
 * Robolectric tests that drive the app through AppDriver from a cold launch to login, and check
 * which screen opens, what SessionManager stores and which toast shows. Each test gets its
 * Activity from AppDriver.launch or AppDriver.loginAs, then inspects it through Robolectric's
 * shadows and ShadowToast.
 */
package com.jalvefen.Snapit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.jalvefen.Utils.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Start and log in, from the launcher against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void loggedOutStartOpensLogin() {
        assertTrue(AppDriver.launch() instanceof LoginScreen);
    }

    @Test
    public void goodLoginStoresSessionAndOpensCameraPage() {
        Activity screen = AppDriver.loginAs("alice");
        assertTrue(screen instanceof MainCameraViewWithPager);
        // After a good login the pager should sit on page index 1.
        assertEquals(1, MainCameraViewWithPager.viewPager.getCurrentItem());
        SessionManager session = new SessionManager(screen);
        assertEquals("True", session.isLogin());
        assertEquals("alice", session.isUsername());
        // The backend numbers accounts from 1 in the order of its account file, so this test
        // expects alice on the first account row.
        assertEquals("1", session.isUserId());

        // Started again, the launcher goes straight to the camera pager.
        assertTrue(AppDriver.launch() instanceof MainCameraViewWithPager);
    }

    @Test
    public void wrongPasswordShowsMessageAndStoresNothing() {
        Activity login = AppDriver.launch();
        AppDriver.typeLogin(login, "bob", "wrong");
        // The login reply comes back asynchronously, so the test polls for the toast instead of
        // reading it at once.
        AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
        // SessionManager gives an empty string, not null, when no login was stored.
        assertEquals("", new SessionManager(login).isLogin());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void emptyFieldSendsNothing() {
        Activity login = AppDriver.launch();
        AppDriver.type(login, "login_username", "bob");
        AppDriver.tap(login, "login_button");
        // Robolectric clears shown toasts between tests, so a count of exactly one means a single
        // message and no further reply.
        assertEquals(1, ShadowToast.shownToastCount());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
