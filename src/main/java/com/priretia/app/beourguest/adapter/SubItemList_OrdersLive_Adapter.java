/*
 * Fills the inner list of a live order card, one row per ordered item with its name, quantity and
 * a veg or non-veg icon. HeaderLiveOrder_Adapter builds one of these for each order it binds,
 * passing that order's Orders_Model list, which this adapter uses for both the row count and the
 * row content.
 */
package com.priretia.app.beourguest.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.priretia.app.beourguest.R;
import com.priretia.app.beourguest.model.Orders_Model;

import java.util.ArrayList;

public class SubItemList_OrdersLive_Adapter extends RecyclerView.Adapter<SubItemList_OrdersLive_Adapter.MySubItemOrderList> {

    private Context context;
    private ArrayList<Orders_Model> ordersModelArrayList;

    public SubItemList_OrdersLive_Adapter(Context context, ArrayList<Orders_Model> ordersModelArrayList) {
        this.context = context;
        this.ordersModelArrayList = ordersModelArrayList;

    }

    /**
     * Every row uses the same live_order_single_view layout, and viewType is not consulted.
     */
    @Override
    public MySubItemOrderList onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.live_order_single_view, parent, false);

        return new MySubItemOrderList(itemView);
    }

    @Override
    public void onBindViewHolder(MySubItemOrderList holder, int position) {
        final Orders_Model model = ordersModelArrayList.get(position);
        holder.item_Name_TextView.setText(model.getSubCategoryName());
        holder.item_Number_TextView.setText(model.getQuantity());
        // Type is compared ignoring case, so veg or NON-VEG also match; any other type leaves the
        // icon as the holder last had it.
        if (model.getSubCategoryType().equalsIgnoreCase("Veg")){
            holder.veg_nonVeg_ImageView.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.veg));
        }else if (model.getSubCategoryType().equalsIgnoreCase("Non-Veg")) {
            holder.veg_nonVeg_ImageView.setImageDrawable(ContextCompat.getDrawable(context, R.mipmap.non_veg));
        }

    }

    @Override
    public int getItemCount() {
        return ordersModelArrayList.size();
    }

    /**
     * Row holder with the item name, quantity label and type icon, found once when the row is
     * inflated.
     */
    public class MySubItemOrderList extends RecyclerView.ViewHolder {

        private TextView item_Name_TextView,item_Number_TextView;
        private ImageView veg_nonVeg_ImageView;

        public MySubItemOrderList(View view) {
            super(view);

            item_Name_TextView = view.findViewById(R.id.item_Name_TextView);
            item_Number_TextView = view.findViewById(R.id.item_Number_TextView);
            veg_nonVeg_ImageView = view.findViewById(R.id.veg_nonVeg_ImageView);

        }
    }

}
