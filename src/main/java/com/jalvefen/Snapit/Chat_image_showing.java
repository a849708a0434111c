/*
 * Shows a received image for a limited time and then acknowledges it. onCreate starts a
 * media-store observer, reads the image URL, a timer in seconds and several message ids from the
 * intent extras, and starts DownloadImageTask; once the bitmap arrives the layout is revealed and
 * MyCountDownTimer counts the timer down. When the count ends, onFinish emits a MessageAck event
 * carrying the ids and the screen_shot flag, stores Status "5" and an empty Amazon_URL on the
 * local Couchbase document named by _id, and closes the screen. The observer runs on its own
 * HandlerThread and only writes screen_shot, which onFinish reads later; onDestroy unregisters it
 * and stops the thread.
 */
package com.jalvefen.Snapit;

import android.app.ProgressDialog;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.MediaStore;
import androidx.appcompat.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Document;
import com.couchbase.lite.android.AndroidContext;
import com.jalvefen.CouchDbDatabase.CdbDatabase;
import com.jalvefen.Utils.Utility;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Chat_image_showing extends AppCompatActivity {
    private static String TAG = Chat_image_showing.class.getSimpleName();

    private ProgressBar chat_image_progressBar;
    private ProgressDialog chat_progressDialog;
    private ImageView chat_imageview;
    private RelativeLayout chat_image_relativelayout;
    private TextView chat_textview_progressBar;
    MyCountDownTimer myCountDownTimer;
    CdbDatabase db;
    /**
     * Display time in milliseconds as text, made by appending three zeros to the seconds extra.
     */
    private String Timer_final;
        /**
         * Message identifiers copied from the extras in onCreate and used again only when the
         * countdown finishes.
         */
        private String msgIds,_id,from,to,doc_id,gid ;
        /**
         * Starts as "0" and becomes "1" on a media-store change; volatile because the observer
         * writes it on its handler thread while onFinish reads it on the main thread.
         */
        private volatile String  screen_shot = "0";
    private HandlerThread handlerThread;
    private ContentObserver screenshotObserver;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_image_showing_layout);
        db = new CdbDatabase(new AndroidContext(this));
        // The observer is registered before the download starts, so a change made while the image
        // is loading or on screen is counted.
        screenshoot();
        chat_image_progressBar = (ProgressBar) findViewById(R.id.chat_image_progressBar);
        chat_imageview = (ImageView) findViewById(R.id.chat_imageview);
        chat_image_relativelayout = (RelativeLayout) findViewById(R.id.chat_image_relativelayout);
        chat_textview_progressBar = (TextView) findViewById(R.id.chat_textview_progressBar);


        // On a new activity the field is still null, so a dialog is made through
        // Utility.createProgressDialog; the else branch only re-shows one that already exists. The
        // download task dismisses it on both outcomes.
        if (chat_progressDialog==null){
            chat_progressDialog = com.jalvefen.Utils.Utility.createProgressDialog(this);
        }else {
            chat_progressDialog.show();
        }
        // All extras are read as Strings, and Timer is expected in whole seconds.
        String amazon_image_url =getIntent().getExtras().getString("amazon_image_url");
        String Timer =getIntent().getExtras().getString("Timer");
          // Appending "000" turns seconds into milliseconds as text: a Timer of "10" gives
          // "10000", ten seconds of viewing.
          Timer_final =Timer+"000";
        msgIds =getIntent().getExtras().getString("msgIds");
        from =getIntent().getExtras().getString("from");
        to =getIntent().getExtras().getString("to");
        doc_id =getIntent().getExtras().getString("doc_id");
        gid =getIntent().getExtras().getString("gid");
        _id =getIntent().getExtras().getString("_id");
        Utility.printLog(TAG, "amazon_image_url: " +amazon_image_url );
        Utility.printLog(TAG, "Timer: " +Timer);
        Utility.printLog(TAG, "msgIds: " +msgIds );

        Utility.printLog(TAG, "from: " +from );
        Utility.printLog(TAG, "to: " +to );
        Utility.printLog(TAG, "doc_id: " +doc_id);
        Utility.printLog(TAG, "gid: " +gid );
        Utility.printLog(TAG, "_id: " +_id );

new DownloadImageTask(chat_imageview).execute(amazon_image_url);
   }
    /**
     * Fetches the bitmap off the main thread and places it in the ImageView given at construction.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;
        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }
        /**
         * On any failure the result stays null, and onPostExecute closes the screen without
         * starting the countdown, so the message stays unviewed.
         */
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                // decodeStream returns null instead of throwing when the bytes cannot be decoded
                // as an image, which leads to the same close as an exception.
                mIcon11 = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                Log.e("Error", "" + e.getMessage());
                e.printStackTrace();
                // progress dialog dismiss
                if (chat_progressDialog!=null) {
                    chat_progressDialog.cancel();
                    chat_progressDialog.dismiss();
                }
            }
            return mIcon11;
        }
        /**
         * Runs on the main thread; the dialog is closed before the null check, so it is dismissed
         * whether or not the download worked.
         */
        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
            // progress dialog dismiss
            if (chat_progressDialog!=null) {
                chat_progressDialog.cancel();
                chat_progressDialog.dismiss();
            }
            if (result == null) {
                finish();
                return;
            }
            // The image area stays hidden until a bitmap exists, and the countdown starts only
            // here, so viewing time counts from display, not from the start of the download.
            chat_image_relativelayout.setVisibility(View.VISIBLE);

            Utility.printLog(TAG,"Integer.parseInt(Timer): "+ Integer.parseInt(Timer_final));
            // Parses the millisecond string and ticks once per second; "10000" gives ten seconds
            // before onFinish runs.
            myCountDownTimer = new MyCountDownTimer(Integer.parseInt(Timer_final), 1000);
            myCountDownTimer.start();
            Utility.printLog(TAG, "onSuccess");
        }
    }
    /**
     * Drives the visible countdown and triggers the acknowledgement once the full time has passed.
     */
    public class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(int millisInFuture, int countDownInterval) {
            super(millisInFuture, countDownInterval);

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates to whole seconds left: with 7400 ms remaining the label
            // shows 7, and with a bar maximum of 10 the bar is set to 3, so it fills as time runs
            // out.
            int progress = (int) (millisUntilFinished / 1000);

            chat_textview_progressBar.setText(progress+"");
            chat_image_progressBar.setProgress(chat_image_progressBar.getMax() - progress);
        }

        @Override
        public void onFinish() {

            JSONObject obj = new JSONObject();
            try {
                // from and to are swapped relative to the extras, so the acknowledgement runs in
                // the opposite direction to the original message.
                obj.put("from",to);
                obj.put("to",from );
                obj.put("msgIds",msgIds);
                obj.put("doc_id",doc_id);
                obj.put("gid",gid);
                // Carries "1" if the observer saw any media-store change while the screen was
                // open, otherwise "0".
                obj.put("screen_shot",screen_shot);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            SnapitControler.getInstance().emit("MessageAck", obj);

            Log.i(TAG, "Socket Request Chat_Image_Showing: "+ obj);

            Document receiver_status_doc = db.database.getDocument(_id);
            Map<String, Object> properties = new HashMap<String, Object>();
            // Copying every current property keeps _rev, which Couchbase Lite needs before it
            // accepts putProperties as the next revision; only Status and Amazon_URL change.
            properties.putAll(receiver_status_doc.getProperties());
            // Status is set to "5" and the stored image URL is blanked, so this local record no
            // longer points at the image.
            properties.put("Status","5");
            properties.put("Amazon_URL","");

            try {
                // A failed save is only logged; the acknowledgement has already been emitted and
                // the screen still closes below.
                receiver_status_doc.putProperties(properties);

            } catch (CouchbaseLiteException e) {
                e.printStackTrace();
                Utility.printLog(TAG,"CouchbaseLiteException MessageAck: "+ e);
            }
           finish();
        }
    }


    /**
     * Registers screenshotObserver on a dedicated HandlerThread, so its callbacks, and the cursor
     * query inside them, run off the main thread. The handler adds no message handling of its own
     * and only supplies that thread's looper.
     */
    private void screenshoot(){
        Utility.printLog(TAG, "screenshoot");
        handlerThread = new HandlerThread("content_observer");
        handlerThread.start();
        final Handler handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);
            }
        };

        // notifyForDescendants is true, so changes to individual image URIs under the external
        // images collection are reported as well.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, screenshotObserver = new ContentObserver(handler) {
            @Override
            public boolean deliverSelfNotifications() {
                Log.i(TAG, "deliverSelfNotifications");
                return super.deliverSelfNotifications();
            }

            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
            }

            @Override
            public void onChange(boolean selfChange, Uri uri) {
                Log.d(TAG, "onChange " + uri.toString());
                // The flag is set before the URI check, so any change notification from the
                // collection marks it, including ones whose URI is not a single image.
                screen_shot ="1";
                // Matches the collection URI followed by a numeric row id, such as the collection
                // path plus "/42"; only such URIs are queried, and the name and file path read
                // back are only logged.
                if (uri.toString().matches(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + "/[0-9]+")) {
                    Cursor cursor = null;
                    try {
                        cursor = getContentResolver().query(uri,
                                new String[] {
                                        MediaStore.Images.Media.DISPLAY_NAME,
                                        MediaStore.Images.Media.DATA
                                }, null, null, null);

                        if (cursor != null && cursor.moveToFirst()) {
                            String fileName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
                            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                            Log.i(TAG, "screen shot added " + fileName + " " + path);
                        }
                    } finally {
                        // Sits in finally so the cursor is closed even when reading a column
                        // throws.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                super.onChange(selfChange, uri);
            }
        });
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration and thread start made by screenshoot() in onCreate; without it
        // the observer would keep receiving changes after the screen is gone.
        getContentResolver().unregisterContentObserver(screenshotObserver);
        handlerThread.quit();
        super.onDestroy();
    }
}
