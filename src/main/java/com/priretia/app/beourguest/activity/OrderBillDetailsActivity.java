/*
 * Shows one saved bill. The bill is read as a JSON string from the "orderHistoryData" preference,
 * turned into a `ParentOrderHistoryModel` with Gson, used to fill the header fields, and its item
 * list is handed to `SubListHistoryDataAdapter`. Everything runs inside one try block, so a
 * missing or malformed stored value, or a failing field, stops filling at that point and leaves
 * the rest of the layout unchanged.
 */
package com.priretia.app.beourguest.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.priretia.app.beourguest.R;
import com.priretia.app.beourguest.adapter.SubListHistoryDataAdapter;
import com.priretia.app.beourguest.model.OrderHistoryDataUser;
import com.priretia.app.beourguest.model.ParentOrderHistoryModel;
import com.priretia.app.beourguest.util.Preferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class OrderBillDetailsActivity extends AppCompatActivity {

    private TextView SerialNumber_TextView, orderDate_TextView, tableNumber_TextView, paymentMode_TextView, totalAmount_TextView, restaurantName_TextView, discount_TextView;
    private RecyclerView billGenerate_recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_bill_details);

        init();
        setDataToUI();
    }

    private void init() {
        SerialNumber_TextView = findViewById(R.id.SerialNumber_TextView);
        billGenerate_recyclerView = findViewById(R.id.billGenerate_recyclerView);
        orderDate_TextView = findViewById(R.id.orderDate_TextView);
        paymentMode_TextView = findViewById(R.id.paymentMode_TextView);
        tableNumber_TextView = findViewById(R.id.tableNumber_TextView);
        totalAmount_TextView = findViewById(R.id.totalAmount_TextView);
        restaurantName_TextView = findViewById(R.id.restaurantName_TextView);


        discount_TextView = findViewById(R.id.discount_TextView);
    }

    private void setDataToUI() {
        try {
            String data = Preferences.readString(this, "orderHistoryData", "");
            Gson gson = new Gson();
            // An anonymous `TypeToken` subclass supplies the target type to Gson.
            ParentOrderHistoryModel parentOrderHistoryModel = gson.fromJson(data, new TypeToken<ParentOrderHistoryModel>() {
            }.getType());

            SerialNumber_TextView.setText(parentOrderHistoryModel.getBill_number());
            tableNumber_TextView.setText(parentOrderHistoryModel.getTable_No());
            orderDate_TextView.setText(parentOrderHistoryModel.getDate() + " " + parentOrderHistoryModel.getTime());
            // The amount is prefixed with the rupee sign and shown exactly as stored.
            totalAmount_TextView.setText("\u20B9 " + parentOrderHistoryModel.getBillAmount());
            paymentMode_TextView.setText(parentOrderHistoryModel.getPaymentType());
            restaurantName_TextView.setText(parentOrderHistoryModel.getRestaurantName());

            // The discount line is shown only when the value is non-empty and parses to more than
            // 0, so "10" gives "10% first order discount applied". A non-numeric value throws from
            // `Integer.valueOf` outside the inner try, so the outer catch skips the item list as
            // well.
            if(!TextUtils.isEmpty(parentOrderHistoryModel.getDiscount()) && (Integer.valueOf(parentOrderHistoryModel.getDiscount()) > 0)) {
                try {
                    discount_TextView.setVisibility(View.VISIBLE);
                    discount_TextView.setText(parentOrderHistoryModel.getDiscount() + "% first order discount applied");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }

            ArrayList<OrderHistoryDataUser> orderHistoryDataUserArrayList = parentOrderHistoryModel.getOrderHistoryDataUserArrayList();
            // An empty item list leaves the `RecyclerView` without an adapter. A null list throws
            // and is caught by the outer handler.
            if (orderHistoryDataUserArrayList.size() > 0) {
                SubListHistoryDataAdapter subListHistoryDataAdapter = new SubListHistoryDataAdapter(this, orderHistoryDataUserArrayList);
                billGenerate_recyclerView.setLayoutManager(new LinearLayoutManager(this));
                billGenerate_recyclerView.setAdapter(subListHistoryDataAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide animations play as the screen closes.
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
