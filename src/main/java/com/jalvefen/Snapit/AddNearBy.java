/*
 * Lists users near the current location in a swipe-back screen, once the user agrees to share
 * location. On each resume it either asks for that consent or, once consent is given, posts the
 * device id, user id and the stored coordinates to the nearByUsers endpoint and rebuilds the list
 * from the reply. Location fixes arrive through the NetworkNotifier callbacks and are written into
 * the session, which is where the request reads them from. The refresh icon and progress bar swap
 * places while a request is pending, and every reply or error path swaps them back.
 */
package com.jalvefen.Snapit;

import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.liuguangqiang.swipeback.SwipeBackActivity;
import com.liuguangqiang.swipeback.SwipeBackLayout;
import com.jalvefen.Adapters.AddNearBy_Adapter;
import com.jalvefen.Extras.CommonUrls;
import com.jalvefen.Extras.MySingleton;
import com.jalvefen.Pojo.AddNearBy_Pojo;
import com.jalvefen.Utils.LocationFinder;
import com.jalvefen.Utils.NetworkNotifier;
import com.jalvefen.Utils.SessionManager;
import com.jalvefen.Utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddNearBy extends SwipeBackActivity implements NetworkNotifier {
    private static final String TAG = "AddNearBy";
    /**
     * Static, so consent outlives this activity being finished and reopened in the same process:
     * once the dialog is accepted, later visits skip it and go straight to the request. Declining
     * sets it back to false.
     */
    private static boolean nearByUsers_Permision_flag = false;
    ListView Listview_addnearby_me;
    SessionManager sessionManager;
    RelativeLayout rltv_transparent_activity_added_me;
    TextView tv_activity_added_me_add,emptyText;
    ImageView igv_activity_added_me_refresh_icon;
    LinearLayout emptyLayout_added_me;
    ProgressBar added_me_progressbar;
    /**
     * Endpoint built from the shared base URL; each request from this screen posts here.
     */
    private String nearByUsers = CommonUrls.commonUrl+"nearByUsers";
    private ArrayList<AddNearBy_Pojo> AddNearBy_arrayList;
    private AddNearBy_Adapter addNearBy_adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.added_me);
        setDragEdge(SwipeBackLayout.DragEdge.LEFT);
        igv_activity_added_me_refresh_icon = (ImageView) findViewById(R.id.igv_activity_added_me_refresh_icon);
        igv_activity_added_me_refresh_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nearByUsers();
            }
        });
        added_me_progressbar = (ProgressBar) findViewById(R.id.added_me_progressbar);
        tv_activity_added_me_add = (TextView) findViewById(R.id.tv_activity_added_me_add);
        tv_activity_added_me_add.setText(getResources().getString(R.string.tv_activity_addnearBy_me));
        emptyText = (TextView) findViewById(R.id.emptyText);
        emptyText.setText(getResources().getString(R.string.empy_text_addnearBy_me));
        sessionManager = new SessionManager(this);
        Listview_addnearby_me = (ListView) findViewById(R.id.Listview_added_me);
        emptyLayout_added_me = (LinearLayout) findViewById(R.id.emptyLayout_added_me);
        // With the empty layout attached, the ListView shows it whenever the adapter has no rows,
        // including before the first reply arrives.
        Listview_addnearby_me.setEmptyView(emptyLayout_added_me);
        AddNearBy_arrayList = new ArrayList<AddNearBy_Pojo>();
        // The response handler fills AddNearBy_arrayList in place and then calls
        // notifyDataSetChanged on this adapter to redraw.
        addNearBy_adapter = new AddNearBy_Adapter(AddNearBy_arrayList,AddNearBy.this);
        Listview_addnearby_me.setAdapter(addNearBy_adapter);
        rltv_transparent_activity_added_me = (RelativeLayout) findViewById(R.id.rltv_transparent_activity_added_me);
        rltv_transparent_activity_added_me.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While consent is not given, the dialog reappears each time the screen returns to the
        // foreground; after consent, each return refetches the list.
        if(nearByUsers_Permision_flag==false){
            AlertDialog_nearByUsers_Permision();
        }else {
            nearByUsers();
        }
    }
    // Alert Dailog nearByUsers_Permision
    private void AlertDialog_nearByUsers_Permision() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // Not cancelable, so back and outside taps do not dismiss it and the user must choose one
        // of the two buttons.
        alertDialogBuilder.setMessage(getResources().getString(R.string.alerat_dialog_nearByUsers_Permision_text))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.okay),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                        // Set before asking for a location so that the next onResume goes straight
                        // to nearByUsers.
                        nearByUsers_Permision_flag = true;
                        LocationFinder.lastKnownLocation(AddNearBy.this, AddNearBy.this);
                        // The request reads latitude and longitude from the session at the moment
                        // it is built, so it uses whatever locationUpdates has stored by then.
                        nearByUsers();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.NotNow),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                        nearByUsers_Permision_flag = false;
                        // Declining closes the screen instead of showing an empty list.
                        finish();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
    private void nearByUsers() {
        // Hiding the icon keeps it from being tapped again until this request ends.
        igv_activity_added_me_refresh_icon.setVisibility(View.GONE);
        added_me_progressbar.setVisibility(View.VISIBLE);
        JSONObject jsonObject = new JSONObject();
        try {
            // If a put throws, the exception is only logged and the request still goes out with
            // the fields added so far.
            jsonObject.put("DeviceId",sessionManager.DeviceId());
            jsonObject.put("UserId",sessionManager.isUserId());
            jsonObject.put("Latitude" ,sessionManager.Latitude());
            jsonObject.put("Longitude",sessionManager.Longitude());
            Log.i(TAG,  "nearByUsers Request: " + jsonObject);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST,nearByUsers,jsonObject,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(TAG,  "nearByUsers Response: " + response);
                // Rows from the previous request are cleared first, so an error reply or
                // unparsable body leaves the list empty and the empty layout shows.
                AddNearBy_arrayList.clear();
                addNearBy_adapter.notifyDataSetChanged();
                try {
                    // getString throws JSONException when a key is missing, which lands in the
                    // catch below and only restores the refresh icon. "0" is the only success
                    // value; any other errorFlag toasts Message.
                    String errorFlag = response.getString("errorFlag");
                    String Message   = response.getString("Message");
                    if(errorFlag.equals("0")){
                        JSONArray jsonarrsnapit_nearby = response.getJSONArray("data");
                        if(jsonarrsnapit_nearby.length() >= 1){
                            for(int i =0; i<jsonarrsnapit_nearby.length(); i++){
                                //data fetching
                                JSONObject jsonObject_snapit_nearby = jsonarrsnapit_nearby.getJSONObject(i);
                                // Entries lacking any of these four keys are skipped. Distance is
                                // not part of this check: a missing one shows empty.
                                if(jsonObject_snapit_nearby.has("Username") && jsonObject_snapit_nearby.has("Userid") && jsonObject_snapit_nearby.has("isFriend") && jsonObject_snapit_nearby.has("isBlocked") ){
                                    // For example, a data array of three entries where one lacks
                                    // isBlocked yields two rows.
                                    AddNearBy_Pojo addnearby_me__pojo = new AddNearBy_Pojo();
                                    addnearby_me__pojo.setUsername(jsonObject_snapit_nearby.getString("Username"));
                                    addnearby_me__pojo.setUserid(jsonObject_snapit_nearby.getString("Userid"));
                                    addnearby_me__pojo.setIsFriend(jsonObject_snapit_nearby.getString("isFriend"));
                                    addnearby_me__pojo.setIsBlocked(jsonObject_snapit_nearby.getString("isBlocked"));
                                    addnearby_me__pojo.setDistance(jsonObject_snapit_nearby.optString("Distance"));
                                    AddNearBy_arrayList.add(addnearby_me__pojo);
                                    if(addNearBy_adapter != null){
                                        addNearBy_adapter.notifyDataSetChanged();
                                    }
                                    igv_activity_added_me_refresh_icon.setVisibility(View.VISIBLE);
                                    added_me_progressbar.setVisibility(View.GONE);
                                }
                            }
                            // Also when every entry was skipped.
                            igv_activity_added_me_refresh_icon.setVisibility(View.VISIBLE);
                            added_me_progressbar.setVisibility(View.GONE);
                        }else {
                            igv_activity_added_me_refresh_icon.setVisibility(View.VISIBLE);
                            added_me_progressbar.setVisibility(View.GONE);
                        }
                    }else {
                        igv_activity_added_me_refresh_icon.setVisibility(View.VISIBLE);
                        added_me_progressbar.setVisibility(View.GONE);
                        Toast.makeText(AddNearBy.this,Message,Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    igv_activity_added_me_refresh_icon.setVisibility(View.VISIBLE);
                    added_me_progressbar.setVisibility(View.GONE);
                }

            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                igv_activity_added_me_refresh_icon.setVisibility(View.VISIBLE);
                added_me_progressbar.setVisibility(View.GONE);
                // Any Volley failure, including the timeout set below, shows the generic network
                // error popup, not a server message.
                Utility.customPopup(AddNearBy.this,getResources().getString(R.string.Network_error));
            }
        });
        // 15-second timeout and zero retries, so a slow server fails after one attempt instead of
        // the request being posted again.
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(AddNearBy.this).addToRequestQueue(mJsonObjectRequest);
    }

    @Override
    public void locationUpdates(Location location) {
        // Saved in the session as text; nearByUsers reads them back from there for its next
        // request.
        sessionManager.setLatitude(String.valueOf(location.getLatitude()));
        sessionManager.setLongitude(String.valueOf(location.getLongitude()));
    }

    @Override
    public void locationFailed(String msg) {
        // A failed fix is only logged, and the session keeps whatever coordinates it held before.
        Log.i(TAG, "locationFailed: " + msg);
    }

    @Override
    public void updatedInfo(String response) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
