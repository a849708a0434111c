/*
 * Shows the users who have added the current user, fetched by a POST to the server each time the
 * screen resumes or the refresh icon is tapped. The activity owns one list that backs the adapter,
 * and the response handler clears and refills that same list from Data.FriendsList, so the adapter
 * must keep referring to this instance. While a request is in flight the refresh icon is hidden
 * and a progress bar shown, and each handled outcome (success, server error flag, JSON parse
 * failure, network error) swaps them back. Leaving through the transparent overlay or Back
 * finishes the activity, and when the session flag read by ISADDMECLASS is false it first starts
 * MainCameraViewWithPager.
 */
package com.jalvefen.Snapit;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.liuguangqiang.swipeback.SwipeBackActivity;
import com.liuguangqiang.swipeback.SwipeBackLayout;
import com.jalvefen.Adapters.Added_Me_Adapter;
import com.jalvefen.Extras.CommonUrls;
import com.jalvefen.Extras.MySingleton;
import com.jalvefen.Pojo.Added_Me_Pojo;
import com.jalvefen.Utils.SessionManager;
import com.jalvefen.Utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Addedme extends SwipeBackActivity {
    LinearLayout emptyLayout_added_me;
    ProgressBar added_me_progressbar;
    ImageView igv_activity_added_me_refresh_icon;
    /**
     * Backing list shared with added_me_adapter; it is only mutated in place (clear and add),
     * never reassigned, so the adapter keeps seeing current data.
     */
    private ArrayList<Added_Me_Pojo> added_me_usernames;
    private Added_Me_Adapter added_me_adapter;
    ListView Listview_added_me;
    private static final String TAG = "Addedme";
    private RelativeLayout rltv_transparent_activity_added_me;
    SessionManager sessionManager;
    /**
     * Endpoint URL is built once per instance by appending the path to CommonUrls.commonUrl.
     */
    private String addedMeAsFriend = CommonUrls.commonUrl + "addedMeAsFriend";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.added_me);

        setDragEdge(SwipeBackLayout.DragEdge.LEFT);
        sessionManager = new SessionManager(Addedme.this);
        // Stores a count of zero in the session as soon as the screen is created.
        sessionManager.setAddeedmeCount(0);
        rltv_transparent_activity_added_me = (RelativeLayout) findViewById(R.id.rltv_transparent_activity_added_me);
        rltv_transparent_activity_added_me.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The session flag picks the exit route: true just closes this screen, false opens
                // the main camera screen before closing. The same branch is repeated in
                // onBackPressed, so changes must be made in both places.
                if (sessionManager.ISADDMECLASS()) {
                    Log.i(TAG, "sessionManager.ISADDMECLASS() if: " + sessionManager.ISADDMECLASS());
                    Addedme.this.finish();
                } else {
                    Log.i(TAG, "sessionManager.ISADDMECLASS() else: " + sessionManager.ISADDMECLASS());
                    sessionManager.setIsADDMECLASS(false);
                    Intent main_camera_intent = new Intent(Addedme.this, MainCameraViewWithPager.class);
                    startActivity(main_camera_intent);
                    Addedme.this.finish();
                }
            }
        });
        Listview_added_me = (ListView) findViewById(R.id.Listview_added_me);
        emptyLayout_added_me = (LinearLayout) findViewById(R.id.emptyLayout_added_me);
        // The ListView shows emptyLayout_added_me on its own whenever the adapter reports no rows,
        // for example right after the list is cleared or when FriendsList comes back empty.
        Listview_added_me.setEmptyView(emptyLayout_added_me);
        added_me_usernames = new ArrayList<Added_Me_Pojo>();
        added_me_adapter = new Added_Me_Adapter(added_me_usernames, Addedme.this);
        Listview_added_me.setAdapter(added_me_adapter);
        added_me_progressbar = (ProgressBar) findViewById(R.id.added_me_progressbar);

        igv_activity_added_me_refresh_icon=(ImageView)findViewById(R.id.igv_activity_added_me_refresh_icon);

        igv_activity_added_me_refresh_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addedMeAsFriend();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the first one right after onCreate, so the initial load
        // and reloads after returning from another screen both go through here.
        addedMeAsFriend();

    }

    private void addedMeAsFriend() {
        // Hides the refresh icon and shows the spinner while the request is pending; every handled
        // response or error path below reverses this.
        igv_activity_added_me_refresh_icon.setVisibility(View.GONE);
        added_me_progressbar.setVisibility(View.VISIBLE);
        JSONObject jsonObject = new JSONObject();
        try {
            // If building the body throws, the request is still sent with whatever fields were
            // added before the failure.
            jsonObject.put("DeviceId", sessionManager.DeviceId());
            jsonObject.put("UserId", sessionManager.isUserId());
            Log.i(TAG, "addedMeAsFriend Request: " + jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, addedMeAsFriend, jsonObject, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject response) {
                Log.i(TAG, "addedMeAsFriend Response: " + response);

                // Clearing before parsing makes a refresh replace the old rows instead of
                // appending to them, and notifying right away keeps the list consistent even if
                // parsing then fails.
                added_me_usernames.clear();
                added_me_adapter.notifyDataSetChanged();
                try {
                    // getString throws JSONException when errorFlag or Message is absent; the
                    // catch below logs it and puts the refresh icon back.
                    String errorFlag = response.getString("errorFlag");
                    String Message = response.getString("Message");

                    // The flag is compared as the string "0"; any other value shows the server's
                    // Message in a toast and leaves the list empty.
                    if (errorFlag.equals("0")) {
                        JSONObject jsonObject_Data = response.getJSONObject("Data");
                        JSONArray jsonarrsnapit_username = jsonObject_Data.getJSONArray("FriendsList");
                        if (jsonarrsnapit_username.length() >= 1) {
                            for (int i1 = 0; i1 < jsonarrsnapit_username.length(); i1++) {
                                JSONObject jsonObject_snapit_users = jsonarrsnapit_username.getJSONObject(i1);
                                // Entries lacking any of the four keys are skipped without notice;
                                // for three entries where one has no isBlocked, two rows are
                                // shown.
                                if (jsonObject_snapit_users.has("UserName") && jsonObject_snapit_users.has("UserId") && jsonObject_snapit_users.has("isFriend") && jsonObject_snapit_users.has("isBlocked")) {
                                    Added_Me_Pojo added_me__pojo = new Added_Me_Pojo();
                                    added_me__pojo.setUserName(jsonObject_snapit_users.getString("UserName"));
                                    added_me__pojo.setUserId(jsonObject_snapit_users.getString("UserId"));
                                    added_me__pojo.setIsFriend(jsonObject_snapit_users.getString("isFriend"));
                                    added_me__pojo.setIsBlocked(jsonObject_snapit_users.getString("isBlocked"));
                                    added_me_usernames.add(added_me__pojo);
                                    if (added_me_adapter != null) {
                                        // The adapter is notified after each added row, so the
                                        // list updates as entries are parsed rather than once at
                                        // the end.
                                        added_me_adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                            igv_activity_added_me_refresh_icon.setVisibility(View.VISIBLE);
                            added_me_progressbar.setVisibility(View.GONE);
                        } else {
                            igv_activity_added_me_refresh_icon.setVisibility(View.VISIBLE);
                            added_me_progressbar.setVisibility(View.GONE);
                        }
                    } else {
                        igv_activity_added_me_refresh_icon.setVisibility(View.VISIBLE);
                        added_me_progressbar.setVisibility(View.GONE);
                        Toast.makeText(Addedme.this, Message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    igv_activity_added_me_refresh_icon.setVisibility(View.VISIBLE);
                    added_me_progressbar.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                igv_activity_added_me_refresh_icon.setVisibility(View.VISIBLE);
                added_me_progressbar.setVisibility(View.GONE);
                // A network or HTTP failure leaves the list empty (it was not cleared here, but no
                // data was added) and shows a popup with the Network_error string.
                Utility.customPopup(Addedme.this,getResources().getString(R.string.Network_error));
            }
        });
        // Timeout of 15000 ms with zero retries, so a slow server sends this POST straight to the
        // error listener and the request is never resent.
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                15000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        MySingleton.getInstance(Addedme.this).addToRequestQueue(mJsonObjectRequest);

    }

    @Override
    public void onBackPressed() {
        // The superclass back handling runs first, then the same exit branch as the overlay tap
        // decides whether the main camera screen is started before finishing.
        super.onBackPressed();
        if (sessionManager.ISADDMECLASS()) {
            Log.i(TAG, "sessionManager.ISADDMECLASS() if: " + sessionManager.ISADDMECLASS());
            Addedme.this.finish();
        } else {
            Log.i(TAG, "sessionManager.ISADDMECLASS() else: " + sessionManager.ISADDMECLASS());
            sessionManager.setIsADDMECLASS(false);
            Intent main_camera_intent = new Intent(Addedme.this, MainCameraViewWithPager.class);
            startActivity(main_camera_intent);
            Addedme.this.finish();
        }
    }

}
