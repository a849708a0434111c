/*
 * Runs one android.hardware.Camera at a time and shows its preview on a SurfaceView that the
 * constructor creates and adds to the given layout. The preview starts only once the camera is
 * open and the surface exists, whichever of openCamera and surfaceCreated comes second. The
 * requested flash mode and the display rotation are kept in fields, so flipCamera and openCamera
 * can apply them again to a newly opened camera. Events go out through ImageClicked, and a capture
 * writes the JPEG to a file, then starts the editor activity with its path and the camera id.
 */
package com.jalvefen.CameraClasses;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.jalvefen.Fragments.FragmentCameraMain;
import com.jalvefen.Snapit.ImageShowing;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Wraps android.hardware.Camera for the camera page: preview in a given layout, flash, flip, and
 * the capture that opens ImageShowing with the saved picture.
 */
public class CameraUtils {
    private static final String TAG = "CameraUtils";

    private Context mContext;
    private ImageClicked mCallback;
    private SurfaceView mPreview;
    /**
     * Null before the first open, after releaseCamera and after a failed open; every method that
     * reads it checks for null first, apart from startPreview, which is only reached with a camera
     * open.
     */
    private Camera mCamera;
    /**
     * True between surfaceCreated and surfaceDestroyed; openCamera reads it to know whether it can
     * start the preview itself.
     */
    private boolean mSurfaceReady = false;
    private int mCamId;
    /**
     * Display rotation in degrees (0, 90, 180 or 270) from setCameraDisplayOrientation; 0 until
     * that is called.
     */
    private int mDegrees = 0;
    /**
     * Stays 4:3 until openCamera succeeds and picks a preview size.
     */
    private double mAspectRatio = 4.0 / 3;
    /**
     * The last requested mode, kept even when the camera is closed or lacks that mode, so
     * flipCamera can request it again after reopening.
     */
    private String mFlashMode = Camera.Parameters.FLASH_MODE_OFF;

    /**
     * Events of the camera for the screen that shows it.
     */
    public interface ImageClicked {
        void imageClicked(File pictureFile);

        void enableFlashButton(boolean enable);

        void hideFlipButton();

        void CameraUnAvailable();

        void flashSet(String flash);
    }

    public CameraUtils(Context context, ImageClicked callback, RelativeLayout previewParent) {
        mContext = context;
        mCallback = callback;
        // Falls back to camera 0 when no back-facing camera exists (-1); with no camera at all,
        // Camera.open fails later and CameraUnAvailable is called.
        mCamId = Math.max(findCamera(Camera.CameraInfo.CAMERA_FACING_BACK), 0);
        mPreview = new SurfaceView(context);
        mPreview.getHolder().addCallback(mSurfaceCallback);
        previewParent.addView(mPreview);
    }

    /**
     * Returns the lowest camera index with the given facing, or -1 when none matches.
     */
    private int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    private void openCamera() {
        try {
            // Camera.open throws RuntimeException when the camera is missing or held elsewhere;
            // then mCamera stays null and nothing else is set up.
            mCamera = Camera.open(mCamId);
        } catch (RuntimeException e) {
            Log.e(TAG, "openCamera: " + e);
            mCamera = null;
            mCallback.CameraUnAvailable();
            return;
        }
        Camera.Parameters params = mCamera.getParameters();
        List<String> flashModes = params.getSupportedFlashModes();
        // Enabled only when torch is supported, because toggleFlashSettings switches between off
        // and torch.
        mCallback.enableFlashButton(flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH));

        // Keeps the widest ratio, ties going to the larger width: from 640x480 with 1280x720 and
        // 1920x1080 supported, 1280x720 (1.78) beats 1.33, then 1920x1080 ties and wins on width,
        // so mAspectRatio becomes 1.78.
        Camera.Size best = params.getPreviewSize();
        List<Camera.Size> sizes = params.getSupportedPreviewSizes();
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                double ratio = (double) size.width / size.height;
                double bestRatio = (double) best.width / best.height;
                if (ratio > bestRatio || (ratio == bestRatio && size.width > best.width)) {
                    best = size;
                }
            }
        }
        mAspectRatio = (double) best.width / best.height;
        params.setPreviewSize(best.width, best.height);
        mCamera.setParameters(params);
        applyDisplayOrientation();
        // If the surface does not exist yet, surfaceCreated starts the preview later.
        if (mSurfaceReady) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(mPreview.getHolder());
            mCamera.startPreview();
        } catch (IOException e) {
            // The error is only logged, so the camera stays open without a preview.
            Log.e(TAG, "startPreview: " + e);
        }
    }

    private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            mSurfaceReady = true;
            if (mCamera != null) {
                startPreview();
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            mSurfaceReady = false;
            if (mCamera != null) {
                // Only the preview stops; the camera stays held until releaseCamera.
                mCamera.stopPreview();
            }
        }
    };

    /**
     * The mode is applied, and flashSet called, only when the open camera supports it; an
     * unsupported mode is still stored.
     */
    public void setFlashParams(String mode) {
        mFlashMode = mode;
        if (mCamera == null) {
            return;
        }
        Camera.Parameters params = mCamera.getParameters();
        List<String> flashModes = params.getSupportedFlashModes();
        if (flashModes != null && flashModes.contains(mode)) {
            params.setFlashMode(mode);
            mCamera.setParameters(params);
            mCallback.flashSet(mode);
        }
    }

    public String getFlashMode() {
        return mFlashMode;
    }

    public void toggleFlashSettings() {
        // Any mode other than off counts as on: auto toggles to off, off toggles to torch.
        setFlashParams(Camera.Parameters.FLASH_MODE_OFF.equals(mFlashMode)
                ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
    }

    public void handleFlipVisibility() {
        if (Camera.getNumberOfCameras() < 2) {
            mCallback.hideFlipButton();
        }
    }

    /**
     * Switches between the back and the front camera.
     */
    public void flipCamera() {
        if (Camera.getNumberOfCameras() < 2) {
            mCallback.hideFlipButton();
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCamId, info);
        // Looks for a camera facing the other way; if none exists the current camera stays open.
        int other = findCamera(info.facing == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
        if (other < 0) {
            return;
        }
        // The held camera is released before another is opened.
        releaseCamera();
        mCamId = other;
        openCamera();
        // Reapplies the remembered flash mode to the new camera, if it supports it.
        setFlashParams(mFlashMode);
    }

    /**
     * Width over height of the widest preview size of the open camera.
     */
    public double getHighestAspectRatio() {
        return mAspectRatio;
    }

    public void setPreviewLayoutParams(RelativeLayout.LayoutParams params) {
        mPreview.setLayoutParams(params);
    }

    /**
     * Opens the camera, closing it first if open; a new capture is allowed from here on.
     */
    public void resetCamera() {
        // Releasing first lets the same camera id be opened again.
        releaseCamera();
        openCamera();
        FragmentCameraMain.OnCapture_clickPicture_flag = false;
    }

    public void setCameraDisplayOrientation(Fragment fragment) {
        switch (fragment.getActivity().getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                mDegrees = 90;
                break;
            case Surface.ROTATION_180:
                mDegrees = 180;
                break;
            case Surface.ROTATION_270:
                mDegrees = 270;
                break;
            default:
                mDegrees = 0;
        }
        applyDisplayOrientation();
    }

    private void applyDisplayOrientation() {
        // Skips when no camera is open or mCamId is beyond the device's camera count.
        if (mCamera == null || mCamId >= Camera.getNumberOfCameras()) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCamId, info);
        int display;
        int picture;
        // Front camera: orientation 270 with mDegrees 0 gives display (360 - 270) % 360 = 90 and
        // picture rotation 270.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            display = (360 - (info.orientation + mDegrees) % 360) % 360;
            picture = (info.orientation - mDegrees + 360) % 360;
        } else {
            // Back camera: orientation 90 with mDegrees 90 gives display (90 - 90 + 360) % 360 = 0
            // and picture rotation (90 + 90) % 360 = 180.
            display = (info.orientation - mDegrees + 360) % 360;
            picture = (info.orientation + mDegrees) % 360;
        }
        mCamera.setDisplayOrientation(display);
        Camera.Parameters params = mCamera.getParameters();
        // setRotation sets the rotation recorded for the captured JPEG, separate from the
        // preview's display orientation.
        params.setRotation(picture);
        mCamera.setParameters(params);
    }

    public void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            // Nulling lets the null checks elsewhere skip camera calls until the next open.
            mCamera = null;
        }
    }

    /**
     * Takes a picture; the JPEG is saved to a file, reported through imageClicked and opened in
     * ImageShowing.
     */
    public void clickPicture() {
        clickPicture(new Intent(mContext, ImageShowing.class));
    }

    /**
     * Takes a picture; the JPEG is saved to a file, reported through imageClicked and opened with
     * the given intent, which gets the extras filePath and camId.
     */
    public void clickPicture(final Intent editor) {
        if (mCamera == null) {
            return;
        }
        // Only the JPEG callback is given; the shutter and raw callbacks are null.
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                if (dir == null) {
                    // getExternalFilesDir returns null when external storage is not available, so
                    // the internal cache dir is used instead.
                    dir = mContext.getCacheDir();
                }
                File pictureFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
                try {
                    FileOutputStream out = new FileOutputStream(pictureFile);
                    out.write(data);
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "clickPicture: " + e);
                    // On a write failure neither imageClicked nor the editor is triggered.
                    return;
                }
                mCallback.imageClicked(pictureFile);
                editor.putExtra("filePath", pictureFile.getAbsolutePath());
                editor.putExtra("camId", mCamId);
                // startActivity needs this flag when mContext is not an Activity.
                editor.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(editor);
            }
        });
    }
}
