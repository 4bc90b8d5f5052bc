/*
 * Shows the user's past orders, read from Firebase under userHistoryData and the stored phone
 * number. Each child holds one order as a JSON string. dataParsing turns it into a
 * ParentOrderHistoryModel with its item list, adds it to the shared list, sorts the list and
 * rebuilds the RecyclerView adapter. A progress dialog covers the load and closes on the first
 * child, on the one-time value event, or on an error.
 */
package com.priretia.app.beourguest.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.priretia.app.beourguest.R;
import com.priretia.app.beourguest.adapter.OrdersHistoryListAdapter;
import com.priretia.app.beourguest.model.OrderHistoryDataUser;
import com.priretia.app.beourguest.model.ParentOrderHistoryModel;
import com.priretia.app.beourguest.util.Common;
import com.priretia.app.beourguest.util.Preferences;
import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrdersHistoryListFragment extends Fragment
{
    private RecyclerView orderHistory_recyclerView;
    private View view;
    /**
     * Collects one model per order across child events. It is recreated in
     * getDataFromFireBaseDataBase, so a rebuilt view does not list orders twice.
     */
    private ArrayList<ParentOrderHistoryModel> parentOrderHistoryModelArrayList;
    private ArrayList<OrderHistoryDataUser> orderHistoryDataUserArrayList;
    private Firebase historyReference;
    private ChildEventListener historyListener;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_orders_history_list,container,false);
        init(view);
        getDataFromFireBaseDataBase();
        return view;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // onCreateView adds the listener again when the view comes back.
        historyReference.removeEventListener(historyListener);
    }

    private void init(View view)
    {
        orderHistory_recyclerView = view.findViewById(R.id.orderHistory_recyclerView);
    }

    private void getDataFromFireBaseDataBase()
    {
        parentOrderHistoryModelArrayList = new ArrayList<>();

        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.setTitle("Loading");
        progressDialog.setMessage("Please Wait...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        // If no pno is stored, the single-space default becomes part of the path.
        String phoneNumber =  Preferences.readString(getContext(),"pno"," ");
        Firebase.setAndroidContext(getContext());
        String url = Common.firebaseUrl + "userHistoryData/"+phoneNumber;
        historyReference = new Firebase(url);
        historyListener = historyReference.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // The dialog closes when the first order arrives, or with none, on the value event below.
                progressDialog.dismiss();
                // Each child's value is read as a String holding one order's JSON. The child key
                // itself is not used.
                String value = dataSnapshot.getValue(String.class);

                dataParsing(value);

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                progressDialog.dismiss();
                Toast.makeText(getContext(), firebaseError.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        // The value event comes after all the children, also when there are none.
        historyReference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                progressDialog.dismiss();
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
            }
        });
    }

    /**
     * bill_amount, paymentType, restaurantName, table_No, date, time and orders are required. If
     * one is missing, JSONException skips the whole order, and orders already listed stay.
     * bill_number and discount are optional.
     */
    private void dataParsing(String value)
    {
        try {
            JSONObject rootObject = new JSONObject(value);

            ParentOrderHistoryModel parentOrderHistoryModel = new ParentOrderHistoryModel();
            parentOrderHistoryModel.setBillAmount(rootObject.getString("bill_amount"));
            parentOrderHistoryModel.setPaymentType(rootObject.getString("paymentType"));
            parentOrderHistoryModel.setRestaurantName(rootObject.getString("restaurantName"));
            parentOrderHistoryModel.setTable_No(rootObject.getString("table_No"));
            parentOrderHistoryModel.setDate(rootObject.getString("date"));


            if(rootObject.has("bill_number"))
                parentOrderHistoryModel.setBill_number(rootObject.getString("bill_number"));

            try {
                // The date and time strings are joined with a space and must match dd-MM-yyyy
                // HH:mm:ss. If they do not, dated stays unset but the order is still listed.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                Date dated = simpleDateFormat.parse(rootObject.getString("date")+" "+rootObject.getString("time"));
                parentOrderHistoryModel.setDated(dated);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            if(rootObject.has("discount"))
                parentOrderHistoryModel.setDiscount(rootObject.getString("discount"));
            parentOrderHistoryModel.setTime(rootObject.getString("time"));

            JSONArray jsonArray = rootObject.getJSONArray("orders");

            // A fresh item list per order, so each parent model keeps only its own items.
            orderHistoryDataUserArrayList = new ArrayList<>();

            for(int i=0;i<jsonArray.length();i++)
            {
                OrderHistoryDataUser orderHistoryDataUser = new OrderHistoryDataUser();
                // Each item needs all four keys; one missing key drops the whole order, not just
                // that item.
                orderHistoryDataUser.setItemName(jsonArray.getJSONObject(i).getString("ItemName"));
                orderHistoryDataUser.setItemType(jsonArray.getJSONObject(i).getString("ItemType"));
                orderHistoryDataUser.setItemPrice(jsonArray.getJSONObject(i).getString("ItemPrice"));
                orderHistoryDataUser.setItemQuantity(jsonArray.getJSONObject(i).getString("ItemQuantity"));

                orderHistoryDataUserArrayList.add(orderHistoryDataUser);
            }

            parentOrderHistoryModel.setOrderHistoryDataUserArrayList(orderHistoryDataUserArrayList);
            parentOrderHistoryModelArrayList.add(parentOrderHistoryModel);

            // The whole list is re-sorted by the model's natural ordering after every order. The
            // adapter is then replaced, so the screen grows by one order per child event.
            Collections.sort(parentOrderHistoryModelArrayList);
            setDataToAdapter(parentOrderHistoryModelArrayList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setDataToAdapter(ArrayList<ParentOrderHistoryModel> parentOrderHistoryModelArrayList)
    {
        // A new adapter and layout manager are set on every call, which resets the list's scroll
        // position.
        OrdersHistoryListAdapter ordersHistoryListAdapter = new OrdersHistoryListAdapter(getContext(),parentOrderHistoryModelArrayList);
        orderHistory_recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        orderHistory_recyclerView.setAdapter(ordersHistoryListAdapter);
    }
}
