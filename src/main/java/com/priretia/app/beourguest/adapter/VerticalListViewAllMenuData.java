/*
 * Shows a vertical list of menu sections: each row binds one AllDataMenu_Model, prints its main
 * category name in a header and fills a nested RecyclerView in the same row with that model's
 * subcategory items. On every bind the nested list gets its own vertical LinearLayoutManager and a
 * new Vertical_Adapter_SubMainItemMenu, so the items and their controls are handled by that
 * adapter while this one only picks the section and its list.
 */
package com.priretia.app.beourguest.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priretia.app.beourguest.R;
import com.priretia.app.beourguest.model.AllDataMenu_Model;

import java.util.ArrayList;

public class VerticalListViewAllMenuData extends RecyclerView.Adapter<VerticalListViewAllMenuData.MyViewHolder> {
    private Context context;
    /**
     * Holds the list reference passed to the constructor; getItemCount and onBindViewHolder both
     * read it, so there is one section row per entry.
     */
    private ArrayList<AllDataMenu_Model> allDataMenu_modelArrayList;

    /*********************************
     *   Constructor contains the two list type allDataMenu_modelArrayList object and context
     * @param context
     * @param allDataMenu_modelArrayList
     *********************************/
    public VerticalListViewAllMenuData(Context context, ArrayList<AllDataMenu_Model> allDataMenu_modelArrayList) {
        this.allDataMenu_modelArrayList = allDataMenu_modelArrayList;
        this.context=context;
    }
    @NonNull
    @Override
    public VerticalListViewAllMenuData.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        /** inflate the variable to the design view **/
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_section_header, parent,false);
        return new VerticalListViewAllMenuData.MyViewHolder(view);
    }
    @Override
    public void onBindViewHolder(@NonNull VerticalListViewAllMenuData.MyViewHolder holder, int position) {
        final AllDataMenu_Model allDataMenu_model=allDataMenu_modelArrayList.get(position);
        // The header font is loaded from the app's assets each time a row is bound.
        Typeface textViewFonts = Typeface.createFromAsset(context.getAssets(), "fonts/PTF75F.ttf");
        holder.list_item_section_text.setTypeface(textViewFonts);
        holder.list_item_section_text.setText(allDataMenu_model.getMainCategoryName());

        Log.e("Size: ", " / "+ allDataMenu_model.getSubCategory_models().size());
        // A new child adapter is built on each bind, so a recycled row is pointed at the current
        // section's subcategories instead of keeping the previous section's items.
        Vertical_Adapter_SubMainItemMenu vertical_adapter_subMainItemMenu=new Vertical_Adapter_SubMainItemMenu(context,allDataMenu_model.getSubCategory_models());
        // The layout manager is set before the adapter, and it lays the child items out top to
        // bottom inside the section row.
        holder.child_recyclerview.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        holder.child_recyclerview.setAdapter(vertical_adapter_subMainItemMenu);
    }

    @Override
    public int getItemCount() {
        return allDataMenu_modelArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView child_recyclerview;
        private TextView list_item_section_text;
        public MyViewHolder(View itemView) {
            super(itemView);
            list_item_section_text = itemView.findViewById(R.id.list_item_section_text);
            // Both ids must exist in recycler_section_header, since onBindViewHolder uses these
            // views without null checks.
            child_recyclerview = itemView.findViewById(R.id.child_recyclerview);
        }
    }
}
