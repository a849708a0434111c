/*
 * Drives a list of nearby users in which each row shows a name and distance and either a plus icon
 * (not yet a friend) or a tick icon (already a friend). getView inflates a row view once, wires
 * both icons to send a Volley POST (plus to addFriend, tick to removeFriend), and on every bind
 * rewrites the text, the icon state and each icon's position tag. A click reads that tag to find
 * the user, swaps both icons for a progress bar, and sends DeviceId, UserId and FriendUserId from
 * SessionManager. Each reply or network error adjusts the row, may flip the item's isFriend
 * string, and calls notifyDataSetChanged.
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
import com.jalvefen.Pojo.AddNearBy_Pojo;
import com.jalvefen.Snapit.R;
import com.jalvefen.Utils.SessionManager;
import com.jalvefen.Utils.Utility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddNearBy_Adapter extends BaseAdapter {
    private static final String TAG = "AddNearBy_Adapter";
    private Context context;
    /**
     * The list is held by reference from the constructor. getView and both click handlers look
     * items up by position in it, and successful replies change an item's isFriend in place.
     */
    private ArrayList<AddNearBy_Pojo> AddNearBy_arrayList;
    /**
     * Built from the adapter's context in the constructor; it supplies the DeviceId and UserId
     * sent in every request body.
     */
    SessionManager sessionManager;

    /**
     * Each URL is CommonUrls.commonUrl with the action name appended; the plus icon posts to
     * addFriend and the tick icon to removeFriend.
     */
    private String addFriend = CommonUrls.commonUrl+"addFriend";
    private String removeFriend = CommonUrls.commonUrl+"removeFriend";

    public AddNearBy_Adapter(ArrayList<AddNearBy_Pojo> AddNearBy_arrayList, Context context) {
        this.AddNearBy_arrayList = AddNearBy_arrayList;
        this.context = context;
        sessionManager = new SessionManager(context);
    }

    @Override
    public int getCount() {
        return AddNearBy_arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return AddNearBy_arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id belongs to a place in the list, not to a user.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A row is inflated only when no recycled view is offered. The holder and both click
        // listeners are made here once per row view, so later binds of that view only refresh its
        // content and tags.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.addressbook_adapter, null);
            holder = new ViewHolder();
            holder.address_book_adapter_textview = (TextView)convertView.findViewById(R.id.address_book_adapter_textview);
            holder.address_book_adapter_plus_icon = (ImageView)convertView.findViewById(R.id.address_book_adapter_plus_icon);
            holder.address_book_adapter_tick_icon = (ImageView)convertView.findViewById(R.id.address_book_adapter_tick_icon);
            holder.address_book_adapter_progressbar = (ProgressBar)convertView.findViewById(R.id.address_book_adapter_progressbar);

            holder.address_book_adapter_plus_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position comes from the tag written at the end of each bind, not from
                    // getView's argument, because this listener outlives the bind that created it.
                    // Example: a row view first built for position 0 and later recycled for
                    // position 7 carries tag 7, so a tap targets the user at index 7.
                    int position_clicked = (Integer) v.getTag();
                    Log.i(TAG,"position_clicked of plus icon"+position_clicked);
                    Log.i(TAG,"userID of Clicked Plus Icon"+AddNearBy_arrayList.get(position_clicked).getUserid());
                    // The item reference is captured here so the reply updates this user even if
                    // the row is rebound to another position before the reply arrives.
                    final AddNearBy_Pojo user = AddNearBy_arrayList.get(position_clicked);

                    // While the request runs, only the spinner shows, so neither icon on this row
                    // can be tapped again until a bind resets it.
                    holder.address_book_adapter_progressbar.setVisibility(View.VISIBLE);
                    holder.address_book_adapter_plus_icon.setVisibility(View.GONE);
                    holder.address_book_adapter_tick_icon.setVisibility(View.GONE);

                    JSONObject jsonObject = new JSONObject();
                    // If a put throws, the trace is printed and the request is still sent with
                    // whatever keys were added before the failure.
                    try{
                        jsonObject.put("DeviceId",sessionManager.DeviceId());
                        jsonObject.put("UserId",sessionManager.isUserId());
                        jsonObject.put("FriendUserId",AddNearBy_arrayList.get(position_clicked).getUserid());
                        Log.i(TAG,"addFriend Request: "+jsonObject);
                    }catch (JSONException e){e.printStackTrace();}

                    // The callbacks update this holder's views, and a success also records the new
                    // isFriend on the tapped user's item. Each reply then rebinds the rows, so a row
                    // recycled before the reply arrives shows its own user's state again.
                    JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, addFriend, jsonObject,
                            new Response.Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject response) {
                                    Log.i(TAG,"addFriend Response: "+response);
                                    try {
                                        // A reply without errorFlag or Message throws here and
                                        // lands in the catch, which also skips the
                                        // notifyDataSetChanged below.
                                        String errorFlag = response.getString("errorFlag");
                                        String Message = response.getString("Message");
                                        // Only errorFlag "0" counts as success: the tick replaces
                                        // the spinner and the item is marked "1". Any other value
                                        // brings the plus icon back and shows the server's Message
                                        // in a toast.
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
                            // A network failure leaves isFriend untouched, so the plus icon is
                            // restored here and the rebind that follows keeps it.
                            holder.address_book_adapter_progressbar.setVisibility(View.GONE);
                            holder.address_book_adapter_plus_icon.setVisibility(View.VISIBLE);
                            holder.address_book_adapter_tick_icon.setVisibility(View.GONE);
                            Utility.customPopup(context, context.getResources().getString(R.string.Network_error));
                            notifyDataSetChanged();
                        }
                    });

                    // Adding request to request queue
                    mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    // The retry policy set just above gives each tap one attempt with a 15000 ms
                    // timeout and no retries.
                    MySingleton.getInstance(context).addToRequestQueue(mJsonObjectRequest);
                }
            });

            holder.address_book_adapter_tick_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same tag lookup as the plus icon; both icons of a row are tagged with
                    // the same bound position.
                    int position_clicked = (Integer) v.getTag();
                    Log.i(TAG,"position_clicked of tick icon"+position_clicked);
                    Log.i(TAG,"userID of Clicked tick Icon"+AddNearBy_arrayList.get(position_clicked).getUserid());
                    final AddNearBy_Pojo user = AddNearBy_arrayList.get(position_clicked);

                    // As with the plus icon, the spinner hides both icons while the removal
                    // request runs.
                    holder.address_book_adapter_progressbar.setVisibility(View.VISIBLE);
                    holder.address_book_adapter_plus_icon.setVisibility(View.GONE);
                    holder.address_book_adapter_tick_icon.setVisibility(View.GONE);

                    JSONObject jsonObject = new JSONObject();
                    try{
                        jsonObject.put("DeviceId",sessionManager.DeviceId());
                        jsonObject.put("UserId",sessionManager.isUserId());
                        jsonObject.put("FriendUserId",AddNearBy_arrayList.get(position_clicked).getUserid());
                        Log.i(TAG,"addFriend Request: "+jsonObject);
                    }catch (JSONException e){e.printStackTrace();}

                    // The tick path posts the same three keys to removeFriend. The callbacks here
                    // update this holder's views, and a success records isFriend "0" on the tapped
                    // user before the rows are rebound.
                    JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, removeFriend, jsonObject,
                            new Response.Listener<JSONObject>() {

                                @Override
                                public void onResponse(JSONObject response) {
                                    Log.i(TAG,"addFriend Response: "+response);
                                    try {
                                        String errorFlag = response.getString("errorFlag");
                                        String Message = response.getString("Message");
                                        // Success brings back the plus icon and sets isFriend to
                                        // "0". A server error keeps the tick and shows its Message
                                        // in a toast.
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
                            // On a network failure the tick comes back, matching the unchanged
                            // isFriend that the following rebind will read.
                            holder.address_book_adapter_progressbar.setVisibility(View.GONE);
                            holder.address_book_adapter_plus_icon.setVisibility(View.GONE);
                            holder.address_book_adapter_tick_icon.setVisibility(View.VISIBLE);
                            Utility.customPopup(context, context.getResources().getString(R.string.Network_error));
                            notifyDataSetChanged();
                        }
                    });

                    // Adding request to request queue
                    mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    // As for adding, there is one attempt with a 15000 ms timeout and no retries.
                    MySingleton.getInstance(context).addToRequestQueue(mJsonObjectRequest);
                }
            });

            // Storing the holder on the view lets a recycled convertView skip the findViewById
            // lookups in the branch below.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Username and distance are shown on two lines, both read from the item at this position.
        holder.address_book_adapter_textview.setText(AddNearBy_arrayList.get(position).getUsername() + "\n" + AddNearBy_arrayList.get(position).getDistance());
        // Hiding the spinner on every bind means a row rebound after a reply, or recycled from
        // another position, starts without a stale spinner.
        holder.address_book_adapter_progressbar.setVisibility(View.GONE);

        // isFriend "0" shows the plus icon and any other value shows the tick. The value must not
        // be null, since equals is called on it.
        if(AddNearBy_arrayList.get(position).getIsFriend().equals("0")){
            holder.address_book_adapter_plus_icon.setVisibility(View.VISIBLE);
            holder.address_book_adapter_tick_icon.setVisibility(View.GONE);
        }else{
            holder.address_book_adapter_plus_icon.setVisibility(View.GONE);
            holder.address_book_adapter_tick_icon.setVisibility(View.VISIBLE);
        }
        // The tags are refreshed on every bind because the listeners are created only once per row
        // view and must read the position the row shows now.
        holder.address_book_adapter_plus_icon.setTag(position);
        holder.address_book_adapter_tick_icon.setTag(position);
        return convertView;
    }

    /**
     * Caches the four child views of the addressbook_adapter layout. There is one instance per
     * inflated row view, and that row's click listeners and reply callbacks capture it.
     */
    static class ViewHolder {
        TextView address_book_adapter_textview;
        ImageView address_book_adapter_plus_icon;
        ImageView address_book_adapter_tick_icon;
        ProgressBar address_book_adapter_progressbar;
    }
}
