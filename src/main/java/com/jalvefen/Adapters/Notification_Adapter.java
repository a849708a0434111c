/*
 * Binds a list of Notification_Pojo entries to list rows. Each row shows the selected name, a
 * status label and icon chosen from the item's status code, and either a sending or a receiving
 * time. getView inflates notification_adapter only when no row can be reused, and caches the row's
 * child views in a ViewHolder kept as the row's tag, so recycled rows skip the findViewById
 * lookups. The list is stored by reference, not copied, so each row shows what the caller's list
 * holds at the moment it is drawn.
 */
package com.jalvefen.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvefen.Pojo.Notification_Pojo;
import com.jalvefen.Snapit.R;
import com.jalvefen.Utils.SessionManager;
import com.jalvefen.Utils.Utility;

import java.util.ArrayList;

public class Notification_Adapter extends BaseAdapter {
    /**
     * Log tag passed to Utility.printLog; it carries the notification screen's name rather than
     * this class's name.
     */
    private static String TAG = "FragmentNotificationScreen";
    /**
     * Backing list that supplies the count, the items and every row's data. Because it is never
     * copied, changes made to it by the caller appear the next time rows are drawn.
     */
    private ArrayList<Notification_Pojo> notification_pojoArrayList ;
    private Context context;
    private SessionManager sessionManager;

    public Notification_Adapter(ArrayList<Notification_Pojo> notification_pojoArrayList , Context context) {
        this.notification_pojoArrayList = notification_pojoArrayList;
        this.context = context;
        sessionManager = new SessionManager(this.context);
    }

    @Override
    public int getCount() {
        // The row count equals the list size, so an empty list produces no rows.
        return notification_pojoArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return notification_pojoArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the index, so ids are not stable: removing an item shifts the ids of
        // every later row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Utility.printLog(TAG,"getView of Notification Adapter");
        ViewHolder currentHolder = null;
        // A null convertView means there is no row to reuse, so a new one is inflated and its
        // children are looked up once. Otherwise the holder saved in the tag is reused.
        if (null == convertView) {
                    // The layout is inflated without a parent; the list attaches the returned view
                    // itself.
                    convertView = LayoutInflater.from(context).
                            inflate(R.layout.notification_adapter, null);

                    currentHolder = new ViewHolder();
                    currentHolder.notification_adapter_textview = (TextView) convertView.findViewById(R.id.notification_adapter_textview);
                    currentHolder.notification_adapter_status_textview = (TextView) convertView.findViewById(R.id.notification_adapter_status_textview);
                    currentHolder.notification_adapter_timer_textview = (TextView) convertView.findViewById(R.id.notification_adapter_timer_textview);
                    currentHolder.snapchat_arrow_icon = (ImageView) convertView.findViewById(R.id.snapchat_arrow_icon);
                    currentHolder.notification_adapter_relativelayout = (RelativeLayout) convertView.findViewById(R.id.notification_adapter_relativelayout);
                Utility.printLog(TAG,"if(convertView == null)");
            // The holder must be stored as the tag before the view is returned, because the else
            // branch casts getTag() back to ViewHolder when this view is recycled.
            convertView.setTag(currentHolder);
        } else {
            Utility.printLog(TAG,"convertView else");
            currentHolder = (ViewHolder) convertView.getTag();
        }

        // Every field is set on each call, since a recycled view still shows the values of the row
        // it last held.
        currentHolder.notification_adapter_textview.setText(notification_pojoArrayList.get(position).getSelectedName());
        currentHolder.notification_adapter_textview.setVisibility(View.VISIBLE);
        String status = notification_pojoArrayList.get(position).getStatus();

        Utility.printLog(TAG,"Amazon_URL: "+notification_pojoArrayList.get(position).getAmazon_URL());

        // A null status hides the status label and shows the sent icon, as a new row does.
        if(status != null) {
            // Codes are compared as strings, ignoring case. "0", "1" and "6" show the arrow icon
            // with a label. "2" and "3" show their own icons with a label. "4" and "5" hide the
            // label and show their own icons.
            if (status.equalsIgnoreCase("0")) {
                currentHolder.notification_adapter_status_textview.setText("Pending");
                currentHolder.notification_adapter_status_textview.setVisibility(View.VISIBLE);

                // Context.getDrawable is used only on API level M and up; older devices load the
                // same drawable through Resources.getDrawable. The same split repeats in every
                // branch below.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    currentHolder.snapchat_arrow_icon.setBackground(context.getDrawable(R.drawable.snapchat_arrow_icon));
                } else {
                    currentHolder.snapchat_arrow_icon.setBackground(context.getResources().getDrawable(R.drawable.snapchat_arrow_icon));
                }

            } else if (status.equalsIgnoreCase("1")) {
                currentHolder.notification_adapter_status_textview.setText("Delivered");
                currentHolder.notification_adapter_status_textview.setVisibility(View.VISIBLE);

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    currentHolder.snapchat_arrow_icon.setBackground(context.getDrawable(R.drawable.snapchat_arrow_icon));
                } else {
                    currentHolder.snapchat_arrow_icon.setBackground(context.getResources().getDrawable(R.drawable.snapchat_arrow_icon));
                }
            } else if (status.equalsIgnoreCase("2")) {
                currentHolder.notification_adapter_status_textview.setText("Opened");
                currentHolder.notification_adapter_status_textview.setVisibility(View.VISIBLE);

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    currentHolder.snapchat_arrow_icon.setBackground(context.getDrawable(R.drawable.chat_history_second_icon));
                } else {
                    currentHolder.snapchat_arrow_icon.setBackground(context.getResources().getDrawable(R.drawable.chat_history_second_icon));
                }
            }else if (status.equalsIgnoreCase("6")) {
                // "6" is a sent snap too, so it shows the sent icon of "0" and "1".
                currentHolder.notification_adapter_status_textview.setText("Not Sent");
                currentHolder.notification_adapter_status_textview.setVisibility(View.VISIBLE);

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    currentHolder.snapchat_arrow_icon.setBackground(context.getDrawable(R.drawable.snapchat_arrow_icon));
                } else {
                    currentHolder.snapchat_arrow_icon.setBackground(context.getResources().getDrawable(R.drawable.snapchat_arrow_icon));
                }
            }else if (status.equalsIgnoreCase("3")) {
                currentHolder.notification_adapter_status_textview.setText("Screenshot Taken");
                currentHolder.notification_adapter_status_textview.setVisibility(View.VISIBLE);

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    currentHolder.snapchat_arrow_icon.setBackground(context.getDrawable(R.drawable.chat_icon));
                } else {
                    currentHolder.snapchat_arrow_icon.setBackground(context.getResources().getDrawable(R.drawable.chat_icon));
                }
            }else if (status.equalsIgnoreCase("4")) {
                // The label is hidden, but its text is left unchanged, so a reused row keeps its
                // old text out of sight.
                currentHolder.notification_adapter_status_textview.setVisibility(View.GONE);

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    currentHolder.snapchat_arrow_icon.setBackground(context.getDrawable(R.drawable.chat_history_third_icon));
                } else {
                    currentHolder.snapchat_arrow_icon.setBackground(context.getResources().getDrawable(R.drawable.chat_history_third_icon));
                }
            }else if (status.equalsIgnoreCase("5")) {
                currentHolder.notification_adapter_status_textview.setVisibility(View.GONE);

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    currentHolder.snapchat_arrow_icon.setBackground(context.getDrawable(R.drawable.chat_history_first_icon));
                } else {
                    currentHolder.snapchat_arrow_icon.setBackground(context.getResources().getDrawable(R.drawable.chat_history_first_icon));
                }
            }else{
                // An unrecognised code, such as "7", only clears the label's text. Its visibility
                // and the icon stay as the reused view last had them.
                currentHolder.notification_adapter_status_textview.setText("");
            }
        } else {
            currentHolder.notification_adapter_status_textview.setVisibility(View.GONE);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                currentHolder.snapchat_arrow_icon.setBackground(context.getDrawable(R.drawable.snapchat_arrow_icon));
            } else {
                currentHolder.snapchat_arrow_icon.setBackground(context.getResources().getDrawable(R.drawable.snapchat_arrow_icon));
            }
        }

        // The sending time wins whenever it is non-null. The receiving time is shown only when the
        // sending time is null, and it may itself be null.
        if (notification_pojoArrayList.get(position).getSendingTime() != null) {
            Utility.printLog(TAG, "Sending Time: " + notification_pojoArrayList.get(position).getSendingTime());
            currentHolder.notification_adapter_timer_textview.setText(notification_pojoArrayList.get(position).getSendingTime());
        } else {
            Utility.printLog(TAG, "Receiving Time: " + notification_pojoArrayList.get(position).getReceivingTime());
            currentHolder.notification_adapter_timer_textview.setText(notification_pojoArrayList.get(position).getReceivingTime());
        }

        // Stores the row index on the layout, so code holding that view can read its position back
        // with getTag(). It is set on every bind because the view may now belong to a different
        // row.
        currentHolder.notification_adapter_relativelayout.setTag(position);

        return convertView;
    }

    /**
     * Holds the child views of one inflated row. It is static, so it keeps no reference to the
     * adapter.
     */
    static class ViewHolder {
        TextView notification_adapter_textview;
        TextView notification_adapter_status_textview;
        TextView notification_adapter_timer_textview;
        ImageView snapchat_arrow_icon;
        RelativeLayout notification_adapter_relativelayout;
    }
}
