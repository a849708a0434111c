/*
 * Shows eleven choices from 0 to 10 seconds, checks the one passed in through the intent, and
 * posts a newly tapped choice to the settings endpoint. The row position itself is the value sent,
 * since row n reads "n Second(s)". A non-cancelable progress dialog covers the request. On success
 * the choice is stored in the session and the screen closes; otherwise it stays open for another
 * pick. The screen also closes by swiping from the left edge, tapping the backdrop, or pressing
 * back.
 */
package com.jalvefen.Snapit;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.liuguangqiang.swipeback.SwipeBackActivity;
import com.liuguangqiang.swipeback.SwipeBackLayout;
import com.jalvefen.Extras.CommonUrls;
import com.jalvefen.Extras.MySingleton;
import com.jalvefen.Utils.SessionManager;
import com.jalvefen.Utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfDestructionTimeout extends SwipeBackActivity {

    private static final String TAG = "SelfDestructionTimeout";
    /**
     * Endpoint posted to by updateSettings(), appended to the shared base URL.
     */
    private String updateSettings = CommonUrls.commonUrl + "updateSettings";

    ProgressDialog progress_selfDestructionTimeout;

    /**
     * ReceivePhotoFrom is never changed here. It is only forwarded so the request carries both
     * settings together.
     */
    String DestructingTimer, ReceivePhotoFrom;
    SessionManager sessionManager;
    /**
     * Index equals the number of seconds. For example, position 3 is "3 Seconds", and that 3 is
     * what the server receives.
     */
    String[] time_filters = {"0 Second", "1 Second", "2 Seconds", "3 Seconds", "4 Seconds", "5 Seconds", "6 Seconds", "7 Seconds", "8 Seconds", "9 Seconds", "10 Seconds"};
    /**
     * Boxed so it can stay null when parsing fails. A null value skips the initial check below.
     */
    Integer DestructingTimer_interger;

    RelativeLayout rltv_transparent_self_destruction_timeout;
    ListView Listview_self_destruction_timeout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.self_destruction_timeout);

        progress_selfDestructionTimeout = new ProgressDialog(this);
        progress_selfDestructionTimeout.setMessage(getResources().getString(R.string.loading));
        // Non-cancelable, so the user cannot dismiss it while a request is pending; only the
        // callbacks close it.
        progress_selfDestructionTimeout.setCancelable(false);

        sessionManager = new SessionManager(this);

        // Either extra may be missing; each then stays null.
        DestructingTimer = getIntent().getStringExtra("DestructingTimer");
        ReceivePhotoFrom = getIntent().getStringExtra("ReceivePhotoFrom");

        Log.i(TAG, "DestructingTimer self_destruction Screen: " + DestructingTimer);

        // Swiping from the left edge drags the screen away and closes it.
        setDragEdge(SwipeBackLayout.DragEdge.LEFT);

        try {
            // If the extra is missing or not numeric, this stays null and no row is checked.
            DestructingTimer_interger = Integer.parseInt(DestructingTimer);
        }catch (NumberFormatException nfe){
            Log.i(TAG, "NumberFormatException: "+nfe);
        }

        rltv_transparent_self_destruction_timeout = (RelativeLayout) findViewById(R.id.rltv_transparent_self_destruction_timeout);
        // Tapping the transparent backdrop closes the screen without saving.
        rltv_transparent_self_destruction_timeout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Listview_self_destruction_timeout = (ListView) findViewById(R.id.Listview_self_destruction_timeout);

        // The checked-row layout draws the tick used to mark the current timer.
        ArrayAdapter<String> time_adapter = new ArrayAdapter<String>(this , android.R.layout.simple_list_item_checked, time_filters);
        Listview_self_destruction_timeout.setAdapter(time_adapter);
        if (DestructingTimer_interger != null) {
            // The incoming value is used directly as a row index. For example, "5" checks "5
            // Seconds".
            Listview_self_destruction_timeout.setItemChecked(DestructingTimer_interger,true);
        }
        Listview_self_destruction_timeout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // All eleven positions send their own index. Only position 0 also sets its check
                // explicitly before sending.
                if (position == 0) {
                    Listview_self_destruction_timeout.setItemChecked(position,true);
                    updateSettings(position);
                } else if (position == 1) {
                    updateSettings(position);
                } else if (position == 2) {
                    updateSettings(position);
                } else if (position == 3) {
                    updateSettings(position);
                } else if (position == 4) {
                    updateSettings(position);
                } else if (position == 5) {
                    updateSettings(position);
                } else if (position == 6) {
                    updateSettings(position);
                } else if (position == 7) {
                    updateSettings(position);
                } else if (position == 8) {
                    updateSettings(position);
                } else if (position == 9) {
                    updateSettings(position);
                } else if (position == 10) {
                    updateSettings(position);
                }
            }
        });
    }



    /**
     * Shows the dialog, posts the chosen timer with device id, user id and the unchanged
     * ReceivePhotoFrom, and every callback path dismisses the dialog.
     */
    private void updateSettings(final int time_position_selected) {

        progress_selfDestructionTimeout.show();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("DeviceId", sessionManager.DeviceId());
            jsonObject.put("UserId", sessionManager.isUserId());
            // Sent as an integer, not the row label text.
            jsonObject.put("DestructingTimer", time_position_selected);
            jsonObject.put("ReceivePhotoFrom", ReceivePhotoFrom);
            Log.i(TAG, "updateSettings: " + jsonObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, updateSettings, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Log.i(TAG, "updateSettings: " + response);

                try {
                    String errorFlag = response.getString("errorFlag");
                    String Message = response.getString("Message");
                    // errorFlag "0" means success. Any other value is a rejection shown through
                    // the server's Message.
                    if (errorFlag.equals("0")) {
                        if (progress_selfDestructionTimeout != null) {
                            progress_selfDestructionTimeout.dismiss();
                            progress_selfDestructionTimeout.cancel();
                        }
                        // Saved as a string, for example "7", so other screens can read the new
                        // timer without another request.
                        sessionManager.setnumber_picker_text(String.valueOf(time_position_selected));
                        Toast.makeText(SelfDestructionTimeout.this, Message, Toast.LENGTH_SHORT).show();
                        finish();

                    } else {
                        if (progress_selfDestructionTimeout != null) {
                            progress_selfDestructionTimeout.dismiss();
                            progress_selfDestructionTimeout.cancel();
                        }
                        Toast.makeText(SelfDestructionTimeout.this, Message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed response only closes the dialog and shows no message to the
                    // user.
                    e.printStackTrace();
                    if (progress_selfDestructionTimeout != null) {
                        progress_selfDestructionTimeout.dismiss();
                        progress_selfDestructionTimeout.cancel();
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                if (progress_selfDestructionTimeout != null) {
                    progress_selfDestructionTimeout.dismiss();
                    progress_selfDestructionTimeout.cancel();
                }
                Utility.customPopup(SelfDestructionTimeout.this, "Network error");
            }
        });
        // 15-second timeout with no retries, so a timeout goes straight to the error listener.
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Access the RequestQueue through your singleton class.
        MySingleton.getInstance(SelfDestructionTimeout.this).addToRequestQueue(mJsonObjectRequest);
    }
    /**
     * The super call already finishes the activity, so nothing is saved when leaving this way.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }

}
