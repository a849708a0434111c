/*
 * Covers phone verification from the add-friend screen, the address book that matches device
 * contacts to users, and changing the number from settings. Contacts is a content provider whose
 * numbers each test sets before registering it, and it answers every query with those numbers.
 * requestCode types a number, confirms the dialog and reads the code back from the toast; the
 * tests then submit that code, or a code guaranteed to differ from it. phoneOf reads the number
 * the server stored, so each test checks the session and the server side by side.
 */
package com.jalvefen.Snapit;

import static com.jalvefen.Snapit.AppDriver.api;
import static com.jalvefen.Snapit.AppDriver.friends;
import static com.jalvefen.Snapit.AppDriver.idle;
import static com.jalvefen.Snapit.AppDriver.loginAs;
import static com.jalvefen.Snapit.AppDriver.open;
import static com.jalvefen.Snapit.AppDriver.tap;
import static com.jalvefen.Snapit.AppDriver.text;
import static com.jalvefen.Snapit.AppDriver.type;
import static com.jalvefen.Snapit.AppDriver.view;
import static com.jalvefen.Snapit.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalvefen.Utils.SessionManager;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Verify the phone, the address book, change the mobile number, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PhoneTest {

    /** The device's contacts: phone numbers only, as AddressBook reads them. */
    public static class Contacts extends ContentProvider {
        /**
         * Static, so a test can set the numbers before Robolectric creates the provider; query
         * ignores the uri, projection and selection and returns one NUMBER column with a row per
         * entry.
         */
        static String[] numbers = {};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (String n : numbers) {
                c.addRow(new Object[]{n});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void verifyNumberOpensAddressBookAndIsRemembered() {
        // Without a verified number, the address-book row opens the verification screen instead of
        // the address book.
        Activity addFriend = open(loginAs("ivan"), "profile_add_friend_relativelayout");
        Activity verify = open(addFriend, "rltv_addfriend_Below");
        assertTrue(verify instanceof Verification_Number);
        chooseCountry(verify, "United Kingdom");
        assertEquals("United Kingdom", text(verify, "choose_country"));
        String code = requestCode(verify, "7700900009");

        // The resend button counts down 60 s, then sends resend; the code stays the one told.
        View resend = view(verify, "myImv_text_Verify_again");
        // Two seconds into the 60 s countdown the button is disabled and the label reads "Resend
        // code 5…", with about 58 s left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(resend.isEnabled());
        assertTrue(text(verify, "myImv_text_Verify_again").startsWith("Resend code 5"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // After 62 s in all, the countdown has ended, so the button is enabled and the label has
        // no number.
        assertTrue(resend.isEnabled());
        assertEquals("Resend code", text(verify, "myImv_text_Verify_again"));
        tap(verify, "myImv_text_Verify_again");
        waitFor(() -> "Resend code".equals(text(verify, "myImv_text_Verify_again")));

        // The original code still works after the resend.
        type(verify, "Verify_code_verification", code);
        tap(verify, "myImv_text_Submit");
        waitFor(() -> shadowOf(verify).peekNextStartedActivity() != null);
        assertEquals(AddressBook.class.getName(), shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
        assertTrue(verify.isFinishing());
        // The server stores the chosen country's prefix plus the typed digits, "+44" followed by
        // 7700900009, under the user id the test expects for ivan.
        assertEquals("+447700900009", phoneOf("9"));

        // Verified once, the address-book row goes straight to the address book.
        tap(addFriend, "rltv_addfriend_Below");
        // Once the number is verified, the same row opens the address book directly.
        assertEquals(AddressBook.class.getName(), shadowOf(addFriend).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addressBookListsContactsThatAreUsersWithAddRemoveAndSearch() {
        // The formatted number has the same digits as the one refused as already registered in a
        // later test, and only one row is expected from the two numbers.
        Contacts.numbers = new String[]{"+1 (555) 000-0016", "+1 555 999 0000"};
        // Registering under the contacts authority routes the app's contact queries to Contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Activity addFriend = open(loginAs("judy"), "profile_add_friend_relativelayout");
        // Setting the flag directly skips verification, so the row opens the address book.
        new SessionManager(addFriend).setisNumber_Verified("True");
        Activity book = open(addFriend, "rltv_addfriend_Below");
        assertTrue(book instanceof AddressBook);
        ListView list = view(book, "address_book_listview");
        waitFor(() -> list.getAdapter().getCount() > 0 && list.getChildCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("paul", ((TextView) row.findViewById(R.id.address_book_adapter_textview)).getText().toString());
        View plus = row.findViewById(R.id.address_book_adapter_plus_icon);
        View tick = row.findViewById(R.id.address_book_adapter_tick_icon);

        // Adding swaps the plus for the tick and creates the friendship on the server for user 10,
        // and the tick undoes it.
        plus.performClick();
        waitFor(() -> tick.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, plus.getVisibility());
        assertTrue(friends("10").contains("paul"));
        tick.performClick();
        waitFor(() -> plus.getVisibility() == View.VISIBLE);
        assertFalse(friends("10").contains("paul"));

        // The search keeps names that start with the text, in any case.
        type(book, "address_book_search", "PA");
        // "PA" matches paul from the start in any case; "au" appears inside the name but not at
        // its start, so nothing is left and the empty text shows.
        assertEquals(1, list.getAdapter().getCount());
        type(book, "address_book_search", "au");
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(view(book, "address_book_empty_textview").getVisibility() == View.VISIBLE);
    }

    @Test
    public void changeMobileNumberFromSettings() {
        Activity settings = open(loginAs("quinn"), "camera_scrollview_setting_imageview");
        Activity change = open(settings, "rl_main_my_mobilenumber");
        assertTrue(change instanceof Change_MobileNumber);

        tap(change, "choose_country");
        AlertDialog countries = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = countries.getListView();
        // United States is the last entry of country_list, and performItemClick selects it by
        // position.
        int us = change.getResources().getStringArray(R.array.country_list).length - 1;
        assertEquals("United States", list.getAdapter().getItem(us));
        list.performItemClick(null, us, us);
        idle();
        assertEquals("United States", text(change, "choose_country"));

        String code = requestCode(change, "5550000917");
        // The code submitted here always differs from the one told: "1111" when that was "0000",
        // and "0000" otherwise.
        type(change, "Verify_code_verification", code.equals("0000") ? "1111" : "0000");
        tap(change, "myImv_text_Submit");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // A wrong code shows an alert and leaves the session's number unchanged.
        assertNotEquals("+15550000917", new SessionManager(change).isphoneNumber());
        type(change, "Verify_code_verification", code);
        tap(change, "myImv_text_Submit");
        // The right code finishes the screen and stores the number with the +1 prefix both in the
        // session and on the server.
        waitFor(change::isFinishing);
        assertEquals("Mobile number updated successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals("+15550000917", new SessionManager(change).isphoneNumber());
        assertEquals("+15550000917", phoneOf("17"));
    }

    @Test
    public void emptyTakenNumberAndWrongCodeAreRefused() {
        Activity verify = open(open(loginAs("judy"), "profile_add_friend_relativelayout"),
                "rltv_addfriend_Below");
        View button = view(verify, "myImv_text_Verify");
        // With five digits typed, the Verify button stays hidden.
        type(verify, "phone_number_verification", "12345");
        assertFalse(button.isShown());
        type(verify, "phone_number_verification", "");
        // The button is clicked directly, bypassing its visibility, to show that an empty field is
        // refused with a toast and no dialog.
        button.performClick();
        idle();
        assertEquals("Please enter your phone number.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        chooseCountry(verify, "United States");
        // These digits belong to another account, so the request is refused with an alert and the
        // button's label goes back to Verify.
        type(verify, "phone_number_verification", "5550000016");
        tap(verify, "myImv_text_Verify");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("This number is already registered with another account",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("Verify", text(verify, "myImv_text_Verify"));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        String code = requestCode(verify, "5550000910");
        // The same different-code rule as in the number change, so this code is wrong for the
        // fresh number.
        type(verify, "Verify_code_verification", code.equals("0000") ? "1111" : "0000");
        tap(verify, "myImv_text_Submit");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Invalid verification code", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refusal starts nothing, marks nothing verified and stores the number neither locally
        // nor on the server.
        assertNull(shadowOf(verify).getNextStartedActivity());
        assertNotEquals("True", new SessionManager(verify).isNumber_Verified());
        assertNotEquals("+15550000910", new SessionManager(verify).isphoneNumber());
        assertNotEquals("+15550000910", phoneOf("10"));
    }

    /** Picks the country on CountrycodeActivity and hands its result back to the caller. */
    private static void chooseCountry(Activity verify, String country) {
        // The country screen is started for a result from the verify screen.
        tap(verify, "choose_country");
        Intent request = shadowOf(verify).getNextStartedActivityForResult().intent;
        // Drains the same start from the application's queue, so that a later check of started
        // activities does not see it.
        shadowOf(verify.getApplication()).getNextStartedActivity();
        Activity countries = open(request);
        ListView list = view(countries, "countrycode_listview");
        // Entries are matched by the country name followed by " (", so a longer name that merely
        // starts with the same words is not picked; the click finishes the country screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().startsWith(country + " (")) {
                list.performItemClick(null, i, i);
            }
        }
        assertTrue(countries.isFinishing());
        // The result is handed back by hand, because the two activities were created separately
        // and Robolectric does not pass it between them.
        shadowOf(verify).receiveResult(request, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        idle();
    }

    /** Types the number, taps Verify, confirms it, and returns the code the stand-in told. */
    private static String requestCode(Activity screen, String number) {
        type(screen, "phone_number_verification", number);
        // The previous dialog is remembered so the wait below recognises only a newly shown one.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(screen, "myImv_text_Verify");
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Pattern p = Pattern.compile("Your verification code is: (\\d+)");
        // The code is read from the latest toast once its whole text matches the pattern.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && p.matcher(ShadowToast.getTextOfLatestToast()).matches());
        assertTrue(view(screen, "Verify_code_verification").isShown());
        assertTrue(view(screen, "myImv_text_Verify_again").isShown());
        Matcher m = p.matcher(ShadowToast.getTextOfLatestToast());
        // matches has to run before group, which otherwise throws IllegalStateException.
        m.matches();
        return m.group(1);
    }

    /**
     * Any JSONException becomes an AssertionError, so a missing field fails the test without a
     * throws clause.
     */
    private static String phoneOf(String userId) {
        try {
            return api("getSettings", "UserId", userId).getJSONObject("Data").getString("PhoneNumber");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }
}
