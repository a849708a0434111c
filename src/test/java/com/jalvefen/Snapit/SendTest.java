package com.jalvefen.Snapit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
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
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.android.AndroidContext;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.jalvefen.CouchDbDatabase.CdbDatabase;
import com.jalvefen.Extras.CommonUrls;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** J6 send to friends, J7 send to one friend, J8 share from the gallery; frank sends to grace and heidi. */
@RunWith(RobolectricTestRunner.class)
public class SendTest {

    private Socket grace;
    private final List<JSONObject> graceGot = new CopyOnWriteArrayList<>();

    @Before
    public void friendsAndRecipient() throws Exception {
        befriend("6", "7");
        befriend("6", "8");
        befriend("7", "6");
        befriend("8", "6");
        IO.Options own = new IO.Options();
        own.forceNew = true;
        grace = IO.socket(CommonUrls.socketUrl, own);
        grace.on("Message", args -> graceGot.add((JSONObject) args[0]));
        grace.on(Socket.EVENT_CONNECT, args -> {
            try {
                grace.emit("Heartbeat", new JSONObject().put("from", "grace").put("status", "1")
                        .put("pushtoken", "").put("device", "android"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        grace.connect();
        AppDriver.waitFor(grace::connected);
    }

    @After
    public void disconnect() {
        if (grace != null) {
            grace.disconnect();
        }
    }

    @Test
    public void snapFromCameraGoesToEachPickedFriend() throws Exception {
        Activity sending = camera(AppDriver.loginAs("frank"));
        assertTrue(sending instanceof ImageSending);
        AppDriver.waitFor(() -> AppDriver.visibleTexts(sending.getWindow().getDecorView()).contains("heidi"));
        pick(sending, "grace");
        pick(sending, "heidi");
        assertEquals("grace, heidi", ((TextView) AppDriver.view(sending, "send_textview_image_sending")).getText().toString());

        AppDriver.view(sending, "send_icon_image_sending").performClick();
        assertTrue(sending.isFinishing());
        Map<String, Map<String, Object>> records = records(sending);
        assertEquals(2, records.size());
        String graceDoc = null;
        for (Map.Entry<String, Map<String, Object>> r : records.entrySet()) {
            assertEquals("0", r.getValue().get("Status"));
            assertEquals("frank", r.getValue().get("UserName"));
            if ("grace".equals(r.getValue().get("selectedName"))) {
                graceDoc = r.getKey();
            }
        }

        AppDriver.waitFor(() -> !graceGot.isEmpty());
        JSONObject m = graceGot.get(0);
        assertEquals("frank", m.getString("from"));
        assertEquals(graceDoc, m.getString("doc_id"));
        assertServes(m, sending.getIntent().getStringExtra("filePath"));
        String doc = graceDoc;
        AppDriver.waitFor(() -> docIds("grace").contains(doc));

        JSONArray heidiInbox = AppDriver.api("GetMessages", new JSONObject().put("msg_from", "heidi")).getJSONArray("MList");
        assertEquals(m.getString("gid"), heidiInbox.getJSONObject(heidiInbox.length() - 1).getString("gid"));
    }

    @Test
    public void searchPicksTheFriendShownAndUploadFailureMarksStatus6() throws Exception {
        Activity sending = camera(AppDriver.loginAs("frank"));
        AppDriver.waitFor(() -> AppDriver.visibleTexts(sending.getWindow().getDecorView()).contains("heidi"));
        AppDriver.tap(sending, "igv_activity_image_sending_search_icon");
        AppDriver.type(sending, "editText_image_sending", "h");
        AppDriver.waitFor(() -> !AppDriver.visibleTexts(sending.getWindow().getDecorView()).contains("grace"));
        pick(sending, "heidi");
        assertEquals("heidi", ((TextView) AppDriver.view(sending, "send_textview_image_sending")).getText().toString());
        AppDriver.type(sending, "editText_image_sending", "");
        AppDriver.waitFor(() -> AppDriver.visibleTexts(sending.getWindow().getDecorView()).contains("grace"));

        // The picture is gone by the time the upload runs: the storage never gets it.
        assertTrue(new File(sending.getIntent().getStringExtra("filePath")).delete());
        AppDriver.tap(sending, "send_icon_image_sending");
        String error = sending.getString(R.string.some_error_went);
        AppDriver.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Map<String, Object>> records = records(sending);
        assertEquals(1, records.size());
        Map<String, Object> record = records.values().iterator().next();
        assertEquals("heidi", record.get("selectedName"));
        assertEquals("6", record.get("Status"));
    }

    @Test
    public void snapFromFriendDialogGoesToThatFriend() throws Exception {
        Activity pager = AppDriver.loginAs("frank");
        AppDriver.tap(pager, "profile_my_friend_relativelayout");
        Activity friends = AppDriver.follow(pager);
        AppDriver.waitFor(() -> AppDriver.visibleTexts(friends.getWindow().getDecorView()).contains("heidi"));
        View row = textView(friends.getWindow().getDecorView(), "grace");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.my_friends_camera_icon).performClick();
        Activity camera = AppDriver.follow(friends);
        assertTrue(camera instanceof FriendsCamera);
        AppDriver.tap(camera, "friends_camera_capture");
        Activity edit = AppDriver.open(withRealJpeg(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
        assertEquals("grace", ((TextView) AppDriver.view(edit, "friends_camera_sendername")).getText().toString());

        AppDriver.view(edit, "friends_camera_send_icon").performClick();
        assertTrue(edit.isFinishing());
        Map<String, Map<String, Object>> records = records(edit);
        assertEquals(1, records.size());
        String doc = records.keySet().iterator().next();
        assertEquals("grace", records.get(doc).get("selectedName"));
        assertEquals("0", records.get(doc).get("Status"));
        assertEquals(MainCameraViewWithPager.class.getName(),
                shadowOf(edit).getNextStartedActivity().getComponent().getClassName());

        AppDriver.waitFor(() -> !graceGot.isEmpty());
        assertEquals(doc, graceGot.get(0).getString("doc_id"));
        assertServes(graceGot.get(0), savedSnap(edit).getPath());
    }

    @Test
    public void imageSharedLoggedOutComesBackAfterLoginAndIsSent() throws Exception {
        AppDriver.device();
        File shared = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.jpg");
        Files.write(shared.toPath(), jpeg());
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared))
                .setClassName(RuntimeEnvironment.getApplication(), GalleryImageActivity.class.getName());
        Activity login = AppDriver.follow(AppDriver.open(share));
        assertTrue(login instanceof LoginScreen);
        AppDriver.type(login, "login_username", "frank");
        AppDriver.type(login, "login_password", "frankpass1");
        AppDriver.tap(login, "login_button");
        AppDriver.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Activity gallery = AppDriver.follow(login);
        assertTrue(gallery instanceof GalleryImageActivity);
        assertShows(gallery);

        AppDriver.tap(gallery, "send_icon_camera_imageicon");
        Activity sending = AppDriver.follow(gallery);
        AppDriver.waitFor(() -> AppDriver.visibleTexts(sending.getWindow().getDecorView()).contains("grace"));
        pick(sending, "grace");
        AppDriver.tap(sending, "send_icon_image_sending");
        AppDriver.waitFor(() -> !graceGot.isEmpty());
        assertServes(graceGot.get(0), sending.getIntent().getStringExtra("filePath"));

        // Shared again while logged in: the image opens straight away.
        Activity again = AppDriver.open(share);
        assertShows(again);
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    private static void assertShows(Activity gallery) {
        Bitmap shown = ((BitmapDrawable) AppDriver.view(gallery, "rltv_image_showing").getBackground()).getBitmap();
        assertEquals(48, shown.getWidth());
        assertEquals(32, shown.getHeight());
    }

    private static TextView textView(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = textView(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The one picture FriendsImageSending saved (under external storage, else the app's files). */
    private static File savedSnap(Activity a) {
        List<File> found = new ArrayList<>();
        for (File dir : new File[]{new File(Environment.getExternalStorageDirectory(), "Snapit"), new File(a.getFilesDir(), "Snapit")}) {
            File[] files = dir.listFiles();
            found.addAll(files == null ? new ArrayList<>() : Arrays.asList(files));
        }
        assertEquals(1, found.size());
        return found.get(0);
    }

    /** Opens ImageShowing from a capture on the camera page, then ImageSending from its send icon. */
    private Activity camera(Activity pager) throws Exception {
        AppDriver.tap(pager, "camera_mainview_capture_image_imageview");
        Activity showing = AppDriver.open(withRealJpeg(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
        AppDriver.tap(showing, "send_icon_camera_imageicon");
        return AppDriver.follow(showing);
    }

    /** Robolectric's camera hands the callback no JPEG: the file it wrote gets one, as a device's would. */
    private static Intent withRealJpeg(Intent next) throws Exception {
        Files.write(new File(next.getStringExtra("filePath")).toPath(), jpeg());
        return next;
    }

    private static byte[] jpeg() throws Exception {
        BufferedImage img = new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 32; y++) {
                img.setRGB(x, y, x < 24 ? 0x2a7fd4 : 0xf0c020);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    private static void pick(Activity sending, String name) {
        ListView list = ((StickyListHeadersListView) AppDriver.view(sending, "image_sending_stickyList")).getWrappedList();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (AppDriver.visibleTexts(row).contains(name)) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                AppDriver.idle();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static Map<String, Map<String, Object>> records(Activity a) throws Exception {
        Map<String, Map<String, Object>> out = new HashMap<>();
        QueryEnumerator rows = new CdbDatabase(new AndroidContext(a)).database.createAllDocumentsQuery().run();
        while (rows.hasNext()) {
            QueryRow row = rows.next();
            out.put(row.getDocumentId(), row.getDocument().getProperties());
        }
        return out;
    }

    /** The Message payload decodes to a link that serves the uploaded file's bytes. */
    private static void assertServes(JSONObject m, String filePath) throws Exception {
        String link = new String(Base64.decode(m.getString("payload"), Base64.DEFAULT), "UTF-8");
        assertTrue(link, link.startsWith(CommonUrls.imageUrl));
        try (InputStream in = new URL(link).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(filePath).toPath()), in.readAllBytes());
        }
    }

    private static String docIds(String to) {
        try {
            return AppDriver.api("GetAllDocId", new JSONObject().put("from", "frank").put("to", to)).toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void befriend(String me, String friend) throws Exception {
        AppDriver.api("addFriend", new JSONObject().put("UserId", me).put("FriendUserId", friend));
    }
}
