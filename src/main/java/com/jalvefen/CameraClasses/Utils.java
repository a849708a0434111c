/*
 * Helpers for placing text over a camera image: showing or hiding the soft keyboard for an
 * EditText, dragging the text box up and down, switching the colour pager to a filter adapter, and
 * scaling a bitmap's colour channels. The drag listener and the filter setup act on static views
 * of FragmentCameraMain rather than on their arguments, so etDrawOnImage, editButtonLayout and
 * pagerColor must already exist when they run. checkField works on the EditText stored by an
 * earlier showkeyborad or addOnTextWatcher call.
 */
package com.jalvefen.CameraClasses;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jalvefen.Fragments.FragmentCameraMain;
import com.jalvefen.Snapit.R;

public class Utils {
    /**
     * Context used by checkField for the keyboard calls and by the filter toast.
     */
    Context mApplication;
    /**
     * The EditText last passed to showkeyborad or addOnTextWatcher. checkField reads it, and
     * throws if neither method has been called yet.
     */
    EditText etDrawOnImage;
    private final String TAG = "Camera";

    public Utils(Context mApp) {
        this.mApplication = mApp;
    }

    public void showkeyborad(Context c, EditText ed) {
        this.etDrawOnImage = ed;
        ((InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
        etDrawOnImage.setText(etDrawOnImage.getText());
    }

    public void hideKeyboard(Context c, EditText et) {
        InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    void addOnTextWatcher(EditText ed) {
        this.etDrawOnImage = ed;
        etDrawOnImage.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    protected void checkField(EditText edt) {
        // An empty text box gets the keyboard; a filled one has it hidden.
        if (etDrawOnImage.getText().toString().isEmpty()) {
            showkeyborad(mApplication, etDrawOnImage);
        } else
            hideKeyboard(mApplication, etDrawOnImage);
    }

    public void addOntouchListner(EditText editText) {
        editText.setOnTouchListener(new View.OnTouchListener() {
            // offset between the touch point and the view's margins, taken on ACTION_DOWN
            int _xDelta;
            int _yDelta;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the parent from intercepting the rest of the gesture, so it cannot take
                // over mid-drag. The block is released again on ACTION_UP.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                int X1 = (int) event.getRawX();
                int Y1 = (int) event.getRawY();

                final int X = (int) event.getRawX();
                final int Y = (int) event.getRawY();

                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    // Raw screen coordinates are used, and the offset from the box's margins keeps
                    // the grab point under the finger. For example, a touch at raw Y 500 on a box
                    // with topMargin 200 gives _yDelta 300.
                    case MotionEvent.ACTION_DOWN:
                        RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) FragmentCameraMain.etDrawOnImage.getLayoutParams();
                        _xDelta = X - lParams.leftMargin;
                        _yDelta = Y - lParams.topMargin;
                        break;
                    case MotionEvent.ACTION_UP:
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                        int X3 = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        break;
                    // Only the top margin changes, so the drag is vertical only. Continuing the
                    // example, a move to raw Y 650 gives a margin of 350. It is applied only if it
                    // is above 0 and at most the edit layout's height minus the box's height, such
                    // as 1200 - 100 = 1100; outside that range the old margin stays.
                    case MotionEvent.ACTION_MOVE:
                        int x = 0;
                        int y = 0;
                        x = (int) event.getRawX();
                        y = (int) event.getRawY();
                        int limityy = FragmentCameraMain.editButtonLayout.getMeasuredHeight();
                        int curheight = FragmentCameraMain.etDrawOnImage.getMeasuredHeight();

                        RelativeLayout.LayoutParams layoutParamsyyy = (RelativeLayout.LayoutParams) FragmentCameraMain.etDrawOnImage
                                .getLayoutParams();

                        // keep the text box vertically inside the edit layout
                        if (Y - _yDelta <= limityy - curheight && Y - _yDelta > 0)
                            layoutParamsyyy.topMargin = Y - _yDelta;
                        FragmentCameraMain.etDrawOnImage.setLayoutParams(layoutParamsyyy);

                        break;
                    default:
                        break;
                }
                FragmentCameraMain.etDrawOnImage.invalidate();
                // Returning true consumes every event, so the EditText's own touch handling does
                // not run for touches on it.
                return true;
            }
        });
    }

    public void setFilterAdapteronImage() {
        Toast.makeText(mApplication, "in Filter", Toast.LENGTH_LONG).show();
        // Builds a FilterViewAdapter for the static pager with four layouts, passed in the order
        // one, three, two, four, then opens page index 2.
        FilterViewAdapter filterViewAdapter = new FilterViewAdapter(
                FragmentCameraMain.pagerColor, R.layout.filter_layout_one,
                R.layout.filter_layout_three, R.layout.filter_layout_two,
                R.layout.filter_layout_four);
        FragmentCameraMain.pagerColor.setAdapter(filterViewAdapter);
        FragmentCameraMain.pagerColor.setCurrentItem(2);
    }

    public void addOnClickLister(RelativeLayout rltv) {
        // Each tap on the layout shows the "in Filter" toast and replaces the pager's adapter
        // again.
        rltv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setFilterAdapteronImage();
            }
        });
    }

    /**
     * Scales the RGB channels of each pixel by the given factors and keeps alpha. With red 1.5, a
     * red value of 200 gives 300, which is kept at 255 for Color.argb.
     */
    public static Bitmap doColorFilter(Bitmap src, double red, double green,
                                       double blue) {


        int width = src.getWidth();
        int height = src.getHeight();
        // The output has the same size and config as src; src itself is left unchanged.
        Bitmap bmOut = Bitmap.createBitmap(width, height, src.getConfig());

        int A, R, G, B;
        int pixel;

        // The algorithm to multiply each available colour by a scale.
        for (int x = 0; x < width; ++x) {
            for (int y = 0; y < height; ++y) {
                // get pixel color
                pixel = src.getPixel(x, y);

                // get color on each channel
                A = Color.alpha(pixel);
                R = Color.red(pixel);
                G = Color.green(pixel);
                B = Color.blue(pixel);

                // multiply by scale on each colour

                R *= red;

                G *= green;

                B *= blue;

                // sets pixels

                bmOut.setPixel(x, y, Color.argb(A, Math.min(R, 255), Math.min(G, 255), Math.min(B, 255)));

            }
        }

        return bmOut;

    }
}
