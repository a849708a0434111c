/*
 * Lists blocked users by name and lets the user unblock one from a row's cancel icon. getView
 * builds each row once and wires a click listener that reads the row's current position from the
 * icon tag, which every bind rewrites. The listener opens a yes/no dialog, and the yes button
 * posts the unblock request through the shared Volley queue. While the request runs, the row shows
 * a progress bar in place of the icon. On success the user is removed from the backing list and
 * the list is redrawn; on a server error flag a toast shows the server message, and on a network
 * error a popup appears.
 */
package com.jalvefen.Adapters;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.jalvefen.Pojo.BlockedUsers_Pojo;
import com.jalvefen.Snapit.R;
import com.jalvefen.Utils.SessionManager;
import com.jalvefen.Utils.Utility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BlockedUsers_Adapter extends BaseAdapter {
    private static final String TAG = "BlockedUsers_Adapter";

    /**
     * The caller's own list, held by reference, so a successful unblock that removes an entry here
     * changes the caller's list too.
     */
    private ArrayList<BlockedUsers_Pojo> blockedUsers_arraylist;
    private Context context;
    /**
     * Endpoint for the unblock POST, formed by appending the path to the shared base URL.
     */
    private String unblockUser = CommonUrls.commonUrl + "unblockUser";
    /**
     * Supplies the device id and the current user's id sent with every unblock request.
     */
    SessionManager sessionManager;


    public BlockedUsers_Adapter(ArrayList<BlockedUsers_Pojo> blockedUsers_arraylist, Context context) {
        this.blockedUsers_arraylist = blockedUsers_arraylist;
        this.context = context;
        sessionManager = new SessionManager(context);

    }

    @Override
    public int getCount() {
        return blockedUsers_arraylist.size();
    }

    @Override
    public Object getItem(int position) {
        return blockedUsers_arraylist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so after a removal the same user can have a different id.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        // A recycled row already has its holder and click listener, so the listener is created
        // only for newly inflated rows and cannot rely on the position argument of that first
        // call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.blocked_users_adapter, null);

            holder = new ViewHolder();


            holder.blocked_users_adapter_textview = (TextView) convertView.findViewById(R.id.blocked_users_adapter_textview);


            holder.blocked_users_adapter_cancel_icon = (ImageView) convertView.findViewById(R.id.blocked_users_adapter_cancel_icon);

            holder.blocked_users_adapter_progressbar = (ProgressBar) convertView.findViewById(R.id.blocked_users_adapter_progressbar);


            // This listener lives as long as the row view and serves whichever user the view shows
            // at click time. It finds that user through the icon tag set at each bind.
            holder.blocked_users_adapter_cancel_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // confirmation pop up for unblocking the user

                    final int position_clicked = (int) v.getTag();
                    // The tag is the Integer stored by the last bind, unboxed here to index the
                    // list at the moment of the click.
                    final BlockedUsers_Pojo blockedUser = blockedUsers_arraylist.get(position_clicked);
                    final Dialog dialog = new Dialog(context);


                    // The title bar is dropped and the window background made transparent, so only
                    // the custom layout's own shapes show, opening with the custom animation
                    // style.
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.custom_alert_dialog_blocked_users);
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialog.getWindow().getAttributes().windowAnimations = R.style.custom_alert_dialog_animation_blocked_users;

                    TextView custom_rounded_textview_yes = (TextView) dialog.findViewById(R.id.custom_rounded_textview_yes);
                    custom_rounded_textview_yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The user is fixed when the dialog opens. Rows removed before the
                            // response arrives shift the positions, not that user.
                            Log.i(TAG, "position_clicked of Cancel icon" + position_clicked);
                            Log.i(TAG, "userID of Clicked Cancel Icon" + blockedUser.getUserId());

                            // The icon is GONE while the request runs, so it cannot be tapped
                            // again until a response or an error restores it.
                            holder.blocked_users_adapter_progressbar.setVisibility(View.VISIBLE);
                            holder.blocked_users_adapter_cancel_icon.setVisibility(View.GONE);

                            // API call for unblocking the user

                            JSONObject jsonObject = new JSONObject();
                            // If a put fails, the exception is only printed and the request is
                            // still sent with the fields added so far.
                            try {
                                jsonObject.put("DeviceId", sessionManager.DeviceId());
                                jsonObject.put("UserId", sessionManager.isUserId());
                                jsonObject.put("BlockedUserId", blockedUser.getUserId());
                                Log.i(TAG, "unblockUser Request: " + jsonObject);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // Volley delivers both callbacks on the main thread, so they may
                            // change the row views and the adapter directly.
                            JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(Request.Method.POST, unblockUser, jsonObject, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    Log.i(TAG, "unblockUser Response: " + response);
                                    try {
                                        // Both keys must be present. If either is missing,
                                        // getString throws, the exception is only printed, and the
                                        // row keeps showing its progress bar.
                                        String errorFlag = response.getString("errorFlag");
                                        String Message = response.getString("Message");
                                        // The flag is compared as a string: "0" means success, and
                                        // any other value shows the server's Message in a toast.
                                        if (errorFlag.equals("0")) {

                                            holder.blocked_users_adapter_progressbar.setVisibility(View.GONE);
                                            holder.blocked_users_adapter_cancel_icon.setVisibility(View.VISIBLE);


                                            // The user's row is removed, then the list is
                                            // refreshed; the remaining rows get new position tags
                                            // in getView.
                                            blockedUsers_arraylist.remove(blockedUser);
                                            notifyDataSetChanged();


                                        } else {
                                            holder.blocked_users_adapter_progressbar.setVisibility(View.GONE);
                                            holder.blocked_users_adapter_cancel_icon.setVisibility(View.VISIBLE);

                                            Toast.makeText(context, Message, Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Timeouts also arrive here, since the retry policy below
                                    // allows no retries.
                                    holder.blocked_users_adapter_progressbar.setVisibility(View.GONE);
                                    holder.blocked_users_adapter_cancel_icon.setVisibility(View.VISIBLE);
                                    Utility.customPopup(context, context.getResources().getString(R.string.Network_error));

                                }
                            });

                            // One attempt with a 15000 ms timeout; with zero retries the backoff
                            // multiplier never applies.
                            mJsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                            // Queued on the app-wide request queue. The call returns at once, and
                            // the dialog below closes without waiting for the response.
                            MySingleton.getInstance(context).addToRequestQueue(mJsonObjectRequest);


                            if (dialog != null) {
                                dialog.cancel();
                                dialog.dismiss();
                            }
                        }
                    });

                    TextView custom_rounded_textview_no = (TextView) dialog.findViewById(R.id.custom_rounded_textview_no);
                    custom_rounded_textview_no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Choosing no only closes the dialog; the row and the list are left as
                            // they are.
                            if (dialog != null) {
                                dialog.cancel();
                                dialog.dismiss();
                            }
                        }
                    });

                    dialog.show();
                }
            });

            // The holder is stored on the view, so a recycled row skips the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.blocked_users_adapter_textview.setText(blockedUsers_arraylist.get(position).getUserName());
        // Rewritten on every bind so the listener made at inflation reads the position this view
        // now shows. For example, a view first built for row 0 and reused for row 7 carries tag 7.
        holder.blocked_users_adapter_cancel_icon.setTag(position);

        return convertView;
    }

    static class ViewHolder {
        TextView blocked_users_adapter_textview;
        ImageView blocked_users_adapter_cancel_icon;
        ProgressBar blocked_users_adapter_progressbar;
    }
}
