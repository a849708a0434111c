/*
 * Plays a local video whose path and media type arrive as the intent extras "video_file_path" and
 * "mediaType". Only when the type is "video" does it load the file into the stretched view and
 * start playback. Each finger-down on the view toggles pause and play. A MediaPlayer is created at
 * start and released in onDestroy, while playback itself runs through the VideoView.
 */
package com.jalvefen.Snapit;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.jalvefen.Extras.Strech_videoplayer;

import java.io.File;

public class VideoActivity extends AppCompatActivity {
    /**
     * Created in onCreate and released in onDestroy; playback never goes through it.
     */
    private MediaPlayer mediaPlayer;
    private String mediaType;
    VideoView videoView;
    private String video_file_path;
    private String TAG = "Camera";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_view_activity);

        /* Getting data from intent */
        video_file_path = getIntent().getExtras().getString("video_file_path");
        // Both extras are read without null checks. A missing extras bundle throws here, and a
        // null mediaType throws at the equals call below.
        mediaType = getIntent().getExtras().getString("mediaType");
        Log.i(TAG, "video_file_path n videoActivity: " + video_file_path);

        // The layout's view with this id must be a Strech_videoplayer, or the cast throws
        // ClassCastException.
        videoView = (Strech_videoplayer) findViewById(R.id.videoView);
        mediaPlayer = new MediaPlayer();
        MediaController mediaController = new MediaController(this);
        // The controller is attached but hidden, so touches are handled by the listener below
        // instead.
        mediaController.setVisibility(View.GONE);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);

        if (mediaType.equals("video")) {
            if (mediaController.isShowing()) {
                mediaController.hide();
            }
            Log.i(TAG, "mediaType if: " + mediaType);
            videoView.setVisibility(View.VISIBLE);
            File videofile = new File(video_file_path);

            // A missing file gets a toast and no URI is set on the view.
            if (videofile.exists()) {
                Log.i(TAG, "SecondVideoActivity onCreate if (videofile.exists()");
                Uri url = Uri.fromFile(videofile);
                videoView.setVideoURI(url);
            } else {
                Toast.makeText(this, "No File", Toast.LENGTH_LONG).show();
            }

            videoView.start();
            videoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only ACTION_DOWN toggles, so one tap pauses or resumes once. Move and up
                    // events are ignored.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (videoView.isPlaying()) {
                                Log.i(TAG, " SecondVideoActivityvideo is playing");
                                videoView.pause();
                            } else {
                                videoView.start();
                                Log.i(TAG, " SecondVideoActivityvideo is paused");
                            }
                            break;
                    }
                    // Returning true consumes every touch event on the view.
                    return true;
                }
            });

            // The completion callback does nothing, so playback simply stops at the end and the
            // screen stays open.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {

                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // The player is released before the superclass teardown. It is always non-null, since
        // onCreate creates it unconditionally.
        mediaPlayer.release();
        super.onDestroy();
    }
}
