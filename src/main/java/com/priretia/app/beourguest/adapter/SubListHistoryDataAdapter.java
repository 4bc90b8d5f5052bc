/*
 * Shows the items of one past order, one row per item with name, quantity, line amount and a
 * derived unit price. Amounts arrive as strings on OrderHistoryDataUser and are parsed with
 * Integer.valueOf. Quantity must therefore be an integer string on every row, and price must be
 * one whenever quantity is above zero, or binding throws NumberFormatException.
 */
package com.priretia.app.beourguest.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priretia.app.beourguest.R;
import com.priretia.app.beourguest.model.OrderHistoryDataUser;

import java.util.ArrayList;

public class SubListHistoryDataAdapter extends RecyclerView.Adapter<SubListHistoryDataAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<OrderHistoryDataUser> orderHistoryDataUserArrayList;

    public SubListHistoryDataAdapter(Context context, ArrayList<OrderHistoryDataUser> orderHistoryDataUserArrayList) {
        this.context = context;
        this.orderHistoryDataUserArrayList = orderHistoryDataUserArrayList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sub_list_history_date_adapter, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        OrderHistoryDataUser orderHistoryDataUser = orderHistoryDataUserArrayList.get(position);
        holder.item_Name_TextView.setText(orderHistoryDataUser.getItemName());
        holder.item_Number_TextView.setText(orderHistoryDataUser.getItemQuantity());
        // A price of exactly "0" shows a dash instead of an amount.
        if (!orderHistoryDataUser.getItemPrice().equalsIgnoreCase("0")){
            holder.amount_TextView.setText("\u20B9 " + orderHistoryDataUser.getItemPrice());
        }else {
            holder.amount_TextView.setText("\u20B9 -");
        }

        // The zero check keeps the division from running with a zero divisor; a quantity of 0 or
        // less shows a dash as the unit price.
        if (Integer.valueOf(orderHistoryDataUser.getItemQuantity()) > 0){
            // Unit price is line price divided by quantity using integer division, e.g. price 300
            // and quantity 3 give X ₹100, while 250 and 3 give X ₹83.
            holder.item_Price_TextView.setText("X \u20B9" + String.valueOf(Integer.valueOf(orderHistoryDataUser.getItemPrice()) / Integer.valueOf(orderHistoryDataUser.getItemQuantity())));
        }else {
            holder.item_Price_TextView.setText("X \u20B9" + " - ");
        }
    }

    @Override
    public int getItemCount() {
        return orderHistoryDataUserArrayList.size();
    }

    /**
     * Holds the four labels of one item row.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView item_Price_TextView, item_Name_TextView, item_Number_TextView, amount_TextView;
        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            item_Price_TextView = itemView.findViewById(R.id.item_Price_TextView);
            item_Name_TextView = itemView.findViewById(R.id.item_Name_TextView);
            item_Number_TextView = itemView.findViewById(R.id.item_Number_TextView);
            amount_TextView = itemView.findViewById(R.id.amount_TextView);
        }
    }
}
