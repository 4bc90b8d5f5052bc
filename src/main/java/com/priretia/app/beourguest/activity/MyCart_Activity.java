/*
 * Runs the cart and checkout screen: it lists the items in the local cart table, then turns them
 * into an order that goes to the local order table and to the restaurant's Firebase orders node.
 * When the stored table number is "0", the user chooses online payment through Razorpay Checkout
 * or a cash bill request; any other table gets a 30-second confirm dialog before the order is
 * sent. sendDataToBackend sets totalAmount, orderNumber and orderHistoryDataUserArrayList, which
 * the paid path (ClearAndFeedAllData and the history writers) then reads, so it has to run first.
 * A Firebase listener attached in onCreate supplies billNumber, and the paid path writes that
 * number back as the restaurant's last bill number. A completed order clears the cart and returns
 * to the main menu after a short delay.
 */
package com.priretia.app.beourguest.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priretia.app.beourguest.R;
import com.priretia.app.beourguest.adapter.MyCart_Adapter;
import com.priretia.app.beourguest.database.DBAdapter;
import com.priretia.app.beourguest.model.OrderHistoryDataUser;
import com.priretia.app.beourguest.model.Orders_Model;
import com.priretia.app.beourguest.model.SubCategory_Model;
import com.priretia.app.beourguest.netcheck;
import com.priretia.app.beourguest.nonet;
import com.priretia.app.beourguest.util.FCM_Notification_Send;
import com.priretia.app.beourguest.util.Common;
import com.priretia.app.beourguest.util.Preferences;
import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the Razorpay result listener, because razorPaymentFunction opens Checkout
 * with this activity and the outcome comes back through onPaymentSuccess or onPaymentError.
 */
public class MyCart_Activity extends AppCompatActivity implements View.OnClickListener, PaymentResultListener {
    private ImageView orderPlaced_ImageView;
    private TextView total_price_TextView;
    private TextView myOrder_TextView;
    private RelativeLayout placeOrder_RelativeLayout;
    private RecyclerView myOrderList_RecyclerView;
    /**
     * This is the list the adapter shows. sendDataToBackend reads the cart into a local list of
     * the same name and clears this instance only once an order has been placed.
     */
    private ArrayList<SubCategory_Model> subCategory_modelArrayList;
    private RelativeLayout parent_RelativeLayout;
    private CountDownTimer countDownTimer;
    private DBAdapter dbAdapter;
    /**
     * The single-space start value marks "no item appended yet", so sendDataToBackend writes the
     * first item without a leading separator.
     */
    private String orderItemsSummary = " ";
    private String restaurantName;
    /**
     * Restored from preferences in init and incremented on each sendDataToBackend call. It is
     * written back only after an order succeeds, and ClearAndFeedAllData walks order numbers 1 up
     * to that stored value.
     */
    private int orderNumber = 0;
    /**
     * Holds the sum of quantity times price. getTotalAmountOfItem sets it before the payment
     * dialog and sendDataToBackend recomputes it. It is then reused as the Razorpay amount, the
     * bill alert amount and the user history amount.
     */
    private int totalAmount;
    private Firebase ordersReference;
    private Firebase billNumberReference;
    private ChildEventListener billNumberListener;
    private String currentDate;
    private String currentTime;
    private int discount = 0;
    /**
     * Both toggle handlers in OpenOptions keep isCash and isOnline opposite to each other,
     * starting with online selected, so the pay button always takes exactly one branch.
     */
    private boolean isCash = false;
    private boolean isOnline = true;
    /**
     * These four fields are filled only by the prefixBillNumber listener in onCreate. billNumber
     * is the value the paid path stores and attaches to the history records.
     */
    private String lastBillNumber;
    private String prefix;
    private String lastBillLastNumber;
    private String billNumber;
    private ArrayList<OrderHistoryDataUser> orderHistoryDataUserArrayList;
    private int year;
    private static final String TAG = "MyCart_Activity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_cart_);
        Firebase.setAndroidContext(this);
        init();
        // Date and time are captured once, when the screen is created, so every record this screen
        // writes carries that moment rather than the time of the tap.
        Calendar calendar = Calendar.getInstance();
        int date = calendar.get(Calendar.DATE);
        int month = calendar.get(Calendar.MONTH) + 1;
        year = calendar.get(Calendar.YEAR);
        // Calendar.HOUR runs 0–11, so any PM reading gets 12 added: 3 PM reads as 3 and becomes
        // 15. Morning hours stay as read, with midnight as 0.
        int hour = calendar.get(Calendar.HOUR);
        int min = calendar.get(Calendar.MINUTE);
        int sec = calendar.get(Calendar.SECOND);
        int ap = calendar.get(Calendar.AM_PM);
        if (ap == Calendar.PM) {
            if (hour < 12) {
                hour = hour + 12;
            }
        }

        // Date and time are not zero padded, so 9:05:07 in the morning becomes "9:5:7". The
        // Firebase order key joins date, time and table number, which makes the unpaid write and
        // the later paid write land on the same child.
        currentDate = date + "-" + month + "-" + year;

        currentTime = hour + ":" + min + ":" + sec;

        Firebase.setAndroidContext(this);
        // The listener reads the restaurant's prefixBillNumber node, which is the same node
        // ClearAndFeedAllData updates after an online payment.
        billNumberReference = new Firebase(Common.firebaseUrl + Preferences.readString(getApplicationContext(), "res_name", " ") + "/prefixBillNumber");
        billNumberListener = billNumberReference.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                String key = dataSnapshot.getKey();
                String value = dataSnapshot.getValue(String.class);
                Log.e("key: ", " / " + key);
                Log.e("Value: ", " / " + value);
                boolean isSet = false;
                if (key.equalsIgnoreCase("last_bill_number"))
                    lastBillNumber = value;
                if (key.equalsIgnoreCase("prefix")) {
                    prefix = value;
                    isSet = true;
                }
                // Because the number is computed only when prefix arrives, it uses whatever
                // last_bill_number was delivered before prefix.
                if (isSet) {
                    try {
                        if (!TextUtils.isEmpty(lastBillNumber)) {
                            // The last bill number is split on "_" and its third part is taken as
                            // the running counter. A value with fewer than three parts is caught
                            // here and leaves lastBillLastNumber unchanged.
                            String[] strings = lastBillNumber.split("_");
                            lastBillLastNumber = strings[2];
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(lastBillLastNumber)) {
                        // Worked example: for "A_B_000041", strings[2] is "000041", which parses
                        // to 41 and is incremented to 42. "%06d" then gives "000042", producing
                        // prefix_year_000042.
                        int lastInt = Integer.valueOf(lastBillLastNumber);
                        lastInt = lastInt + 1;
                        billNumber = prefix + "_" + year + "_" + String.format("%06d", lastInt);
                    } else {
                        // With no earlier counter, numbering starts at 000001 for the current
                        // year.
                        billNumber = prefix + "_" + year + "_000001";
                    }
                }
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

            }
        });
        // The cart rows come from the local database. If the database cannot be opened, the empty
        // list stays in place and the adapter shows nothing.
        subCategory_modelArrayList = new ArrayList<>();
        dbAdapter = new DBAdapter(this);
        try {
            if (dbAdapter != null) {
                subCategory_modelArrayList = dbAdapter.getALlSubCategoryData();
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            e.printStackTrace();
        }
        MyCart_Adapter myCart_adapter = new MyCart_Adapter(MyCart_Activity.this, subCategory_modelArrayList);
        myOrderList_RecyclerView.setLayoutManager(new LinearLayoutManager(MyCart_Activity.this, LinearLayoutManager.VERTICAL, false));
        myOrderList_RecyclerView.setAdapter(myCart_adapter);

        placeOrder_RelativeLayout.setOnClickListener(this);
    }


    /**
     * The method re-reads the cart table and, for every row with a positive quantity, writes a
     * NON-PAID order row locally, adds to the total, extends the item summary and builds a history
     * item. It then publishes the order only if the check below passes.
     */
    private void sendDataToBackend() {
        orderHistoryDataUserArrayList = new ArrayList<>();
        orderHistoryDataUserArrayList.clear();
        totalAmount = 0;
        // The counter goes up before the cart is checked. It is persisted only at the success
        // branch, so a failed attempt is not remembered once the screen is recreated.
        orderNumber = orderNumber + 1;
        dbAdapter = new DBAdapter(MyCart_Activity.this);
        ArrayList<SubCategory_Model> subCategory_modelArrayList = null;
        try {
            subCategory_modelArrayList = dbAdapter.getALlSubCategoryData();
        } catch (SQLiteCantOpenDatabaseException e) {
            e.printStackTrace();
        }
        if (subCategory_modelArrayList.size() > 0) {
            int sum = 0;
            for (int i = 0; i < subCategory_modelArrayList.size(); i++) {
                // Rows with zero quantity are skipped here, but they still count toward the list
                // size compared below.
                if (subCategory_modelArrayList.get(i).getQuantity() > 0) {
                    sum = sum + 1;
                    dbAdapter.addOrderByCustomer(currentDate, currentTime, String.valueOf(orderNumber), subCategory_modelArrayList.get(i).getSubcategory(), subCategory_modelArrayList.get(i).getCategory(),
                            subCategory_modelArrayList.get(i).getPrice(), String.valueOf(subCategory_modelArrayList.get(i).getQuantity()), subCategory_modelArrayList.get(i).getCategoryType(), "0", "NON-PAID");
                    // Each line total is quantity times the integer-parsed price string: 2 of
                    // "150" adds 300. A price that is not a whole number makes Integer.valueOf
                    // throw.
                    totalAmount = totalAmount + (subCategory_modelArrayList.get(i).getQuantity() * Integer.valueOf(subCategory_modelArrayList.get(i).getPrice()));
                    if (orderItemsSummary.equals(" ")) {
                        // Each item adds five fields joined by the same literal separator: type,
                        // name, quantity, line total and a trailing "0". ClearAndFeedAllData
                        // builds the same layout but ends each item with 1.
                        orderItemsSummary = subCategory_modelArrayList.get(i).getCategoryType() + "_acb@#@xzy_" + subCategory_modelArrayList.get(i).getSubcategory() + "_acb@#@xzy_" + subCategory_modelArrayList.get(i).getQuantity() + "_acb@#@xzy_" + (subCategory_modelArrayList.get(i).getQuantity() * Integer.valueOf(subCategory_modelArrayList.get(i).getPrice())) + "_acb@#@xzy_0";
                    } else {
                        orderItemsSummary = orderItemsSummary + "_acb@#@xzy_" + subCategory_modelArrayList.get(i).getCategoryType() + "_acb@#@xzy_" + subCategory_modelArrayList.get(i).getSubcategory() + "_acb@#@xzy_" + subCategory_modelArrayList.get(i).getQuantity() + "_acb@#@xzy_" + (subCategory_modelArrayList.get(i).getQuantity() * Integer.valueOf(subCategory_modelArrayList.get(i).getPrice())) + "_acb@#@xzy_0";
                    }
                    OrderHistoryDataUser orderHistoryDataUser = new OrderHistoryDataUser();
                    orderHistoryDataUser.setItemName(subCategory_modelArrayList.get(i).getSubcategory());
                    orderHistoryDataUser.setItemType(subCategory_modelArrayList.get(i).getCategoryType());
                    orderHistoryDataUser.setItemPrice(String.valueOf(subCategory_modelArrayList.get(i).getQuantity() * Integer.valueOf(subCategory_modelArrayList.get(i).getPrice())));
                    orderHistoryDataUser.setItemQuantity(String.valueOf(subCategory_modelArrayList.get(i).getQuantity()));
                    orderHistoryDataUserArrayList.add(orderHistoryDataUser);
                }
            }

            // The order is published only when every cart row has a positive quantity. For
            // example, three rows with one of them at zero give sum 2 against size 3, so "Empty
            // cart" is shown.
            if (sum == subCategory_modelArrayList.size()) {
                // The summary is saved to preferences because summaryOrderData and
                // ClearAndFeedAllData read it back under the key "order".
                Preferences.writeString(getApplicationContext(), "order", orderItemsSummary);
                Preferences.writeInteger(getApplicationContext(), "orderNumber", orderNumber);
                // This clears the adapter's own list. The recycler is hidden next and the total is
                // shown in its place.
                if (this.subCategory_modelArrayList.size() > 0) {
                    this.subCategory_modelArrayList.clear();
                }
                myOrderList_RecyclerView.setVisibility(View.GONE);
                orderPlaced_ImageView.setVisibility(View.VISIBLE);
                total_price_TextView.setVisibility(View.VISIBLE);
                total_price_TextView.setText("INR " + totalAmount + " + taxes extra");

                String summaryOrderData;
                // The fields are joined in a fixed order: date, time, name, phone, user, table,
                // item summary, "0", order number and payment state. ClearAndFeedAllData writes
                // the same layout to the same key with PAID, so the two must stay in step.
                summaryOrderData = currentDate + "_xzy@#@acb_" + currentTime + "_xzy@#@acb_" + Preferences.readString(getApplicationContext(), "name", " ") + "_xzy@#@acb_" + Preferences.readString(getApplicationContext(), "pno", " ") + "_xzy@#@acb_" + Preferences.readString(getApplicationContext(), "user", " ") + "_xzy@#@acb_" + Preferences.readString(getApplicationContext(), "table_no", " ") + "_xzy@#@acb_" + Preferences.readString(getApplicationContext(), "order", " ") + "_xzy@#@acb_0_xzy@#@acb_" + String.valueOf(orderNumber) + "_xzy@#@acb_" + "NON-PAID";

                ordersReference = new Firebase(Common.firebaseUrl + Preferences.readString(getApplicationContext(), "res_name", " ") + "/orders/");
                ordersReference.child(currentDate + currentTime + Preferences.readString(getApplicationContext(), "table_no", "")).setValue(summaryOrderData);
                DBAdapter dbAdapter = new DBAdapter(MyCart_Activity.this);
                // The local cart is cleared immediately, and setDelayForBackToMenu clears it again
                // before leaving the screen.
                dbAdapter.AllDeleteSubCategoryData();
                myOrder_TextView.setText(R.string.order_confirmed);
                // Disabling the whole layout stops the order from being placed a second time while
                // the return delay is running.
                enableDisableView(parent_RelativeLayout, false);
                // Notifies the restaurant device whose token is stored under restFCM, naming the
                // table.
                FCM_Notification_Send.pushNotification(MyCart_Activity.this, "New Order", "New Order has arrived at table no." + Preferences.readString(getApplicationContext(), "table_no", ""),
                        String.valueOf(0), Preferences.readString(getApplicationContext(), "restFCM", ""), Preferences.readString(getApplicationContext(), "pno", " "));
                setDelayForBackToMenu();
            } else {
                Toast.makeText(MyCart_Activity.this, "Empty cart", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(MyCart_Activity.this, "Empty cart", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * After 500 ms the cart table is emptied, the main menu opens and this screen finishes.
     */
    private void setDelayForBackToMenu() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A paid takeaway schedules this twice (order, then payment record): the first run
                // finishes the screen and the second does nothing.
                if (isFinishing())
                    return;
                DBAdapter dbAdapter = new DBAdapter(MyCart_Activity.this);
                dbAdapter.AllDeleteSubCategoryData();
                startActivity(new Intent(MyCart_Activity.this, Main_Menu_Screen.class));
                MyCart_Activity.this.finish();
            }
        }, 500);
    }

    /**
     * Must run before anything touches the views. It also restores the persisted order counter so
     * numbering continues across visits.
     */
    private void init() {
        parent_RelativeLayout = findViewById(R.id.parent_RelativeLayout);
        orderPlaced_ImageView = findViewById(R.id.orderPlaced_ImageView);
        total_price_TextView = findViewById(R.id.total_price_TextView);
        myOrder_TextView = findViewById(R.id.myOrder_TextView);
        placeOrder_RelativeLayout = findViewById(R.id.placeOrder_RelativeLayout);
        myOrderList_RecyclerView = findViewById(R.id.myOrderList_RecyclerView);
        orderNumber = Preferences.readInteger(getApplicationContext(), "orderNumber", 0);
    }

    @Override
    public void onClick(View v) {
        // Table "0" goes to the payment choice, and any other table goes to the timed confirm
        // dialog. The total is computed first because OpenOptions prints it on the pay button.
        if (v.getId() == R.id.placeOrder_RelativeLayout) {
            if (Preferences.readString(getApplicationContext(), "table_no", "").equalsIgnoreCase("0")) {
                totalAmount = getTotalAmountOfItem();
                OpenOptions();
            } else {
                ShowDialogueBox();
            }
        }
    }

    /**
     * Computes the same total as sendDataToBackend without writing anything. It sets the field as
     * well as returning it, and skips rows with quantity zero.
     */
    private int getTotalAmountOfItem() {
        totalAmount = 0;
        dbAdapter = new DBAdapter(MyCart_Activity.this);
        ArrayList<SubCategory_Model> subCategory_modelArrayList = null;
        try {
            subCategory_modelArrayList = dbAdapter.getALlSubCategoryData();
        } catch (SQLiteCantOpenDatabaseException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < subCategory_modelArrayList.size(); i++) {
            if (subCategory_modelArrayList.get(i).getQuantity() > 0) {
                totalAmount = totalAmount + (subCategory_modelArrayList.get(i).getQuantity() * Integer.valueOf(subCategory_modelArrayList.get(i).getPrice()));
            }
        }
        return totalAmount;
    }

    private void ShowDialogueBox() {
        // The dialog cannot be dismissed by tapping outside or pressing back, so only the two
        // buttons or the timer close it.
        final Dialog alert = new Dialog(this);
        alert.setContentView(R.layout.custom_dialog);
        alert.setCancelable(false);
        TextView txt_dia = alert.findViewById(R.id.txt_dia);
        Button cancel_Button = alert.findViewById(R.id.cancel_Button);
        Button confirm_Button = alert.findViewById(R.id.confirm_Button);
        // The timer runs 30 seconds with one-second ticks, so the text counts down from about 29.
        // onFinish only dismisses the dialog, which means letting it run out drops the order just
        // as Cancel does.
        countDownTimer = new CountDownTimer(30000, 1000) {
            public void onTick(long millisUntilFinished) {
                txt_dia.setText("You may cancel/edit order in ( " + String.valueOf(millisUntilFinished / 1000) + " sec) or confirm.");
            }

            public void onFinish() {
                if (alert.isShowing())
                    alert.dismiss();
            }
        };
        countDownTimer.start();
        // Cancel closes the dialog and stops the timer so onFinish does not fire later. The cart
        // is left as it was.
        cancel_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alert.isShowing())
                    alert.dismiss();
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
            }
        });
        // Confirm stops the countdown before sending, so the timer cannot close anything while the
        // order is being written.
        confirm_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alert.isShowing())
                    alert.dismiss();
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                sendDataToBackend();
            }
        });
        alert.show();
    }

    /**
     * Applies setEnabled to the view and then recurses into every child, depth first, so nested
     * layouts are disabled at every level. Leaf views are simply set.
     */
    public static void enableDisableView(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int idx = 0; idx < group.getChildCount(); idx++) {
                enableDisableView(group.getChildAt(idx), enabled);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground: with no connection the screen closes and the
        // no-network screen opens instead.
        if (!netcheck.isInternetAvailable(this)) {
            finish();
            startActivity(new Intent(this, nonet.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the listener attached in onCreate, so bill number callbacks stop reaching this
        // finished activity.
        billNumberReference.removeEventListener(billNumberListener);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onPaymentSuccess(String razorpayPaymentID) {
        try {
            Log.e("razorpayPaymentID: ", " / " + razorpayPaymentID);

            FCM_Notification_Send.pushNotification(MyCart_Activity.this, "Payment Successful",
                    Preferences.readString(getApplicationContext(), "pno", " ") + " on Table " +
                            Preferences.readString(getApplicationContext(), "table_no", " ") + " has been successful.", String.valueOf(9)
                    , Preferences.readString(getApplicationContext(), "restFCM", ""), Preferences.readString(getApplicationContext(), "pno", " "));
            Toast.makeText(this, "Thanks! Payment Successful", Toast.LENGTH_SHORT).show();

            sendDataToBackend();
            ClearAndFeedAllData(razorpayPaymentID);
        } catch (Exception e) {
            Log.e(TAG, "Exception in onPaymentSuccess", e);
            Toast.makeText(this, "Payment received but the order could not be recorded, please contact the restaurant", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPaymentError(int code, String response) {
        try {
            Log.e("response: ", " / " + response);
            Log.e("code: ", " / " + code);
            Toast.makeText(this, "Payment failed: " + code + " " + response, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e(TAG, "Exception in onPaymentError", e);
        }
    }

    /**
     * Notifies the restaurant that payment has started, preloads Checkout and then opens it with
     * the order options. No order is written here; that happens only in onPaymentSuccess.
     */
    private void razorPaymentFunction(int amount) {
        FCM_Notification_Send.pushNotification(MyCart_Activity.this, "Payment Initialization",
                Preferences.readString(getApplicationContext(), "pno", " ") + " on Table " +
                        Preferences.readString(getApplicationContext(), "table_no", " ") + " is initializing the online payment process."
                , String.valueOf(8)
                , Preferences.readString(getApplicationContext(), "restFCM", ""),
                Preferences.readString(getApplicationContext(), "pno", " "));
        Checkout.preload(getApplicationContext());
        final Checkout co = new Checkout();
        // Razorpay expects the amount in paise
        String finalTotal = String.valueOf(amount * 100);
        try {
            JSONObject options = new JSONObject();
            options.put("name", "Demo Dining Co");
            options.put("description", "Order Charges");
            options.put("image", "https://images.example/app_icon.png");
            options.put("currency", "INR");
            options.put("amount", finalTotal);
            JSONObject prefill = new JSONObject();
            // Email and contact are prefilled from preferences, falling back to a single space
            // when they are absent.
            prefill.put("email", Preferences.readString(getApplicationContext(), "userEmail", " "));
            prefill.put("contact", Preferences.readString(getApplicationContext(), "pno", " "));
            options.put("prefill", prefill);
            co.open(this, options);
        } catch (Exception e) {
            Toast.makeText(this, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    private void OpenOptions() {
        final Dialog alert = new Dialog(this);
        alert.setContentView(R.layout.mode_of_payments);
        alert.setCancelable(true);
        LinearLayout payOnline_LinearLayout = alert.findViewById(R.id.payOnline_LinearLayout);
        LinearLayout payCash_LinearLayout = alert.findViewById(R.id.payCash_LinearLayout);
        final ImageView online_ImageView = alert.findViewById(R.id.online_ImageView);
        final ImageView payCash_ImageView = alert.findViewById(R.id.payCash_ImageView);
        Button pay_Button = alert.findViewById(R.id.pay_Button);
        // The label shows the total computed just before, for example "PAY ₹300".
        pay_Button.setText("PAY " + "\u20B9" + totalAmount);
        payOnline_LinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the choice instead of selecting this row, so tapping the online
                // row while online is already selected switches to cash. The radio images are
                // swapped to match.
                if (isOnline) {
                    online_ImageView.setImageDrawable(ContextCompat.getDrawable(MyCart_Activity.this, R.drawable.ic_radio_button_unchecked));
                    payCash_ImageView.setImageDrawable(ContextCompat.getDrawable(MyCart_Activity.this, R.drawable.ic_radio_button_checked));
                    isOnline = false;
                    isCash = true;
                } else {
                    online_ImageView.setImageDrawable(ContextCompat.getDrawable(MyCart_Activity.this, R.drawable.ic_radio_button_checked));
                    payCash_ImageView.setImageDrawable(ContextCompat.getDrawable(MyCart_Activity.this, R.drawable.ic_radio_button_unchecked));
                    isOnline = true;
                    isCash = false;
                }
            }
        });
        payCash_LinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This handler mirrors the online one. Switching to cash also shows an
                // informational alert that must be acknowledged with OK.
                if (isCash) {
                    payCash_ImageView.setImageDrawable(ContextCompat.getDrawable(MyCart_Activity.this, R.drawable.ic_radio_button_unchecked));
                    online_ImageView.setImageDrawable(ContextCompat.getDrawable(MyCart_Activity.this, R.drawable.ic_radio_button_checked));
                    isOnline = true;
                    isCash = false;
                } else {
                    payCash_ImageView.setImageDrawable(ContextCompat.getDrawable(MyCart_Activity.this, R.drawable.ic_radio_button_checked));
                    online_ImageView.setImageDrawable(ContextCompat.getDrawable(MyCart_Activity.this, R.drawable.ic_radio_button_unchecked));
                    isOnline = false;
                    isCash = true;

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(MyCart_Activity.this);
                    alertDialog.setTitle("Only For In-dine");
                    alertDialog.setMessage("This is only applicable for In-dine restaurant");
                    alertDialog.setCancelable(false);
                    alertDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, final int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }
            }
        });
        pay_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                // Online defers the order until Checkout reports success. Cash writes the order
                // immediately and then sends the bill request.
                if (isOnline) {
                    razorPaymentFunction(totalAmount);
                } else if (isCash) {
                    sendDataToBackend();
                    sendNotificationForAlert();
                }
            }
        });
        alert.show();
    }

    private void sendNotificationForAlert() {
        Toast.makeText(MyCart_Activity.this, "Thanks for requesting the bill...", Toast.LENGTH_SHORT).show();
        // Sets the restaurantName field used as the child under bill_alert.
        restaurantName = Preferences.readString(getApplicationContext(), "res_name", " ");
        String tableNo = Preferences.readString(getApplicationContext(), "table_no", " ");
        String customer = Preferences.readString(getApplicationContext(), "pno", " ");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("date", currentDate);
            jsonObject.put("time", currentTime);
            jsonObject.put("table_no", tableNo);
            jsonObject.put("customer_number", customer);
            // bill_amount is the totalAmount that sendDataToBackend recomputed just before this
            // call on the cash path.
            jsonObject.put("bill_amount", totalAmount);
            jsonObject.put("paid", "0");
            jsonObject.put("bill_generate_by", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Firebase billAlertReference = new Firebase(Common.firebaseUrl + "bill_alert/");
        // push() gives each request its own generated child, so repeated requests from the same
        // table do not overwrite one another. The JSON is stored as its string text.
        billAlertReference.child(restaurantName).push().setValue(String.valueOf(jsonObject));
        FCM_Notification_Send.pushNotification(MyCart_Activity.this, "Generate Bill",
                customer + " on Table " + tableNo + " has requested bill, please generate the bill and collect the payment",
                String.valueOf(4), Preferences.readString(getApplicationContext(), "restFCM", ""), customer);
    }

    /**
     * Marks every local order row as PAID, rewrites the Firebase order with PAID, posts a paid
     * bill alert, advances the stored last bill number, writes the user and restaurant history,
     * and then schedules the return to the menu.
     */
    private void ClearAndFeedAllData(String razorpayPaymentID) {
        restaurantName = Preferences.readString(getApplicationContext(), "res_name", " ");
        String tableNo = Preferences.readString(getApplicationContext(), "table_no", " ");
        String customer = Preferences.readString(getApplicationContext(), "pno", " ");
        DBAdapter dbAdapter = new DBAdapter(MyCart_Activity.this);
        // This local variable shadows the field and reads the persisted counter. For example, a
        // stored 3 makes the loop query order numbers "1", "2" and "3".
        int orderNumber = Preferences.readInteger(getApplicationContext(), "orderNumber", 0);
        int currentOrderNumber = 1;
        for (int i = 0; i < orderNumber; i++) {
            ArrayList<Orders_Model> orders_modelArrayList = dbAdapter.CustomerOrdersDataAccordingToOrderNumber(String.valueOf(currentOrderNumber));
            if (orders_modelArrayList.size() > 0) {
                for (int j = 0; j < orders_modelArrayList.size(); j++) {
                    // Each row is rewritten with its existing values, changing only the final
                    // payment status to PAID.
                    dbAdapter.updateOrderByCustomer(orders_modelArrayList.get(j).getDate(), orders_modelArrayList.get(j).getTime(), orders_modelArrayList.get(j).getOrder_number(), orders_modelArrayList.get(j).getSubCategoryName(),
                            orders_modelArrayList.get(j).getCategoryName(), orders_modelArrayList.get(j).getTotalPrice(), orders_modelArrayList.get(j).getQuantity(), orders_modelArrayList.get(j).getSubCategoryType(), orders_modelArrayList.get(j).getOrder_status(), "PAID");
                }
            }
            currentOrderNumber++;
        }
        ArrayList<Orders_Model> orders_modelArrayList = dbAdapter.getALlCustomerOrdersData();
        // When local order rows exist, the write uses the same date+time+table key as
        // sendDataToBackend, so it replaces the NON-PAID entry with a PAID one.
        if (orders_modelArrayList.size() > 0) {
            String summaryOrderData;
            Firebase.setAndroidContext(this);
            summaryOrderData = currentDate + "_xzy@#@acb_" + currentTime + "_xzy@#@acb_" + Preferences.readString(getApplicationContext(), "name", " ") + "_xzy@#@acb_" + Preferences.readString(getApplicationContext(), "pno", " ") + "_xzy@#@acb_" + Preferences.readString(getApplicationContext(), "user", " ") + "_xzy@#@acb_" + Preferences.readString(getApplicationContext(), "table_no", " ") + "_xzy@#@acb_" + Preferences.readString(getApplicationContext(), "order", " ") + "_xzy@#@acb_0_xzy@#@acb_" + String.valueOf(orderNumber) + "_xzy@#@acb_" + "PAID";
            Firebase resturant_order = new Firebase(Common.firebaseUrl + Preferences.readString(getApplicationContext(), "res_name", " ") + "/orders/");
            resturant_order.child(currentDate + currentTime + Preferences.readString(getApplicationContext(), "table_no", "")).setValue(summaryOrderData);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("date", currentDate);
            jsonObject.put("time", currentTime);
            jsonObject.put("table_no", tableNo);
            jsonObject.put("customer_number", customer);
            jsonObject.put("bill_amount", totalAmount);
            jsonObject.put("paid", "1");
            jsonObject.put("bill_generate_by", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Firebase prefixBillNumberReference = new Firebase(Common.firebaseUrl + restaurantName + "/prefixBillNumber");
        // Stores the billNumber computed by the onCreate listener as the new last bill number, so
        // the next checkout counts on from it.
        prefixBillNumberReference.child("last_bill_number").setValue(billNumber);

        Firebase billAlertReference = new Firebase(Common.firebaseUrl + "bill_alert/");
        billAlertReference.child(restaurantName).push().setValue(String.valueOf(jsonObject));
        // The user record takes its items from orderHistoryDataUserArrayList, which holds only the
        // items of the current send, while summaryOrder below covers every local order row.
        addDataToUserAccount(restaurantName, tableNo, "online - " + razorpayPaymentID, currentDate, currentTime, customer, String.valueOf(totalAmount));
        ArrayList<Orders_Model> historyOrders_modelArrayList = dbAdapter.getALlCustomerOrdersData();
        String summaryOrder = "";
        boolean isFirst = true;
        for (int i = 0; i < historyOrders_modelArrayList.size(); i++) {
            if (isFirst) {
                // Same five-field item layout as sendDataToBackend, but with 1 in the last field.
                summaryOrder = historyOrders_modelArrayList.get(i).getSubCategoryType() + "_acb@#@xzy_" + historyOrders_modelArrayList.get(i).getSubCategoryName() + "_acb@#@xzy_" + historyOrders_modelArrayList.get(i).getQuantity() + "_acb@#@xzy_" + historyOrders_modelArrayList.get(i).getTotalPrice() + "_acb@#@xzy_" + 1;
                isFirst = false;
            } else {
                summaryOrder = summaryOrder + "_acb@#@xzy_" + historyOrders_modelArrayList.get(i).getSubCategoryType() + "_acb@#@xzy_" + historyOrders_modelArrayList.get(i).getSubCategoryName() + "_acb@#@xzy_" + historyOrders_modelArrayList.get(i).getQuantity() + "_acb@#@xzy_" + historyOrders_modelArrayList.get(i).getTotalPrice() + "_acb@#@xzy_" + 1;
            }
        }
        setDataToOrderHistory(currentDate, currentTime, Preferences.readString(MyCart_Activity.this, "userNameString", ""), customer, Preferences.readString(getApplicationContext(), "userEmail", " "), tableNo, summaryOrder, "online - " + razorpayPaymentID);
        setDelayForBackToMenu();
    }

    /**
     * Joins the fields with the record separator, adds the payment id and billNumber at the end,
     * and pushes the result under the restaurant's orderhistory child. It relies on the
     * restaurantName field that ClearAndFeedAllData sets before calling it.
     */
    private void setDataToOrderHistory(String date, String time, String userName, String customer, String userEmail, String tableNo, String order, String paymentID) {
        String orderhistory = date + "_xzy@#@acb_" + time + "_xzy@#@acb_" + userName + "_xzy@#@acb_" + customer + "_xzy@#@acb_" + userEmail + "_xzy@#@acb_" + tableNo + "_xzy@#@acb_" + order + "_xzy@#@acb_" + String.valueOf(3) + "_xzy@#@acb_" + paymentID + "_xzy@#@acb_" + billNumber;
        Firebase.setAndroidContext(this);
        Firebase orderHistoryReference = new Firebase(Common.firebaseUrl + "orderhistory/");
        orderHistoryReference.child(restaurantName).push().setValue(orderhistory);
    }

    /**
     * Builds a JSON array from the history items gathered by sendDataToBackend. Nothing is written
     * when that list is empty.
     */
    private void addDataToUserAccount(String restaurantName, String tableNo, String paymentType,
                                      String date, String time, String customer, String amount) {
        JSONArray jsonArray = new JSONArray();
        if (orderHistoryDataUserArrayList.size() > 0) {
            for (int i = 0; i < orderHistoryDataUserArrayList.size(); i++) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("ItemName", orderHistoryDataUserArrayList.get(i).getItemName());
                    jsonObject.put("ItemType", orderHistoryDataUserArrayList.get(i).getItemType());
                    jsonObject.put("ItemPrice", orderHistoryDataUserArrayList.get(i).getItemPrice());
                    jsonObject.put("ItemQuantity", orderHistoryDataUserArrayList.get(i).getItemQuantity());
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("orders", jsonArray);
                jsonObject.put("restaurantName", restaurantName);
                jsonObject.put("table_No", tableNo);
                jsonObject.put("paymentType", paymentType);
                jsonObject.put("date", date);
                jsonObject.put("time", time);
                jsonObject.put("bill_amount", amount);
                // discount keeps its initial 0 everywhere in this class, so the record always
                // shows "0".
                jsonObject.put("discount", String.valueOf(discount));
                jsonObject.put("bill_number", billNumber);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Firebase.setAndroidContext(this);
            Firebase userHistoryReference = new Firebase(Common.firebaseUrl + "userHistoryData");
            // The record is stored as JSON text under customer/date+time, so a later write for the
            // same customer and captured timestamp replaces it.
            userHistoryReference.child(customer).child(date + time).setValue(jsonObject.toString());
        }
    }
}
