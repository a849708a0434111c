package com.jalvefen.Snapit;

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

import org.json.JSONObject;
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

/** J17 verify phone, J18 address book, J19 change mobile number, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PhoneTest {

    /** The device's contacts: phone numbers only, as AddressBook reads them. */
    public static class Contacts extends ContentProvider {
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
        Activity addFriend = addFriendOf("ivan");
        Activity verify = openRow(addFriend);
        assertTrue(verify instanceof Verification_Number);
        chooseCountry(verify, "United Kingdom");
        assertEquals("United Kingdom", text(verify, "choose_country"));
        String code = requestCode(verify, "7700900009");

        // The resend button counts down 60 s, then sends resend; the code stays the one told.
        View resend = AppDriver.view(verify, "myImv_text_Verify_again");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(resend.isEnabled());
        assertTrue(text(verify, "myImv_text_Verify_again").startsWith("Resend code 5"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(resend.isEnabled());
        assertEquals("Resend code", text(verify, "myImv_text_Verify_again"));
        AppDriver.tap(verify, "myImv_text_Verify_again");

        AppDriver.type(verify, "Verify_code_verification", code);
        AppDriver.tap(verify, "myImv_text_Submit");
        AppDriver.waitFor(() -> shadowOf(verify).peekNextStartedActivity() != null);
        assertEquals(AddressBook.class.getName(), shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
        assertTrue(verify.isFinishing());
        assertEquals("+447700900009", phoneOf("9"));

        // Verified once, the address-book row goes straight to the address book.
        AppDriver.tap(addFriend, "rltv_addfriend_Below");
        assertEquals(AddressBook.class.getName(), shadowOf(addFriend).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addressBookListsContactsThatAreUsersWithAddRemoveAndSearch() {
        Contacts.numbers = new String[]{"+1 (555) 000-0016", "+1 555 999 0000"};
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Activity addFriend = addFriendOf("judy");
        new SessionManager(addFriend).setisNumber_Verified("True");
        Activity book = openRow(addFriend);
        assertTrue(book instanceof AddressBook);
        ListView list = AppDriver.view(book, "address_book_listview");
        AppDriver.waitFor(() -> list.getAdapter().getCount() > 0 && list.getChildCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("paul", ((TextView) row.findViewById(R.id.address_book_adapter_textview)).getText().toString());
        View plus = row.findViewById(R.id.address_book_adapter_plus_icon);
        View tick = row.findViewById(R.id.address_book_adapter_tick_icon);

        plus.performClick();
        AppDriver.waitFor(() -> tick.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, plus.getVisibility());
        assertTrue(friendsOf("10").contains("\"paul\""));
        tick.performClick();
        AppDriver.waitFor(() -> plus.getVisibility() == View.VISIBLE);
        assertFalse(friendsOf("10").contains("\"paul\""));

        // The search keeps names that start with the text, in any case.
        AppDriver.type(book, "address_book_search", "PA");
        assertEquals(1, list.getAdapter().getCount());
        AppDriver.type(book, "address_book_search", "au");
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(AppDriver.view(book, "address_book_empty_textview").getVisibility() == View.VISIBLE);
    }

    @Test
    public void changeMobileNumberFromSettings() {
        Activity pager = AppDriver.loginAs("quinn");
        AppDriver.tap(pager, "camera_scrollview_setting_imageview");
        Activity settings = AppDriver.follow(pager);
        AppDriver.tap(settings, "rl_main_my_mobilenumber");
        Activity change = AppDriver.follow(settings);
        assertTrue(change instanceof Change_MobileNumber);

        AppDriver.tap(change, "choose_country");
        AlertDialog countries = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = countries.getListView();
        int us = change.getResources().getStringArray(R.array.country_list).length - 1;
        assertEquals("United States", list.getAdapter().getItem(us));
        list.performItemClick(null, us, us);
        AppDriver.idle();
        assertEquals("United States", text(change, "choose_country"));

        String code = requestCode(change, "5550000917");
        AppDriver.type(change, "Verify_code_verification", code);
        AppDriver.tap(change, "myImv_text_Submit");
        AppDriver.waitFor(change::isFinishing);
        assertEquals("Mobile number updated successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals("+15550000917", new SessionManager(change).isphoneNumber());
        assertEquals("+15550000917", phoneOf("17"));
    }

    @Test
    public void emptyTakenNumberAndWrongCodeAreRefused() {
        Activity verify = openRow(addFriendOf("judy"));
        View button = AppDriver.view(verify, "myImv_text_Verify");
        AppDriver.type(verify, "phone_number_verification", "12345");
        assertFalse(button.isShown());
        AppDriver.type(verify, "phone_number_verification", "");
        button.performClick();
        AppDriver.idle();
        assertEquals("Please enter your phone number.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        chooseCountry(verify, "United States");
        AppDriver.type(verify, "phone_number_verification", "5550000016");
        AppDriver.tap(verify, "myImv_text_Verify");
        AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("This number is already registered with another account",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("Verify", text(verify, "myImv_text_Verify"));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        String code = requestCode(verify, "5550000910");
        AppDriver.type(verify, "Verify_code_verification", code.equals("0000") ? "1111" : "0000");
        AppDriver.tap(verify, "myImv_text_Submit");
        AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Invalid verification code", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(verify).getNextStartedActivity());
        assertNotEquals("True", new SessionManager(verify).isNumber_Verified());
        assertNotEquals("+15550000910", phoneOf("10"));
    }

    private static Activity addFriendOf(String name) {
        Activity pager = AppDriver.loginAs(name);
        AppDriver.tap(pager, "profile_add_friend_relativelayout");
        return AppDriver.follow(pager);
    }

    private static Activity openRow(Activity addFriend) {
        AppDriver.tap(addFriend, "rltv_addfriend_Below");
        return AppDriver.follow(addFriend);
    }

    /** Picks the country on CountrycodeActivity and hands its result back to the caller. */
    private static void chooseCountry(Activity verify, String country) {
        AppDriver.tap(verify, "choose_country");
        Intent request = shadowOf(verify).getNextStartedActivityForResult().intent;
        shadowOf(verify.getApplication()).getNextStartedActivity();
        Activity countries = AppDriver.open(request);
        ListView list = AppDriver.view(countries, "countrycode_listview");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().startsWith(country + " (")) {
                list.performItemClick(null, i, i);
            }
        }
        assertTrue(countries.isFinishing());
        shadowOf(verify).receiveResult(request, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        AppDriver.idle();
    }

    /** Types the number, taps Verify, confirms it, and returns the code the stand-in told. */
    private static String requestCode(Activity screen, String number) {
        AppDriver.type(screen, "phone_number_verification", number);
        Dialog before = ShadowDialog.getLatestDialog();
        AppDriver.tap(screen, "myImv_text_Verify");
        AppDriver.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Pattern p = Pattern.compile("Your verification code is: (\\d+)");
        AppDriver.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && p.matcher(ShadowToast.getTextOfLatestToast()).matches());
        assertTrue(AppDriver.view(screen, "Verify_code_verification").isShown());
        assertTrue(AppDriver.view(screen, "myImv_text_Verify_again").isShown());
        Matcher m = p.matcher(ShadowToast.getTextOfLatestToast());
        m.matches();
        return m.group(1);
    }

    private static String text(Activity a, String id) {
        return ((TextView) AppDriver.view(a, id)).getText().toString();
    }

    private static String phoneOf(String userId) {
        try {
            return AppDriver.api("getSettings", new JSONObject().put("UserId", userId)).getJSONObject("Data").getString("PhoneNumber");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String friendsOf(String userId) {
        try {
            return AppDriver.api("getMyFriends", new JSONObject().put("UserId", userId)).toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
