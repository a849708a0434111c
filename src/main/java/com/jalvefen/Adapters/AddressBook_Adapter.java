/*
 * Backs a searchable list of address-book contacts, drawing each as a name with a plus icon when
 * getIsFriend is "0" and a tick icon otherwise. Two lists are held, the full one and the one
 * currently shown, and getCount, getItem, getView and the click listeners all index the shown one.
 * getFilter narrows the shown list to names starting with the typed text and rebinds. A plus tap
 * POSTs to addFriend and a tick tap to removeFriend through the shared Volley queue; the reply
 * updates the row, the contact's isFriend value and the static add_contact_flag, then rebinds all
 * rows.
 */
package com.jalvefen.Adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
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
import com.jalvefen.Pojo.AddressBook_Pojo;
import com.jalvefen.Snapit.R;
import com.jalvefen.Utils.SessionManager;
import com.jalvefen.Utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressBook_Adapter extends BaseAdapter implements Filterable
{
    private static final String TAG = "AddressBook";
    private String addFriend = CommonUrls.commonUrl+"addFriend";
    private String removeFriend = CommonUrls.commonUrl+"removeFriend";
    /**
     * Full list from the caller; filtering reads it but never changes it.
     */
    private ArrayList<AddressBook_Pojo> addressBook_arrayList;
    private Context context;
    SessionManager sessionManager;
    /**
     * The list rows are drawn from; it starts as the same object as the full list, and
     * publishResults replaces it with a filtered list or the full list again. Filtered lists hold
     * the same contact objects, so an isFriend change made while a filter is active is still there
     * once the filter is cleared.
     */
    private ArrayList<AddressBook_Pojo> myFilteredList;
    /**
     * Static, so one value is shared by every instance of this adapter: set true after a
     * successful add or remove, false after a server-side error, and left as it was on a network
     * failure.
     */
    public static boolean add_contact_flag=false;

    public AddressBook_Adapter(ArrayList<AddressBook_Pojo> addressBook_arrayList, Context context)
    {
        this.addressBook_arrayList=addressBook_arrayList;
        this.myFilteredList=this.addressBook_arrayList;
        this.context=context;
        sessionManager=new SessionManager(context);
    }

    @Override
    public int getCount() {
        // Counts the shown list, so while a filter is active the list view sees only the matching
        // rows.
        return myFilteredList.size();
    }

    @Override
    public Object getItem(int position) {
        return myFilteredList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Declared final so the listeners below can use this row's views from inside their
        // anonymous classes.
        final ViewHolder holder;
        if (convertView == null)
        {
            convertView = LayoutInflater.from(context).inflate(R.layout.addressbook_adapter, null);
            holder = new ViewHolder();
            holder.address_book_adapter_textview = (TextView) convertView.findViewById(R.id.address_book_adapter_textview);
            holder.address_book_adapter_plus_icon = (ImageView) convertView.findViewById(R.id.address_book_adapter_plus_icon);
            holder.address_book_adapter_tick_icon = (ImageView) convertView.findViewById(R.id.address_book_adapter_tick_icon);
            holder.address_book_adapter_progressbar = (ProgressBar) convertView.findViewById(R.id.address_book_adapter_progressbar);


            // Attached once per inflated row; the row is reused for other positions, so the
            // clicked position comes from the tag set on each bind rather than from getView's
            // argument.
            holder.address_book_adapter_plus_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The tag is a position in myFilteredList, not the full list; for example, if
                    // the filter leaves two rows, a tap on the second reads 1 and gets the second
                    // match.
                    int position_clicked= (int) view.getTag();
                    Log.i(TAG, "position_clicked of plus icon"+position_clicked);
                    // This object is also in the full list, so setting isFriend on it below
                    // updates both lists.
                    final AddressBook_Pojo user = myFilteredList.get(position_clicked);
                    Log.i(TAG, "userID of Clicked Plus Icon"+user.getUserId());

                    // The spinner hides both icons until a reply arrives or the row is bound anew,
                    // so one tap cannot send two requests.
                    holder.address_book_adapter_progressbar.setVisibility(View.VISIBLE);
                    holder.address_book_adapter_plus_icon.setVisibility(View.GONE);
                    holder.address_book_adapter_tick_icon.setVisibility(View.GONE);

                    // If a put throws, the trace is printed and the request is still sent with the
                    // keys added before it.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("DeviceId", sessionManager.DeviceId());
                        jsonObject.put("UserId", sessionManager.isUserId());
                        jsonObject.put("FriendUserId", myFilteredList.get(position_clicked).getUserId());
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
                                // restores the plus icon and shows the server's Message.
                                if(errorFlag.equals("0"))
                                {
                                    holder.address_book_adapter_progressbar.setVisibility(View.GONE);
                                    holder.address_book_adapter_plus_icon.setVisibility(View.GONE);
                                    holder.address_book_adapter_tick_icon.setVisibility(View.VISIBLE);
                                    user.setIsFriend("1");

                                    add_contact_flag = true;
                                }
                                else {
                                    holder.address_book_adapter_progressbar.setVisibility(View.GONE);
                                    holder.address_book_adapter_plus_icon.setVisibility(View.VISIBLE);
                                    holder.address_book_adapter_tick_icon.setVisibility(View.GONE);
                                    add_contact_flag = false;

                                    Toast.makeText(context, Message, Toast.LENGTH_SHORT).show();
                                }
                                // The rows are bound again from the list, so a row recycled for
                                // another contact while the request ran shows that contact's state.
                                notifyDataSetChanged();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        // Network failure or timeout: the plus icon comes back, isFriend and
                        // add_contact_flag keep their values, and a popup shows the network-error
                        // string.
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {

                            holder.address_book_adapter_progressbar.setVisibility(View.GONE);
                            holder.address_book_adapter_plus_icon.setVisibility(View.VISIBLE);
                            holder.address_book_adapter_tick_icon.setVisibility(View.GONE);
                            Utility.customPopup(context, context.getResources().getString(R.string.Network_error));
                            notifyDataSetChanged();
                        }
                    });


                    // A single attempt with a 15000 ms timeout; with zero retries the backoff
                    // multiplier has no effect.
                    mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    // The request joins the app-wide queue held by MySingleton; Volley runs the
                    // callbacks on the main thread, so they may change views directly.
                    MySingleton.getInstance(context).addToRequestQueue(mJsonObjectRequest);

                }
            });


            // Same flow as the plus icon but against removeFriend: success sets isFriend back to
            // "0" and shows the plus icon, while a server error or network failure shows the tick
            // again.
            holder.address_book_adapter_tick_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    int position_clicked= (int) view.getTag();
                    Log.i(TAG, "position_clicked of tick icon"+position_clicked);
                    Log.i(TAG, "userID of Clicked tick Icon"+myFilteredList.get(position_clicked).getUserId());
                    final AddressBook_Pojo user = myFilteredList.get(position_clicked);

                    holder.address_book_adapter_progressbar.setVisibility(View.VISIBLE);
                    holder.address_book_adapter_plus_icon.setVisibility(View.GONE);
                    holder.address_book_adapter_tick_icon.setVisibility(View.GONE);

                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("DeviceId", sessionManager.DeviceId());
                        jsonObject.put("UserId", sessionManager.isUserId());
                        jsonObject.put("FriendUserId", myFilteredList.get(position_clicked).getUserId());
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
                                    add_contact_flag = true;
                                }
                                else {
                                    holder.address_book_adapter_progressbar.setVisibility(View.GONE);
                                    holder.address_book_adapter_plus_icon.setVisibility(View.GONE);
                                    holder.address_book_adapter_tick_icon.setVisibility(View.VISIBLE);
                                    add_contact_flag = false;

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
            // without findViewById.
            convertView.setTag(holder);

        }
        else {
            holder=(ViewHolder)convertView.getTag();
        }

        holder.address_book_adapter_textview.setText(myFilteredList.get(position).getUserName());
        holder.address_book_adapter_progressbar.setVisibility(View.GONE);

        // Only "0" shows the plus icon; any other value shows the tick.
        if(myFilteredList.get(position).getIsFriend().equals("0"))
        {
            holder.address_book_adapter_plus_icon.setVisibility(View.VISIBLE);
            holder.address_book_adapter_tick_icon.setVisibility(View.GONE);
        }
        else {
            holder.address_book_adapter_plus_icon.setVisibility(View.GONE);
            holder.address_book_adapter_tick_icon.setVisibility(View.VISIBLE);
        }

        // The click listeners read these tags, so they are refreshed on every bind, not only when
        // the row is inflated.
        holder.address_book_adapter_plus_icon.setTag(position);
        holder.address_book_adapter_tick_icon.setTag(position);

        return convertView;
    }

    /**
     * A new Filter is built on each call; performFiltering runs off the main thread and
     * publishResults on it, so only publishResults swaps the shown list and calls
     * notifyDataSetChanged.
     */
    @Override
    public Filter getFilter() {

        Filter filter = new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                FilterResults filterResults = new FilterResults();

                // A null or empty constraint hands back the full list object itself, which brings
                // every contact back.
                if (constraint != null && constraint.length() > 0)
                {
                    List<AddressBook_Pojo> filterList=new ArrayList<AddressBook_Pojo>();
                    for (int i = 0; i < addressBook_arrayList.size(); i++)
                    {
                        // Matching is a case-insensitive prefix test on the user name: "jo" keeps
                        // "John" and "joanna" but not "Major".
                        String data = addressBook_arrayList.get(i).getUserName().toLowerCase();
                        // The constraint is lowercased again for each contact, though its value
                        // stays the same through the loop.
                        String con = constraint.toString().toLowerCase();

                        if (data.startsWith(con))
                        {
                            filterList.add(addressBook_arrayList.get(i));
                        }
                    }

                    // Count and values are set together, as FilterResults carries both to
                    // publishResults.
                    filterResults.count = filterList.size();
                    filterResults.values = filterList;
                } else
                {
                    filterResults.count = addressBook_arrayList.size();
                    filterResults.values = addressBook_arrayList;
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults filterResults) {
                // Both branches put an ArrayList in values, so this cast holds; since filtering
                // always reads the full list, never the previous result, each search starts from
                // every contact.
                myFilteredList = (ArrayList<AddressBook_Pojo>) filterResults.values;
                notifyDataSetChanged();

            }
        };

        return filter;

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
