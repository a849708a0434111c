/*
 * Drives the friend screens end to end as carol through AppDriver, checking what the screens show
 * and, through direct api calls, what the server then records. Each test first calls link to put
 * the friend and block links it relies on into a known state, whatever earlier calls left. It then
 * logs in, opens a screen by tapping named views, and uses waitFor on asynchronous answers before
 * it asserts. The helpers look up view ids by name at runtime, check icon visibility inside list
 * rows and read the latest dialog, so dialogView has to be called after the step that shows that
 * dialog.
 */
package com.jalvefen.Snapit;

import static com.jalvefen.Snapit.AppDriver.api;
import static com.jalvefen.Snapit.AppDriver.friends;
import static com.jalvefen.Snapit.AppDriver.idle;
import static com.jalvefen.Snapit.AppDriver.loginAs;
import static com.jalvefen.Snapit.AppDriver.open;
import static com.jalvefen.Snapit.AppDriver.row;
import static com.jalvefen.Snapit.AppDriver.tap;
import static com.jalvefen.Snapit.AppDriver.text;
import static com.jalvefen.Snapit.AppDriver.type;
import static com.jalvefen.Snapit.AppDriver.userNames;
import static com.jalvefen.Snapit.AppDriver.view;
import static com.jalvefen.Snapit.AppDriver.visibleTexts;
import static com.jalvefen.Snapit.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalvefen.Utils.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Add by username, added me, nearby, my friends, blocked users; carol is the app's user. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

    /**
     * User ids sent as UserId and as the other-user keys; the assertions expect them to appear as
     * carol, dave, erin, nick and olga.
     */
    private static final String CAROL = "3", DAVE = "4", ERIN = "5", NICK = "14", OLGA = "15";

    @Test
    public void addByUsernameShowsPlusOrTickAndFollowsTheAnswer() {
        // Unblocking both users, then dropping dave and adding erin, fixes the two icon states the
        // search checks: a tick for erin and a plus for dave.
        link("unblockUser", CAROL, DAVE);
        link("unblockUser", CAROL, ERIN);
        link("removeFriend", CAROL, DAVE);
        link("addFriend", CAROL, ERIN);
        Activity add = open(loginAs("carol"), "profile_add_friend_relativelayout");
        tap(add, "rltv_addfriend_Below");
        // next consumes the started intent without opening it, so each lower row is checked
        // against exactly the activity it launched.
        assertEquals(Verification_Number.class.getName(), next(add).getComponent().getClassName());
        tap(add, "rltv_addnearBy_Below");
        assertEquals(AddNearBy.class.getName(), next(add).getComponent().getClassName());

        // Before anything is typed, the search screen shows carol's own username.
        Activity search = open(add, "rltv_addfriend_Top");
        assertEquals("carol", text(search, "snapit_username_textview"));
        type(search, "editText_add_snapituser", "erin");
        // The search answer arrives asynchronously, so the row is read only once it exists.
        waitFor(() -> row(search, "erin") != null);
        assertTrue(shown(row(search, "erin"), "address_book_adapter_tick_icon"));
        type(search, "editText_add_snapituser", "dave");
        waitFor(() -> row(search, "dave") != null);
        View dave = row(search, "dave");
        assertTrue(shown(dave, "address_book_adapter_plus_icon"));

        // addThenRemove leaves dave as not a friend with the plus shown, which is the state the
        // failure check below starts from.
        addThenRemove(dave, "dave");

        // A failed answer puts the icon back as it was and shows the server's message.
        click(dave, "address_book_adapter_plus_icon");
        // The link is then removed on the server behind the app's back, so the tick's remove
        // request is answered with a failure while the row still shows the tick.
        waitFor(() -> shown(dave, "address_book_adapter_tick_icon"));
        link("removeFriend", CAROL, DAVE);
        click(dave, "address_book_adapter_tick_icon");
        waitFor(() -> "This user is not your friend".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shown(dave, "address_book_adapter_tick_icon"));

        // A name with no match shows the empty text and drops the row, and an emptied field shows
        // carol's own name again.
        type(search, "editText_add_snapituser", "zzz");
        waitFor(() -> view(search, "snapit_empty_textview").isShown());
        assertNull(row(search, "dave"));
        type(search, "editText_add_snapituser", "");
        assertTrue(visibleTexts(search).contains("carol"));
        // Tapping the transparent area closes the add screen.
        tap(add, "rltv_transparent_add");
        assertTrue(add.isFinishing());
    }

    @Test
    public void addedMeListsWhoAddedMeWithAddBack() {
        // Removing each of these users' links to carol, and carol's link to nick, leaves the
        // added-me list empty.
        for (String u : new String[]{DAVE, ERIN, NICK, OLGA}) {
            link("removeFriend", u, CAROL);
        }
        link("removeFriend", CAROL, NICK);
        Activity added = open(loginAs("carol"), "profile_add_me_relativelayout");
        waitFor(() -> !view(added, "added_me_progressbar").isShown());
        assertTrue(visibleTexts(added).contains("Nobody has added you yet"));

        // nick adds carol on the server, and the refresh icon has to fetch that without the screen
        // being reopened.
        link("addFriend", NICK, CAROL);
        tap(added, "igv_activity_added_me_refresh_icon");
        waitFor(() -> row(added, "nick") != null);
        View nick = row(added, "nick");
        // carol has not added nick back, so his row offers the plus.
        assertTrue(shown(nick, "address_book_adapter_plus_icon"));
        addThenRemove(nick, "nick");
    }

    @Test
    public void nearbyAsksConsentThenListsUsersNearTheDevice() {
        // olga is given a location 0.01 degrees of latitude north of… rather, south of carol's
        // device position set below, on the same longitude.
        link("unblockUser", CAROL, OLGA);
        link("removeFriend", CAROL, OLGA);
        api("nearByUsers", "UserId", OLGA, "Latitude", "52.52", "Longitude", "13.405");
        Activity pager = loginAs("carol");
        AppDriver.location(52.53, 13.405);
        Activity add = open(pager, "profile_add_friend_relativelayout");

        // Refusing the consent dialog finishes the screen without storing a latitude in the
        // session.
        Activity refused = open(add, "rltv_addnearBy_Below");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(refused.isFinishing());
        assertEquals("", new SessionManager(pager).Latitude());

        // Accepting consent stores the device's latitude, 52.53, in the session and lists nearby
        // users.
        Activity nearby = open(add, "rltv_addnearBy_Below");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        waitFor(() -> row(nearby, "olga") != null);
        assertEquals("52.53", new SessionManager(pager).Latitude());
        View olga = row(nearby, "olga");
        // The row joins name and distance on two lines: 52.53 minus 52.52 is 0.01 degrees of
        // latitude, about 1.11 km, which is shown as 1.1 km.
        assertEquals("olga\n1.1 km", ((TextView) olga.findViewById(id("address_book_adapter_textview"))).getText().toString());
        click(olga, "address_book_adapter_plus_icon");
        waitFor(() -> shown(olga, "address_book_adapter_tick_icon"));
        assertTrue(friends(CAROL).contains("olga"));
    }

    @Test
    public void myFriendsSortedWithHeadersSearchRemoveAndBlock() {
        // Unblocking and then adding dave, erin and nick, and dropping olga, gives exactly three
        // friends for the list.
        for (String u : new String[]{DAVE, ERIN, NICK}) {
            link("unblockUser", CAROL, u);
            link("addFriend", CAROL, u);
        }
        link("removeFriend", CAROL, OLGA);
        Activity my = open(loginAs("carol"), "profile_my_friend_relativelayout");
        waitFor(() -> row(my, "nick") != null);
        // The sticky list draws a one-letter header per initial, so d, e and n are present;
        // removing one-letter texts leaves the names in sorted order.
        List<String> texts = visibleTexts(view(my, "my_friends_stickyList"));
        assertTrue(texts.toString(), texts.containsAll(List.of("d", "e", "n")));
        texts.removeIf(t -> t.length() == 1);
        assertEquals(List.of("dave", "erin", "nick"), texts);

        // The search filters the list; a filtered row's dialog is that friend's.
        tap(my, "igv_activity_my_friends_search_icon");
        // The filter keeps names that start with the text in any case: "N" keeps nick and drops
        // erin even though erin contains an n.
        type(my, "editText_my_friend", "N");
        waitFor(() -> row(my, "dave") == null);
        assertNull(row(my, "erin"));
        row(my, "nick").performClick();
        assertEquals("nick", ((TextView) dialogView("custom_alert_dialog_snapit_username")).getText().toString());
        dialogView("my_friends_camera_icon").performClick();
        Intent camera = next(my);
        assertEquals(FriendsCamera.class.getName(), camera.getComponent().getClassName());
        // The camera intent carries nick's id, 14, which shows that the dialog belongs to the
        // filtered row and not to whatever sat at that position in the full list.
        assertEquals("14", camera.getStringExtra("friend_Id"));
        type(my, "editText_my_friend", "");
        waitFor(() -> row(my, "dave") != null);

        // Removing through the settings dialog keeps the row in the list but switches it to the
        // plus icon.
        View dave = row(my, "dave");
        dave.performClick();
        dialogView("my_friends_setting_icon").performClick();
        dialogView("custom_rounded_textview_myfriend_remove").performClick();
        waitFor(() -> shown(dave, "my_friend_adapter_plus_icon"));
        assertFalse(friends(CAROL).contains("dave"));
        // Re-adding is complete only when both the plus and the row's progress bar are hidden.
        click(dave, "my_friend_adapter_plus_icon");
        waitFor(() -> !shown(dave, "my_friend_adapter_plus_icon") && !shown(dave, "my_friend_adapter_progressbar"));
        assertTrue(friends(CAROL).contains("dave"));

        // Blocking asks first, then the friend leaves the (filtered) list, the friends and the search.
        type(my, "editText_my_friend", "e");
        // "e" keeps erin and drops dave, because dave contains an e but does not start with one.
        waitFor(() -> row(my, "dave") == null);
        row(my, "erin").performClick();
        dialogView("my_friends_setting_icon").performClick();
        dialogView("custom_rounded_textview_myfriend_block").performClick();
        // The block confirmation names the user with a question mark before anything is sent.
        assertEquals("erin?", ((TextView) dialogView("custom_rounded_text_blocked_users")).getText().toString());
        dialogView("custom_rounded_textview_yes").performClick();
        waitFor(() -> row(my, "erin") == null);
        type(my, "editText_my_friend", "");
        waitFor(() -> row(my, "nick") != null);
        assertNull(row(my, "erin"));
        // After the block, erin is gone from the friends list, appears in the blocked list and is
        // no longer found by the username search.
        assertEquals(List.of("dave", "nick"), friends(CAROL));
        assertEquals(List.of("erin"), userNames(api("getBlockedUsers", "UserId", CAROL).optJSONObject("Data").optJSONArray("BlockedUsers")));
        assertEquals(0, api("searchByUsername", "UserId", CAROL, "SearchName", "erin").optJSONArray("data").length());

        // A refresh while searching searches the new list.
        type(my, "editText_my_friend", "n");
        // With "n" as the filter only nick remains; he is removed on the server and the refresh
        // must apply the filter to the new list rather than show the full one.
        waitFor(() -> row(my, "dave") == null);
        link("removeFriend", CAROL, NICK);
        tap(my, "igv_activity_my_friends_refresh_icon");
        waitFor(() -> row(my, "nick") == null);
    }

    @Test
    public void blockedUsersListsAndUnblocks() {
        // Only olga and nick are blocked, so the blocked screen has exactly two rows to clear.
        for (String u : new String[]{DAVE, ERIN, NICK}) {
            link("unblockUser", CAROL, u);
        }
        link("blockUser", CAROL, OLGA);
        link("blockUser", CAROL, NICK);
        Activity settings = open(loginAs("carol"), "camera_scrollview_setting_imageview");
        Activity blocked = open(settings, "rl_main_blocked");
        waitFor(() -> row(blocked, "nick") != null);
        // Both confirmed before the first answer comes.
        for (View row : new View[]{row(blocked, "olga"), row(blocked, "nick")}) {
            // The latest dialog is the confirmation this row's cancel icon just opened, so each
            // yes answers its own row.
            row.findViewById(id("blocked_users_adapter_cancel_icon")).performClick();
            ShadowDialog.getLatestDialog().findViewById(id("custom_rounded_textview_yes")).performClick();
        }
        // Both rows must disappear even though the second request was sent while the first was
        // outstanding.
        waitFor(() -> row(blocked, "olga") == null && row(blocked, "nick") == null);
        assertEquals(0, api("getBlockedUsers", "UserId", CAROL).optJSONObject("Data").optJSONArray("BlockedUsers").length());

        // Reopening the screen with nobody blocked shows the empty message instead of a list.
        Activity none = open(settings, "rl_main_blocked");
        waitFor(() -> view(none, "snapit_blocked_users_textview").isShown());
        assertTrue(visibleTexts(none).contains("You have not blocked anyone"));
    }

    /**
     * Takes and removes the next intent started from the activity, and fails at once when there is
     * none.
     */
    private static Intent next(Activity from) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertTrue("nothing started", i != null);
        return i;
    }

    /**
     * Resolves an id name in the app's package; getIdentifier returns 0 for an unknown name, so
     * the lookups that follow find no view.
     */
    private static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.jalvefen.Snapit");
    }

    /**
     * Checks only the view's own visibility, not its parents', so an icon in an off-screen row
     * still counts as shown.
     */
    private static boolean shown(View row, String idName) {
        return row.findViewById(id(idName)).getVisibility() == View.VISIBLE;
    }

    /**
     * idle runs the main-thread work the click posts before the caller goes on.
     */
    private static void click(View row, String idName) {
        row.findViewById(id(idName)).performClick();
        idle();
    }

    /** The row's plus icon makes carol the user's friend (tick shown, also once the row is bound anew), its tick undoes it (plus shown). */
    private static void addThenRemove(View row, String name) {
        // Beyond the live row, the adapter is asked to build this position again from scratch, so
        // the tick has to come from the adapter's data and not only from the old view's state.
        click(row, "address_book_adapter_plus_icon");
        waitFor(() -> shown(row, "address_book_adapter_tick_icon"));
        assertTrue(friends(CAROL).contains(name));
        ListView list = (ListView) row.getParent();
        assertTrue(shown(list.getAdapter().getView(list.getPositionForView(row), null, list), "address_book_adapter_tick_icon"));
        click(row, "address_book_adapter_tick_icon");
        waitFor(() -> shown(row, "address_book_adapter_plus_icon"));
        assertFalse(friends(CAROL).contains(name));
    }

    /**
     * Idles first so that a dialog shown by a posted task exists before the latest dialog is read.
     */
    private static View dialogView(String idName) {
        idle();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("dialog not showing", d != null && d.isShowing());
        View v = d.findViewById(id(idName));
        assertTrue("no " + idName + " in the dialog", v != null);
        return v;
    }

    /** A friend endpoint as the user's own device would send it. */
    private static void link(String name, String user, String other) {
        // Picks the other-user key by endpoint: blockUser uses BlockUserId, unblockUser uses
        // BlockedUserId, and every other name uses FriendUserId; link("blockUser", "3", "15")
        // sends UserId 3 and BlockUserId 15.
        String key = name.equals("blockUser") ? "BlockUserId" : name.equals("unblockUser") ? "BlockedUserId" : "FriendUserId";
        api(name, "UserId", user, key, other);
    }
}
