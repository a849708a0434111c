/*
 * Shows the signed-in user's blocked users in a list that the user can dismiss by swiping from the
 * left edge or tapping a transparent area. Each time the screen resumes, a new list and adapter
 * are bound and one POST request is sent with the session's device and user ids. The response
 * callback fills the shared list and toggles the progress bar and the empty-state text. Errors are
 * shown as a toast carrying the server message or as a network-error popup.
 */
package com.jalvefen.Snapit;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.jalvefen.Adapters.BlockedUsers_Adapter;
import com.jalvefen.Extras.CommonUrls;
import com.jalvefen.Extras.MySingleton;
import com.jalvefen.Pojo.BlockedUsers_Pojo;
import com.jalvefen.Utils.SessionManager;
import com.jalvefen.Utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlockedUsers extends SwipeBackActivity {

    private ArrayList<BlockedUsers_Pojo> blockedUsers_arraylist;
    private BlockedUsers_Adapter blockedUsers_adapter;
    SessionManager sessionManager;
    /**
     * Endpoint is built once per instance by appending the action name to the shared base URL.
     */
    private String getBlockedUsers = CommonUrls.commonUrl + "getBlockedUsers";

    RelativeLayout rltv_transparent_blocked_users;
    ProgressBar blocked_users_progressbar;
    TextView snapit_blocked_users_textview;
    private static final String TAG = BlockedUsers.class.getSimpleName();
    ListView Listview_blocked_users;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blocked_users);

        setDragEdge(SwipeBackLayout.DragEdge.LEFT);
        // Session Manager
        sessionManager = new SessionManager(this);

        rltv_transparent_blocked_users=(RelativeLayout)findViewById(R.id.rltv_transparent_blocked_users);
        blocked_users_progressbar=(ProgressBar)findViewById(R.id.blocked_users_progressbar);
        snapit_blocked_users_textview=(TextView)findViewById(R.id.snapit_blocked_users_textview);
        Listview_blocked_users=(ListView)findViewById(R.id.Listview_blocked_users);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new list and adapter are created on every resume, so returning to the screen refetches
        // and never shows stale or duplicated rows. The click listener below is also re-registered
        // each time, replacing the previous one.
        blockedUsers_arraylist = new ArrayList<>();
        blockedUsers_adapter = new BlockedUsers_Adapter(blockedUsers_arraylist, this);
        Listview_blocked_users.setAdapter(blockedUsers_adapter);
        getBlockedUsers();
        rltv_transparent_blocked_users.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Sends the request asynchronously and returns at once; the list, progress bar and empty text
     * are only updated later in the callbacks.
     */
    private void getBlockedUsers() {
        blocked_users_progressbar.setVisibility(View.VISIBLE);
        JSONObject jsonObject = new JSONObject();
        try {
            // If building the body throws, the request is still sent with whatever fields were put
            // before the failure.
            jsonObject.put("DeviceId", sessionManager.DeviceId());
            jsonObject.put("UserId", sessionManager.isUserId());
            Log.i(TAG, "getBlockedUsers Request: " +jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, getBlockedUsers, jsonObject,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        Log.i(TAG, "getBlockedUsers Response: " + response);
                        // Clearing first makes each response replace the list contents rather than
                        // append to them.
                        blockedUsers_arraylist.clear();

                        try {
                            // Both keys are read before the flag is checked, so a response without
                            // "Message" fails into the catch block even when the call succeeded.
                            String errorFlag = response.getString("errorFlag");
                            String Message = response.getString("Message");
                            // Only the string "0" counts as success; any other flag value goes to
                            // the toast branch.
                            if (errorFlag.equals("0")) {

                                blocked_users_progressbar.setVisibility(View.GONE);
                                snapit_blocked_users_textview.setVisibility(View.GONE);
                                JSONObject jsonobject_snapit_blocked_data = response.getJSONObject("Data");
                                JSONArray jsonarrsnapit_blockedUsers = jsonobject_snapit_blocked_data.getJSONArray("BlockedUsers");
                                // An empty array shows the empty-state text; a non-empty array
                                // where every entry lacks a field leaves both the list and that
                                // text hidden.
                                if (jsonarrsnapit_blockedUsers.length() >= 1) {
                                    for (int i = 0; i < jsonarrsnapit_blockedUsers.length(); i++) {
                                        JSONObject jsonObject_snapit_blockedusers = jsonarrsnapit_blockedUsers.getJSONObject(i);

                                        // Entries missing either UserName or UserId are skipped
                                        // silently, so the list can be shorter than the array.
                                        if (jsonObject_snapit_blockedusers.has("UserName") && jsonObject_snapit_blockedusers.has("UserId")) {

                                            BlockedUsers_Pojo blocked_users_pojo = new BlockedUsers_Pojo();
                                            blocked_users_pojo.setUserName(jsonObject_snapit_blockedusers.getString("UserName"));
                                            blocked_users_pojo.setUserId(jsonObject_snapit_blockedusers.getString("UserId"));
                                            blockedUsers_arraylist.add(blocked_users_pojo);

                                            // The adapter is told about the change after each
                                            // added row rather than once after the loop.
                                            if (blockedUsers_adapter != null) {
                                                blockedUsers_adapter.notifyDataSetChanged();
                                            }
                                        }

                                    }
                                } else {
                                    blocked_users_progressbar.setVisibility(View.GONE);
                                    snapit_blocked_users_textview.setVisibility(View.VISIBLE);

                                }

                            } else {
                                blocked_users_progressbar.setVisibility(View.GONE);
                                snapit_blocked_users_textview.setVisibility(View.GONE);
                                Toast.makeText(BlockedUsers.this, Message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // On malformed JSON only the spinner is hidden; the empty-state text
                            // keeps whatever visibility it had and no message is shown.
                            blocked_users_progressbar.setVisibility(View.GONE);
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Hides the empty-state text too, so a network failure is not mistaken for an
                // empty block list.
                blocked_users_progressbar.setVisibility(View.GONE);
                snapit_blocked_users_textview.setVisibility(View.GONE);
                Utility.customPopup(BlockedUsers.this, getResources().getString(R.string.Network_error));

            }
        });
        // 15000 ms timeout with zero retries: the request is tried once and fails after 15 seconds
        // without a reply.
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the app-wide Volley queue obtained from the shared singleton.
        MySingleton.getInstance(BlockedUsers.this).addToRequestQueue(mJsonObjectRequest);

    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }
}
