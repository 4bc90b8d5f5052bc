/*
 * Supplies a horizontal strip of main menu categories, each row showing the category name and an
 * underline image that is visible only for categories whose model reports selected. Selection
 * lives in each MainCategory_Model, so the caller changes it on the models, or swaps the whole
 * list through setItems, and then has the RecyclerView rebind.
 */
package com.priretia.app.beourguest.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priretia.app.beourguest.R;
import com.priretia.app.beourguest.model.MainCategory_Model;

import java.util.ArrayList;

public class Horizontal_Adapter_MainItemMenu extends RecyclerView.Adapter<Horizontal_Adapter_MainItemMenu.MyViewHolder> {

    private Context context;
    private ArrayList<MainCategory_Model> mainCategory_modelArrayList;

    public Horizontal_Adapter_MainItemMenu(Context context, ArrayList<MainCategory_Model> mainCategory_modelArrayList) {
        this.context = context;
        this.mainCategory_modelArrayList = mainCategory_modelArrayList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.horizontal_adapter_mainitemmenu, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final MainCategory_Model model = mainCategory_modelArrayList.get(position);
        holder.categoryName_TextView.setText(model.getCategoryName());
        // The underline is hidden first because holders are reused; without this reset, a row that
        // once showed a selected category would keep its underline.
        holder.bottom_stip_ImageView.setVisibility(View.GONE);
        // Logs each row's selection state at error level on every bind.
        Log.e("SelectedData: ", " / " + model.isSelected());
        if (model.isSelected()) {
            holder.bottom_stip_ImageView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Only swaps the backing list and sends no change notification, so the caller must call a
     * notify method for the view to redraw with the new items.
     */
    public void setItems(ArrayList<MainCategory_Model> mainCategory_modelArrayList) {

        this.mainCategory_modelArrayList = mainCategory_modelArrayList;
    }

    @Override
    public int getItemCount() {
        return mainCategory_modelArrayList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView categoryName_TextView;
        private ImageView bottom_stip_ImageView;
        private LinearLayout root_LinearLayout;

        public MyViewHolder(View view) {
            super(view);

            categoryName_TextView = view.findViewById(R.id.categoryName_TextView);
            bottom_stip_ImageView = view.findViewById(R.id.bottom_stip_ImageView);
            root_LinearLayout = view.findViewById(R.id.root_LinearLayout);


        }
    }


}
