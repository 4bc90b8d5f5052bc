/*
 * Checks DBAdapter's local SQLite tables row by row under Robolectric: menu rows that hold a
 * quantity per item, and order rows keyed by order number and item. One test first plants an old
 * version-1 database with the same file name and expects DBAdapter to replace its tables before
 * use. The others write rows, update them through the adapter's update methods and read each
 * column back through the model getters. Deleting everything is checked last in each test, after
 * the reads that depend on the rows.
 */
package com.priretia.app.beourguest;

import android.database.sqlite.SQLiteDatabase;

import com.priretia.app.beourguest.database.DBAdapter;
import com.priretia.app.beourguest.model.Orders_Model;
import com.priretia.app.beourguest.model.SubCategory_Model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The local database the menu, cart and order screens rest on: each value in its own column. */
@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {
    /**
     * JUnit makes a new test instance per test, so each test gets its own adapter.
     */
    private final DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());

    @Test
    public void aVersionOneDatabaseIsReplacedByTheCurrentTables() {
        // Opens the adapter's database file directly and gives it tables without the current
        // columns, marked as version 1.
        SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("beourguest_customer", 0, null);
        old.execSQL("CREATE TABLE subCategory_data (subcategory_id INTEGER PRIMARY KEY, subcategory_name TEXT)");
        old.execSQL("CREATE TABLE orders_data (id INTEGER PRIMARY KEY, order_id TEXT)");
        old.setVersion(1);
        old.close();
        // Arguments run name, category, price, quantity, type, offer price, active, chef special,
        // info, tags.
        db.addSubCategoryData("Soup", "Starters", "90", "1", "Veg", "80", "true", "false", "Hot", "spicy");
        db.addOrderByCustomer("1-2-2025", "9:0:0", "1", "Soup", "Starters", "90", "1", "Veg", "0", "NON-PAID");
        // Reading back name and quantity shows the insert used the current tables, not the planted
        // ones.
        assertEquals("Soup 1", db.getALlSubCategoryData().get(0).getSubcategory() + " " + db.getALlSubCategoryData().get(0).getQuantity());
        assertEquals("NON-PAID", db.CustomerOrdersDataAccordingToOrderNumber("1").get(0).getPaid_status());
    }

    @Test
    public void menuRowsKeepEachColumnAndOnlyChosenItemsAreListed() {
        db.addSubCategoryData("Soup", "Starters", "90", "0", "Veg", "80", "true", "false", "Hot", "spicy");
        db.addSubCategoryData("Wings", "Starters", "150", "0", "Non-Veg", "140", "true", "true", "", "");
        // Both rows have quantity "0", so neither is listed.
        assertEquals(0, db.getALlSubCategoryData().size());

        // Sets the quantity to 2, which makes the soup appear in the chosen list.
        db.updateSubCategoryBySubCategory_nameForQuantity("Soup", "Starters", "90", "2", "Veg", "true", "false", "Hot", "spicy", "80");
        // Changes category, price, type, offer price, flags, info and tags by name while leaving
        // the quantity at 2.
        db.updateSubCategoryBySubCategory_name("Soup", "Soups", "95", "Veg", "85", "false", "true", "Hotter", "mild");
        ArrayList<SubCategory_Model> chosen = db.getALlSubCategoryData();
        assertEquals(1, chosen.size());
        SubCategory_Model soup = chosen.get(0);
        assertEquals("Soup", soup.getSubcategory());
        assertEquals("Soups", soup.getCategory());
        assertEquals("95", soup.getPrice());
        assertEquals("85", soup.getOfferPrice());
        assertFalse(soup.isActive());
        assertTrue(soup.isChefSpecial());
        assertEquals("Hotter", soup.getItemInfo());
        assertEquals("mild", soup.getMultiTags());
        assertEquals(2, soup.getQuantity());
        assertEquals("Veg", soup.getCategoryType());
        // Returns the stored quantity for the named item, 2 here.
        assertEquals(2, db.SubCategoryDataAccordingToSubcategory("Soup"));

        assertTrue(db.AllDeleteSubCategoryData());
        // After the delete the Wings row is gone, so it reports as not available.
        assertFalse(db.getSubCategoryAvlBySubcategory("Wings"));
    }

    @Test
    public void orderRowsKeepEachColumnAndUpdateByOrderAndItem() {
        db.addOrderByCustomer("5-3-2026", "9:7:30", "1", "Soup", "Starters", "90", "2", "Veg", "0", "NON-PAID");
        db.addOrderByCustomer("5-3-2026", "9:7:30", "2", "Soup", "Starters", "90", "1", "Veg", "0", "NON-PAID");
        // Matched on order number "1" and the item, this changes order 1's time, status and paid
        // state; order 2 with the same item keeps its values, as checked below.
        db.updateOrderByCustomer("5-3-2026", "9:8:0", "1", "Soup", "Starters", "90", "2", "Veg", "1", "PAID");

        Orders_Model first = db.CustomerOrdersDataAccordingToOrderNumber("1").get(0);
        assertEquals("5-3-2026", first.getDate());
        assertEquals("9:8:0", first.getTime());
        assertEquals("1", first.getOrder_number());
        assertEquals("Soup", first.getSubCategoryName());
        assertEquals("Starters", first.getCategoryName());
        assertEquals("90", first.getTotalPrice());
        assertEquals("2", first.getQuantity());
        assertEquals("Veg", first.getSubCategoryType());
        assertEquals("1", first.getOrder_status());
        assertEquals("PAID", first.getPaid_status());
        Orders_Model second = db.CustomerOrdersDataAccordingToOrderNumber("2").get(0);
        assertEquals("0", second.getOrder_status());
        assertEquals("NON-PAID", second.getPaid_status());
        assertEquals(2, db.getALlCustomerOrdersData().size());

        db.AllDeleteCustomerOrdersData();
        assertEquals(0, db.getALlCustomerOrdersData().size());
    }
}
