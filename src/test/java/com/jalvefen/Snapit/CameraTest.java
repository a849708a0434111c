/*
 * Robolectric tests that log in as alice through AppDriver, land on the camera pager, and exercise
 * capturing, the ImageShowing editor, its timer picker, drawing and saving, and the profile panel.
 * The DeviceCamera shadow named in Config makes every capture hand the picture callback a 40x30
 * black JPEG, so the tests can check the picture's size in the editor. Most tests chain capture()
 * onto the pager that loginAs returns. Some tests read the application's started-activity queue
 * directly with getNextStartedActivity, which removes each entry it returns, so they open that
 * intent themselves instead of calling follow.
 */
package com.jalvefen.Snapit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.jalvefen.Utils.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import javax.imageio.ImageIO;

/** Take and edit a snap, the profile panel: from the app's start on the camera page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppDriver.DeviceCamera.class)
public class CameraTest {

    @Test
    public void captureOpensEditorWithThePicture() {
        Activity pager = AppDriver.loginAs("alice");
        AppDriver.tap(pager, "camera_mainview_flip_imageview");
        // The flip tap switches cameras; device() registered each camera under its facing value,
        // so id 1 is the front camera.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        Activity editor = capture(pager);
        assertTrue(editor instanceof ImageShowing);
        // 40 by 30 are the sizes DeviceCamera's jpeg(40, 30) produces, so the editor's background
        // is the captured picture itself.
        Bitmap shown = ((BitmapDrawable) AppDriver.view(editor, "rltv_image_showing").getBackground()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());
    }

    @Test
    public void secondCaptureTapIsIgnoredUntilTheCameraReturns() {
        Activity pager = AppDriver.loginAs("alice");
        // Both taps happen before any activity is opened. Exactly one ImageShowing start is
        // queued, and the second read returns null, so the second tap was ignored.
        AppDriver.tap(pager, "camera_mainview_capture_image_imageview");
        AppDriver.tap(pager, "camera_mainview_capture_image_imageview");
        Intent first = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImageShowing.class.getName(), first.getComponent().getClassName());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        Activity editor = AppDriver.open(first);
        // Cancelling returns to the camera. A fresh capture then opens the editor again, which
        // shows the guard is released once the camera is back.
        Activity camera = AppDriver.open(editor, "cancel_camera_imageicon");
        assertTrue(camera instanceof MainCameraViewWithPager);
        assertTrue(capture(camera) instanceof ImageShowing);
    }

    @Test
    public void timerChoiceShowsAndIsKept() {
        Activity editor = capture(AppDriver.loginAs("alice"));
        // The asserted labels are one more than the row index: row 6 shows "7" and row 9 shows
        // "10".
        assertEquals("7", pickTimer(editor, 6));
        assertEquals("10", pickTimer(editor, 9));
        // The last choice is kept in SessionManager, so it outlives this editor.
        assertEquals("10", new SessionManager(editor).number_picker_text());

        // A new capture's editor reads "10" back from the stored choice, and sending passes it on
        // as the timerValue extra of ImageSending.
        Activity again = capture(AppDriver.open(editor, "cancel_camera_imageicon"));
        assertEquals("10", AppDriver.text(again, "timer_camera_textview"));
        AppDriver.tap(again, "send_icon_camera_imageicon");
        Intent send = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImageSending.class.getName(), send.getComponent().getClassName());
        assertEquals("10", send.getStringExtra("timerValue"));
    }

    @Test
    public void drawnPictureIsSavedAsJpeg() throws Exception {
        Activity editor = capture(AppDriver.loginAs("alice"));
        AppDriver.tap(editor, "pencil_camera_imageicon");
        // The pencil opens a dialog whose custom view's first child holds the colour swatches.
        // Tapping swatch 0 must close the dialog before drawing starts.
        ViewGroup custom = ShadowDialog.getLatestDialog().findViewById(android.R.id.custom);
        ViewGroup swatches = (ViewGroup) custom.getChildAt(0);
        SignaturePad pad = AppDriver.view(editor, "signature_pad");
        assertTrue(pad.isEmpty());
        swatches.getChildAt(0).performClick();
        AppDriver.idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A stroke from (20,20) to (200,200) marks the pad, and the clear button must empty it
        // again.
        AppDriver.stroke(pad, 20, 20, 200, 200);
        assertFalse(pad.isEmpty());
        AppDriver.tap(editor, "signature_pad_clear");
        assertTrue(pad.isEmpty());
        AppDriver.stroke(pad, 20, 200, 200, 20);
        AppDriver.tap(editor, "signature_pad_BackButton");
        AppDriver.tap(editor, "texticon_camera_imageicon");
        assertEquals(View.VISIBLE, AppDriver.view(editor, "etWriteOnImage").getVisibility());
        assertTrue(shadowOf((InputMethodManager) editor.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        AppDriver.type(editor, "etWriteOnImage", "hi");

        // The toast reads "Image Saved!!!!" followed by the file path, so stripping that prefix
        // gives the file to read.
        AppDriver.tap(editor, "download_camera_imageicon");
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("Image Saved!!!!"));
        byte[] jpeg = Files.readAllBytes(Paths.get(toast.substring("Image Saved!!!!".length())));
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertEquals(0xFFD8, ((jpeg[0] & 0xFF) << 8) | (jpeg[1] & 0xFF));
        BufferedImage saved = ImageIO.read(new ByteArrayInputStream(jpeg));
        assertNotNull(saved);
        // The width matches the editor's view, not the 40-pixel capture, so the saved image is the
        // view as drawn.
        assertEquals(AppDriver.view(editor, "rltv_image_showing").getWidth(), saved.getWidth());
    }

    @Test
    public void failedSaveIsReportedAndNothingSent() throws Exception {
        Activity editor = capture(AppDriver.loginAs("alice"));
        // A file where the pictures folder goes: no picture can be written.
        Files.write(new File(editor.getFilesDir(), "Snapit").toPath(), new byte[0]);
        // With the folder path blocked, saving must report something_went_wrong. A send after that
        // must neither finish the editor nor start another screen.
        AppDriver.tap(editor, "download_camera_imageicon");
        assertEquals(editor.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        AppDriver.tap(editor, "send_icon_camera_imageicon");
        assertFalse(editor.isFinishing());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void profilePanelShowsUsernameAndOpensItsScreens() {
        Activity pager = AppDriver.loginAs("alice");
        List<String> camera = AppDriver.visibleTexts(pager);
        assertFalse(camera.contains("alice"));
        // A swipe up (dir -1) on the scroller shows the panel, which brings the username into
        // view.
        AppDriver.swipe(AppDriver.view(pager, "scroller_layout"), -1);
        List<String> panel = AppDriver.visibleTexts(pager);
        assertTrue(panel.toString(), panel.contains("alice"));

        String[][] rows = {{"profile_add_friend_relativelayout", "AddFriend"},
                {"profile_my_friend_relativelayout", "MyFriend"},
                {"profile_add_me_relativelayout", "Addedme"},
                {"camera_scrollview_setting_imageview", "SettingScreen"}};
        for (String[] row : rows) {
            // Each tap is made on the pager, and only the class of the screen it reaches is
            // checked.
            assertEquals(row[1], AppDriver.open(pager, row[0]).getClass().getSimpleName());
        }

        AppDriver.swipe(AppDriver.view(pager, "scrollable_list_layout"), 1);
        // A swipe down must bring back exactly the texts the camera page showed before.
        assertEquals(camera, AppDriver.visibleTexts(pager));
        AppDriver.tap(pager, "camera_push_imageview");
        // viewPager is static on MainCameraViewWithPager, so its current page can be read here
        // directly.
        assertEquals(0, MainCameraViewWithPager.viewPager.getCurrentItem());
    }

    private static Activity capture(Activity pager) {
        return AppDriver.open(pager, "camera_mainview_capture_image_imageview");
    }

    /**
     * Opens the picker dialog, taps the row, checks that the dialog closed, and returns the label
     * the editor now shows.
     */
    private static String pickTimer(Activity editor, int position) {
        AppDriver.tap(editor, "timer_camera_imageicon");
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById(R.id.listview_number_picker);
        AppDriver.tapRow(list, position);
        assertFalse(picker.isShowing());
        return AppDriver.text(editor, "timer_camera_textview");
    }
}
