/*
 * Tests receiving and showing snaps, the status rows of snaps kate sent, clearing chats and the
 * video screen. kate runs the app through AppDriver, while leo and mia are Device socket clients
 * that send snaps and receipts and record the events they get back. snap uploads an image by HTTP
 * PUT before sending its link; sent writes a sent record straight into the local database, and
 * rows turns the notification list into one comparable string. Every Device made in a test is kept
 * in devices and closed after it, whatever the outcome.
 */
package com.jalvefen.Snapit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.couchbase.lite.android.AndroidContext;
import com.jalvefen.CouchDbDatabase.CdbDatabase;
import com.jalvefen.Extras.CommonUrls;
import com.jalvefen.Snapit.AppDriver.Device;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Receive, view, clear a chat, play a video: kate on the app, leo and mia as plain socket devices. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveTest {

    /**
     * Filled only by device, so disconnect closes every socket a test opened.
     */
    private final List<Device> devices = new ArrayList<>();

    @After
    public void disconnect() {
        for (Device d : devices) {
            d.close();
        }
    }

    @Test
    public void liveSnapIsReceivedViewedOnceAndReportedOpened() throws Exception {
        Activity pager = AppDriver.loginAs("kate");
        ListView list = page(pager);
        Device leo = device("leo");
        // A timer of "2" makes the viewer count down from 2 and close after two seconds.
        String docId = snap(leo, "kate", "2");

        waitRows(list, "leo");
        // A MessageRes with status "1" tells leo the snap was delivered while kate was online.
        AppDriver.waitFor(() -> got(leo, "MessageRes", docId, "status", "1"));

        AppDriver.tapRow(list, 0);
        Activity viewer = AppDriver.follow(pager);
        assertTrue(viewer instanceof Chat_image_showing);
        AppDriver.waitFor(() -> AppDriver.view(viewer, "chat_image_relativelayout").isShown());
        assertNotNull(((ImageView) AppDriver.view(viewer, "chat_imageview")).getDrawable());
        String left = AppDriver.text(viewer, "chat_textview_progressBar");
        // The countdown label is 1 or 2 depending on when it is read within the two-second timer.
        assertTrue(left, left.matches("[12]"));
        assertTrue(AppDriver.visibleTexts(viewer).contains(left));

        // 2.1 s is just past the timer, so the viewer closes and leo is told the snap was opened
        // with screen_shot "0".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(viewer.isFinishing());
        AppDriver.waitFor(() -> got(leo, "MessageStatusUpdate", docId, "screen_shot", "0"));
        // Once closed, the viewer no longer watches for screenshots.
        AppDriver.controller(viewer).pause().stop().destroy();
        // After the viewer is destroyed, no content observer remains on the external images uri.
        assertTrue(shadowOf(viewer.getContentResolver()).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).isEmpty());

        // Back on the page later: the row stays, marked viewed, and no longer opens.
        ListView again = page(AppDriver.launch());
        // The viewed row stays in the list, and tapping it starts no activity.
        assertEquals("leo", rows(again));
        AppDriver.tapRow(again, 0);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void offlineSnapArrivesOnRefreshThroughGetMessages() throws Exception {
        Activity pager = AppDriver.loginAs("kate");
        ListView list = page(pager);
        Device leo = device("leo");
        // kate's device reports itself away, as the app does when it goes to the background
        leo.heartbeat("kate", "0");
        // While kate is away, the send is answered with status "0", meaning not delivered live,
        // and no row appears.
        String docId = snap(leo, "kate", "3");
        AppDriver.waitFor(() -> got(leo, "MessageRes", docId, "status", "0"));
        assertEquals("", rows(list));

        View refresh = AppDriver.view(pager, "igv_fragment_notification_refresh_icon");
        View progress = AppDriver.view(pager, "add_snapit_user_progressbar");
        // Refreshing swaps the icon for the progress bar until the answer arrives, then swaps them
        // back.
        refresh.performClick();
        assertEquals(View.GONE, refresh.getVisibility());
        assertEquals(View.VISIBLE, progress.getVisibility());
        waitRows(list, "leo");
        assertEquals(View.VISIBLE, refresh.getVisibility());
        assertEquals(View.GONE, progress.getVisibility());
        AppDriver.waitFor(() -> got(leo, "MessageRes", docId, "status", "1"));

        // The server learns which local record holds the snap (SaveDocId; reading the list empties it).
        String localId = null;
        // Finds the local record holding this doc id with Status "4"; if several match, the last
        // one found wins.
        for (Map.Entry<String, Map<String, Object>> record : AppDriver.records(pager).entrySet()) {
            Map<String, Object> r = record.getValue();
            localId = docId.equals(r.get("doc_id")) && "4".equals(r.get("Status")) ? record.getKey() : localId;
        }
        assertNotNull(localId);
        // The id is searched in quotes, so a longer id that contains it does not match.
        String saved = "\"" + localId + "\"";
        StringBuilder docList = new StringBuilder();
        // docList keeps every answer, because reading the list empties it, so an id returned on an
        // earlier attempt is still found.
        AppDriver.waitFor(() -> docList.append(AppDriver.api("GetAllDocId", "from", "kate", "to", "leo")
                .optJSONObject("Data").optJSONArray("DocList")).indexOf(saved) >= 0);

        // Tapping the transparent area moves the pager back to page 1.
        AppDriver.tap(pager, "rltv_transparent_fragment_notification");
        assertEquals(1, MainCameraViewWithPager.viewPager.getCurrentItem());

        // A refresh answered after kate has left the app: the snap is kept and reported delivered.
        String late = snap(leo, "kate", "3");
        // This snap is refreshed for and kate's activity is destroyed before the answer; leo must
        // still get status "1".
        AppDriver.waitFor(() -> got(leo, "MessageRes", late, "status", "0"));
        refresh.performClick();
        pager.finish();
        AppDriver.controller(pager).pause().stop().destroy();
        AppDriver.waitFor(() -> got(leo, "MessageRes", late, "status", "1"));
    }

    @Test
    public void snapWhoseImageFailsToLoadStaysUnopened() throws Exception {
        Activity pager = AppDriver.loginAs("kate");
        ListView list = page(pager);
        // No image is uploaded for this link, so loading it fails.
        String docId = device("leo").send("kate", CommonUrls.imageUrl + "leo/Image/none.jpg", "2");
        waitRows(list, "leo");
        AppDriver.tapRow(list, 0);
        Activity viewer = AppDriver.follow(pager);
        // The viewer closes with nothing shown: the snap is not counted as opened.
        AppDriver.waitFor(viewer::isFinishing);
        // Idling past the timer changes nothing, and the record keeps Status "4".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(AppDriver.records(pager).values().stream().anyMatch(r -> docId.equals(r.get("doc_id")) && "4".equals(r.get("Status"))));
    }

    @Test
    public void sentRowsFollowTheRecipientsReceipts() throws Exception {
        // Six sent records in the order of to: age i makes record i older the higher i is, so the
        // rows list them in this order; only the last has Status "6", the others "0".
        String[] ids = new String[6];
        String[] to = {"leo", "leo", "mia", "mia", "mia", "leo"};
        for (int i = 0; i < ids.length; i++) {
            ids[i] = sent(to[i], i == 5 ? "6" : "0", i);
        }
        Device leo = device("leo");
        Device mia = device("mia");
        // kate is away: these receipts wait on the server for her GetMessagesAck
        mia.heartbeat("kate", "0");
        // The receipts for records 3 and 4 wait on the server until kate logs in and fetches them.
        receipt(mia, "MessageDeliveredStatus", "kate", ids[3], null);
        receipt(mia, "MessageAck", "kate", ids[4], "1");

        ListView list = page(AppDriver.loginAs("kate"));
        // At login the queued receipts mark mia's delivered row as Delivered and the opened one,
        // with screen_shot "1", as Screenshot Taken; Status "6" reads Not Sent.
        waitRows(list, "leo Pending|leo Pending|mia Pending|mia Delivered|mia Screenshot Taken|leo Not Sent");

        // Live receipts: record 0 becomes Delivered, record 1 opened with screen_shot "0" becomes
        // Opened, and record 2 with "1" becomes Screenshot Taken.
        receipt(leo, "MessageDeliveredStatus", "kate", ids[0], null);
        receipt(leo, "MessageAck", "kate", ids[1], "0");
        receipt(mia, "MessageAck", "kate", ids[2], "1");
        String expected = "leo Delivered|leo Opened|mia Screenshot Taken|mia Delivered|mia Screenshot Taken|leo Not Sent";
        waitRows(list, expected);

        // A fresh launch shows the same labels, so the states were stored and not only drawn.
        assertEquals(expected, rows(page(AppDriver.launch())));
    }

    @Test
    public void receiptMarksItsOwnRowWhileANewSnapIsBeingListed() throws Exception {
        String mine = sent("leo", "0", 0);
        ListView list = page(AppDriver.loginAs("kate"));
        waitRows(list, "leo Pending");
        Device leo = device("leo");
        Device mia = device("mia");
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        snap(mia, "kate", "5");
        // mia's snap has posted work to the main looper; running exactly one task leaves her row
        // on its way into the list when leo's receipt arrives.
        until(() -> !main.isIdle());
        main.runOneTask(); // mia's row is now queued for the top of the list
        receipt(leo, "MessageDeliveredStatus", "kate", mine, null);
        // The database has to show leo's record as Status "1" before the looper runs on.
        until(() -> "1".equals(AppDriver.records(list.getContext()).get(mine).get("Status")));
        // mia's new row goes on top and the receipt still marks leo's row, not the row now at
        // leo's old position.
        waitRows(list, "mia|leo Delivered");
    }

    /** Waits for the condition without running the main looper. */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times, 20 ms apart, about 10 s, then checks once more so a timeout fails
        // the test.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void clearingChatsRemovesOnlyThosePartnersRecordsAndRows() throws Exception {
        Activity pager = AppDriver.loginAs("kate");
        ListView list = page(pager);
        snap(device("leo"), "kate", "5");
        snap(device("mia"), "kate", "5");
        // Both partners' snaps must be listed before the clear screen is opened.
        AppDriver.waitFor(() -> rows(list).split("\\|").length == 2);

        Activity settings = AppDriver.open(pager, "camera_scrollview_setting_imageview");
        Activity clear = AppDriver.open(settings, "rl_main_clear_chat");
        assertTrue(clear instanceof Clear_Chat);
        ListView partners = AppDriver.view(clear, "Listview_clear_chat");
        List<String> names = new ArrayList<>();
        // Each adapter item is a partner name.
        for (int i = 0; i < partners.getAdapter().getCount(); i++) {
            names.add((String) partners.getAdapter().getItem(i));
        }
        assertEquals(2, names.size());
        assertTrue(names.contains("leo") && names.contains("mia"));

        int leoRow = names.indexOf("leo");
        // Clearing leo leaves only mia, both as the adapter item and as the text of the row view
        // it builds.
        AppDriver.tapRow(partners, leoRow);
        AppDriver.waitFor(() -> partners.getAdapter().getCount() == 1);
        assertEquals("mia", partners.getAdapter().getItem(0));
        assertEquals("mia", ((TextView) partners.getAdapter().getView(0, null, partners)
                .findViewById(R.id.blocked_users_adapter_textview)).getText().toString());

        AppDriver.tapRow(partners, 0);
        AppDriver.waitFor(() -> partners.getAdapter().getCount() == 0);
        // Back on the page left open below, as the user returns to it: no row is drawn.
        AppDriver.controller(pager).pause().stop().restart().resume();
        // After a stop and resume of the page left open below, no row for mia is drawn.
        page(pager);
        assertNull(AppDriver.row(pager, "mia"));
    }

    @Test
    public void videoScreenPlaysTheFileOrSaysItIsMissing() throws Exception {
        Activity pager = AppDriver.loginAs("kate");
        File clip = new File(pager.getFilesDir(), "clip.mp4");
        // A few bytes are written only so that the file exists.
        Files.write(clip.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        Activity video = AppDriver.open(new Intent(pager, VideoActivity.class)
                .putExtra("video_file_path", clip.getPath()).putExtra("mediaType", "video"));
        VideoView view = AppDriver.view(video, "videoView");
        ShadowVideoView player = shadowOf(view);
        assertTrue(view.isShown());
        assertEquals(Uri.fromFile(clip).toString(), player.getVideoURIString());
        // A present file starts at once; a touch pauses it and no toast appears.
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        assertNull(ShadowToast.getTextOfLatestToast());

        AppDriver.open(new Intent(pager, VideoActivity.class)
                .putExtra("video_file_path", new File(pager.getFilesDir(), "gone.mp4").getPath()).putExtra("mediaType", "video"));
        // A path to a file that does not exist gives the "No File" toast.
        assertEquals("No File", ShadowToast.getTextOfLatestToast());
    }

    /** A record as ImageSending keeps one for a snap kate sent to name, older the higher age; returns its id. */
    private static String sent(String name, String status, int age) {
        // The record carries the fields the notification page reads for a sent snap.
        Map<String, Object> map = new HashMap<>();
        map.put("selectedName", name);
        map.put("Timer", "5");
        map.put("UserName", "kate");
        map.put("Amazon_URL", "");
        map.put("messageType", 1);
        map.put("Status", status);
        map.put("acknowledged", "");
        // sendingTime is now minus (age + 1) minutes: age 2 gives three minutes ago, so a higher
        // age sorts lower.
        map.put("sendingTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 60000L * (age + 1))));
        // The local id is 100 plus the age, which keeps the six records distinct.
        map.put("id", String.valueOf(100 + age));
        map.put("doc_id", "");
        map.put("payload", "");
        map.put("gid", "1");
        // Returns the id the database gave the new record, which the receipts then use as doc_id.
        return new CdbDatabase(new AndroidContext(RuntimeEnvironment.getApplication())).addSelectedName(map);
    }

    /** Opens the notification page with the camera page's push icon; returns its list. */
    private static ListView page(Activity pager) {
        // viewPager is static; item 0 is the notification page.
        AppDriver.tap(pager, "camera_push_imageview");
        assertEquals(0, MainCameraViewWithPager.viewPager.getCurrentItem());
        return AppDriver.view(pager, "fragment_notification_listview");
    }

    /** The rows as the user reads them, separated by "|": name and status label when shown. */
    private static String rows(ListView list) {
        // Each row is built fresh through getView with no view to reuse, so rows off the screen
        // are included too; a result looks like "leo Pending|mia".
        StringBuilder out = new StringBuilder();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            out.append(i == 0 ? "" : "|").append(((TextView) row.findViewById(R.id.notification_adapter_textview)).getText());
            TextView status = row.findViewById(R.id.notification_adapter_status_textview);
            // The status label is added only while it is visible, so received rows show the name
            // alone.
            if (status.getVisibility() == View.VISIBLE) {
                out.append(' ').append(status.getText());
            }
        }
        return out.toString();
    }

    private static void waitRows(ListView list, String expected) {
        try {
            // On timeout, assertEquals reports the expected and the actual rows instead of a bare
            // timeout.
            AppDriver.waitFor(() -> rows(list).equals(expected));
        } catch (AssertionError e) {
            assertEquals(expected, rows(list));
        }
    }

    private Device device(String name) {
        // The two event names passed are the ones got later reads through received.
        Device d = new Device(name, "MessageRes", "MessageStatusUpdate");
        devices.add(d);
        return d;
    }

    /**
     * True when any event of that kind for the doc id carries the given value under the key.
     */
    private static boolean got(Device d, String event, String docId, String key, String value) {
        for (JSONObject e : d.received(event)) {
            if (docId.equals(e.optString("doc_id")) && value.equals(e.optString(key))) {
                return true;
            }
        }
        return false;
    }

    /** The device uploads a JPEG, then sends its link to to; returns the doc id the device gave it. */
    private static String snap(Device d, String to, String timer) throws Exception {
        // A random name keeps each upload's link unique, and the PUT has to answer 200 before the
        // link is sent.
        String link = CommonUrls.imageUrl + d.name + "/Image/" + UUID.randomUUID() + ".jpg";
        HttpURLConnection c = (HttpURLConnection) new URL(link).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(AppDriver.jpeg(8, 8));
        }
        assertEquals(200, c.getResponseCode());
        return d.send(to, link, timer);
    }

    /** Delivery (screenShot null) or open receipt of the sender's record docId, as the app emits them. */
    private static void receipt(Device d, String event, String sender, String docId, String screenShot) throws Exception {
        // Every receipt sends msgIds "1"; open receipts also carry gid and screen_shot, and put
        // returns the same object so it can be chained.
        JSONObject o = AppDriver.json("from", d.name, "to", sender, "msgIds", "1", "doc_id", docId);
        d.socket.emit(event, screenShot == null ? o : o.put("gid", "1").put("screen_shot", screenShot));
    }
}
