package com.priretia.app.beourguest;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.priretia.app.beourguest.activity.OrderBillDetailsActivity;
import com.priretia.app.beourguest.activity.UserProfileActivity;
import com.priretia.app.beourguest.util.Preferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The order history lists past bills and opens one bill's details. */
@RunWith(RobolectricTestRunner.class)
public class OrderHistoryTest {
    private Application app;
    /**
     * A digits-only phone number that is new for each test, so bills stored by earlier tests are
     * not under it.
     */
    private String pno;
    private UserProfileActivity home;

    @Before
    public void setUp() throws Exception {
        TestSupport.startStandIns();
        app = RuntimeEnvironment.getApplication();
        // unique gives the prefix, a counter, an underscore and a nanosecond remainder; stripping
        // non-digits turns, say, 93_41234 into 9341234.
        pno = TestSupport.unique("9").replaceAll("\\D", "");
        // Status, phone number and both permissions are in place before the activity is built, so
        // its setup runs with them.
        Preferences.writeInteger(app, "status", 1);
        Preferences.writeString(app, "pno", pno);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        home = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
    }

    @Test
    public void historyListsBillsAndViewDetailsShowsTheBill() throws Exception {
        // Of these two bills, only the second has a bill number, so only it carries a discount;
        // the later-dated one is expected at position 0.
        bill("3-1-2025", "9:5:0", "Old Diner", "1", "online - pay_a", "120", null, null, item("Soup", "Veg", "120", "1"));
        bill("12-11-2025", "20:15:0", "Demo Diner", "4", "online - pay_b", "380", "DD12", "10",
                item("Paneer Tikka", "Veg", "300", "2"), item("Chicken Wings", "Non-Veg", "80", "1"));
        RecyclerView list = openHistory(2);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals("Demo Diner", text(first.itemView, R.id.restaurantName_TextView));
        // Date and time are shown joined by one space, unpadded as stored.
        assertEquals("12-11-2025 20:15:0", text(first.itemView, R.id.orderDate_TextView));
        assertEquals("\u20B9 380", text(first.itemView, R.id.totalAmount_TextView));

        first.itemView.findViewById(R.id.viewDetails_Button).performClick();
        // The intent the button started is reused to build the details screen, so whatever it
        // carries reaches OrderBillDetailsActivity.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(OrderBillDetailsActivity.class.getName(), intent.getComponent().getClassName());
        OrderBillDetailsActivity details = Robolectric.buildActivity(OrderBillDetailsActivity.class, intent).setup().get();
        assertEquals("DD12", text(details.getWindow().getDecorView(), R.id.SerialNumber_TextView));
        assertEquals("4", text(details.getWindow().getDecorView(), R.id.tableNumber_TextView));
        assertEquals("12-11-2025 20:15:0", text(details.getWindow().getDecorView(), R.id.orderDate_TextView));
        assertEquals("\u20B9 380", text(details.getWindow().getDecorView(), R.id.totalAmount_TextView));
        assertEquals("online - pay_b", text(details.getWindow().getDecorView(), R.id.paymentMode_TextView));
        assertEquals("Demo Diner", text(details.getWindow().getDecorView(), R.id.restaurantName_TextView));
        TextView discount = details.findViewById(R.id.discount_TextView);
        assertEquals(View.VISIBLE, discount.getVisibility());
        // A stored discount of 10 shows as this sentence; in these tests, only bills with a bill
        // number have a discount field.
        assertEquals("10% first order discount applied", discount.getText().toString());

        RecyclerView items = details.findViewById(R.id.billGenerate_recyclerView);
        // Item rows fill in asynchronously, so the test waits for the second row before reading
        // either.
        TestSupport.await("item rows", () -> items.findViewHolderForAdapterPosition(1) != null);
        View row = items.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Paneer Tikka", text(row, R.id.item_Name_TextView));
        assertEquals("2", text(row, R.id.item_Number_TextView));
        assertEquals("\u20B9 300", text(row, R.id.amount_TextView));
        // The amount is the stored price of 300, and the per-unit line divides it by the quantity
        // of 2 to give 150.
        assertEquals("X \u20B9150", text(row, R.id.item_Price_TextView));
        assertEquals("Chicken Wings", text(items.findViewHolderForAdapterPosition(1).itemView, R.id.item_Name_TextView));
    }

    @Test
    public void billsMissingARequiredFieldAreDroppedAndTheRestSortNewestFirstUndatedLast() throws Exception {
        // Five complete bills: one with an unparseable date and time, two on the same day at
        // different hours, and two others. Early and Late have an empty orders array but still
        // count as complete.
        bill("someday", "noon", "Anytime", "1", "cash", "10", null, null, item("Tea", "Veg", "10", "1"));
        bill("1-2-2023", "8:0:0", "Early", "1", "cash", "10", null, null);
        bill("10-1-2023", "23:0:0", "January", "1", "cash", "10", "B1", "0");
        bill("3-2-2023", "9:5:1", "Newest", "1", "cash", "10", "B2", "5");
        bill("1-2-2023", "21:0:0", "Late", "1", "cash", "10", null, null);
        // Each pass stores a copy lacking exactly one field under its own key, Missing_ plus the
        // field, so all seven would be listed if a missing field were tolerated.
        for (String required : new String[]{"bill_amount", "paymentType", "restaurantName", "table_No", "date", "time", "orders"}) {
            JSONObject bill = record("2-2-2023", "12:0:0", "Missing", "1", "cash", "10", "B3", "5", item("Tea", "Veg", "10", "1"));
            bill.remove(required);
            TestSupport.put("userHistoryData/" + pno + "/Missing_" + required, JSONObject.quote(bill.toString()));
        }
        // Waiting for at least 5 and then settling lets late callbacks arrive, so an exact count
        // of 5 shows that every Missing_ bill was dropped.
        RecyclerView list = openHistory(5);
        TestSupport.settle();
        assertEquals(5, list.getAdapter().getItemCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // Rows are created and bound directly, so off-screen positions can be read without
            // scrolling.
            RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
            list.getAdapter().bindViewHolder(holder, i);
            names.add(text(holder.itemView, R.id.restaurantName_TextView));
        }
        // The expected order compares day, month and year as numbers and then the time. As plain
        // text, January's two-digit day would put it first. Late beats Early on the same day by
        // its hour, and the unparseable Anytime goes last.
        assertEquals("[Newest, Late, Early, January, Anytime]", names.toString());
    }

    @Test
    public void noHistoryClosesTheLoadingDialog() throws Exception {
        ListView navigation = home.findViewById(R.id.navigation_ListView);
        // Item 1 of the navigation list opens the history, and this fresh phone number has no
        // bills.
        navigation.performItemClick(navigation.getChildAt(1), 1, navigation.getItemIdAtPosition(1));
        TestSupport.await("loading closed", () -> home.findViewById(R.id.orderHistory_recyclerView) != null
                && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aHistoryViewShownAgainListsANewBillOnce() throws Exception {
        bill("3-1-2025", "9:5:0", "Old Diner", "1", "cash", "120", null, null, item("Soup", "Veg", "120", "1"));
        openHistory(1);
        Fragment history = home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Detaching and re-attaching destroys and rebuilds the fragment's view while keeping the
        // same fragment instance.
        home.getSupportFragmentManager().beginTransaction().detach(history).commitNow();
        home.getSupportFragmentManager().beginTransaction().attach(history).commitNow();
        bill("4-1-2025", "9:5:0", "New Diner", "1", "cash", "90", null, null, item("Tea", "Veg", "90", "1"));
        RecyclerView list = home.findViewById(R.id.orderHistory_recyclerView);
        // Waiting for at least 2 and then settling means a duplicated row for the new bill would
        // show up as a count of 3.
        TestSupport.await("2 bills", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
        TestSupport.settle();
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /** Shows the history from the home screen's navigation list and waits for that many bills. */
    private RecyclerView openHistory(int bills) throws Exception {
        ListView navigation = home.findViewById(R.id.navigation_ListView);
        navigation.performItemClick(navigation.getChildAt(1), 1, navigation.getItemIdAtPosition(1));
        TestSupport.await("history list", () -> home.findViewById(R.id.orderHistory_recyclerView) != null);
        RecyclerView list = home.findViewById(R.id.orderHistory_recyclerView);
        // The count check is at least, not exactly, so callers that need an exact count settle and
        // check again; position 0 must also be bound before any row is read.
        TestSupport.await(bills + " bills", () -> list.getAdapter() != null && list.getAdapter().getItemCount() >= bills
                && list.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    /** Stores a bill under userHistoryData/pno as the app writes it: a JSON string. */
    private void bill(String date, String time, String restaurant, String table, String payment, String amount,
                      String billNumber, String discount, JSONObject... items) throws Exception {
        JSONObject bill = record(date, time, restaurant, table, payment, amount, billNumber, discount, items);
        // Spaces in the restaurant name become underscores in the key, so two bills with the same
        // name overwrite each other. JSONObject.quote stores the JSON text as a string value, not
        // as a nested object.
        TestSupport.put("userHistoryData/" + pno + "/" + restaurant.replace(' ', '_'), JSONObject.quote(bill.toString()));
    }

    private static JSONObject record(String date, String time, String restaurant, String table, String payment,
                                     String amount, String billNumber, String discount, JSONObject... items) throws Exception {
        JSONObject bill = new JSONObject().put("orders", new JSONArray(Arrays.asList(items)))
                .put("restaurantName", restaurant).put("table_No", table).put("paymentType", payment)
                .put("date", date).put("time", time).put("bill_amount", amount);
        // Bill number and discount are written together or not at all.
        if (billNumber != null) {
            bill.put("bill_number", billNumber).put("discount", discount);
        }
        return bill;
    }

    /**
     * Every item field, price and quantity included, is stored as a string.
     */
    private static JSONObject item(String name, String type, String price, String quantity) throws Exception {
        return new JSONObject().put("ItemName", name).put("ItemType", type).put("ItemPrice", price).put("ItemQuantity", quantity);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
