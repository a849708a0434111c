/*
 * Lists the distinct chat partners found in the local Couchbase database and clears a conversation
 * when one is tapped. getAllCouchData scans every document, collects each selectedName once into
 * finalselectedUsernamearray, which the adapter shares, and refreshes the list; it runs on every
 * onResume. A tap posts the current user name and the tapped name to the GetAllDocId endpoint,
 * turns each returned doc_id into a deleted revision stamped with deleted_at, and rebuilds the
 * list. A non-cancelable progress dialog covers the request and is closed in every outcome and in
 * onPause.
 */
package com.jalvefen.Snapit;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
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
import com.couchbase.lite.UnsavedRevision;
import com.couchbase.lite.android.AndroidContext;
import com.liuguangqiang.swipeback.SwipeBackActivity;
import com.liuguangqiang.swipeback.SwipeBackLayout;
import com.jalvefen.Adapters.Clear_Chat_Adapter;
import com.jalvefen.CouchDbDatabase.CdbDatabase;
import com.jalvefen.Extras.CommonUrls;
import com.jalvefen.Extras.MySingleton;
import com.jalvefen.Utils.SessionManager;
import com.jalvefen.Utils.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Clear_Chat extends SwipeBackActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "Clear_Chat";
    private RelativeLayout rltv_transparent_clear_chat;
    private ListView Listview_clear_chat;
    /**
     * selectedUsernamearray gathers every selectedName seen, duplicates included;
     * finalselectedUsernamearray keeps each name once in first-seen order and is the list the
     * adapter shows and onItemClick indexes.
     */
    private ArrayList<String> selectedUsernamearray, finalselectedUsernamearray;
    /**
     * Reused to hold each document's retrieve() result during the scan.
     */
    private ArrayList<Object> couch_array_object;
    CdbDatabase couch_db;
    private Clear_Chat_Adapter clear_chat_adapter;
    /**
     * Endpoint built from the shared base URL plus GetAllDocId.
     */
    private String  GetAllDocId = CommonUrls.commonUrl +"GetAllDocId";
    private SessionManager sessionManager;
    ProgressDialog progress_Dialog ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clear_chat_layout);
        // Makes the swipe-back gesture start from the left edge.
        setDragEdge(SwipeBackLayout.DragEdge.LEFT);
        progress_Dialog = new ProgressDialog(this);
        progress_Dialog.setMessage(getResources().getString(R.string.loading));
        // Not cancelable, so the user cannot dismiss it while the clear request is pending; only
        // the response paths below and onPause close it.
        progress_Dialog.setCancelable(false);
        sessionManager = new SessionManager(this);

        rltv_transparent_clear_chat = (RelativeLayout) findViewById(R.id.rltv_transparent_clear_chat);
        rltv_transparent_clear_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Listview_clear_chat = (ListView) findViewById(R.id.Listview_clear_chat);
        couch_db = new CdbDatabase(new AndroidContext(this));

        // for getting unique user list with messages
        selectedUsernamearray = new ArrayList<>();
        finalselectedUsernamearray = new ArrayList<>();
        // The adapter holds this exact list object, so getAllCouchData has to clear and refill it
        // in place rather than assign a new list.
        clear_chat_adapter = new Clear_Chat_Adapter(finalselectedUsernamearray,this);
        Listview_clear_chat.setOnItemClickListener(this);
        Listview_clear_chat.setAdapter(clear_chat_adapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up documents changed while the screen was hidden.
        getAllCouchData();
    }
    private void getAllCouchData() {
        // Both lists are emptied first so repeated calls do not pile up names.
        selectedUsernamearray.clear();
        finalselectedUsernamearray.clear();
        Query query = couch_db.database.createAllDocumentsQuery();
        // ALL_DOCS mode leaves out deleted documents, which is why conversations cleared through
        // onItemClick drop out of the rebuilt list.
        query.setAllDocsMode(Query.AllDocsMode.ALL_DOCS);
        QueryEnumerator result = null;
        try {
            result = query.run();
        } catch (CouchbaseLiteException e) {
            e.printStackTrace();
        }
        if (result.getCount() > 0) {

            for (Iterator<QueryRow> it = result; it.hasNext(); ) {
                QueryRow row = it.next();
                couch_array_object = couch_db.retrieve(row.getDocumentId());
                // retrieve gives the document's entries as a list, and each entry is cast to a
                // map; only entries that carry a selectedName add a name.
                for (int j = 0; j < couch_array_object.size(); j++) {
                    Map<String, Object> clear_chat_item = (Map<String, Object>) couch_array_object.get(j);
                    if (clear_chat_item.get("selectedName") != null) {
                        selectedUsernamearray.add((String) clear_chat_item.get("selectedName"));

                    // After each added name the whole accumulated list is rescanned, and
                    // contains() keeps the final list unique: names A, B, A across documents give
                    // selected [A, B, A] and final [A, B].
                    for (int i = 0; i < selectedUsernamearray.size(); i++) {
                        if (!finalselectedUsernamearray.contains(selectedUsernamearray.get(i))) {
                            finalselectedUsernamearray.add(selectedUsernamearray.get(i));
                        }
                    }
                }

                    // runOnUiThread runs the refresh at once when already on the main thread, as
                    // it is from onResume and from the Volley listener; the adapter is notified
                    // once for each retrieved entry.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // update UI Components here
                            clear_chat_adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    }
    /**
     * position indexes finalselectedUsernamearray, the same list the adapter shows, so it names
     * the tapped partner; the body sends the signed-in user's name as from and that partner as to.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        progress_Dialog.show();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("from", sessionManager.isUsername());
            jsonObject.put("to", finalselectedUsernamearray.get(position));
            Log.i(TAG, "GetAllDocId Request: " + jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, GetAllDocId, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(TAG, "GetAllDocId Response: " + response);
                try {
                    String errorFlag = response.getString("errorFlag");
                    String Message = response.getString("Message");
                    // Success is only the exact string "0"; the reply must then hold Data.DocList,
                    // otherwise the JSONException path closes the dialog and shows nothing.
                    if (errorFlag.equals("0")) {
                        JSONObject clear_chat_json = response.getJSONObject("Data");
                        JSONArray clear_chat_json_array = clear_chat_json.getJSONArray("DocList");
                            for(int i = 0 ; i < clear_chat_json_array.length() ; i++){
                                JSONObject clear_chat_json_object = clear_chat_json_array.getJSONObject(i);
                                // Entries without a doc_id are skipped silently.
                                if(clear_chat_json_object.has("doc_id")){
                                    // The timestamp uses the device's default time zone and a
                                    // 24-hour clock, and is formatted again for each entry.
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // HH for 0-23
                                    Date date = new Date();
                                    String currentDateandTime = sdf.format(date);
                                    final Document clear_doc = couch_db.database.getDocument(clear_chat_json_object.getString("doc_id"));
                                    try {
                                        // update() gives the updater a new revision built on the
                                        // current one; marking it a deletion while keeping the
                                        // user properties plus deleted_at saves a tombstone that
                                        // still records when it was cleared. Returning true tells
                                        // Couchbase Lite to save it.
                                        clear_doc.update(new Document.DocumentUpdater() {
                                            @Override
                                            public boolean update(UnsavedRevision newRevision) {
                                                newRevision.setIsDeletion(true);
                                                Map<String, Object> properties = newRevision.getUserProperties();
                                                properties.put("deleted_at", currentDateandTime);
                                                newRevision.setUserProperties(properties);
                                                return true;
                                            }
                                        });

                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                // update UI Components here
                                                clear_chat_adapter.notifyDataSetChanged();
                                            }
                                        });
                                    } catch (CouchbaseLiteException e) {
                                        // A failed delete closes the dialog, but the loop carries
                                        // on with the remaining ids.
                                        e.printStackTrace();
                                        if (progress_Dialog != null) {
                                            progress_Dialog.dismiss();
                                            progress_Dialog.cancel();
                                        }
                                    }
                                }
                            }
                        // Rebuilding after the loop drops the deleted conversations from the list
                        // before the dialog is closed.
                        getAllCouchData();
                        if (progress_Dialog != null) {
                            progress_Dialog.dismiss();
                            progress_Dialog.cancel();
                        }
                    }else {
                        if (progress_Dialog != null) {
                            progress_Dialog.dismiss();
                            progress_Dialog.cancel();
                        }
                        // Any flag other than "0" shows the server's Message as a short toast.
                        Toast.makeText(Clear_Chat.this, Message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    if (progress_Dialog != null) {
                        progress_Dialog.dismiss();
                        progress_Dialog.cancel();
                    }
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progress_Dialog != null) {
                    progress_Dialog.dismiss();
                    progress_Dialog.cancel();
                }
                Utility.customPopup(Clear_Chat.this, getResources().getString(R.string.Network_error));
            }
        });

        // A 15 second timeout with zero retries means a single attempt, after which the error
        // listener shows the network popup.
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(Clear_Chat.this).addToRequestQueue(mJsonObjectRequest);

    }
    @Override
    protected void onPause() {
        super.onPause();
        // Closing the dialog on pause keeps it from staying attached to a screen that is no longer
        // in front.
        if (progress_Dialog != null) {
            progress_Dialog.dismiss();
            progress_Dialog.cancel();
        }
    }
}
