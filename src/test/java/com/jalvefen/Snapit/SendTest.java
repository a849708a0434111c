/*
 * Drives the snap-sending flows under Robolectric: a camera capture sent to several picked
 * friends, a capture started from one friend's dialog, an image shared in from another app before
 * and after login, and saves that cannot be written. Each test works through AppDriver helpers on
 * the real screens. It then checks three places: the records the sending screen keeps, the Message
 * that grace's connected Device receives, and what the backend API reports afterwards. The @Before
 * step creates the friendships and connects grace's Device before any screen is driven, and @After
 * closes that connection.
 */
package com.jalvefen.Snapit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;

import com.jalvefen.Extras.CommonUrls;
import com.jalvefen.Snapit.AppDriver.Device;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Send to friends, send to one friend, share from the gallery; frank sends to grace and heidi. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.DeviceCamera.class)
public class SendTest {

    /**
     * Connected recipient shared by every test; disconnect checks for null so that a failure
     * before the assignment does not also throw in teardown.
     */
    private Device grace;
    /**
     * Filled asynchronously as grace's Device receives Message events, so tests wait until it is
     * non-empty and read index 0 as the first delivery.
     */
    private List<JSONObject> graceGot;

    @Before
    public void friendsAndRecipient() {
        // Each friendship is added in both directions, one id paired with two others, because the
        // API takes a single direction per call.
        for (String[] pair : new String[][]{{"6", "7"}, {"6", "8"}, {"7", "6"}, {"8", "6"}}) {
            AppDriver.api("addFriend", "UserId", pair[0], "FriendUserId", pair[1]);
        }
        // Connecting here, before any send, means a delivery cannot arrive before the listener
        // exists.
        grace = new Device("grace", "Message");
        graceGot = grace.received("Message");
    }

    @After
    public void disconnect() {
        if (grace != null) {
            grace.close();
        }
    }

    @Test
    public void snapFromCameraGoesToEachPickedFriend() throws Exception {
        // camera() goes capture, then the send icon, so the result must be the friend-picking
        // screen; waiting for heidi's row ensures the friend list has loaded before pick searches
        // it.
        Activity sending = camera(AppDriver.loginAs("frank"));
        assertTrue(sending instanceof ImageSending);
        AppDriver.waitFor(() -> AppDriver.visibleTexts(sending).contains("heidi"));
        pick(sending, "grace");
        pick(sending, "heidi");
        // The header lists both picks joined by a comma and a space.
        assertEquals("grace, heidi", AppDriver.text(sending, "send_textview_image_sending"));

        // Sending finishes the screen at once, before any delivery, so the later checks must wait
        // on the Device and the API instead.
        AppDriver.view(sending, "send_icon_image_sending").performClick();
        assertTrue(sending.isFinishing());
        // Keyed by document id, one record per picked friend; each must have Status "0" and the
        // sender's name, and the key of grace's record is kept to compare with her delivery.
        Map<String, Map<String, Object>> records = AppDriver.records(sending);
        assertEquals(2, records.size());
        String graceDoc = null;
        for (Map.Entry<String, Map<String, Object>> r : records.entrySet()) {
            assertEquals("0", r.getValue().get("Status"));
            assertEquals("frank", r.getValue().get("UserName"));
            if ("grace".equals(r.getValue().get("selectedName"))) {
                graceDoc = r.getKey();
            }
        }

        // The delivered message must name the sender, carry the same doc id the screen stored, and
        // have a payload that serves the exact bytes of the captured file.
        AppDriver.waitFor(() -> !graceGot.isEmpty());
        JSONObject m = graceGot.get(0);
        assertEquals("frank", m.getString("from"));
        assertEquals(graceDoc, m.getString("doc_id"));
        assertServes(m, sending.getIntent().getStringExtra("filePath"));
        // Copied into doc because the lambda needs an effectively final variable; GetAllDocId for
        // this pair must eventually list that id.
        String doc = graceDoc;
        AppDriver.waitFor(() -> AppDriver.api("GetAllDocId", "from", "frank", "to", "grace").toString().contains(doc));

        // The last entry in heidi's message list must carry the same gid as grace's delivery, so
        // both recipients' messages share one gid.
        JSONArray heidiInbox = AppDriver.api("GetMessages", "msg_from", "heidi").getJSONArray("MList");
        assertEquals(m.getString("gid"), heidiInbox.getJSONObject(heidiInbox.length() - 1).getString("gid"));
    }

    @Test
    public void searchPicksTheFriendShownAndUploadFailureMarksStatus6() throws Exception {
        Activity sending = camera(AppDriver.loginAs("frank"));
        AppDriver.waitFor(() -> AppDriver.visibleTexts(sending).contains("heidi"));
        // Opening search and typing "h" filters the list until grace's row is gone, so pick can
        // only match heidi among the rows shown.
        AppDriver.tap(sending, "igv_activity_image_sending_search_icon");
        AppDriver.type(sending, "editText_image_sending", "h");
        AppDriver.waitFor(() -> !AppDriver.visibleTexts(sending).contains("grace"));
        pick(sending, "heidi");
        assertEquals("heidi", AppDriver.text(sending, "send_textview_image_sending"));
        // Clearing the query restores the full list before sending; the single record checked
        // below shows that only the pick made under the filter is sent.
        AppDriver.type(sending, "editText_image_sending", "");
        AppDriver.waitFor(() -> AppDriver.visibleTexts(sending).contains("grace"));

        // The picture is gone by the time the upload runs: the storage never gets it.
        assertTrue(new File(sending.getIntent().getStringExtra("filePath")).delete());
        AppDriver.tap(sending, "send_icon_image_sending");
        // The message is read from resources so the check follows the app's own string; the toast
        // appears only once the upload has failed.
        String error = sending.getString(R.string.some_error_went);
        AppDriver.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Map<String, Object>> records = AppDriver.records(sending);
        // Exactly one record is kept, for heidi, and the failed upload leaves Status "6" rather
        // than the "0" of the successful sends above.
        assertEquals(1, records.size());
        Map<String, Object> record = records.values().iterator().next();
        assertEquals("heidi", record.get("selectedName"));
        assertEquals("6", record.get("Status"));
    }

    @Test
    public void snapFromFriendDialogGoesToThatFriend() throws Exception {
        Activity camera = graceCamera();
        // Starting from grace's friend dialog must open FriendsCamera, and its capture opens an
        // edit screen that already names grace as the recipient.
        assertTrue(camera instanceof FriendsCamera);
        Activity edit = AppDriver.open(camera, "friends_camera_capture");
        assertEquals("grace", AppDriver.text(edit, "friends_camera_sendername"));

        // Sending finishes the edit screen, stores one record for grace with Status "0", and
        // starts MainCameraViewWithPager next.
        AppDriver.view(edit, "friends_camera_send_icon").performClick();
        assertTrue(edit.isFinishing());
        Map<String, Map<String, Object>> records = AppDriver.records(edit);
        assertEquals(1, records.size());
        String doc = records.keySet().iterator().next();
        assertEquals("grace", records.get(doc).get("selectedName"));
        assertEquals("0", records.get(doc).get("Status"));
        assertEquals(MainCameraViewWithPager.class.getName(),
                shadowOf(edit).getNextStartedActivity().getComponent().getClassName());

        // The delivered doc id must match the stored record, and the payload must serve the one
        // picture this screen saved.
        AppDriver.waitFor(() -> !graceGot.isEmpty());
        assertEquals(doc, graceGot.get(0).getString("doc_id"));
        assertServes(graceGot.get(0), savedSnap(edit).getPath());

        // The backend kept the relayed record's id, so clearing the chat with grace removes it.
        ListView partners = AppDriver.view(AppDriver.open(new Intent(edit, Clear_Chat.class)), "Listview_clear_chat");
        // grace must be the first partner listed; after the tap, the list must drop to zero rows,
        // which only happens if the backend matched the relayed record's id.
        assertEquals("grace", partners.getAdapter().getItem(0));
        AppDriver.tapRow(partners, 0);
        AppDriver.waitFor(() -> partners.getAdapter().getCount() == 0);
    }

    @Test
    public void imageSharedLoggedOutComesBackAfterLoginAndIsSent() throws Exception {
        AppDriver.device();
        // The share is opened with nobody logged in, so following it must reach LoginScreen, and
        // logging in must return to GalleryImageActivity showing the 48x32 image.
        Intent share = share();
        Activity login = AppDriver.follow(AppDriver.open(share));
        assertTrue(login instanceof LoginScreen);
        Activity gallery = AppDriver.logIn(login, "frank");
        assertTrue(gallery instanceof GalleryImageActivity);
        assertShows(gallery);

        // The gallery's send icon opens the friend-picking screen; grace must receive the bytes of
        // the file path that screen was given.
        Activity sending = AppDriver.open(gallery, "send_icon_camera_imageicon");
        AppDriver.waitFor(() -> AppDriver.visibleTexts(sending).contains("grace"));
        pick(sending, "grace");
        AppDriver.tap(sending, "send_icon_image_sending");
        AppDriver.waitFor(() -> !graceGot.isEmpty());
        assertServes(graceGot.get(0), sending.getIntent().getStringExtra("filePath"));

        // Shared again while logged in: the image opens straight away.
        Activity again = AppDriver.open(share);
        assertShows(again);
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void failedSaveSendsNothing() throws Exception {
        Activity edit = AppDriver.open(graceCamera(), "friends_camera_capture");
        // A file where the pictures folder goes: no picture can be written.
        Files.write(new File(edit.getFilesDir(), "Snapit").toPath(), new byte[0]);
        // Both screens use the something_went_wrong string. After the download toast, send must
        // neither finish the screen nor store a record, and it must leave its icon shown so the
        // user can retry.
        String error = edit.getString(R.string.something_went_wrong);
        AppDriver.tap(edit, "friends_camera_download_camera_imageicon");
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        AppDriver.tap(edit, "friends_camera_send_icon");
        assertFalse(edit.isFinishing());
        assertTrue(AppDriver.records(edit).isEmpty());
        assertTrue(AppDriver.view(edit, "friends_camera_send_icon").isShown());

        // A gallery opened from a share hits the same blocked folder, and its send icon must then
        // start no activity.
        Activity gallery = AppDriver.open(share());
        AppDriver.tap(gallery, "download_camera_imageicon");
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        AppDriver.tap(gallery, "send_icon_camera_imageicon");
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }

    /** frank's My Friends, grace's row, the camera icon of her dialog: the screen it opens. */
    private static Activity graceCamera() {
        // Waits for grace's row before clicking it, then clicks the camera icon of the dialog that
        // opens, and returns the activity that dialog starts.
        Activity friends = AppDriver.open(AppDriver.loginAs("frank"), "profile_my_friend_relativelayout");
        AppDriver.waitFor(() -> AppDriver.visibleTexts(friends).contains("grace"));
        AppDriver.row(friends, "grace").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.my_friends_camera_icon).performClick();
        return AppDriver.follow(friends);
    }

    /** Another app shares a 48x32 JPEG with GalleryImageActivity. */
    private static Intent share() throws Exception {
        // The JPEG is written to the app's cache dir and passed as a file Uri in EXTRA_STREAM;
        // setClassName targets GalleryImageActivity directly, so no chooser is involved.
        File shared = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.jpg");
        Files.write(shared.toPath(), AppDriver.jpeg(48, 32));
        return new Intent(Intent.ACTION_SEND).setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared))
                .setClassName(RuntimeEnvironment.getApplication(), GalleryImageActivity.class.getName());
    }

    private static void assertShows(Activity gallery) {
        // The image is read from the view's background, so the cast assumes the screen sets a
        // BitmapDrawable there; 48 by 32 matches what share() wrote, proving the image was not
        // resized.
        Bitmap shown = ((BitmapDrawable) AppDriver.view(gallery, "rltv_image_showing").getBackground()).getBitmap();
        assertEquals(48, shown.getWidth());
        assertEquals(32, shown.getHeight());
    }

    /** The one picture FriendsImageSending saved (under external storage, else the app's files). */
    private static File savedSnap(Activity a) {
        // Both folders are searched, and a folder that does not exist (listFiles returns null)
        // counts as empty. Exactly one file must exist across both, so a leftover picture would
        // fail the check.
        List<File> found = new ArrayList<>();
        for (File dir : new File[]{new File(Environment.getExternalStorageDirectory(), "Snapit"), new File(a.getFilesDir(), "Snapit")}) {
            File[] files = dir.listFiles();
            found.addAll(files == null ? new ArrayList<>() : Arrays.asList(files));
        }
        assertEquals(1, found.size());
        return found.get(0);
    }

    /** Opens ImageShowing from a capture on the camera page, then ImageSending from its send icon. */
    private static Activity camera(Activity pager) {
        // Returns the screen opened by the send icon of the screen the capture opened.
        return AppDriver.open(AppDriver.open(pager, "camera_mainview_capture_image_imageview"), "send_icon_camera_imageicon");
    }

    private static void pick(Activity sending, String name) {
        // The sticky-header view wraps a plain ListView that holds the rows. Only rows currently
        // laid out as children are searched, so a friend scrolled out of view is not found.
        ListView list = ((StickyListHeadersListView) AppDriver.view(sending, "image_sending_stickyList")).getWrappedList();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (AppDriver.visibleTexts(row).contains(name)) {
                // Child index i counts from the first visible row, so adding
                // getFirstVisiblePosition gives the adapter position; for example, first visible 3
                // and child 2 give position 5.
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                AppDriver.idle();
                return;
            }
        }
        // No row shown contained the name.
        throw new AssertionError("no row " + name);
    }

    /** The Message payload decodes to a link that serves the uploaded file's bytes. */
    private static void assertServes(JSONObject m, String filePath) throws Exception {
        // The payload is Base64 of a UTF-8 link that must start with CommonUrls.imageUrl. Fetching
        // the link must return byte-for-byte the file at filePath, and the link doubles as the
        // failure message so that a wrong prefix shows what was sent.
        String link = new String(Base64.decode(m.getString("payload"), Base64.DEFAULT), "UTF-8");
        assertTrue(link, link.startsWith(CommonUrls.imageUrl));
        try (InputStream in = new URL(link).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(filePath).toPath()), in.readAllBytes());
        }
    }
}
