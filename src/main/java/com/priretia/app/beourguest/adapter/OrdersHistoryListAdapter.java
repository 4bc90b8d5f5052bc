/*
 * Lists past orders as cards showing restaurant, date and time, payment type, table number and
 * bill amount, each with a button that opens the full bill. A press serializes the tapped
 * ParentOrderHistoryModel to JSON with Gson, stores it in Preferences under orderHistoryData, and
 * starts OrderBillDetailsActivity with an Intent that carries no extras.
 */
package com.priretia.app.beourguest.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.priretia.app.beourguest.R;
import com.priretia.app.beourguest.activity.OrderBillDetailsActivity;
import com.priretia.app.beourguest.model.ParentOrderHistoryModel;
import com.priretia.app.beourguest.util.Preferences;
import com.google.gson.Gson;

import java.util.ArrayList;

public class OrdersHistoryListAdapter extends RecyclerView.Adapter<OrdersHistoryListAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<ParentOrderHistoryModel> parentOrderHistoryModelArrayList;
    /**
     * One shared fade, from full opacity to 0.8, played on whichever details button is pressed.
     */
    private AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);

    public OrdersHistoryListAdapter(Context context, ArrayList<ParentOrderHistoryModel> parentOrderHistoryModelArrayList) {
        this.context = context;
        this.parentOrderHistoryModelArrayList = parentOrderHistoryModelArrayList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.order_history_list_adapter, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        ParentOrderHistoryModel parentOrderHistoryModel = parentOrderHistoryModelArrayList.get(position);

        holder.restaurantName_TextView.setText(parentOrderHistoryModel.getRestaurantName());
        // Date and time are joined with a single space.
        holder.orderDate_TextView.setText(parentOrderHistoryModel.getDate() + " " + parentOrderHistoryModel.getTime());
        holder.paymentMode_TextView.setText(parentOrderHistoryModel.getPaymentType());
        holder.tableNumber_TextView.setText(parentOrderHistoryModel.getTable_No());
        // The bill amount gets the rupee sign and a space, e.g. 350 shows as ₹ 350.
        holder.totalAmount_TextView.setText("\u20B9 " + parentOrderHistoryModel.getBillAmount());

        // The listener captures the bind-time position and looks the order up again from the list
        // when pressed.
        holder.viewDetails_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(buttonClick);
                Gson gson = new Gson();
                String orderString = gson.toJson(parentOrderHistoryModelArrayList.get(position));
                // The JSON is written before the activity starts, so the stored value already
                // holds this order when the new screen opens.
                Preferences.writeString(context, "orderHistoryData", orderString);
                // The context must be an Activity, since it is cast to one to start the screen and
                // to set the slide-in-from-right transition.
                Intent intent = new Intent(context, OrderBillDetailsActivity.class);
                ((Activity) context).startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });
    }

    @Override
    public int getItemCount() {
        return parentOrderHistoryModelArrayList.size();
    }

    /**
     * Looks up the five labels and the details button once per inflated card.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView restaurantName_TextView, orderDate_TextView, paymentMode_TextView, totalAmount_TextView, tableNumber_TextView;
        private Button viewDetails_Button;

        public MyViewHolder(View itemView) {
            super(itemView);

            restaurantName_TextView = itemView.findViewById(R.id.restaurantName_TextView);
            viewDetails_Button = itemView.findViewById(R.id.viewDetails_Button);
            totalAmount_TextView = itemView.findViewById(R.id.totalAmount_TextView);
            paymentMode_TextView = itemView.findViewById(R.id.paymentMode_TextView);
            orderDate_TextView = itemView.findViewById(R.id.orderDate_TextView);
            tableNumber_TextView = itemView.findViewById(R.id.tableNumber_TextView);
        }
    }
}
