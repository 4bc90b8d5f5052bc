/*
 * Binds a list of orders to cards in a RecyclerView, each card showing an order number, total,
 * status and payment state, and nests a second RecyclerView in each card that lists that order's
 * line items. onBindViewHolder maps the status code of the first line item to a label and color,
 * and shows or hides a payment button from the paid-status text. It then builds a fresh
 * CustomLinearLayoutManager and SubItemList_OrdersLive_Adapter for the inner list on every bind.
 * The context passed in is reused for colors, toasts and the inner adapter.
 */
package com.priretia.app.beourguest.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.priretia.app.beourguest.R;
import com.priretia.app.beourguest.model.OrderNumerWithCost_Model;
import com.priretia.app.beourguest.util.CustomLinearLayoutManager;

import java.util.ArrayList;

public class HeaderLiveOrder_Adapter extends RecyclerView.Adapter<HeaderLiveOrder_Adapter.MyViewHolder> {

    private Context context;
    private ArrayList<OrderNumerWithCost_Model> ordersModelArrayList;

    public HeaderLiveOrder_Adapter(Context context, ArrayList<OrderNumerWithCost_Model> ordersModelArrayList) {
        this.context = context;
        this.ordersModelArrayList = ordersModelArrayList;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.header_live_order_single_view_layout, parent, false);

        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // The model's inner order list must hold at least one entry, since its first element
        // supplies the status code below.
        final OrderNumerWithCost_Model model = ordersModelArrayList.get(position);
        // Order number and total get fixed prefix and suffix text, e.g. order number 12 and total
        // 450 read "Order - 12" and "450 Rs/-".
        holder.orderNumber_TextView.setText("Order - " + model.getOrder_number());
        holder.total_price_TextView.setText(model.getTotalPrice() + " Rs/-");

        // Status codes are matched as strings: "0" shows Pending in gray, "1" Accepted in dark
        // green and "2" Canceled in dark red, while any other value changes neither text nor
        // color.
        if (model.getOrdersModelArrayList().get(0).getOrder_status().equalsIgnoreCase("0")) {
            holder.orderStatus_TextView.setText("Pending");
            holder.orderStatus_TextView.setTextColor(ContextCompat.getColor(context, android.R.color.darker_gray));
        } else if (model.getOrdersModelArrayList().get(0).getOrder_status().equalsIgnoreCase("1")) {
            holder.orderStatus_TextView.setText("Accepted");
            holder.orderStatus_TextView.setTextColor(ContextCompat.getColor(context, android.R.color.holo_green_dark));
        } else if (model.getOrdersModelArrayList().get(0).getOrder_status().equalsIgnoreCase("2")) {
            holder.orderStatus_TextView.setText("Canceled");
            holder.orderStatus_TextView.setTextColor(ContextCompat.getColor(context, android.R.color.holo_red_dark));
        }

        // Payment text is matched ignoring case, and a value that is neither NON-PAID nor PAID
        // hides the button entirely.
        if (model.getPaid_status().equalsIgnoreCase("NON-PAID")){
            holder.paidStatus_Button.setVisibility(View.VISIBLE);
            holder.paidStatus_Button.setText("NON-PAID");
            // Only the NON-PAID state has a click listener; the PAID branch clears it.
            holder.paidStatus_Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toast.makeText(context, "Under Working", Toast.LENGTH_SHORT).show();
                }
            });
        }else if (model.getPaid_status().equalsIgnoreCase("PAID")){
            holder.paidStatus_Button.setVisibility(View.VISIBLE);
            holder.paidStatus_Button.setText("PAID");
            holder.paidStatus_Button.setOnClickListener(null);
        }else {
            holder.paidStatus_Button.setVisibility(View.GONE);
        }


        // A new layout manager and inner adapter are made on each bind, so a recycled card always
        // lists the line items of the order now at this position.
        CustomLinearLayoutManager manager = new CustomLinearLayoutManager(context);
        holder.listing_OrderItems_RecyclerView.setLayoutManager(manager);

        SubItemList_OrdersLive_Adapter subItemList_ordersLive_adapter = new SubItemList_OrdersLive_Adapter(context, model.getOrdersModelArrayList());
        holder.listing_OrderItems_RecyclerView.setAdapter(subItemList_ordersLive_adapter);

    }

    @Override
    public int getItemCount() {
        return ordersModelArrayList.size();
    }

    /**
     * Holds the card's three labels, the payment button and the nested list, looked up once when
     * the card is inflated.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView orderNumber_TextView,total_price_TextView, orderStatus_TextView;
        private Button paidStatus_Button;
        private RecyclerView listing_OrderItems_RecyclerView;

        public MyViewHolder(View view) {
            super(view);

            paidStatus_Button = view.findViewById(R.id.paidStatus_Button);
            orderStatus_TextView = view.findViewById(R.id.orderStatus_TextView);
            listing_OrderItems_RecyclerView = view.findViewById(R.id.listing_OrderItems_RecyclerView);
            orderNumber_TextView = view.findViewById(R.id.orderNumber_TextView);
            total_price_TextView = view.findViewById(R.id.total_price_TextView);


        }
    }

}
