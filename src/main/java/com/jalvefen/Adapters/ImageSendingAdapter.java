/*
 * Backs a sticky-header, searchable list of friends for choosing image recipients. Rows read from
 * myFilteredList, which starts as the very same list as the full friend list and is replaced by
 * each filter result. Headers group rows by the first character of the user name. Each row shows
 * the name, toggles its plus and tick icons from the friend's flags, and tags its views with the
 * row's position in the filtered list.
 */
package com.jalvefen.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvefen.Pojo.MyFriend_Pojo;
import com.jalvefen.Snapit.R;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ImageSendingAdapter extends BaseAdapter implements StickyListHeadersAdapter, Filterable {
    private static final String TAG = "ImageSendingAdapter";

    /**
     * The full list the filter always searches; this adapter only reads it.
     */
    private ArrayList<MyFriend_Pojo> my_friend_arraylist;
    /**
     * What the list shows. It is the full list itself until a non-empty filter runs, and becomes
     * the full list again after an empty one.
     */
    private ArrayList<MyFriend_Pojo> myFilteredList;
    private Context context;


    public ImageSendingAdapter(ArrayList<MyFriend_Pojo> my_friend_arraylist, Context context) {
        this.my_friend_arraylist = my_friend_arraylist;
        this.myFilteredList = my_friend_arraylist;
        this.context = context;

    }

    @Override
    public int getCount() {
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
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.image_sending_adapter, null);

            holder = new ViewHolder();


            holder.my_friend_adapter_textview = (TextView) convertView.findViewById(R.id.image_Sending_adapter_textview);
            holder.image_Sending_relativelayout = (RelativeLayout)convertView.findViewById(R.id.image_Sending_relativelayout);
            holder.image_Sending_plus_icon = (ImageView)convertView.findViewById(R.id.image_Sending_plus_icon);
            holder.image_Sending_tick_icon = (ImageView)convertView.findViewById(R.id.image_Sending_tick_icon);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.my_friend_adapter_textview.setText(myFilteredList.get(position).getUserName());

        // Both icons are set on every bind because a recycled row keeps the visibility left by its
        // last item.
        if(myFilteredList.get(position).isplusVisible()){
            holder.image_Sending_plus_icon.setVisibility(View.VISIBLE);
            }else {
            holder.image_Sending_plus_icon.setVisibility(View.GONE);

        }

        if(myFilteredList.get(position).isTickVisible()){
            holder.image_Sending_tick_icon.setVisibility(View.VISIBLE);
        }else {
            holder.image_Sending_tick_icon.setVisibility(View.GONE);

        }
        // These tags hold positions in the filtered list, so a handler must index myFilteredList,
        // not the full list, to find the friend.
        holder.image_Sending_plus_icon.setTag(position);
        holder.image_Sending_tick_icon.setTag(position);
        holder.image_Sending_relativelayout.setTag(position);

        return convertView;
    }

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
        //set header text as first char in name
        String headerText = "" + myFilteredList.get(position).getUserName().subSequence(0, 1).charAt(0);
        holder.my_friend_header_adapter_textview.setText(headerText);

        return convertView;
    }

    @Override
    public long getHeaderId(int position) {

        //return the first character of the name as ID because this is what headers are based upon
        return myFilteredList.get(position).getUserName().subSequence(0, 1).charAt(0);
    }

    @Override
    public Filter getFilter() {

        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                if (constraint != null && constraint.length() > 0) {
                    List<MyFriend_Pojo> filterList = new ArrayList<>();
                    for (int i = 0; i < my_friend_arraylist.size(); i++) {
                        String s = my_friend_arraylist.get(i).getUserName().toLowerCase();
                        String con = constraint.toString().toLowerCase();
                        if ((s.startsWith(con))) {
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
                // Called on the main thread. The cast holds because both branches store an
                // ArrayList.
                myFilteredList = (ArrayList<MyFriend_Pojo>) results.values;
                notifyDataSetChanged();
            }
        };
        return filter;
    }

    static class ViewHolder {
        TextView my_friend_adapter_textview;
        CheckBox image_Sending_CheckBox;
        ImageView image_Sending_plus_icon,image_Sending_tick_icon;
        RelativeLayout image_Sending_relativelayout;
    }

    static class HeaderViewHolder {
        TextView my_friend_header_adapter_textview;

    }
}
