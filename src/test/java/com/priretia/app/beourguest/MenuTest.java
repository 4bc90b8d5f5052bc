/*
 * Tests the main menu screen against the restaurant from TestSupport.seedRestaurant. It covers
 * category order, the rows saved to subCategory_data, the add, plus and minus controls, and the
 * waiter call push. It also covers the category popup jump, the table number dialog, and closing
 * on location or distance. setUp resets the static Common.isEnter and writes the restaurant, table
 * and coordinate preferences the screen reads on creation. Helpers force a 1080×4000 layout so
 * RecyclerView holders exist, and find dialogs through ShadowDialog.
 */
package com.priretia.app.beourguest;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.priretia.app.beourguest.activity.LiveOrders_Activity;
import com.priretia.app.beourguest.activity.Main_Menu_Screen;
import com.priretia.app.beourguest.database.DBAdapter;
import com.priretia.app.beourguest.service.MyService;
import com.priretia.app.beourguest.util.Common;
import com.priretia.app.beourguest.util.Preferences;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The menu screen, its item controls, its checks and the waiter call. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    /**
     * Separates the fields of one menu item: name, type, two numbers, two flags, then optional
     * info and tags.
     */
    private static final String SEP = "_acb@#@xzy_";
    private Application app;
    private String res;

    @Before
    public void setUp() throws Exception {
        TestSupport.startStandIns();
        app = RuntimeEnvironment.getApplication();
        res = TestSupport.seedRestaurant();
        // isEnter is static. A value left true by an earlier test would let the distance wait
        // below pass at once.
        Common.isEnter = false;
        Preferences.writeString(app, "res_name", res);
        Preferences.writeString(app, "table_no", "3");
        // Customer coordinates used by the distance check; the last test replaces them with
        // distant ones.
        Preferences.writeString(app, "lat", "12.97");
        Preferences.writeString(app, "lng", "77.59");
    }

    @Test
    public void menuListsActiveItemsSortedAndStoresThem() throws Exception {
        Main_Menu_Screen menu = open();
        RecyclerView list = menu.findViewById(R.id.vertical_RecyclerView);
        // Category titles are sorted, so "Main Course" comes before "Starters".
        assertEquals("Main Course", title(list, 0));
        assertEquals("Starters", title(list, 1));
        DBAdapter db = new DBAdapter(app);
        assertTrue(db.getSubCategoryAvlBySubcategory("Paneer Tikka"));
        assertTrue(db.getSubCategoryAvlBySubcategory("Butter Chicken"));
        // Availability is stored per item name and is false for this seeded item.
        assertFalse(db.getSubCategoryAvlBySubcategory("Seasonal Soup"));
        assertEquals("0 items added", ((TextView) menu.findViewById(R.id.itemsNumberAdded_TextView)).getText().toString());
        // Opening the menu starts MyService.
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Waits for the distance check to set isEnter; after that the right arrow shows.
        TestSupport.await("distance check", () -> Common.isEnter);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.right_arrowImageView).getVisibility());
    }

    @Test
    public void addPlusAndMinusChangeTheStoredQuantity() throws Exception {
        Main_Menu_Screen menu = open();
        View item = item(menu.findViewById(R.id.vertical_RecyclerView), 0, 0);
        String name = ((TextView) item.findViewById(R.id.subCategoryName_TextView)).getText().toString();
        DBAdapter db = new DBAdapter(app);
        // Add stores quantity 1 and swaps the add button for the plus/minus controls.
        item.findViewById(R.id.add_RelativeLayout).performClick();
        assertEquals(1, db.SubCategoryDataAccordingToSubcategory(name));
        assertEquals(View.VISIBLE, item.findViewById(R.id.plus_minus_RelativeLayout).getVisibility());
        item.findViewById(R.id.plus_ImageView).performClick();
        assertEquals(2, db.SubCategoryDataAccordingToSubcategory(name));
        // The added-count label updates asynchronously, hence the wait.
        TestSupport.await("count", () -> "2 items added".equals(
                ((TextView) menu.findViewById(R.id.itemsNumberAdded_TextView)).getText().toString()));
        // A freshly opened screen reads quantity 2 back from the database and shows plus/minus
        // instead of add.
        View again = item(open().findViewById(R.id.vertical_RecyclerView), 0, 0);
        assertEquals("2", ((TextView) again.findViewById(R.id.quantityOfItem_TextView)).getText().toString());
        assertEquals(View.GONE, again.findViewById(R.id.add_RelativeLayout).getVisibility());
        assertEquals(View.VISIBLE, again.findViewById(R.id.plus_minus_RelativeLayout).getVisibility());
        item.findViewById(R.id.minus_ImageView).performClick();
        item.findViewById(R.id.minus_ImageView).performClick();
        // Two minus clicks from 2 reach 0, and the add button returns.
        assertEquals(0, db.SubCategoryDataAccordingToSubcategory(name));
        assertEquals(View.VISIBLE, item.findViewById(R.id.add_RelativeLayout).getVisibility());
        // Minus at 0 is refused with a toast, and the stored quantity stays 0.
        item.findViewById(R.id.minus_ImageView).performClick();
        assertEquals("Sorry! you can not add item in negative number", ShadowToast.getTextOfLatestToast());
        assertEquals(0, db.SubCategoryDataAccordingToSubcategory(name));
    }

    @Test
    public void waiterCallReachesTheRestaurantDevice() throws Exception {
        String phone = TestSupport.unique("98");
        Preferences.writeString(app, "pno", phone);
        Main_Menu_Screen menu = open();
        // The waiter call is tapped only once the restaurant's key is saved under "restFCM".
        TestSupport.await("restaurant key", () -> !Preferences.readString(app, "restFCM", "").isEmpty());
        TestSupport.tap(menu, R.id.waiterConnect_ImageView);
        assertEquals("Waiter on the way!", ShadowToast.getTextOfLatestToast());
        TestSupport.tap(menu, R.id.liveOrder_ImageView);
        assertEquals(LiveOrders_Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The pushed message carries type "3", and the body uses table 3 from the "table_no"
        // preference.
        JSONObject message = TestSupport.awaitPush(phone, "demo-diner-device-key", "Call for Waiter");
        assertEquals("3", message.getJSONObject("data").getString("type"));
        assertEquals("Waiter is required at table no.3, please assist the customer ASAP!",
                message.getJSONObject("data").getString("body"));
    }

    @Test
    public void onlyItemsFlaggedTrueAreListedAndPopupJumpsByName() throws Exception {
        // Replaces the menu. "major_categories" is not listed as a category. An item is counted
        // only when its sixth field is true, in any case, so Tea's "TRUE" counts. Mocha has no
        // sixth field and Latte's sixth field is false, so neither counts. Mojito counts even
        // though its fifth field is false. This leaves three categories of one item each.
        TestSupport.put(res + "/menu", new JSONObject()
                .put("major_categories", new JSONObject().put("a", "x"))
                .put("9", new JSONObject().put("item_a", "Tea" + SEP + "Veg" + SEP + "20" + SEP + "20" + SEP + "true" + SEP + "TRUE"))
                .put("10", new JSONObject()
                        .put("item_a", "Coffee" + SEP + "Veg" + SEP + "30" + SEP + "30" + SEP + "true" + SEP + "true" + SEP + "Hot brew" + SEP + "hot")
                        .put("item_b", "Mocha" + SEP + "Veg" + SEP + "40" + SEP + "40" + SEP + "true")
                        .put("item_c", "Latte" + SEP + "Veg" + SEP + "40" + SEP + "40" + SEP + "true" + SEP + "false"))
                .put("Mocktails and Shakes", new JSONObject()
                        .put("item_a", "Mojito" + SEP + "Veg" + SEP + "90" + SEP + "80" + SEP + "false" + SEP + "true"))
                .toString());
        Main_Menu_Screen menu = open();
        RecyclerView list = menu.findViewById(R.id.vertical_RecyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        // Titles sort as strings, so "10" comes before "9".
        assertEquals("10", title(list, 0));
        DBAdapter db = new DBAdapter(app);
        // The stored availability follows the sixth field: false for Mocha and Latte, true for
        // Mojito.
        assertFalse(db.getSubCategoryAvlBySubcategory("Mocha"));
        assertFalse(db.getSubCategoryAvlBySubcategory("Latte"));
        assertTrue(db.getSubCategoryAvlBySubcategory("Mojito"));
        // Coffee's seventh and eighth fields are stored as itemInfo and multiTags.
        assertEquals("Hot brew/hot", DatabaseUtils.stringForQuery(db.getReadableDatabase(),
                "SELECT itemInfo || '/' || multiTags FROM subCategory_data WHERE subcategory_name = ?", new String[]{"Coffee"}));

        // Shrinking the list to 60 px makes it scroll. Otherwise every row stays visible and the
        // first visible position would be 0 whatever was picked.
        list.getLayoutParams().height = 60;
        list.requestLayout();
        TestSupport.settle();
        menu.findViewById(R.id.fab).performClick();
        ListView labels = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.mainCategory_ListView);
        assertEquals("9 (1)", labels.getItemAtPosition(0));
        assertEquals("10 (1)", labels.getItemAtPosition(1));
        // Long names are cut to 12 characters plus "..", so "Mocktails and Shakes" becomes
        // "Mocktails an..". Every label ends with its item count.
        assertEquals("Mocktails an.. (1)", labels.getItemAtPosition(2));
        // Popup label 0 is "9", which sits at list position 1. The jump therefore goes by category
        // name, not by popup index.
        shadowOf(labels).performItemClick(0);
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        TestSupport.settle();
        assertEquals(1, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
    }

    @Test
    public void tableNumberMustBeBelowTheRestaurantsTableCount() throws Exception {
        // An empty table number makes the screen ask for one.
        Preferences.writeString(app, "table_no", "");
        open();
        TestSupport.await("table dialog", () -> tableDialog() != null);
        Dialog dialog = tableDialog();
        EditText number = dialog.findViewById(R.id.tableName_EditText);
        number.setText("20");
        dialog.findViewById(R.id.addTable_Button).performClick();
        // 20 is refused with an error, and nothing is saved.
        assertEquals("Please enter the correct table number", number.getError().toString());
        assertEquals("", Preferences.readString(app, "table_no", ""));
        number.setText("19");
        dialog.findViewById(R.id.addTable_Button).performClick();
        // 19 is saved and the dialog is dismissed.
        assertEquals("19", Preferences.readString(app, "table_no", ""));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void locationOffOrOver10000KmClosesTheMenu() throws Exception {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, the alert appears at once, and OK finishes the screen.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        Main_Menu_Screen menu = Robolectric.buildActivity(Main_Menu_Screen.class).setup().get();
        assertEquals("To use BOG, you need to be in or near the restaurant", alertMessage());
        clickOk();
        assertTrue(menu.isFinishing());

        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Moves the customer far from the restaurant, so the distance check must reject the visit.
        Preferences.writeString(app, "lat", "-40.0");
        Preferences.writeString(app, "lng", "-100.0");
        Main_Menu_Screen far = Robolectric.buildActivity(Main_Menu_Screen.class).setup().get();
        TestSupport.await("distance dialog", () -> alertMessage() != null);
        assertTrue(alertMessage().startsWith("This service is only available for dine-in/takeaway"));
        // On rejection the order label stays hidden and isEnter stays false.
        assertEquals(View.GONE, far.findViewById(R.id.myOrder_TextView).getVisibility());
        assertFalse(Common.isEnter);
        clickOk();
        assertTrue(far.isFinishing());
    }

    private Main_Menu_Screen open() throws Exception {
        Main_Menu_Screen menu = Robolectric.buildActivity(Main_Menu_Screen.class).setup().get();
        RecyclerView list = menu.findViewById(R.id.vertical_RecyclerView);
        // The adapter is only set once the menu data has loaded.
        TestSupport.await("menu", () -> list.getAdapter() != null);
        return menu;
    }

    private static String title(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.list_item_section_text)).getText().toString();
    }

    private static View item(RecyclerView list, int category, int position) {
        // Finds the category row, then the item at position inside its child RecyclerView.
        return row(row(list, category).findViewById(R.id.child_recyclerview), position);
    }

    private static View row(RecyclerView list, int position) {
        // Forces a measured layout, because findViewHolderForAdapterPosition returns null for rows
        // that have not been laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Dialog tableDialog() {
        // Picks the showing dialog that contains the add-table button, or null while none is
        // shown.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.addTable_Button) != null) {
                return dialog;
            }
        }
        return null;
    }

    private static String alertMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns the text only for a showing AlertDialog, and null otherwise, so tests can wait
        // on it.
        return dialog instanceof AlertDialog && dialog.isShowing()
                ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    private static void clickOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // OK is the neutral button. Idling the main looper runs the posted work, so the finish is
        // visible to the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
