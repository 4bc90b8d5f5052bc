/*
 * Feeds a ListView with rows that each show a text label and an image taken from a list of
 * ItemObject entries. The constructor keeps the list and a LayoutInflater, getCount reports the
 * list size, and getView inflates a row only when no recycled view is offered, caching the row's
 * two child views in a ViewHolder stored as the view's tag.
 */
package com.priretia.app.beourguest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.priretia.app.beourguest.R;
import com.priretia.app.beourguest.model.ItemObject;

import java.util.List;

public class CustomAdapterForNavigation extends BaseAdapter {

    private List<ItemObject> listStorage;
    private LayoutInflater lInflater;


    public CustomAdapterForNavigation(Context context, List<ItemObject> customizedListView) {

        lInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listStorage = customizedListView;
    }

    @Override
    public int getCount() {

        return listStorage.size();
    }

    @Override
    public Object getItem(int position) {

        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycled rows carry their ViewHolder in the tag, so only newly inflated rows pay for the
        // findViewById lookups.
        ViewHolder listViewHolder;
        if (convertView == null) {
            listViewHolder = new ViewHolder();
            convertView = lInflater.inflate(R.layout.listview_with_text_image, parent, false);

            listViewHolder.textInListView = convertView.findViewById(R.id.textView);
            listViewHolder.imageInListView = convertView.findViewById(R.id.imageView);

            convertView.setTag(listViewHolder);


        } else {

            listViewHolder = (ViewHolder) convertView.getTag();
        }


        // Both the text and the image are set on every call, because a recycled row still shows
        // the entry it held before.
        listViewHolder.textInListView.setText(listStorage.get(position).getName());
        listViewHolder.imageInListView.setImageResource(listStorage.get(position).getImageId());

        return convertView;
    }

    static class ViewHolder {
        TextView textInListView;
        ImageView imageInListView;
    }


}
