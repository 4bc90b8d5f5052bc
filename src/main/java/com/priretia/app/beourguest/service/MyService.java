/*
 * Keeps a background service listening to two Firebase Realtime Database locations keyed by the
 * stored restaurant name, one holding order entries and one holding bill alerts, and posts a
 * system notification when a new entry belongs to the stored customer. Each onStartCommand
 * detaches the previous pair of listeners and attaches fresh ones. On attach, Firebase calls
 * onChildAdded for every existing child and then for each new one. Each listener turns an entry's
 * date and time into a yyyyMMddHHmmss number and compares it with a high-water mark kept in
 * Preferences, so already-notified entries are skipped; only entries dated today can notify. A
 * listener sets contentIntent before calling ShowNotification, and every notification reuses the
 * single notificationId.
 */
package com.priretia.app.beourguest.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.priretia.app.beourguest.R;
import com.priretia.app.beourguest.activity.Feedback_Screen_Activity;
import com.priretia.app.beourguest.activity.Main_Menu_Screen;
import com.priretia.app.beourguest.database.DBAdapter;
import com.priretia.app.beourguest.model.Orders_Model;
import com.priretia.app.beourguest.util.Common;
import com.priretia.app.beourguest.util.Preferences;
import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MyService extends Service {

    /**
     * Shared between the listeners and ShowNotification: the order listener assigns it just before
     * notifying. The bill-alert path never sets it, so a bill notification carries whatever the
     * last order notification left here, or nothing if none was posted since the service was
     * created.
     */
    private PendingIntent contentIntent;
    private static final String PRIMARY_CHANNEL = "default";
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;
    /**
     * Fixed for the lifetime of this service instance. Each notification therefore replaces the
     * previous one instead of stacking, and on API 26+ it also replaces the foreground
     * notification.
     */
    private int notificationId;
    private String restaurantName;
    /**
     * Scratch copy only: each listener re-reads its own Preferences key ("hj" or "alertNoti")
     * right before comparing, so both listeners can use this field.
     */
    private long lastProcessedTime;
    /**
     * Kept so removeListeners can detach each listener from the same reference it was added to.
     */
    private Firebase ordersReference, billAlertReference;
    private ChildEventListener ordersListener, billAlertListener;

    @Override
    public void onCreate() {
        super.onCreate();
        // The remainder keeps the id between 0 and 9999.
        notificationId = (int) (System.currentTimeMillis() % 10000);
        // On API 26 and later the service promotes itself to the foreground under the same id that
        // later notifications use, on the default channel, created first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(PRIMARY_CHANNEL,
                    getString(R.string.default_channel), NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            getNotificationManager().createNotificationChannel(notificationChannel);
            // An empty notification is enough to satisfy startForeground; the first real
            // notification reuses the id and replaces it.
            Notification notification = new Notification.Builder(this, PRIMARY_CHANNEL).build();
            startForeground(notificationId, notification);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("onStartCommand", "onStartCommand");
        // Must run before any Firebase reference is constructed, which happens in the two calls
        // below.
        Firebase.setAndroidContext(this);
        // Every start replaces the pair of listeners, for the restaurant stored now.
        removeListeners();
        startNotificationRetrievalDataProcess();
        callForAlertByFirebase();
        // If the system kills the service, it recreates it and calls this again with a null
        // intent; the intent is not read here, so the listeners are simply rebuilt.
        return START_STICKY;
    }

    /**
     * Posts body under notificationId with vibration, lights and the default sound. On API 26+ it
     * goes to the default channel; below that the builder is kept in mBuilder and uses a big-text
     * style so long messages expand.
     */
    private void ShowNotification(String body) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(PRIMARY_CHANNEL,
                    getApplicationContext().getString(R.string.default_channel), NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // Creating a channel whose id already exists does not fail, so repeating this on every
            // notification is harmless.
            getNotificationManager().createNotificationChannel(notificationChannel);
        } else {
            // Only warms the cached manager; the older API has no channels to create.
            getNotificationManager();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder =
                    new Notification.Builder(getApplicationContext(), PRIMARY_CHANNEL)
                            .setContentText(body)
                            .setSmallIcon(R.drawable.noti2)
                            .setAutoCancel(true)
                            .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                            .setLights(Color.RED, 3000, 3000)
                            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                            .setColor(ContextCompat.getColor(getApplicationContext(), R.color.main_color))
                            .setContentIntent(contentIntent);
            getNotificationManager().notify(notificationId, builder.build());
        } else {
            mBuilder = new NotificationCompat.Builder(getApplicationContext())
                    .setSmallIcon(R.drawable.noti2)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                    .setContentText(body)
                    .setColor(getResources().getColor(R.color.main_color))
                    .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                    .setLights(Color.RED, 3000, 3000)
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
            mBuilder.setContentIntent(contentIntent);
            // Sound is both set explicitly and requested through the defaults flags.
            mBuilder.setDefaults(Notification.DEFAULT_SOUND);
            mBuilder.setAutoCancel(true);
            getNotificationManager().notify(notificationId, mBuilder.build());
        }
    }

    /**
     * Caches the system NotificationManager on first use so later calls reuse the same instance.
     */
    private NotificationManager getNotificationManager() {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mNotificationManager;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching before the broadcast stops callbacks from arriving on a destroyed service.
        removeListeners();
        sendBroadcast(new Intent("com.priretia.app.beourguest.action.BootCompletedIntentReceiver.ACTION_PROCESS_UPDATES"));
    }

    /**
     * Attaches the order listener under <firebaseUrl><restaurant>/orders/. Each child is expected
     * to be a single string of nine fields joined by a fixed separator. A notification is raised
     * only when the customer matches, the timestamp is newer than the "hj" mark, the date is
     * today, the status is 1 or 2, and the local database knows the order number.
     */
    void startNotificationRetrievalDataProcess() {

        // Falls back to a single space when no restaurant name is stored, and that space becomes
        // part of the path.
        restaurantName = Preferences.readString(getApplicationContext(), "res_name", " ");

        ordersReference = new Firebase(Common.firebaseUrl + restaurantName + "/orders/");
        ordersListener = ordersReference.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                String value = dataSnapshot.getValue(String.class);
                if (value == null)
                    return;
                String[] valueSplitData = value.split("_xzy@#@acb_");
                // Entries that do not split into exactly nine fields are ignored. Field 0 is the
                // date, 1 the time, 3 the customer number, 6 the item list, 7 the status and 8 the
                // order number.
                if (valueSplitData.length == 9) {
                    String customer_number = valueSplitData[3];
                    // Compared case-insensitively with the stored "pno" value; any other
                    // customer's entry is ignored.
                    if (customer_number.equalsIgnoreCase(Preferences.readString(getApplicationContext(), "pno", "")))
                    {
                        // Build a sortable yyyyMMddHHmmss key from the d-M-yyyy date and H:m:s time
                        String dateString = valueSplitData[0];
                        String[] dateStringData = dateString.split("-");
                        if (dateStringData.length != 3)
                            return;
                        if (dateStringData[1].length() == 1)
                            dateStringData[1] = "0" + dateStringData[1];
                        if (dateStringData[0].length() == 1)
                            dateStringData[0] = "0" + dateStringData[0];

                        // Example: day 5, month 3 become 05 and 03, so the date part is the four
                        // year digits followed by 0305.
                        String order_date_id = dateStringData[2] + dateStringData[1] + dateStringData[0];

                        String timeString = valueSplitData[1];
                        String[] timeStringData = timeString.split(":");
                        if (timeStringData.length != 3)
                            return;
                        if (timeStringData[0].length() == 1)
                            timeStringData[0] = "0" + timeStringData[0];
                        if (timeStringData[1].length() == 1)
                            timeStringData[1] = "0" + timeStringData[1];
                        if (timeStringData[2].length() == 1)
                            timeStringData[2] = "0" + timeStringData[2];

                        String order_time_id = timeStringData[0] + timeStringData[1] + timeStringData[2];

                        String receivedOrderMenuItemID = valueSplitData[5];
                        if (receivedOrderMenuItemID.length() == 1)
                            receivedOrderMenuItemID = "0" + receivedOrderMenuItemID;

                        // Continuing the example, a time of 9:7:30 becomes 090730, so the key is
                        // the year digits followed by 0305090730. Fourteen digits fit easily in a
                        // long, and later moments give larger keys.
                        String orderIDInString = order_date_id + order_time_id;
                        long orderIDInLong;
                        try {
                            orderIDInLong = Long.parseLong(orderIDInString);
                        } catch (NumberFormatException e) {
                            return;
                        }

                        // Defaults to 0, so on first use any parseable entry counts as new.
                        lastProcessedTime = Preferences.readLong(getApplicationContext(), "hj", 0);

                        // Strictly greater, so an entry with the same second as the last notified
                        // one is skipped.
                        if (lastProcessedTime < orderIDInLong) {

                                Calendar cal = Calendar.getInstance();
                                int day = cal.get(Calendar.DAY_OF_MONTH);
                                int month = cal.get(Calendar.MONTH) + 1;
                                int year = cal.get(Calendar.YEAR);
                                int hour = cal.get(Calendar.HOUR);
                                int am_pm = cal.get(Calendar.AM_PM);
                                if(am_pm==Calendar.PM){

                                }
                                // Built without zero padding (e.g. 5-3-yyyy), so it matches only
                                // entries whose stored date uses the same unpadded d-M-yyyy form.
                                String presentDatetime_format = day + "-" + month + "-" + year;

                            // Only orders from today are notified
                            if (presentDatetime_format.equalsIgnoreCase(valueSplitData[0])) {
                                String receivedOrderArray = valueSplitData[6];
                                String[] receivedOrderData = receivedOrderArray.split("_acb@#@xzy_");

                                String receivedOrderStatus = valueSplitData[7];
                                // A non-numeric status parses to 0 and matches neither branch, so
                                // such entries are dropped and the "hj" mark is left unchanged.
                                int orderStatus = parseInteger(receivedOrderStatus);
                                ArrayList<Orders_Model> ordersModels = null;
                                if (orderStatus == 2) {
                                    String receivedOrderNumber = valueSplitData[8];
                                    try {
                                        // A failure is logged and leaves ordersModels null, which
                                        // the check below treats like no matching order.
                                        ordersModels = new DBAdapter(getApplicationContext()).CustomerOrdersDataAccordingToOrderNumber(receivedOrderNumber);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    if (ordersModels != null && ordersModels.size() > 0) {


                                        ArrayList<String> val1Array = new ArrayList<>();
                                        ArrayList<String> val2Array = new ArrayList<>();
                                        ArrayList<String> val3Array = new ArrayList<>();
                                        ArrayList<String> val4Array = new ArrayList<>();

                                        // The item list is read as groups of four fields; integer
                                        // division drops any leftover fields, e.g. ten fields give
                                        // two groups.
                                        int array_size = receivedOrderData.length / 4;

                                        for (int index = 0; index < array_size; index++) {
                                            int new_index = index * 4;

                                            val1Array.add(receivedOrderData[new_index]);
                                            val2Array.add(receivedOrderData[new_index + 1]);
                                            val3Array.add(receivedOrderData[new_index + 2]);
                                            val4Array.add(receivedOrderData[new_index + 3]);

                                        }
                                        for (int index = 0; index < val2Array.size(); index++) {
                                            int price = parseInteger(val3Array.get(index));
                                            // A price of 0, which parseInteger also returns for
                                            // unparseable text, is skipped so the division below
                                            // never divides by zero.
                                            if (price == 0)
                                                continue;
                                            int quantity = parseInteger(val4Array.get(index)) / price;
                                        }

                                        Intent i = new Intent(getApplicationContext(), Main_Menu_Screen.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        // Request code 0 with FLAG_UPDATE_CURRENT means every
                                        // order notification shares one PendingIntent whose extras
                                        // are refreshed, not a new one per order.
                                        contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
                                        String body = "Your order has been canceled by " + restaurantName + ". for any further assistance please press waiter connect";

                                        // The mark is saved before notifying, so a replay of the
                                        // same entry on the next attach is skipped.
                                        Preferences.writeLong(getApplicationContext(), "hj", orderIDInLong);

                                        ShowNotification(body);

                                    }
                                } else if (orderStatus == 1) {
                                    // Same steps as the status 2 branch; only the message text
                                    // differs.
                                    String receivedOrderNumber = valueSplitData[8];
                                    try {
                                        ordersModels = new DBAdapter(getApplicationContext()).CustomerOrdersDataAccordingToOrderNumber(receivedOrderNumber);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (ordersModels != null && ordersModels.size() > 0) {

                                        ArrayList<String> val1Array = new ArrayList<>();
                                        ArrayList<String> val2Array = new ArrayList<>();
                                        ArrayList<String> val3Array = new ArrayList<>();
                                        ArrayList<String> val4Array = new ArrayList<>();

                                        int array_size = receivedOrderData.length / 4;

                                        for (int index = 0; index < array_size; index++) {
                                            int new_index = index * 4;

                                            val1Array.add(receivedOrderData[new_index]);
                                            val2Array.add(receivedOrderData[new_index + 1]);
                                            val3Array.add(receivedOrderData[new_index + 2]);
                                            val4Array.add(receivedOrderData[new_index + 3]);

                                        }
                                        for (int index = 0; index < val2Array.size(); index++) {
                                            int price = parseInteger(val3Array.get(index));
                                            if (price == 0)
                                                continue;
                                            int quantity = parseInteger(val4Array.get(index)) / price;
                                        }

                                        Intent i = new Intent(getApplicationContext(), Main_Menu_Screen.class);
                                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
                                        String body = "Your order has been accepted by " + restaurantName + ". for any further assistance please press waiter connect";

                                        Preferences.writeLong(getApplicationContext(), "hj", orderIDInLong);

                                        ShowNotification(body);

                                    }
                                }
                            }
                        }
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
     * Attaches the bill-alert listener under <firebaseUrl>bill_alert/<restaurant>. Each child is a
     * JSON string. A match posts a notification and, as side effects, resets the stored order
     * number, clears local customer orders and opens the feedback screen.
     */
    void callForAlertByFirebase() {

        restaurantName = Preferences.readString(getApplicationContext(), "res_name", " ");
        Firebase.setAndroidContext(this);

        // The restaurant name comes after a fixed bill_alert segment here, the reverse of the
        // orders path.
        billAlertReference = new Firebase(Common.firebaseUrl + "bill_alert/" + restaurantName);
        billAlertListener = billAlertReference.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                String value = dataSnapshot.getValue(String.class);
                String billAmount = null, customerNumber = null, billGenerateBy = null, date = null, time = null, tableNo= null;
                Log.e("value: ", " / " + value);
                if (value == null)
                    return;
                try {
                    // Fields are read in order, so a missing key stops parsing and leaves every
                    // later field null. Because bill_generate_by is read last, a non-empty
                    // billGenerateBy guarantees that date, time and customerNumber were all read.
                    JSONObject jsonObject = new JSONObject(value);
                    date = jsonObject.getString("date");
                    time = jsonObject.getString("time");
                    tableNo = jsonObject.getString("table_no");
                    customerNumber = jsonObject.getString("customer_number");
                    billAmount = jsonObject.getString("bill_amount");
                    billGenerateBy = jsonObject.getString("bill_generate_by");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Only alerts whose bill_generate_by is "1" and whose customer_number equals the
                // stored "userName" (ignoring case) go further.
                if (!TextUtils.isEmpty(billGenerateBy) && billGenerateBy.equalsIgnoreCase("1") && customerNumber.equalsIgnoreCase(Preferences.readString(getApplicationContext(), "userName", ""))) {
                    Log.e("bill_generate_by: ", " / " + billGenerateBy);

                    // Build a sortable yyyyMMddHHmmss key from the d-M-yyyy date and H:m:s time
                    String[] dateStringData = date.split("-");
                    if (dateStringData.length != 3)
                        return;
                    if (dateStringData[1].length() == 1)
                        dateStringData[1] = "0" + dateStringData[1];
                    if (dateStringData[0].length() == 1)
                        dateStringData[0] = "0" + dateStringData[0];

                    // Same yyyyMMddHHmmss key as in the order listener, so keys from both paths
                    // compare the same way.
                    String order_date_id = dateStringData[2] + dateStringData[1] + dateStringData[0];

                    String[] timeStringData = time.split(":");
                    if (timeStringData.length != 3)
                        return;
                    if (timeStringData[0].length() == 1)
                        timeStringData[0] = "0" + timeStringData[0];
                    if (timeStringData[1].length() == 1)
                        timeStringData[1] = "0" + timeStringData[1];
                    if (timeStringData[2].length() == 1)
                        timeStringData[2] = "0" + timeStringData[2];

                    String order_time_id = timeStringData[0] + timeStringData[1] + timeStringData[2];

                    String orderIDInString = order_date_id + order_time_id;
                    long orderIDInLong;
                    try {
                        orderIDInLong = Long.parseLong(orderIDInString);
                    } catch (NumberFormatException e) {
                        return;
                    }

                    // A separate mark from the order listener's "hj", so orders and bill alerts
                    // never suppress each other.
                    lastProcessedTime = Preferences.readLong(getApplicationContext(), "alertNoti", 0);

                    if (lastProcessedTime < orderIDInLong) {

                        Calendar cal = Calendar.getInstance();
                        int day = cal.get(Calendar.DAY_OF_MONTH);
                        int month = cal.get(Calendar.MONTH) + 1;
                        int year = cal.get(Calendar.YEAR);

                        String presentDatetime_format = day + "-" + month + "-" + year;

                        // Same unpadded today check as for orders; a padded stored date never
                        // matches.
                        if (presentDatetime_format.equalsIgnoreCase(date)) {
                            String body = "Request for bill raised by waiter for Table no " + tableNo + ". Bill amount is = ₹" + billAmount + "/-";
                            // Saved first, so the local cleanup and screen launch below happen at
                            // most once per alert key.
                            Preferences.writeLong(getApplicationContext(), "alertNoti", orderIDInLong);
                            Preferences.writeInteger(getApplicationContext(), "orderNumber", 0);
                            // Clears every local customer order, so later order entries find no
                            // matching rows in DBAdapter and raise no notification until new
                            // orders are stored.
                            new DBAdapter(getApplicationContext()).AllDeleteCustomerOrdersData();
                            Intent i = new Intent(getApplicationContext(), Feedback_Screen_Activity.class);
                            // NEW_TASK is required to start an activity from a service context;
                            // CLEAR_TASK discards the app's existing task so the feedback screen
                            // is alone in it.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            getApplicationContext().startActivity(i);
                            ShowNotification(body);
                        }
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
     * Only ordersListener is checked, and both removals rely on it. In onStartCommand the orders
     * listener is attached first and the bill-alert listener right after, so both are normally set
     * together.
     */
    private void removeListeners() {
        if (ordersListener != null) {
            ordersReference.removeEventListener(ordersListener);
            billAlertReference.removeEventListener(billAlertListener);
        }
    }

    /**
     * Returns 0 for null, non-numeric or out-of-range text instead of throwing; callers treat 0 as
     * no status or no price.
     */
    private static int parseInteger(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service only runs through start requests.
        return null;
    }
}
