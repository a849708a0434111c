/*
 * Runs the main camera screen. It asks for storage and camera permissions. It starts the preview
 * through CameraUtils in onResume and releases it in onPause. The user takes one picture, draws on
 * it, picks a timer, and then saves the edited layout as a JPEG or saves it and hands it to
 * ImageSending. Preview sizes come from getScreenDimensions, which fits an aspect ratio to the
 * display, and from calculateLayoutParams, which turns that fit into fullScreenParams. Two panels
 * trade places by swipe, and SessionManager's ISADDMECLASS flag, set by the swipe listeners and
 * read by onResume, records which one shows.
 */
package com.jalvefen.Fragments;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.appcompat.app.AlertDialog;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.jalvefen.CameraClasses.CameraUtils;
import com.jalvefen.CameraClasses.FilterViewAdapter;
import com.jalvefen.CameraClasses.OnSwipeTouchListener;
import com.jalvefen.CameraClasses.Scaler;
import com.jalvefen.CameraClasses.ScreenDimensions;
import com.jalvefen.Extras.NonSwipeableViewPager;
import com.jalvefen.Snapit.AddFriend;
import com.jalvefen.Snapit.Addedme;
import com.jalvefen.Snapit.ImageSending;
import com.jalvefen.Snapit.MainCameraViewWithPager;
import com.jalvefen.Snapit.MyFriend;
import com.jalvefen.Snapit.R;
import com.jalvefen.Snapit.SettingScreen;
import com.jalvefen.Utils.SessionManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import petrov.kristiyan.colorpicker.ColorPicker;

/**
 * newInstance returns the single eager instance in singleton, so every caller gets the same
 * fragment object and its instance state.
 */
public class FragmentCameraMain extends Fragment {
    private static String TAG = "FragmentCameraMain";
    /**
     * There are four distinct request codes: 1 for the combined first request, and 2 to 4 for
     * single-permission retries. onRequestPermissionsResult handles each in its own case.
     */
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 1;
    private static final int MY_PERMISSIONS_REQUESTWRITE_EXTERNAL_STORAGE = 2;
    private static final int MY_PERMISSIONS_REQUESTREAD_EXTERNAL_STORAGE = 3;
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 4;
    /**
     * These hold the preview width and height as last computed by calculateLayoutParams, which
     * builds fullScreenParams from them.
     */
    int fullWidth = 0;
    int fullHeight = 0;
    SessionManager sessionManager;
    public ImageView camera_scrollview_setting_imageview;
    /**
     * The static view fields are shared by every instance and are reassigned on each onCreateView,
     * so they point at the most recently inflated views.
     */
    public static RelativeLayout scroller_layout;
    public static RelativeLayout list_layout;
    public TextView TextViewProfile;
    public RelativeLayout RelativelayoutAddFriend, RelativeLayoutMyFriend, RelativelayoutAddedme;
    public static ImageView btnLeftOnImage, drawTextBtn;
    public ImageView imgProfilicon;
    private ImageView drawPaintBtn, signature_pad_BackButton, signature_pad_clear, btn_sendImage, btn_timeChooser, btn_OptionToSave;
    private TextView timer_camera_textview;
    public static RelativeLayout editButtonLayout;
    /**
     * calculateLayoutParams replaces this object on every call, and it is then handed to
     * mCamUtils.setPreviewLayoutParams. It only matches the aspect ratio it was computed from.
     */
    RelativeLayout.LayoutParams fullScreenParams;
    // Auxiliary classes
    private CameraUtils mCamUtils = null;
    // UI elements
    private Button capturePic = null;
    public static SignaturePad signature_Pad;
    public static EditText etDrawOnImage;
    public static NonSwipeableViewPager pagerColor;
    private ImageView flipCamera = null;
    private ImageView btn_goStoriesPage = null;
    private ImageView btn_goNotificationPage = null;
    public static ImageView btn_cameraFlashOn = null;
    private RelativeLayout cameraLayout = null;
    public static NonSwipeableViewPager nonSwipeableViewPager;
    /**
     * This is a static lock for the shutter. OnCapture sets it after asking for a picture and
     * ignores later taps until the send listener clears it after a successful save.
     */
    public static boolean OnCapture_clickPicture_flag = false;
    private MainCameraViewWithPager mainCameraViewWithPager = null;
    private ColorPicker colorPicker;

    private int[] scaler;

    private TextView camera_push_textview;
    /**
     * This is passed to getScreenDimensions as the wanted orientation. Any value other than
     * Configuration.ORIENTATION_LANDSCAPE, including the int default 0, is treated as portrait
     * there.
     */
    public static int mOrientation;

    /**
     * Created when the class is loaded; newInstance hands out this same object on every call.
     */
    private static FragmentCameraMain singleton = new FragmentCameraMain();


    public static RelativeLayout parentLayout;
    private LinearLayout parentView;


    /**
     * Inflates the layout, locks the activity to portrait, keeps the soft keyboard hidden, and
     * requests permissions on newer APIs. It then looks up every view, creates CameraUtils around
     * cameraLayout and attaches all listeners. The addOn... calls at the end read fields filled by
     * the lookups, so they must stay after them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_camera_layout, container, false);
        sessionManager = new SessionManager(getActivity());
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // VERSION > LOLLIPOP_MR1 means API 23 or newer, where runtime permissions exist; older
        // versions make no request here.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            // method requires Min API 23
            cameraAccessPermissions();

        }


        btn_goStoriesPage = (ImageView) v.findViewById(R.id.camera_mainview_gallery_imageview);
        btn_goNotificationPage = (ImageView) v.findViewById(R.id.camera_push_imageview);

        scroller_layout = (RelativeLayout) v.findViewById(R.id.scroller_layout);


        capturePic = (Button) v.findViewById(R.id.camera_mainview_capture_image_imageview);
        capturePic.setVisibility(View.VISIBLE);
        capturePic.setOnClickListener(OnCapture);

        list_layout = (RelativeLayout) v.findViewById(R.id.scrollable_list_layout);

        flipCamera = (ImageView) v.findViewById(R.id.camera_mainview_flip_imageview);
        flipCamera.setVisibility(View.VISIBLE);
        flipCamera.setOnClickListener(OnFlip);

        btn_cameraFlashOn = (ImageView) v.findViewById(R.id.camera_mainview_flash_imageview);
        btn_cameraFlashOn.setVisibility(View.VISIBLE);
        btn_cameraFlashOn.setOnClickListener(OnFlashClick);

        camera_scrollview_setting_imageview = (ImageView) v.findViewById(R.id.camera_scrollview_setting_imageview);
        timer_camera_textview = (TextView) v.findViewById(R.id.timer_camera_textview);
        btn_OptionToSave = (ImageView) v.findViewById(R.id.download_camera_imageicon);
        camera_push_textview = (TextView) v.findViewById(R.id.camera_push_textview);
        TextViewProfile = (TextView) v.findViewById(R.id.camera_scrollview_snapit_username);
        TextViewProfile.setText(sessionManager.isUsername());

        RelativelayoutAddFriend = (RelativeLayout) v.findViewById(R.id.profile_add_friend_relativelayout);
        RelativeLayoutMyFriend = (RelativeLayout) v.findViewById(R.id.profile_my_friend_relativelayout);
        RelativelayoutAddedme = (RelativeLayout) v.findViewById(R.id.profile_add_me_relativelayout);
        imgProfilicon = (ImageView) v.findViewById(R.id.camera_scrollview_snapit_logo);
        btn_sendImage = (ImageView) v.findViewById(R.id.send_icon_camera_imageicon);

        /**write on image*/
        etDrawOnImage = (EditText) v.findViewById(R.id.etWriteOnImage);
        etDrawOnImage.setVisibility(View.GONE);
        btn_timeChooser = (ImageView) v.findViewById(R.id.timer_camera_imageicon);


        pagerColor = (NonSwipeableViewPager) v.findViewById(R.id.pagerColor);
        FilterViewAdapter filterViewAdapter = new FilterViewAdapter(pagerColor, R.layout.filter_layout_one, R.layout.filter_layout_three, R.layout.filter_layout_two, R.layout.filter_layout_four);
        pagerColor.setAdapter(filterViewAdapter);
        pagerColor.setCurrentItem(2);

        editButtonLayout = (RelativeLayout) v.findViewById(R.id.rltv_after_click);
        signature_pad_clear = (ImageView) v.findViewById(R.id.signature_pad_clear);
        drawTextBtn = (ImageView) v.findViewById(R.id.texticon_camera_imageicon);
        drawPaintBtn = (ImageView) v.findViewById(R.id.pencil_camera_imageicon);
        signature_pad_BackButton = (ImageView) v.findViewById(R.id.signature_pad_BackButton);
        btnLeftOnImage = (ImageView) v.findViewById(R.id.cancel_camera_imageicon);

        cameraLayout = (RelativeLayout) v.findViewById(R.id.full_camera_content);
        cameraLayout.setVisibility(View.VISIBLE);
        signature_Pad = (SignaturePad) v.findViewById(R.id.signature_pad);

        // The pad starts disabled and unclickable. Only the fast-choose callback of the color
        // picker opened by drawPaintBtn enables it.
        signature_Pad.setEnabled(false);
        signature_Pad.setClickable(false);

        parentLayout = (RelativeLayout) v.findViewById(R.id.rltvParentLayout);
        // Instantiate the CameraUtils object
        mCamUtils = new CameraUtils(getActivity().getApplicationContext(), onImageClick, cameraLayout);

        parentView = (LinearLayout) v.findViewById(R.id.picture_content_parent_view_host);
        // mCamUtils was created just above with onImageClick. That callback object is an instance
        // field initialized at construction, so it already exists before handleFlipVisibility
        // runs.
        mCamUtils.handleFlipVisibility();

        addOnClickListnerOngoStoriesPage();
        addOnClickListnerOngoNotificatinPage();
        // The two swipe listeners attached next store SessionManager's ISADDMECLASS flag, which
        // onResume later reads to put the panels back in the same place.
        addOnClickListnerOngoScrollerPage();
        addOnClickListnerOnbackScrollerPage();
        addOnClickListnerRelativelayoutAddFriendScrollerPage();
        addOnClickListnerRelativelayoutAddedmeScrollerPage();
        addOnCLickListnerOncamera_scrollview_setting_imageview();
        addOnClickListnerRelativeLayoutMyFriendScrollerPage();
        addOnClickListnerOnOptiontoSave();
        addOncliclListneronTimeChooser();
        addOncliclListnerondrawPaintBtn();
        addOnClickListnerOnsignature_pad_BackButton();
        addOnCLickListnerOnsignature_pad_clear();
        addOnCLickListnerOnSendImage();
        addOnClickListenerOneditButtonLayout();

        return v;
    }


    /**
     * On click listeners
     */
    private View.OnClickListener OnCapture = new View.OnClickListener() {
        @SuppressLint("LongLogTag")
        @Override
        public void onClick(View v) {

            if (!OnCapture_clickPicture_flag) {
                // Flash is forced off right before the shot, whatever the torch button's selected
                // state shows.
                mCamUtils.setFlashParams(Camera.Parameters.FLASH_MODE_OFF);
                mCamUtils.clickPicture();
                OnCapture_clickPicture_flag = true;
            } else {
                Log.i(TAG, "OnCapture OnClickListener else OnCapture_clickPicture_flag: " + OnCapture_clickPicture_flag);
            }


        }
    };
    /**
     * The button's selected state mirrors the flash mode. A selected button turns the torch off
     * and is deselected; an unselected one turns the torch on and is selected.
     */
    private View.OnClickListener OnFlashClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (btn_cameraFlashOn.isSelected()) {

                btn_cameraFlashOn.setSelected(false);
                mCamUtils.setFlashParams(Camera.Parameters.FLASH_MODE_OFF);


            } else {
                btn_cameraFlashOn.setSelected(true);
                mCamUtils.setFlashParams(Camera.Parameters.FLASH_MODE_TORCH);


            }


        }
    };

    private View.OnClickListener OffFlashClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mCamUtils.toggleFlashSettings();

        }
    };
    /**
     * After flipCamera, the aspect ratio is read again and the layout is recomputed in the same
     * order onResume uses. fullScreenParams only fits the ratio it was built from.
     */
    private View.OnClickListener OnFlip = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mCamUtils.flipCamera();
            double ar = mCamUtils.getHighestAspectRatio();
            ScreenDimensions screen = getScreenDimensions(mOrientation, ar);
            calculateLayoutParams(screen);
            mCamUtils.setPreviewLayoutParams(fullScreenParams);
        }
    };
    /**
     * These are the callbacks handed to CameraUtils. Only imageClicked and hideFlipButton do any
     * work here.
     */
    private CameraUtils.ImageClicked onImageClick = new CameraUtils.ImageClicked() {

        @Override
        public void imageClicked(File pictureFile) {
            // Scanning the saved path lets the media store, and apps that read it, see the new
            // picture. With null MIME types the type is taken from the file extension, and a null
            // callback means no completion is reported.
            MediaScannerConnection.scanFile(getActivity().getApplicationContext(), new String[]{pictureFile.getPath()}, null, null);

        }

        @Override
        public void enableFlashButton(boolean enable) {
        }

        @Override
        public void hideFlipButton() {
            // INVISIBLE keeps the button's space in the layout, unlike GONE.
            FragmentCameraMain.this.flipCamera.setVisibility(View.INVISIBLE);
        }

        @Override
        public void CameraUnAvailable() {

        }

        @Override
        public void flashSet(String flash) {
        }
    };


    /**
     * Collects the storage and camera permissions not yet granted and, if any remain, shows a
     * dialog naming them. Only the OK button of that dialog sends the request with
     * REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS. When all three are already granted, nothing happens.
     */
    @TargetApi(23)
    private void cameraAccessPermissions() {
        List<String> permissionsNeeded = new ArrayList<String>();
        final List<String> permissionsList = new ArrayList<String>();

        // addPermission adds each missing permission to permissionsList and returns false for it.
        // So the readable label joins permissionsNeeded exactly when the permission joins
        // permissionsList.
        if (!addPermission(permissionsList, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissionsNeeded.add("WRITE EXTERNAL STORAGE");
        if (!addPermission(permissionsList, android.Manifest.permission.READ_EXTERNAL_STORAGE))
            permissionsNeeded.add("READ EXTERNAL STORAGE");
        if (!addPermission(permissionsList, android.Manifest.permission.CAMERA))
            permissionsNeeded.add("CAMERA");

        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {

                // Need Rationale
                String message = "You need to Accept Following permissions to access the app: " + permissionsNeeded.get(0);

                // The loop starts at 1 because entry 0 is already in the text. For example, with
                // READ and CAMERA missing, the message ends in "READ EXTERNAL STORAGE, CAMERA".
                for (int i = 1; i < permissionsNeeded.size(); i++)
                    message = message + ", " + permissionsNeeded.get(i);

                showMessageOKCancel(message,
                        new DialogInterface.OnClickListener() {
                            @TargetApi(23)
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The list is converted to the array the request call takes. The
                                // fragment's own request delivers its answer to
                                // onRequestPermissionsResult with code 1.
                                requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
                            }
                        });
                return;
            }
            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            return;
        }

    }

    /**
     * Shows a two-button dialog. OK runs okListener; Cancel closes the dialog and shows a long
     * toast about cancelling the camera permission, without requesting anything.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Toast.makeText(getActivity(), R.string.toast_for_cancelling_the_camera_permission, Toast.LENGTH_LONG).show();

                    }
                })
                .create()
                .show();
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it appends the
     * permission to permissionsList and returns false.
     */
    @TargetApi(23)
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (getActivity().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
            return false;
        }
        return true;
    }

    /**
     * Branches on the request code: the combined request, the three single retries, and anything
     * else, which goes to the superclass. For the combined request, each of the three permissions
     * that was denied while Android still allows asking again gets its own dialog. That dialog's
     * retry button requests that permission alone under its own code.
     */
    @SuppressLint("InlinedApi")
    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS: {

                // Every permission starts as GRANTED, so one missing from the result arrays is
                // treated as granted and raises no dialog. The loop below then overwrites the
                // defaults with the real results, for example CAMERA becoming DENIED.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initial
                perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(android.Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check for WRITE_EXTERNAL_STORAGE
                if (perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                } else {
                }
                // Check for READ_EXTERNAL_STORAGE

                if (perms.get(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                } else {

                }
                // Check for CAMERA
                if (perms.get(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                } else {

                }
                // Check for more permissions
                if (perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                    // user rejected the permission
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    // shouldShowRequestPermissionRationale returns false after a denial with
                    // "don't ask again", so in that case no dialog appears and the permission
                    // stays denied without notice.
                    if (showRationale) {
                        AlertDialog.Builder _builder_contacts_permission = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
                        _builder_contacts_permission.setTitle(R.string.permission_denied);
                        _builder_contacts_permission.setMessage(R.string.permission_access_external_storage);
                        _builder_contacts_permission.setPositiveButton(R.string.i_am_sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        _builder_contacts_permission.setNegativeButton(R.string.re_try, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();

                                ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUESTWRITE_EXTERNAL_STORAGE);

                            }
                        });
                        _builder_contacts_permission.show();
                    }
                }
                // The read and camera checks are independent of the write check. When several
                // permissions are denied, several dialogs can be shown one over another.
                if (perms.get(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                    // user rejected the permission
                    boolean showRationale1 = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE);

                    if (showRationale1) {
                        AlertDialog.Builder _builder_contacts_permission = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
                        _builder_contacts_permission.setTitle(R.string.permission_denied);
                        _builder_contacts_permission.setMessage(R.string.permission_access_external_storage);
                        _builder_contacts_permission.setPositiveButton(R.string.i_am_sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        _builder_contacts_permission.setNegativeButton(R.string.re_try, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();

                                ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUESTREAD_EXTERNAL_STORAGE);

                            }
                        });
                        _builder_contacts_permission.show();
                    }


                }
                if (perms.get(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                    // user rejected the permission
                    boolean showRationale2 = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.CAMERA);
                    if (showRationale2) {
                        AlertDialog.Builder _builder_contacts_permission = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
                        _builder_contacts_permission.setTitle(R.string.permission_denied);
                        _builder_contacts_permission.setMessage(R.string.permission_access_camera);
                        _builder_contacts_permission.setPositiveButton(R.string.i_am_sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                        _builder_contacts_permission.setNegativeButton(R.string.re_try, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();

                                ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);

                            }
                        });
                        _builder_contacts_permission.show();
                    }
                }


            }

            break;
            case MY_PERMISSIONS_REQUESTWRITE_EXTERNAL_STORAGE:
                // The single write retry uses the same default-then-fill approach. If the result
                // arrays are empty, as happens when a request is interrupted, the default GRANTED
                // is what remains.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check for WRITE_EXTERNAL_STORAGE
                if (perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                } else {
                }
                break;

            case MY_PERMISSIONS_REQUESTREAD_EXTERNAL_STORAGE:
                // perms is the variable declared in the previous case, since a switch body is one
                // scope. This case only assigns it before reading it, which the compiler accepts.
                perms = new HashMap<String, Integer>();
                perms.put(android.Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check for READ_EXTERNAL_STORAGE
                if (perms.get(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                } else {
                }
                break;
            case MY_PERMISSIONS_REQUEST_CAMERA:
                // The camera retry reuses perms the same way, with CAMERA defaulting to GRANTED
                // until the results are copied in.
                perms = new HashMap<String, Integer>();
                perms.put(android.Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                // Fill with results
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check for CAMERA
                if (perms.get(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                } else {
                }
                break;
            default:
                // Codes this fragment did not issue are left to the Fragment default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity is cast to MainCameraViewWithPager whenever it changes, so a fragment
        // that newInstance hands out again works on its new activity's pager.
        if (mainCameraViewWithPager != getActivity()) {
            mainCameraViewWithPager = (MainCameraViewWithPager) getActivity();
            // The pager is static and taken from the host activity. onActivityCreated runs before
            // onResume, so it is set before onResume turns its paging on or off.
            nonSwipeableViewPager = mainCameraViewWithPager.getInstance();

        }
    }

    /**
     * Restores the timer label and the panel positions from SessionManager. In both branches it
     * then resets the camera, sizes the preview from the camera's highest aspect ratio, and
     * reapplies flash mode and display orientation. Last, it sizes parentView to a 16:9 fit of the
     * display and places the two panels.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onResume() {
        super.onResume();
        // Shows a timer value saved earlier by the timer dialog, so the send listener later passes
        // that same value on.
        if (sessionManager.number_picker_text() != null) {
            timer_camera_textview.setText(sessionManager.number_picker_text());
        }

        // True means the list panel was showing. Host paging is enabled, the unread count is shown
        // if nonzero, and the panels are snapped into place with 1 ms animations.
        if (sessionManager.ISADDMECLASS()) {
            Log.i(TAG, "onResume if");
            nonSwipeableViewPager.setSwipeable(true);
            if (sessionManager.pushCount() != 0) {
                camera_push_textview.setText("" + sessionManager.pushCount());
            }


            // The camera is reset here because onPause released it, and the aspect ratio is read
            // only after the reset.
            mCamUtils.resetCamera();
            // Get the AspectRatio
            double ar = mCamUtils.getHighestAspectRatio();
            ScreenDimensions screen = getScreenDimensions(mOrientation, ar);
            calculateLayoutParams(screen);
            mCamUtils.setPreviewLayoutParams(fullScreenParams);
            // The flash mode CameraUtils reports is set again so the flash state carries across
            // pause and resume.
            mCamUtils.setFlashParams(mCamUtils.getFlashMode());
            mCamUtils.setCameraDisplayOrientation(this);


            // Set the parent for camera
            // Set the preview screen to Full Screen
            // Set the dimensions for preview holder
            ScreenDimensions fullscreen = getScreenDimensions(mOrientation, 16.0 / 9);
            LinearLayout.LayoutParams parentViewParams = new LinearLayout.LayoutParams(fullscreen.getDisplayWidth(), fullscreen.getDisplayHeight());
            parentViewParams.gravity = Gravity.CENTER;
            parentView.setLayoutParams(parentViewParams);
            // Index 1 of the scaling factors scales the vertical offsets below. With a factor of
            // 1.5, 800 becomes 1200 and 0 stays 0.
            double[] arrayOfscallingfactor = Scaler.getScalingFactor(getActivity());


            int topstriplayoutmarigin = 800;
            int maptopMarginFromtop = 0;
            int maptopMargin = (int) Math.round(maptopMarginFromtop * arrayOfscallingfactor[1]);
            int topstripMargin = (int) Math.round(topstriplayoutmarigin * arrayOfscallingfactor[1]);
            // scroller_layout moves to minus the scaled offset, above its parent's top, and
            // list_layout moves to y 0. Both take 1 ms, so the switch looks immediate.
            ObjectAnimator animation2 = ObjectAnimator.ofFloat(scroller_layout, "y", -topstripMargin);
            animation2.setDuration(1);
            ObjectAnimator animation1 = ObjectAnimator.ofFloat(list_layout, "y", maptopMargin);
            animation1.setDuration(1);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(animation1, animation2);
            set.start();
        } else {
            Log.i(TAG, "onResume else");
            // False means the scroller panel is showing. Host paging is turned off, and after the
            // same camera setup list_layout is parked at the scaled offset in 10 ms while
            // scroller_layout slides to y 0 over 1000 ms.
            nonSwipeableViewPager.setSwipeable(false);
            mCamUtils.resetCamera();
            // Get the AspectRatio
            double ar = mCamUtils.getHighestAspectRatio();
            ScreenDimensions screen = getScreenDimensions(mOrientation, ar);


            calculateLayoutParams(screen);
            mCamUtils.setPreviewLayoutParams(fullScreenParams);
            mCamUtils.setFlashParams(mCamUtils.getFlashMode());
            mCamUtils.setCameraDisplayOrientation(this);


            // Set the parent for camera
            // Set the preview screen to Full Screen
            // Set the dimensions for preview holder
            ScreenDimensions fullscreen = getScreenDimensions(mOrientation, 16.0 / 9);
            LinearLayout.LayoutParams parentViewParams = new LinearLayout.LayoutParams(fullscreen.getDisplayWidth(), fullscreen.getDisplayHeight());
            parentViewParams.gravity = Gravity.CENTER;
            parentView.setLayoutParams(parentViewParams);
            double[] arrayOfscallingfactor = Scaler.getScalingFactor(getActivity());
            int maptopMarginFromtop;


            int topstriplayoutmarigin = 800;
            maptopMarginFromtop = 0;
            // These offsets are rounded in place; with a factor of 1.5, topstriplayoutmarigin goes
            // from 800 to 1200.
            topstriplayoutmarigin = (int) Math.round(topstriplayoutmarigin * arrayOfscallingfactor[1]);
            maptopMarginFromtop = (int) Math.round(maptopMarginFromtop * arrayOfscallingfactor[1]);
            ObjectAnimator animation2 = ObjectAnimator.ofFloat(list_layout, "y", topstriplayoutmarigin);
            animation2.setDuration(10);
            ObjectAnimator animation1 = ObjectAnimator.ofFloat(scroller_layout, "y", maptopMarginFromtop);
            animation1.setDuration(1000);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(animation1, animation2);
            set.start();
        }

    }

    /**
     * Calculate the position for full screen preview layout params
     * Set's Layout params and margins for full screen.
     *
     * @param screen
     */
    private void calculateLayoutParams(ScreenDimensions screen) {
        // In portrait, the preview takes the width of a 16:9 fit of the display, a height of that
        // width times the camera ratio, and a top margin of the leftover height. In landscape, the
        // fit passed in is used as is with zero margins. Example on a 1080 by 2340 portrait
        // display with ratio 4/3: the 16:9 fit is 1316 by 2340, height is (int)(1316 × 4/3) =
        // 1754, and the top margin is 2340 − 1754 = 586.
        int left_margins = 0;
        int top_margins = 0;

        fullHeight = screen.getDisplayHeight();
        fullWidth = screen.getDisplayWidth();

        // The 16:9 fit uses the orientation stored in screen, so both fits are taken in the same
        // orientation.
        ScreenDimensions max = getScreenDimensions(screen.getOrientation(), 16.0 / 9);

        if (Configuration.ORIENTATION_PORTRAIT == screen.getOrientation()) {
            fullWidth = max.getDisplayWidth();
            fullHeight = (int) (screen.getAspectratio() * fullWidth);
            top_margins = max.getDisplayHeight() - fullHeight;
        }


        fullScreenParams = new RelativeLayout.LayoutParams(fullWidth, fullHeight);
        fullScreenParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // CENTER_IN_PARENT and the top margin are applied together; the margin is nonzero only in
        // portrait.
        fullScreenParams.setMargins(left_margins, top_margins, 0, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume calls resetCamera to take the camera back, so this release and that reset work
        // as a pair.
        Log.i(TAG, "FragmentCameraMain onPause");
        // release the camera while the fragment is paused
        mCamUtils.releaseCamera();
    }

    /**
     * Returns the size, at aspect ratio ar, that covers the display in the requested orientation,
     * with ar read as the long side over the short side. In either branch one side equals the
     * display and the other is at least as long, up to int truncation, so the surface may overflow
     * the display but leaves no gap. Portrait example, 1080 by 2340 with ar 16/9: 2340/1080 ≈ 2.17
     * is above ar, so the height stays 2340 and the width becomes (int)(2340 / 1.777…) = 1316.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    @SuppressWarnings("deprecation")
    protected ScreenDimensions getScreenDimensions(int orientation, double ar) {
        // Fit the preview surface to the display for the given aspect ratio.
        ScreenDimensions screen = null;
        // Get the usable screen heigth and width.
        Display display = getActivity().getWindowManager().getDefaultDisplay();

        if (null != display) {
            screen = new ScreenDimensions();

            int mdisplayWidth;
            int mdisplayHeight;

            Point size = new Point();
            display.getSize(size);
            mdisplayWidth = size.x;
            mdisplayHeight = size.y;

            int mSurfaceWidth;
            int mSurfaceHeight;

            // Width and height are swapped first so the long side matches the requested
            // orientation, whatever the device's current rotation.
            if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
                // Landscape mode
                if (mdisplayWidth < mdisplayHeight) {
                    int temp = mdisplayHeight;
                    mdisplayHeight = mdisplayWidth;
                    mdisplayWidth = temp;
                }
                // Landscape example, 2340 by 1080 with ar 4/3: 4/3 ≤ 2.17, so the width stays 2340
                // and the height is (int)(2340 / 1.333…) = 1755.
                if (ar <= (double) mdisplayWidth / mdisplayHeight) {
                    // Set width as full, height is adjusted according to ar
                    mSurfaceWidth = mdisplayWidth;
                    mSurfaceHeight = (int) (mSurfaceWidth / ar);
                } else {
                    // Set height as full, width is adjusted according to ar.
                    mSurfaceHeight = mdisplayHeight;
                    mSurfaceWidth = (int) (mSurfaceHeight * ar);
                }

                screen.setDisplayHeight(mSurfaceHeight);
                screen.setDisplayWidth(mSurfaceWidth);
                screen.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
            } else {
                // Portrait Mode
                if (mdisplayWidth > mdisplayHeight) {
                    int temp = mdisplayHeight;
                    mdisplayHeight = mdisplayWidth;
                    mdisplayWidth = temp;
                }

                if (ar >= (double) mdisplayHeight / mdisplayWidth) {
                    // Set width as full, height is adjusted according to ar
                    mSurfaceWidth = mdisplayWidth;
                    mSurfaceHeight = (int) (mSurfaceWidth * ar);
                } else {
                    // Set height as full, width is adjusted according to ar.
                    mSurfaceHeight = mdisplayHeight;
                    mSurfaceWidth = (int) (mSurfaceHeight / ar);
                }
                screen.setDisplayHeight(mSurfaceHeight);
                screen.setDisplayWidth(mSurfaceWidth);
                screen.setOrientation(Configuration.ORIENTATION_PORTRAIT);
            }
        }
        // The ratio is stored so calculateLayoutParams can read it back through getAspectratio.
        screen.setAspectratio(ar);


        Log.i(TAG, "screen aspect ratio h = " + screen.getDisplayHeight());
        Log.i(TAG, "screen aspect ratio w = " + screen.getDisplayWidth());
        return screen;
    }

    /**
     * Returns the same static fragment after giving it a new, empty arguments Bundle, so anything
     * kept in its fields carries over between uses.
     */
    public static FragmentCameraMain newInstance() {
        Bundle b = new Bundle();
        singleton.setArguments(b);

        return singleton;
    }

    private void addOnClickListnerOngoStoriesPage() {
        btn_goStoriesPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the host's static viewPager: the gallery button goes to index 2, and the
                // notification button below goes to index 0.
                MainCameraViewWithPager.viewPager.setCurrentItem(2);
            }
        });
    }

    private void addOnClickListnerOngoNotificatinPage() {

        btn_goNotificationPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainCameraViewWithPager.viewPager.setCurrentItem(0);
            }
        });
    }

    /**
     * The touch listener on list_layout reacts only to a downward swipe. It shows scroller_layout,
     * turns host paging off and stores ISADDMECLASS as false. Over 1000 ms it then moves
     * list_layout down to the scaled offset and scroller_layout back to y 0, the same end state
     * onResume restores for false.
     */
    private void addOnClickListnerOngoScrollerPage() {


        list_layout.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {

            public void onSwipeRight() {

            }

            public void onSwipeLeft() {


            }

            public void onSwipeUp() {


            }

            public void onSwipeDown() {
                Log.i(TAG, "Inside list_layout down");
                scroller_layout.setVisibility(View.VISIBLE);
                nonSwipeableViewPager.setSwipeable(false);
                sessionManager.setIsADDMECLASS(false);
                // With a vertical factor of 1.5, the 800 offset becomes Math.round(1200.0) = 1200,
                // and 0 stays 0.
                double[] arrayOfscallingfactor = Scaler.getScalingFactor(getActivity());
                int topstriplayoutmarigin = 800;
                int topMarginMap = 0;
                int topstriptopmarging = (int) Math.round(topstriplayoutmarigin * arrayOfscallingfactor[1]);
                int topMapmargin = (int) Math.round(topMarginMap * arrayOfscallingfactor[1]);
                ObjectAnimator animation2 = ObjectAnimator.ofFloat(list_layout, "y", topstriptopmarging);
                animation2.setDuration(1000);
                ObjectAnimator animation1 = ObjectAnimator.ofFloat(scroller_layout, "y", topMapmargin);
                animation1.setDuration(1000);
                AnimatorSet set = new AnimatorSet();
                set.playTogether(animation1, animation2);
                set.start();
            }
        });
    }

    private void addOnClickListnerOnbackScrollerPage() {
        Log.i(TAG, "Inside addOnClickListnerOnbackScrollerPage");
        // scroller_layout reacts only to an upward swipe, the reverse of list_layout's downward
        // swipe. Host paging goes on and ISADDMECLASS is stored as true. Over 1000 ms
        // scroller_layout slides up by the scaled offset while list_layout moves to y 0.
        scroller_layout.setOnTouchListener(new OnSwipeTouchListener(getActivity()) {
            public void onSwipeRight() {
                Log.i(TAG, "Inside addOnClickListnerOnbackScrollerPage Right");

            }

            public void onSwipeLeft() {
                Log.i(TAG, "Inside addOnClickListnerOnbackScrollerPage Left");

            }

            public void onSwipeUp() {
                Log.i(TAG, "Inside addOnClickListnerOnbackScrollerPage UP");
                nonSwipeableViewPager.setSwipeable(true);
                sessionManager.setIsADDMECLASS(true);
                // Stops the parent from taking over the rest of this gesture, so the parent does
                // not intercept it while the panels move.
                scroller_layout.getParent().requestDisallowInterceptTouchEvent(true);
                double[] arrayOfscallingfactor = Scaler.getScalingFactor(getActivity());
                int topstriplayoutmarigin = 800;
                int maptopMarginFromtop = 0;
                int maptopMargin = (int) Math.round(maptopMarginFromtop * arrayOfscallingfactor[1]);
                int topstripMargin = (int) Math.round(topstriplayoutmarigin * arrayOfscallingfactor[1]);
                ObjectAnimator animation2 = ObjectAnimator.ofFloat(scroller_layout, "y", -topstripMargin);
                animation2.setDuration(1000);
                ObjectAnimator animation1 = ObjectAnimator.ofFloat(list_layout, "y", maptopMargin);
                animation1.setDuration(1000);
                AnimatorSet set = new AnimatorSet();
                set.playTogether(animation1, animation2);
                set.start();

            }

            public void onSwipeDown() {
                Log.i(TAG, "Inside addOnClickListnerOnbackScrollerPage Down");

            }
        });
    }

    /**
     * Each of the three profile rows opens its own activity with a plain Intent and no extras.
     */
    private void addOnClickListnerRelativelayoutAddedmeScrollerPage() {

        RelativelayoutAddedme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Addedme.class);
                getActivity().startActivity(intent);
            }
        });
    }

    private void addOnClickListnerRelativelayoutAddFriendScrollerPage() {
        RelativelayoutAddFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddFriend.class);
                getActivity().startActivity(intent);
            }
        });
    }

    private void addOnCLickListnerOncamera_scrollview_setting_imageview() {

        camera_scrollview_setting_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentSetting = new Intent(getActivity(), SettingScreen.class);
                // The settings screen is started through the fragment's own startActivity; the
                // friend rows go through getActivity().
                startActivity(intentSetting);


            }
        });
    }

    private void addOnClickListnerRelativeLayoutMyFriendScrollerPage() {
        RelativeLayoutMyFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyFriend.class);
                getActivity().startActivity(intent);
            }
        });


    }


    /**
     * Clearing removes the strokes but leaves the pad enabled and the drawing controls as they
     * are.
     */
    private void addOnCLickListnerOnsignature_pad_clear() {
        signature_pad_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "Inside signature_pad_clear");
                signature_Pad.clear();
            }
        });

    }

    /**
     * Leaves drawing mode. It disables the pad and its drawing cache, shows the filter pager and
     * lets it swipe again, hides the back and clear buttons, and shows the editing controls that
     * drawPaintBtn hid. Strokes already drawn are not cleared here.
     */
    private void addOnClickListnerOnsignature_pad_BackButton() {
        signature_pad_BackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.i(TAG, "Inside signature_pad_BackButton");
                signature_Pad.setDrawingCacheEnabled(false);
                signature_Pad.setEnabled(false);
                pagerColor.setVisibility(View.VISIBLE);
                pagerColor.setSwipeable(true);
                signature_pad_BackButton.setVisibility(View.GONE);
                signature_pad_clear.setVisibility(View.GONE);


                btnLeftOnImage.setVisibility(View.VISIBLE);
                drawTextBtn.setVisibility(View.VISIBLE);
                btn_OptionToSave.setVisibility(View.VISIBLE);
                btn_sendImage.setVisibility(View.VISIBLE);
                btn_timeChooser.setVisibility(View.VISIBLE);
                timer_camera_textview.setVisibility(View.VISIBLE);

            }
        });


    }

    /**
     * Enters drawing mode in two steps. The tap hides the editing controls, shows back and clear,
     * stops filter paging and opens a five-column color picker. The pad only becomes enabled once
     * a color is chosen in that picker.
     */
    private void addOncliclListnerondrawPaintBtn() {
        Log.i(TAG, "addOncliclListnerondrawPaintBtn");
        drawPaintBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pagerColor.setSwipeable(false);
                signature_pad_BackButton.setVisibility(View.VISIBLE);
                signature_pad_clear.setVisibility(View.VISIBLE);

                btnLeftOnImage.setVisibility(View.GONE);
                drawTextBtn.setVisibility(View.GONE);
                btn_OptionToSave.setVisibility(View.GONE);
                btn_sendImage.setVisibility(View.GONE);
                btn_timeChooser.setVisibility(View.GONE);
                timer_camera_textview.setVisibility(View.GONE);


                colorPicker = new ColorPicker(getActivity());
                colorPicker.setFastChooser(new ColorPicker.OnFastChooseColorListener() {
                    @Override
                    public void setOnFastChooseColorListener(int position, int color) {
                        Log.i(TAG, "Inside setOnFastChooseColorListener");
                        // The chosen color sets the pen, the stroke width is capped at 12, and the
                        // pencil button is tinted to show the current color.
                        signature_Pad.setPenColor(color);
                        signature_Pad.setMaxWidth(12.f);
                        drawPaintBtn.setColorFilter(color);
                        signature_Pad.setEnabled(true);
                        signature_Pad.setClickable(true);
                        signature_Pad.setVisibility(View.VISIBLE);
                        colorPicker.dismissDialog();

                        // A listener is set again on every color choice; its callbacks only log or
                        // do nothing.
                        signature_Pad.setOnSignedListener(new SignaturePad.OnSignedListener() {
                            @Override
                            public void onStartSigning() {
                            }

                            @Override
                            public void onSigned() {
                                Log.i(TAG, "setOnSignedListener onSigned");
                                //Event triggered when the pad is signed
                            }

                            @Override
                            public void onClear() {
                                //Event triggered when the pad is cleared
                            }


                        });
                    }
                }).setNegativeButton("CANCEL", new ColorPicker.OnButtonListener() {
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
     * Opens a full-width dialog at the bottom listing 1 to 10 seconds. A choice keeps only the
     * leading number, shows it in timer_camera_textview and saves it through SessionManager.
     * onResume can then restore it, and the send listener passes it on.
     */
    private void addOncliclListneronTimeChooser() {

        Log.i(TAG, "Inside addOncliclListneronTimeChooser");
        btn_timeChooser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] val = {
                        "1 Second",
                        "2 Seconds",
                        "3 Seconds",
                        "4 Seconds",
                        "5 Seconds",
                        "6 Seconds",
                        "7 Seconds",
                        "8 Seconds",
                        "9 Seconds",
                        "10 Seconds"

                };
                final Dialog dialog_number_picker = new Dialog(getActivity());
                dialog_number_picker.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_number_picker.setContentView(R.layout.number_picker_dialog);

                WindowManager.LayoutParams lp_number_picker = new WindowManager.LayoutParams();
                Window window = dialog_number_picker.getWindow();

                lp_number_picker.copyFrom(window.getAttributes());
                lp_number_picker.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp_number_picker.height = WindowManager.LayoutParams.WRAP_CONTENT;

                window.setGravity(Gravity.BOTTOM);
                window.setAttributes(lp_number_picker);
                dialog_number_picker.getWindow().setGravity(Gravity.BOTTOM);
                dialog_number_picker.getWindow().getAttributes().windowAnimations = R.style.custom_alert_dialog_animation_number_picker;
                ListView listview_number_picker = (ListView) dialog_number_picker.findViewById(R.id.listview_number_picker);
                listview_number_picker.setAdapter(new ArrayAdapter(getActivity(), R.layout.number_picker_textview, R.id.number_textview, val));


                listview_number_picker.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @SuppressLint({"NewApi", "LongLogTag"})
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (position == 9) {
                            // "10 Seconds" has a two-digit number
                            String number_text_picker = String.valueOf(parent.getItemAtPosition(position)).substring(0, 2);
                            timer_camera_textview.setText(number_text_picker);
                            sessionManager.setnumber_picker_text(number_text_picker);
                            if (dialog_number_picker != null) {
                                dialog_number_picker.dismiss();
                                dialog_number_picker.cancel();
                            }

                        } else {
                            // For positions 0 to 8, the first character is the whole number, so "7
                            // Seconds" gives "7". Position 9 above takes two characters, so "10
                            // Seconds" gives "10".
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
    }

    private class ByteConvertor {
        byte[] data;
    }

    /**
     * Save button: the controls are shown again before the null check, so a failed save does not
     * leave them hidden. A toast with the path appears only when saveImage returned one.
     */
    private void addOnClickListnerOnOptiontoSave() {

        btn_OptionToSave.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String str_capturedImagePath = saveImage();
                // saveImage hides the controls, so they are shown again here.
                btn_OptionToSave.setVisibility(View.VISIBLE);
                btn_timeChooser.setVisibility(View.VISIBLE);
                btn_sendImage.setVisibility(View.VISIBLE);
                timer_camera_textview.setVisibility(View.VISIBLE);
                btnLeftOnImage.setVisibility(View.VISIBLE);
                drawTextBtn.setVisibility(View.VISIBLE);
                drawPaintBtn.setVisibility(View.VISIBLE);
                if (str_capturedImagePath == null) {
                    return;
                }

                Toast.makeText(getActivity(), "Image Saved!!!!" + str_capturedImagePath, Toast.LENGTH_SHORT).show();

            }
        });


    }

    /**
     * Hides the editing controls, snapshots editButtonLayout with its drawing cache into a JPEG at
     * quality 95, and returns the path, or null after telling the user that writing failed. Callers
     * must show the controls again afterwards.
     */
    private String saveImage() {
        // Hiding happens before the cache is built, so any of these controls that sit inside
        // editButtonLayout are left out of the snapshot.
        btn_OptionToSave.setVisibility(View.GONE);
        btn_sendImage.setVisibility(View.GONE);
        btn_timeChooser.setVisibility(View.GONE);

        btnLeftOnImage.setVisibility(View.GONE);
        drawTextBtn.setVisibility(View.GONE);
        timer_camera_textview.setVisibility(View.GONE);
        drawPaintBtn.setVisibility(View.GONE);


        editButtonLayout.setDrawingCacheEnabled(true);
        editButtonLayout.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        editButtonLayout.buildDrawingCache();
        // The bitmap comes from the drawing cache built on the line above, so it shows the layout
        // with the controls already hidden.
        Bitmap bitmap = Bitmap.createBitmap(editButtonLayout.getDrawingCache());
        String state;

        state = Environment.getExternalStorageState();
        // The current time in milliseconds keeps names distinct between saves, giving names such
        // as /MyImage<millis>Image.jpg.
        String fileName = "/" + "MyImage" + System.currentTimeMillis() + "Image.jpg";
        String root;
        String parent = "Snapit";
        // External storage is used when it is mounted, otherwise the app's private files
        // directory. Either way, a Snapit folder is created if it is missing.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            root = Environment.getExternalStorageDirectory().toString();
            File mFile = new File(root, parent);
            if (!mFile.isDirectory()) {
                mFile.mkdirs();
            }
        } else {
            root = getActivity().getFilesDir().toString();
            File mFile = new File(root, parent);
            if (!mFile.isDirectory()) {
                mFile.mkdirs();
            }
        }
        // fileName already starts with "/", so the result is root/Snapit/MyImage<millis>Image.jpg.
        String strCaptured_FileName = root + "/" + "Snapit" + fileName;
        File f = new File(strCaptured_FileName);
        try {

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The JPEG is encoded into memory first at quality 95 and then written to the file in
            // a single call.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, bytes);

            FileOutputStream fo = new FileOutputStream(f);

            // The stream is closed even when the write throws; the bitmap is then left to the
            // garbage collector.
            try {
                fo.write(bytes.toByteArray());
            } finally {
                fo.close();
            }
            // Recycling frees the bitmap's pixel memory right after a successful write.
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
        // Reached only after one of the catches, so any failure ends in this toast and a null
        // path.
        Toast.makeText(getActivity(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show();
        return null;

    }

    /**
     * Tapping the edited image shows the filter pager and enables its swiping, keeping one page
     * alive on each side of the current one.
     */
    private void addOnClickListenerOneditButtonLayout() {
        editButtonLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Log.i(TAG, "OnClickListenerOneditButtonLayout");

                pagerColor.setVisibility(View.VISIBLE);
                pagerColor.setOffscreenPageLimit(1);
                pagerColor.setSwipeable(true);
            }
        });


    }

    /**
     * Send button: saves the edited image the same way the save button does. Only on success does
     * it clear the capture flag so a new picture can be taken, then start ImageSending with the
     * file path and the timer text.
     */
    private void addOnCLickListnerOnSendImage() {


        btn_sendImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "btn_sendImage ClickListener");
                String str_capturedImagePathToSend = saveImage();
                btn_OptionToSave.setVisibility(View.VISIBLE);
                btn_timeChooser.setVisibility(View.VISIBLE);
                btn_sendImage.setVisibility(View.VISIBLE);
                timer_camera_textview.setVisibility(View.VISIBLE);
                btnLeftOnImage.setVisibility(View.VISIBLE);
                drawTextBtn.setVisibility(View.VISIBLE);
                drawPaintBtn.setVisibility(View.VISIBLE);
                if (str_capturedImagePathToSend == null) {
                    return;
                }
                OnCapture_clickPicture_flag = false;

                Intent intent = new Intent(getActivity(), ImageSending.class);
                intent.putExtra("filePath", str_capturedImagePathToSend);
                // Text from the timer label, such as "3" or "10" after a choice in the timer
                // dialog, is passed as is; an empty label gives "5".
                if (timer_camera_textview.getText().toString().length() > 0) {
                    intent.putExtra("timerValue", timer_camera_textview.getText().toString());
                } else {
                    intent.putExtra("timerValue", "5");
                }

                startActivity(intent);
            }
        });
    }

}
