/*
 * Tests MyService, which watches the restaurant's order records and bill alerts and posts
 * notifications. setUp stores two local orders and sets "orderNumber" to 2. Accepted and canceled
 * records for this phone post the matching text. A bill alert with bill_generate_by "1" posts the
 * bill, opens the feedback screen, deletes the local orders and resets "orderNumber" to 0. The
 * second test writes records that must all be ignored and then one valid record. The third checks
 * that a destroyed service does not act.
 */
package com.priretia.app.beourguest;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.priretia.app.beourguest.activity.Feedback_Screen_Activity;
import com.priretia.app.beourguest.database.DBAdapter;
import com.priretia.app.beourguest.service.MyService;
import com.priretia.app.beourguest.util.Preferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The background service tells the customer what the restaurant did with the order. */
@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
    /**
     * Separates the nine fields of a restaurant order record.
     */
    private static final String SEP = "_xzy@#@acb_";
    private Application app;
    private String res;
    private String pno;
    private DBAdapter db;

    @Before
    public void setUp() throws Exception {
        TestSupport.startStandIns();
        app = RuntimeEnvironment.getApplication();
        res = TestSupport.unique("res");
        pno = TestSupport.unique("8").replaceAll("\\D", "");
        Preferences.writeString(app, "res_name", res);
        Preferences.writeString(app, "pno", pno);
        Preferences.writeString(app, "userName", pno);
        db = new DBAdapter(app);
        db.addOrderByCustomer(TestSupport.today(), "10:0:0", "1", "Soup", "Starters", "120", "2", "Veg", "0", "NON-PAID");
        db.addOrderByCustomer(TestSupport.today(), "10:5:0", "2", "Tea", "Drinks", "30", "1", "Veg", "0", "NON-PAID");
        Preferences.writeInteger(app, "orderNumber", 2);
    }

    @Test
    public void acceptCancelAndBillAlertReachTheCustomer() throws Exception {
        // Starts the service the way the system would: create, then startCommand with flags 0 and
        // start id 1.
        Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        // Status "1" for local order 1 posts the accepted text.
        TestSupport.put(res + "/orders/k1", JSONObject.quote(order(TestSupport.today(), "10:1:0", pno, "1", "1")));
        awaitNotification("Your order has been accepted by " + res + ". for any further assistance please press waiter connect");
        // Status "2" for order 2 posts the canceled text.
        TestSupport.put(res + "/orders/k2", JSONObject.quote(order(TestSupport.today(), "10:6:0", pno, "2", "2")));
        awaitNotification("Your order has been canceled by " + res + ". for any further assistance please press waiter connect");

        // The alert object is serialized and then quoted, so it is stored as a string.
        TestSupport.put("bill_alert/" + res + "/-b1", JSONObject.quote(billAlert(TestSupport.today(), pno, "1").toString()));
        // The text uses the alert's table_no 3 and bill_amount 380.
        awaitNotification("Request for bill raised by waiter for Table no 3. Bill amount is = \u20B9380/-");
        Intent feedback = shadowOf(app).getNextStartedActivity();
        assertEquals(Feedback_Screen_Activity.class.getName(), feedback.getComponent().getClassName());
        assertEquals(0, db.getALlCustomerOrdersData().size());
        // The default of -1 proves that 0 was actually stored.
        assertEquals(0, Preferences.readInteger(app, "orderNumber", -1));
    }

    @Test
    public void onlyNewTodaysRecordsForThisPhoneWithLocalOrdersNotify() throws Exception {
        String today = TestSupport.today();
        Calendar next = Calendar.getInstance();
        next.add(Calendar.DATE, 1);
        String tomorrow = next.get(Calendar.DATE) + "-" + (next.get(Calendar.MONTH) + 1) + "-" + next.get(Calendar.YEAR);
        // Each record breaks exactly one condition, named in its comment.
        String[] ignored = {
                order(tomorrow, "11:0:0", pno, "1", "1"),            // not today
                order(today, "11:0:1", pno + "0", "1", "1"),         // another phone
                order(today, "11:0:2", pno, "0", "1"),               // pending
                order(today, "11:0:3", pno, "3", "1"),               // neither accepted nor canceled
                order(today, "11:0:4", pno, "1", "9"),               // no local rows for order 9
                order(today, "11:0:5", pno, "1", "1") + SEP + "NON-PAID", // 10 fields
                order(today, "11:0:6", pno, "1", "1").replace(SEP + "3" + SEP, SEP), // 8 fields
                order(today, "9:59:59", pno, "1", "1"),              // older than the last notified
                order(today, "10:0:0", pno, "1", "1")};              // same as the last notified
        for (int i = 0; i < ignored.length; i++) {
            TestSupport.put(res + "/orders/k" + i, JSONObject.quote(ignored[i]));
        }
        // Alerts for another phone, from generator "0", and dated tomorrow; none may act.
        TestSupport.put("bill_alert/" + res + "/-a", JSONObject.quote(billAlert(today, pno + "0", "1").toString()));
        TestSupport.put("bill_alert/" + res + "/-b", JSONObject.quote(billAlert(today, pno, "0").toString()));
        TestSupport.put("bill_alert/" + res + "/-c", JSONObject.quote(billAlert(tomorrow, pno, "1").toString()));
        // Marks 10:00:00 today as the last notified moment: the date key followed by "100000".
        // Records at 9:59:59 and 10:0:0 are not newer, so they are ignored.
        Preferences.writeLong(app, "hj", Long.parseLong(key(today) + "100000"));

        Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        TestSupport.settle();
        // The "default" channel exists even though nothing was notified.
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("default"));
        assertNull(notificationText());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Both local orders remain, so no bill alert acted.
        assertEquals(2, db.getALlCustomerOrdersData().size());

        // 10:0:1 is one second after the mark, so this cancel of order 2 is notified.
        TestSupport.put(res + "/orders/k9", JSONObject.quote(order(today, "10:0:1", pno, "2", "2")));
        awaitNotification("Your order has been canceled by " + res + ". for any further assistance please press waiter connect");
    }

    @Test
    public void aStoppedServiceNoLongerActsOnAlerts() throws Exception {
        // Destroyed right after starting, before the alert is written.
        Robolectric.buildService(MyService.class).create().startCommand(0, 1).destroy();
        TestSupport.put("bill_alert/" + res + "/-b1", JSONObject.quote(billAlert(TestSupport.today(), pno, "1").toString()));
        TestSupport.settle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(2, db.getALlCustomerOrdersData().size());
    }

    /** A restaurant's order record: date, time, name, phone, user, table, items, status, order number. */
    private static String order(String date, String time, String phone, String status, String orderNumber) {
        // Every record carries the same single soup item; only date, time, phone, status and order
        // number vary.
        return date + SEP + time + SEP + "Asha" + SEP + phone + SEP + "asha@example.com" + SEP + "3" + SEP
                + "Veg_acb@#@xzy_Soup_acb@#@xzy_2_acb@#@xzy_240_acb@#@xzy_1" + SEP + status + SEP + orderNumber;
    }

    private static JSONObject billAlert(String date, String customer, String by) throws Exception {
        return new JSONObject().put("date", date).put("time", "12:30:0").put("table_no", "3").put("customer_number", customer)
                .put("bill_amount", "380").put("paid", "0").put("bill_generate_by", by);
    }

    /** yyyyMMdd of an unpadded d-M-yyyy date, as the service builds its keys. */
    private static String key(String date) {
        String[] p = date.split("-");
        // Zero-pads day and month and puts them after the year, so a day of 5 and a month of 3
        // become "…0305".
        return p[2] + (p[1].length() == 1 ? "0" : "") + p[1] + (p[0].length() == 1 ? "0" : "") + p[0];
    }

    private void awaitNotification(String text) throws Exception {
        TestSupport.await("notification " + text, () -> text.equals(notificationText()));
    }

    private String notificationText() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            // Returns the text of the first notification that has one, or null if there is none.
            CharSequence text = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
            if (text != null) {
                return text.toString();
            }
        }
        return null;
    }
}
