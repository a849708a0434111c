/*
 * Backs a sticky-header friends list. Rows show each friend's user name, headers group rows by the
 * name's first character, and a Filter narrows the shown rows by case-insensitive name prefix. Two
 * lists are kept: the full list, which every dialog and server call indexes into, and the filtered
 * list that the ListView sees. getView maps each shown row back to its index in the full list.
 * Tapping a row opens a friend dialog whose camera icon starts FriendsCamera and whose settings
 * icon offers remove and block, each posted as JSON through the shared Volley queue.
 */
package com.jalvefen.Adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.jalvefen.Pojo.MyFriend_Pojo;
import com.jalvefen.Snapit.FriendsCamera;
import com.jalvefen.Snapit.R;
import com.jalvefen.Utils.SessionManager;
import com.jalvefen.Utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * This class is used for populating the friends ListView.
 */

public class MyFriend_Adapter extends BaseAdapter implements StickyListHeadersAdapter, Filterable {

    private static final String TAG = "FragmentFriendsScreen";
    /**
     * Full, unfiltered list supplied by the caller; the positions passed to the dialogs,
     * removeFriend and blockUser index into this list, not the filtered one.
     */
    private ArrayList<MyFriend_Pojo> my_friend_arraylist;
    private Context context;

    /**
     * Held as fields so server callbacks and later row inflation can close whichever dialog is
     * open; each field refers only to the dialog most recently created for it.
     */
    private Dialog dialog_my_friend, dialog_setting_icon, blockUser_dialog;
    private SessionManager sessionManager;
    /**
     * What the ListView shows; it starts as the very same list object as my_friend_arraylist and
     * is replaced by each published filter result.
     */
    private ArrayList<MyFriend_Pojo> myFilteredList;

    /**
     * Endpoint URLs are built once per adapter by appending the action name to
     * CommonUrls.commonUrl.
     */
    private String blockUser = CommonUrls.commonUrl + "blockUser";
    private String removeFriend = CommonUrls.commonUrl + "removeFriend";
    private String addFriend = CommonUrls.commonUrl + "addFriend";

    /**
     * Caches the row's child views in the row's tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView my_friend_adapter_textview;
        ImageView my_friend_adapter_plus_icon;
        ProgressBar my_friend_adapter_progressbar;
    }

    /**
     * Same caching for the sticky header view, which holds only the letter text.
     */
    static class HeaderViewHolder {
        TextView my_friend_header_adapter_textview;
    }

    /**
     * Both list fields start as the same reference, so until a filter publishes results the shown
     * rows are exactly the caller's list.
     */
    public MyFriend_Adapter(ArrayList<MyFriend_Pojo> my_friend_arraylist, Context context) {
        this.my_friend_arraylist = my_friend_arraylist;
        this.myFilteredList = my_friend_arraylist;
        this.context = context;
        sessionManager = new SessionManager(context);
    }

    @Override
    public int getCount() {
        // Counts only the rows that pass the current filter.
        return myFilteredList.size();
    }

    @Override
    public Object getItem(int position) {
        return myFilteredList.get(position);
    }

    /**
     * The id is the filtered position, so it changes whenever the filter changes which rows are
     * shown.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int filteredPosition, View convertView, ViewGroup parent) {

        // Maps the shown row back to the full list via indexOf, which returns the first element
        // equal to it. For example, with full list [Anna, Ben, Bella] and filter "be", the shown
        // list is [Ben, Bella]; filteredPosition 1 gives Bella and position 2. Every click handler
        // below uses this position.
        final int position = my_friend_arraylist.indexOf(myFilteredList.get(filteredPosition));
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.my_friend_adapter, null);

            holder = new ViewHolder();
            holder.my_friend_adapter_textview = (TextView) convertView.findViewById(R.id.my_friend_adapter_textview);
            holder.my_friend_adapter_plus_icon = (ImageView) convertView.findViewById(R.id.my_friend_adapter_plus_icon);
            holder.my_friend_adapter_progressbar = (ProgressBar) convertView.findViewById(R.id.my_friend_adapter_progressbar);

            // Any dialog still open is closed whenever a fresh row view is inflated, which happens
            // only when no recycled view is passed in.
            if (dialog_my_friend != null) {
                dialog_my_friend.dismiss();
                dialog_my_friend.cancel();
            }
            if (dialog_setting_icon != null) {
                dialog_setting_icon.dismiss();
                dialog_setting_icon.cancel();
            }
            if (blockUser_dialog != null) {
                blockUser_dialog.dismiss();
                blockUser_dialog.cancel();
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled view may still show the plus icon from an earlier remove, so each bind hides
        // it again; the icon reappears only through removeFriend's success path.
        holder.my_friend_adapter_plus_icon.setVisibility(View.GONE);
        holder.my_friend_adapter_textview.setText(myFilteredList.get(filteredPosition).getUserName());

        // A new listener is set on each bind so the captured position and holder match the row
        // this view now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               /*
                * Friend dialog with camera and settings actions;
                * the settings dialog offers remove and block.
                */
                dialog_my_friend = new Dialog(context);
                // The dialog has no title bar, a transparent window background so the layout's own
                // shape shows, and a custom window animation.
                dialog_my_friend.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog_my_friend.setContentView(R.layout.custom_alert_dialog_my_friend);
                dialog_my_friend.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog_my_friend.getWindow().getAttributes().windowAnimations = R.style.custom_alert_dialog_animation_my_friend;

                TextView custom_alert_dialog_snapit_username = (TextView) dialog_my_friend.findViewById(R.id.custom_alert_dialog_snapit_username);
                custom_alert_dialog_snapit_username.setText(my_friend_arraylist.get(position).getUserName());

                ImageView my_friends_camera_icon = (ImageView) dialog_my_friend.findViewById(R.id.my_friends_camera_icon);
                my_friends_camera_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i(TAG, "onClick camera_icon");

                        Intent friends_camera = new Intent(context, FriendsCamera.class);
                        // CLEAR_TOP closes activities above an existing FriendsCamera in the task
                        // instead of stacking another; the friend's name and id travel as extras.
                        friends_camera.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        String friend_name = my_friend_arraylist.get(position).getUserName();
                        String friend_Id = my_friend_arraylist.get(position).getUserId();
                        friends_camera.putExtra("friend_name", friend_name);
                        friends_camera.putExtra("friend_Id", friend_Id);

                        // The friend dialog is closed before the camera activity starts.
                        if (dialog_my_friend != null) {
                            dialog_my_friend.dismiss();
                            dialog_my_friend.cancel();
                        }

                        context.startActivity(friends_camera);
                    }
                });

                ImageView my_friends_setting_icon = (ImageView) dialog_my_friend.findViewById(R.id.my_friends_setting_icon);
                my_friends_setting_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i(TAG, "onClick setting_icon position: " + position);

                        // The settings dialog opens over the friend dialog, which stays open
                        // behind it; only the camera action and the remove and block server
                        // responses close it.
                        dialog_setting_icon = new Dialog(context);
                        dialog_setting_icon.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog_setting_icon.setContentView(R.layout.custom_alert_dialog_action_my_friend);
                        dialog_setting_icon.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                        TextView custom_rounded_textview_myfriend_name = (TextView) dialog_setting_icon.findViewById(R.id.custom_rounded_textview_myfriend_name);
                        custom_rounded_textview_myfriend_name.setText(my_friend_arraylist.get(position).getUserName());

                        TextView custom_rounded_textview_myfriend_remove = (TextView) dialog_setting_icon.findViewById(R.id.custom_rounded_textview_myfriend_remove);
                        custom_rounded_textview_myfriend_remove.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (dialog_setting_icon != null) {
                                    dialog_setting_icon.dismiss();
                                    dialog_setting_icon.cancel();
                                    // Passes this row's plus icon and progress bar so the server
                                    // response can update the row that started the removal.
                                    removeFriend(position, holder.my_friend_adapter_plus_icon, holder.my_friend_adapter_progressbar);
                                }
                            }
                        });

                        TextView custom_rounded_textview_myfriend_block = (TextView) dialog_setting_icon.findViewById(R.id.custom_rounded_textview_myfriend_block);
                        custom_rounded_textview_myfriend_block.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.i(TAG, "onClick block_friend");

                                if (dialog_setting_icon != null) {
                                    dialog_setting_icon.dismiss();
                                    dialog_setting_icon.cancel();
                                }
                                // Blocking goes through a yes/no confirmation first; only the yes
                                // button sends the request.
                                blockUser_Dialog(position);
                            }
                        });

                        TextView custom_rounded_textview_cancel = (TextView) dialog_setting_icon.findViewById(R.id.custom_rounded_textview_cancel);
                        custom_rounded_textview_cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (dialog_setting_icon != null) {
                                    dialog_setting_icon.cancel();
                                    dialog_setting_icon.dismiss();
                                }
                            }
                        });

                        // A fresh settings dialog is built on each tap of the settings icon,
                        // replacing the field's earlier reference.
                        dialog_setting_icon.show();
                    }
                });

                if (dialog_my_friend != null) {
                    dialog_my_friend.show();
                }
            }
        });
        return convertView;
    }

    /**
     * Header views are recycled the same way as rows, with a HeaderViewHolder in the tag.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {

        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.my_friend_header_adapter, parent, false);
            holder.my_friend_header_adapter_textview = (TextView) convertView.findViewById(R.id.my_friend_header_adapter_textview);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // The label is the first character as typed, matching getHeaderId, so "anna" and "Anna"
        // show "a" and "A".
        String headerText = "" + myFilteredList.get(position).getUserName().subSequence(0, 1).charAt(0);
        holder.my_friend_header_adapter_textview.setText(headerText);
        return convertView;
    }

    /**
     * The char widens to long, for example 'B' gives 66, and it is case-sensitive, so names
     * starting with 'b' (98) get a separate header from those starting with 'B'.
     */
    @Override
    public long getHeaderId(int position) {
        //return the first character of the user name as ID because this is what headers are based upon
        return myFilteredList.get(position).getUserName().subSequence(0, 1).charAt(0);
    }


    /**
     * A new Filter is built on each call; it reads my_friend_arraylist and replaces
     * myFilteredList. Android runs performFiltering on a worker thread and publishResults on the
     * UI thread.
     */
    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null or empty constraint restores the full list object itself as the shown
                // list.
                if (constraint != null && constraint.length() > 0) {
                    List<MyFriend_Pojo> filterList = new ArrayList<MyFriend_Pojo>();
                    for (int i = 0; i < my_friend_arraylist.size(); i++) {
                        String s = my_friend_arraylist.get(i).getUserName().toLowerCase();
                        String con = constraint.toString().toLowerCase();
                        // Case-insensitive prefix match: constraint "Be" keeps "Ben" and "bella"
                        // but not "Abe".
                        if (s.startsWith(con)) {
                            filterList.add(my_friend_arraylist.get(i));
                        }
                    }
                    filterResults.count = filterList.size();
                    filterResults.values = filterList;
                } else {
                    filterResults.count = my_friend_arraylist.size();
                    filterResults.values = my_friend_arraylist;
                }
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The reference is replaced, not copied into, so the shown list becomes either a
                // fresh match list or the full list; notifyDataSetChanged then makes the ListView
                // ask getCount and getView again.
                myFilteredList = (ArrayList<MyFriend_Pojo>) results.values;
                notifyDataSetChanged();
            }
        };
        return filter;
    }

    /**
     * Posts a remove-friend request for the friend at this index of the full list. On success the
     * friend stays in both lists; the row instead gets a plus icon that re-adds them.
     */
    private void removeFriend(final int removeFriend_position, final ImageView plus_icon, final ProgressBar progressbar) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("DeviceId", sessionManager.DeviceId());
            jsonObject.put("UserId", sessionManager.isUserId());
            jsonObject.put("FriendUserId", my_friend_arraylist.get(removeFriend_position).getUserId());
            Log.i(TAG, "removeFriend: " + jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, removeFriend, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(TAG, "removeFriend: " + response);

                try {
                    // A response missing either key throws JSONException, which is only printed,
                    // so the dialogs and the row stay as they are.
                    String errorFlag = response.getString("errorFlag");
                    String Message = response.getString("Message");
                    // The string "0" in errorFlag means success; any other value shows the
                    // server's Message.
                    if (errorFlag.equals("0")) {

                        if (dialog_my_friend != null) {
                            dialog_my_friend.cancel();
                            dialog_my_friend.dismiss();
                        }

                        // The plus icon re-adds the friend: tapping it hides the icon and shows
                        // the progress bar until addFriend's response decides which to show.
                        plus_icon.setVisibility(View.VISIBLE);
                        plus_icon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                plus_icon.setVisibility(View.GONE);
                                progressbar.setVisibility(View.VISIBLE);
                                addFriend(my_friend_arraylist.get(removeFriend_position).getUserId(), plus_icon, progressbar);
                            }
                        });
                    } else {

                        // On a server-reported failure the friend dialog closes and the server's
                        // Message appears as a long toast.
                        if (dialog_my_friend != null) {
                            dialog_my_friend.cancel();
                            dialog_my_friend.dismiss();
                        }

                        Toast.makeText(context, Message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures leave the friend dialog open and only show a popup.
                Utility.customPopup(context, context.getResources().getString(R.string.Network_error));
            }
        });
        // 15 s timeout and zero retries, so each request is attempted once; the backoff multiplier
        // has no effect without retries.
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request goes on the queue held by MySingleton, which sends it and calls back the
        // listeners above.
        MySingleton.getInstance(context).addToRequestQueue(mJsonObjectRequest);
    }

    /**
     * This asks the server to add the friend with this user id. The icon and progress bar belong
     * to the row that started the request.
     */
    private void addFriend(String friendUserId, final ImageView plus_icon, final ProgressBar progressbar) {

        // Same body shape as removeFriend: device id, user id and the friend's id, here passed in
        // as a string.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("DeviceId", sessionManager.DeviceId());
            jsonObject.put("UserId", sessionManager.isUserId());
            jsonObject.put("FriendUserId", friendUserId);
            Log.i(TAG, "addFriend Request: " + jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, addFriend, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(TAG, "addFriend Response: " + response);

                try {
                    String errorFlag = response.getString("errorFlag");
                    String Message = response.getString("Message");
                    // Success hides both views, leaving the row with just the name; a server
                    // failure shows the plus icon again so the user can retry.
                    if (errorFlag.equals("0")) {
                        plus_icon.setVisibility(View.GONE);
                        progressbar.setVisibility(View.GONE);
                    } else {
                        plus_icon.setVisibility(View.VISIBLE);
                        progressbar.setVisibility(View.GONE);
                        Toast.makeText(context, Message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the row returns to its state before the tap, with the plus
                // icon visible.
                plus_icon.setVisibility(View.VISIBLE);
                progressbar.setVisibility(View.GONE);
                Utility.customPopup(context, context.getResources().getString(R.string.Network_error));
            }
        });
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(context).addToRequestQueue(mJsonObjectRequest);
    }

    /**
     * Builds and shows a yes/no confirmation naming the friend; the index is into the full list
     * and is passed unchanged to blockUser.
     */
    private void blockUser_Dialog(final int blockUser_Dialog_position) {

        blockUser_dialog = new Dialog(context);
        blockUser_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        blockUser_dialog.setContentView(R.layout.custom_alert_dialog_blocked_users);
        blockUser_dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        blockUser_dialog.getWindow().getAttributes().windowAnimations = R.style.custom_alert_dialog_animation_blocked_users;

        TextView textview_block_friend = (TextView) blockUser_dialog.findViewById(R.id.custom_rounded_textview_blocked_users);
        textview_block_friend.setText(context.getResources().getString(R.string.custom_rounded_textview_my_friend_block_friend));

        TextView custom_rounded_text_blocked_users = (TextView) blockUser_dialog.findViewById(R.id.custom_rounded_text_blocked_users);
        custom_rounded_text_blocked_users.setText(my_friend_arraylist.get(blockUser_Dialog_position).getUserName() + "?");

        TextView custom_rounded_textview_yes = (TextView) blockUser_dialog.findViewById(R.id.custom_rounded_textview_yes);
        custom_rounded_textview_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (blockUser_dialog != null) {
                    blockUser_dialog.dismiss();
                    blockUser_dialog.cancel();
                }
                blockUser(blockUser_Dialog_position);
            }
        });

        TextView custom_rounded_textview_no = (TextView) blockUser_dialog.findViewById(R.id.custom_rounded_textview_no);
        custom_rounded_textview_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (blockUser_dialog != null) {
                    blockUser_dialog.dismiss();
                    blockUser_dialog.cancel();
                }
            }
        });
        blockUser_dialog.show();
    }

    /**
     * Posts a block request for the friend at this index of the full list. The friend dialog is
     * closed on both success and server-reported failure; a network error leaves it open.
     */
    private void blockUser(final int blockUser_position) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("DeviceId", sessionManager.DeviceId());
            jsonObject.put("UserId", sessionManager.isUserId());
            // This request names the user under BlockUserId rather than FriendUserId.
            jsonObject.put("BlockUserId", my_friend_arraylist.get(blockUser_position).getUserId());
            Log.i(TAG, "blockUser: " + jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, blockUser, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(TAG, "blockUser: " + response);

                try {
                    String errorFlag = response.getString("errorFlag");
                    String Message = response.getString("Message");
                    if (errorFlag.equals("0")) {

                        // This removes the friend by position from the full list and from the
                        // filtered one, then redraws. It relies on the position still naming the
                        // same friend when the response arrives.
                        myFilteredList.remove(my_friend_arraylist.remove(blockUser_position));
                        notifyDataSetChanged();

                        if (dialog_my_friend != null) {
                            dialog_my_friend.cancel();
                            dialog_my_friend.dismiss();
                        }
                    } else {

                        if (dialog_my_friend != null) {
                            dialog_my_friend.cancel();
                            dialog_my_friend.dismiss();
                        }
                        // Failure leaves both lists unchanged and shows the server's Message as a
                        // long toast.
                        Toast.makeText(context, Message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utility.customPopup(context, context.getResources().getString(R.string.Network_error));
            }
        });
        // Same single-attempt 15 s policy as the other requests.
        mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance(context).addToRequestQueue(mJsonObjectRequest);
    }
}
