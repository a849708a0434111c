/*
 * Lets a user mark up one image from the gallery or from a share intent, then save it or pass it
 * on to be sent. onCreate works out the image path, either from a "filePath" extra after a login
 * round trip or from a shared stream URI. It then either sends the user to the login screen or
 * builds the editing screen with a filter pager, a draggable text field and a signature pad for
 * freehand drawing. saveImage captures the whole layout as a JPEG, and both the send and download
 * buttons rely on it. The text button switches the text field between an editing mode and a
 * free-drag display mode, and scrollable_textview_flag records which mode is current.
 */
package com.jalvefen.Snapit;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.jalvefen.CameraClasses.FilterViewAdapter;
import com.jalvefen.CameraClasses.Utils;
import com.jalvefen.Extras.NonSwipeableViewPager;
import com.jalvefen.Utils.SessionManager;
import com.jalvefen.Utils.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import petrov.kristiyan.colorpicker.ColorPicker;

/**
 * Screen for editing an image: the image is the layout background, and text and pen strokes are
 * drawn over it.
 */
public class GalleryImageActivity extends AppCompatActivity {

    /**
     * Shows the chosen timer value as a bare number, such as "3"; an empty value makes send fall
     * back to "5".
     */
    private TextView timer_camera_textview;
    private ImageView btn_timeChooser, drawPaintBtn, texticon_camera_imageicon, cancel_camera_imageicon, send_icon_camera_imageicon, download_camera_imageicon,
            signature_pad_clear, signature_pad_BackButton;
    /**
     * Image path worked out in onCreate; it is passed on to the login screen when there is no
     * session.
     */
    private String filePath;
    private SignaturePad signature_Pad;
    private ColorPicker colorPicker;
    private EditText etWriteOnImage;
    private RelativeLayout rltv_image_showing;
    private NonSwipeableViewPager pagerColor;
    private SessionManager sessionManager;
    /**
     * True while the text field is in editing mode; the text button's next press switches it to
     * bold drag mode.
     */
    private boolean scrollable_textview_flag = false;
    /**
     * Kept so the next entry into text-editing mode can remove this watcher before adding a new
     * one.
     */
    private TextWatcher newlineWatcher;
    private String TAG = "GalleryImageActivity";
    /**
     * The action_down and action_move fields store the raw touch coordinates last seen by the drag
     * listener.
     */
    int action_down_X;
    int action_down_Y;
    int action_move_X;
    int action_move_Y;

    /**
     * Offset between the finger's raw position and the text field's margins, captured on
     * ACTION_DOWN so that ACTION_MOVE keeps the same grab point.
     */
    protected int _xDelta;
    protected int _yDelta;
    /**
     * Fallback origin for the drag offset, used when the field's left and top margins are both
     * still zero.
     */
    protected int imageY;
    protected int imageX;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs first, and the session is read before anything else because it
        // decides which path the intent data takes.
        super.onCreate(savedInstanceState);
        sessionManager = new SessionManager(GalleryImageActivity.this);

        // "true" means this launch came back from the login redirect below, so the path is in the
        // "filePath" extra. The flag is then reset to "False" so that a later share intent is
        // parsed normally.
        if (sessionManager.isGalleryLogin().equalsIgnoreCase("true")) {
            Utility.printLog(TAG, "onCreate sessionManager.isGalleryLogin() if true");
            // getExtras() is dereferenced here without a check, so this branch expects the
            // relaunch to carry extras.
            if (getIntent().getExtras().getString("filePath") != null) {
                filePath = getIntent().getExtras().getString("filePath");
            }
            sessionManager.setisGalleryLogin("False");
        } else {
            Utility.printLog(TAG, "onCreate sessionManager.isGalleryLogin() else false");
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            String action = intent.getAction();
            // Only ACTION_SEND with EXTRA_STREAM sets a path here; any other intent leaves
            // filePath null.
            if (Intent.ACTION_SEND.equals(action) && extras.containsKey(Intent.EXTRA_STREAM)) {
                Uri uri = (Uri) extras.getParcelable(Intent.EXTRA_STREAM);
                if (uri != null) {
                    filePath = parseUriToFilename(uri);
                    Log.i(TAG, "filePath: " + filePath);
                }
            }
        }
        // Note the case-sensitive "True" here, against the case-insensitive check on the gallery
        // flag above.
        if (sessionManager.isLogin().equals("True")) {
            Utility.printLog(TAG, "onCreate sessionManager.isLogin() if true");
            // Keeps the keyboard hidden at start and pans instead of resizing, so the background
            // image is not squeezed when the keyboard opens later.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
            setContentView(R.layout.image_showing);
            rltv_image_showing = (RelativeLayout) findViewById(R.id.rltv_image_showing);
            // The image is decoded at full size and set as the layout background, so the
            // drawing-cache capture in saveImage includes it.
            File pictureFile = new File(filePath);
            Bitmap imageBitmap = BitmapFactory.decodeFile(pictureFile.getAbsolutePath());
            Drawable imageDrawable = new BitmapDrawable(imageBitmap);
            rltv_image_showing.setBackground(imageDrawable);
            etWriteOnImage = (EditText) findViewById(R.id.etWriteOnImage);
            drawPaintBtn = (ImageView) findViewById(R.id.pencil_camera_imageicon);
            signature_Pad = (SignaturePad) findViewById(R.id.signature_pad);
            cancel_camera_imageicon = (ImageView) findViewById(R.id.cancel_camera_imageicon);
            texticon_camera_imageicon = (ImageView) findViewById(R.id.texticon_camera_imageicon);
            signature_pad_BackButton = (ImageView) findViewById(R.id.signature_pad_BackButton);
            signature_pad_clear = (ImageView) findViewById(R.id.signature_pad_clear);
            timer_camera_textview = (TextView) findViewById(R.id.timer_camera_textview);
            btn_timeChooser = (ImageView) findViewById(R.id.timer_camera_imageicon);
            send_icon_camera_imageicon = (ImageView) findViewById(R.id.send_icon_camera_imageicon);
            download_camera_imageicon = (ImageView) findViewById(R.id.download_camera_imageicon);
            pagerColor = (NonSwipeableViewPager) findViewById(R.id.pagerColor);
            // The filter pager keeps one page on each side loaded and starts on the third of its
            // four layouts, at index 2.
            pagerColor.setOffscreenPageLimit(1);
            pagerColor.setSwipeable(true);
            FilterViewAdapter filterViewAdapter = new FilterViewAdapter(pagerColor, R.layout.filter_layout_one, R.layout.filter_layout_three, R.layout.filter_layout_two, R.layout.filter_layout_four);
            pagerColor.setAdapter(filterViewAdapter);
            pagerColor.setCurrentItem(2);

            // send button clickListeners
            send_icon_camera_imageicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // saveImage hides every control before capturing, so they must all be shown
                    // again here whether the save worked or not.
                    String str_capturedImagePathToSend = saveImage();
                    download_camera_imageicon.setVisibility(View.VISIBLE);
                    btn_timeChooser.setVisibility(View.VISIBLE);
                    send_icon_camera_imageicon.setVisibility(View.VISIBLE);
                    timer_camera_textview.setVisibility(View.VISIBLE);
                    cancel_camera_imageicon.setVisibility(View.VISIBLE);
                    texticon_camera_imageicon.setVisibility(View.VISIBLE);
                    drawPaintBtn.setVisibility(View.VISIBLE);
                    // A null path means the write failed and saveImage already showed an error
                    // toast.
                    if (str_capturedImagePathToSend == null) {
                        return;
                    }
                    Intent intent = new Intent(GalleryImageActivity.this, ImageSending.class);
                    intent.putExtra("filePath", str_capturedImagePathToSend);
                    // For example, picking "3 Seconds" sets the text to "3", which is sent as
                    // timerValue "3"; if nothing was picked the text is empty and "5" is sent.
                    if (timer_camera_textview.getText().toString().length() > 0) {
                        intent.putExtra("timerValue", timer_camera_textview.getText().toString());
                    } else {
                        intent.putExtra("timerValue", "5");
                    }

                    startActivity(intent);
                }
            });
            download_camera_imageicon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // This path restores the same controls as send.
                    String str_capturedImagePath = saveImage();
                    download_camera_imageicon.setVisibility(View.VISIBLE);
                    btn_timeChooser.setVisibility(View.VISIBLE);
                    send_icon_camera_imageicon.setVisibility(View.VISIBLE);
                    timer_camera_textview.setVisibility(View.VISIBLE);
                    cancel_camera_imageicon.setVisibility(View.VISIBLE);
                    texticon_camera_imageicon.setVisibility(View.VISIBLE);
                    drawPaintBtn.setVisibility(View.VISIBLE);
                    if (str_capturedImagePath == null) {
                        return;
                    }
                    Toast.makeText(GalleryImageActivity.this, "Image Saved!!!!" + str_capturedImagePath, Toast.LENGTH_SHORT).show();
                }
            });

            // number picker
            btn_timeChooser.setOnClickListener(new View.OnClickListener() {
                // The list is looked up again from each new dialog on every click.
                ListView listview_number_picker;

                @Override
                public void onClick(View v) {

                    // The labels' leading digits are what the item listener keeps, so the order
                    // and wording of these labels matter.
                    String[] val = new String[]{"1 Second",
                            "2 Seconds",
                            "3 Seconds",
                            "4 Seconds",
                            "5 Seconds",
                            "6 Seconds",
                            "7 Seconds",
                            "8 Seconds",
                            "9 Seconds",
                            "10 Seconds"};
                    // A new bottom-anchored, full-width dialog is built on each tap, with no title
                    // and its own slide animation.
                    final Dialog dialog_number_picker = new Dialog(GalleryImageActivity.this);
                    dialog_number_picker.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog_number_picker.setContentView(R.layout.number_picker_dialog);

                    // The attributes are copied from the window first, so only width and height
                    // change before they are applied again.
                    WindowManager.LayoutParams lp_number_picker = new WindowManager.LayoutParams();
                    Window window = dialog_number_picker.getWindow();
                    lp_number_picker.copyFrom(window.getAttributes());
                    lp_number_picker.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp_number_picker.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setGravity(Gravity.BOTTOM);
                    window.setAttributes(lp_number_picker);
                    dialog_number_picker.getWindow().setGravity(Gravity.BOTTOM);
                    dialog_number_picker.getWindow().getAttributes().windowAnimations = R.style.custom_alert_dialog_animation_number_picker;

                    listview_number_picker = (ListView) dialog_number_picker.findViewById(R.id.listview_number_picker);

                    listview_number_picker.setAdapter(new ArrayAdapter<String>(GalleryImageActivity.this,
                            R.layout.number_picker_textview, R.id.number_textview, val));

                    listview_number_picker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        String number_text_picker;

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            // Position 9 is "10 Seconds", the only two-digit label, so
                            // substring(0, 2) gives "10". All other labels, such as "4 Seconds",
                            // keep one character and give "4".
                            if (position == 9) {
                                number_text_picker = String.valueOf(parent.getItemAtPosition(position)).substring(0, 2);
                                timer_camera_textview.setText(number_text_picker);
                                // The value is also saved in the session, besides the text view
                                // that send reads.
                                sessionManager.setnumber_picker_text(number_text_picker);
                                if(dialog_number_picker != null) {
                                    dialog_number_picker.dismiss();
                                    dialog_number_picker.cancel();
                                }
                            } else {
                                number_text_picker = String.valueOf(parent.getItemAtPosition(position)).substring(0, 1);
                                timer_camera_textview.setText(number_text_picker);
                                sessionManager.setnumber_picker_text(number_text_picker);
                                if(dialog_number_picker != null) {
                                    dialog_number_picker.dismiss();
                                    dialog_number_picker.cancel();
                                }
                            }
                        }
                    });
                    dialog_number_picker.show();
                }
            });

            // signature pad clickListeners
            signature_pad_clear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Erases only the pen strokes; the background image and the text are
                    // untouched.
                    signature_Pad.clear();
                }
            });// clear button onClickListener
            signature_pad_BackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaves drawing mode: the pad stops taking strokes and the filter pager can
                    // be swiped again. The pad's own buttons are hidden and the regular controls
                    // come back.
                    signature_Pad.setDrawingCacheEnabled(false);
                    signature_Pad.setEnabled(false);
                    pagerColor.setVisibility(View.VISIBLE);
                    pagerColor.setSwipeable(true);
                    signature_pad_BackButton.setVisibility(View.GONE);
                    signature_pad_clear.setVisibility(View.GONE);
                    cancel_camera_imageicon.setVisibility(View.VISIBLE);
                    texticon_camera_imageicon.setVisibility(View.VISIBLE);
                    download_camera_imageicon.setVisibility(View.VISIBLE);
                    send_icon_camera_imageicon.setVisibility(View.VISIBLE);
                    btn_timeChooser.setVisibility(View.VISIBLE);
                    timer_camera_textview.setVisibility(View.VISIBLE);
                }
            });


            etWriteOnImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the text field itself puts it into editing layout: transparent
                    // background, 25sp normal text, cursor at the end, full width with fixed
                    // margins. It also marks editing mode, so the next text-button press switches
                    // to drag mode.
                    etWriteOnImage.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        etWriteOnImage.setBackgroundColor(getColor(R.color.transparent_color));
                    } else {
                        etWriteOnImage.setBackgroundColor(getResources().getColor(R.color.transparent_color));
                    }
                    etWriteOnImage.requestFocus();
                    etWriteOnImage.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    etWriteOnImage.setTextSize(25);
                    etWriteOnImage.setCursorVisible(true);
                    etWriteOnImage.setSelection(etWriteOnImage.getText().length());
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // The 20/90/20/0 margins pin the field near the top, and they match the
                    // margins set by the text button's editing branch.
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                    layoutParams.setMargins(20, 90, 20, 0);
                    etWriteOnImage.setLayoutParams(layoutParams);

                    scrollable_textview_flag = true;
                    (new Utils(GalleryImageActivity.this)).showkeyborad(GalleryImageActivity.this, etWriteOnImage);
                }
            });

            // add text onclick
            texticon_camera_imageicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(TAG, "Inside addOnClickListnerOnDrawTextButton");
                    // The flag decides the mode. When false, the field enters editing mode, with
                    // keyboard, vertical-only scroll and plain text. When true, editing ends and
                    // the field becomes large bold text that can be dragged freely.
                    if (!scrollable_textview_flag) {
                        Log.i(TAG, "Inside addOnClickListnerOnDrawTextButton if");
                        //addOntouchlistner textview
                        addOntouchListner(etWriteOnImage);
                        (new Utils(GalleryImageActivity.this)).showkeyborad(GalleryImageActivity.this, etWriteOnImage);
                        etWriteOnImage.setVisibility(View.VISIBLE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            etWriteOnImage.setBackgroundColor(getColor(R.color.transparent_color));
                        } else {
                            etWriteOnImage.setBackgroundColor(getResources().getColor(R.color.transparent_color));
                        }
                        // The watcher of an earlier pass through this branch is removed first, so
                        // only one appends the newline.
                        etWriteOnImage.removeTextChangedListener(newlineWatcher);
                        // The listener only sees the change lengths of the edits; it does not
                        // count characters per line.
                        etWriteOnImage.addTextChangedListener(newlineWatcher = new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                Utility.printLog(TAG, "count: " + count);
                                // count is the number of characters a single edit inserted, so the
                                // newline is added only when one edit inserts exactly 25
                                // characters. The append then reports count 1, so it does not
                                // trigger itself again.
                                if (count == 25) {
                                    Utility.printLog(TAG, "count if: " + count);
                                    etWriteOnImage.append("\n");
                                }
                            }

                            @Override
                            public void afterTextChanged(Editable s) {

                            }
                        });


                        etWriteOnImage.requestFocus();
                        etWriteOnImage.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        etWriteOnImage.setTextSize(25);
                        etWriteOnImage.setCursorVisible(true);
                        // Start gravity while typing; the editor-action handler below switches to
                        // center when typing is done.
                        etWriteOnImage.setGravity(Gravity.START);
                        etWriteOnImage.setSelection(etWriteOnImage.getText().length());
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                        layoutParams.setMargins(20, 90, 20, 0);
                        etWriteOnImage.setLayoutParams(layoutParams);
                        // Set after the layout is applied, so the next press of the text button
                        // takes the drag-mode branch.
                        scrollable_textview_flag = true;

                        etWriteOnImage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                boolean handled = false;
                                // Any of these IME actions, a key-down event, or the enter key
                                // code passed as the action id ends typing. Other actions return
                                // false so the keyboard handles them.
                                if (actionId == EditorInfo.IME_ACTION_DONE
                                        || actionId == EditorInfo.IME_ACTION_GO
                                        || actionId == EditorInfo.IME_ACTION_NEXT
                                        || actionId == EditorInfo.IME_ACTION_SEND
                                        || actionId == EditorInfo.IME_FLAG_NO_ENTER_ACTION
                                        || event.getAction() == KeyEvent.ACTION_DOWN
                                        || actionId == KeyEvent.KEYCODE_ENTER) {
                                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                    if (mgr != null) {
                                        etWriteOnImage.clearComposingText();
                                        etWriteOnImage.setCursorVisible(false);
                                        etWriteOnImage.clearFocus();
                                        // The text is centered once typing ends, matching the look
                                        // it keeps in drag mode.
                                        etWriteOnImage.setGravity(Gravity.CENTER);
                                        mgr.hideSoftInputFromWindow(etWriteOnImage.getApplicationWindowToken(), 0);
                                        handled = true;
                                    }
                                }
                                return handled;
                            }
                        });
                    } else {
                        Log.i(TAG, "Inside addOnClickListnerOnDrawTextButton else");
                        // The flag is cleared first so that the next press goes back to editing
                        // mode.
                        scrollable_textview_flag = false;

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            etWriteOnImage.setBackgroundColor(getColor(R.color.edittext_transaprent_bg));
                        } else {
                            etWriteOnImage.setBackgroundColor(getResources().getColor(R.color.edittext_transaprent_bg));
                        }

                        InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (mgr != null) {
                            etWriteOnImage.clearComposingText();
                            mgr.hideSoftInputFromWindow(etWriteOnImage.getApplicationWindowToken(), 0);
                        }
                        // Drag mode shows the text in bold at 50sp with no cursor, and multi-line
                        // is kept.
                        etWriteOnImage.setTypeface(Typeface.DEFAULT_BOLD);
                        etWriteOnImage.setTextSize(50);
                        etWriteOnImage.setCursorVisible(false);

                        etWriteOnImage.setSingleLine(false);
                        // This replaces the vertical-only listener set by addOntouchListner, so in
                        // this mode the field moves on both axes.
                        etWriteOnImage.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                final int X = (int) event.getRawX();
                                final int Y = (int) event.getRawY();
                                // Masking with ACTION_MASK removes the pointer index bits, so
                                // multi-touch events still match the cases below.
                                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                                    case MotionEvent.ACTION_DOWN:
                                        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                                        // Both margins at zero means the field has not been
                                        // placed, so the offset is taken from imageX/imageY
                                        // instead of the margins.
                                        if (lParams.leftMargin == 0 && lParams.topMargin == 0) {
                                            _xDelta = X - imageX;
                                            _yDelta = Y - imageY;
                                            action_down_X = X;
                                            action_down_Y = Y;
                                        } else {
                                            // Example: a finger down at raw (300, 500) on a field
                                            // with margins (20, 90) gives an offset of (280, 410).
                                            _xDelta = X - lParams.leftMargin;
                                            _yDelta = Y - lParams.topMargin;
                                            action_down_X = X;
                                            action_down_Y = Y;
                                        }
                                        break;
                                    case MotionEvent.ACTION_POINTER_DOWN:
                                        break;
                                    case MotionEvent.ACTION_POINTER_UP:
                                        break;
                                    case MotionEvent.ACTION_UP:
                                        break;
                                    case MotionEvent.ACTION_OUTSIDE:
                                        break;
                                    case MotionEvent.ACTION_MOVE:
                                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                                        // Continuing the example, a move to raw (350, 600) sets
                                        // the margins to (70, 190), so the grab point stays under
                                        // the finger.
                                        layoutParams.leftMargin = X - _xDelta;
                                        layoutParams.topMargin = Y - _yDelta;
                                        // Negative right and bottom margins let the field's box
                                        // extend past the parent's right and bottom edges instead
                                        // of being squeezed as it nears them.
                                        layoutParams.rightMargin = -250;
                                        layoutParams.bottomMargin = -250;
                                        v.setLayoutParams(layoutParams);
                                        action_move_X = X;
                                        action_move_Y = Y;
                                        break;
                                }
                                // The parent is redrawn after every event, and returning true
                                // claims the whole gesture, so the field never gets a normal click
                                // while in this mode.
                                rltv_image_showing.invalidate();
                                return true;
                            }
                        });
                    }
                }
            });// add Text Button clickLsitener


            cancel_camera_imageicon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // CLEAR_TOP brings back an existing camera screen and clears the activities
                    // above it; finish() then removes this screen.
                    Intent main_camera_intent = new Intent(GalleryImageActivity.this, MainCameraViewWithPager.class);
                    main_camera_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(main_camera_intent);
                    finish();
                }
            });
            drawPaintBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Drawing mode locks the filter pager so strokes are not read as page swipes.
                    // It hides cancel and add-text, and opens a new color picker on each tap.
                    pagerColor.setSwipeable(false);
                    signature_Pad.setVisibility(View.VISIBLE);
                    signature_pad_BackButton.setVisibility(View.VISIBLE);
                    signature_pad_clear.setVisibility(View.VISIBLE);
                    cancel_camera_imageicon.setVisibility(View.GONE);
                    texticon_camera_imageicon.setVisibility(View.GONE);
                    colorPicker = new ColorPicker(GalleryImageActivity.this);
                    colorPicker.setFastChooser(new ColorPicker.OnFastChooseColorListener() {
                        @Override
                        public void setOnFastChooseColorListener(int position, int color) {
                            Log.i(TAG, "Inside setOnFastChooseColorListener");
                            signature_Pad.setPenColor(color);
                            signature_Pad.setMaxWidth(12);
                            drawPaintBtn.setColorFilter(color);
                            signature_Pad.setEnabled(true);
                            signature_Pad.setClickable(true);
                            signature_Pad.setVisibility(View.VISIBLE);
                            // Choosing a color closes the picker at once, so OK and CANCEL below
                            // only log.
                            colorPicker.dismissDialog();
                            signature_Pad.setOnSignedListener(new SignaturePad.OnSignedListener() {
                                @Override
                                public void onStartSigning() {
                                }

                                @Override
                                public void onSigned() {
                                    Log.i(TAG, "setOnSignedListener onSigned");
                                }

                                @Override
                                public void onClear() {
                                    Log.i(TAG, "setOnSignedListener onClear");
                                }
                            });
                        }
                    }).setNegativeButton("CANCEL", new ColorPicker.OnButtonListener() {
                        @Override
                        public void onClick(View v) {
                            Log.i(TAG, "ColorPicker CANCEL");
                        }
                    })
                            .setPositiveButton("ok", new ColorPicker.OnButtonListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.i(TAG, "ColorPicker ColorPicker");
                                }
                            }).setDefaultColor(Color.parseColor("#f84c44"))
                            .setColumns(5)
                            .show();

                }
            });
        } else {
            Utility.printLog(TAG, "onCreate sessionManager.isLogin() else false");
            sessionManager.setisGalleryLogin("true");
            Intent gallery_intent = new Intent(GalleryImageActivity.this, LoginScreen.class);
            gallery_intent.putExtra("filePath", filePath);
            startActivity(gallery_intent);
            finish();
        }
    }

    /**
     * This method takes URI and converts it to filename and if this
     * file cannot be found in filesystem, returns FILENAME that is
     * stored in URI (not actual name)
     */
    public String parseUriToFilename(Uri uri) {
        // Returns the DATA column when the provider has one, otherwise the URI's path, and null
        // only when both are missing. The managedQuery cursor is tied to this activity's
        // lifecycle.
        String selectedImagePath = null;
        String filemanagerPath = uri.getPath();
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = managedQuery(uri, projection, null, null, null);

        if (cursor != null) {
            // getColumnIndexOrThrow throws if the provider's cursor has no DATA column, so that
            // case does not reach the fallback.
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
            // An empty cursor leaves the path null, so the URI's own path is used below.
            if (cursor.moveToFirst()) {
                selectedImagePath = cursor.getString(column_index);
            }
        }

        if (selectedImagePath == null) {
            if (filemanagerPath != null) {
                selectedImagePath = filemanagerPath;
            } else {
                selectedImagePath = null;
            }
        }


        return selectedImagePath;
    }

    /*saving and sending image methods*/
    private String saveImage() {

        // Every control is hidden before the capture, so the saved JPEG has only the background
        // image, the text and the pen strokes. Callers must show the controls again.
        download_camera_imageicon.setVisibility(View.GONE);
        send_icon_camera_imageicon.setVisibility(View.GONE);
        btn_timeChooser.setVisibility(View.GONE);
        cancel_camera_imageicon.setVisibility(View.GONE);
        texticon_camera_imageicon.setVisibility(View.GONE);
        timer_camera_textview.setVisibility(View.GONE);
        drawPaintBtn.setVisibility(View.GONE);
        // High-quality drawing cache of the whole layout; createBitmap below copies it, and the
        // copy is what gets compressed and recycled.
        rltv_image_showing.setDrawingCacheEnabled(true);
        rltv_image_showing.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        rltv_image_showing.buildDrawingCache();


        Bitmap bitmap = Bitmap.createBitmap(rltv_image_showing.getDrawingCache());


        String fileName;
        String file_path;
        String state = Environment.getExternalStorageState();
        // The current millisecond time makes each saved name different, as in
        // "/MyImage<millis>Image.jpg".
        fileName = "/" + "MyImage" + System.currentTimeMillis() + "Image.jpg";
        // check weather sdCard is weather available or not
        String parent = "Snapit";
        // Mounted external storage gets a "Snapit" folder in its root; otherwise the folder is
        // made in the app's private files directory.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File root = Environment.getExternalStorageDirectory();
            file_path = root.toString();
            File mFile = new File(file_path, parent);
            if (!mFile.isDirectory()) {
                mFile.mkdirs();
            }
        } else {
            File root = getFilesDir();
            file_path = root.toString();
            File mFile = new File(file_path, parent);
            if (!mFile.isDirectory()) {
                mFile.mkdirs();
            }
        }

        // The path is returned only when the write below succeeds; a failure is shown to the user
        // and gives null.
        String strCaptured_FileName = file_path + "/Snapit" + fileName;
        File f = new File(strCaptured_FileName);

        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // JPEG at quality 95 into memory first; the whole byte array is then written with a
            // single call.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, bytes);
            //write the bytes in file
            FileOutputStream fo = new FileOutputStream(f);
            try {
                fo.write(bytes.toByteArray());
            } finally {
                // Closed in finally, so the stream is released even when write throws.
                fo.close();
            }
            // The copy is recycled only after a successful write; on the error path it is left to
            // normal garbage collection.
            bitmap.recycle();
            System.gc();
            return strCaptured_FileName;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Toast.makeText(GalleryImageActivity.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
        return null;

    }
    // method to make Scrollable the textview
    private void addOntouchListner(final EditText editText) {
        // Used in text-editing mode: dragging moves the field only up and down, clamped inside the
        // image layout.
        Log.i(TAG, "inside addOntouchListner of Scroll");
        editText.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                // Asked on every event, so the parent and the filter pager do not steal the drag;
                // it is released again on ACTION_UP.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                int X = (int) event.getRawX();
                int Y = (int) event.getRawY();
                // This local zero hides the field of the same name, so the new top margin is
                // simply the finger's raw Y.
                int _yDelta = 0;
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_MOVE:
                        int limity = rltv_image_showing.getMeasuredHeight();
                        int currenty = etWriteOnImage.getMeasuredHeight();
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) etWriteOnImage.getLayoutParams();
                        // The top margin changes only if it stays above 0 and at most parent
                        // height minus field height. For example, with a 1600px layout and a 100px
                        // field, Y 1500 moves the field, while Y 1550 or 0 leaves it where it is.
                        if (((Y - _yDelta) <= limity - currenty) && ((Y - _yDelta) > 0)) {
                            layoutParams.topMargin = Y - _yDelta;
                        }
                        etWriteOnImage.setLayoutParams(layoutParams);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                }
                // Returns true for every event, so the field takes all touches while this listener
                // is set.
                etWriteOnImage.invalidate();
                return true;
            }

        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first, and then the camera screen is opened with CLEAR_TOP, as
        // the cancel button does.
        super.onBackPressed();
        Intent main_camera_intent = new Intent(GalleryImageActivity.this, MainCameraViewWithPager.class);
        main_camera_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(main_camera_intent);
        finish();
    }
}
