/*
 * Builds the guest's order list from the local database, grouped by order number with a total per
 * group, and shows it in a `RecyclerView`, or a "no items" text when nothing is found. It also
 * listens to the restaurant's Firebase orders path. Each added entry is a delimited string, and
 * when it carries this guest's phone, today's date and status 1 or 2, that status is written into
 * the matching local order rows via `updateOrderByCustomer`. The listener is attached before the
 * list is built and removed in `onDestroy`. Writes made by the listener do not rebuild the list
 * already shown.
 */
package com.priretia.app.beourguest.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priretia.app.beourguest.R;
import com.priretia.app.beourguest.adapter.HeaderLiveOrder_Adapter;
import com.priretia.app.beourguest.database.DBAdapter;
import com.priretia.app.beourguest.model.OrderNumerWithCost_Model;
import com.priretia.app.beourguest.model.Orders_Model;
import com.priretia.app.beourguest.util.Common;
import com.priretia.app.beourguest.util.Preferences;
import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;

import java.util.ArrayList;
import java.util.Calendar;

public class LiveOrders_Activity extends AppCompatActivity implements View.OnClickListener {

    private RelativeLayout footer_RelativeLayout;
    private RecyclerView ordersList_RecyclerView;
    /**
     * The database helper is reused for every query in `setDataToAdapter`, while the listener
     * creates its own instances.
     */
    private DBAdapter dbAdapter;
    private ArrayList<Orders_Model> orders_modelArrayList;
    /**
     * One entry per order number that has local rows, each holding its rows, total and paid
     * status.
     */
    private ArrayList<OrderNumerWithCost_Model> mainOrderNumerWithCost_modelArrayList;
    private TextView noItemFound_TextView;
    private Firebase reference;
    /**
     * Kept so `onDestroy` can detach exactly this listener from `reference`.
     */
    private ChildEventListener ordersListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_orders_);
        init();

        // The listener is registered first, so Firebase can start delivering entries while the
        // local list is being built.
        orderAcceptedORCancelled();
        setDataToAdapter();

        footer_RelativeLayout.setOnClickListener(this);
    }

    private void init() {
        noItemFound_TextView = findViewById(R.id.noItemFound_TextView);
        noItemFound_TextView.setVisibility(View.GONE);

        ordersList_RecyclerView = findViewById(R.id.ordersList_RecyclerView);
        footer_RelativeLayout = findViewById(R.id.footer_RelativeLayout);

        dbAdapter = new DBAdapter(this);
    }

    /**
     * Treats order numbers as the sequence 1 to the saved "orderNumber" count, queries the local
     * rows for each, and sums quantity × totalPrice into an integer total. For example, rows (2,
     * 50) and (1, 120) give 220. Groups with no rows are skipped.
     */
    private void setDataToAdapter() {


        // The default of 0 means the loop never runs and the "no items" text is shown.
        int orderNumber = Preferences.readInteger(getApplicationContext(), "orderNumber", 0);

        mainOrderNumerWithCost_modelArrayList = new ArrayList<OrderNumerWithCost_Model>();
        // k advances on every pass, so an order number with no rows is skipped and the later ones
        // are still listed.
        int k = 1;
        for (int j = 0; j < orderNumber; j++) {

            dbAdapter.getALlCustomerOrdersData();
            orders_modelArrayList = dbAdapter.CustomerOrdersDataAccordingToOrderNumber(String.valueOf(k));

            if (orders_modelArrayList.size() > 0) {
                OrderNumerWithCost_Model orderNumerWithCost_model = new OrderNumerWithCost_Model();

                // `Integer.valueOf` throws on a non-numeric quantity or price, and nothing here
                // catches it.
                int totalCost = 0;
                for (int i = 0; i < orders_modelArrayList.size(); i++)

                {

                    // Each row's order number is written in turn, so the model keeps the one from
                    // the last row.
                    orderNumerWithCost_model.setOrder_number(orders_modelArrayList.get(i).getOrder_number());
                    totalCost = totalCost + Integer.valueOf(orders_modelArrayList.get(i).getQuantity()) * Integer.valueOf(orders_modelArrayList.get(i).getTotalPrice());

                }
                Log.e("PaidStatusFromDB: ", " / " + orders_modelArrayList.get(0).getPaid_status());
                // Paid status is taken from the first row of the group only.
                orderNumerWithCost_model.setPaid_status(orders_modelArrayList.get(0).getPaid_status());
                orderNumerWithCost_model.setTotalPrice(String.valueOf(totalCost));
                orderNumerWithCost_model.setOrdersModelArrayList(orders_modelArrayList);
                mainOrderNumerWithCost_modelArrayList.add(orderNumerWithCost_model);

            }
            k = k + 1;

        }

        // An empty result hides the `RecyclerView` and reveals the text that `init` had hidden.
        if (mainOrderNumerWithCost_modelArrayList.size() > 0) {
            ordersList_RecyclerView.setVisibility(View.VISIBLE);
            HeaderLiveOrder_Adapter headerLiveOrderAdapter = new
                    HeaderLiveOrder_Adapter(this, mainOrderNumerWithCost_modelArrayList);

            LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
            ordersList_RecyclerView.setLayoutManager(layoutManager);
            ordersList_RecyclerView.setAdapter(headerLiveOrderAdapter);
        } else {
            ordersList_RecyclerView.setVisibility(View.GONE);
            noItemFound_TextView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Subscribes to <firebaseUrl><res_name>/orders/ and mirrors accepted or cancelled status codes
     * from matching entries into the local database. `onChildAdded` fires once for every child
     * already present when attaching and then for each new one, so old entries are processed again
     * each time the screen opens.
     */
    private void orderAcceptedORCancelled() {

        String res_name = Preferences.readString(getApplicationContext(), "res_name", " ");
        Firebase.setAndroidContext(getApplicationContext());
        // The restaurant name defaults to " ", which still produces a path rather than an
        // exception.
        reference = new Firebase(Common.firebaseUrl + res_name + "/orders/");
        ordersListener = reference.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                // Children that are not stored as strings, or have no value, are ignored by
                // returning early.
                String inputString = dataSnapshot.getValue(String.class);
                if (inputString == null) {
                    return;
                }
                // Fields after splitting on the fixed separator are used by index: 0 is the date,
                // 3 the phone, 6 the cart, 7 the status code and 8 the order number. Index 9 is
                // read only when exactly ten fields exist. At least nine fields are required so
                // that indexes 0 to 8 exist.
                String[] words = inputString.split("_xzy@#@acb_");
                DBAdapter dbAdapter;

                if (words.length >= 9) {
                    // Only entries whose phone field matches the stored "pno", compared
                    // case-insensitively, are handled.
                    if (words[3].equalsIgnoreCase(Preferences.readString(getApplicationContext(), "pno", ""))) {
                        Calendar calendar = Calendar.getInstance();
                        Integer today = calendar.get(Calendar.DATE);            // Gets the day of the month.
                        Integer month = calendar.get(Calendar.MONTH) + 1;      // Calendar months are zero-based.
                        Integer year = calendar.get(Calendar.YEAR);            // Gets the year.

                        // Built in the same unpadded day-month-year form as `words[0]`, so only
                        // entries from today that use that exact format pass the check.
                        String todayDate = today + "-" + month + "-" + year;
                        if (todayDate.equalsIgnoreCase(words[0])) {

                            String cartData = words[6];
                            // Five fields per item; the first four are id, name, quantity and total price.
                            String[] items = cartData.split("_acb@#@xzy_");
                            int orderStatus;
                            try {
                                // A non-numeric status drops the entry. Codes other than 1 and 2
                                // fall through both branches and change nothing.
                                orderStatus = Integer.parseInt(words[7]);
                            } catch (NumberFormatException e) {
                                return;
                            }
                            DBAdapter dbAdapter1;
                            ArrayList<Orders_Model> customerOrdersData = null;
                            if (orderStatus == 2) {
                                try {
                                    dbAdapter1 = new DBAdapter(getApplicationContext());
                                    // Nothing is written unless local rows already exist for order
                                    // number `words[8]`. A query exception is logged and leaves
                                    // the list null, which skips the update.
                                    customerOrdersData = dbAdapter1.CustomerOrdersDataAccordingToOrderNumber(words[8]);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (null != customerOrdersData && customerOrdersData.size() > 0) {

                                    ArrayList<String> itemIdArrayList = new ArrayList<>();
                                    ArrayList<String> itemNamesArrayList = new ArrayList<>();
                                    ArrayList<String> itemQuantityArrayList = new ArrayList<>();
                                    ArrayList<String> itemPriceArrayList = new ArrayList<>();

                                    // Integer division ignores a trailing partial group. For
                                    // example, 12 pieces give 2 items and the last 2 pieces are
                                    // dropped.
                                    int itemCount = items.length / 5;
                                    for (int i = 0; i < itemCount; i++) {
                                        itemIdArrayList.add(items[i * 5]);
                                        itemNamesArrayList.add(items[i * 5 + 1]);
                                        itemQuantityArrayList.add(items[i * 5 + 2]);
                                        itemPriceArrayList.add(items[i * 5 + 3]);
                                    }

                                    for (int i = 0; i < itemNamesArrayList.size(); i++) {
                                        int unitPrice;
                                        try {
                                            int quantity = Integer.parseInt(itemQuantityArrayList.get(i));
                                            // A zero quantity is skipped so the division below
                                            // cannot divide by zero. Non-numeric quantity or price
                                            // values are skipped through the catch.
                                            if (quantity == 0) {
                                                continue;
                                            }
                                            // The cart carries a line total, and this turns it
                                            // into a per-unit price by integer division, dropping
                                            // any remainder. For example, 250 for 3 gives 83.
                                            unitPrice = Integer.parseInt(itemPriceArrayList.get(i)) / quantity;
                                        } catch (NumberFormatException e) {
                                            continue;
                                        }
                                        // With ten fields the tenth is passed through as the last
                                        // argument. Otherwise a single space is passed in its
                                        // place.
                                        if (words.length == 10) {
                                            dbAdapter = new DBAdapter(getApplicationContext());
                                            dbAdapter.updateOrderByCustomer(
                                                    words[0],
                                                    words[1],
                                                    words[8],
                                                    itemNamesArrayList.get(i),
                                                    " ",
                                                    String.valueOf(unitPrice),
                                                    itemQuantityArrayList.get(i),
                                                    itemIdArrayList.get(i),
                                                    "2",
                                                    words[9]);
                                        } else {
                                            dbAdapter = new DBAdapter(getApplicationContext());
                                            dbAdapter.updateOrderByCustomer(
                                                    words[0],
                                                    words[1],
                                                    words[8],
                                                    itemNamesArrayList.get(i),
                                                    " ",
                                                    String.valueOf(unitPrice),
                                                    itemQuantityArrayList.get(i),
                                                    itemIdArrayList.get(i),
                                                    "2",
                                                    " ");
                                        }
                                    }
                                }

                            } else if (orderStatus == 1) {
                                try {
                                    dbAdapter1 = new DBAdapter(getApplicationContext());
                                    // Same parsing and per-item update as the status 2 branch;
                                    // only the status string passed to `updateOrderByCustomer`
                                    // differs ("1").
                                    customerOrdersData = dbAdapter1.CustomerOrdersDataAccordingToOrderNumber(words[8]);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                if (null != customerOrdersData && customerOrdersData.size() > 0) {

                                    ArrayList<String> itemIdArrayList = new ArrayList<>();
                                    ArrayList<String> itemNamesArrayList = new ArrayList<>();
                                    ArrayList<String> itemQuantityArrayList = new ArrayList<>();
                                    ArrayList<String> itemPriceArrayList = new ArrayList<>();

                                    int itemCount = items.length / 5;
                                    for (int i = 0; i < itemCount; i++) {
                                        itemIdArrayList.add(items[i * 5]);
                                        itemNamesArrayList.add(items[i * 5 + 1]);
                                        itemQuantityArrayList.add(items[i * 5 + 2]);
                                        itemPriceArrayList.add(items[i * 5 + 3]);
                                    }

                                    for (int i = 0; i < itemNamesArrayList.size(); i++) {
                                        int unitPrice;
                                        try {
                                            int quantity = Integer.parseInt(itemQuantityArrayList.get(i));
                                            if (quantity == 0) {
                                                continue;
                                            }
                                            unitPrice = Integer.parseInt(itemPriceArrayList.get(i)) / quantity;
                                        } catch (NumberFormatException e) {
                                            continue;
                                        }
                                        if (words.length == 10) {
                                            dbAdapter = new DBAdapter(getApplicationContext());
                                            dbAdapter.updateOrderByCustomer(
                                                    words[0],
                                                    words[1],
                                                    words[8],
                                                    itemNamesArrayList.get(i),
                                                    " ",
                                                    String.valueOf(unitPrice),
                                                    itemQuantityArrayList.get(i),
                                                    itemIdArrayList.get(i),
                                                    "1",
                                                    words[9]);
                                        } else {
                                            dbAdapter = new DBAdapter(getApplicationContext());
                                            dbAdapter.updateOrderByCustomer(
                                                    words[0],
                                                    words[1],
                                                    words[8],
                                                    itemNamesArrayList.get(i),
                                                    " ",
                                                    String.valueOf(unitPrice),
                                                    itemQuantityArrayList.get(i),
                                                    itemIdArrayList.get(i),
                                                    "1",
                                                    " ");
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Changes, removals and moves of existing entries are not handled, so a status update
            // only counts if it arrives as a newly added child.
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            // A cancelled or denied subscription is silently ignored.
            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching stops database writes from callbacks after the screen is gone. `reference` is
        // set during `onCreate`, before this can run.
        reference.removeEventListener(ordersListener);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The footer acts as a close button.
            case R.id.footer_RelativeLayout:
                finish();
                break;
        }
    }
}
