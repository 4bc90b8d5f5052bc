/*
 * Shows the guest's confirmed orders as a bill, takes payment, and records the settled bill in
 * Firebase. onCreate builds the bill from the local order database through setDataToView, stamps
 * the date and time, and listens to the restaurant's prefixBillNumber node to work out the next
 * bill number. The pay button opens a dialog with two choices. Online goes through Razorpay
 * Checkout, whose success callback writes the bill alert, user history and order history, then
 * clears local and server orders. Cash instead pushes an unpaid bill request and notifies the
 * restaurant. The fields billNumber, bill_amount, currentDate and currentTime are filled early and
 * read by those later writes.
 */
package com.priretia.app.beourguest.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priretia.app.beourguest.R;
import com.priretia.app.beourguest.adapter.HeaderLiveOrder_Adapter;
import com.priretia.app.beourguest.database.DBAdapter;
import com.priretia.app.beourguest.model.OrderHistoryDataUser;
import com.priretia.app.beourguest.model.OrderNumerWithCost_Model;
import com.priretia.app.beourguest.model.Orders_Model;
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
 * Implements PaymentResultListener so that Razorpay Checkout, opened from razorPaymentFunction,
 * reports back through onPaymentSuccess and onPaymentError on this activity.
 */
public class BillGenerate_Activity extends AppCompatActivity implements View.OnClickListener, PaymentResultListener {
    private static final String TAG = BillGenerate_Activity.class.getSimpleName();
    private RecyclerView billGenerate_recyclerView;
    private DBAdapter dbAdapter;
    private ArrayList<Orders_Model> orders_modelArrayList;
    /**
     * One entry per order number whose rows have order_status "1". Each entry holds its rows and
     * its subtotal, and it feeds the header adapter in the recycler view.
     */
    private ArrayList<OrderNumerWithCost_Model> mainOrderNumberWithCost_modelArrayList;
    /**
     * Flat list of every billed item across all included orders, filled in setDataToView and later
     * serialized by addDataToUserAccount into the user's history.
     */
    private ArrayList<OrderHistoryDataUser> orderHistoryDataUserArrayList;
    private TextView totalSumOfBill_TextView, discount_TextView, no_OrderTextView;
    private Button byPay_Button;
    /**
     * totalAmountSum is the undiscounted bill in whole rupees, added to only in setDataToView.
     * discount is a percentage read from Firebase, and stays 0 unless checkDiscount finds a value.
     */
    private int totalAmountSum = 0, discount=0;
    /**
     * The two flags are always set as opposites by the dialog toggles, and they start on online.
     * They are fields, so the last choice carries over when the dialog is reopened.
     */
    private boolean isCash = false, isOnline = true;
    /**
     * bill_amount is the string that is charged and recorded. It starts as totalAmountSum and is
     * replaced by the discounted figure when a discount arrives. billNumber stays null until the
     * prefix child has been received.
     */
    private String currentDate, currentTime, prefix, lastBillNumber, lastBillLastNumber, billNumber, restaurantName, bill_amount;
    private int year;
    /**
     * billNumberReference is always created in onCreate. discountReference and discountListener
     * exist only when checkDiscount ran, which is why onDestroy checks discountListener for null.
     */
    private Firebase billNumberReference, discountReference;
    private ChildEventListener billNumberListener, discountListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_genrate_);
        dbAdapter = new DBAdapter(this);
        Firebase.setAndroidContext(this);
        init();
        setDataToView();
        byPay_Button.setOnClickListener(this);

        // Date and time are captured once, when the activity is created, and reused as the
        // timestamp and key part for every record written later, whether cash request or online
        // payment.
        Calendar c = Calendar.getInstance();
        int date = c.get(Calendar.DATE);
        int month = c.get(Calendar.MONTH) + 1;
        year = c.get(Calendar.YEAR);
        // Calendar.HOUR runs 0 to 11, so adding 12 for PM gives a 24-hour value. At 3 PM, HOUR is
        // 3 and AM_PM is PM, giving 15. Minutes and seconds are not zero-padded, so 9:05:07
        // becomes "9:5:7".
        int hrs = c.get(Calendar.HOUR);
        int min = c.get(Calendar.MINUTE);
        int sec = c.get(Calendar.SECOND);
        int pm = c.get(Calendar.AM_PM);

        if (pm == Calendar.PM && hrs < 12) {
            hrs = hrs + 12;
        }

        currentDate = date + "-" + month + "-" + year;
        currentTime = hrs + ":" + min + ":" + sec;

        Firebase.setAndroidContext(this);
        // The node path is the Firebase base URL, then the restaurant name from preferences (a
        // single space if unset), then prefixBillNumber.
        billNumberReference = new Firebase(Common.firebaseUrl
                + Preferences.readString(getApplicationContext(), "res_name", " ") + "/"
                + "prefixBillNumber");
        // onChildAdded fires once for each existing child and again for any child added later, so
        // the key is checked on every call.
        billNumberListener = billNumberReference.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                String key = dataSnapshot.getKey();
                String value = dataSnapshot.getValue(String.class);
                Log.e("key: ", " / " + key);
                Log.e("Value: ", " / " + value);
                if (key.equalsIgnoreCase("last_bill_number")) {
                    lastBillNumber = value;
                }

                // The bill number is computed only when the prefix child arrives. It therefore
                // depends on last_bill_number having already been delivered; if it has not, the
                // number falls back to the 000001 form.
                boolean isPrefix = false;
                if (key.equalsIgnoreCase("prefix")) {
                    isPrefix = true;
                    prefix = value;
                }

                if (isPrefix) {
                    try {
                        if (!TextUtils.isEmpty(lastBillNumber)) {
                            // The last bill number is expected to have at least three
                            // underscore-separated parts, with the running counter third. For
                            // X_<year>_000041 the counter is "000041". With fewer parts the
                            // exception is caught and lastBillLastNumber keeps its earlier value.
                            String[] billNumberParts = lastBillNumber.split("_");
                            lastBillLastNumber = billNumberParts[2];
                        }
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                    if (!TextUtils.isEmpty(lastBillLastNumber)) {
                        // Example: counter "000041" parses to 41 and is incremented to 42. %06d
                        // pads it to "000042", giving prefix_year_000042. Counters above 999999
                        // simply print with more digits.
                        int current_last_number = Integer.valueOf(lastBillLastNumber);
                        current_last_number = current_last_number + 1;

                        billNumber = prefix + "_" + year + "_" + String.format("%06d", current_last_number);
                    } else {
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
    }

    /**
     * Looks up the views from the activity layout. The discount line starts hidden and is shown
     * only once checkDiscount applies a percentage.
     */
    private void init() {
        discount_TextView = findViewById(R.id.discount_TextView);
        discount_TextView.setVisibility(View.GONE);
        no_OrderTextView = findViewById(R.id.no_OrderTextView);
        byPay_Button = findViewById(R.id.byPay_Button);
        totalSumOfBill_TextView = findViewById(R.id.totalSumOfBill_TextView);
        billGenerate_recyclerView = findViewById(R.id.billGenerate_recyclerView);
    }

    /**
     * Detaches the Firebase listeners so their callbacks stop touching views after the activity is
     * gone. The bill-number listener is always registered in onCreate, so it needs no null check.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        billNumberReference.removeEventListener(billNumberListener);
        if (discountListener != null) {
            discountReference.removeEventListener(discountListener);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.byPay_Button) {
            OpenOptions();
        }
    }

    /**
     * Non-cancelable dialog that names the payment type stored under the PaidType preference. Its
     * only button moves on to the feedback screen, reusing an existing instance thanks to
     * CLEAR_TOP and SINGLE_TOP.
     */
    private void ShowPopUp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(BillGenerate_Activity.this);
        builder.setCancelable(false);
        builder.setMessage("Your bill has been paid using " +
                Preferences.readString(getApplicationContext(), "PaidType", " ").trim()
                +". Please visit us again");
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                Intent intent = new Intent(getApplicationContext(), Feedback_Screen_Activity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });
        builder.show();
    }

    /**
     * Builds the payment-mode dialog. The pay button's label shows bill_amount as it stands when
     * the dialog opens, so a discount that has already arrived is reflected there.
     */
    private void OpenOptions() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.mode_of_payments);
        dialog.setCancelable(true);
        LinearLayout payOnlineLayout = dialog.findViewById(R.id.payOnline_LinearLayout);
        LinearLayout payCashLayout = dialog.findViewById(R.id.payCash_LinearLayout);
        final ImageView online_ImageView = dialog.findViewById(R.id.online_ImageView);
        final ImageView payCash_ImageView = dialog.findViewById(R.id.payCash_ImageView);
        Button payButton = dialog.findViewById(R.id.pay_Button);
        payButton.setText("PAY ₹" + bill_amount);

        // Tapping the online row flips both flags and both radio images whatever their current
        // state, so a second tap on the same row switches to cash.
        payOnlineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isOnline) {
                    online_ImageView.setImageDrawable(ContextCompat.getDrawable(BillGenerate_Activity.this, R.drawable.ic_radio_button_unchecked));
                    payCash_ImageView.setImageDrawable(ContextCompat.getDrawable(BillGenerate_Activity.this, R.drawable.ic_radio_button_checked));
                    isOnline = false;
                    isCash = true;
                } else {
                    online_ImageView.setImageDrawable(ContextCompat.getDrawable(BillGenerate_Activity.this, R.drawable.ic_radio_button_checked));
                    payCash_ImageView.setImageDrawable(ContextCompat.getDrawable(BillGenerate_Activity.this, R.drawable.ic_radio_button_unchecked));
                    isOnline = true;
                    isCash = false;
                }
            }
        });

        // Mirror of the online row's toggle: each tap flips the pair of flags, keeping exactly one
        // of them true.
        payCashLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isCash) {
                    payCash_ImageView.setImageDrawable(ContextCompat.getDrawable(BillGenerate_Activity.this, R.drawable.ic_radio_button_unchecked));
                    online_ImageView.setImageDrawable(ContextCompat.getDrawable(BillGenerate_Activity.this, R.drawable.ic_radio_button_checked));
                    isOnline = true;
                    isCash = false;
                } else {
                    payCash_ImageView.setImageDrawable(ContextCompat.getDrawable(BillGenerate_Activity.this, R.drawable.ic_radio_button_checked));
                    online_ImageView.setImageDrawable(ContextCompat.getDrawable(BillGenerate_Activity.this, R.drawable.ic_radio_button_unchecked));
                    isOnline = false;
                    isCash = true;
                }
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Cash checks the local order table again. If no orders remain it only shows the
                // closing popup; otherwise it raises a bill request for staff to settle.
                if (isOnline) {

                    razorPaymentFunction();
                } else if (isCash) {
                    DBAdapter db = new DBAdapter(getApplicationContext());
                    ArrayList<Orders_Model> ordersModelArrayList = db.getALlCustomerOrdersData();
                    if (ordersModelArrayList.size() == 0) {
                        ShowPopUp();
                    } else {
                        sendNotificationForAlert();
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Notifies the restaurant that online payment is starting, then opens Razorpay Checkout. The
     * result comes back asynchronously through onPaymentSuccess or onPaymentError.
     */
    private void razorPaymentFunction() {
        FCM_Notification_Send.pushNotification(BillGenerate_Activity.this,
                "Payment Initialization", Preferences.readString(getApplicationContext(), "pno", " ") + " on Table " +
                        Preferences.readString(getApplicationContext(), "table_no", " ") + " is initializing the online payment process.", String.valueOf(8),
                Preferences.readString(getApplicationContext(), "restFCM", ""),
                Preferences.readString(getApplicationContext(), "pno", " "));

        Checkout.preload(getApplicationContext());
        final Checkout co = new Checkout();
        // Razorpay takes the amount in the smallest currency unit, so rupees are multiplied by
        // 100. A bill_amount of 450 becomes "45000". bill_amount must hold a plain integer string
        // for Integer.valueOf to parse it.
        String totalAmount = String.valueOf(Integer.valueOf(bill_amount) * 100);
        try {
            JSONObject options = new JSONObject();
            options.put("name", "Tablemate LLP");
            options.put("description", "Order Charges");
            options.put("image", "https://dining-storage.example/app_icon.png");
            options.put("currency", "INR");
            options.put("amount", totalAmount);

            JSONObject preFill = new JSONObject();
            // Prefills the checkout form from stored preferences. The contact is the same phone
            // number used to identify the customer in the notifications.
            preFill.put("email", Preferences.readString(getApplicationContext(), "userEmail", " "));
            preFill.put("contact", Preferences.readString(getApplicationContext(), "pno", " "));
            options.put("prefill", preFill);
            co.open(this, options);
        } catch (Exception e) {
            Toast.makeText(this, "Error in payment: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Walks order numbers 1 through the stored orderNumber count and loads each one's rows from
     * the local database. Only orders whose first row has order_status "1" count toward the bill,
     * and their items are appended to orderHistoryDataUserArrayList. It adds to totalAmountSum
     * rather than resetting it, so it relies on being called once per activity instance.
     */
    private void setDataToView() {
        orderHistoryDataUserArrayList = new ArrayList<>();
        orderHistoryDataUserArrayList.clear();
        int orderNumber = Preferences.readInteger(getApplicationContext(), "orderNumber", 0);
        mainOrderNumberWithCost_modelArrayList = new ArrayList<>();
        for (int i = 0, k = 1; i < orderNumber; i++, k++) {
            dbAdapter.getALlCustomerOrdersData();
            // The loop variable k runs one ahead of i, so the order numbers queried are 1 to
            // orderNumber. An orderNumber of 0 skips the loop and shows the no-order message.
            orders_modelArrayList = dbAdapter.CustomerOrdersDataAccordingToOrderNumber(String.valueOf(k));
            OrderNumerWithCost_Model orderNumerWithCost_model = new OrderNumerWithCost_Model();
            if (orders_modelArrayList.size() > 0 && orders_modelArrayList.get(0).getOrder_status().equalsIgnoreCase("1")) {
                int totalSum = 0;
                for (int j = 0; j < orders_modelArrayList.size(); j++) {
                    // Every row in the group shares an order number, so setting it on each pass
                    // leaves the model holding that number.
                    orderNumerWithCost_model.setOrder_number(orders_modelArrayList.get(j).getOrder_number());
                    // The line price is quantity times the stored unit price, for example 2 × 120
                    // = 240. Both values must be integer strings, or Integer.valueOf throws.
                    int pricePerItem = (Integer.valueOf(orders_modelArrayList.get(j).getQuantity())) * (Integer.valueOf(orders_modelArrayList.get(j).getTotalPrice()));
                    totalSum = totalSum + pricePerItem;
                    OrderHistoryDataUser orderHistoryDataUser = new OrderHistoryDataUser();
                    orderHistoryDataUser.setItemName(orders_modelArrayList.get(j).getSubCategoryName());
                    orderHistoryDataUser.setItemType(orders_modelArrayList.get(j).getSubCategoryType());
                    orderHistoryDataUser.setItemPrice(String.valueOf(pricePerItem));
                    orderHistoryDataUser.setItemQuantity(orders_modelArrayList.get(j).getQuantity());
                    orderHistoryDataUserArrayList.add(orderHistoryDataUser);
                }

                totalAmountSum = totalAmountSum + totalSum;

                // Paid status is taken from the first row only, on the assumption that every row
                // of one order shares it.
                orderNumerWithCost_model.setPaid_status(orders_modelArrayList.get(0).getPaid_status());
                orderNumerWithCost_model.setTotalPrice(String.valueOf(totalSum));
                orderNumerWithCost_model.setOrdersModelArrayList(orders_modelArrayList);
                mainOrderNumberWithCost_modelArrayList.add(orderNumerWithCost_model);
            }
        }

        // An empty result hides the pay button, so OpenOptions cannot be reached when nothing is
        // billable.
        if (mainOrderNumberWithCost_modelArrayList.size() > 0) {
            no_OrderTextView.setVisibility(View.GONE);
            byPay_Button.setVisibility(View.VISIBLE);
            HeaderLiveOrder_Adapter headerLiveOrder_adapter = new HeaderLiveOrder_Adapter(this, mainOrderNumberWithCost_modelArrayList);
            billGenerate_recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            billGenerate_recyclerView.setAdapter(headerLiveOrder_adapter);
        } else {
            no_OrderTextView.setVisibility(View.VISIBLE);
            byPay_Button.setVisibility(View.GONE);
        }

        totalSumOfBill_TextView.setText("RS. " + String.valueOf(totalAmountSum) + "/-");
        // bill_amount starts as the undiscounted total. checkDiscount may later overwrite it
        // asynchronously, so a payment started before the discount arrives uses this full figure.
        bill_amount = String.valueOf(totalAmountSum);

        // Only a guest flagged with new_user equal to 1 has the first-order discount looked up.
        int new_user = Preferences.readInteger(BillGenerate_Activity.this, "new_user", 0);
        if (new_user == 1) {
            checkDiscount();
        }
    }

    /**
     * Shows a spinner while it subscribes to the restaurant's discount node. The spinner is
     * dismissed on the first child delivered or on cancellation.
     */
    private void checkDiscount() {
        final ProgressDialog loading = new ProgressDialog(BillGenerate_Activity.this);
        loading.setTitle("Loading");
        loading.setMessage("Please Wait...");
        loading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loading.show();
        Firebase.setAndroidContext(this);
        restaurantName = Preferences.readString(getApplicationContext(), "res_name", " ");
        discountReference = new Firebase(Common.firebaseUrl + restaurantName + "/" + "discount");
        discountListener = discountReference.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                loading.dismiss();
                String key = dataSnapshot.getKey();
                String value = dataSnapshot.getValue(String.class);
                if (key.equalsIgnoreCase("discount")) {
                    if (!TextUtils.isEmpty(value)) {
                        // The value must be an integer percentage string. An empty value leaves
                        // the bill at full price and the discount line hidden.
                        discount = Integer.valueOf(value);
                        discount_TextView.setVisibility(View.VISIBLE);
                        discount_TextView.setText(discount + "% first order discount applied");

                        // Integer arithmetic rounds the discount down. With 450 and 10%, 4500 /
                        // 100 = 45, so the bill is 405. With 15%, 6750 / 100 = 67, so the bill is
                        // 383.
                        int discounted_price = totalAmountSum * discount / 100;
                        totalSumOfBill_TextView.setText("RS. " + String.valueOf(totalAmountSum - discounted_price) + "/-");
                        bill_amount = String.valueOf(totalAmountSum - discounted_price);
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
                loading.dismiss();
            }
        });
    }

    /**
     * Cash flow: posts an unpaid bill alert for the table and sends a push notification to the
     * restaurant's FCM token so staff can collect payment.
     */
    private void sendNotificationForAlert() {
        Toast.makeText(this, "Thanks for requesting the bill...", Toast.LENGTH_SHORT).show();
        restaurantName = Preferences.readString(getApplicationContext(), "res_name", " ");
        String table_number = Preferences.readString(getApplicationContext(), "table_no", " ");
        String phone_number = Preferences.readString(getApplicationContext(), "pno", " ");

        JSONObject billAlert = new JSONObject();
        try {
            billAlert.put("date", currentDate);
            billAlert.put("time", currentTime);
            billAlert.put("table_no", table_number);
            billAlert.put("customer_number", phone_number);
            billAlert.put("bill_amount", bill_amount);
            // Unlike the online path in ClearAndFeedAllData, which writes "1" for both of these,
            // the cash request writes "0" for paid and bill_generate_by.
            billAlert.put("paid", "0");
            billAlert.put("bill_generate_by", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Firebase firebase = new Firebase(Common.firebaseUrl + "bill_alert/");
        // The JSON is stored as a string value rather than a tree, under a push() key so repeated
        // requests each get their own child.
        firebase.child(restaurantName).push().setValue(billAlert.toString());
        FCM_Notification_Send.pushNotification(BillGenerate_Activity.this,
                "Generate Bill", phone_number + " on Table " + table_number + " has requested bill, please generate the bill and collect the payment", String.valueOf(4),
                Preferences.readString(getApplicationContext(), "restFCM", ""),
                phone_number);
    }


    /**
     * Removes one server-side order by setting it to null. The child key is date, time and table
     * number joined with no separator, and it must match the key the order was first written
     * under.
     */
    private void cancelDataFromServer(String orderDate, String orderTime, String table_no) {
        Firebase firebase = new Firebase(Common.firebaseUrl + restaurantName + "/orders/");
        firebase.child(orderDate + orderTime + table_no).setValue(null);
    }

    /**
     * Stores the paid bill under userHistoryData/<phone>/<date+time> as a JSON string. Nothing is
     * written when no items were collected in setDataToView. Items that fail to serialize are
     * skipped.
     */
    private void addDataToUserAccount(String restaurantName, String tableNumber, String paymentType, String date, String time, String customerPhoneNumber, String amount) {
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

            JSONObject jsonObject_UserHistory = new JSONObject();
            try {
                jsonObject_UserHistory.put("orders", jsonArray);
                jsonObject_UserHistory.put("restaurantName", restaurantName);
                jsonObject_UserHistory.put("table_No", tableNumber);
                jsonObject_UserHistory.put("paymentType", paymentType);
                jsonObject_UserHistory.put("date", date);
                jsonObject_UserHistory.put("time", time);
                jsonObject_UserHistory.put("bill_amount", amount);
                jsonObject_UserHistory.put("discount", String.valueOf(discount));
                // If billNumber is still null, because the prefix child never arrived, org.json's
                // put drops the bill_number key rather than storing a null.
                jsonObject_UserHistory.put("bill_number", billNumber);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Firebase.setAndroidContext(this);
            Firebase firebase = new Firebase(Common.firebaseUrl + "userHistoryData");
            firebase.child(customerPhoneNumber).child(date + time).setValue(jsonObject_UserHistory.toString());
        }
    }


    /**
     * Also runs right after onCreate, so opening this screen with an empty local order table shows
     * the closing popup at once.
     */
    @Override
    protected void onResume() {
        super.onResume();
        DBAdapter db = new DBAdapter(getApplicationContext());
        ArrayList<Orders_Model> ordersModelArrayList = db.getALlCustomerOrdersData();
        if (ordersModelArrayList.size() == 0) {
            ShowPopUp();
        }
    }

    /**
     * Razorpay's success callback, with s being the payment ID. Failures while recording are
     * caught so the guest is told to contact the restaurant instead of the app crashing after
     * money was taken.
     */
    @Override
    public void onPaymentSuccess(String s) {
        try {
            FCM_Notification_Send.pushNotification(BillGenerate_Activity.this,
                    "Payment Successful", Preferences.readString(getApplicationContext(), "pno", " ") + " on Table " +
                            Preferences.readString(getApplicationContext(), "table_no", " ") + " has been successful.", String.valueOf(9),
                    Preferences.readString(getApplicationContext(), "restFCM", ""),
                    Preferences.readString(getApplicationContext(), "pno", " "));
            Toast.makeText(this, "Thanks! Payment Successful", Toast.LENGTH_SHORT).show();
            ClearAndFeedAllData(s);
        } catch (Exception e) {
            Log.e(TAG, "Exception in onPaymentSuccess", e);
            Toast.makeText(this, "Payment received but the bill could not be recorded, please contact the restaurant", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Order matters here. It writes the bill number and alert, resets the orderNumber counter and
     * writes user history. It then reads the local rows to build the order string and delete each
     * server order, and deletes the local rows last, because the loop needs them.
     */
    private void ClearAndFeedAllData(String razorpayPaymentID) {
        restaurantName = Preferences.readString(getApplicationContext(), "res_name", " ");
        String table_number = Preferences.readString(getApplicationContext(), "table_no", " ");
        String phone_number = Preferences.readString(getApplicationContext(), "pno", " ");

        JSONObject billAlert = new JSONObject();
        try {
            billAlert.put("date", currentDate);
            billAlert.put("time", currentTime);
            billAlert.put("table_no", table_number);
            billAlert.put("customer_number", phone_number);
            billAlert.put("bill_amount", bill_amount);
            billAlert.put("paid", "1");
            billAlert.put("bill_generate_by", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Firebase firebase_prefixBillNumber = new Firebase(Common.firebaseUrl + restaurantName + "/" + "prefixBillNumber");
        // Stores the number just used as last_bill_number. That child is what the bill-number
        // listener reads to work out the next number.
        firebase_prefixBillNumber.child("last_bill_number").setValue(billNumber);

        Firebase firebase = new Firebase(Common.firebaseUrl + "bill_alert/");
        firebase.child(restaurantName).push().setValue(billAlert.toString());

        Preferences.writeInteger(getApplicationContext(), "orderNumber", 0);
        addDataToUserAccount(restaurantName, table_number, "online - " + razorpayPaymentID, currentDate, currentTime, phone_number, bill_amount);

        ArrayList<Orders_Model> ordersModelArrayList = dbAdapter.getALlCustomerOrdersData();
        boolean isFirst = true;
        String orderString = "";
        for (int i = 0; i < ordersModelArrayList.size(); i++) {
            if (isFirst == true) {
                // Each item contributes five fields (type, name, quantity, unit price and a fixed
                // "1") joined by the same literal token. Items are also joined by that token, so
                // two items give a flat run of ten fields.
                orderString = ordersModelArrayList.get(i).getSubCategoryType() + "_acb@#@xzy_" + ordersModelArrayList.get(i).getSubCategoryName() +
                        "_acb@#@xzy_" + ordersModelArrayList.get(i).getQuantity() + "_acb@#@xzy_" + ordersModelArrayList.get(i).getTotalPrice() +
                        "_acb@#@xzy_" + "1";
                isFirst = false;
            } else {
                orderString = orderString + "_acb@#@xzy_" + ordersModelArrayList.get(i).getSubCategoryType() + "_acb@#@xzy_" + ordersModelArrayList.get(i).getSubCategoryName() +
                        "_acb@#@xzy_" + ordersModelArrayList.get(i).getQuantity() + "_acb@#@xzy_" + ordersModelArrayList.get(i).getTotalPrice() +
                        "_acb@#@xzy_" + "1";
            }
            // Each local row's own date and time, with the table number, rebuild the key of its
            // server order so it can be removed.
            cancelDataFromServer(ordersModelArrayList.get(i).getDate(), ordersModelArrayList.get(i).getTime(), table_number);
        }
        setDataToOrderHistory(currentDate, currentTime, Preferences.readString(BillGenerate_Activity.this, "userNameString", ""),
                phone_number, Preferences.readString(getApplicationContext(), "userEmail", " "), table_number, orderString, "online - " + razorpayPaymentID);
        // Local rows are cleared only after the order string and server deletes have used them.
        // finish then removes this screen before feedback opens.
        dbAdapter.AllDeleteCustomerOrdersData();
        finish();
        Intent i = new Intent(this, Feedback_Screen_Activity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }


    /**
     * Joins the bill's fields into one string separated by a literal token different from the item
     * separator, so the nested item fields stay distinct. The eighth field is a fixed 3, and the
     * last is billNumber. It pushes the string under orderhistory/<restaurantName>, relying on
     * restaurantName having been set by the caller.
     */
    private void setDataToOrderHistory(String date, String time, String userNo, String phoneNo, String email, String table_no, String order_details,
                                       String status_paymentType) {
        String order_history_data;

        order_history_data = date + "_xzy@#@acb_" + time + "_xzy@#@acb_" + userNo + "_xzy@#@acb_" + phoneNo + "_xzy@#@acb_" + email + "_xzy@#@acb_" + table_no + "_xzy@#@acb_" + order_details + "_xzy@#@acb_" + String.valueOf(3)
                + "_xzy@#@acb_" + status_paymentType + "_xzy@#@acb_" + billNumber;
        Firebase.setAndroidContext(BillGenerate_Activity.this);
        Firebase firebase = new Firebase(Common.firebaseUrl + "orderhistory/");
        firebase.child(restaurantName).push().setValue(order_history_data);
    }

    /**
     * Razorpay's failure callback. It only logs and shows the error code and message, so the bill
     * stays open and the guest can try again from the pay button.
     */
    @Override
    public void onPaymentError(int i, String s) {
        try {
            Log.e("response: ", " / " + s);
            Log.e("code: ", " / " + i);
            Toast.makeText(this, "Payment failed: " + i + " " + s, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e(TAG, "Exception in onPaymentError", e);
        }
    }
}
