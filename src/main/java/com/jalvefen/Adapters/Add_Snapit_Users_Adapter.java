/*
 * Drives a list of registered users in which each row shows a username and either a plus icon, for
 * someone not yet a friend, or a tick icon for a friend. getView inflates each row view once,
 * attaches click listeners to both icons, and on every bind sets the name, the icon state and a
 * position tag on each icon. A tap reads its icon's tag to find the user, swaps the icons for a
 * progress bar, and posts DeviceId, UserId and FriendUserId to addFriend (plus) or removeFriend
 * (tick) through Volley. The reply or a network error sets the row's icons, a success flips the
 * item's isFriend, and notifyDataSetChanged then rebinds the visible rows from the list.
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
import com.jalvefen.Pojo.Add_Snapit_Users_Pojo;
import com.jalvefen.Snapit.R;
import com.jalvefen.Utils.SessionManager;
import com.jalvefen.Utils.Utility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Add_Snapit_Users_Adapter extends BaseAdapter {
    private static final String TAG = "Add_Snapit_Users";
    private Context context;
    /**
     * The backing list is kept by reference from the constructor. Rows and click handlers index
     * into it by position, and a successful reply changes an item's isFriend in place.
     */
    private ArrayList<Add_Snapit_Users_Pojo> add_snapit_usernames;
    /**
     * Created from the adapter's context and used for the DeviceId and UserId in every request
     * body.
     */
    SessionManager sessionManager;

    /**
     * Both endpoints are CommonUrls.commonUrl followed by the action name: addFriend for the plus
     * icon, removeFriend for the tick icon.
     */
    private String addFriend = CommonUrls.commonUrl+"addFriend";
    private String removeFriend = CommonUrls.commonUrl+"removeFriend";

    public Add_Snapit_Users_Adapter(ArrayList<Add_Snapit_Users_Pojo> add_snapit_usernames, Context context) {
        this.add_snapit_usernames = add_snapit_usernames;
        this.context = context;
        sessionManager = new SessionManager(context);
    }

    @Override
    public int getCount() {
        return add_snapit_usernames.size();
    }

    @Override
    public Object getItem(int position) {
        return add_snapit_usernames.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it follows the place in the list rather than the user.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Only a missing convertView leads to inflation. The holder and the two listeners are
        // built once per row view here, and later binds of a recycled view refresh just the
        // content and the tags.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.addressbook_adapter, null);
            holder = new ViewHolder();
            holder.address_book_adapter_textview = (TextView)convertView.findViewById(R.id.address_book_adapter_textview);
            holder.address_book_adapter_plus_icon = (ImageView)convertView.findViewById(R.id.address_book_adapter_plus_icon);
            holder.address_book_adapter_tick_icon = (ImageView)convertView.findViewById(R.id.address_book_adapter_tick_icon);
            holder.address_book_adapter_progressbar = (ProgressBar)convertView.findViewById(R.id.address_book_adapter_progressbar);

            // Sends an addFriend request for the tapped user. While the request runs, only the
            // progress bar is visible, so the row cannot be tapped again until it is bound anew.
            holder.address_book_adapter_plus_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener reads the tag from the most recent bind, not the position
                    // captured at creation. Example: a view created for position 2 and recycled
                    // for position 9 has tag 9, so a tap acts on add_snapit_usernames.get(9).
                    int position_clicked = (Integer) v.getTag();
                    Log.i(TAG,"position_clicked of plus icon"+position_clicked);
                    Log.i(TAG,"userID of Clicked Plus Icon"+add_snapit_usernames.get(position_clicked).getUserid());
                    // Holding the item itself, not its index, lets the reply mark the right user
                    // even after the row shows someone else.
                    final Add_Snapit_Users_Pojo user = add_snapit_usernames.get(position_clicked);

                    holder.address_book_adapter_progressbar.setVisibility(View.VISIBLE);
                    holder.address_book_adapter_plus_icon.setVisibility(View.GONE);
                    holder.address_book_adapter_tick_icon.setVisibility(View.GONE);

                    JSONObject jsonObject = new JSONObject();
                    // A put that throws is printed and skipped, and the request is still queued
                    // with the keys added up to that point.
                    try{
                        jsonObject.put("DeviceId",sessionManager.DeviceId());
                        jsonObject.put("UserId",sessionManager.isUserId());
                        jsonObject.put("FriendUserId",add_snapit_usernames.get(position_clicked).getUserid());
                        Log.i(TAG,"addFriend Request: "+jsonObject);
                    }catch (JSONException e){e.printStackTrace();}

                    // The callbacks write to this holder's views, and a success also records the
                    // new isFriend on the tapped user's item. Each reply then rebinds the rows, so a
                    // row recycled before the reply shows its own user's state again.
                    JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, addFriend, jsonObject,
                            new Response.Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject response) {
                                    Log.i(TAG,"addFriend Response: "+response);
                                    try {
                                        // If either key is missing from the reply, getString
                                        // throws, the catch prints it, and notifyDataSetChanged is
                                        // not reached.
                                        String errorFlag = response.getString("errorFlag");
                                        String Message = response.getString("Message");
                                        // The reply counts as success only when errorFlag is "0":
                                        // the tick appears and isFriend becomes "1". Otherwise the
                                        // plus icon returns and the server's Message is shown in a
                                        // toast.
                                        if(errorFlag.equals("0")){
                                            holder.address_book_adapter_progressbar.setVisibility(View.GONE);
                                            holder.address_book_adapter_plus_icon.setVisibility(View.GONE);
                                            holder.address_book_adapter_tick_icon.setVisibility(View.VISIBLE);
                                            user.setIsFriend("1");
                                        }else{
                                            holder.address_book_adapter_progressbar.setVisibility(View.GONE);
                                            holder.address_book_adapter_plus_icon.setVisibility(View.VISIBLE);
                                            holder.address_book_adapter_tick_icon.setVisibility(View.GONE);
                                            Toast.makeText(context, Message, Toast.LENGTH_SHORT).show();
                                        }
                                        notifyDataSetChanged();
                                    } catch (JSONException e) {e.printStackTrace();}

                                }
                            }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed request leaves isFriend at its old value, so the plus icon
                            // shown here is also what the following rebind produces.
                            holder.address_book_adapter_progressbar.setVisibility(View.GONE);
                            holder.address_book_adapter_plus_icon.setVisibility(View.VISIBLE);
                            holder.address_book_adapter_tick_icon.setVisibility(View.GONE);
                            Utility.customPopup(context, context.getResources().getString(R.string.Network_error));
                            notifyDataSetChanged();
                        }
                    });

                    // Adding request to request queue
                    mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    // With the policy set on the line above, each tap gets a single attempt, a
                    // 15000 ms timeout and no retries.
                    MySingleton.getInstance(context).addToRequestQueue(mJsonObjectRequest);
                }
            });

            holder.address_book_adapter_tick_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tick icon carries the same bound position as the plus icon on its row.
                    int position_clicked = (Integer) v.getTag();
                    Log.i(TAG,"position_clicked of tick icon"+position_clicked);
                    Log.i(TAG,"userID of Clicked tick Icon"+add_snapit_usernames.get(position_clicked).getUserid());
                    final Add_Snapit_Users_Pojo user = add_snapit_usernames.get(position_clicked);

                    // The spinner again stands in for both icons until a reply or a bind resets
                    // the row.
                    holder.address_book_adapter_progressbar.setVisibility(View.VISIBLE);
                    holder.address_book_adapter_plus_icon.setVisibility(View.GONE);
                    holder.address_book_adapter_tick_icon.setVisibility(View.GONE);

                    JSONObject jsonObject = new JSONObject();
                    try{
                        jsonObject.put("DeviceId",sessionManager.DeviceId());
                        jsonObject.put("UserId",sessionManager.isUserId());
                        jsonObject.put("FriendUserId",add_snapit_usernames.get(position_clicked).getUserid());
                        Log.i(TAG,"addFriend Request: "+jsonObject);
                    }catch (JSONException e){e.printStackTrace();}

                    // Removal mirrors the add flow with the same body, posted to removeFriend. Its
                    // callbacks change this holder's views, store isFriend "0" on the captured
                    // user after a success, and then rebind all rows.
                    JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, removeFriend, jsonObject,
                            new Response.Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject response) {
                                    Log.i(TAG,"addFriend Response: "+response);
                                    try {
                                        String errorFlag = response.getString("errorFlag");
                                        String Message = response.getString("Message");
                                        // Success shows the plus icon and records isFriend "0". A
                                        // server-reported error keeps the tick and toasts the
                                        // Message.
                                        if(errorFlag.equals("0")){
                                            holder.address_book_adapter_progressbar.setVisibility(View.GONE);
                                            holder.address_book_adapter_plus_icon.setVisibility(View.VISIBLE);
                                            holder.address_book_adapter_tick_icon.setVisibility(View.GONE);
                                            user.setIsFriend("0");
                                        }else{
                                            holder.address_book_adapter_progressbar.setVisibility(View.GONE);
                                            holder.address_book_adapter_plus_icon.setVisibility(View.GONE);
                                            holder.address_book_adapter_tick_icon.setVisibility(View.VISIBLE);
                                            Toast.makeText(context, Message, Toast.LENGTH_SHORT).show();
                                        }
                                        notifyDataSetChanged();
                                    } catch (JSONException e) {e.printStackTrace();}
                                }
                            }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network failure puts the tick back, which agrees with the
                            // unchanged isFriend the rebind reads next.
                            holder.address_book_adapter_progressbar.setVisibility(View.GONE);
                            holder.address_book_adapter_plus_icon.setVisibility(View.GONE);
                            holder.address_book_adapter_tick_icon.setVisibility(View.VISIBLE);
                            Utility.customPopup(context, context.getResources().getString(R.string.Network_error));
                            notifyDataSetChanged();
                        }
                    });

                    // Adding request to request queue
                    mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    // The same single attempt with a 15000 ms timeout as the add request.
                    MySingleton.getInstance(context).addToRequestQueue(mJsonObjectRequest);
                }
            });

            // The holder is kept in the view's tag so the recycled branch below can retrieve it
            // without searching the layout again.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Unlike the nearby list, the row shows only the username.
        holder.address_book_adapter_textview.setText(add_snapit_usernames.get(position).getUsername());
        // Each bind hides the spinner, so a rebind after a reply, or a view recycled from a busy
        // row, does not keep showing it.
        holder.address_book_adapter_progressbar.setVisibility(View.GONE);

        // isFriend "0" selects the plus icon and every other value selects the tick. equals is
        // called on the value, so it must not be null.
        if(add_snapit_usernames.get(position).getIsFriend().equals("0")){
            holder.address_book_adapter_plus_icon.setVisibility(View.VISIBLE);
            holder.address_book_adapter_tick_icon.setVisibility(View.GONE);
        }else{
            holder.address_book_adapter_plus_icon.setVisibility(View.GONE);
            holder.address_book_adapter_tick_icon.setVisibility(View.VISIBLE);
        }
        // These tags must be rewritten on every bind because the listeners above are created only
        // once per row view and rely on them to find the current item.
        holder.address_book_adapter_plus_icon.setTag(position);
        holder.address_book_adapter_tick_icon.setTag(position);
        return convertView;
    }

    /**
     * Holds the four child views of one inflated addressbook_adapter row. The row's listeners and
     * reply callbacks write to this same instance.
     */
    static class ViewHolder {
        TextView address_book_adapter_textview;
        ImageView address_book_adapter_plus_icon;
        ImageView address_book_adapter_tick_icon;
        ProgressBar address_book_adapter_progressbar;
    }
}
