/*
 * Exercises the settings screen reached from the camera pager: the account values it shows, the
 * screen each row opens, the logout and terminate dialogs, the notification switches, the
 * self-destruct timer, the policy pages and the password flows. Each test logs in through
 * AppDriver and reaches SettingScreen via settings(). It then compares what the screens show or
 * start with what the backend API returns for the same user. Several tests change server-side
 * state such as passwords, the timer or a whole account, so each acts on its own user.
 * forgotPassword restores the replaced password in a finally block.
 */
package com.jalvefen.Snapit;

import static com.jalvefen.Snapit.AppDriver.api;
import static com.jalvefen.Snapit.AppDriver.follow;
import static com.jalvefen.Snapit.AppDriver.loginAs;
import static com.jalvefen.Snapit.AppDriver.open;
import static com.jalvefen.Snapit.AppDriver.swipe;
import static com.jalvefen.Snapit.AppDriver.tap;
import static com.jalvefen.Snapit.AppDriver.tapRow;
import static com.jalvefen.Snapit.AppDriver.text;
import static com.jalvefen.Snapit.AppDriver.type;
import static com.jalvefen.Snapit.AppDriver.typeLogin;
import static com.jalvefen.Snapit.AppDriver.view;
import static com.jalvefen.Snapit.AppDriver.visibleTexts;
import static com.jalvefen.Snapit.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.jalvefen.Extras.CommonUrls;
import com.jalvefen.Snapit.AppDriver.Device;
import com.jalvefen.Utils.SessionManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The settings screen, its dialogs and the screens its rows open, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void settingsShowAccountAndRowsOpenScreens() throws Exception {
        Activity s = settings("tina");
        JSONObject data = api("getSettings", "UserId", "20").getJSONObject("Data");
        // The label adds " Second" only when the timer is exactly "1", otherwise " Seconds"; for
        // example, "5" shows "5 Seconds".
        String timer = data.getString("DestructingTimer");
        assertEquals("tina", text(s, "username_settings_value"));
        assertEquals("tina@snapit.test", text(s, "email_settings_value"));
        assertEquals(data.getString("PhoneNumber"), text(s, "mobilenumber_settings_value"));
        assertEquals(timer + (timer.equals("1") ? " Second" : " Seconds"), text(s, "self_destruction_timeout_settings_value"));

        String[][] rows = {{"rl_main_my_mobilenumber", "Change_MobileNumber"}, {"rl_main_my_password", "Change_Password"},
                {"rl_main_notification_sound", "Notification_Setting"}, {"rl_main_clear_chat", "Clear_Chat"},
                {"rl_main_privacy_policy", "Privacy_policy"}, {"rl_main_terms_of_service", "Terms_of_Service"},
                {"rl_main_blocked", "BlockedUsers"}, {"rl_main_self_destruction_timeout", "SelfDestructionTimeout"}};
        // Each row is tapped in turn and must start the named class. The last row opens the timer
        // screen, so after the loop opened holds that intent, which must carry the current
        // DestructingTimer.
        Intent opened = null;
        for (String[] row : rows) {
            tap(s, row[0]);
            opened = shadowOf(s).getNextStartedActivity();
            assertEquals(row[0], "com.jalvefen.Snapit." + row[1], opened.getComponent().getClassName());
        }
        assertEquals(timer, opened.getStringExtra("DestructingTimer"));

        // Support starts a chooser wrapping a message/rfc822 email intent. Once
        // checkActivities(true) makes unresolvable intents fail, the same tap must show the
        // no-email-client toast instead.
        tap(s, "rl_main_support");
        Intent chooser = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("support@snapit.test", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(s, "rl_main_support");
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutAsksThenClearsLoginGoesOfflineAndShowsLogin() throws Exception {
        Activity s = settings("tina");
        // sam's device messages tina: the stand-in reaches her socket while she is online and queues once she is not.
        try (Device sam = new Device("sam", "MessageRes")) {
            // sam's status for tina must reach "1" while she is connected, and this first wait
            // gets three times the usual timeout; after logout it must fall back to "0".
            waitFor(() -> "1".equals(sam.messageStatus("tina")), 3 * AppDriver.WAIT_MS);
            tap(s, "rl_main_logout");
            Dialog ask = ShadowDialog.getLatestDialog();
            assertTrue(visible(ask).contains("Do you want to log out?"));
            // Cancel closes the dialog and starts nothing.
            ask.findViewById(R.id.custom_rounded_textview_cancel).performClick();
            assertFalse(ask.isShowing());
            assertNull(shadowOf(s).peekNextStartedActivity());

            tap(s, "rl_main_logout");
            // Confirming starts Splash with NEW_TASK and CLEAR_TASK, replacing the back stack.
            // Following it must reach the login screen, with the session flag stored as the string
            // "False".
            ShadowDialog.getLatestDialog().findViewById(R.id.custom_rounded_textview_Logout).performClick();
            Intent splash = shadowOf(s).peekNextStartedActivity();
            assertEquals(Splash.class.getName(), splash.getComponent().getClassName());
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, splash.getFlags());
            assertTrue(follow(s) instanceof LoginScreen);
            assertEquals("False", new SessionManager(s).isLogin());
            waitFor(() -> "0".equals(sam.messageStatus("tina")));
        }
    }

    @Test
    public void terminatedAccountIsGoneAndCannotLogIn() throws Exception {
        Activity s = settings("rose");
        tap(s, "rl_main_terminamte_account");
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(visible(ask).containsAll(List.of("Terminate account",
                "Your account and all your snaps will be deleted. Are you sure?")));
        // Answering no keeps the account, so a direct Login call still returns errorFlag "0".
        ask.findViewById(R.id.custom_rounded_textview_no).performClick();
        assertFalse(ask.isShowing());
        assertEquals("0", login("rose", "rosepass1").getString("errorFlag"));

        tap(s, "rl_main_terminamte_account");
        // Yes eventually starts an activity that leads to login. After that, the old credentials
        // fail with a toast, and getSettings reports the user as unknown.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_rounded_textview_yes).performClick();
        waitFor(() -> shadowOf(s).peekNextStartedActivity() != null);
        Activity login = follow(s);
        assertTrue(login instanceof LoginScreen);
        typeLogin(login, "rose", "rosepass1");
        waitFor(() -> "Invalid username or password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Unknown user", api("getSettings", "UserId", "18").getString("Message"));
    }

    @Test
    public void notificationSwitchesShowTheSessionAndKeepTaps() {
        Activity s = settings("tina");
        Activity n = open(s, "rl_main_notification_sound");
        // On first open only the enable switch's plus icon shows, and every option's icons are
        // GONE while notifications are off.
        assertShown(n, "enable_notification_plus_icon");
        for (String option : new String[]{"wake_screen", "blink_led", "vibrate", "sound"}) {
            assertEquals(View.GONE, view(n, option + "_plus_icon").getVisibility());
            assertEquals(View.GONE, view(n, option + "_tick_icon").getVisibility());
        }
        // Turns notifications on, turns vibrate on, and turns sound on then off again.
        tap(n, "enable_notification_plus_icon");
        assertEquals("Enable Notification setting updated", ShadowToast.getTextOfLatestToast());
        tap(n, "vibrate_plus_icon");
        tap(n, "sound_plus_icon");
        tap(n, "sound_tick_icon");

        // Reopening must show the saved choices: enabled, vibrate ticked, sound back to plus after
        // its two taps, and the untouched options showing plus.
        n = open(s, "rl_main_notification_sound");
        assertShown(n, "enable_notification_tick_icon", "vibrate_tick_icon", "sound_plus_icon", "wake_screen_plus_icon",
                "blink_led_plus_icon");
        // Turning notifications off hides the options again; turning them back on restores vibrate
        // and sound as they were, so disabling does not erase those choices.
        tap(n, "enable_notification_tick_icon");
        n = open(s, "rl_main_notification_sound");
        assertShown(n, "enable_notification_plus_icon");
        assertEquals(View.GONE, view(n, "vibrate_tick_icon").getVisibility());
        tap(n, "enable_notification_plus_icon");
        assertShown(n, "vibrate_tick_icon", "sound_plus_icon");
    }

    @Test
    public void selfDestructTimeoutSendsTheChoice() throws Exception {
        Activity pager = loginAs("tina");
        Activity s = settings(pager);
        int current = Integer.parseInt(text(s, "self_destruction_timeout_settings_value").split(" ")[0]);
        // The pick always differs from the current value: 7, or 3 when the timer is already 7.
        int pick = current == 7 ? 3 : 7;
        Activity t = open(s, "rl_main_self_destruction_timeout");
        ListView list = view(t, "Listview_self_destruction_timeout");
        // There are 11 rows, and each row index equals its seconds, so row 10 reads "10 Seconds"
        // and the checked row equals the current timer.
        assertEquals(11, list.getAdapter().getCount());
        assertEquals("10 Seconds", list.getAdapter().getItem(10));
        assertEquals(current, list.getCheckedItemPosition());
        // Tapping a row saves it and finishes the screen; both the server and a freshly opened
        // settings screen must then show the new value.
        tapRow(list, pick);
        waitFor(t::isFinishing);
        assertEquals("Settings updated", ShadowToast.getTextOfLatestToast());
        assertEquals(String.valueOf(pick), api("getSettings", "UserId", "20")
                .getJSONObject("Data").getString("DestructingTimer"));
        Activity again = settings(pager);
        assertEquals(pick + " Seconds", text(again, "self_destruction_timeout_settings_value"));
        // Opened without the DestructingTimer extra, the list must check no row.
        ListView bare = view(open(new Intent(again, SelfDestructionTimeout.class)), "Listview_self_destruction_timeout");
        assertEquals(ListView.INVALID_POSITION, bare.getCheckedItemPosition());
    }

    @Test
    public void privacyAndTermsLoadTheStandInPages() throws Exception {
        Activity s = settings("tina");
        String[][] pages = {{"rl_main_privacy_policy", "Privacy Policy"}, {"rl_main_terms_of_service", "Terms of Service"}};
        for (String[] page : pages) {
            Activity p = open(s, page[0]);
            assertEquals(page[1], text(p, "tv_privacy_policy"));
            WebView web = view(p, "webview_privacy_policy");
            String url = shadowOf(web).getLastLoadedUrl();
            // Each page takes its title and URL from the activity's resources. The URL is then
            // fetched directly and must answer 200 with text naming the page.
            assertEquals(p.getString(page[1].startsWith("P") ? R.string.privacy_policy__url : R.string.terms_of_service__url), url);
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = c.getInputStream()) {
                assertEquals(200, c.getResponseCode());
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Snapit " + page[1]));
            }
            // The progress bar stays visible until the WebViewClient's onPageFinished hides it.
            View progress = view(p, "progressBar_privacy_policy");
            assertEquals(View.VISIBLE, progress.getVisibility());
            shadowOf(web).getWebViewClient().onPageFinished(web, url);
            assertEquals(View.GONE, progress.getVisibility());
            // A link to another page on the same host must be handled by the client (returning
            // true), loaded into the WebView and shown with progress again.
            String link = CommonUrls.commonUrl.replace("/api/", "/pages/terms");
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
            assertEquals(View.VISIBLE, progress.getVisibility());
            assertEquals(link, shadowOf(web).getLastLoadedUrl());
        }
    }

    @Test
    public void changePasswordChecksTheOldOneAndTheRulesThenStoresTheNew() throws Exception {
        Activity s = settings("sam");
        Activity c = open(s, "rl_main_my_password");
        // With the field empty, Continue only toasts. A wrong old password keeps the screen, with
        // the button still reading Continue and no activity started.
        tap(c, "myImv_text_change_password");
        assertEquals("Password field must not be empty.", ShadowToast.getTextOfLatestToast());
        type(c, "change_passWord", "sampass2");
        tap(c, "myImv_text_change_password");
        waitFor(() -> "Old password is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Continue", text(c, "myImv_text_change_password"));
        assertNull(shadowOf(c).peekNextStartedActivity());

        Activity r = reset(c, "sampass1");
        // Rules are checked on the keyboard's next action: four characters are too short, and
        // "sampass9" lacks the upper-case letter and symbol, while "Sam@pass2" passes every rule.
        assertEquals("Password must contain at least 7 characters.", newPassword(r, "Sa@1"));
        assertEquals("Password must contain a digit, a lower-case letter, an upper-case letter and one of @ # $ %.",
                newPassword(r, "sampass9"));
        assertNull(newPassword(r, "Sam@pass2"));
        // Save shows only while the confirmation matches the new password. Changing the new
        // password afterwards hides Save until the confirmation is retyped to match.
        View save = view(r, "myImv_text_reset_password");
        type(r, "reset_confirm_passWord", "Sam@pass3");
        assertEquals("Passwords do not match.", popup());
        assertEquals(View.GONE, save.getVisibility());
        type(r, "reset_confirm_passWord", "Sam@pass2");
        assertEquals(View.VISIBLE, save.getVisibility());
        assertNull(newPassword(r, "Sam@pass4"));
        assertEquals(View.GONE, save.getVisibility());
        type(r, "reset_confirm_passWord", "Sam@pass4");
        // Saving toasts success and starts the next screen. Afterwards Login returns errorFlag "0"
        // for the new password and "1" for the old one.
        tap(r, "myImv_text_reset_password");
        waitFor(() -> shadowOf(r).peekNextStartedActivity() != null);
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("0", login("sam", "Sam@pass4").getString("errorFlag"));
        assertEquals("1", login("sam", "sampass1").getString("errorFlag"));

        // Back on settings, a reset whose new password equals the current one is refused.
        Activity back = follow(r);
        assertTrue(back instanceof SettingScreen);
        Activity r2 = reset(open(back, "rl_main_my_password"), "Sam@pass4");
        assertEquals("New password must be different from the old password.", newPassword(r2, "Sam@pass4"));
    }

    @Test
    public void forgotPasswordAsksTheStandInAndShowsItsMessage() throws Exception {
        Activity s = settings("tina");
        Activity c = open(s, "rl_main_my_password");
        Activity f = open(c, "change_passWord_ForgotPassword");
        assertTrue(f instanceof Forget_Password);
        // An empty username only toasts. With a username, the screen finishes and the toast
        // carries the generated password after a fixed prefix, which is cut off so that it can be
        // used to log in.
        tap(f, "forget_password_button");
        assertEquals("Please enter your username.", ShadowToast.getTextOfLatestToast());
        type(f, "forget_password_username", "tina");
        tap(f, "forget_password_button");
        waitFor(f::isFinishing);
        String message = ShadowToast.getTextOfLatestToast();
        assertTrue(message, message.startsWith("Your new password is: "));
        String fresh = message.substring("Your new password is: ".length());
        try {
            assertEquals("0", login("tina", fresh).getString("errorFlag"));
            assertEquals("1", login("tina", "tinapass1").getString("errorFlag"));
        } finally {
            // Restores the password this test replaced, even when an assertion above fails.
            api("ChangePassword", "UserId", "20", "OldPass", fresh, "NewPass", "tinapass1");
        }
    }

    /** Logs in, swipes up to the profile panel and taps its settings icon; returns SettingScreen once filled. */
    private static Activity settings(String user) {
        return settings(loginAs(user));
    }

    private static Activity settings(Activity pager) {
        // After the swipe, the profile list must sit at the top (Y within one pixel of 0) before
        // its settings icon is tapped.
        swipe(view(pager, "scroller_layout"), -1);
        assertEquals(0f, view(pager, "scrollable_list_layout").getY(), 1f);
        Activity s = open(pager, "camera_scrollview_setting_imageview");
        assertTrue(s instanceof SettingScreen);
        // Waiting for a non-empty username means the account data has loaded before callers read
        // the other values.
        waitFor(() -> text(s, "username_settings_value").length() > 0);
        return s;
    }

    /** Types the old password on Change_Password and continues to Reset_Password. */
    private static Activity reset(Activity change, String old) {
        type(change, "change_passWord", old);
        Activity r = open(change, "myImv_text_change_password");
        assertTrue(r instanceof Reset_Password);
        return r;
    }

    /** Types a new password and presses the keyboard's next key; returns the popup it caused, or null. */
    private static String newPassword(Activity r, String password) {
        // Text is set directly, then IME_ACTION_NEXT is fired, which is where the screen checks
        // the rules.
        EditText field = view(r, "reset_new_passWord");
        field.setText(password);
        field.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        return popup();
    }

    /**
     * Returns null when no alert was shown or the latest one is already dismissed. Dismissing
     * before returning means each call sees only a popup raised since the previous call.
     */
    private static String popup() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (d == null || !d.isShowing()) {
            return null;
        }
        d.dismiss();
        return shadowOf(d).getMessage().toString();
    }

    private static List<String> visible(Dialog d) {
        // Reads text from the dialog's whole decor view, so the title and message both count.
        return visibleTexts(d.getWindow().getDecorView());
    }

    private static void assertShown(Activity a, String... ids) {
        for (String id : ids) {
            // The id is the failure message, so an assertion names the view that was not visible.
            assertEquals(id, View.VISIBLE, view(a, id).getVisibility());
        }
    }

    private static JSONObject login(String user, String password) {
        // Calls the Login API directly, bypassing the UI; tests read errorFlag "0" as accepted and
        // "1" as refused.
        return api("Login", "Username", user, "Password", password);
    }
}
