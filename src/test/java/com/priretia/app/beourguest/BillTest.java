/*
 * Drives the bill screen under Robolectric to check what it totals, shows and sends for a table's
 * orders. setUp seeds a restaurant, stores the customer's preferences and writes two local order
 * rows as order 1, then each test opens BillGenerate_Activity, which reads those rows and
 * preferences on start. The tests press the pay button, pick cash or online in the payment dialog,
 * and then wait on TestSupport for remote alert, push, order and history records. Waits are needed
 * because the remote writes land after the click returns.
 */
package com.priretia.app.beourguest;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.priretia.app.beourguest.activity.BillGenerate_Activity;
import com.priretia.app.beourguest.activity.Feedback_Screen_Activity;
import com.priretia.app.beourguest.database.DBAdapter;
import com.priretia.app.beourguest.util.Preferences;
import com.razorpay.Checkout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bill screen adds up the accepted orders and takes the payment. */
@RunWith(RobolectricTestRunner.class)
public class BillTest {
    /**
     * Shared by every test; each test rebuilds these in setUp.
     */
    private Application app;
    private DBAdapter db;
    private String res;
    private String pno;
    private String fcm;
    /**
     * Today's date as TestSupport formats it; the same value is used for order rows and checked
     * again in the bill alert and history.
     */
    private final String day = TestSupport.today();

    @Before
    public void setUp() throws Exception {
        TestSupport.startStandIns();
        app = RuntimeEnvironment.getApplication();
        db = new DBAdapter(app);
        res = TestSupport.seedRestaurant();
        // A ten-digit number beginning with 8, taken from the clock modulo one billion and
        // zero-padded to nine digits, so each run's pushes and history paths under this number
        // differ.
        pno = "8" + String.format("%09d", System.nanoTime() % 1000000000L);
        fcm = TestSupport.unique("fcm");
        Preferences.writeString(app, "res_name", res);
        Preferences.writeString(app, "table_no", "5");
        Preferences.writeString(app, "pno", pno);
        Preferences.writeString(app, "userNameString", "Ravi");
        Preferences.writeString(app, "userEmail", "ravi@example.com");
        Preferences.writeString(app, "restFCM", fcm);
        // Order 1 has two items with status "1" and is unpaid: 180 × 2 + 320 × 1 = 680 for the
        // bill.
        db.addOrderByCustomer(day, "12:1:5", "1", "Paneer Tikka", "Starters", "180", "2", "Veg", "1", "NON-PAID");
        db.addOrderByCustomer(day, "12:1:5", "1", "Butter Chicken", "Main Course", "320", "1", "Non-Veg", "1", "NON-PAID");
    }

    @Test
    public void acceptedOrdersAreBilledWithFirstOrderDiscountAndCashRequestsTheBill() throws Exception {
        // Order 2 has status "0", so the bill leaves it out, while order 3 (status "1") is
        // counted.
        db.addOrderByCustomer(day, "12:20:0", "2", "Dal Makhani", "Main Course", "240", "1", "Veg", "0", "NON-PAID");
        db.addOrderByCustomer(day, "12:40:9", "3", "Seasonal Soup", "Starters", "120", "1", "Veg", "1", "NON-PAID");
        Preferences.writeInteger(app, "orderNumber", 3);
        // With this flag set the bill takes 10% off: accepted orders 680 + 120 = 800, less 80,
        // gives the 720 shown in the total, the pay button and the alert.
        Preferences.writeInteger(app, "new_user", 1);
        BillGenerate_Activity bill = Robolectric.buildActivity(BillGenerate_Activity.class).setup().get();
        TextView discount = bill.findViewById(R.id.discount_TextView);
        TestSupport.await("discount", () -> discount.getVisibility() == View.VISIBLE);
        assertEquals("10% first order discount applied", discount.getText().toString());
        assertEquals("RS. 720/-", text(bill, R.id.totalSumOfBill_TextView));
        RecyclerView list = bill.findViewById(R.id.billGenerate_recyclerView);
        // The list fills after start, so it is waited on; only the two accepted orders, 1 and 3,
        // become cards.
        TestSupport.await("bill rows", () -> list.getChildCount() == 2);
        assertEquals("Order - 1 680 Rs/- Accepted", card(list, 0));
        assertEquals("Order - 3 120 Rs/- Accepted", card(list, 1));

        bill.findViewById(R.id.byPay_Button).performClick();
        Dialog payment = ShadowDialog.getLatestDialog();
        assertEquals("PAY ₹720", ((TextView) payment.findViewById(R.id.pay_Button)).getText().toString());
        // Choosing cash before paying sends a bill request instead of an online payment.
        payment.findViewById(R.id.payCash_LinearLayout).performClick();
        payment.findViewById(R.id.pay_Button).performClick();
        assertEquals("Thanks for requesting the bill...", ShadowToast.getTextOfLatestToast());
        JSONObject alert = new JSONObject(TestSupport.awaitOne("bill_alert/" + res));
        // The alert carries date, table, customer number, the discounted 720, and "0" for both
        // paid and who generated the bill.
        assertEquals(Arrays.asList(day, "5", pno, "720", "0", "0"), Arrays.asList(alert.getString("date"), alert.getString("table_no"),
                alert.getString("customer_number"), alert.getString("bill_amount"), alert.getString("paid"),
                alert.getString("bill_generate_by")));
        JSONObject push = TestSupport.awaitPush(pno, fcm, "Generate Bill");
        assertEquals("4", push.getJSONObject("data").getString("type"));
        assertEquals(pno + " on Table 5 has requested bill, please generate the bill and collect the payment",
                push.getJSONObject("data").getString("body"));
    }

    @Test
    public void onlinePaymentFailsUnpaidThenPaysClosesTheBillAndOpensFeedback() throws Exception {
        // Read at run time because the next bill number takes the current year, not the year in
        // the seeded last number.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        db.addOrderByCustomer(day, "12:40:9", "2", "Seasonal Soup", "Starters", "120", "1", "Veg", "1", "NON-PAID");
        // No new-user flag is written here, so orders 1 and 2 total 680 + 120 = 800 with no
        // discount.
        Preferences.writeInteger(app, "orderNumber", 2);
        // Remote keys are date + time + table: "12:1:5" on table 5 and "12:40:9" on table 5 are
        // this customer's, while "12:1:5" on table 7 belongs to another table and must survive the
        // payment.
        TestSupport.put(res + "/orders", "{\"" + day + "12:1:55\":\"first\",\"" + day + "12:40:95\":\"second\","
                + "\"" + day + "12:1:57\":\"other table\"}");
        TestSupport.put(res + "/prefixBillNumber/last_bill_number", "\"DD_2026_000007\"");
        BillGenerate_Activity bill = Robolectric.buildActivity(BillGenerate_Activity.class).setup().get();
        // Waits until the seeded last bill number has reached the screen, so the number it issues
        // after payment follows from it.
        TestSupport.awaitSynced(res + "/prefixBillNumber");
        assertEquals("RS. 800/-", text(bill, R.id.totalSumOfBill_TextView));

        bill.findViewById(R.id.byPay_Button).performClick();
        // Without a prior Checkout.payNextWith call this online attempt fails, as the failure
        // toast below shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.pay_Button).performClick();
        assertEquals("8", TestSupport.awaitPush(pno, fcm, "Payment Initialization").getJSONObject("data").getString("type"));
        TestSupport.await("failure toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Payment failed: 0 "));
        TestSupport.settle();
        // After the failure nothing is removed: all three remote records, all three local rows and
        // the old bill number stay as they were.
        assertEquals(3, new JSONObject(TestSupport.get(res + "/orders")).length());
        assertEquals(3, db.getALlCustomerOrdersData().size());
        assertEquals("\"DD_2026_000007\"", TestSupport.get(res + "/prefixBillNumber/last_bill_number"));

        // Makes the next online payment succeed with this payment id, which then appears as
        // "online - pay_bill1".
        Checkout.payNextWith("pay_bill1");
        bill.findViewById(R.id.byPay_Button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pay_Button).performClick();
        assertEquals("9", TestSupport.awaitPush(pno, fcm, "Payment Successful").getJSONObject("data").getString("type"));
        assertEquals(Feedback_Screen_Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(bill.isFinishing());
        // On success the local orders are cleared and the order counter goes back to 0.
        assertEquals(0, db.getALlCustomerOrdersData().size());
        assertEquals(0, Preferences.readInteger(app, "orderNumber", -1));
        // Seeded last number ends 000007, so the next issued is 000008 under the current year.
        String number = "DD_" + year + "_000008";
        TestSupport.await("bill number", () -> TestSupport.get(res + "/prefixBillNumber/last_bill_number").equals("\"" + number + "\""));
        TestSupport.await("own orders removed", () -> TestSupport.get(res + "/orders").equals("{\"" + day + "12:1:57\":\"other table\"}"));
        JSONObject alert = new JSONObject(TestSupport.awaitOne("bill_alert/" + res));
        assertEquals(Arrays.asList("800", "1", "1"), Arrays.asList(alert.getString("bill_amount"), alert.getString("paid"),
                alert.getString("bill_generate_by")));
        // The history record is split with limit -1 so trailing empty fields still count; index 1
        // (the time) is skipped in the comparison and reused in the user history path below.
        String[] history = TestSupport.awaitOne("orderhistory/" + res).split(CartTest.SEP, -1);
        assertEquals(Arrays.asList(day, "Ravi", pno, "ravi@example.com", "5", CartTest.items("Veg", "Paneer Tikka", "2", "180", "1",
                "Non-Veg", "Butter Chicken", "1", "320", "1", "Veg", "Seasonal Soup", "1", "120", "1"), "3", "online - pay_bill1", number),
                Arrays.asList(history[0], history[2], history[3], history[4], history[5], history[6], history[7], history[8], history[9]));
        JSONObject user = new JSONObject(TestSupport.awaitOne("userHistoryData/" + pno + "/" + history[0] + history[1]));
        assertEquals(Arrays.asList(res, "5", "online - pay_bill1", "800", "0", number, 3), Arrays.asList(user.getString("restaurantName"),
                user.getString("table_No"), user.getString("paymentType"), user.getString("bill_amount"), user.getString("discount"),
                user.getString("bill_number"), user.getJSONArray("orders").length()));
        // The stored item price is the line total: 180 × 2 = 360 for the first item.
        assertEquals("360", user.getJSONArray("orders").getJSONObject(0).getString("ItemPrice"));
    }

    @Test
    public void withNoOrdersThePaidPopupLeadsToFeedback() throws Exception {
        // Starting with no orders makes the screen hide the pay button and show the already-paid
        // popup.
        db.AllDeleteCustomerOrdersData();
        BillGenerate_Activity bill = Robolectric.buildActivity(BillGenerate_Activity.class).setup().get();
        assertEquals(View.GONE, bill.findViewById(R.id.byPay_Button).getVisibility());
        assertEquals(View.VISIBLE, bill.findViewById(R.id.no_OrderTextView).getVisibility());
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) popup.findViewById(android.R.id.message)).getText().toString().startsWith("Your bill has been paid using"));
        popup.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Runs queued main-thread work so the activity started from the popup's button is recorded
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Feedback_Screen_Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Joins a card's order number, total and status with spaces; the position must already be laid
     * out or the view holder is null.
     */
    private static String card(RecyclerView list, int position) {
        View card = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) card.findViewById(R.id.orderNumber_TextView)).getText() + " "
                + ((TextView) card.findViewById(R.id.total_price_TextView)).getText() + " "
                + ((TextView) card.findViewById(R.id.orderStatus_TextView)).getText();
    }
}
