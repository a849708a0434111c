/*
 * Lists the signed-in user's received messages and keeps that list in step with a local Couchbase
 * Lite store, an HTTP endpoint and a socket. On each resume the fragment reloads every stored
 * document into the list, fetches pending messages over HTTP, installs a socket handler for new
 * messages and status changes, and then asks the socket to replay offline messages and
 * acknowledgements. Each incoming message is decoded, stored with Status "4" and reported as
 * delivered, and its local document id is posted to the server; later status events find rows by
 * that id. The list, its adapter and the database are shared by all these paths, and list changes
 * are made on the UI thread.
 */
package com.jalvefen.Snapit;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Document;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.QueryRow;
import com.couchbase.lite.android.AndroidContext;
import com.jalvefen.Adapters.Notification_Adapter;
import com.jalvefen.CouchDbDatabase.CdbDatabase;
import com.jalvefen.Extras.CommonUrls;
import com.jalvefen.Extras.MySingleton;
import com.jalvefen.Pojo.Notification_Pojo;
import com.jalvefen.Utils.SessionManager;
import com.jalvefen.Utils.Utility;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Set up in onCreateView and rebuilt in onResume, which must run after onCreateView because it
 * uses the views, list, adapter and database created there.
 */
public class FragmentNotificationScreen extends Fragment {
    private static String TAG = FragmentNotificationScreen.class.getSimpleName();
    private ListView fragment_notification_listview;
    /**
     * The adapter holds this same list object, so a change shows only after notifyDataSetChanged
     * on the UI thread; rows are added at position 0, and a reload sorts them newest first.
     */
    private ArrayList<Notification_Pojo> notification_pojoArrayList;
    private Notification_Adapter notification_adapter;
    /**
     * Opened in onCreateView; its database field is used directly for the all-documents query and
     * for loading single documents by id.
     */
    CdbDatabase db;
    /**
     * Local id returned by addSelectedName for the most recently stored message; it becomes the
     * row's _id and is posted to the server by saveDocIdToServer.
     */
    private String documentId;
    private RelativeLayout rltv_transparent_fragment_notification;
    private ProgressBar add_snapit_user_progressbar;
    /**
     * POST target of GetMessages(), formed by appending the endpoint name to the shared base URL.
     */
    private String GetMessages = CommonUrls.commonUrl + "GetMessages";
    private ImageView igv_fragment_notification_refresh_icon;
    /**
     * POST target of saveDocIdToServer(), formed from the same base URL.
     */
    private String SaveDocId = CommonUrls.commonUrl + "SaveDocId";
    /**
     * Scratch bytes shared by getAllCouchData, the socket handler and GetMessages; each Base64
     * payload overwrites it, and when a payload is null the bytes from the previous message stay
     * in place.
     */
    private byte[] decodedString;
    /**
     * Holds the UTF-8 text of decodedString, which is stored and shown as the message's image URL.
     */
    private String image_url;
    private ArrayList<String> documentId_array;
    private ArrayList arr;
    /**
     * recieving_date and post_date hold display strings from Utility.timeForPost; post_date keeps
     * its last value when a stored row has no sendingTime.
     */
    private String value_receiverTime, recieving_date, post_date;
    private SessionManager sessionManager;
    private long timestampString;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View v = inflater.inflate(R.layout.fragment_notification_layout, container, false);

        Utility.printLog(TAG, "onCreateView");

        // A fresh CdbDatabase is built for each created view, and every later database call in
        // this class goes through it.
        db = new CdbDatabase(new AndroidContext(getActivity()));

        sessionManager = new SessionManager(getActivity());

        rltv_transparent_fragment_notification = (RelativeLayout) v.findViewById(R.id.rltv_transparent_fragment_notification);
        // The transparent layer sends the user to page index 1 of the shared pager in
        // MainCameraViewWithPager.
        rltv_transparent_fragment_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainCameraViewWithPager.viewPager.setCurrentItem(1);
            }
        });

        fragment_notification_listview = (ListView) v.findViewById(R.id.fragment_notification_listview);

        notification_pojoArrayList = new ArrayList<>();
        // The adapter gets the list object itself, not a copy made here, which is why later code
        // only mutates the list and calls notifyDataSetChanged.
        notification_adapter = new Notification_Adapter(notification_pojoArrayList, getActivity());
        fragment_notification_listview.setAdapter(notification_adapter);

        documentId_array = new ArrayList<>();

        add_snapit_user_progressbar = (ProgressBar) v.findViewById(R.id.add_snapit_user_progressbar);
        igv_fragment_notification_refresh_icon = (ImageView) v.findViewById(R.id.igv_fragment_notification_refresh_icon);
        // Tapping refresh hides the icon and shows the progress bar; GetMessages' listeners swap
        // them back on success, on an error flag and on a network error.
        igv_fragment_notification_refresh_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                igv_fragment_notification_refresh_icon.setVisibility(View.GONE);
                add_snapit_user_progressbar.setVisibility(View.VISIBLE);
                GetMessages();
            }
        });

        return v;
    }

    /**
     * Order matters: stored rows are loaded first, then the HTTP fetch starts, then the socket
     * handler is installed, and only then are the replay requests posted.
     */
    @Override
    public void onResume() {
        super.onResume();
        Utility.printLog(TAG, "onResume");

        // The pending push counter is reset to 0 because the user is now looking at the list.
        sessionManager.setpushCount(0);

        // getAllCouchData clears the list and queues the stored rows; GetMessages then runs
        // asynchronously and its rows are added on top when its answer arrives.
        getAllCouchData();
        GetMessages();

        // The replay request carries msg_from only when a username is stored; otherwise the object
        // stays empty.
        JSONObject offLineMessages_obj = new JSONObject();
        try {
            if (sessionManager.isUsername() != null) {
                String currentUsername = sessionManager.isUsername();
                offLineMessages_obj.put("msg_from", currentUsername);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "Socket GetMessages Request: " + offLineMessages_obj);

        // The acknowledgement replay uses the same shape as the message replay: msg_from set to
        // the current username when one is stored.
        JSONObject GetMessagesAck_obj = new JSONObject();
        try {
            if (sessionManager.isUsername() != null) {
                String currentUsername = sessionManager.isUsername();
                GetMessagesAck_obj.put("msg_from", currentUsername);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "Socket GetMessagesAck Request: " + GetMessagesAck_obj);

        // The handler dispatches on the event name; four names are handled and any other event is
        // ignored.
        SnapitControler.initInstance(new SockEmitter(getActivity()) {
            @Override
            public void execute(String socket_event, JSONObject jsonObject) {

                if (socket_event.equals(SocketEvents.getMessageRes.value)) {

                    Utility.printLog(TAG, "socketListener getMessageRes Response:: " + jsonObject.toString());
                    try {

                        // Integer.parseInt followed by toString normalises the status, so "02"
                        // becomes "2"; a non-numeric status throws NumberFormatException, which
                        // the JSONException catch below does not handle.
                        final String sender_status_id = jsonObject.getString("id");
                        final String sender_status_doc_id = jsonObject.getString("doc_id");
                        final String sender_status_status = Integer.toString(Integer.parseInt(jsonObject.getString("status")));
                        Utility.printLog(TAG, "sender_status_status main: " + sender_status_status);
                        Utility.printLog(TAG, "sender_status_doc_id main: " + sender_status_doc_id);
                        Utility.printLog(TAG, "sender_status_id main: " + sender_status_id);


                        // Each row is checked, so every row whose local id matches the event gets
                        // the update, not only the first.
                        for (int i = 0; i < notification_pojoArrayList.size(); i++) {

                            Utility.printLog(TAG, "socketListener getMessageRes for");

                            Utility.printLog(TAG, "socketListener getMessageRes for Id: " + notification_pojoArrayList.get(i).getId());
                            Utility.printLog(TAG, "socketListener getMessageRes for _Id: " + notification_pojoArrayList.get(i).get_id());

                            // The event's doc_id is compared, ignoring case, with the row's local
                            // Couchbase id, the same id that saveDocIdToServer sent to the server.
                            if (notification_pojoArrayList.get(i).get_id().equalsIgnoreCase(sender_status_doc_id)) {

                                Utility.printLog(TAG, "socketListener getMessageRes for if Id: " + notification_pojoArrayList.get(i).getId());
                                Utility.printLog(TAG, "socketListener getMessageRes for if _Id: " + notification_pojoArrayList.get(i).get_id());
                                Utility.printLog(TAG, "socketListener getMessageRes for if sender_status_id: " + sender_status_id);
                                Utility.printLog(TAG, "socketListener getMessageRes for if sender_status_doc_id: " + sender_status_doc_id);


                                // The stored document is loaded by that same local id so the
                                // database and the row change together.
                                Document sender_status_doc = db.database.getDocument(sender_status_doc_id);
                                // The row itself is captured as final so the UI runnable updates
                                // it even if a row is added at position 0 before it runs.
                                final Notification_Pojo finalRow = notification_pojoArrayList.get(i);
                                // The copy keeps every current property, including _rev, which
                                // putProperties needs to save a new revision on top of the current
                                // one; only Status is replaced.
                                Map<String, Object> properties = new HashMap<>();
                                properties.putAll(sender_status_doc.getProperties());
                                properties.put("Status", sender_status_status);
                                try {
                                    sender_status_doc.putProperties(properties);
                                    // The row is changed only after the store write succeeds, so
                                    // on a CouchbaseLiteException the list keeps its old status
                                    // and matches the database.
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            finalRow.setStatus(sender_status_status);
                                            notification_adapter.notifyDataSetChanged();
                                        }
                                    });
                                } catch (CouchbaseLiteException e) {
                                    e.printStackTrace();
                                    Utility.printLog(TAG, "CouchbaseLiteException MessageRes: " + e);
                                }
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (socket_event.equals(SocketEvents.getMessageStatusUpdate.value)) {
                    Utility.printLog(TAG, "socketListener getMessageStatusUpdate Response:: " + jsonObject.toString());
                    try {

                        final String sender_status_msgIds = jsonObject.getString("msgIds");
                        final String sender_status_doc_id = jsonObject.getString("doc_id");
                        final String sender_name = jsonObject.getString("from");
                        final String sender_screen_shot = jsonObject.getString("screen_shot");
                        Utility.printLog(TAG, "sender_status_msgIds getMessageStatusUpdate: " + sender_status_msgIds);
                        Utility.printLog(TAG, "sender_status_doc_id getMessageStatusUpdate: " + sender_status_doc_id);
                        Utility.printLog(TAG, "sender_name getMessageStatusUpdate: " + sender_name);
                        Utility.printLog(TAG, "sender_screen_shot getMessageStatusUpdate: " + sender_screen_shot);


                        for (int i = 0; i < notification_pojoArrayList.size(); i++) {

                            Utility.printLog(TAG, "socketListener getMessageStatusUpdate for");

                            Utility.printLog(TAG, "socketListener getMessageStatusUpdate for Id: " + notification_pojoArrayList.get(i).getId());
                            Utility.printLog(TAG, "socketListener getMessageStatusUpdate for _Id: " + notification_pojoArrayList.get(i).get_id());

                            if (notification_pojoArrayList.get(i).get_id().equalsIgnoreCase(sender_status_doc_id)) {

                                Utility.printLog(TAG, "socketListener getMessageStatusUpdate for if Id: " + notification_pojoArrayList.get(i).getId());
                                Utility.printLog(TAG, "socketListener getMessageStatusUpdate for if _Id: " + notification_pojoArrayList.get(i).get_id());
                                Utility.printLog(TAG, "socketListener getMessageStatusUpdate for if sender_status_doc_id: " + sender_status_doc_id);


                                // As above, the stored document and the row are found by the row's
                                // local id.
                                Document sender_status_doc = db.database.getDocument(sender_status_doc_id);
                                final Notification_Pojo finalRow = notification_pojoArrayList.get(i);
                                Map<String, Object> properties = new HashMap<>();
                                properties.putAll(sender_status_doc.getProperties());
                                if (!sender_screen_shot.equalsIgnoreCase("0") && !sender_screen_shot.equalsIgnoreCase("")) {

                                    Utility.printLog(TAG, "sender_screen_shot getMessageStatusUpdate else: " + sender_screen_shot);
                                    properties.put("Status", "3");
                                } else {

                                    Utility.printLog(TAG, "sender_screen_shot getMessageStatusUpdate: if " + sender_screen_shot);
                                    properties.put("Status", "2");
                                }
                                try {
                                    sender_status_doc.putProperties(properties);
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            // The same test is repeated inside the runnable so the
                                            // shown status always equals the one just written to
                                            // the store.
                                            if (!sender_screen_shot.equalsIgnoreCase("0") && !sender_screen_shot.equalsIgnoreCase("")) {
                                                finalRow.setStatus("3");
                                            } else {
                                                finalRow.setStatus("2");
                                            }
                                            notification_adapter.notifyDataSetChanged();
                                        }
                                    });

                                } catch (CouchbaseLiteException e) {
                                    e.printStackTrace();

                                    Utility.printLog(TAG, "CouchbaseLiteException getMessageStatusUpdate: " + e);
                                }
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                        Utility.printLog(TAG, "JSONException getMessageStatusUpdate: " + e);
                    }

                } else if (socket_event.equals(SocketEvents.getMessageChatScreenRes.value)) {
                    Utility.printLog(TAG, "socketListener getMessageChatScreenRes Response:: " + jsonObject.toString());
                    try {
                        final String id = jsonObject.getString("id");
                        String timestamp = jsonObject.getString("timestamp");
                        final String timer = jsonObject.getString("timer");
                        final String doc_id = jsonObject.getString("doc_id");
                        final String gid = jsonObject.getString("gid");
                        final String payload = jsonObject.getString("payload");
                        final String from = jsonObject.getString("from");
                        final Integer type = jsonObject.getInt("type");

                        Utility.printLog(TAG, "TimeStamp: " + timestamp);

                        // The event timestamp is epoch milliseconds; formatting a Long gives local
                        // device time in this pattern, and a non-numeric timestamp throws
                        // NumberFormatException.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String value = simpleDateFormat.format(Long.parseLong(timestamp));
                        Utility.printLog(TAG, "value: " + value);
                        value_receiverTime = value;

                        recieving_date = Utility.timeForPost(value);
                        Utility.printLog(TAG, "recieving_date: " + recieving_date);


                        // The payload is Base64 text whose decoded bytes, read as UTF-8, become
                        // the image URL used for display and for the viewer screen.
                        if (payload != null) {
                            decodedString = Base64.decode(payload, Base64.DEFAULT);
                        }
                        try {
                            image_url = new String(decodedString, "UTF-8");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        //Socket
                        JSONObject MessageDeliveredStatus_obj = new JSONObject();
                        try {
                            if (sessionManager.isUsername() != null) {
                                String currentUsername = sessionManager.isUsername();
                                MessageDeliveredStatus_obj.put("from", currentUsername);

                            }

                            MessageDeliveredStatus_obj.put("msgIds", jsonObject.getString("id"));
                            MessageDeliveredStatus_obj.put("doc_id", jsonObject.getString("doc_id"));
                            MessageDeliveredStatus_obj.put("to", jsonObject.getString("from"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The receipt is sent before the message is stored, so the sender is told
                        // about delivery even if the local write then fails.
                        SnapitControler.getInstance().emit("MessageDeliveredStatus", MessageDeliveredStatus_obj);
                        Log.i(TAG, "Socket MessageDeliveredStatus Request: " + MessageDeliveredStatus_obj);

                        com.couchbase.lite.util.Log.i(TAG, "Couch id main: " + id);

                        com.couchbase.lite.util.Log.i(TAG, "Couch timestamp main: " + timestamp);
                        com.couchbase.lite.util.Log.i(TAG, "Couch timer main: " + timer);
                        com.couchbase.lite.util.Log.i(TAG, "Couch doc_id main: " + doc_id);
                        com.couchbase.lite.util.Log.i(TAG, "Couch gid main: " + gid);
                        com.couchbase.lite.util.Log.i(TAG, "Couch bitmap image main: " + image_url);


                        com.couchbase.lite.util.Log.i(TAG, "Couch from main: " + from);
                        com.couchbase.lite.util.Log.i(TAG, "Couch type main: " + type);
                        com.couchbase.lite.util.Log.i(TAG, "Couch recieving date main: " + recieving_date);

                        // sendingTime is the device's current time, not the event timestamp;
                        // getAllCouchData parses it back with the same pattern to order the rows.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String currentDateandTime = sdf.format(new Date());

                        // These keys are the stored document shape that getAllCouchData reads
                        // back; Status "4" marks a newly received message and acknowledged starts
                        // empty.
                        Map<String, Object> map = new HashMap<>();
                        map.put("Timer", timer);
                        map.put("selectedName", from);
                        map.put("Amazon_URL", image_url);
                        map.put("messageType", type);
                        map.put("Status", "4");
                        map.put("acknowledged", "");
                        map.put("sendingTime", currentDateandTime);
                        map.put("id", id);
                        map.put("doc_id", doc_id);
                        map.put("payload", payload);
                        map.put("gid", gid);

                        // addSelectedName returns the local id of the new document, which becomes
                        // the row's _id and the key for later status events.
                        documentId = db.addSelectedName(map);

                        // The server is told which local document holds this message so later
                        // status events can refer to it.
                        saveDocIdToServer(from, documentId);

                        // The row mirrors the stored document so it looks the same as one rebuilt
                        // by getAllCouchData after the next resume.
                        final Notification_Pojo notification_pojo = new Notification_Pojo();
                        notification_pojo.setId(id);
                        Utility.printLog(TAG, "id socketListener getMessageChatScreenRes Response data: " + id);
                        notification_pojo.setDoc_id(doc_id);
                        notification_pojo.setGid(gid);
                        notification_pojo.set_id(documentId);
                        notification_pojo.setPayload(image_url);

                        notification_pojo.setType(Integer.toString(type));
                        if (from != null) {
                            notification_pojo.setSelectedName(from);
                        }
                        if (timer != null) {
                            notification_pojo.setTimer(timer);
                        }
                        notification_pojo.setAmazon_URL(image_url);
                        notification_pojo.setAcknowledged("");
                        notification_pojo.setStatus("4");
                        if (recieving_date != null) {
                            notification_pojo.setReceivingTime(recieving_date);
                        }

                        // The add runs through post on the list view, so it waits for the UI queue
                        // and never happens during a layout pass or a scan over the list.
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {

                                Utility.printLog(TAG, "socketListener getMessageChatScreenRes Response getActivity().runOnUiThread");
                                fragment_notification_listview.post(new Runnable() {
                                    @Override
                                    public void run() {


                                        notification_pojoArrayList.add(0, notification_pojo); // first item

                                        notification_adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }else if (socket_event.equals(SocketEvents.getGetMessagesAck.value)) {

                    Utility.printLog(TAG, "socketListener getGetMessagesAck Response:: " + jsonObject.toString());
                    try {

                        // The status is normalised the same way as in getMessageRes, so "01"
                        // becomes "1" and text that is not a number throws NumberFormatException.
                        final String sender_status_id = jsonObject.getString("id");
                        final String sender_status_doc_id = jsonObject.getString("doc_id");
                        final String sender_status_status = Integer.toString(Integer.parseInt(jsonObject.getString("status")));
                        final String sender_screen_shot = jsonObject.getString("screen_shot");

                        Utility.printLog(TAG, "sender_status_status getGetMessagesAck main: " + sender_status_status);
                        Utility.printLog(TAG, "sender_status_doc_id getGetMessagesAck main: " + sender_status_doc_id);
                        Utility.printLog(TAG, "sender_status_id getGetMessagesAck main: " + sender_status_id);
                        Utility.printLog(TAG, "sender_screen_shot getGetMessagesAck main: " + sender_screen_shot);


                        for (int i = 0; i < notification_pojoArrayList.size(); i++) {

                            Utility.printLog(TAG, "socketListener getGetMessagesAck for");

                            Utility.printLog(TAG, "socketListener getGetMessagesAck for Id: " + notification_pojoArrayList.get(i).getId());
                            Utility.printLog(TAG, "socketListener getGetMessagesAck for _Id: " + notification_pojoArrayList.get(i).get_id());

                            if (notification_pojoArrayList.get(i).get_id().equalsIgnoreCase(sender_status_doc_id)) {

                                Utility.printLog(TAG, "socketListener getGetMessagesAck for if Id: " + notification_pojoArrayList.get(i).getId());
                                Utility.printLog(TAG, "socketListener getGetMessagesAck for if _Id: " + notification_pojoArrayList.get(i).get_id());
                                Utility.printLog(TAG, "socketListener getGetMessagesAck for if sender_status_id: " + sender_status_id);
                                Utility.printLog(TAG, "socketListener getGetMessagesAck for if sender_status_doc_id: " + sender_status_doc_id);


                                // The document is again loaded by the row's local id, and all of
                                // its properties, including _rev, are copied before Status is
                                // replaced.
                                Document sender_status_doc = db.database.getDocument(sender_status_doc_id);
                                final Notification_Pojo finalRow = notification_pojoArrayList.get(i);
                                Map<String, Object> properties = new HashMap<>();
                                properties.putAll(sender_status_doc.getProperties());

                                if (sender_screen_shot.equalsIgnoreCase("0")) {
                                    Utility.printLog(TAG, "sender_screen_shot getGetMessagesAck if: " + sender_status_status);
                                    properties.put("Status", sender_status_status);
                                } else {
                                    Utility.printLog(TAG, "sender_screen_shot getGetMessagesAck else: " + sender_status_status);
                                    properties.put("Status", "3");

                                }

                                try {
                                    sender_status_doc.putProperties(properties);
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            // The same screen_shot test chooses the shown status,
                                            // keeping the list in line with the stored document.
                                            if (sender_screen_shot.equalsIgnoreCase("0")) {
                                                Utility.printLog(TAG, "sender_screen_shot getGetMessagesAck run if");
                                                finalRow.setStatus(sender_status_status);

                                            } else {
                                                Utility.printLog(TAG, "sender_screen_shot getGetMessagesAck run else");
                                                finalRow.setStatus("3");

                                            }

                                            notification_adapter.notifyDataSetChanged();
                                        }
                                    });
                                } catch (CouchbaseLiteException e) {
                                    e.printStackTrace();
                                    Utility.printLog(TAG, "CouchbaseLiteException getGetMessagesAck: " + e);
                                }
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utility.printLog(TAG, "JSONException getGetMessagesAck: " + e);
                    }

                }


            }
        });
        // The socket is asked to replay offline messages and their acknowledgements. If no
        // username is stored, the payload goes out empty. It is asked once the handler above is
        // set and the local rows are in, so the replies find them.
        fragment_notification_listview.post(new Runnable() {
            @Override
            public void run() {
                SnapitControler.getInstance().emit("GetMessages", offLineMessages_obj);
                SnapitControler.getInstance().emit("GetMessagesAck", GetMessagesAck_obj);
            }
        });


        // The listener is set again on every resume and reads the row at the tapped position from
        // the shared list.
        fragment_notification_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Utility.printLog(TAG, "Inside onItemClick");

                // Only rows with a non-null, non-empty image URL open the viewer; a tap on any
                // other row only writes a log line.
                if (notification_pojoArrayList.get(position).getAmazon_URL() != null && !notification_pojoArrayList.get(position).getAmazon_URL().equalsIgnoreCase("")) {
                    Utility.printLog(TAG, "Inside onItemClick if");
                    // The viewer gets the image URL, timer, message id, sender, current user as
                    // to, server doc_id, gid and local _id under these keys.
                    Bundle bundle = new Bundle();

                    bundle.putString("amazon_image_url", notification_pojoArrayList.get(position).getAmazon_URL());
                    bundle.putString("Timer", notification_pojoArrayList.get(position).getTimer());
                    bundle.putString("msgIds", notification_pojoArrayList.get(position).getId());
                    bundle.putString("from", notification_pojoArrayList.get(position).getSelectedName());
                    bundle.putString("to", sessionManager.isUsername());
                    bundle.putString("doc_id", notification_pojoArrayList.get(position).getDoc_id());

                    bundle.putString("gid", notification_pojoArrayList.get(position).getGid());
                    bundle.putString("_id", notification_pojoArrayList.get(position).get_id());

                    Utility.printLog(TAG, "amazon_image_url fragment: " + notification_pojoArrayList.get(position).getAmazon_URL());
                    Utility.printLog(TAG, "Timer fragment: " + notification_pojoArrayList.get(position).getTimer());
                    Utility.printLog(TAG, "msgIds: " + notification_pojoArrayList.get(position).getId());
                    Utility.printLog(TAG, "from: " + notification_pojoArrayList.get(position).getSelectedName());
                    Utility.printLog(TAG, "to: " + sessionManager.isUsername());
                    Utility.printLog(TAG, "doc_id: " + notification_pojoArrayList.get(position).getDoc_id());
                    Utility.printLog(TAG, "gid: " + notification_pojoArrayList.get(position).getGid());
                    Utility.printLog(TAG, "_id" + notification_pojoArrayList.get(position).get_id());

                    // The viewer is started from the host activity with the bundle as its extras.
                    Intent chat_image_showing_intent = new Intent(getActivity(), Chat_image_showing.class);
                    chat_image_showing_intent.putExtras(bundle);
                    getActivity().startActivity(chat_image_showing_intent);

                } else {
                    Utility.printLog(TAG, "Inside onItemClick else");
                }
            }

        });

    }

    /**
     * Rebuilds the list from every stored document: each is read back, turned into a row, and
     * either replaces a row with the same local id or is added and the list re-sorted newest
     * first.
     */
    private void getAllCouchData() {

        Utility.printLog(TAG, "getAllCouchData");
        // The list is emptied first so a resume does not show each stored message twice.
        notification_pojoArrayList.clear();
        notification_adapter.notifyDataSetChanged();

        //couchbase
        Query query = db.database.createAllDocumentsQuery();
        query.setAllDocsMode(Query.AllDocsMode.ALL_DOCS);
        QueryEnumerator result = null;
        try {
            result = query.run();
            com.couchbase.lite.util.Log.i(TAG, "CouchbaseLite result: " + result.toString());
            com.couchbase.lite.util.Log.i(TAG, "CouchbaseLite result: " + result.getCount());
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
            com.couchbase.lite.util.Log.i(TAG, "CouchbaseLiteException: " + e);
        }

        // Rows are built only when the query returned at least one document.
        if (result.getCount() > 0) {

            com.couchbase.lite.util.Log.i(TAG, "Couch Document if: " + result.getCount());
            for (Iterator<QueryRow> it = result; it.hasNext(); ) {

                QueryRow row = it.next();

                com.couchbase.lite.util.Log.i(TAG, "Couch DocumentId: " + row.getDocumentId());
                com.couchbase.lite.util.Log.i(TAG, "Couch Document: " + row.getDocument());
                com.couchbase.lite.util.Log.i(TAG, "Couch DocumentRevisionId: " + row.getDocumentRevisionId());

                documentId_array.add(0, row.getDocumentId());

                com.couchbase.lite.util.Log.i(TAG, "Couch array documentID : " + documentId_array);

                // db.retrieve returns a list of property maps for the given id, and each map is
                // turned into one row.
                arr = db.retrieve(row.getDocumentId());

                com.couchbase.lite.util.Log.i(TAG, "Couch array 1: " + arr);

                for (int j = 0; j < arr.size(); j++) {

                    Map<String, Object> notification_item = (Map<String, Object>) arr.get(j);

                    // The stored sendingTime is turned into a display string; when it is missing,
                    // post_date keeps the value from the previous row.
                    if ((String) notification_item.get("sendingTime") != null) {

                        Utility.printLog(TAG, "sendingTime if: " + (String) notification_item.get("sendingTime"));
                        post_date = Utility.timeForPost((String) notification_item.get("sendingTime"));
                    }
                    Utility.printLog(TAG, "post_date: " + post_date);

                    Notification_Pojo notification_pojo = new Notification_Pojo();
                    // The stored payload is decoded the same way as an incoming one, giving back
                    // the image URL text.
                    if ((String) notification_item.get("payload") != null) {
                        decodedString = Base64.decode((String) notification_item.get("payload"), Base64.DEFAULT);
                    }
                    try {
                        image_url = new String(decodedString, "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Utility.printLog(TAG, "image_url Exception: " + e);
                    }
                    notification_pojo.setValue_senderTime((String) notification_item.get("sendingTime"));

                    // Parsing with the pattern used when the message was stored gives epoch
                    // milliseconds, kept as a string for the comparator; on a ParseException the
                    // timestamp stays unset.
                    DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {

                        Date date = formatter.parse((String) notification_item.get("sendingTime"));
                        notification_pojo.setTimestamp(String.valueOf(date.getTime()));

                        com.couchbase.lite.util.Log.i(TAG, "Sort sendingTime: " + (String) notification_item.get("sendingTime"));
                        com.couchbase.lite.util.Log.i(TAG, "Sort Timestamp: " + String.valueOf(date.getTime()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    notification_pojo.set_id((String) notification_item.get("_id"));
                    Utility.printLog(TAG, "_Id insise getAllCouch data: " + (String) notification_item.get("_id"));


                    notification_pojo.set_rev((String) notification_item.get("_rev"));
                    // Both "selectedName" and "from" and both "Timer" and "timer" are read, and
                    // the later non-null one wins; a document with Timer "5" and timer "10" ends
                    // with timer "10".
                    if ((String) notification_item.get("selectedName") != null) {
                        notification_pojo.setSelectedName((String) notification_item.get("selectedName"));
                    }
                    if ((String) notification_item.get("Timer") != null) {
                        notification_pojo.setTimer((String) notification_item.get("Timer"));
                    }
                    notification_pojo.setUserName((String) notification_item.get("UserName"));
                    notification_pojo.setAmazon_URL((String) notification_item.get("Amazon_URL"));
                    notification_pojo.setAcknowledged((String) notification_item.get("acknowledged"));
                    // messageType is cast to Integer because this class stores it as the Integer
                    // from the message's type field.
                    notification_pojo.setMessageType((Integer) notification_item.get("messageType"));
                    notification_pojo.setStatus((String) notification_item.get("Status"));
                    if (post_date != null) {
                        notification_pojo.setSendingTime(post_date);
                    }
                    // A stored row's receiving time is its own sendingTime, the time it was stored
                    // on this device.
                    if ((String) notification_item.get("sendingTime") != null) {
                        notification_pojo.setReceivingTime(post_date);
                        notification_pojo.setValue_receiverTime((String) notification_item.get("sendingTime"));
                    }
                    notification_pojo.setId((String) notification_item.get("id"));
                    if ((String) notification_item.get("timer") != null)
                        notification_pojo.setTimer((String) notification_item.get("timer"));
                    notification_pojo.setDoc_id((String) notification_item.get("doc_id"));
                    Utility.printLog(TAG, "Doc Id insise getAllCouch data: " + (String) notification_item.get("doc_id"));
                    notification_pojo.setGid((String) notification_item.get("gid"));
                    notification_pojo.setPayload(image_url);
                    if ((String) notification_item.get("from") != null) {
                        notification_pojo.setSelectedName((String) notification_item.get("from"));
                    }
                    notification_pojo.setType((String) notification_item.get("type"));

                    com.couchbase.lite.util.Log.i(TAG, "Couch retrievedDocument: " + (String) notification_item.get("selectedName"));
                    com.couchbase.lite.util.Log.i(TAG, "Couch Timer: " + (String) notification_item.get("Timer"));
                    com.couchbase.lite.util.Log.i(TAG, "Couch UserName: " + (String) notification_item.get("UserName"));
                    com.couchbase.lite.util.Log.i(TAG, "Couch ID: " + (String) notification_item.get("_id"));
                    com.couchbase.lite.util.Log.i(TAG, "Couch ID _rev: " + (String) notification_item.get("_rev"));
                    com.couchbase.lite.util.Log.i(TAG, "Couch Amazon_URL: " + (String) notification_item.get("Amazon_URL"));
                    com.couchbase.lite.util.Log.i(TAG, "Couch messageType: " + (Integer) notification_item.get("messageType"));
                    com.couchbase.lite.util.Log.i(TAG, "Couch Status: " + (String) notification_item.get("Status"));
                    com.couchbase.lite.util.Log.i(TAG, "Couch acknowledged: " + (String) notification_item.get("acknowledged"));
                    com.couchbase.lite.util.Log.i(TAG, "Couch sendingTime: " + (String) notification_item.get("sendingTime"));
                    com.couchbase.lite.util.Log.i(TAG, "Couch id: " + (String) notification_item.get("id"));
                    com.couchbase.lite.util.Log.i(TAG, "Couch timestamp: " + (String) notification_item.get("timestamp"));
                    com.couchbase.lite.util.Log.i(TAG, "Couch timer: " + (String) notification_item.get("timer"));
                    com.couchbase.lite.util.Log.i(TAG, "Couch timestamp: " + (String) notification_item.get("timestamp"));
                    com.couchbase.lite.util.Log.i(TAG, "Couch gid: " + (String) notification_item.get("gid"));
                    com.couchbase.lite.util.Log.i(TAG, "Couch bitmap image: " + image_url);


                    com.couchbase.lite.util.Log.i(TAG, "Couch from: " + (String) notification_item.get("from"));
                    com.couchbase.lite.util.Log.i(TAG, "Couch type: " + (String) notification_item.get("type"));
                    com.couchbase.lite.util.Log.i(TAG, "Couch recieving date: " + recieving_date);
                    // Set when a row with the same local id is already in the list, so the
                    // document replaces that row instead of being added.
                    boolean array_flag = false;

                    // Adds from this pass are posted and cannot run while this method holds the UI
                    // thread, so the scan sees only rows that were in the list when the method
                    // began.
                    for (int k = 0; k < notification_pojoArrayList.size(); k++) {
                        Utility.printLog(TAG, "Inside for loop: ");



                            Utility.printLog(TAG, "notification_pojoArrayList.get(k).get_id(): " + notification_pojoArrayList.get(k).get_id());
                            Utility.printLog(TAG, "notification_pojo.get_id(): " + notification_pojo.get_id());


                            if (notification_pojoArrayList.get(k).get_id().equalsIgnoreCase(notification_pojo.get_id())) {
                                Utility.printLog(TAG, "notification_pojoArrayList.get(k).get_id() if: " + notification_pojoArrayList.get(k).get_id());
                                Utility.printLog(TAG, "notification_pojo.get_id() if: " + notification_pojo.get_id());

                                // k is copied to a final local so the runnable can replace the row
                                // at that position.
                                final int finalK = k;
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {

                                        Utility.printLog(TAG, "notifyDataSetChanged finalK");
                                        notification_pojoArrayList.set(finalK, notification_pojo);
                                        notification_adapter.notifyDataSetChanged();
                                    }
                                });
                                Utility.printLog(TAG, "notification_pojoArrayList for: " + notification_pojoArrayList.toString());
                                array_flag = true;
                            }

                    }

                    // A new row is added at 0 and the whole list is then sorted by timestamp, so
                    // its final place depends on its time, not on the order it was added.
                    if (!array_flag) {

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fragment_notification_listview.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utility.printLog(TAG, "notifyDataSetChanged array_flag");
                                        notification_pojoArrayList.add(0, notification_pojo); // first item
                                        Collections.sort(notification_pojoArrayList, new OutcomeDescComparator());
                                        // invalidateViews redraws the visible rows, and
                                        // notifyDataSetChanged makes the adapter re-read the
                                        // sorted list.
                                        fragment_notification_listview.invalidateViews();
                                        notification_adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        });

                        Utility.printLog(TAG, "notification_pojoArrayList : " + notification_pojoArrayList.toString());
                    }
                }
            }
        }
    }

    /**
     * Orders rows newest first by comparing timestamp strings with right before left; with "1200"
     * and "1100", "1200" sorts first, and this string order matches numeric order only when the
     * digit strings have the same length.
     */
    public class OutcomeDescComparator implements Comparator<Notification_Pojo> {
        @Override
        public int compare(Notification_Pojo left, Notification_Pojo right) {
            return right.getTimestamp().compareTo(left.getTimestamp());
        }
    }

    /**
     * Fetches pending messages over HTTP and handles each one like a socket message: it is
     * acknowledged, stored, reported to the server and added to the top of the list.
     */
    private void GetMessages() {

        // The body carries msg_from only when a username is stored, the same shape as the socket
        // replay request.
        JSONObject offLineMessages_obj = new JSONObject();
        try {
            if (sessionManager.isUsername() != null) {
                String currentUsername = sessionManager.isUsername();
                offLineMessages_obj.put("msg_from", currentUsername);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i(TAG, "Socket GetMessages onrefresh_icon Request: " + offLineMessages_obj);

        // Volley calls the listener on the main thread, so the views can be changed directly here.
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, GetMessages, offLineMessages_obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                com.couchbase.lite.util.Log.i(TAG, "Socket GetMessages onrefresh_icon Response: " + response);
                try {
                    // errorFlag "0" means success; if errorFlag or Message is missing, the
                    // JSONException catch runs and the icon and progress bar keep their current
                    // state.
                    String errorFlag = response.getString("errorFlag");
                    String Message = response.getString("Message");

                    if (errorFlag.equals("0")) {
                        igv_fragment_notification_refresh_icon.setVisibility(View.VISIBLE);
                        add_snapit_user_progressbar.setVisibility(View.GONE);

                        JSONArray jsonarroffLineMessages = response.getJSONArray("MList");
                        // An empty MList needs no work beyond restoring the icon, which was done
                        // above.
                        if (jsonarroffLineMessages.length() < 1) {

                        } else {

                            // Each message is parsed inside its own try, so one with a missing
                            // field is skipped and the rest are still handled.
                            for (int i = 0; i < jsonarroffLineMessages.length(); i++) {

                                JSONObject jsonObjectOffLineMsg = jsonarroffLineMessages.getJSONObject(i);

                                // a malformed message is skipped, the rest are still handled
                                try {
                                    String id = jsonObjectOffLineMsg.getString("id");
                                    String timestamp = jsonObjectOffLineMsg.getString("timestamp");
                                    String timer = jsonObjectOffLineMsg.getString("timer");
                                    String doc_id = jsonObjectOffLineMsg.getString("doc_id");
                                    String gid = jsonObjectOffLineMsg.getString("gid");
                                    final String payload = jsonObjectOffLineMsg.getString("payload");
                                    String from = jsonObjectOffLineMsg.getString("from");
                                    Integer type = jsonObjectOffLineMsg.getInt("type");

                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    // As in the socket path, the timestamp is epoch milliseconds
                                    // formatted in device time; a non-numeric value throws
                                    // NumberFormatException, which the JSONException catch does
                                    // not handle.
                                    String value = simpleDateFormat.format(Long.parseLong(timestamp));
                                    Utility.printLog(TAG, "socketListener getMessageResChatScreen value: " + value);
                                    value_receiverTime = value;

                                    recieving_date = Utility.timeForPost(value);
                                    Utility.printLog(TAG, "socketListener getMessageResChatScreen recieving_date: " + recieving_date);

                                    if (payload != null) {
                                        decodedString = Base64.decode(payload, Base64.DEFAULT);
                                    }
                                    try {
                                        image_url = new String(decodedString, "UTF-8");

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    //Socket
                                    JSONObject MessageDeliveredStatus_obj = new JSONObject();
                                    try {
                                        if (sessionManager.isUsername() != null) {
                                            String currentUsername = sessionManager.isUsername();
                                            MessageDeliveredStatus_obj.put("from", currentUsername);

                                        }
                                        MessageDeliveredStatus_obj.put("msgIds", jsonObjectOffLineMsg.getString("id"));
                                        MessageDeliveredStatus_obj.put("doc_id", jsonObjectOffLineMsg.getString("doc_id"));
                                        MessageDeliveredStatus_obj.put("to", jsonObjectOffLineMsg.getString("from"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    SnapitControler.getInstance().emit("MessageDeliveredStatus", MessageDeliveredStatus_obj);
                                    Log.i(TAG, "Socket MessageDeliveredStatus Request: " + MessageDeliveredStatus_obj);

                                    // sendingTime is again the device's current time, which
                                    // getAllCouchData later parses to order the rows.
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    String currentDateandTime = sdf.format(new Date());

                                    Utility.printLog(TAG, "socketListener getMessageResChatScreen currentDateandTime: " + currentDateandTime);
                                    Map<String, Object> map = new HashMap<>();
                                    map.put("Timer", timer);
                                    map.put("selectedName", from);
                                    map.put("Amazon_URL", image_url);
                                    map.put("messageType", type);
                                    map.put("Status", "4");
                                    map.put("acknowledged", "");
                                    map.put("sendingTime", currentDateandTime);
                                    map.put("id", id);
                                    map.put("doc_id", doc_id);
                                    map.put("payload", payload);
                                    map.put("gid", gid);

                                    // The stored document's local id is kept in documentId and
                                    // then posted to the server with the sender's name.
                                    documentId = db.addSelectedName(map);

                                    saveDocIdToServer(from, documentId);

                                    final Notification_Pojo notification_pojo = new Notification_Pojo();
                                    notification_pojo.setId(id);
                                    notification_pojo.setDoc_id(doc_id);
                                    notification_pojo.setGid(gid);
                                    notification_pojo.set_id(documentId);
                                    notification_pojo.setPayload(image_url);

                                    notification_pojo.setType(Integer.toString(type));
                                    if (from != null) {
                                        notification_pojo.setSelectedName(from);
                                    }
                                    if (timer != null) {
                                        notification_pojo.setTimer(timer);
                                    }
                                    notification_pojo.setAmazon_URL(image_url);
                                    notification_pojo.setAcknowledged("");
                                    notification_pojo.setStatus("4");
                                    if (recieving_date != null) {
                                        notification_pojo.setReceivingTime(recieving_date);
                                    }

                                    // A page left before this answer came has no activity: the
                                    // message is stored and acknowledged, and listed on the next resume.
                                    if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                                        public void run() {


                                            fragment_notification_listview.post(new Runnable() {
                                                @Override
                                                public void run() {


                                                    notification_pojoArrayList.add(0, notification_pojo); // first item

                                                    notification_adapter.notifyDataSetChanged();
                                                }
                                            });
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    } else {
                        // A non-zero errorFlag restores the refresh icon and shows the server's
                        // Message text in a long toast.
                        igv_fragment_notification_refresh_icon.setVisibility(View.VISIBLE);
                        add_snapit_user_progressbar.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), Message, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On any network or parse error from Volley the refresh icon comes back so the
                // user can try again; nothing else changes.
                igv_fragment_notification_refresh_icon.setVisibility(View.VISIBLE);
                add_snapit_user_progressbar.setVisibility(View.GONE);
            }
        });
        // Timeout of 30000 ms with 0 retries means a single attempt: a slow server ends in the
        // error listener after about 30 seconds.
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request goes on the app-wide queue held by MySingleton, built with this fragment's
        // activity.
        MySingleton.getInstance(getActivity()).addToRequestQueue(mJsonObjectRequest);
    }

    /**
     * Posts the current user, the message's sender and the local document id, letting the server
     * pair a message with the id that status events will later name.
     */
    private void saveDocIdToServer(String selectedName, String DocId) {
        JSONObject SaveDocId_obj = new JSONObject();
        try {
            // The from field is whatever isUsername returns; the to field is the sender passed in
            // by the caller.
            SaveDocId_obj.put("from", sessionManager.isUsername());
            SaveDocId_obj.put("to", selectedName);
            SaveDocId_obj.put("docid", DocId);

            Log.i(TAG, "SaveDocId Request: " + SaveDocId_obj);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The response is only logged and a failure is ignored, so a lost request is not retried
        // and the list is not affected.
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, SaveDocId, SaveDocId_obj, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(TAG, "SaveDocId Response: " + response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // Timeout of 15000 ms with 0 retries gives one attempt that ends after about 15 seconds
        // without an answer.
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(getActivity()).addToRequestQueue(mJsonObjectRequest);
    }

}
