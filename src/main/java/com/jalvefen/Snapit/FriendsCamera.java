package com.jalvefen.Snapit;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Camera for a snap to one friend (extras friend_name, friend_Id); the picture goes on to
 * FriendsImageSending.
 */
public class FriendsCamera extends AppCompatActivity implements SurfaceHolder.Callback {
    private static final String TAG = "FriendsCamera";
    private Camera camera;
    private SurfaceView friends_camera_preview;
    private boolean surfaceReady = false;
    private Button friends_camera_capture;
    private String friend_name, friend_Id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friends_camera);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        friend_name = getIntent().getStringExtra("friend_name");
        friend_Id = getIntent().getStringExtra("friend_Id");
        ((TextView) findViewById(R.id.friends_camera_friend_name)).setText(friend_name);
        friends_camera_preview = (SurfaceView) findViewById(R.id.friends_camera_preview);
        friends_camera_preview.getHolder().addCallback(this);
        friends_camera_capture = (Button) findViewById(R.id.friends_camera_capture);
        friends_camera_capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (camera != null) {
                    friends_camera_capture.setEnabled(false);
                    camera.takePicture(null, null, pictureCallback);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log.e(TAG, "Camera.open: " + e);
            return;
        }
        camera.setDisplayOrientation(90);
        Camera.Parameters params = camera.getParameters();
        params.setRotation(90);
        camera.setParameters(params);
        if (surfaceReady) {
            startPreview();
        }
        friends_camera_capture.setEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(friends_camera_preview.getHolder());
            camera.startPreview();
        } catch (IOException e) {
            Log.e(TAG, "startPreview: " + e);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera cam) {
            File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (dir == null) {
                dir = getCacheDir();
            }
            File pictureFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            try {
                FileOutputStream out = new FileOutputStream(pictureFile);
                out.write(data);
                out.close();
            } catch (IOException e) {
                Log.e(TAG, "onPictureTaken: " + e);
                friends_camera_capture.setEnabled(true);
                return;
            }
            Intent intent = new Intent(FriendsCamera.this, FriendsImageSending.class);
            intent.putExtra("filePath", pictureFile.getAbsolutePath());
            intent.putExtra("friend_name", friend_name);
            intent.putExtra("friend_Id", friend_Id);
            startActivity(intent);
            finish();
        }
    };
}
