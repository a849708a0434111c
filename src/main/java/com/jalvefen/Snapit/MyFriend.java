/*
 * Shows the user's friends in a sticky-headers list view that can be swiped away from the left
 * edge. Each resume and each tap on the refresh icon posts the device id and user id from
 * SessionManager to the getMyFriends endpoint through a shared Volley queue. The reply is parsed
 * into one list, sorted by user name, and the adapter is told to redraw. While a request is
 * pending the progress bar replaces the refresh icon, and the reply, the parse-error and the
 * network-error paths each swap them back. A text field, shown and hidden by the search icon,
 * filters the adapter's rows.
 */
package com.jalvefen.Snapit;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.liuguangqiang.swipeback.SwipeBackActivity;
import com.liuguangqiang.swipeback.SwipeBackLayout;
import com.jalvefen.Adapters.MyFriend_Adapter;
import com.jalvefen.Extras.CommonUrls;
import com.jalvefen.Extras.MySingleton;
import com.jalvefen.Pojo.MyFriend_Pojo;
import com.jalvefen.Utils.SessionManager;
import com.jalvefen.Utils.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class MyFriend extends SwipeBackActivity
{
    private static final String TAG = "MyFriend";
    /**
     * Endpoint address, made by appending the method name to the shared base URL.
     */
    private String getMyFriends =CommonUrls.commonUrl+"getMyFriends";
    /**
     * Handed to every adapter this activity creates; it is cleared and refilled in place on each
     * response and never replaced.
     */
    private ArrayList<MyFriend_Pojo> my_friend_arraylist;
    StickyListHeadersListView my_friends_stickyList;
    private MyFriend_Adapter my_friend_adapter;
    ProgressBar my_friends_progressbar;
    SessionManager sessionManager;
    ImageView igv_activity_my_friends_refresh_icon,igv_activity_my_friends_search_icon;
    RelativeLayout rltv_below_activity_my_friends,rltv_transparent_activity_my_friends;
    /**
     * True while the search bar is shown; the search icon flips it on each tap.
     */
    private boolean editext_visibility_flag=false;
    EditText editText_my_friend;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_friend);
        // Lets a swipe from the left edge close the screen.
        setDragEdge(SwipeBackLayout.DragEdge.LEFT);
        sessionManager = new SessionManager(MyFriend.this);
        my_friends_progressbar= (ProgressBar) findViewById(R.id.my_friends_progressbar);

        /**
         * Filtering Above Listview
         */
        editText_my_friend= (EditText) findViewById(R.id.editText_my_friend);
        editText_my_friend.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text goes to the adapter's own filter.
                if(s.length()>0){
                    my_friend_adapter.getFilter().filter(s);
                }
                // Emptying the field installs a fresh adapter over the full list instead of
                // filtering with empty text. For example, typing "a" and then deleting it gives
                // length 0 and rebuilds the adapter. Because the field is reassigned, later notify
                // and filter calls go to the new adapter.
                if(s.length()==0){
                    my_friend_adapter = new MyFriend_Adapter(my_friend_arraylist,MyFriend.this);
                    my_friends_stickyList.setAdapter(my_friend_adapter);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        /**
         * Open Search Relativelayout one the layout
         */
        rltv_below_activity_my_friends= (RelativeLayout) findViewById(R.id.rltv_below_activity_my_friends);
        igv_activity_my_friends_search_icon= (ImageView) findViewById(R.id.igv_activity_my_friends_search_icon);
        igv_activity_my_friends_search_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
               // Each tap alternates between showing and hiding the search bar.
               if (editext_visibility_flag==false)
               {
                   rltv_below_activity_my_friends.setVisibility(View.VISIBLE);
                   editext_visibility_flag=true;
               }
                else
                {
                   // Hiding the bar also hides the keyboard, but the text is not cleared, so any
                   // filter already applied stays applied.
                   rltv_below_activity_my_friends.setVisibility(View.GONE);
                   View view = getCurrentFocus();
                   if (view != null)
                   {
                       InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                       imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                   }
                   editext_visibility_flag=false;
               }
            }
        });

        /**
         *Below The Activity Area
         */
        rltv_transparent_activity_my_friends= (RelativeLayout) findViewById(R.id.rltv_transparent_activity_my_friends);
        // A tap on the transparent area hides the keyboard and closes the screen.
        rltv_transparent_activity_my_friends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null)
                {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                finish();
            }
        });

        igv_activity_my_friends_refresh_icon= (ImageView) findViewById(R.id.igv_activity_my_friends_refresh_icon);
        // A manual refresh runs the same request as onResume.
        igv_activity_my_friends_refresh_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                getMyFriends();
            }
        });
        /**
         * Declare arraylist here
         */
        my_friends_stickyList= (StickyListHeadersListView) findViewById(R.id.my_friends_stickyList);
        // The list and adapter exist before onResume first calls getMyFriends, so the first
        // response always has both to fill.
        my_friend_arraylist = new ArrayList<MyFriend_Pojo>();
        my_friend_adapter = new MyFriend_Adapter(my_friend_arraylist,MyFriend.this);
        my_friends_stickyList.setAdapter(my_friend_adapter);


    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Refetches on every resume, covering both the first start and a return from another
        // screen.
        getMyFriends();
    }

    /**
     * Builds the JSON body, sends it as a POST, and rebuilds the friend list from the reply. The
     * result arrives asynchronously in one of the two listeners below.
     */
    private void getMyFriends()
    {
        JSONObject jsonObject = new JSONObject();
        my_friends_progressbar.setVisibility(View.VISIBLE);
        // The icon is hidden so it cannot be tapped again until the reply or an error brings it
        // back.
        igv_activity_my_friends_refresh_icon.setVisibility(View.GONE);
        // A failure here is only logged; the request is still sent with whatever fields were
        // already put.
        try
        {
            jsonObject.put("DeviceId", sessionManager.DeviceId());
            jsonObject.put("UserId", sessionManager.isUserId());
            Log.i(TAG, "getMyFriends Request: " + jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, getMyFriends, jsonObject,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        Log.i(TAG, "getMyFriends Response: " + response);
                        // Cleared before parsing, so a reply that fails to parse or has a nonzero
                        // errorFlag leaves the list empty, on screen too.
                        my_friend_arraylist.clear();
                        my_friend_adapter.notifyDataSetChanged();
                        try
                        {
                            String errorFlag = response.getString("errorFlag");
                            String Message = response.getString("Message");
                            // An errorFlag of "0" means success; any other value shows the
                            // server's Message as a toast and leaves the list empty.
                            if (errorFlag.equals("0"))
                            {
                                JSONObject jsonObject_myfriend = response.getJSONObject("Data");
                                JSONArray jsonarrsnapit_myfriend=jsonObject_myfriend.getJSONArray("FriendsList");
                                // An empty FriendsList only resets the progress bar and refresh
                                // icon; the list was emptied on screen above.
                                if (jsonarrsnapit_myfriend.length()>=1)
                                {
                                    for(int i=0;i< jsonarrsnapit_myfriend.length();i++)
                                    {
                                        JSONObject jsonObject_snapit_friends=jsonarrsnapit_myfriend.getJSONObject(i);
                                        // Entries missing either UserName or UserId are skipped
                                        // silently.
                                        if (jsonObject_snapit_friends.has("UserName")&& jsonObject_snapit_friends.has("UserId"))
                                        {
                                            MyFriend_Pojo my_friend_pojo = new MyFriend_Pojo();
                                            my_friend_pojo.setUserName(jsonObject_snapit_friends.getString("UserName"));
                                            my_friend_pojo.setUserId(jsonObject_snapit_friends.getString("UserId"));
                                            my_friend_arraylist.add(my_friend_pojo);
                                            /**
                                             * for arranging members in Alphabatical order
                                             */
                                            Collections.sort(my_friend_arraylist, new Comparator<MyFriend_Pojo>() {
                                                @Override
                                                public int compare(MyFriend_Pojo v1, MyFriend_Pojo v2) {
                                                    return v1.getUserName().compareTo(v2.getUserName());
                                                }
                                            });
                                            // The adapter is refreshed once per added friend, not
                                            // once at the end.
                                            if (my_friend_adapter != null) {
                                                my_friend_adapter.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                    // Reached after the whole array has been read, whether or not
                                    // any entry was kept.
                                    my_friends_progressbar.setVisibility(View.GONE);
                                    igv_activity_my_friends_refresh_icon.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    my_friends_progressbar.setVisibility(View.GONE);
                                    igv_activity_my_friends_refresh_icon.setVisibility(View.VISIBLE);

                                }
                            }
                            else
                            {
                                my_friends_progressbar.setVisibility(View.GONE);
                                igv_activity_my_friends_refresh_icon.setVisibility(View.VISIBLE);

                                Toast.makeText(MyFriend.this, Message, Toast.LENGTH_SHORT).show();
                            }
                        }
                        catch (JSONException e)
                        {
                            // If a missing key or a bad entry throws partway through, friends
                            // added before the failing entry stay in the list.
                            e.printStackTrace();
                            my_friends_progressbar.setVisibility(View.GONE);
                            igv_activity_my_friends_refresh_icon.setVisibility(View.VISIBLE);
                        }
                        // A search in progress is run again on the new list, so its rows are
                        // this list's friends.
                        my_friend_adapter.getFilter().filter(editText_my_friend.getText());
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                my_friends_progressbar.setVisibility(View.GONE);
                igv_activity_my_friends_refresh_icon.setVisibility(View.VISIBLE);

                // Covers timeouts and connection failures. Because only onResponse clears the
                // list, the friends from the last good reply stay on screen.
                Utility.customPopup(MyFriend.this, getResources().getString(R.string.Network_error));
            }
        });
        // Adding request to volley request queue
        int socketTimeout = 15000;//15 seconds
        // A 15-second timeout with zero retries gives the request a single attempt before the
        // error listener runs, so the backoff multiplier never takes effect.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        mJsonObjectRequest.setRetryPolicy(policy);
        // The request joins the app-wide queue held by MySingleton, which delivers both listeners
        // back on the main thread.
        MySingleton.getInstance(MyFriend.this).addToRequestQueue(mJsonObjectRequest);
    }

    /**
     * Hides the keyboard if some view still has focus, then finishes the screen.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        View view = getCurrentFocus();
        if (view != null)
        {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        finish();
    }
}
