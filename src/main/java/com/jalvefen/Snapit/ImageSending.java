/*
 * Lets the user pick friends to send a captured image to, then uploads the image file and records
 * and delivers one message per chosen friend. onCreate loads the friend list from the server into
 * a sticky-header list. Taps on rows toggle names in selectedName, and a search box filters the
 * list. Tapping send starts the S3 upload on a background task and at once calls calling_couch,
 * which writes one local Couchbase document per recipient, keeps their ids in documentId_array and
 * randomInt_array, and closes the screen. When the upload succeeds, the Base64 image link is
 * emitted over the socket and each document id is posted to the server; on failure each document
 * gets Status "6".
 */
package com.jalvefen.Snapit;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Document;
import com.couchbase.lite.android.AndroidContext;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.jalvefen.Adapters.ImageSendingAdapter;
import com.jalvefen.CouchDbDatabase.CdbDatabase;
import com.jalvefen.Extras.CommonUrls;
import com.jalvefen.Extras.MySingleton;
import com.jalvefen.Pojo.MyFriend_Pojo;
import com.jalvefen.Utils.SessionManager;
import com.jalvefen.Utils.Utility;
import com.jalvefen.uploadtoamzon.UploadAmazonS3;

import java.io.File;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ImageSending extends AppCompatActivity
{
    ImageView send_icon_image_sending,igv_activity_image_sending_search_icon;
    StickyListHeadersListView image_sending_stickyList;
    RelativeLayout rltv_below_activity_image_sending;
    UploadAmazonS3 uploadAmazonS3;
    CdbDatabase db;
    ProgressDialog progress_Dialog;
    EditText editText_image_sending;
    Socket mSocket;
    /**
     * Static, so a value set by one instance stays for later ones; it is only overwritten when the
     * session returns a non-null user name.
     */
    public static String currentUsername;
    SessionManager sessionManager;
    private StringBuilder sb;
    /**
     * filePath and timerValue come from the launching intent; payload and amazon_imageUrl are only
     * set in the upload success callback; currentDateandTime is stamped in calling_couch.
     */
    private String filePath,timerValue,payload,amazon_imageUrl,documentId,currentDateandTime;
    private String getMyFriends=CommonUrls.commonUrl+"getMyFriends";
    private String SaveDocId=CommonUrls.commonUrl+"SaveDocId";
    private String TAG="AmazonTesting";
    /**
     * True while the search bar is shown; flipped by each tap on the search icon.
     */
    private boolean editext_visibility_flag=false;
    private RelativeLayout rltv_transparent_activity_image_sending,image_sending_bottom_layout;
    private TextView send_textview_image_sending;
    private ImageSendingAdapter image_Sending_Adapter;
    private LinearLayout emptyLayout_image_sending;
    private ArrayList<MyFriend_Pojo> my_friend_arraylist;
    /**
     * documentId_array holds the local document id for each recipient, in the same order as
     * selectedName, so index i of both refers to the same friend.
     */
    private ArrayList<String> documentId_array,selectedName;
    /**
     * Per-recipient message ids, parallel to selectedName and documentId_array.
     */
    private ArrayList<Integer> randomInt_array;
    /**
     * randomInt and randomInt_gid are summed into the group id shared by every message of one
     * send.
     */
    private int randomInt,randomInt_gid;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_sending);
        // Both extras are required: getExtras() returns null when the launching intent carried
        // none, and the getString calls would then throw.
        filePath=getIntent().getExtras().getString("filePath");
        timerValue=getIntent().getExtras().getString("timerValue");
        documentId_array=new ArrayList<>();
        randomInt_array=new ArrayList<>();
        Log.i(TAG, "filePath onCreate: "+filePath);
        Log.i(TAG, "timerValue onCreate: "+timerValue);
        db=new CdbDatabase(new AndroidContext(this));
        sessionManager=new SessionManager(this);
        if (sessionManager.isUsername() != null)
            currentUsername = sessionManager.isUsername();
        try
        {
            // A malformed socket URL is swallowed here, leaving mSocket null.
            mSocket= IO.socket(CommonUrls.socketUrl);
        }
        catch (URISyntaxException e) {}
        uploadAmazonS3= UploadAmazonS3.getInstance(ImageSending.this, CommonUrls.COGNITO_POOL_ID);
        progress_Dialog=new ProgressDialog(this);
        progress_Dialog.setMessage(getResources().getString(R.string.loading));
        progress_Dialog.setCancelable(false);

        send_icon_image_sending=(ImageView)findViewById(R.id.send_icon_image_sending);
        send_icon_image_sending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The upload and the local writes start together: the AsyncTask runs the upload
                // off the main thread while calling_couch runs right away on it, creating the
                // documents and finishing the activity without waiting for the upload result.
                progress_Dialog.show();
                progress_Dialog.setMessage(getResources().getString(R.string.uploading));
                new FileuploadToAmazon().execute();
                calling_couch();
            }
        });

        editText_image_sending=(EditText)findViewById(R.id.editText_image_sending);
        editText_image_sending.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // count is how many characters were just inserted, so typing filters by the whole
                // current text, while any deletion (count 0) swaps in a fresh adapter over the
                // full friend list instead of refiltering.
                if(count>0)
                    image_Sending_Adapter.getFilter().filter(s);
                if(count==0)
                {
                    image_Sending_Adapter=new ImageSendingAdapter(my_friend_arraylist,ImageSending.this);
                    image_sending_stickyList.setAdapter(image_Sending_Adapter);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        rltv_below_activity_image_sending=(RelativeLayout)findViewById(R.id.rltv_below_activity_image_sending);
        image_sending_bottom_layout=(RelativeLayout)findViewById(R.id.image_sending_bottom_layout);
        image_sending_bottom_layout.setVisibility(View.GONE);
        send_textview_image_sending=(TextView)findViewById(R.id.send_textview_image_sending);
        igv_activity_image_sending_search_icon=(ImageView)findViewById(R.id.igv_activity_image_sending_search_icon);
        igv_activity_image_sending_search_icon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // First tap shows the search bar; the next tap hides it and closes the keyboard if
                // a view has focus.
                if(!editext_visibility_flag)
                {
                    rltv_below_activity_image_sending.setVisibility(View.VISIBLE);
                    editext_visibility_flag=true;
                }
                else
                {
                    rltv_below_activity_image_sending.setVisibility(View.GONE);
                    View view =getCurrentFocus();
                    if (view != null)
                    {
                        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    editext_visibility_flag=false;
                }
            }
        });


        image_sending_stickyList=(StickyListHeadersListView) findViewById(R.id.image_sending_stickyList);
        emptyLayout_image_sending=(LinearLayout)findViewById(R.id.emptyLayout_image_sending);
        my_friend_arraylist=new ArrayList<>();
        if(selectedName==null)
            selectedName=new ArrayList<>();
        // The adapter is built over the still-empty list; getMyFriends fills my_friend_arraylist
        // later and calls notifyDataSetChanged.
        image_Sending_Adapter=new ImageSendingAdapter(my_friend_arraylist,ImageSending.this);
        image_sending_stickyList.setAdapter(image_Sending_Adapter);
        rltv_transparent_activity_image_sending=(RelativeLayout)findViewById(R.id.rltv_transparent_activity_image_sending);
        rltv_transparent_activity_image_sending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the transparent area closes the screen without sending.
                finish();
            }
        });
        getMyFriends();

        image_sending_stickyList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Log.i(TAG, "onItemClick position: "+position);
                // The clicked position refers to the adapter, which may be filtered, so it is
                // mapped back to the full list by looking up the same friend object; e.g. row 0 of
                // a filtered list showing only the third friend becomes index 2.
                position=my_friend_arraylist.indexOf(parent.getItemAtPosition(position));
                ImageView image_Sending_plus_icon=(ImageView)view.findViewById(R.id.image_Sending_plus_icon);
                ImageView image_Sending_tick_icon=(ImageView)view.findViewById(R.id.image_Sending_tick_icon);
                // A visible tick means the friend is already selected, so this tap deselects; the
                // row icons and the friend's own flags are both updated so a redraw keeps the same
                // state.
                if(image_Sending_tick_icon.getVisibility()==View.VISIBLE)
                {
                    image_Sending_tick_icon.setVisibility(View.GONE);
                    image_Sending_plus_icon.setVisibility(View.VISIBLE);
                    my_friend_arraylist.get(position).TickVisible(false);
                    my_friend_arraylist.get(position).plusVisible(true);
                    Log.i(TAG, "onItemClick Removed UserName if: "+my_friend_arraylist.get(position).getUserName());
                    // List.remove(Object) drops the first entry equal to this user name.
                    selectedName.remove(my_friend_arraylist.get(position).getUserName());
                    image_Sending_Adapter.notifyDataSetChanged();
                    Log.i(TAG, "onItemClick selectedName if: "+selectedName);
                    // The bottom bar lists the chosen names: ArrayList.toString gives "[ann,
                    // bob]", and stripping the brackets shows "ann, bob"; with none left the bar
                    // is hidden.
                    if(selectedName.size()>0)
                    {
                        image_sending_bottom_layout.setVisibility(View.VISIBLE);
                        send_textview_image_sending.setText(selectedName.toString().
                                replace("[", "").replace("]", ""));
                    }
                    else
                    {
                        image_sending_bottom_layout.setVisibility(View.GONE);
                    }
                }
                else
                {
                    image_Sending_tick_icon.setVisibility(View.VISIBLE);
                    image_Sending_plus_icon.setVisibility(View.GONE);
                    my_friend_arraylist.get(position).TickVisible(true);
                    my_friend_arraylist.get(position).plusVisible(false);
                    Log.i(TAG, "onItemClick Selected UserName if: "+my_friend_arraylist.get(position).getUserName());
                    // Names are appended in tap order, which fixes the order of documents, socket
                    // messages and SaveDocId posts for this send.
                    selectedName.add(my_friend_arraylist.get(position).getUserName());
                    image_Sending_Adapter.notifyDataSetChanged();
                    Log.i(TAG, "onItemClick selectedName else: "+selectedName);
                    // Always true right after an add, so the bar is shown.
                    if(selectedName.size()>0)
                    {
                        image_sending_bottom_layout.setVisibility(View.VISIBLE);
                        send_textview_image_sending.setText(selectedName.toString().
                                replace("[", "").replace("]", ""));
                    }
                    else
                    {
                        image_sending_bottom_layout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Runs on the main thread right after the upload task starts, and the upload callbacks later
     * read documentId_array and randomInt_array by the same index as selectedName. Ends by
     * dismissing the dialog, setting the session flag and finishing the activity.
     */
    private void calling_couch()
    {
        // The sending time is stamped when send is tapped, and every document created here shares
        // it.
        currentDateandTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        Random rand=new Random();
        // nextInt(Integer.MAX_VALUE) gives 0 to MAX_VALUE-1, so adding 1 keeps randomInt between 1
        // and Integer.MAX_VALUE.
        randomInt = rand.nextInt(Integer.MAX_VALUE) + 1;
        Log.i(TAG, "randomInt: "+randomInt);

        char[] chars = "abcdefghijklmnopqrstuvwxyz".toCharArray();
        // Builds a 20-letter string of random lowercase letters in sb.
        sb = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < 20; i++)
        {
            char c = chars[random.nextInt(chars.length)];
            sb.append(c);
        }
        // randomInt_gid is 1 to 7; the group id is randomInt plus this, e.g. 1000 and 3 give
        // "1003".
        randomInt_gid=new Random().nextInt(7)+1;
        Log.i(TAG, "randomInt_gid: "+randomInt_gid);

        // One local document per selected recipient, all sharing the same group id
        for(int i=0;i<selectedName.size();i++)
        {
            Random rand1=new Random();
            // Each recipient gets its own message id in 1..Integer.MAX_VALUE, stored in the
            // document and in randomInt_array.
            final int randomID = rand1.nextInt(Integer.MAX_VALUE) + 1;
            Log.i(TAG, "randomID: "+randomID);
            Map<String, Object> map = new HashMap<String, Object>();

            map.put("selectedName",selectedName.get(i));
            map.put("Timer",timerValue);
            map.put("UserName",currentUsername);
            // The image link and doc_id start empty, and Status starts at "0"; the upload error
            // path later sets Status to "6".
            map.put("Amazon_URL","");
            map.put("messageType",1);
            map.put("Status","0");
            map.put("acknowledged","");
            map.put("sendingTime",currentDateandTime);
            map.put("id", String.valueOf(randomID));
            map.put("doc_id","");
            // payload is assigned only in the upload success callback, so this stores the field's
            // value at the moment the document is written.
            map.put("payload",payload);
            map.put("gid", String.valueOf(randomInt+randomInt_gid));

            // The returned value is kept as the document id that the upload error path passes to
            // getDocument and the socket and SaveDocId calls send.
            documentId=db.addSelectedName(map);
            Log.i(TAG, "ImageSending documentId: "+documentId);
            documentId_array.add(documentId);
            randomInt_array.add(randomID);
            Log.i(TAG, "ImageSending documentId_array: "+documentId_array);
            Log.i(TAG, "ImageSending randomInt_array: "+randomInt_array);

            Utility.printLog(TAG, "Outside For selectedname");
        }
        Utility.printLog(TAG, "Outside For MainLoop");
        if(progress_Dialog!=null)
        {
            progress_Dialog.dismiss();
            progress_Dialog.cancel();
        }
        // Records in the session that this screen sent an image before it closes.
        sessionManager.setISIMAGESENDINGCLASS(true);
        finish();
    }

    /**
     * Posts the device and user id to getMyFriends and fills my_friend_arraylist from
     * Data.FriendsList, kept sorted by user name. The progress dialog shown here is dismissed in
     * each errorFlag branch and on network errors.
     */
    private void getMyFriends()
    {
        final JSONObject jsonObject=new JSONObject();
        progress_Dialog.show();
        try
        {
            jsonObject.put("DeviceId",sessionManager.DeviceId());
            jsonObject.put("UserId",sessionManager.isUserId());
            Log.i(TAG, "getMyFriends Request: "+jsonObject);

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        JsonObjectRequest mJsonObjectRequest=new JsonObjectRequest(Request.Method.POST, getMyFriends, jsonObject, new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                Log.i(TAG, "getMyFriends Response: " + response);
                // Cleared first so a repeated response replaces the list instead of appending to
                // it.
                my_friend_arraylist.clear();
                try
                {
                    String errorFlag=response.getString("errorFlag");
                    String Message =response.getString("Message");

                    // errorFlag "0" means success; any other value shows the server's Message as a
                    // toast.
                    if(errorFlag.equals("0"))
                    {
                        JSONObject jsonObject_Data=response.getJSONObject("Data");
                        JSONArray jsonarrsnapit_myfriend=jsonObject_Data.getJSONArray("FriendsList");
                        if(jsonarrsnapit_myfriend.length()>=1)
                        {
                            for(int i=0; i<jsonarrsnapit_myfriend.length();i++)
                            {
                                JSONObject jsonObject_snapit_friends= jsonarrsnapit_myfriend.getJSONObject(i);
                                // Friends missing either field are skipped rather than failing the
                                // whole parse.
                                if(!jsonObject_snapit_friends.has("UserName") || !jsonObject_snapit_friends.has("UserId"))
                                    continue;

                                MyFriend_Pojo my_friend_pojo=new MyFriend_Pojo();
                                my_friend_pojo.setUserName(jsonObject_snapit_friends.getString("UserName"));
                                my_friend_pojo.setUserId(jsonObject_snapit_friends.getString("UserId"));
                                my_friend_arraylist.add(my_friend_pojo);
                                // Re-sorted after each add with String.compareTo, which is
                                // case-sensitive: "Zed" sorts before "amy" because uppercase
                                // letters have lower code points.
                                Collections.sort(my_friend_arraylist, new Comparator<MyFriend_Pojo>() {
                                    @Override
                                    public int compare(final MyFriend_Pojo lhs, MyFriend_Pojo rhs) {
                                        return lhs.getUserName().compareTo(rhs.getUserName());
                                    }
                                });
                                if(image_Sending_Adapter!=null)
                                image_Sending_Adapter.notifyDataSetChanged();
                            }
                            if(progress_Dialog!=null)
                            {
                                progress_Dialog.dismiss();
                                progress_Dialog.cancel();
                            }
                        }
                        else
                        {
                            // An empty FriendsList shows the empty layout in place of the list.
                            emptyLayout_image_sending.setVisibility(View.VISIBLE);
                            image_sending_stickyList.setEmptyView(emptyLayout_image_sending);
                            if(progress_Dialog!=null)
                            {
                                progress_Dialog.dismiss();
                                progress_Dialog.cancel();
                            }
                        }
                    }
                    else
                    {
                        if(progress_Dialog!=null)
                        {
                            progress_Dialog.dismiss();
                            progress_Dialog.cancel();
                        }
                        Toast.makeText(ImageSending.this, Message, Toast.LENGTH_SHORT).show();
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                if(progress_Dialog!=null)
                {
                    progress_Dialog.dismiss();
                    progress_Dialog.cancel();
                }
                Utility.customPopup(ImageSending.this,getResources().getString(R.string.Network_error));
            }
        });
        // 30-second timeout with zero retries, so a slow server leads straight to the network
        // error popup.
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(ImageSending.this).addToRequestQueue(mJsonObjectRequest);
    }

    /**
     * Runs the S3 upload off the main thread; onPostExecute adds nothing beyond the default.
     */
    private class FileuploadToAmazon extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            Log.i(TAG, "FileuploadToAmazon doInBackground");
            UploadToAmazonCognito();
            return null;
        }
        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
        }
    }

    /**
     * Uploads the image at filePath under the current user name with a millisecond-timestamp file
     * name such as "<millis>.jpg". Success triggers the socket messages and the SaveDocId posts;
     * failure marks each document written by calling_couch with Status "6".
     */
    private void UploadToAmazonCognito()
    {
        Utility.printLog(TAG, "Inside UploadToAmazonCognito");
        final String FileName= System.currentTimeMillis()+".jpg";
        final File temp=new File(filePath);
        uploadAmazonS3.Upload_data(CommonUrls.bucketAmazon_Name,temp,currentUsername,FileName,new UploadAmazonS3.Upload_CallBack() {
            @Override
            public void sucess(String sucess)
            {
                Log.i(TAG, "onSuccessUpload" + sucess);
                // Built from the same FileName passed to Upload_data, so each send links to its
                // own file.
                amazon_imageUrl=CommonUrls.imageUrl+currentUsername+"/Image/"+FileName;
                Log.i(TAG, "Uploadfile amazon_imageUrl: "+amazon_imageUrl);
                // The message payload is the Base64-encoded image link
                try
                {
                    byte[] data = amazon_imageUrl.getBytes("UTF-8");
                    // Base64.DEFAULT wraps lines at 76 characters and ends with a newline, so the
                    // payload carries those line breaks.
                    payload = Base64.encodeToString(data, Base64.DEFAULT);
                    Log.i(TAG, "Payload: "+payload);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    Log.i(TAG, "Exception e: "+e);
                }
                // Socket messages go first, then the document ids are posted on another background
                // task; both loop over selectedName and read the parallel arrays by index.
                uploadDataToSocket();
                new saveDocId().execute();
            }

            @Override
            public void error(String errormsg)
            {
                Log.i(TAG, "uploaded error" + errormsg);
                // Mark every created document as failed
                for(int i=0;i<documentId_array.size();i++)
                {
                    Document upload_error_status = db.database.getDocument(documentId_array.get(i));
                    Map<String, Object> properties = new HashMap<String, Object>();
                    // Copying all current properties keeps _id and _rev, which putProperties needs
                    // to save a new revision instead of rejecting it as a conflict.
                    properties.putAll(upload_error_status.getProperties());
                    properties.put("Status", "6");
                    try
                    {
                        upload_error_status.putProperties(properties);
                    }
                    catch (CouchbaseLiteException e)
                    {
                        e.printStackTrace();
                        // A failed write is only logged, so the loop still updates the remaining
                        // documents.
                        Utility.printLog(TAG, "CouchbaseLiteException MessageRes: " + e);
                    }
                }
                Toast.makeText(ImageSending.this, R.string.some_error_went, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Emits one "Message" event per recipient through SnapitControler, carrying both the Base64
     * payload and the plain image link, plus the recipient's document id, message id, timer and
     * shared group id. Index i must line up across selectedName, documentId_array and
     * randomInt_array.
     */
    private void uploadDataToSocket()
    {
        Log.i(TAG, "Inside uploadDataToSocket");
        for(int i=0;i<selectedName.size();i++)
        {
            JSONObject obj = new JSONObject();
            try
            {
                obj.put("type",1);
                obj.put("from", currentUsername);
                obj.put("payload", payload);
                obj.put("to", selectedName.get(i));
                obj.put("toDocId", documentId_array.get(i));
                obj.put("id", String.valueOf(randomInt_array.get(i)));
                obj.put("timer", timerValue);
                // Same sum as stored in the documents by calling_couch, so the messages and local
                // documents of one send share the gid.
                obj.put("gid", String.valueOf(randomInt+randomInt_gid));
                obj.put("imglink", amazon_imageUrl);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            SnapitControler.getInstance().emit("Message", obj);
            Log.i(TAG, "Socket Request: "+obj);
        }
    }

    /**
     * Runs saveDocIdToServer on a background thread; that method only builds and enqueues Volley
     * requests.
     */
    private class saveDocId extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params)
        {
            Log.i(TAG, "saveDocId doInBackground");
            saveDocIdToServer();
            return null;
        }
        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
        }
    }

    /**
     * Posts the sender, the recipient and the local document id to SaveDocId once for each
     * recipient. Responses are only logged and errors are ignored; each request has a 15-second
     * timeout and no retries.
     */
    private void saveDocIdToServer()
    {
        for(int i=0;i<selectedName.size();i++)
        {
            JSONObject SaveDocId_obj = new JSONObject();
            try
            {
                SaveDocId_obj.put("from",currentUsername);
                SaveDocId_obj.put("to",selectedName.get(i));
                SaveDocId_obj.put("docid",documentId_array.get(i));
                Log.i(TAG, "SaveDocId Request: "+SaveDocId_obj);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            JsonObjectRequest mJsonObjectRequest=new JsonObjectRequest(Request.Method.POST, SaveDocId, SaveDocId_obj, new Response.Listener<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                    Log.i(TAG, "SaveDocId Response: " + response);
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {}
            });
            mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MySingleton.getInstance(ImageSending.this).addToRequestQueue(mJsonObjectRequest);
        }
    }
    /**
     * Leaves the screen without sending anything.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
    }
}
