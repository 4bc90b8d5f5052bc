/*
 * Shows a restaurant's menu, loaded from a Firebase tree under the stored restaurant name, as a
 * vertical list grouped by main category. Each menu item is synced into the local SQLite tables
 * through DBAdapter, so quantities already in the cart survive a reload. On create it can ask for
 * a table number and checks that the customer's saved position is within 10000 km of the
 * restaurant. A handler task keeps the "items added" counter current from the database every 100
 * ms. A floating button opens a popup of category names that scrolls the list to the chosen
 * category, and a back-press clears the session when no order is still pending.
 */
package com.priretia.app.beourguest.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.priretia.app.beourguest.FloatinButton_Custom.FloatingActionButton;
import com.priretia.app.beourguest.R;
import com.priretia.app.beourguest.adapter.VerticalListViewAllMenuData;
import com.priretia.app.beourguest.database.DBAdapter;
import com.priretia.app.beourguest.model.AllDataMenu_Model;
import com.priretia.app.beourguest.model.Orders_Model;
import com.priretia.app.beourguest.model.SubCategory_Model;
import com.priretia.app.beourguest.netcheck;
import com.priretia.app.beourguest.nonet;
import com.priretia.app.beourguest.service.MyService;
import com.priretia.app.beourguest.util.Common;
import com.priretia.app.beourguest.util.FCM_Notification_Send;
import com.priretia.app.beourguest.util.Preferences;
import com.priretia.app.beourguest.util.SnappingLinearLayoutManager;
import com.priretia.app.beourguest.util.Utility;
import com.firebase.client.ChildEventListener;
import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class Main_Menu_Screen extends AppCompatActivity implements View.OnClickListener {
    private RecyclerView vertical_RecyclerView;
    /**
     * Category models in sorted order; they back the RecyclerView adapter, and popup clicks search
     * them by name to find a scroll position.
     */
    private ArrayList<AllDataMenu_Model> allDataMenu_modelArrayList;
    private FloatingActionButton fab;
    /**
     * Popup labels, in arrival order: names cut to 12 characters plus "..", each followed by its
     * item count.
     */
    private List<String> mainCategoryArray;
    /**
     * Full category names in the same arrival order as mainCategoryArray, so a popup row position
     * maps back to the untruncated name.
     */
    private List<String> dublicateMainCategory;
    private PopupWindow popupWindow;
    private ImageView waiterConnect_ImageView, liveOrder_ImageView;
    private DBAdapter dbAdapter;
    private RelativeLayout generateBill_RelativeLayout;
    private ImageView right_arrowImageView;
    private TextView myOrder_TextView;
    /**
     * Restaurant coordinates stay null until their Firebase children arrive; the distance check
     * runs only once both are set.
     */
    private Double latRest = null;
    private Double longRest = null;
    private TextView itemsNumberAdded_TextView;
    /**
     * Last snapshot of subcategory rows read by the counter task.
     */
    private ArrayList<SubCategory_Model> list;
    /**
     * Number of children under the menu node, including the skipped "major_categories" entry;
     * checkData compares against it.
     */
    private int count;
    /**
     * Held together with fcmListener so onPause can detach the exact listener getFCMID attached.
     */
    private Firebase fcmReference;
    private ChildEventListener fcmListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView inflates the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main__menu__screen);


        // Views must be bound before the fab and click listeners below use them.
        init();

        fab.setFabIcon(ContextCompat.getDrawable(this, R.drawable.bog_menu_sml));
        fab.setFabColor(ContextCompat.getColor(this, android.R.color.transparent));

        // Toggles the category popup: a showing popup is dismissed, otherwise a new one is built
        // and shown.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    } else {
                        OpenPopUpWindow(fab);
                    }
                } else {
                    OpenPopUpWindow(fab);
                }
            }
        });

        // The table prompt appears only when no table number is stored, or the stored one is an
        // empty string.
        if (TextUtils.isEmpty(Preferences.readString(getApplicationContext(), "table_no", ""))) {
            gettableNumber();
        }

        getAllDataFromFireBase();
        startService(new Intent(this, MyService.class));

        // Common.isEnter is set once a distance check passes, so later creations of this screen
        // skip the location check.
        if (!Common.isEnter) {
            if (Utility.isLocationEnabled(Main_Menu_Screen.this)) {
                checkUnderLocationOrNot();

            } else {
                // Location is off, so no distance can be checked; the dialog cannot be cancelled
                // and closes the screen on OK.
                final AlertDialog.Builder builder = new AlertDialog.Builder(Main_Menu_Screen.this);
                builder.setCancelable(false);
                builder.setTitle("Enable location");
                builder.setMessage("To use BOG, you need to be in or near the restaurant");
                builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                builder.show();
            }
        }

        right_arrowImageView.setOnClickListener(this);
        myOrder_TextView.setOnClickListener(this);
        generateBill_RelativeLayout.setOnClickListener(this);
        liveOrder_ImageView.setOnClickListener(this);
        waiterConnect_ImageView.setOnClickListener(this);
    }


    /**
     * Closing database
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Closes the database while the screen is in the background; onResume opens a new adapter.
        if (dbAdapter != null) {
            dbAdapter.close();
        }
        // getFCMID adds the listener again on every resume.
        fcmReference.removeEventListener(fcmListener);
    }

    /*
    * Check internet connection
    * show custom message box
    * when internet is not connect
    * */
    @Override
    protected void onResume() {
        super.onResume();
        // Without a connection this screen is closed and the no-network screen is shown instead.
        if (!netcheck.isInternetAvailable(this)) {
            finish();
            startActivity(new Intent(this, nonet.class));
        }

        /**
         * For showing all item added by customer
         */
        if (dbAdapter != null) {
            dbAdapter.close();
        }

        // A new adapter is opened on each resume; the counter task and the menu sync both use this
        // field.
        dbAdapter = new DBAdapter(this);

        ArrayList<Orders_Model> allData = dbAdapter.getALlCustomerOrdersData();
        // The bill entry is offered only when at least one customer order row exists.
        if (allData.size() > 0) {
            generateBill_RelativeLayout.setVisibility(View.VISIBLE);
        } else {
            generateBill_RelativeLayout.setVisibility(View.GONE);
        }

        // Runs the counter once now; the task then reposts itself every 100 ms.
        mHandlerTask.run();

        getFCMID();
    }

    /**
     * Method for update number of added order
     */
    Handler mHandler = new Handler();
    /**
     * Sums the quantity column of every subcategory row and shows it, e.g. rows of 2, 0 and 3 show
     * "5 items added". A database that cannot be opened is logged and leaves qty at 0 for that
     * tick.
     */
    Runnable mHandlerTask = new Runnable() {
        @Override
        public void run() {
            int qty = 0;
            if (dbAdapter == null) {
                dbAdapter = new DBAdapter(Main_Menu_Screen.this);
                try {
                    list = dbAdapter.getALlSubCategoryData();
                    for (int i = 0; i < list.size(); i++) {
                        qty = qty + list.get(i).getQuantity();
                    }
                } catch (SQLiteCantOpenDatabaseException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    if (dbAdapter != null) {
                        list = dbAdapter.getALlSubCategoryData();
                    }

                    for (int i = 0; i < list.size(); i++) {
                        qty = qty + list.get(i).getQuantity();
                    }
                } catch (SQLiteCantOpenDatabaseException e) {
                    e.printStackTrace();
                }
            }

            itemsNumberAdded_TextView.setText(String.valueOf(qty) + " items added");
            // Reposts itself, so the counter keeps refreshing until onDestroy removes the
            // callbacks.
            mHandler.postDelayed(mHandlerTask, 100);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dbAdapter != null) {
            dbAdapter.close();
        }
        // Removes every pending post of the counter task so it stops after the screen is
        // destroyed.
        mHandler.removeCallbacks(mHandlerTask);
    }

    /*
    * init component
    * */
    private void init() {
        fab = findViewById(R.id.fab);
        waiterConnect_ImageView = findViewById(R.id.waiterConnect_ImageView);
        liveOrder_ImageView = findViewById(R.id.liveOrder_ImageView);
        generateBill_RelativeLayout = findViewById(R.id.generateBill_RelativeLayout);
        right_arrowImageView = findViewById(R.id.right_arrowImageView);
        myOrder_TextView = findViewById(R.id.myOrder_TextView);
        itemsNumberAdded_TextView = findViewById(R.id.itemsNumberAdded_TextView);
        vertical_RecyclerView = findViewById(R.id.vertical_RecyclerView);
    }

    /*
    * find out restaurant location
    * are these location are under 10000 km or not
    * */
    private void checkUnderLocationOrNot() {
        Firebase.setAndroidContext(this);
        // Reads the latitude and longitude children under the restaurant's location node.
        Firebase fireBase = new Firebase(Common.firebaseUrl + Preferences.readString(this, "res_name", " ") + "/location");

        fireBase.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String s) {
                Log.e("LocationRest: ", " / " + snapshot.getValue(String.class));
                // Each coordinate arrives in its own onChildAdded call, so each key is checked
                // separately and stored as it comes.
                if (snapshot.getKey().equalsIgnoreCase("latitude")) {
                    latRest = Double.valueOf(snapshot.getValue(String.class));
                }

                if (snapshot.getKey().equalsIgnoreCase("longitude")) {
                    longRest = Double.valueOf(snapshot.getValue(String.class));
                }

                if (latRest != null && longRest != null) {
                    // The customer's position comes from preferences as strings, defaulting to 0.0
                    // when none was saved.
                    Double custLat = Double.valueOf(Preferences.readString(getApplicationContext(), "lat", "0.0"));
                    Double custLong = Double.valueOf(Preferences.readString(getApplicationContext(), "lng", "0.0"));
                    Log.e("custLat: ", " / " + custLat);
                    Log.e("custLong: ", " / " + custLong);
                    Double distance = distance(custLat, custLong, latRest, longRest);
                    Log.e("distance: ", " / " + distance);
                    // The distance is in kilometres. A pass reveals the cart entry and sets the
                    // shared flag; a fail hides it and ends the screen through a dialog that
                    // cannot be cancelled.
                    if (distance < 10000) {
                        right_arrowImageView.setVisibility(View.VISIBLE);
                        myOrder_TextView.setVisibility(View.VISIBLE);
                        Common.isEnter = true;
                    } else {
                        right_arrowImageView.setVisibility(View.GONE);
                        myOrder_TextView.setVisibility(View.GONE);
                        final AlertDialog.Builder builder = new AlertDialog.Builder(Main_Menu_Screen.this);
                        builder.setCancelable(false);
                        builder.setTitle("Oops!");
                        builder.setMessage("This service is only available for dine-in/takeaway. Please check with the restaurant management");
                        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });
                        builder.show();
                    }
                }

            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String s) {

            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });


    }

    /*
    * get table number from firebase
    * */
    private void gettableNumber() {
        Firebase.setAndroidContext(this);
        // Each child under the tables node yields a table count, and each one opens its own prompt
        // dialog.
        Firebase fireBase = new Firebase(Common.firebaseUrl + Preferences.readString(this, "res_name", " ") + "/tables");

        fireBase.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String s) {
                String tableNumber = snapshot.getValue(String.class);
                Log.e("tableNumber: ", " / " + tableNumber);
                ShowPopUpBoxForTableNumberInput(tableNumber);
            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String s) {

            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });
    }

    /*
    * ask customer to enter the table number
    * */
    private void ShowPopUpBoxForTableNumberInput(final String tableCount) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Main_Menu_Screen.this);
        builder.setCancelable(false);

        LayoutInflater layoutInflater = getLayoutInflater();
        final View dialogView = layoutInflater
                .inflate(R.layout.add_tablenumber, null);
        builder.setView(dialogView);

        final AlertDialog dialog = builder.create();

        Button addTable_Button = dialogView.findViewById(R.id.addTable_Button);
        final EditText tableName_EditText = dialogView.findViewById(R.id.tableName_EditText);


        addTable_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(tableName_EditText.getText().toString())) {
                    if (!TextUtils.isEmpty(tableCount)) {
                        int tableNumberEnter = Integer.valueOf(String.valueOf(tableName_EditText.getText()));
                        int totalTableNumber = Integer.valueOf(tableCount);
                        if (tableNumberEnter < totalTableNumber) {
                            // The accepted number is stored as "table_no", which the waiter call
                            // and the onCreate check read.
                            Preferences.writeString(Main_Menu_Screen.this, "table_no", tableName_EditText.getText().toString());
                            dialog.dismiss();
                            Toast.makeText(Main_Menu_Screen.this, "Thanks!", Toast.LENGTH_SHORT).show();
                        } else {
                            tableName_EditText.setText("");
                            tableName_EditText.setError("Please enter the correct table number");
                        }
                    }
                } else {
                    tableName_EditText.setError("Please enter the correct table number");
                }

            }
        });

        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Asks for confirmation; on Yes, exit is blocked while any order has status "0" or "1",
        // otherwise the session is wiped.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage("Are you sure you want to exit ???").setCancelable(
                false);
        alert.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        DBAdapter dbAdapter = new DBAdapter(
                                getApplicationContext());
                        ArrayList<Orders_Model> list = dbAdapter
                                .getALlCustomerOrdersData();

                        if (list.size() > 0) {
                            boolean canExit = true;
                            for (int i = 0; i < list.size(); i++) {
                                Log.e("list: ", " / " + list.get(i).getOrder_status());
                                // One order with status "0" or "1" is enough to forbid exit, e.g.
                                // statuses "2", "1", "2" block it.
                                if (list.get(i).getOrder_status().equalsIgnoreCase("0") ||
                                        list.get(i).getOrder_status().equalsIgnoreCase("1")) {
                                    canExit = false;
                                }
                            }

                            if (canExit == false) {
                                Toast.makeText(Main_Menu_Screen.this, "Please complete your order first", Toast.LENGTH_SHORT).show();
                            } else {
                                DBAdapter dbAdapter1 = new DBAdapter(Main_Menu_Screen.this);
                                // Deletes the local subcategory and order tables so the next
                                // session starts with an empty cart.
                                dbAdapter1.AllDeleteSubCategoryData();
                                dbAdapter1.AllDeleteCustomerOrdersData();

                                // Session preferences are overwritten with a single space rather
                                // than removed.
                                Preferences.writeString(getApplicationContext(), "order", " ");
                                Preferences.writeString(getApplicationContext(), "res_name", " ");
                                Preferences.writeString(getApplicationContext(), "table_no", " ");

                                // Closes this activity and every activity below it in the task.
                                finishAffinity();
                            }

                        } else {
                            // With no orders at all the same wipe runs straight away.
                            DBAdapter dbAdapter1 = new DBAdapter(Main_Menu_Screen.this);
                            dbAdapter1.AllDeleteSubCategoryData();
                            dbAdapter1.AllDeleteCustomerOrdersData();

                            Preferences.writeString(getApplicationContext(), "order", " ");
                            Preferences.writeString(getApplicationContext(), "res_name", " ");
                            Preferences.writeString(getApplicationContext(), "table_no", " ");

                            finishAffinity();
                        }

                    }
                });
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Both the arrow and the "my order" text open the cart; the other views each open their
        // own screen or send the waiter call.
        switch (v.getId()) {

            case R.id.right_arrowImageView:
            case R.id.myOrder_TextView:
                startActivity(new Intent(this, MyCart_Activity.class));
                break;
            case R.id.waiterConnect_ImageView:
                ShowNotificationToRestaurant();
                break;
            case R.id.liveOrder_ImageView:
                startActivity(new Intent(this, LiveOrders_Activity.class));
                break;
            case R.id.generateBill_RelativeLayout:
                startActivity(new Intent(this, BillGenerate_Activity.class));
                break;
        }
    }

    /**
     * Sends the waiter call to the restaurant
     */
    private void ShowNotificationToRestaurant() {
        // Sends a notification titled "Call for Waiter" whose body names the stored table number.
        // The string "3" is passed as the type argument, the restaurant's key comes from getFCMID,
        // and "pno" is passed as the last argument.
        FCM_Notification_Send.pushNotification(
                Main_Menu_Screen.this,
                "Call for Waiter",
                "Waiter is required at table no." + Preferences.readString(getApplicationContext(), "table_no", " ") + ", please assist the customer ASAP!",
                String.valueOf(3),
                Preferences.readString(getApplicationContext(),"restFCM",""), Preferences.readString(getApplicationContext(), "pno",  " "));
        // The toast shows as soon as the send call returns; nothing here checks its outcome.
        Toast.makeText(this, "Waiter on the way!", Toast.LENGTH_LONG).show();
    }

    /**
     * Method for fetch all data from firebase
     */
    private void getAllDataFromFireBase() {
        dublicateMainCategory = new ArrayList<>();
        dublicateMainCategory.clear();

        mainCategoryArray = new ArrayList<>();
        mainCategoryArray.clear();

        allDataMenu_modelArrayList = new ArrayList<>();
        // The spinner is dismissed by whichever listener reports first, or on cancel.
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Loading");
        progressDialog.setMessage("Please Wait...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        Firebase.setAndroidContext(this);

        String resName = Preferences.readString(getApplicationContext(), "res_name", " ");
        Firebase fireBase = new Firebase(Common.firebaseUrl + resName + "/menu/");

        count = 0;
        fireBase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                progressDialog.dismiss();
                // Child count includes "major_categories", which the child listener skips;
                // checkData allows for that by subtracting one.
                count = (int) snapshot.getChildrenCount();
                Log.e("count : ", " / " + count);
                checkData();
            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });

        fireBase.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String s) {
                progressDialog.dismiss();

                // The "major_categories" child is not a category of items, so it is not turned
                // into a list section.
                if (!snapshot.getKey().equalsIgnoreCase("major_categories")) {
                    setDataOnModelAndListing(snapshot.getValue(), snapshot.getKey());
                }
            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String s) {

            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Method for set data on model and ArrayList
     * @param value
     */
    private void setDataOnModelAndListing(Object value, String key) {
        AllDataMenu_Model allDataMenu_model = new AllDataMenu_Model();
        allDataMenu_model.setMainCategoryName(key);

        ArrayList<SubCategory_Model> list = new ArrayList<>();
        list.clear();

        // The category value is read as a map from child key to the item's delimited string.
        HashMap<String, String> map = (HashMap) value;
        for (String childKey : map.keySet()) {
            String parse = map.get(childKey);

            SubCategory_Model subCategory_model = new SubCategory_Model();

            String[] result = parse.split("_acb@#@xzy_");

            // Items are kept only when there are at least six fields and the sixth is "true"; all
            // other items are left out of both the list and the database.
            if (result.length > 5 && (!TextUtils.isEmpty(result[5]) && result[5].equalsIgnoreCase("true"))) {
                /**
                 * Here we are setting value on model class and add in the category
                 */
                subCategory_model.setCategory(key);
                subCategory_model.setSubcategory(result[0]);
                subCategory_model.setCategoryType(result[1]);
                subCategory_model.setPrice(result[2]);
                subCategory_model.setOfferPrice(result[3]);

                if (!TextUtils.isEmpty(result[5])) {
                    // Active is false only when the fifth field is "false"; any other text counts
                    // as active.
                    if (result[4].equalsIgnoreCase("false")) {
                        subCategory_model.setActive(false);
                    } else {
                        subCategory_model.setActive(true);
                    }
                }

                if (!TextUtils.isEmpty(result[4])) {
                    if (result[5].equalsIgnoreCase("false")) {
                        subCategory_model.setChefSpecial(false);
                    } else {
                        subCategory_model.setChefSpecial(true);
                    }
                }

                // Item info is read when there are seven or eight fields, and tags only when there
                // are eight.
                if (result.length >= 7) {
                    subCategory_model.setItemInfo(result[6]);
                }

                if (result.length == 8) {
                    subCategory_model.setMultiTags(result[7]);
                }

                subCategory_model.setQuantity(0);
                // An existing row is matched by item name: its details are refreshed and its
                // stored quantity is copied back, so cart amounts survive a menu reload.
                if (dbAdapter.getSubCategoryAvlBySubcategory(result[0])) {
                    dbAdapter.updateSubCategoryBySubCategory_name(
                            result[0], key,
                            result[2],
                            result[1],
                            subCategory_model.getOfferPrice(),
                            String.valueOf(subCategory_model.isActive()),
                            String.valueOf(subCategory_model.isChefSpecial()),
                            subCategory_model.getItemInfo(),
                            subCategory_model.getMultiTags());

                    int qty = dbAdapter.SubCategoryDataAccordingToSubcategory(result[0]);
                    subCategory_model.setQuantity(qty);
                } else {
                    // New items are inserted with quantity "0", matching the model's starting
                    // quantity.
                    dbAdapter.addSubCategoryData(result[0],
                            key,
                            result[2],
                            String.valueOf(0),
                            result[1],
                            subCategory_model.getOfferPrice(),
                            String.valueOf(subCategory_model.isActive()),
                            String.valueOf(subCategory_model.isChefSpecial()),
                            subCategory_model.getItemInfo(),
                            subCategory_model.getMultiTags());
                }

                list.add(subCategory_model);
            }
        }

        allDataMenu_model.setSubCategory_models(list);
        // Full name and label are appended in step, keeping the two popup lists index-aligned.
        dublicateMainCategory.add(allDataMenu_model.getMainCategoryName());
        // Long names are cut for the popup, e.g. "Chinese Starters" with 5 items becomes "Chinese
        // Star.. (5)".
        if (allDataMenu_model.getMainCategoryName().length() > 12) {
            String name = allDataMenu_model.getMainCategoryName().substring(0, 12) + "..";
            mainCategoryArray.add(name + " (" + allDataMenu_model.getSubCategory_models().size() + ")");
        } else {
            String name = allDataMenu_model.getMainCategoryName();
            mainCategoryArray.add(name + " (" + allDataMenu_model.getSubCategory_models().size() + ")");
        }

        allDataMenu_modelArrayList.add(allDataMenu_model);
        // Sorting uses the model's own ordering, so list positions can differ from the popup's
        // arrival order.
        Collections.sort(allDataMenu_modelArrayList);

        // Called per category because this may be the last one the value listener is waiting for.
        checkData();
    }


    /**
     * For check data all data are added or in process
     */
    private void checkData() {
        if (count - 1 == allDataMenu_modelArrayList.size()) {
            VerticalListViewAllMenuData verticalListViewAllMenuData = new VerticalListViewAllMenuData(this, allDataMenu_modelArrayList);
            SnappingLinearLayoutManager verticalLinearLayoutManager = new SnappingLinearLayoutManager(Main_Menu_Screen.this,
                    LinearLayoutManager.VERTICAL, false);
            vertical_RecyclerView.setLayoutManager(verticalLinearLayoutManager);
            vertical_RecyclerView.setAdapter(verticalListViewAllMenuData);
        }
    }


    /**
     * For open popUp window when user touch on floating button
     *
     * @param fab
     */
    private void OpenPopUpWindow(FloatingActionButton fab) {
        // Nothing opens until at least one category has loaded, since the labels would be empty.
        if (allDataMenu_modelArrayList != null && allDataMenu_modelArrayList.size() > 0) {
            LayoutInflater layoutInflater
                    = (LayoutInflater) getBaseContext()
                    .getSystemService(LAYOUT_INFLATER_SERVICE);
            View popupView = layoutInflater.inflate(R.layout.maincategory_list, null);

            // Fixed size of 500 by 800 pixels; the x offset below relies on this width.
            popupWindow = new PopupWindow(
                    popupView,
                    500,
                    800);

            // A background is set together with outside touch, so a tap outside closes the popup.
            popupWindow.setBackgroundDrawable(new ColorDrawable());
            popupWindow.setOutsideTouchable(true);

            ListView mainCategory_ListView = popupView.findViewById(R.id.mainCategory_ListView);
            ArrayAdapter<String> floatingButton_arrayAdapter = new ArrayAdapter<>(getApplicationContext(),
                    R.layout.floatingbutton_singlelist,
                    mainCategoryArray);
            mainCategory_ListView.setAdapter(floatingButton_arrayAdapter);

            mainCategory_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Looks up the full name by position, then finds that category's index in the
                    // sorted list, since the two orders differ.
                    String mainCategoryName = dublicateMainCategory.get(position);

                    for (int i = 0; i < allDataMenu_modelArrayList.size(); i++) {
                        if (mainCategoryName.trim().equalsIgnoreCase(allDataMenu_modelArrayList.get(i).getMainCategoryName().trim())) {
                            final int finalI = i;
                            // The scroll is posted so it runs on the next pass of the
                            // RecyclerView's message queue.
                            vertical_RecyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    vertical_RecyclerView.smoothScrollToPosition(finalI);
                                }
                            });

                        }
                    }

                    popupWindow.dismiss();
                }
            });

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // A negative x offset aligns the popup's right edge with the fab's, e.g. fab width
                // 150 and popup width 500 give -350.
                popupWindow.showAsDropDown(fab, fab.getWidth() - popupWindow.getWidth(), 0);
            } else {
                popupWindow.showAtLocation(fab, Gravity.END, 0, 0);
            }
        }
    }


    /**
     * For find out the distance in kilometres between two points
     * given by latitude and longitude
     *
     * @param lat1
     * @param lon1
     * @param lat2
     * @param lon2
     * @return
     */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;
        dist = dist * 1.609344;

        return (dist);
    }

    /**
     * This function converts decimal degrees to radians
     *
     * @param deg
     * @return
     */
    private static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    /**
     * This function converts radians to decimal degrees
     *
     * @param rad
     * @return
     */
    private static double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    /**
     * Listens to the restaurant's FCM_KEY node and stores each non-empty child value as "restFCM",
     * which the waiter call sends to. The listener is kept in fcmListener so onPause can detach
     * it. An empty value keeps the previous key and shows an error toast.
     */
    private void getFCMID() {
        String resName = Preferences.readString(this, "res_name", " ");
        fcmReference = new Firebase(Common.firebaseUrl + resName + "/FCM_KEY");

        fcmListener = fcmReference.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot snapshot, String s) {

                Log.e("Restaurent_FCMKEY: ", " / " + snapshot.getValue(String.class));
                if (!TextUtils.isEmpty(snapshot.getValue(String.class))) {
                    Preferences.writeString(Main_Menu_Screen.this, "restFCM", snapshot.getValue(String.class));
                } else {
                    Toast.makeText(Main_Menu_Screen.this, "Something went wrong please contact to restaurant Manager", Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onChildChanged(DataSnapshot snapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot snapshot, String s) {

            }

            @Override
            public void onCancelled(FirebaseError firebaseError) {

            }
        });
    }
}
