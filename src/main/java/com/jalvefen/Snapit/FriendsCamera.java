/*
 * Shows a camera preview through CameraUtils, with the friend's name from the launching intent
 * above it. On capture it passes CameraUtils an intent for FriendsImageSending that carries
 * friend_name and friend_Id. When CameraUtils reports the picture through imageClicked, this
 * screen finishes. The camera is set up in onResume and released in onPause, so it is held only
 * while the screen is in the foreground.
 */
package com.jalvefen.Snapit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalvefen.CameraClasses.CameraUtils;

import java.io.File;

/**
 * Camera for a snap to one friend (extras friend_name, friend_Id); the picture goes on to
 * FriendsImageSending.
 */
public class FriendsCamera extends AppCompatActivity implements CameraUtils.ImageClicked {
    private CameraUtils cameraUtils;
    private Button friends_camera_capture;
    private String friend_name, friend_Id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friends_camera);
        friend_name = getIntent().getStringExtra("friend_name");
        friend_Id = getIntent().getStringExtra("friend_Id");
        ((TextView) findViewById(R.id.friends_camera_friend_name)).setText(friend_name);
        // This activity is passed as the ImageClicked listener, so CameraUtils calls back into
        // imageClicked and the other interface methods below.
        cameraUtils = new CameraUtils(getApplicationContext(), this,
                (RelativeLayout) findViewById(R.id.friends_camera_preview));
        friends_camera_capture = (Button) findViewById(R.id.friends_camera_capture);
        friends_camera_capture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so a second tap cannot start a second capture; onResume enables it
                // again when the screen returns.
                friends_camera_capture.setEnabled(false);
                Intent intent = new Intent(FriendsCamera.this, FriendsImageSending.class);
                intent.putExtra("friend_name", friend_name);
                intent.putExtra("friend_Id", friend_Id);
                cameraUtils.clickPicture(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so this covers the first start as well as every
        // return from the background.
        cameraUtils.resetCamera();
        friends_camera_capture.setEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        cameraUtils.releaseCamera();
    }

    @Override
    public void imageClicked(File pictureFile) {
        finish();
    }

    /**
     * The flash, flip and camera-unavailable callbacks from CameraUtils are ignored here and
     * change nothing on this screen.
     */
    @Override
    public void enableFlashButton(boolean enable) {
    }

    @Override
    public void hideFlipButton() {
    }

    @Override
    public void CameraUnAvailable() {
    }

    @Override
    public void flashSet(String flash) {
    }
}
