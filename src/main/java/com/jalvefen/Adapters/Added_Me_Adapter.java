/*
 * Backs a list of users who added the current user, drawing each row as a name with a plus icon
 * when getIsFriend is "0" and a tick icon otherwise. getView inflates a row once, keeps its views
 * in a ViewHolder and wires click listeners that read the row position from the icon's tag, which
 * every bind resets. A plus tap POSTs to the addFriend endpoint and a tick tap to removeFriend,
 * both sending the session's device and user ids with the row's user id through the shared Volley
 * queue. The reply updates the row's icons and the item's isFriend value, then
 * notifyDataSetChanged rebinds every visible row from the list.
 */
package com.jalvefen.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jalvefen.Extras.CommonUrls;
import com.jalvefen.Extras.MySingleton;
import com.jalvefen.Pojo.Added_Me_Pojo;
import com.jalvefen.Snapit.R;
import com.jalvefen.Utils.SessionManager;
import com.jalvefen.Utils.Utility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Added_Me_Adapter extends BaseAdapter
{
    private static final String TAG = "Added_Me_Adapter";
    /**
     * Endpoint URLs are built once per adapter by appending the action name to the shared base
     * URL.
     */
    private String addFriend = CommonUrls.commonUrl+"addFriend";
    private String removeFriend = CommonUrls.commonUrl+"removeFriend";
    /**
     * The caller's list itself is kept, not a copy, so a change made to it by either side shows on
     * the next rebind; its indexes are the row positions that getView and the click listeners use.
     */
    private ArrayList<Added_Me_Pojo> added_me_usernames;
    private Context context;
    /**
     * Supplies the DeviceId and UserId sent with every add or remove request.
     */
    SessionManager sessionManager;

    public Added_Me_Adapter(ArrayList<Added_Me_Pojo> added_me_usernames, Context context)
    {
        this.added_me_usernames=added_me_usernames;
        this.context=context;
        // One SessionManager is built from the given context here and reused for every request
        // this adapter sends.
        sessionManager=new SessionManager(context);
    }

    @Override
    public int getCount() {
        return added_me_usernames.size();
    }

    @Override
    public Object getItem(int position) {
        return added_me_usernames.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the row slot rather than the user when
        // the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // Declared final so both click listeners below can reach this row's views from inside
        // their anonymous classes.
        final ViewHolder holder;
        // A null convertView means the list has no row to recycle, so a new one is inflated and
        // given its holder and listeners exactly once; recycled rows reuse both.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.addressbook_adapter, null);
            holder = new ViewHolder();
            holder.address_book_adapter_textview = (TextView) convertView.findViewById(R.id.address_book_adapter_textview);
            holder.address_book_adapter_plus_icon = (ImageView) convertView.findViewById(R.id.address_book_adapter_plus_icon);
            holder.address_book_adapter_tick_icon = (ImageView) convertView.findViewById(R.id.address_book_adapter_tick_icon);
            holder.address_book_adapter_progressbar = (ProgressBar) convertView.findViewById(R.id.address_book_adapter_progressbar);


            // The listener is attached once per inflated view, but that view may show many
            // positions over time, so it never captures position and instead reads the tag that
            // the latest bind stored.
            holder.address_book_adapter_plus_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The tag holds the Integer set by setTag(position) below; for example, after
                    // this view is recycled from row 2 to row 9 the tag reads 9.
                    int position_clicked= (int) view.getTag();
                    Log.i(TAG, "position_clicked of plus icon"+position_clicked);
                    Log.i(TAG, "userID of Clicked Plus Icon"+added_me_usernames.get(position_clicked).getUserId());
                    // Held as a final reference so the response callback updates this same user
                    // object.
                    final Added_Me_Pojo user = added_me_usernames.get(position_clicked);

                    // The spinner replaces both icons while the request is in flight, which also
                    // stops a second tap from sending a duplicate request until the row is bound
                    // anew.
                    holder.address_book_adapter_progressbar.setVisibility(View.VISIBLE);
                    holder.address_book_adapter_plus_icon.setVisibility(View.GONE);
                    holder.address_book_adapter_tick_icon.setVisibility(View.GONE);

                    // If a put throws, the trace is printed and the request is still sent with the
                    // keys added before it.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("DeviceId", sessionManager.DeviceId());
                        jsonObject.put("UserId", sessionManager.isUserId());
                        jsonObject.put("FriendUserId", added_me_usernames.get(position_clicked).getUserId());
                        Log.i(TAG, "addFriend Request: " + jsonObject);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    final JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(
                            Request.Method.POST,
                            addFriend, jsonObject, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {

                            Log.i(TAG, "addFriend Response: " + jsonObject);

                            try {

                                String errorFlag = jsonObject.getString("errorFlag");
                                String Message = jsonObject.getString("Message");

                                // Only the string "0" counts as success; any other errorFlag
                                // leaves isFriend unchanged, restores the plus icon and shows the
                                // server's Message.
                                if(errorFlag.equals("0"))
                                {
                                    holder.address_book_adapter_progressbar.setVisibility(View.GONE);
                                    holder.address_book_adapter_plus_icon.setVisibility(View.GONE);
                                    // The backing list item keeps the new isFriend value too, so a
                                    // rebind from getView shows the same state.
                                    holder.address_book_adapter_tick_icon.setVisibility(View.VISIBLE);
                                    user.setIsFriend("1");

                                }
                                else {
                                    holder.address_book_adapter_progressbar.setVisibility(View.GONE);
                                    holder.address_book_adapter_plus_icon.setVisibility(View.VISIBLE);
                                    holder.address_book_adapter_tick_icon.setVisibility(View.GONE);

                                    Toast.makeText(context, Message, Toast.LENGTH_SHORT).show();
                                }
                                // The rows are bound again from the list, so a row recycled for
                                // another user while the request ran shows that user's state.
                                notifyDataSetChanged();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {

                            // A Volley failure, such as hitting the timeout set below, restores
                            // the plus icon, leaves isFriend unchanged and shows the network-error
                            // string in a popup.
                            holder.address_book_adapter_progressbar.setVisibility(View.GONE);
                            holder.address_book_adapter_plus_icon.setVisibility(View.VISIBLE);
                            holder.address_book_adapter_tick_icon.setVisibility(View.GONE);
                            Utility.customPopup(context, context.getResources().getString(R.string.Network_error));
                            notifyDataSetChanged();
                        }
                    });

                    // A single attempt with a 15000 ms timeout; with zero retries the backoff
                    // multiplier never comes into play.
                    mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    // Requests go through the app-wide queue held by MySingleton, and Volley
                    // delivers the listener callbacks on the main thread, so they may change views
                    // directly.
                    MySingleton.getInstance(context).addToRequestQueue(mJsonObjectRequest);

                }
            });

            // Mirrors the plus listener but posts to removeFriend: success flips the item back to
            // "0" and shows the plus icon, while a server error or network failure shows the tick
            // again.
            holder.address_book_adapter_tick_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    int position_clicked= (int) view.getTag();
                    Log.i(TAG, "position_clicked of tick icon"+position_clicked);
                    Log.i(TAG, "userID of Clicked tick Icon"+added_me_usernames.get(position_clicked).getUserId());
                    final Added_Me_Pojo user = added_me_usernames.get(position_clicked);

                    holder.address_book_adapter_progressbar.setVisibility(View.VISIBLE);
                    holder.address_book_adapter_plus_icon.setVisibility(View.GONE);
                    holder.address_book_adapter_tick_icon.setVisibility(View.GONE);

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("DeviceId", sessionManager.DeviceId());
                        jsonObject.put("UserId", sessionManager.isUserId());
                        jsonObject.put("FriendUserId", added_me_usernames.get(position_clicked).getUserId());
                        Log.i(TAG, "addFriend Request: " + jsonObject);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(
                            Request.Method.POST,
                            removeFriend, jsonObject, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {

                            Log.i(TAG, "addFriend Response: " + jsonObject);

                            try {

                                String errorFlag = jsonObject.getString("errorFlag");
                                String Message = jsonObject.getString("Message");

                                if(errorFlag.equals("0"))
                                {
                                    holder.address_book_adapter_progressbar.setVisibility(View.GONE);
                                    holder.address_book_adapter_plus_icon.setVisibility(View.VISIBLE);
                                    holder.address_book_adapter_tick_icon.setVisibility(View.GONE);
                                    user.setIsFriend("0");
                                }
                                else {
                                    holder.address_book_adapter_progressbar.setVisibility(View.GONE);
                                    holder.address_book_adapter_plus_icon.setVisibility(View.GONE);
                                    holder.address_book_adapter_tick_icon.setVisibility(View.VISIBLE);
                                    Toast.makeText(context, Message, Toast.LENGTH_SHORT).show();

                                }
                                notifyDataSetChanged();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {

                            holder.address_book_adapter_progressbar.setVisibility(View.GONE);
                            holder.address_book_adapter_plus_icon.setVisibility(View.GONE);
                            holder.address_book_adapter_tick_icon.setVisibility(View.VISIBLE);
                            Utility.customPopup(context, context.getResources().getString(R.string.Network_error));
                            notifyDataSetChanged();
                        }
                    });

                    mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    MySingleton.getInstance(context).addToRequestQueue(mJsonObjectRequest);
                }
            });

            // The holder rides on the row view so the else branch can recover its child views
            // without another findViewById.
            convertView.setTag(holder);

        }
        else {
            holder=(ViewHolder)convertView.getTag();
        }

        // Recycled views keep earlier visibility states, so the spinner and both icons are set
        // explicitly on every bind.
        holder.address_book_adapter_textview.setText(added_me_usernames.get(position).getUserName());
        holder.address_book_adapter_progressbar.setVisibility(View.GONE);

        // Only "0" shows the plus icon; every other value, including the "1" set after a
        // successful add, shows the tick.
        if(added_me_usernames.get(position).getIsFriend().equals("0"))
        {
            holder.address_book_adapter_plus_icon.setVisibility(View.VISIBLE);
            holder.address_book_adapter_tick_icon.setVisibility(View.GONE);
        }
        else {
            holder.address_book_adapter_plus_icon.setVisibility(View.GONE);
            holder.address_book_adapter_tick_icon.setVisibility(View.VISIBLE);
        }

        // These tags are what the click listeners read, so they must be refreshed on every bind,
        // not only when the row is inflated.
        holder.address_book_adapter_plus_icon.setTag(position);
        holder.address_book_adapter_tick_icon.setTag(position);

        return convertView;
    }

    /**
     * Caches one row's child views; there is one instance per inflated row, stored as that row's
     * tag.
     */
    static class ViewHolder
    {
        TextView address_book_adapter_textview;
        ImageView address_book_adapter_plus_icon,address_book_adapter_tick_icon;
        ProgressBar address_book_adapter_progressbar;

    }
}
