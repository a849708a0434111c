/*
 * Shows a captured photo as the background of a layout and lets the user add draggable text,
 * freehand strokes in a chosen color and a 1 to 10 second timer before saving or sending it to one
 * friend. Saving flattens the layout, controls hidden, into a JPEG on disk through saveImage.
 * Sending then runs calling_couch, which creates a local Couchbase Lite document with random ids,
 * opens MainCameraViewWithPager and finishes. After that, a background task uploads the file; on
 * success the image link is Base64-encoded and emitted as a "Message" event, and on failure the
 * stored document's Status is changed. The fields filePath, timerValue, documentId, randomInt,
 * randomInt_gid and randomID are written by earlier steps and read by later ones, so that order of
 * calls must hold.
 */
package com.jalvefen.Snapit;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Base64;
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

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Document;
import com.couchbase.lite.android.AndroidContext;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.jalvefen.CameraClasses.FilterViewAdapter;
import com.jalvefen.CameraClasses.Utils;
import com.jalvefen.CouchDbDatabase.CdbDatabase;
import com.jalvefen.Extras.CommonUrls;
import com.jalvefen.Extras.NonSwipeableViewPager;
import com.jalvefen.Utils.SessionManager;
import com.jalvefen.Utils.Utility;
import com.jalvefen.uploadtoamzon.UploadAmazonS3;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import petrov.kristiyan.colorpicker.ColorPicker;

/**
 * Holds the editing state for one photo and one recipient, both taken from the launching Intent in
 * onCreate.
 */
public class FriendsImageSending extends AppCompatActivity {
    private TextView friends_camera_sendername, friends_camera_timer_camera_textview;
    private String currentDateandTime, timerValue, filePath;
    /**
     * False means the next tap on the text icon enters typing mode; true means the next tap
     * commits the text and makes it freely draggable.
     */
    private boolean friends_scrollable_textview_flag = false;
    int action_down_X, action_down_Y, action_move_X, action_move_Y;
    /**
     * Offset between the finger's raw screen position and the text view's margins, set on
     * ACTION_DOWN and subtracted on ACTION_MOVE so the view keeps its position relative to the
     * finger. Both touch listeners share these fields.
     */
    protected int _xDelta;
    protected int _yDelta;
    /**
     * Read as the drag origin by the free-drag listener when the text view's left and top margins
     * are both zero.
     */
    protected int imageX;
    protected int imageY;
    private SessionManager sessionManager;
    ProgressDialog progress_Dialog;
    private ImageView friends_camera_send_icon, friends_camera_download_camera_imageicon;
    private EditText friends_camera_etWriteOnImage;
    private ImageView friends_camera_cancel_camera_imageicon, texticon_camera_imageicon;
    private RelativeLayout relativeLayout_imageview, rltv_after_click_bottom_view, friends_camera_rltv_after_click_bottom_view;
    private ImageView friends_camera_pencil_camera_imageicon, friends_camera_signature_pad_BackButton, friends_camera_friends_camera_signature_pad_clear, friends_camera_timer_camera_imageicon;
    private SignaturePad friends_camera_signature_pad;
    private ColorPicker colorPicker;
    private NonSwipeableViewPager friends_camera_pagerColor;
    private String TAG = "FriendsImageSending";
    private CdbDatabase couch_db;
    /**
     * Generated in calling_couch and read again in uploadDataToSocket, so the socket message
     * carries the same id and gid as the stored document.
     */
    private int randomInt, randomInt_gid, randomID;
    /**
     * Returned by couch_db.addSelectedName; the upload error callback reopens the document by this
     * id to change its status.
     */
    private String documentId;
    /**
     * Base64 of the uploaded image's URL, assigned in the upload success callback.
     */
    private String payload;
    private UploadAmazonS3 uploadAmazonS3;
    private String currentUsername;
    private String friend_name;
    private String friend_Id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friends_image_sending);
        // Pan mode moves the window when the keyboard opens instead of resizing the photo layout;
        // the hidden state keeps the keyboard closed on launch.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Hides the keyboard only when a view already holds focus, because getCurrentFocus()
        // returns null otherwise.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

        // The launching Intent must carry extras, since getExtras() is dereferenced directly for
        // each of the three values.
        String filePath_image = getIntent().getExtras().getString("filePath");
        friend_name = getIntent().getExtras().getString("friend_name");
        friend_Id = getIntent().getExtras().getString("friend_Id");
        Log.i(TAG, "FriendsImageSending filePath: " + filePath_image);
        Log.i(TAG, "FriendsImageSending friend_name: " + friend_name);
        Log.i(TAG, "FriendsImageSending friend_Id: " + friend_Id);


        progress_Dialog = new ProgressDialog(this);
        progress_Dialog.setMessage(getResources().getString(R.string.loading));
        // Not cancelable, so the user cannot dismiss it while the image is being written and the
        // document created.
        progress_Dialog.setCancelable(false);

        uploadAmazonS3 = UploadAmazonS3.getInstance(this, CommonUrls.COGNITO_POOL_ID);

        relativeLayout_imageview = (RelativeLayout) findViewById(R.id.relativeLayout_imageview);
        // The decoded photo becomes the layout background, so the drawing cache captured in
        // saveImage shows it beneath the text and strokes.
        File pictureFile = new File(filePath_image);
        Bitmap bitmap = BitmapFactory.decodeFile(pictureFile.getAbsolutePath());
        Drawable d = new BitmapDrawable(bitmap);
        relativeLayout_imageview.setBackground(d);

        couch_db = new CdbDatabase(new AndroidContext(this));
        sessionManager = new SessionManager(this);

        rltv_after_click_bottom_view = (RelativeLayout) findViewById(R.id.rltv_after_click_bottom_view);
        friends_camera_rltv_after_click_bottom_view = (RelativeLayout) findViewById(R.id.friends_camera_rltv_after_click_bottom_view);
        friends_camera_sendername = (TextView) findViewById(R.id.friends_camera_sendername);

        // currentUsername stays null when the session has no username, and that null is then
        // written into the document and the socket message.
        if (sessionManager.isUsername() != null) {
            currentUsername = sessionManager.isUsername();
        }
        if (friend_name != null) {
            friends_camera_sendername.setText(friend_name);
        }


        friends_camera_send_icon = (ImageView) findViewById(R.id.friends_camera_send_icon);
        friends_camera_download_camera_imageicon = (ImageView) findViewById(R.id.friends_camera_download_camera_imageicon);
        friends_camera_timer_camera_textview = (TextView) findViewById(R.id.friends_camera_timer_camera_textview);

        // Restores the timer last chosen in the picker dialog, which is persisted in the session.
        if (sessionManager.number_picker_text() != null) {
            friends_camera_timer_camera_textview.setText(sessionManager.number_picker_text());
        }

        friends_camera_timer_camera_imageicon = (ImageView) findViewById(R.id.friends_camera_timer_camera_imageicon);
        friends_camera_signature_pad = (SignaturePad) findViewById(R.id.friends_camera_signature_pad);
        friends_camera_signature_pad_BackButton = (ImageView) findViewById(R.id.friends_camera_signature_pad_BackButton);
        friends_camera_friends_camera_signature_pad_clear = (ImageView) findViewById(R.id.friends_camera_friends_camera_signature_pad_clear);
        friends_camera_pencil_camera_imageicon = (ImageView) findViewById(R.id.friends_camera_pencil_camera_imageicon);
        friends_camera_pagerColor = (NonSwipeableViewPager) findViewById(R.id.friends_camera_pagerColor);

        // Four filter layouts are paged; setCurrentItem(1) opens on index 1, which is the second
        // layout passed to the adapter, filter_layout_three.
        friends_camera_pagerColor.setOffscreenPageLimit(1);
        friends_camera_pagerColor.setSwipeable(true);
        FilterViewAdapter filterViewAdapter = new FilterViewAdapter(friends_camera_pagerColor, R.layout.filter_layout_one, R.layout.filter_layout_three, R.layout.filter_layout_two, R.layout.filter_layout_four);
        friends_camera_pagerColor.setAdapter(filterViewAdapter);
        friends_camera_pagerColor.setCurrentItem(1);

        friends_camera_etWriteOnImage = (EditText) findViewById(R.id.friends_camera_etWriteOnImage);
        friends_camera_cancel_camera_imageicon = (ImageView) findViewById(R.id.friends_camera_cancel_camera_imageicon);
        // Closes the screen without saving or sending anything.
        friends_camera_cancel_camera_imageicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        texticon_camera_imageicon = (ImageView) findViewById(R.id.friends_camera_texticon_camera_imageicon);
        texticon_camera_imageicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The first tap prepares typing: it attaches the vertical-only drag listener,
                // opens the keyboard and styles the field at 25sp on a transparent background.
                if (friends_scrollable_textview_flag == false) {
                    Log.i(TAG, "Inside addOnClickListnerOnDrawTextButton if");
                    addOntouchListner(friends_camera_etWriteOnImage);
                    new Utils(FriendsImageSending.this).showkeyborad(FriendsImageSending.this, friends_camera_etWriteOnImage);
                    friends_camera_etWriteOnImage.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        friends_camera_etWriteOnImage.setBackgroundColor(getColor(R.color.transparent_color));
                    } else {
                        friends_camera_etWriteOnImage.setBackgroundColor(getResources()
                                .getColor(R.color.transparent_color));
                    }
                    friends_camera_etWriteOnImage.requestFocus();
                    friends_camera_etWriteOnImage.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    friends_camera_etWriteOnImage.setTextSize(25);
                    friends_camera_etWriteOnImage.setCursorVisible(true);
                    friends_camera_etWriteOnImage.setSelection(friends_camera_etWriteOnImage.getText().length());
                    // Resetting to full width with margins of 20, 90, 20 puts the text back near
                    // the top-left and discards any position from an earlier drag.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                    params.setMargins(20, 90, 20, 0);
                    friends_camera_etWriteOnImage.setLayoutParams(params);

                    // Flipping the flag sends the next tap to the else branch, which commits the
                    // text.
                    friends_scrollable_textview_flag = true;
                    friends_camera_etWriteOnImage.setOnEditorActionListener(new TextView.OnEditorActionListener() {

                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            // Any of these action ids, or any key-down from a hardware keyboard,
                            // ends typing by hiding the cursor and the keyboard.
                            if (actionId == EditorInfo.IME_ACTION_DONE
                                    || actionId == EditorInfo.IME_ACTION_GO      // keyboard's "Go" button
                                    || actionId == EditorInfo.IME_ACTION_NEXT    // keyboard's "Next" button
                                    || actionId == EditorInfo.IME_ACTION_SEND    // keyboard's "Send" button
                                    || actionId == EditorInfo.IME_FLAG_NO_ENTER_ACTION
                                    || (event != null && event.getAction() == KeyEvent.ACTION_DOWN) // physical keyboard event
                                    || actionId == KeyEvent.KEYCODE_ENTER
                                    ) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (imm != null) {
                                    friends_camera_etWriteOnImage.clearComposingText();
                                    friends_camera_etWriteOnImage.setCursorVisible(false);
                                    imm.hideSoftInputFromWindow(friends_camera_etWriteOnImage.getApplicationWindowToken(), 0);
                                }

                            }
                            // Returning false lets the EditText also run its default editor
                            // action.
                            return false;
                        }
                    });

                } else {
                    // The second tap commits the text: bold 50sp, no cursor, multi-line, and a
                    // touch listener that drags it freely on both axes, replacing the
                    // vertical-only listener.
                    Log.i(TAG, "Inside addOnClickListnerOnDrawTextButton else");
                    friends_scrollable_textview_flag = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        friends_camera_etWriteOnImage.setBackgroundColor(getColor(R.color.edittext_transaprent_bg));
                    } else {
                        friends_camera_etWriteOnImage.setBackgroundColor(getResources()
                                .getColor(R.color.edittext_transaprent_bg));
                    }
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        friends_camera_etWriteOnImage.clearComposingText();
                        imm.hideSoftInputFromWindow(friends_camera_etWriteOnImage.getApplicationWindowToken(), 0);
                    }
                    friends_camera_etWriteOnImage.setTypeface(Typeface.DEFAULT_BOLD);
                    friends_camera_etWriteOnImage.setTextSize(50);
                    friends_camera_etWriteOnImage.setCursorVisible(false);
                    friends_camera_etWriteOnImage.setSingleLine(false);

                    friends_camera_etWriteOnImage.setOnTouchListener(new View.OnTouchListener() {

                        public boolean onTouch(View view, MotionEvent event) {
                            // Raw screen coordinates are used so the stored delta stays valid
                            // while the view itself moves inside its parent.
                            final int X = (int) event.getRawX();
                            final int Y = (int) event.getRawY();
                            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                                case MotionEvent.ACTION_DOWN:
                                    RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                                    // Otherwise the delta is taken from the current margins.
                                    // Example: finger at X=300 with leftMargin 120 gives _xDelta
                                    // 180, and a move to X=350 sets leftMargin 170, so the text
                                    // follows the finger.
                                    if (lParams.leftMargin == 0 && lParams.topMargin == 0) {
                                        _xDelta = X - imageX;
                                        _yDelta = Y - imageY;
                                        action_down_X = X;
                                        action_down_Y = Y;
                                    } else {
                                        _xDelta = X - lParams.leftMargin;
                                        _yDelta = Y - lParams.topMargin;
                                        action_down_X = X;
                                        action_down_Y = Y;
                                    }

                                    break;
                                case MotionEvent.ACTION_MOVE:

                                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
                                            .getLayoutParams();
                                    layoutParams.leftMargin = X - _xDelta;
                                    layoutParams.topMargin = Y - _yDelta;
                                    // Negative right and bottom margins let the view extend past
                                    // the parent's right and bottom edges when dragged toward
                                    // them.
                                    layoutParams.rightMargin = -250;
                                    layoutParams.bottomMargin = -250;
                                    view.setLayoutParams(layoutParams);
                                    action_move_X = X;
                                    action_move_Y = Y;
                                    break;
                            }
                            relativeLayout_imageview.invalidate();

                            // Returning true consumes every touch, so while in this mode the
                            // EditText's own touch handling does not run.
                            return true;
                        }
                    });
                }
            }
        });
        friends_camera_download_camera_imageicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // saveImage hides the controls before capturing, and they are shown again here
                // whatever the result. On failure saveImage has already shown an error toast, so
                // only success gets the confirmation toast.
                String str_capturedImagePath = saveImage();
                friends_camera_cancel_camera_imageicon.setVisibility(View.VISIBLE);
                friends_camera_pencil_camera_imageicon.setVisibility(View.VISIBLE);
                texticon_camera_imageicon.setVisibility(View.VISIBLE);

                friends_camera_rltv_after_click_bottom_view.setVisibility(View.VISIBLE);
                rltv_after_click_bottom_view.setVisibility(View.VISIBLE);
                if (str_capturedImagePath == null) {
                    return;
                }
                Toast.makeText(FriendsImageSending.this, "Image Saved!!!!", Toast.LENGTH_SHORT).show();
            }
        });

        friends_camera_timer_camera_imageicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Ten labels, so position p stands for p+1 seconds.
                String[] val = {"1 Second", "2 Seconds", "3 Seconds", "4 Seconds", "5 Seconds", "6 Seconds", "7 Seconds", "8 Seconds", "9 Seconds", "10 Seconds"};
                final Dialog dialog_number_picker = new Dialog(FriendsImageSending.this);
                dialog_number_picker.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_number_picker.setContentView(R.layout.number_picker_dialog);
                WindowManager.LayoutParams lp_number_picker = new WindowManager.LayoutParams();
                Window window = dialog_number_picker.getWindow();
                lp_number_picker.copyFrom(window.getAttributes());
                lp_number_picker.width = WindowManager.LayoutParams.FILL_PARENT;
                lp_number_picker.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setGravity(Gravity.BOTTOM);
                window.setAttributes(lp_number_picker);
                dialog_number_picker.getWindow().setGravity(Gravity.BOTTOM);
                dialog_number_picker.getWindow().getAttributes().windowAnimations = R.style.custom_alert_dialog_animation_number_picker;
                ListView listview_number_picker = (ListView) dialog_number_picker.findViewById(R.id.listview_number_picker);
                listview_number_picker.setAdapter(new ArrayAdapter<String>(FriendsImageSending.this, R.layout.number_picker_textview, R.id.number_textview, val));
                listview_number_picker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Position 9 is "10 Seconds", whose number has two digits, so two
                        // characters are kept. Other positions keep one, for example position 2
                        // gives "3" from "3 Seconds".
                        if (position == 9) {
                            String number_text_picker = String.valueOf(parent.getItemAtPosition(position)).substring(0, 2);
                            friends_camera_timer_camera_textview.setText(number_text_picker);

                            // Persisted so onCreate shows the same value next time, and the send
                            // handler reads it back from the TextView.
                            sessionManager.setnumber_picker_text(number_text_picker);

                            if (dialog_number_picker != null) {
                                dialog_number_picker.dismiss();
                                dialog_number_picker.cancel();
                            }

                        } else {
                            String number_text_picker = String.valueOf(parent.getItemAtPosition(position)).substring(0, 1);
                            friends_camera_timer_camera_textview.setText(number_text_picker);

                            sessionManager.setnumber_picker_text(number_text_picker);
                            if (dialog_number_picker != null) {
                                dialog_number_picker.dismiss();
                                dialog_number_picker.cancel();
                            }
                        }
                    }
                });
                dialog_number_picker.show();
            }
        });

        // Tapping the photo shows the filter pager.
        relativeLayout_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                friends_camera_pagerColor.setVisibility(View.VISIBLE);
            }
        });

        // Clears only the drawn strokes; the text overlay is not affected.
        friends_camera_friends_camera_signature_pad_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                friends_camera_signature_pad.clear();
            }
        });

        // Leaves drawing mode by making the pager swipeable again and restoring the cancel and
        // text icons. The pad stays visible, so its strokes remain part of the captured image.
        friends_camera_signature_pad_BackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                friends_camera_pagerColor.setSwipeable(true);
                friends_camera_signature_pad.setDrawingCacheEnabled(false);
                friends_camera_signature_pad_BackButton.setVisibility(View.GONE);
                friends_camera_friends_camera_signature_pad_clear.setVisibility(View.GONE);
                friends_camera_cancel_camera_imageicon.setVisibility(View.VISIBLE);
                texticon_camera_imageicon.setVisibility(View.VISIBLE);
            }
        });

        friends_camera_pencil_camera_imageicon.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {

                // Swiping is disabled so finger strokes on the pad do not turn filter pages.
                friends_camera_pagerColor.setSwipeable(false);

                friends_camera_signature_pad.setVisibility(View.VISIBLE);
                friends_camera_signature_pad_BackButton.setVisibility(View.VISIBLE);
                friends_camera_friends_camera_signature_pad_clear.setVisibility(View.VISIBLE);

                friends_camera_cancel_camera_imageicon.setVisibility(View.GONE);
                texticon_camera_imageicon.setVisibility(View.GONE);
                // A new picker is built on each tap; choosing a color sets the pen color and a
                // maximum stroke width of 12, tints the pencil icon with it and closes the dialog.
                colorPicker = new ColorPicker(FriendsImageSending.this);
                colorPicker.setFastChooser(new ColorPicker.OnFastChooseColorListener() {
                    @Override
                    public void setOnFastChooseColorListener(int position, int color) {
                        Log.i(TAG, "Inside setOnFastChooseColorListener");
                        friends_camera_signature_pad.setPenColor(color);
                        friends_camera_signature_pad.setMaxWidth((float) 12);
                        friends_camera_pencil_camera_imageicon.setColorFilter(color);
                        friends_camera_signature_pad.setEnabled(true);
                        friends_camera_signature_pad.setClickable(true);
                        friends_camera_signature_pad.setVisibility(View.VISIBLE);
                        colorPicker.dismissDialog();
                        friends_camera_signature_pad.setOnSignedListener(new SignaturePad.OnSignedListener() {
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
                }).setPositiveButton("ok", new ColorPicker.OnButtonListener() {
                    @Override
                    public void onClick(View v) {

                        Log.i(TAG, "ColorPicker ColorPicker");

                    }
                }).setDefaultColor(Color.parseColor("#f84c44")).setColumns(5).show();
            }
        });

        friends_camera_send_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The save runs synchronously on the UI thread; the dialog is dismissed either in
                // calling_couch or in the failure branch below.
                progress_Dialog.show();
                filePath = saveImage();
                // On failure the controls that saveImage hid are restored, as in the download
                // handler, and nothing is stored or uploaded.
                if (filePath == null) {
                    progress_Dialog.dismiss();
                    friends_camera_cancel_camera_imageicon.setVisibility(View.VISIBLE);
                    friends_camera_pencil_camera_imageicon.setVisibility(View.VISIBLE);
                    texticon_camera_imageicon.setVisibility(View.VISIBLE);
                    friends_camera_rltv_after_click_bottom_view.setVisibility(View.VISIBLE);
                    rltv_after_click_bottom_view.setVisibility(View.VISIBLE);
                    return;
                }

                // An empty timer text falls back to "5" seconds.
                if (friends_camera_timer_camera_textview.getText().toString().length() > 0) {
                    timerValue = friends_camera_timer_camera_textview.getText().toString();
                } else {
                    timerValue = "5";
                }

                // calling_couch must run first because it assigns documentId and the random ids
                // that the upload callbacks read later. The upload runs on an AsyncTask thread and
                // reads the filePath set above.
                calling_couch();
                new FileuploadToAmazon().execute();
            }
        });

    }

    /**
     * Hides the editing controls before capturing, so only the image, text and drawing end up in
     * the saved bitmap. The controls stay hidden afterwards; callers restore them when they need
     * to. The method returns the path written, or null after telling the user that writing
     * failed.
     */
    private String saveImage() {

        friends_camera_cancel_camera_imageicon.setVisibility(View.GONE);
        friends_camera_pencil_camera_imageicon.setVisibility(View.GONE);
        texticon_camera_imageicon.setVisibility(View.GONE);
        friends_camera_rltv_after_click_bottom_view.setVisibility(View.GONE);
        rltv_after_click_bottom_view.setVisibility(View.GONE);

        // The cache of relativeLayout_imageview holds the background photo together with its child
        // views, the text field and the signature pad.
        relativeLayout_imageview.setDrawingCacheEnabled(true);
        relativeLayout_imageview.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        relativeLayout_imageview.buildDrawingCache();
        // A separate bitmap is made from the cache so it can be compressed and then recycled
        // independently of the view.
        Bitmap temp = Bitmap.createBitmap(relativeLayout_imageview.getDrawingCache());

        // The storage state string is checked first. When mounted, the file goes under external
        // storage's Snapit folder; otherwise it goes under the app's files directory. Both produce
        // a path like <root>/Snapit/MyImage<millis>Image.jpg.
        String strFNamePrefix = Environment.getExternalStorageState();
        String strResult = "/MyImage" + System.currentTimeMillis() + "Image" + ".jpg";
        String strFoldername = "Snapit";
        String strCaptured_FileName = null;
        if (Environment.MEDIA_MOUNTED.equals(strFNamePrefix)) {
            strFNamePrefix = Environment.getExternalStorageDirectory().toString();
            File mFile = new File(strFNamePrefix, strFoldername);
            // If the folder cannot be created, the FileOutputStream below throws
            // FileNotFoundException and the method ends in the error toast.
            if (!mFile.isDirectory()) {
                mFile.mkdirs();
            }
            strCaptured_FileName = strFNamePrefix + "/" + strFoldername + strResult;
        } else {
            strFNamePrefix = getFilesDir().toString();
            File mFile = new File(strFNamePrefix, strFoldername);
            if (!mFile.isDirectory()) {
                mFile.mkdirs();
            }
            strCaptured_FileName = strFNamePrefix + "/" + strFoldername + strResult;
        }
        File f = new File(strCaptured_FileName);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // Compresses to JPEG at quality 95 in memory first, then writes the bytes to the file
            // in one call.
            temp.compress(Bitmap.CompressFormat.JPEG, 95, bytes);
            FileOutputStream fo = new FileOutputStream(f);
            try {
                fo.write(bytes.toByteArray());
            } finally {
                // The stream is closed even when write throws; the exception still propagates to
                // the catches below.
                fo.close();
            }
            // The copy is recycled only on the success path.
            temp.recycle();
            temp = null;
            System.gc();
            return strCaptured_FileName;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after one of the catches above.
        Toast.makeText(FriendsImageSending.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
        return null;
    }

    /**
     * Builds the message with type 1, matching messageType 1 in the stored document, and emits it
     * as a "Message" event through SnapitControler's shared instance.
     */
    private void uploadDataToSocket(String amazon_imageUrl) {

        JSONObject obj = new JSONObject();
        try {
            obj.put("type", 1);
            obj.put("from", currentUsername);
            obj.put("payload", payload);
            obj.put("to", friend_name);
            obj.put("toDocId", documentId);
            obj.put("id", String.valueOf(randomID));
            obj.put("timer", timerValue);
            // gid is the int sum, for example randomInt 1000 plus randomInt_gid 3 gives "1003";
            // since randomInt can reach Integer.MAX_VALUE, the sum can wrap to a negative value.
            obj.put("gid", String.valueOf(randomInt + randomInt_gid));
            obj.put("imglink", amazon_imageUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SnapitControler.getInstance().emit("Message", obj);
        Log.i(TAG, "Socket Request: " + obj);
    }

    private void UploadToAmazonCognito() {

        // The object name comes from the current time in milliseconds; the success callback
        // rebuilds the public URL from this same fileName and friend_name.
        final String fileName = System.currentTimeMillis() + ".jpg";
        // filePath was set by the send handler from saveImage's result before this task started.
        File temp = new File(filePath);
        uploadAmazonS3.Upload_data(CommonUrls.bucketAmazon_Name, temp, friend_name,
                fileName, new UploadAmazonS3.Upload_CallBack() {
                    @Override
                    public void sucess(String sucess) {
                        Log.i(TAG, "onSuccessUpload" + sucess);
                        String amazon_imageUrl = CommonUrls.imageUrl + friend_name + "/Image/" + fileName;
                        Log.i(TAG, "Uploadfile amazon_imageUrl: " + amazon_imageUrl);
                        try {
                            // The payload is the Base64 of the URL's UTF-8 bytes; with
                            // Base64.DEFAULT the output is line-wrapped with newlines.
                            byte[] data = amazon_imageUrl.getBytes("UTF-8");
                            payload = Base64.encodeToString(data, Base64.DEFAULT);
                            Log.i(TAG, "Payload: " + payload);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.i(TAG, "Exception e: " + e);
                        }
                        // Runs even if encoding threw, in which case payload keeps whatever value
                        // it held before.
                        uploadDataToSocket(amazon_imageUrl);
                    }

                    @Override
                    public void error(String errormsg) {
                        Log.i(TAG, "uploaded error" + errormsg);
                        // Copying the existing properties keeps the other fields, including the
                        // current revision that putProperties needs, and then only Status is
                        // replaced.
                        Document upload_error_status = couch_db.database.getDocument(documentId);
                        Map<String, Object> properties = new HashMap<String, Object>();
                        properties.putAll(upload_error_status.getProperties());
                        // Replaces the "0" that calling_couch stored when the document was
                        // created.
                        properties.put("Status", "6");   //Imapge-Uploaded error
                        try {
                            upload_error_status.putProperties(properties);
                        } catch (CouchbaseLiteException e) {
                            e.printStackTrace();
                            Utility.printLog(TAG, "CouchbaseLiteException MessageRes: " + e);
                        }
                        // Tells the user the send failed after the status change is attempted,
                        // whether or not it was saved.
                        Toast.makeText(FriendsImageSending.this, R.string.some_error_went, Toast.LENGTH_LONG).show();
                    }
                });

    }

    /**
     * Only starts the upload off the UI thread; results arrive through the Upload_CallBack passed
     * in UploadToAmazonCognito, and onPostExecute adds nothing to the default.
     */
    private class FileuploadToAmazon extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            Log.i(TAG, "FileuploadToAmazon doInBackground");

            UploadToAmazonCognito();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Creates the local record of the outgoing image, then leaves this screen. The ids it stores
     * are kept in fields so the later socket message can repeat them.
     */
    private void calling_couch() {

        Random randomGenerator = new Random();
        // nextInt(Integer.MAX_VALUE) yields 0 to MAX_VALUE-1, so adding 1 gives a range of 1 to
        // Integer.MAX_VALUE.
        randomInt = randomGenerator.nextInt(Integer.MAX_VALUE) + 1;
        Log.i(TAG, "randomInt: " + randomInt);
        char[] chars = "abcdefghijklmnopqrstuvwxyz".toCharArray();
        StringBuilder sb = new StringBuilder();
        Random random = new Random();
        for (int r = 0; r < 20; r++) {
            char c = chars[random.nextInt(chars.length)];
            sb.append(c);
        }
        Random random_gid = new Random();
        // Gives a value from 1 to 7, which is added to randomInt to form gid.
        randomInt_gid = random_gid.nextInt(7) + 1;
        Log.i(TAG, "randomInt_gid: " + randomInt_gid);

        Random randomGeneratorId = new Random();
        // Same range as randomInt, 1 to Integer.MAX_VALUE, stored as a string id.
        randomID = randomGeneratorId.nextInt(Integer.MAX_VALUE) + 1;
        Log.i(TAG, "randomID: " + randomID);

        // Local time formatted as year-month-day hours:minutes:seconds in 24-hour form.
        currentDateandTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        Map<String, Object> map1 = new HashMap<>();
        map1.put("selectedName", friend_name);
        map1.put("Timer", timerValue);
        map1.put("UserName", currentUsername);
        // Amazon_URL and doc_id start empty, and Status starts at "0"; the upload error path later
        // sets Status to "6".
        map1.put("Amazon_URL", "");
        map1.put("messageType", 1);
        map1.put("Status", "0");
        map1.put("acknowledged", "");
        map1.put("sendingTime", currentDateandTime);
        map1.put("id", String.valueOf(randomID));
        map1.put("doc_id", "");
        map1.put("payload", payload);
        map1.put("gid", String.valueOf(randomInt + randomInt_gid));

        documentId = couch_db.addSelectedName(map1);
        Log.i(TAG, "ImageSending documentId: " + documentId);

        // The progress dialog is closed here because this activity finishes right below.
        if (progress_Dialog != null) {
            progress_Dialog.dismiss();
            progress_Dialog.cancel();
        }

        // Session flags are set before MainCameraViewWithPager starts. After finish(), the upload
        // task started by the send handler still runs, using this instance's fields.
        sessionManager.setISIMAGESENDINGCLASS(true);
        sessionManager.setIsADDMECLASS(true);
        Intent intent = new Intent(FriendsImageSending.this, MainCameraViewWithPager.class);
        startActivity(intent);
        finish();

    }

    /**
     * Attaches the drag used while typing: it moves the text only vertically and keeps it inside
     * the photo layout's height.
     */
    private void addOntouchListner(EditText editText) {
        Log.i(TAG, "inside addOntouchListner of Scroll");
        editText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {

                // Stops the parent from intercepting the gesture while dragging; ACTION_UP gives
                // interception back.
                view.getParent().requestDisallowInterceptTouchEvent(true);

                final int X = (int) event.getRawX();
                final int Y = (int) event.getRawY();
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) friends_camera_etWriteOnImage.getLayoutParams();
                        // Offsets are measured from the current margins, so the first move does
                        // not make the text jump.
                        _xDelta = X - lParams.leftMargin;
                        _yDelta = Y - lParams.topMargin;
                        break;
                    case MotionEvent.ACTION_UP:
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) friends_camera_etWriteOnImage
                                .getLayoutParams();
                        // The new topMargin is accepted only in the range from 1 to limity -
                        // currenty. Example: layout height 1600 and text height 200 accept 1300
                        // but reject 1500 and 0, and a rejected move leaves the margin unchanged.
                        int limity = relativeLayout_imageview.getMeasuredHeight();
                        int currenty = friends_camera_etWriteOnImage.getMeasuredHeight();

                        // keep the text vertically inside the image area
                        if ((Y - _yDelta) <= (limity - currenty) && (Y - _yDelta) > 0) {
                            layoutParams.topMargin = Y - _yDelta;
                        }

                        friends_camera_etWriteOnImage.setLayoutParams(layoutParams);
                        break;
                }
                friends_camera_etWriteOnImage.invalidate();

                // Consumes every event so the drag is not also handled as taps inside the
                // EditText.
                return true;
            }
        });
    }

    /**
     * Back closes this screen without saving or sending.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
