/*
 * Tests the live orders screen, which lists the customer's orders by order number from the local
 * database and applies the restaurant's answers written under "<restaurant>/orders". setUp stores
 * three rows across orders 1 and 2 and sets "orderNumber" to 2. Each answer is built as a string
 * of fields joined by SEP, with items joined by ITEM. It is then stored JSON-quoted, so the value
 * is a string. The tests check which answers change rows (today's, this phone's, known status),
 * and what each card shows for total, status and paid button.
 */
package com.priretia.app.beourguest;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.priretia.app.beourguest.activity.LiveOrders_Activity;
import com.priretia.app.beourguest.database.DBAdapter;
import com.priretia.app.beourguest.model.Orders_Model;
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

/** The live orders screen shows the customer's orders and takes in the restaurant's answers. */
@RunWith(RobolectricTestRunner.class)
public class LiveOrdersTest {
    /**
     * Separates the nine fields of a restaurant order record.
     */
    private static final String SEP = "_xzy@#@acb_";
    /**
     * Separates the items in a record and also the five fields within one item.
     */
    private static final String ITEM = "_acb@#@xzy_";
    private Application app;
    private String res;
    private String pno;
    private DBAdapter db;

    @Before
    public void setUp() throws Exception {
        TestSupport.startStandIns();
        app = RuntimeEnvironment.getApplication();
        res = TestSupport.unique("res");
        // Keeps only the digits of the generated value, so the phone is purely numeric.
        pno = TestSupport.unique("7").replaceAll("\\D", "");
        Preferences.writeString(app, "res_name", res);
        Preferences.writeString(app, "pno", pno);
        db = new DBAdapter(app);
        // Order 1 has two rows, 150×2 + 80×1 = 380. Order 2 has one row, 240×3 = 720. These give
        // the "380 Rs/-" and "720 Rs/-" totals asserted below.
        db.addOrderByCustomer(TestSupport.today(), "10:0:0", "1", "Paneer Tikka", "Starters", "150", "2", "Veg", "0", "NON-PAID");
        db.addOrderByCustomer(TestSupport.today(), "10:0:0", "1", "Chicken Wings", "Starters", "80", "1", "Non-Veg", "0", "NON-PAID");
        db.addOrderByCustomer(TestSupport.today(), "10:5:0", "2", "Dal Makhani", "Main Course", "240", "3", "Veg", "0", "NON-PAID");
        // Highest order number in use. The last-but-one test shows that numbers up to this value
        // are listed.
        Preferences.writeInteger(app, "orderNumber", 2);
    }

    @Test
    public void ordersAreListedAndTheRestaurantsAnswersApplied() throws Exception {
        RecyclerView list = open();
        // Orders with no answer show "Pending" and a visible "NON-PAID" button.
        assertOrder(list, 0, "Order - 1", "380 Rs/-", "Pending", "NON-PAID");
        assertOrder(list, 1, "Order - 2", "720 Rs/-", "Pending", "NON-PAID");
        // Each card holds an inner RecyclerView of its item rows.
        RecyclerView items = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.listing_OrderItems_RecyclerView);
        TestSupport.await("item rows", () -> items.findViewHolderForAdapterPosition(1) != null);
        assertEquals("Paneer Tikka", text(items.findViewHolderForAdapterPosition(0).itemView, R.id.item_Name_TextView));
        assertEquals("2", text(items.findViewHolderForAdapterPosition(0).itemView, R.id.item_Number_TextView));

        // Status "1" accepts order 1. The tenth field after SEP carries the paid state "PAID".
        answer("k1", order(TestSupport.today(), pno, "1", "1", item("Veg", "Paneer Tikka", "2", "300"),
                item("Non-Veg", "Chicken Wings", "1", "80")) + SEP + "PAID");
        // Status "2" cancels order 2; this record has no paid field.
        answer("k2", order(TestSupport.today(), pno, "2", "2", item("Veg", "Dal Makhani", "3", "720")));
        TestSupport.await("answers stored", () -> "2".equals(row("2", 0).getOrder_status()));
        assertEquals("1", row("1", 0).getOrder_status());
        assertEquals("PAID", row("1", 0).getPaid_status());
        // The stored price becomes line price divided by quantity: 300 / 2 = 150.
        assertEquals("150", row("1", 0).getTotalPrice());

        list = open();
        // Totals still come from the local rows, 150×2 + 80 = 380, while the status and paid text
        // follow the answer.
        assertOrder(list, 0, "Order - 1", "380 Rs/-", "Accepted", "PAID");
        // A canceled order shows "Canceled" with the paid button hidden.
        assertOrder(list, 1, "Order - 2", "720 Rs/-", "Canceled", null);
    }

    @Test
    public void onlyTodaysAnswersForThisPhoneApplyWithTheUnitPriceRoundedDown() throws Exception {
        open();
        Calendar before = Calendar.getInstance();
        before.add(Calendar.DATE, -1);
        // Yesterday in the unpadded day-month-year form that TestSupport.today() also uses.
        String yesterday = before.get(Calendar.DATE) + "-" + (before.get(Calendar.MONTH) + 1) + "-" + before.get(Calendar.YEAR);
        String dal = item("Veg", "Dal Makhani", "3", "100");
        // Only k4 passes. k1 has a different phone, k2 is dated yesterday, and k3 has status "3".
        answer("k1", order(TestSupport.today(), pno + "1", "1", "2", dal) + SEP + "PAID");
        answer("k2", order(yesterday, pno, "1", "2", dal) + SEP + "PAID");
        answer("k3", order(TestSupport.today(), pno, "3", "2", dal) + SEP + "PAID");
        // 301 / 2 rounds down to 150. The paid state is stored exactly as sent, in lower case.
        answer("k4", order(TestSupport.today(), pno, "1", "1", item("Veg", "Paneer Tikka", "2", "301")) + SEP + "paid");
        TestSupport.await("answer stored", () -> "1".equals(row("1", 0).getOrder_status()));
        // Gives the rejected answers time to be processed, so the following checks show they
        // changed nothing.
        TestSupport.settle();
        assertEquals("150", row("1", 0).getTotalPrice());
        assertEquals("paid", row("1", 0).getPaid_status());
        // The chicken row is not named in the k4 answer and keeps status 0.
        assertEquals("0", row("1", 1).getOrder_status());
        Orders_Model dalRow = row("2", 0);
        // All three answers for order 2 were rejected, so its row keeps status 0, price 240 and
        // NON-PAID.
        assertEquals("0 240 NON-PAID", dalRow.getOrder_status() + " " + dalRow.getTotalPrice() + " " + dalRow.getPaid_status());

        RecyclerView list = open();
        // The card shows "PAID" even though "paid" was stored.
        assertOrder(list, 0, "Order - 1", "380 Rs/-", "Accepted", "PAID");
        assertOrder(list, 1, "Order - 2", "720 Rs/-", "Pending", "NON-PAID");
    }

    @Test
    public void anOrderNumberWithoutRowsDoesNotHideTheLaterOnes() throws Exception {
        db.addOrderByCustomer(TestSupport.today(), "10:9:0", "4", "Tea", "Drinks", "20", "1", "Veg", "0", "NON-PAID");
        Preferences.writeInteger(app, "orderNumber", 4);
        // Orders 1, 2 and 4 give three cards, even though number 3 has no rows.
        assertEquals(3, open().getAdapter().getItemCount());
    }

    @Test
    public void answersApplyWhileTheScreenIsOpenAndAgainWhenItReopens() throws Exception {
        // The screen is created and destroyed before the answer exists, so the row stays at 0
        // until the screen opens again.
        Robolectric.buildActivity(LiveOrders_Activity.class).setup().destroy();
        answer("k1", order(TestSupport.today(), pno, "1", "1", item("Veg", "Paneer Tikka", "2", "300")));
        TestSupport.settle();
        assertEquals("0", row("1", 0).getOrder_status());
        open();
        TestSupport.await("answer stored", () -> "1".equals(row("1", 0).getOrder_status()));
    }

    private RecyclerView open() throws Exception {
        LiveOrders_Activity screen = Robolectric.buildActivity(LiveOrders_Activity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.ordersList_RecyclerView);
        // Waits until position 1 has a view holder, meaning at least two cards are laid out.
        TestSupport.await("order rows", () -> list.findViewHolderForAdapterPosition(1) != null);
        return list;
    }

    /** A paid state of null means the paid button is hidden. */
    private static void assertOrder(RecyclerView list, int position, String number, String total, String status, String paid) {
        View card = list.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(number, text(card, R.id.orderNumber_TextView));
        assertEquals(total, text(card, R.id.total_price_TextView));
        assertEquals(status, text(card, R.id.orderStatus_TextView));
        TextView button = card.findViewById(R.id.paidStatus_Button);
        // A null paid state requires the button to be GONE; otherwise it must be VISIBLE with that
        // text.
        assertEquals(paid == null ? View.GONE : View.VISIBLE, button.getVisibility());
        if (paid != null) {
            assertEquals(paid, button.getText().toString());
        }
    }

    private Orders_Model row(String orderNumber, int index) {
        // Returns the index-th row stored for the given order number.
        return db.CustomerOrdersDataAccordingToOrderNumber(orderNumber).get(index);
    }

    private void answer(String key, String record) throws Exception {
        // quote makes the record a JSON string literal, so the stored value is a string and not an
        // object.
        TestSupport.put(res + "/orders/" + key, JSONObject.quote(record));
    }

    /** The restaurant's record: date, time, name, phone, user, table, items, status, order number. */
    private static String order(String date, String phone, String status, String orderNumber, String... items) {
        // Nine fields in this order: date, fixed time 10:30:0, name, phone, user, table 3, items,
        // status and order number.
        return date + SEP + "10:30:0" + SEP + "Asha" + SEP + phone + SEP + "asha@example.com" + SEP + "3" + SEP
                + String.join(ITEM, items) + SEP + status + SEP + orderNumber;
    }

    private static String item(String type, String name, String quantity, String linePrice) {
        // Item fields: type, name, quantity, line price and a trailing "1".
        return type + ITEM + name + ITEM + quantity + ITEM + linePrice + ITEM + "1";
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
