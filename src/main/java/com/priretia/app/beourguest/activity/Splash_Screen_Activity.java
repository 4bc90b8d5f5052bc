/*
 * Decides the first screen at start-up from the saved "status" preference. When it is 1, the
 * activity clears the subcategory table and opens `Main_Menu_Screen` if any customer orders exist
 * locally, or `UserProfileActivity` if none do, then closes itself. Any other value keeps the
 * splash layout up for five seconds on a background thread before opening `SignIn_Activity`.
 */
package com.priretia.app.beourguest.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;

import com.priretia.app.beourguest.R;
import com.priretia.app.beourguest.database.DBAdapter;
import com.priretia.app.beourguest.model.Orders_Model;
import com.priretia.app.beourguest.util.Preferences;

import java.util.ArrayList;

public class Splash_Screen_Activity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash_screen);

        int status = Preferences.readInteger(getApplicationContext(), "status", 0);
        Log.e("Status: ", " / " + status);

        // If anything in this branch throws, the exception is only logged and the splash screen
        // stays open.
        if (status == 1) {
            try {

                DBAdapter dbAdapter = new DBAdapter(this);
                dbAdapter.AllDeleteSubCategoryData();

                Intent intent;

                // Existing local orders decide between the menu screen and the profile screen.
                ArrayList<Orders_Model> orders_modelArrayList = dbAdapter.getALlCustomerOrdersData();
                if (orders_modelArrayList.size() > 0) {
                    intent = new Intent(this, Main_Menu_Screen.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    intent = new Intent(this, UserProfileActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }

                startActivity(intent);
                finish();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Sleeping on a separate thread keeps the UI thread free while the splash
                        // is shown.
                        Thread.sleep(5000);
                        startActivity(new Intent(Splash_Screen_Activity.this, SignIn_Activity.class));
                        finish();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }
}
