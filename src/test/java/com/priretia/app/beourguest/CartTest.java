/*
 * Exercises the cart screen under Robolectric from the chosen menu rows to placed orders and
 * payments. Each test writes rows into the local menu table with item(), then opens
 * MyCart_Activity, which lists the rows whose quantity is above zero. Placing an order depends on
 * the table preference: a non-zero table shows a confirm dialog and only sends the order, while
 * table 0, the setUp default, opens the payment dialog at once. The tests then check local order
 * rows through orders() and remote records through awaitOrderRecords(), which parses the SEP- and
 * ITEM-joined fields that BillTest also reuses.
 */
package com.priretia.app.beourguest;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.priretia.app.beourguest.activity.Main_Menu_Screen;
import com.priretia.app.beourguest.activity.MyCart_Activity;
import com.priretia.app.beourguest.database.DBAdapter;
import com.priretia.app.beourguest.model.Orders_Model;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cart lists the chosen items, places the order and, for a takeaway (table 0), takes the payment. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {
    /**
     * Separator between the fields of one remote order or history record.
     */
    static final String SEP = "_xzy@#@acb_";
    /**
     * Separator between the parts of the item summary inside a record; see items().
     */
    static final String ITEM = "_acb@#@xzy_";
    private Application app;
    private DBAdapter db;
    private String res;
    private String pno;
    private String fcm;

    @Before
    public void setUp() throws Exception {
        TestSupport.startStandIns();
        app = RuntimeEnvironment.getApplication();
        db = new DBAdapter(app);
        res = TestSupport.seedRestaurant();
        // A ten-digit number beginning with 9, from the clock modulo one billion and zero-padded,
        // so push and history paths differ between runs and from BillTest's numbers beginning with
        // 8.
        pno = "9" + String.format("%09d", System.nanoTime() % 1000000000L);
        fcm = TestSupport.unique("fcm");
        Preferences.writeString(app, "res_name", res);
        Preferences.writeString(app, "pno", pno);
        Preferences.writeString(app, "name", "Asha");
        Preferences.writeString(app, "userNameString", "Asha");
        Preferences.writeString(app, "userEmail", "asha@example.com");
        Preferences.writeString(app, "restFCM", fcm);
        // Table 0 makes each test a takeaway unless it writes another table number.
        Preferences.writeString(app, "table_no", "0");
    }

    @Test
    public void dineInOrderIsConfirmedSavedSentAndCartCleared() throws Exception {
        Preferences.writeString(app, "table_no", "3");
        Preferences.writeInteger(app, "orderNumber", 1);
        item("Paneer Tikka", "180", 2);
        // A quantity of 0 keeps this item out of the cart list, which is why three rows are
        // expected.
        item("Chicken Wings", "220", 0);
        item("Butter Chicken", "320", 1);
        item("Seasonal Soup", "120", 1);
        MyCart_Activity cart = open();
        RecyclerView list = cart.findViewById(R.id.myOrderList_RecyclerView);
        TestSupport.await("cart rows", () -> list.getChildCount() == 3);
        assertEquals(Arrays.asList("Paneer Tikka ₹180 2", "Butter Chicken ₹320 1", "Seasonal Soup ₹120 1"),
                Arrays.asList(row(list, 0), row(list, 1), row(list, 2)));
        rowView(list, 0, R.id.plus_ImageView).performClick();
        // Plus raises Paneer Tikka from 2 to 3; minus drops Seasonal Soup from 1 to 0, which keeps
        // its row on screen but out of the order.
        rowView(list, 2, R.id.minus_ImageView).performClick();
        assertEquals(Arrays.asList("Paneer Tikka ₹180 3", "Seasonal Soup ₹120 0"), Arrays.asList(row(list, 0), row(list, 2)));

        cart.findViewById(R.id.placeOrder_RelativeLayout).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog counts down; idling may already tick one second, so the text accepts
        // 29 or 30.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) confirm.findViewById(R.id.txt_dia)).getText().toString()
                .matches("You may cancel/edit order in \\( (29|30) sec\\) or confirm\\."));
        confirm.findViewById(R.id.confirm_Button).performClick();

        // 180 × 3 + 320 × 1 = 860; the zero-quantity soup adds nothing.
        assertEquals("INR 860 + taxes extra", ((TextView) cart.findViewById(R.id.total_price_TextView)).getText().toString());
        assertEquals("Order confirmed", ((TextView) cart.findViewById(R.id.myOrder_TextView)).getText().toString());
        // The counter was 1, so the new order is number 2; rows keep the unit price with the
        // quantity, status "0" and unpaid.
        assertEquals(Arrays.asList("2 Paneer Tikka 180x3 Veg 0 NON-PAID", "2 Butter Chicken 320x1 Non-Veg 0 NON-PAID"), orders());
        assertEquals(2, Preferences.readInteger(app, "orderNumber", 0));
        assertEquals(0, db.getALlSubCategoryData().size());
        // Right after confirming no screen has started yet; the return to the menu comes later and
        // is waited for below.
        assertNull(shadowOf(app).peekNextStartedActivity());
        String[] order = awaitOrderRecords("NON-PAID").get(0);
        // In the remote record the item price is the line total (540 = 180 × 3), the email field
        // holds a single space, and the last field is order number 2.
        assertEquals(Arrays.asList(TestSupport.today(), "Asha", pno, " ", "3", items("Veg", "Paneer Tikka", "3", "540", "0",
                        "Non-Veg", "Butter Chicken", "1", "320", "0"), "0", "2"),
                Arrays.asList(order[0], order[2], order[3], order[4], order[5], order[6], order[7], order[8]));
        JSONObject push = TestSupport.awaitPush(pno, fcm, "New Order");
        assertEquals("0", push.getJSONObject("data").getString("type"));
        assertEquals("New Order has arrived at table no.3", push.getJSONObject("data").getString("body"));
        TestSupport.await("back to the menu", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(Main_Menu_Screen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(cart.isFinishing());
    }

    @Test
    public void takeawayCashSendsTheOrderAndRequestsTheBill() throws Exception {
        item("Paneer Tikka", "180", 2);
        MyCart_Activity cart = open();
        cart.findViewById(R.id.placeOrder_RelativeLayout).performClick();
        Dialog payment = ShadowDialog.getLatestDialog();
        // Takeaway goes straight to payment: 180 × 2 = 360.
        assertEquals("PAY ₹360", ((TextView) payment.findViewById(R.id.pay_Button)).getText().toString());
        payment.findViewById(R.id.payCash_LinearLayout).performClick();
        payment.findViewById(R.id.pay_Button).performClick();

        assertEquals("Thanks for requesting the bill...", ShadowToast.getTextOfLatestToast());
        // With no stored counter the first order is number 1.
        assertEquals(Arrays.asList("1 Paneer Tikka 180x2 Veg 0 NON-PAID"), orders());
        awaitOrderRecords("NON-PAID");
        JSONObject alert = new JSONObject(TestSupport.awaitOne("bill_alert/" + res));
        assertEquals(Arrays.asList("0", pno, "360", "0", "0"), Arrays.asList(alert.getString("table_no"),
                alert.getString("customer_number"), alert.getString("bill_amount"), alert.getString("paid"),
                alert.getString("bill_generate_by")));
        assertEquals("4", TestSupport.awaitPush(pno, fcm, "Generate Bill").getJSONObject("data").getString("type"));
    }

    @Test
    public void takeawayOnlinePaymentFailsUnpaidThenSucceeds() throws Exception {
        // Seeds the last bill number so the successful payment below must issue the one ending
        // 000008.
        TestSupport.put(res + "/prefixBillNumber/last_bill_number", "\"DD_2026_000007\"");
        item("Paneer Tikka", "180", 2);
        item("Butter Chicken", "320", 1);
        MyCart_Activity cart = open();
        TestSupport.awaitSynced(res + "/prefixBillNumber");
        placeAndPay(cart);
        assertEquals("8", TestSupport.awaitPush(pno, fcm, "Payment Initialization").getJSONObject("data").getString("type"));
        TestSupport.await("failure toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Payment failed: 0 "));
        TestSupport.settle();
        // A failed online payment writes nothing remotely or locally and leaves both cart items in
        // place.
        assertEquals("null", TestSupport.get(res + "/orders"));
        assertEquals(0, db.getALlCustomerOrdersData().size());
        assertEquals(2, db.getALlSubCategoryData().size());

        Checkout.payNextWith("pay_cart1");
        placeAndPay(cart);
        assertEquals("9", TestSupport.awaitPush(pno, fcm, "Payment Successful").getJSONObject("data").getString("type"));
        // After success both items are saved as order 1 and already marked paid.
        assertEquals(Arrays.asList("1 Paneer Tikka 180x2 Veg 0 PAID", "1 Butter Chicken 320x1 Non-Veg 0 PAID"), orders());
        String[] order = awaitOrderRecords("PAID").get(0);
        String bill = "DD_" + Calendar.getInstance().get(Calendar.YEAR) + "_000008";
        TestSupport.await("bill number", () -> TestSupport.get(res + "/prefixBillNumber/last_bill_number").equals("\"" + bill + "\""));
        JSONObject alert = new JSONObject(TestSupport.awaitOne("bill_alert/" + res));
        // The alert total is 360 + 320 = 680, with paid and generated-by both "1".
        assertEquals(Arrays.asList("680", "1", "1"), Arrays.asList(alert.getString("bill_amount"), alert.getString("paid"),
                alert.getString("bill_generate_by")));
        JSONObject user = new JSONObject(TestSupport.awaitOne("userHistoryData/" + pno + "/" + order[0] + order[1]));
        assertEquals(Arrays.asList(res, "0", "online - pay_cart1", "680", "0", bill, 2), Arrays.asList(user.getString("restaurantName"),
                user.getString("table_No"), user.getString("paymentType"), user.getString("bill_amount"), user.getString("discount"),
                user.getString("bill_number"), user.getJSONArray("orders").length()));
        assertEquals("360", user.getJSONArray("orders").getJSONObject(0).getString("ItemPrice"));
        // The restaurant's history record is the order's own date and time, customer, table 0, the
        // items with status "1", "3", the payment type and the new bill number, joined with SEP.
        assertEquals(String.join(SEP, order[0], order[1], "Asha", pno, "asha@example.com", "0", items("Veg", "Paneer Tikka", "2", "180", "1",
                        "Non-Veg", "Butter Chicken", "1", "320", "1"),
                "3", "online - pay_cart1", bill), TestSupport.awaitOne("orderhistory/" + res));
    }

    @Test
    public void nextTakeawayOrderIsPaidUnderItsOwnRecordWithTheNextBillNumber() throws Exception {
        String[] names = {"", "Paneer Tikka", "Butter Chicken"};
        for (int n = 1; n <= 2; n++) {
            // Each pass adds one 100-priced item and opens a fresh cart, so the second order holds
            // only the second item.
            item(names[n], "100", 1);
            MyCart_Activity cart = open();
            TestSupport.awaitSynced(res + "/prefixBillNumber");
            Checkout.payNextWith("pay_next" + n);
            placeAndPay(cart);
            // No last number is seeded in this test, so the first bill issued ends 000001 and the
            // second 000002; the fixed padding holds for pass numbers up to 9.
            String bill = "DD_" + Calendar.getInstance().get(Calendar.YEAR) + "_00000" + n;
            TestSupport.await("bill " + bill, () -> TestSupport.get(res + "/prefixBillNumber/last_bill_number").equals("\"" + bill + "\""));
            // Record keys are date + time + table and the time has one-second resolution, so the
            // pause keeps the second order from landing on the first one's key.
            Thread.sleep(1000);
        }
        List<String> seen = new ArrayList<>();
        for (String[] order : awaitOrderRecords("PAID")) {
            // Field 8 is the order number and field 6 the item summary; one record per order is
            // expected.
            seen.add(order[8] + " " + order[6]);
        }
        assertEquals(Arrays.asList("1 " + items("Veg", "Paneer Tikka", "1", "100", "0"),
                "2 " + items("Non-Veg", "Butter Chicken", "1", "100", "0")), seen);
    }

    @Test
    public void onlinePaymentMarksEveryOrderPaidPastAMissingOrderNumber() throws Exception {
        // Orders 1 and 3 exist and order 2 does not; the counter is 3, so the cart's order becomes
        // 4.
        db.addOrderByCustomer(TestSupport.today(), "9:0:0", "1", "Tea", "Drinks", "20", "1", "Veg", "1", "NON-PAID");
        db.addOrderByCustomer(TestSupport.today(), "9:5:0", "3", "Coffee", "Drinks", "30", "1", "Veg", "1", "NON-PAID");
        Preferences.writeInteger(app, "orderNumber", 3);
        item("Paneer Tikka", "180", 1);
        MyCart_Activity cart = open();
        TestSupport.awaitSynced(res + "/prefixBillNumber");
        Checkout.payNextWith("pay_gap");
        placeAndPay(cart);
        shadowOf(Looper.getMainLooper()).idle();
        // Payment marks every local order paid, including order 3 after the gap at 2.
        assertEquals(Arrays.asList("1 Tea 20x1 Veg 1 PAID", "3 Coffee 30x1 Veg 1 PAID", "4 Paneer Tikka 180x1 Veg 0 PAID"), orders());
    }

    @Test
    public void emptyCartIsNotOrdered() throws Exception {
        // The only item has quantity 0, so the cart is empty when the order is confirmed.
        item("Paneer Tikka", "180", 0);
        Preferences.writeString(app, "table_no", "3");
        MyCart_Activity dineIn = open();
        dineIn.findViewById(R.id.placeOrder_RelativeLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_Button).performClick();
        assertEquals("Empty cart", ShadowToast.getTextOfLatestToast());
        TestSupport.settle();
        assertEquals(0, db.getALlCustomerOrdersData().size());
        // An empty cart neither advances the order counter nor writes any remote order, screen
        // change or push for this customer.
        assertEquals(0, Preferences.readInteger(app, "orderNumber", 0));
        assertEquals("null", TestSupport.get(res + "/orders"));
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertFalse(TestSupport.pushes().toString().contains(pno));
    }

    /** An order summary: type, name, quantity, price, status per item. */
    static String items(String... fields) {
        return String.join(ITEM, fields);
    }

    /**
     * setup() runs the activity through create, start and resume, so the list and any start-up
     * work have begun.
     */
    private static MyCart_Activity open() {
        return Robolectric.buildActivity(MyCart_Activity.class).setup().get();
    }

    /**
     * Clicks pay without choosing cash, so the payment goes online and its result depends on
     * whether Checkout.payNextWith was armed.
     */
    private static void placeAndPay(MyCart_Activity cart) {
        cart.findViewById(R.id.placeOrder_RelativeLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pay_Button).performClick();
    }

    private void item(String name, String price, int quantity) {
        // Price is used for both price and offer price; items whose name contains "Chicken" are
        // typed Non-Veg, all others Veg.
        db.addSubCategoryData(name, "Food", price, "" + quantity, name.contains("Chicken") ? "Non-Veg" : "Veg", price, "true", "true", "", "");
    }

    private static String row(RecyclerView list, int position) {
        return text(list, position, R.id.subCategoryName_TextView) + " " + text(list, position, R.id.price_TextView) + " "
                + text(list, position, R.id.quantityOfItem_TextView);
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) rowView(list, position, id)).getText().toString();
    }

    /**
     * The view holder exists only once the row is laid out, so callers wait for the row count
     * first.
     */
    private static View rowView(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private List<String> orders() {
        List<String> rows = new ArrayList<>();
        for (Orders_Model o : db.getALlCustomerOrdersData()) {
            // Formats each local row as order number, name, unit price x quantity, type, order
            // status and paid status.
            rows.add(o.getOrder_number() + " " + o.getSubCategoryName() + " " + o.getTotalPrice() + "x" + o.getQuantity() + " "
                    + o.getSubCategoryType() + " " + o.getOrder_status() + " " + o.getPaid_status());
        }
        return rows;
    }

    /** The restaurant's order records, split into their fields, once all end with this paid state; each keyed by date, time, table. */
    private List<String[]> awaitOrderRecords(String paid) throws Exception {
        // The regex holds only when every value in the orders object ends with SEP followed by the
        // given paid state, so the wait ends once all records have that state, not just some.
        TestSupport.await("order records " + paid, () -> TestSupport.get(res + "/orders").matches("\\{(\"[^\"]*\":\"[^\"]*"
                + SEP + paid + "\",?)+}"));
        JSONObject records = new JSONObject(TestSupport.get(res + "/orders"));
        List<String[]> orders = new ArrayList<>();
        for (Iterator<String> keys = records.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Limit -1 keeps trailing empty fields so every record splits into exactly ten.
            String[] fields = records.getString(key).split(SEP, -1);
            assertEquals(10, fields.length);
            // Checks the key is date + time + table, e.g. date + "12:1:5" + "5".
            assertEquals(fields[0] + fields[1] + fields[5], key);
            orders.add(fields);
        }
        // Field 8, the order number, is compared as text, which matches numeric order for
        // single-digit numbers.
        orders.sort((a, b) -> a[8].compareTo(b[8]));
        return orders;
    }
}
