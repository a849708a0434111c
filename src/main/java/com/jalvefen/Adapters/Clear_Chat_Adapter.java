/*
 * Shows a plain list of user-name strings, one per row, reusing the blocked-users row layout. Rows
 * are built once and recycled through a holder kept in the view tag. Only the text is bound; the
 * cancel icon is tagged with the row position, and the progress bar is looked up but left as the
 * layout sets it.
 */
package com.jalvefen.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvefen.Snapit.R;

import java.util.ArrayList;

public class Clear_Chat_Adapter extends BaseAdapter {
    private static final String TAG = "Clear_Chat_Adapter";

    /**
     * The caller's list, held by reference, so changes the caller makes to it show after
     * notifyDataSetChanged.
     */
    private ArrayList<String> finalselectedUsernamearray;
    private Context context;


    public Clear_Chat_Adapter(ArrayList<String> finalselectedUsernamearray, Context context) {
        this.finalselectedUsernamearray = finalselectedUsernamearray;
        this.context = context;

    }

    @Override
    public int getCount() {
        return finalselectedUsernamearray.size();
    }

    @Override
    public Object getItem(int position) {
        return finalselectedUsernamearray.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.blocked_users_adapter, null);

            holder = new ViewHolder();


            holder.blocked_users_adapter_textview = (TextView) convertView.findViewById(R.id.blocked_users_adapter_textview);


            holder.blocked_users_adapter_cancel_icon = (ImageView) convertView.findViewById(R.id.blocked_users_adapter_cancel_icon);

            holder.blocked_users_adapter_progressbar = (ProgressBar) convertView.findViewById(R.id.blocked_users_adapter_progressbar);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.blocked_users_adapter_textview.setText(finalselectedUsernamearray.get(position));
        // The position tag lets a click handler on the icon find its row; no handler is attached
        // in this adapter.
        holder.blocked_users_adapter_cancel_icon.setTag(position);

        return convertView;
    }

    static class ViewHolder {
        TextView blocked_users_adapter_textview;
        ImageView blocked_users_adapter_cancel_icon;
        ProgressBar blocked_users_adapter_progressbar;
    }
}
