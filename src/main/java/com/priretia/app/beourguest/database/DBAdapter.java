/*
 * Keeps the customer's menu items and orders in a local SQLite database with two tables: one row
 * per menu item holding its details and the chosen quantity, and one row per ordered item within
 * an order. Every column is TEXT except the autoincrement keys, so numbers and booleans go in and
 * come out as strings and are converted by the readers. Most methods get the database from the
 * helper, run their statement or query and close it again, so callers need no separate open step.
 * Item rows are found by item name, and order rows by order id and item name, never by their key.
 */
package com.priretia.app.beourguest.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.priretia.app.beourguest.model.Orders_Model;
import com.priretia.app.beourguest.model.SubCategory_Model;

import java.util.ArrayList;

/**
 * Android's SQLiteOpenHelper calls onCreate when the database file does not exist yet and
 * onUpgrade when the stored version is lower than DATABASE_VERSION.
 */
public class DBAdapter extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "beourguest_customer";
    /**
     * Raising this number makes the helper run onUpgrade on existing installs, which drops both
     * tables and all their rows.
     */
    private static final int DATABASE_VERSION = 2;

    // subCategory_data table
    private static final String KEY_ID = "id";
    /**
     * Key of the item table; the other columns follow in CREATE TABLE as 1 name, 2 category, 3
     * price, 4 offer price, 5 active, 6 special, 7 info, 8 tags, 9 quantity, 10 type, and the item
     * readers use these numbers as cursor indexes.
     */
    private static final String KEY_SubCategory_ID = "subcategory_id";
    private static final String KEY_SubCategory_name = "subcategory_name";
    private static final String KEY_SubCategory_category = "subcategory_category_name";
    private static final String KEY_price = "price";
    private static final String KEY_offerPrice = "offerPrice";
    private static final String KEY_Active = "isActive";
    private static final String KEY_isSpecial = "isSpecial";
    private static final String KEY_itemInfo = "itemInfo";
    private static final String KEY_multiTags = "multiTags";
    private static final String KEY_quantity = "quantity";
    private static final String KEY_categoryType = "categoryType";
    private static final String SubCategory_TABLE = "subCategory_data";

    // Order data table
    private static final String KEY_DATE = "order_date";
    /**
     * Order rows are created as key, date, time, order id, item name, category, price, quantity,
     * type, status and paid status, so the order readers' cursor indexes 1 to 10 follow that
     * sequence.
     */
    private static final String KEY_TIME = "order_time";
    private static final String KEY_SubCategory_order = "subcategory_order";
    private static final String KEY_Order_category = "subcategory_category_order";
    private static final String KEY_price_order = "price_order";
    private static final String KEY_quantity_order = "quantity_order";
    private static final String KEY_categoryType_order = "categoryType_order";
    private static final String KEY_Order_ID = "order_id";
    private static final String KEY_Order_Status = "order_status";
    private static final String KEY_Order_Paid_Status = "paid_status";
    private static final String CustomerOrders_TABLE = "orders_data";

    public DBAdapter(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // A failing statement is caught and only logged, not rethrown, so the helper's caller sees
        // no error; a failure in the first statement also skips the second.
        try {

            // Quantity is TEXT like the other fields: it is stored as a decimal string such as "3"
            // and parsed with Integer.valueOf by the readers.
            db.execSQL("CREATE TABLE " + SubCategory_TABLE + " ("
                    + KEY_SubCategory_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + KEY_SubCategory_name + " TEXT, "
                    + KEY_SubCategory_category + " TEXT, "
                    + KEY_price + " TEXT, "
                    + KEY_offerPrice + " TEXT, "
                    + KEY_Active + " TEXT, "
                    + KEY_isSpecial + " TEXT, "
                    + KEY_itemInfo + " TEXT, "
                    + KEY_multiTags + " TEXT, "
                    + KEY_quantity + " TEXT, "
                    + KEY_categoryType + " TEXT )");

            db.execSQL("CREATE TABLE " + CustomerOrders_TABLE + " ("
                    + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + KEY_DATE + " TEXT, "
                    + KEY_TIME + " TEXT, "
                    + KEY_Order_ID + " TEXT, "
                    + KEY_SubCategory_order + " TEXT, "
                    + KEY_Order_category + " TEXT, "
                    + KEY_price_order + " TEXT, "
                    + KEY_quantity_order + " TEXT, "
                    + KEY_categoryType_order + " TEXT, "
                    + KEY_Order_Status + " TEXT, "
                    + KEY_Order_Paid_Status + " TEXT )");

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Exception",e.getMessage());
        }
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // Drops the old tables, then runs the same CREATE TABLE statements as onCreate, so the
            // current columns replace the old schema. If a statement throws, the rest are skipped.
            db.execSQL("DROP TABLE IF EXISTS " + SubCategory_TABLE);
            db.execSQL("DROP TABLE IF EXISTS " + CustomerOrders_TABLE);
            db.execSQL("CREATE TABLE " + SubCategory_TABLE + " ("
                    + KEY_SubCategory_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + KEY_SubCategory_name + " TEXT, "
                    + KEY_SubCategory_category + " TEXT, "
                    + KEY_price + " TEXT, "
                    + KEY_offerPrice + " TEXT, "
                    + KEY_Active + " TEXT, "
                    + KEY_isSpecial + " TEXT, "
                    + KEY_itemInfo + " TEXT, "
                    + KEY_multiTags + " TEXT, "
                    + KEY_quantity + " TEXT, "
                    + KEY_categoryType + " TEXT )");

            db.execSQL("CREATE TABLE " + CustomerOrders_TABLE + " ("
                    + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + KEY_DATE + " TEXT, "
                    + KEY_TIME + " TEXT, "
                    + KEY_Order_ID + " TEXT, "
                    + KEY_SubCategory_order + " TEXT, "
                    + KEY_Order_category + " TEXT, "
                    + KEY_price_order + " TEXT, "
                    + KEY_quantity_order + " TEXT, "
                    + KEY_categoryType_order + " TEXT, "
                    + KEY_Order_Status + " TEXT, "
                    + KEY_Order_Paid_Status + " TEXT )");

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Exception",e.getMessage());
        }
    }


    /*********************************
            OrdersData Functions
     *********************************
     * @param date
     * @param time
     * @param order_id
     * @param subcategory_order
     * @param subcategory_category_order
     * @param price_order
     * @param quantity_order
     * @param categoryType
     * @param order_status
     * @param paid_status
     *********************************/
    public void addOrderByCustomer(String date, String time, String order_id, String subcategory_order,
                                   String subcategory_category_order, String price_order, String quantity_order,
                                   String categoryType, String order_status, String paid_status) {

        // The column list puts status before type, and the value array follows that same order, so
        // order_status lands in the status column and categoryType in categoryType_order.
        SQLiteDatabase db = this.getWritableDatabase();
        String query="INSERT INTO " + CustomerOrders_TABLE + " (" + KEY_DATE + "," + KEY_TIME + "," + KEY_Order_ID + ","
                + KEY_SubCategory_order + "," + KEY_Order_category + "," + KEY_price_order + "," +
                KEY_quantity_order + "," + KEY_Order_Status + "," + KEY_categoryType_order + "," + KEY_Order_Paid_Status + ")"
                + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        Log.e("query",query);
        // Values are bound as arguments in the column-list order rather than joined into the SQL
        // text.
        db.execSQL(query, new Object[]{date, time, order_id, subcategory_order, subcategory_category_order,
                price_order, quantity_order, order_status, categoryType, paid_status});
        db.close();
    }
    public void updateOrderByCustomer(String date, String time, String orderID, String subCategoryName,
                                      String subCategoryCategory, String price, String quantity, String categoryType,
                                      String orderStatus, String paidStatus) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Order id and item name only select the row and are not among the written values, so a
        // matched row keeps them.
        ContentValues values = new ContentValues();
        values.put(KEY_DATE, date);
        values.put(KEY_TIME, time);
        values.put(KEY_Order_category, subCategoryCategory);
        values.put(KEY_price_order, price);
        values.put(KEY_quantity_order, quantity);
        values.put(KEY_categoryType_order, categoryType);
        values.put(KEY_Order_Paid_Status, paidStatus);
        values.put(KEY_Order_Status, orderStatus);

        // Which row to update, based on the order id and subcategory
        int row=db.update(CustomerOrders_TABLE, values, KEY_Order_ID + " = ? AND " + KEY_SubCategory_order + " = ?",
                new String[]{orderID, subCategoryName});

        // row is the number of rows changed; 0 means no order row had this order id and item name,
        // and nothing is inserted.
        Log.e("query","UpdateData  " + row);

        db.close();
    }
    /**
     * Returns whether any order row exists for the item name, across all order ids; only the row
     * count of the query is used.
     */
    public boolean getCustomerOrdersAvlBySubcategory(String subCategory_order) {
        SQLiteDatabase db = this.getWritableDatabase();
        boolean returnValue=false;
        // String.valueOf turns a null name into the text "null", so a null argument searches for
        // that word instead of failing.
        Cursor c = db.rawQuery("SELECT * FROM " + CustomerOrders_TABLE + " where " + KEY_SubCategory_order + "=?",
                new String[]{String.valueOf(subCategory_order)});
        // The cursor is closed on both branches; no column is read from it.
        if(!(c.getCount() > 0)){
            returnValue=false;
            c.close();
        }
        else
        {
            returnValue=true;
            c.close();
            db.close();
        }
        return returnValue;
    }
    /**
     * Collects every line of one order, one Orders_Model per row in query order; an unknown order
     * number gives an empty list.
     */
    public ArrayList<Orders_Model> CustomerOrdersDataAccordingToOrderNumber(String orderNumber) {
        ArrayList<Orders_Model> orders_modelArrayList=new ArrayList<Orders_Model>();
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor c = db.rawQuery("SELECT * FROM " + CustomerOrders_TABLE + " where " + KEY_Order_ID + "=?",
                new String[]{String.valueOf(orderNumber)});
        if (c.moveToFirst()) {
            do {
                Orders_Model orders_model=new Orders_Model();
                // String.valueOf on each column turns a NULL column into the text "null" rather
                // than a null field.
                orders_model.setDate(String.valueOf(c.getString(1)));
                orders_model.setTime(String.valueOf(c.getString(2)));
                orders_model.setOrder_number(String.valueOf(c.getString(3)));
                orders_model.setSubCategoryName(String.valueOf(c.getString(4)));
                orders_model.setCategoryName(String.valueOf(c.getString(5)));
                // The stored price_order is passed to setTotalPrice as it is; no multiplication by
                // quantity happens here.
                orders_model.setTotalPrice(String.valueOf(c.getString(6)));
                orders_model.setQuantity(String.valueOf(c.getString(7)));
                orders_model.setSubCategoryType(String.valueOf(c.getString(8)));
                orders_model.setOrder_status(String.valueOf(c.getString(9)));
                orders_model.setPaid_status(String.valueOf(c.getString(10)));

                orders_modelArrayList.add(orders_model);

            } while (c.moveToNext());
        }
        c.close();
        db.close();

        return orders_modelArrayList;
    }
    /**
     * Same mapping as the per-order reader but over the whole table, with each column also logged.
     */
    public ArrayList<Orders_Model> getALlCustomerOrdersData() {
        ArrayList<Orders_Model> orders_modelArrayList=new ArrayList<Orders_Model>();
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor c = db.rawQuery("SELECT * FROM " + CustomerOrders_TABLE, null);
        if (c.moveToFirst()) {
            do {
                Orders_Model orders_model=new Orders_Model();
                orders_model.setDate(String.valueOf(c.getString(1)));
                orders_model.setTime(String.valueOf(c.getString(2)));
                orders_model.setOrder_number(String.valueOf(c.getString(3)));
                orders_model.setSubCategoryName(String.valueOf(c.getString(4)));
                orders_model.setCategoryName(String.valueOf(c.getString(5)));
                orders_model.setTotalPrice(String.valueOf(c.getString(6)));
                orders_model.setQuantity(String.valueOf(c.getString(7)));
                orders_model.setSubCategoryType(String.valueOf(c.getString(8)));
                orders_model.setOrder_status(String.valueOf(c.getString(9)));
                orders_model.setPaid_status(String.valueOf(c.getString(10)));

                Log.e("date1: "," / "+String.valueOf(c.getString(1)));
                Log.e("date2: "," / "+String.valueOf(c.getString(2)));
                Log.e("date3: "," / "+String.valueOf(c.getString(3)));
                Log.e("date4: "," / "+String.valueOf(c.getString(4)));
                Log.e("date5: "," / "+String.valueOf(c.getString(5)));
                Log.e("date6: "," / "+String.valueOf(c.getString(6)));
                Log.e("date7: "," / "+String.valueOf(c.getString(7)));
                Log.e("date8: "," / "+String.valueOf(c.getString(8)));
                Log.e("date9: "," / "+String.valueOf(c.getString(9)));
                Log.e("date10: "," / "+String.valueOf(c.getString(10)));

                orders_modelArrayList.add(orders_model);

            } while (c.moveToNext());
        }
        c.close();
        db.close();

        return orders_modelArrayList;
    }
    /**
     * Matches on item name only, so every order row holding that item is rewritten, including its
     * order id; status and paid status keep their values.
     */
    public void updateOrdersBySubCategory_name(String date, String time, String orderID, String subCategoryName, String subCategoryCategory,
                                               String price, String quantity, String categoryType) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_DATE, date);
        values.put(KEY_TIME, time);
        values.put(KEY_Order_ID, orderID);
        values.put(KEY_Order_category, subCategoryCategory);
        values.put(KEY_price_order, price);
        values.put(KEY_quantity_order, quantity);
        values.put(KEY_categoryType_order, categoryType);

        // Which row to update, based on the subcategory
        db.update(CustomerOrders_TABLE, values, KEY_SubCategory_order + " = ? ",
                new String[]{subCategoryName});
        db.close();
    }
    /**
     * Removes all order rows but keeps the table; with AUTOINCREMENT, SQLite does not reset the
     * key counter on DELETE.
     */
    public void AllDeleteCustomerOrdersData() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(CustomerOrders_TABLE, null, null);
        db.close();
    }


    /*********************************
            SubCategoryData Functions
     *********************************
     * @param subcategory_name
     * @param category_name
     * @param price
     * @param quantity
     * @param categoryType
     *********************************/
    public void addSubCategoryData(String subcategory_name, String category_name, String price, String quantity,
                                   String categoryType, String offerPrice,String isActive,String isChefSpecial,
                                   String itemInfo,String multiTags) {

        // Inserts a new item row without checking for the name; an existing name gets a second
        // row, and name lookups then match both. Values are bound in column-list order, so
        // quantity goes ninth and type tenth though they are passed earlier.
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("INSERT INTO " + SubCategory_TABLE + " (" + KEY_SubCategory_name + "," + KEY_SubCategory_category + ","
                + KEY_price + "," + KEY_offerPrice + "," + KEY_Active + "," + KEY_isSpecial + "," + KEY_itemInfo + "," + KEY_multiTags
                + "," + KEY_quantity + "," + KEY_categoryType + ")" +
                " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{subcategory_name, category_name, price, offerPrice, isActive, isChefSpecial, itemInfo,
                        multiTags, quantity, categoryType}
        );
        db.close();
    }
    public void updateSubCategoryBySubCategory_name(String subcategory_name, String category_name, String price,
                                                    String categoryType, String offerPrice,String isActive,
                                                    String isChefSpecial,String itemInfo,String multiTags) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Quantity is not among the written values, so refreshing an item's details keeps the
        // count already picked.
        ContentValues values = new ContentValues();
        values.put(KEY_categoryType, categoryType);
        values.put(KEY_SubCategory_category, category_name);
        values.put(KEY_price, price);
        values.put(KEY_offerPrice, offerPrice);

        values.put(KEY_Active, isActive);
        values.put(KEY_isSpecial, isChefSpecial);
        values.put(KEY_itemInfo, itemInfo);
        values.put(KEY_multiTags, multiTags);

        // Which row to update, based on the subcategory name
        db.update(SubCategory_TABLE, values, KEY_SubCategory_name + " = ? ",
                new String[]{subcategory_name});
        db.close();
    }
    /**
     * Writes the same nine columns as the update above plus quantity, to every row with this item
     * name; the name itself is not written.
     */
    public void updateSubCategoryBySubCategory_nameForQuantity(String subcategory_name, String category_name, String price,
                                                               String quantity, String categoryType, String isActive,
                                                               String isChefSpecial, String itemInfo, String multiTags, String offerPrice) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_categoryType, categoryType);
        values.put(KEY_SubCategory_category, category_name);
        values.put(KEY_price, price);
        values.put(KEY_offerPrice, offerPrice);

        values.put(KEY_Active, isActive);
        values.put(KEY_isSpecial, isChefSpecial);
        values.put(KEY_itemInfo, itemInfo);
        values.put(KEY_multiTags, multiTags);
        values.put(KEY_quantity, quantity);

        // Which row to update, based on the subcategory name
        int row=db.update(SubCategory_TABLE, values, KEY_SubCategory_name + " = ? ",
                new String[]{subcategory_name});

        // row is how many item rows share the name; 0 means nothing was saved because the name is
        // not in the table.
        Log.e("query","UpdateData  " + row);
        db.close();
    }
    /**
     * True when at least one item row has exactly this name; = on TEXT compares case and spacing
     * exactly.
     */
    public boolean getSubCategoryAvlBySubcategory(String SubCategory_name) {
        SQLiteDatabase db = this.getWritableDatabase();
        boolean returnValue=false;
        Cursor c = db.rawQuery("SELECT * FROM " + SubCategory_TABLE + " where " + KEY_SubCategory_name + "=?",
                new String[]{String.valueOf(SubCategory_name)});
        if(!(c.getCount() > 0)){
            returnValue=false;
            c.close();
        }
        else
        {
            returnValue=true;
            c.close();
            db.close();
        }

        return returnValue;
    }
    /**
     * Reads column 9 of each matching row, so with duplicate names the last row read wins and no
     * match returns 0. Example: one row with quantity "2" returns 2.
     */
    public int SubCategoryDataAccordingToSubcategory(String subCategoryName) {
        int quantity=0;
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor c = db.rawQuery("SELECT * FROM " + SubCategory_TABLE + " where " + KEY_SubCategory_name + "=?",
                new String[]{String.valueOf(subCategoryName)});
        if (c.moveToFirst()) {
            do {
                // Integer.valueOf throws NumberFormatException when the stored text is not a whole
                // number, a NULL column included.
                quantity=Integer.valueOf(c.getString(9));
            } while (c.moveToNext());
        }
        c.close();
        db.close();

        return quantity;
    }
    /**
     * Reads every item row but returns only those with a quantity above 0, the items currently
     * chosen.
     */
    public ArrayList<SubCategory_Model> getALlSubCategoryData() {
        ArrayList<SubCategory_Model> subCategory_modelArrayList=new ArrayList<SubCategory_Model>();
        SQLiteDatabase db = this.getWritableDatabase();

        // The cursor is closed in finally, so it is released even if a parse below throws.
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT * FROM " + SubCategory_TABLE, null);
            if (c.moveToFirst()) {
                do {
                    SubCategory_Model subCategory_model = new SubCategory_Model();
                    subCategory_model.setSubcategory(String.valueOf(c.getString(1)));
                    subCategory_model.setCategory(String.valueOf(c.getString(2)));
                    subCategory_model.setPrice(String.valueOf(c.getString(3)));
                    subCategory_model.setOfferPrice(String.valueOf(c.getString(4)));
                    // An empty or NULL flag column skips the setter and leaves the model's own
                    // value; any text other than "true", in any letter case, sets false.
                    if (!TextUtils.isEmpty(c.getString(5))) {
                        if (String.valueOf(c.getString(5)).equalsIgnoreCase("true")) {
                            subCategory_model.setActive(true);
                        } else {
                            subCategory_model.setActive(false);
                        }
                    }
                    if (!TextUtils.isEmpty(c.getString(6))) {
                        if (String.valueOf(c.getString(6)).equalsIgnoreCase("true")) {
                            subCategory_model.setChefSpecial(true);
                        } else {
                            subCategory_model.setChefSpecial(false);
                        }
                    }
                    subCategory_model.setItemInfo(String.valueOf(c.getString(7)));
                    subCategory_model.setMultiTags(String.valueOf(c.getString(8)));
                    subCategory_model.setQuantity(Integer.valueOf(c.getString(9)));
                    subCategory_model.setCategoryType(String.valueOf(c.getString(10)));
                    // Quantity is parsed again for the filter: a row with "3" is added to the
                    // list, one with "0" is built and then dropped.
                    if (Integer.valueOf(c.getString(9)) > 0) {
                        subCategory_modelArrayList.add(subCategory_model);
                    }
                } while (c.moveToNext());

            }
        } finally {
            if (c != null) { c.close(); }
        }
        db.close();

        return subCategory_modelArrayList;
    }
    /**
     * Removes every item row and always returns true, whatever the delete reports.
     */
    public boolean AllDeleteSubCategoryData() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(SubCategory_TABLE, null, null);
        db.close();
        return true;
    }
}
