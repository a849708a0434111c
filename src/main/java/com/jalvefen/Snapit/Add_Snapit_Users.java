/*
 * Searches users by name as the user types and lists the matches in a swipe-back screen. Each edit
 * that leaves the box non-empty hides the header (own username, logo and caption), shows the list
 * and posts the text to the searchByUsername endpoint; clearing the box brings the header back and
 * hides the list. A new search cancels the one before it, and each reply replaces the list
 * contents in place before the adapter is told to redraw.
 */
package com.jalvefen.Snapit;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.jalvefen.Adapters.Add_Snapit_Users_Adapter;
import com.jalvefen.Extras.CommonUrls;
import com.jalvefen.Extras.MySingleton;
import com.jalvefen.Pojo.Add_Snapit_Users_Pojo;
import com.jalvefen.Utils.SessionManager;
import com.jalvefen.Utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Add_Snapit_Users extends SwipeBackActivity {
    private static final String TAG = "Add_Snapit_Users";
    EditText editText_add_snapituser;
    ListView Listview_add_sanpit_user;
    ProgressBar add_snapit_user_progressbar;
    RelativeLayout rltv_transparent_add_snapit_user;
    SessionManager sessionManager;
    TextView snapit_username_textview,snapit_username_textview_below,snapit_empty_textview;
    ImageView snapit_logo_imageview;
    /**
     * Endpoint built from the shared base URL.
     */
    private String searchByUsername = CommonUrls.commonUrl+"searchByUsername";
    private ArrayList<Add_Snapit_Users_Pojo> add_snapit_usernames;
    private Add_Snapit_Users_Adapter add_snapit_user_adapter;
    /**
     * Holds the latest search request so the next search can cancel it; it is set only in
     * searchByUsername.
     */
    private JsonObjectRequest searchByUsername_request;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_snapit_users);
        setDragEdge(SwipeBackLayout.DragEdge.LEFT);
        sessionManager = new SessionManager(this);
        rltv_transparent_add_snapit_user = (RelativeLayout) findViewById(R.id.rltv_transparent_add_snapit_user);
        rltv_transparent_add_snapit_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        add_snapit_user_progressbar = (ProgressBar) findViewById(R.id.add_snapit_user_progressbar);
        Listview_add_sanpit_user = (ListView) findViewById(R.id.Listview_add_snapit_user);
        // Starts hidden: the header views show until the first character is typed.
        Listview_add_sanpit_user.setVisibility(View.GONE);
        add_snapit_usernames = new ArrayList<Add_Snapit_Users_Pojo>();
        add_snapit_user_adapter = new Add_Snapit_Users_Adapter(add_snapit_usernames,this);
        Listview_add_sanpit_user.setAdapter(add_snapit_user_adapter);
        snapit_username_textview = (TextView) findViewById(R.id.snapit_username_textview);
        snapit_username_textview.setVisibility(View.VISIBLE);
        snapit_logo_imageview = (ImageView) findViewById(R.id.snapit_logo_imageview);
        snapit_logo_imageview.setVisibility(View.VISIBLE);
        snapit_username_textview_below = (TextView) findViewById(R.id.snapit_username_textview_below);
        snapit_username_textview_below.setVisibility(View.VISIBLE);
        snapit_empty_textview = (TextView) findViewById(R.id.snapit_empty_textview);
        // The user's own name fills the header only when the session has one; otherwise the text
        // from the layout stays.
        if(sessionManager.isUsername()!= null){
            snapit_username_textview.setText(sessionManager.isUsername());
        }
        editText_add_snapituser = (EditText) findViewById(R.id.editText_add_snapituser);
        editText_add_snapituser.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }
            @Override
            public void afterTextChanged(Editable editable) {
                // afterTextChanged fires on every edit, so typing "abc" sends three searches, for
                // "a", "ab" and "abc", and the cancel in searchByUsername keeps only the last.
                if(editText_add_snapituser.getText().toString().length()>0){
                    snapit_username_textview.setVisibility(View.GONE);
                    snapit_username_textview_below.setVisibility(View.GONE);
                    snapit_empty_textview.setVisibility(View.GONE);
                    snapit_logo_imageview.setVisibility(View.GONE);
                    Listview_add_sanpit_user.setVisibility(View.VISIBLE);
                    searchByUsername(editText_add_snapituser.getText().toString());
                }else {
                    snapit_username_textview.setVisibility(View.VISIBLE);
                    snapit_username_textview_below.setVisibility(View.VISIBLE);
                    snapit_logo_imageview.setVisibility(View.VISIBLE);
                    snapit_empty_textview.setVisibility(View.GONE);
                    Listview_add_sanpit_user.setVisibility(View.GONE);
                }
            }
        });
    }
    private void searchByUsername(String SearchName) {
        // The bar is hidden again on each reply and error path below.
        add_snapit_user_progressbar.setVisibility(View.VISIBLE);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("DeviceId",sessionManager.DeviceId());
            jsonObject.put("UserId",sessionManager.isUserId());
            // Index is always sent as "0", and SearchName carries the box text exactly as typed,
            // untrimmed.
            jsonObject.put("Index" ,"0");
            jsonObject.put("SearchName",SearchName);
        }catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST,searchByUsername,jsonObject,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The previous results are cleared before parsing, so any failure below leaves the
                // list empty.
                add_snapit_usernames.clear();
                add_snapit_user_adapter.notifyDataSetChanged();
                try {
                    String errorFlag = response.getString("errorFlag");
                    String Message   = response.getString("Message");
                    // Only errorFlag "0" counts as success; any other value toasts the server's
                    // Message and leaves the list empty.
                    if(errorFlag.equals("0")){
                        add_snapit_user_progressbar.setVisibility(View.GONE);
                        snapit_empty_textview.setVisibility(View.GONE);
                        JSONArray jsonarrsnapit_username = response.getJSONArray("data");
                        // The empty text shows only when data has no entries at all; if entries
                        // exist but every one lacks a required key, the list stays empty and the
                        // empty text stays hidden.
                        if(jsonarrsnapit_username.length() >= 1){
                            for(int i =0; i<jsonarrsnapit_username.length(); i++){
                                JSONObject jsonObject_snapit_users = jsonarrsnapit_username.getJSONObject(i);
                                // All four keys must be present or the entry is skipped; this list
                                // carries no Distance value.
                                if(jsonObject_snapit_users.has("Username")&& jsonObject_snapit_users.has("Userid")&& jsonObject_snapit_users.has("isFriend")&& jsonObject_snapit_users.has("isBlocked")){
                                    Add_Snapit_Users_Pojo add_snapit_users_pojo = new Add_Snapit_Users_Pojo();
                                    add_snapit_users_pojo.setUsername(jsonObject_snapit_users.getString("Username"));
                                    add_snapit_users_pojo.setUserid(jsonObject_snapit_users.getString("Userid"));
                                    add_snapit_users_pojo.setIsFriend(jsonObject_snapit_users.getString("isFriend"));
                                    add_snapit_users_pojo.setIsBlocked(jsonObject_snapit_users.getString("isBlocked"));
                                    add_snapit_usernames.add(add_snapit_users_pojo);
                                    if(add_snapit_user_adapter != null){
                                        add_snapit_user_adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }else {
                            snapit_empty_textview.setVisibility(View.VISIBLE);
                        }
                    }else {
                        add_snapit_user_progressbar.setVisibility(View.GONE);
                        snapit_empty_textview.setVisibility(View.GONE);
                        Toast.makeText(Add_Snapit_Users.this,Message,Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    // A missing key or malformed body hides the bar, but the empty text keeps
                    // whatever visibility it had when the exception was thrown.
                    e.printStackTrace();
                    add_snapit_user_progressbar.setVisibility(View.GONE);
                }


            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                add_snapit_user_progressbar.setVisibility(View.GONE);
                snapit_empty_textview.setVisibility(View.GONE);
                // Any failure, including the timeout set below, shows the generic network error
                // popup.
                Utility.customPopup(Add_Snapit_Users.this,getResources().getString(R.string.Network_error));
            }
        });
        // 15-second timeout and zero retries, so each keystroke's search is attempted only once.
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000,0,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The search still in flight is cancelled, so an answer for older text never replaces
        // this one.
        if (searchByUsername_request != null) {
            searchByUsername_request.cancel();
        }
        // Stored after the cancel, so the field always refers to the request being queued now.
        searchByUsername_request = mJsonObjectRequest;
        MySingleton.getInstance(Add_Snapit_Users.this).addToRequestQueue(mJsonObjectRequest);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
