/*
 * Shows a captured photo as the background of a layout and lets the user mark it up before saving
 * or sending it. Drawing goes onto a signature pad whose pen color comes from a color picker, and
 * text goes into an EditText that the text button switches between an editing mode and a bold mode
 * the user can drag. scrollable_textview_flag records which text mode is active, and the drag
 * handlers share the _xDelta/_yDelta offsets. Both the send and download buttons first call
 * saveImage, which hides the controls and writes a JPEG snapshot of the layout. Send then passes
 * that path and the chosen timer value to ImageSending.
 */
package com.jalvefen.Snapit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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

public class ImageShowing extends AppCompatActivity {
    /**
     * Raw screen coordinates from the free-drag handler, recorded on ACTION_DOWN and ACTION_MOVE.
     */
    int action_down_X, action_down_Y, action_move_X, action_move_Y;
    /**
     * Distance from the finger to the text field's left margin, taken on ACTION_DOWN so the field
     * keeps its offset under the finger while dragged.
     */
    protected int _xDelta;
    /**
     * False while the text field is in (or about to enter) editing mode, true after editing mode
     * is entered. The text button reads it to choose between entering editing and switching to the
     * bold draggable style.
     */
    private boolean scrollable_textview_flag = false;
    protected int _yDelta;
    private ImageView send_icon_camera_imageicon, download_camera_imageicon, cancel_camera_imageicon, signature_pad_clear,
            btn_timeChooser, signature_pad_BackButton, texticon_camera_imageicon,drawPaintBtn;
    private String TAG = "CameraImageShowing";
    private NonSwipeableViewPager pagerColor;
    private SignaturePad signature_Pad;
    private RelativeLayout rltv_image_showing;
    private String filePath;
    private int camId;
    private SessionManager sessionManager;
    private TextView timer_camera_textview;
    private ColorPicker colorPicker;
    /**
     * Fallback origin for the drag offset when the text field's left and top margins are both
     * zero.
     */
    protected int imageX, imageY;
    private EditText etWriteOnImage;
    /**
     * Kept so the previous watcher can be removed before a new one is added, which stops watchers
     * from stacking each time editing mode is entered.
     */
    private TextWatcher newlineWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.image_showing);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            // Hide the keyboard when the Activity starts
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        sessionManager = new SessionManager(this);

        // getExtras() must not be null and must carry "filePath". camId is only logged here.
        filePath = getIntent().getExtras().getString("filePath");
        camId = getIntent().getExtras().getInt("camId");
        Log.i(TAG, "Inside ImageShowing filePath: " + filePath);
        Log.i(TAG, "Inside ImageShowing camId: " + camId);
        rltv_image_showing = (RelativeLayout) findViewById(R.id.rltv_image_showing);
        // Returns false so the touch is not consumed and the layout's click listener, which
        // reveals the filter pager, still fires after the keyboard is hidden.
        rltv_image_showing.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i(TAG, "gesture_realtive_layout onTouch");

                hideKeyboard(v);
                return false;
            }
        });

        File pictureFile = new File(filePath);
        // Decodes the photo at full size with no sampling, then sets it as the layout background
        // so it becomes part of the snapshot taken in saveImage.
        Bitmap largeIcon = BitmapFactory.decodeFile(pictureFile.getAbsolutePath());
        Drawable drawable = new BitmapDrawable(largeIcon);
        rltv_image_showing.setBackground(drawable);

        etWriteOnImage = (EditText) findViewById(R.id.etWriteOnImage);
        drawPaintBtn = (ImageView) findViewById(R.id.pencil_camera_imageicon);
        signature_Pad = (SignaturePad) findViewById(R.id.signature_pad);

        cancel_camera_imageicon = (ImageView) findViewById(R.id.cancel_camera_imageicon);
        texticon_camera_imageicon = (ImageView) findViewById(R.id.texticon_camera_imageicon);
        signature_pad_BackButton = (ImageView) findViewById(R.id.signature_pad_BackButton);
        signature_pad_clear = (ImageView) findViewById(R.id.signature_pad_clear);
        timer_camera_textview = (TextView) findViewById(R.id.timer_camera_textview);
        // Restores the last timer choice that the picker dialog saved in the session.
        if (sessionManager.number_picker_text() != null) {
            timer_camera_textview.setText(sessionManager.number_picker_text());
        }

        btn_timeChooser = (ImageView) findViewById(R.id.timer_camera_imageicon);
        send_icon_camera_imageicon = (ImageView) findViewById(R.id.send_icon_camera_imageicon);
        download_camera_imageicon = (ImageView) findViewById(R.id.download_camera_imageicon);
        pagerColor = (NonSwipeableViewPager) findViewById(R.id.pagerColor);
        pagerColor.setOffscreenPageLimit(1);
        pagerColor.setSwipeable(true);
        // The pager pages through five filter layouts and starts on item 1, the second one given.
        FilterViewAdapter filterViewAdapter = new FilterViewAdapter(pagerColor, R.layout.filter_layout_one, R.layout.filter_layout_three, R.layout.filter_layout_two, R.layout.filter_layout_four, R.layout.filter_layout_five
        );
        pagerColor.setAdapter(filterViewAdapter);
        pagerColor.setCurrentItem(1);

        send_icon_camera_imageicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // saveImage hides the controls so they are left out of the snapshot, so they are
                // shown again here whatever the result. The signature pad back and clear buttons
                // stay hidden.
                String str_capturedImagePathToSend = saveImage();
                download_camera_imageicon.setVisibility(View.VISIBLE);
                btn_timeChooser.setVisibility(View.VISIBLE);
                send_icon_camera_imageicon.setVisibility(View.VISIBLE);
                timer_camera_textview.setVisibility(View.VISIBLE);
                cancel_camera_imageicon.setVisibility(View.VISIBLE);
                texticon_camera_imageicon.setVisibility(View.VISIBLE);
                drawPaintBtn.setVisibility(View.VISIBLE);
                // On a failed save the user has already seen a toast and stays on this screen.
                if (str_capturedImagePathToSend == null) {
                    return;
                }
                Intent intent = new Intent(ImageShowing.this, ImageSending.class);
                // CLEAR_TOP with SINGLE_TOP reuses an ImageSending already on the back stack
                // rather than stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("filePath", str_capturedImagePathToSend);
                // The timer text is a plain number written by the picker. When it is empty, "5" is
                // sent as the default.
                if(timer_camera_textview.getText().toString().length()>0) {
                    intent.putExtra("timerValue", timer_camera_textview.getText().toString());
                }
                else{
                    intent.putExtra("timerValue", "5");
                }
                startActivity(intent);
                finish();
            }
        });

        download_camera_imageicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same save and control-restore sequence as send, but the user stays on this
                // screen and only sees the saved path.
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


                Toast.makeText(ImageShowing.this, "Image Saved!!!!" + str_capturedImagePath, Toast.LENGTH_SHORT).show();
            }
        });

        //number picker
        btn_timeChooser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // List position 0 holds "1 Second" and position 9 holds "10 Seconds". The click
                // handler cuts the number out of these labels by position.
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
                final Dialog dialog_number_picker = new Dialog(ImageShowing.this);
                dialog_number_picker.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_number_picker.setContentView(R.layout.number_picker_dialog);

                // Copies the dialog window's current attributes and then overrides the size, so
                // the picker fills the screen width at the bottom.
                WindowManager.LayoutParams lp_number_picker = new WindowManager.LayoutParams();

                Window window = dialog_number_picker.getWindow();
                lp_number_picker.copyFrom(window.getAttributes());
                lp_number_picker.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp_number_picker.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setGravity(Gravity.BOTTOM);
                window.setAttributes(lp_number_picker);

                dialog_number_picker.getWindow().setGravity(Gravity.BOTTOM);
                dialog_number_picker.getWindow().getAttributes().windowAnimations = R.style.custom_alert_dialog_animation_number_picker;
                final ListView listview_number_picker = (ListView) dialog_number_picker.findViewById(R.id.listview_number_picker);
                listview_number_picker.setAdapter(new ArrayAdapter<String>(ImageShowing.this, R.layout.number_picker_textview, R.id.number_textview, val));

                listview_number_picker.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                        // Only position 9 has a two-digit number: "10 Seconds".substring(0,2)
                        // gives "10", while for example "3 Seconds".substring(0,1) gives "3". The
                        // number is shown and saved in the session, so it survives to the next
                        // launch.
                        if (position == 9) {
                            String number_text_picker = String.valueOf(parent.getItemAtPosition(position)).substring(0, 2);
                            timer_camera_textview.setText(number_text_picker);
                            sessionManager.setnumber_picker_text(number_text_picker);
                            if (dialog_number_picker != null) {
                                dialog_number_picker.dismiss();
                                dialog_number_picker.cancel();
                            }
                        } else {
                            String number_text_picker = String.valueOf(parent.getItemAtPosition(position)).substring(0, 1);
                            timer_camera_textview.setText(number_text_picker);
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

        signature_pad_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signature_Pad.clear();
            }
        });

        signature_pad_BackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves drawing mode but keeps the pad visible, so strokes already drawn stay on
                // the image and are included in a later snapshot.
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

        // Tapping the text field puts it back into editing style: normal 25sp text, cursor at the
        // end, pinned 20px from the sides and 90px from the top. It also sets the flag, so the
        // next tap on the text button switches to the bold draggable style.
        etWriteOnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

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

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                params.setMargins(20, 90, 20, 0);
                etWriteOnImage.setLayoutParams(params);
                scrollable_textview_flag = true;
                new Utils(ImageShowing.this).showkeyborad(ImageShowing.this, etWriteOnImage);
            }
        });

        //enter text to the image
        texticon_camera_imageicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Inside addOnClickListnerOnDrawTextButton");
                // When the flag is false this enters editing mode: the field only moves vertically
                // and shows the keyboard. When it is true it switches to the display style, where
                // the field can be dragged freely.
                if (!scrollable_textview_flag) {
                    Log.i(TAG, "Inside addOnClickListnerOnDrawTextButton if");
                    addOntouchListner(etWriteOnImage);
                    new Utils(ImageShowing.this).showkeyborad(ImageShowing.this, etWriteOnImage);
                    etWriteOnImage.setVisibility(View.VISIBLE);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        etWriteOnImage.setBackgroundColor(getColor(R.color.transparent_color));
                    } else {
                        etWriteOnImage.setBackgroundColor(getResources().getColor(R.color.transparent_color));
                    }

                    // Removes the watcher from any earlier entry before adding a fresh one, so
                    // newlines are not appended more than once.
                    etWriteOnImage.removeTextChangedListener(newlineWatcher);
                    etWriteOnImage.addTextChangedListener(newlineWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start,
                                                      int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start,
                                                  int before, int count) {

                            Utility.printLog(TAG, "count: " + count);
                            // count is the number of characters inserted by this one change, so
                            // the newline is added only when a single edit adds exactly 25
                            // characters. The append itself is a change with count 1, so it does
                            // not trigger again.
                            if(count==25) {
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
                    etWriteOnImage.setGravity(Gravity.START);
                    etWriteOnImage.setSelection(etWriteOnImage.getText().length());

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                    params.setMargins(20, 90, 20, 0);
                    etWriteOnImage.setLayoutParams(params);
                    scrollable_textview_flag = true;

                    etWriteOnImage.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId,
                                                      KeyEvent event) {
                            boolean handled = false;
                            // When an IME action such as done, go, next or send arrives, or a
                            // key-down event, editing ends: the cursor is hidden, focus is
                            // cleared, the text is centered and the keyboard closes. The event
                            // counts as handled only if the input method service was available.
                            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_FLAG_NO_ENTER_ACTION || (event != null && event.getAction() == KeyEvent.ACTION_DOWN) || actionId == KeyEvent.KEYCODE_ENTER) {
                                //select the iinpet method manager to control the keyboard buttons
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                //this make sure the imm is not null
                                if (imm != null) {
                                    etWriteOnImage.clearComposingText();
                                    etWriteOnImage.setCursorVisible(false);
                                    etWriteOnImage.clearFocus();
                                    etWriteOnImage.setGravity(Gravity.CENTER);
                                    imm.hideSoftInputFromWindow(etWriteOnImage.getApplicationWindowToken(), 0);
                                    handled = true;
                                }
                            }
                            return handled;
                        }
                    });
                } else {
                    Log.i(TAG, "Inside addOnClickListnerOnDrawTextButton else");
                    // Resetting the flag means the next tap on the text button goes back to
                    // editing mode.
                    scrollable_textview_flag = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        etWriteOnImage.setBackgroundColor(getColor(R.color.edittext_transaprent_bg));
                    } else {
                        etWriteOnImage.setBackgroundColor(getResources().getColor(R.color.edittext_transaprent_bg));
                    }
                    //select the iinpet method manager to control the keyboard buttons
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    //this make sure the imm is not null
                    if (imm != null) {
                        etWriteOnImage.clearComposingText();

                        imm.hideSoftInputFromWindow(etWriteOnImage.getApplicationWindowToken(), 0);
                    }

                    // The display style is bold 50sp, multi-line, with no cursor. It takes effect
                    // after the keyboard is hidden.
                    etWriteOnImage.setTypeface(Typeface.DEFAULT_BOLD);
                    etWriteOnImage.setTextSize(50);
                    etWriteOnImage.setCursorVisible(false);
                    etWriteOnImage.setSingleLine(false);

                    // Replaces the vertical-only listener set in editing mode with a free drag in
                    // both directions.
                    etWriteOnImage.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            int X = (int) event.getRawX();
                            int Y = (int) event.getRawY();
                            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                                case MotionEvent.ACTION_DOWN:
                                    RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams)
                                            v.getLayoutParams();

                                    // Zero margins mean the field has not been placed by a drag
                                    // yet, so the offset is measured from imageX/imageY instead of
                                    // from the margins.
                                    if (lParams.leftMargin == 0 && lParams.topMargin == 0) {
                                        _xDelta = X - imageX;
                                        _yDelta = Y - imageY;
                                        action_down_X = X;
                                        action_down_Y = Y;
                                    } else {
                                        // Example: a touch at raw X 300 with leftMargin 20 gives
                                        // _xDelta 280. A move to X 350 then sets leftMargin to 70,
                                        // so the field shifts by the same 50px as the finger.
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
                                case MotionEvent.ACTION_MOVE:

                                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
                                    layoutParams.leftMargin = X - _xDelta;
                                    layoutParams.topMargin = Y - _yDelta;
                                    // Negative right and bottom margins let the full-width field
                                    // extend past the parent's edges instead of being narrowed as
                                    // its left and top margins grow.
                                    layoutParams.rightMargin = -250;
                                    layoutParams.bottomMargin = -250;
                                    v.setLayoutParams(layoutParams);

                                    action_move_X = X;
                                    action_move_Y = Y;


                                    break;
                            }

                            rltv_image_showing.invalidate();
                            // Consumes every touch so the layout underneath does not hide the
                            // keyboard or reveal the pager while the text is being dragged.
                            return true;
                        }
                    });
                }
            }
        });

        rltv_image_showing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reveals the filter pager again after a tap on the image area.
                pagerColor.setVisibility(View.VISIBLE);
            }
        });

        cancel_camera_imageicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(v);
                // CLEAR_TOP returns to an existing camera screen on the back stack, and finish()
                // removes this screen without saving.
                Intent main_camera_intent = new Intent(ImageShowing.this, MainCameraViewWithPager.class);

                main_camera_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(main_camera_intent);
                finish();
            }
        });

        drawPaintBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pager swiping is turned off while drawing mode is active. The back button turns
                // it on again.
                pagerColor.setSwipeable(false);
                signature_Pad.setVisibility(View.VISIBLE);
                signature_pad_BackButton.setVisibility(View.VISIBLE);
                signature_pad_clear.setVisibility(View.VISIBLE);
                cancel_camera_imageicon.setVisibility(View.GONE);
                texticon_camera_imageicon.setVisibility(View.GONE);

                // The pad is enabled only after a color is picked from the fast chooser. It then
                // draws with that color at a maximum stroke width of 12, and the pencil icon is
                // tinted to match.
                colorPicker = new ColorPicker(ImageShowing.this);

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
                })

                        .setNegativeButton("CANCEL", new ColorPicker.OnButtonListener() {
                            @Override

                            public void onClick(View v) {

                            }
                        }).setPositiveButton("ok", new ColorPicker.OnButtonListener() {
                    @Override
                    public void onClick(View v) {


                    }
                }).setDefaultColor(Color.parseColor("#f84c44")).setColumns(5).show();

            }
        });
    }

    /**
     * HIDE_NOT_ALWAYS leaves the keyboard open if the user opened it explicitly instead of through
     * a focus request.
     */
    protected void hideKeyboard(View view) {
        InputMethodManager in = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Takes a snapshot of rltv_image_showing, including the photo background, the drawing and the
     * text, and writes it as a JPEG. It returns the path written, or null after telling the user
     * that writing failed.
     */
    private String saveImage() {
        // Every control is hidden before the drawing cache is built, so the snapshot holds only
        // the photo background, the pad strokes and the text field.
        download_camera_imageicon.setVisibility(View.GONE);
        send_icon_camera_imageicon.setVisibility(View.GONE);
        signature_pad_BackButton.setVisibility(View.GONE);
        btn_timeChooser.setVisibility(View.GONE);
        cancel_camera_imageicon.setVisibility(View.GONE);
        texticon_camera_imageicon.setVisibility(View.GONE);
        signature_pad_clear.setVisibility(View.GONE);
        timer_camera_textview.setVisibility(View.GONE);
        drawPaintBtn.setVisibility(View.GONE);
        rltv_image_showing.setDrawingCacheEnabled(true);
        rltv_image_showing.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        rltv_image_showing.buildDrawingCache();

        Bitmap bmp = Bitmap.createBitmap(rltv_image_showing.getDrawingCache());


        String root = null;

        String state = Environment.getExternalStorageState();

        String fileName = "/MyImage" + System.currentTimeMillis() + "Image.jpg";
        String parent = "Snapit";

        // External storage is used when it is mounted, and the app's internal files directory
        // otherwise. In both cases the "Snapit" folder is created if missing.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            root = Environment.getExternalStorageDirectory().toString();
            File mFile = new File(root, parent);
            if (!mFile.isDirectory()) {
                mFile.mkdirs();
            }
        } else {
            root = getFilesDir().toString();
            File mFile = new File(root, parent);
            if (!mFile.isDirectory()) {
                mFile.mkdirs();
            }
        }
        // fileName already starts with a slash, so the result has the form
        // root/Snapit/MyImage<millis>Image.jpg. The millisecond timestamp gives each save a new
        // name.
        String strCaptured_FileName = root + "/Snapit" + fileName;
        File capturedFile = new File(strCaptured_FileName);
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The snapshot is compressed to JPEG at quality 95 in memory and then written to the
            // file in one call. The stream is closed in finally even if the write fails.
            bmp.compress(Bitmap.CompressFormat.JPEG, 95, bytes);
            FileOutputStream fileOutputStream = new FileOutputStream(capturedFile);
            try {
                fileOutputStream.write(bytes.toByteArray());
            } finally {
                fileOutputStream.close();
            }
            // The bitmap is recycled only after a successful write. Any exception falls through to
            // the error toast and returns null, which callers check before using the path.
            bmp.recycle();
            System.gc();
            return strCaptured_FileName;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Toast.makeText(ImageShowing.this, R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
        return null;
    }


    /**
     * Used in text editing mode: the field can only be dragged vertically, and its top margin
     * follows the finger's raw Y.
     */
    private void addOntouchListner(EditText editText) {
        Log.i(TAG, "inside addOntouchListner of Scroll");
        editText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the parent from taking over the gesture while the finger is on the field.
                // The block is lifted again on ACTION_UP.
                v.getParent().requestDisallowInterceptTouchEvent(true);

                switch (event.getAction() & MotionEvent.ACTION_MASK) {

                    case MotionEvent.ACTION_DOWN:
                        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) etWriteOnImage.getLayoutParams();
                        int initialx = (int) event.getRawX() - lParams.leftMargin;
                        int initialy = (int) event.getRawY() - lParams.topMargin;
                        break;
                    case MotionEvent.ACTION_UP:
                        int Y;
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        Y = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_POINTER_UP:

                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:

                        break;
                    case MotionEvent.ACTION_MOVE:
                        int r = (int) event.getRawX();
                        int Yi = (int) event.getRawY();
                        int limity = rltv_image_showing.getMeasuredHeight();
                        int currenty = etWriteOnImage.getMeasuredHeight();


                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) etWriteOnImage.getLayoutParams();
                        // Only move vertically while the text stays inside the image area
                        if (Yi <= (limity - currenty) && Yi > 0) {

                            layoutParams.topMargin = Yi;

                        }
                        etWriteOnImage.setLayoutParams(layoutParams);
                        break;
                }
                etWriteOnImage.invalidate();
                return true;
            }
        });
    }


    @Override
    public void onBackPressed() {
        // After the default back handling, the camera screen is opened with CLEAR_TOP and this
        // screen is finished. This is the same route as the cancel button, minus hiding the
        // keyboard.
        super.onBackPressed();
        Intent main_camera_intent = new Intent(ImageShowing.this, MainCameraViewWithPager.class);
        main_camera_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(main_camera_intent);
        finish();
    }
}
