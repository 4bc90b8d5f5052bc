/*
 * Builds a two-row navigation list whose clicks replace the content of fragment_container: row 0
 * with a new scanner, any other row with a new history list. On creation it asks for camera and
 * fine-location permission if either is missing, then tries to store the last known location. The
 * permission callback stores it again, since the first try returns early while permission is still
 * missing. The scanner is added only on a fresh start, because after recreation the fragment
 * manager restores the fragment that was shown.
 */
package com.priretia.app.beourguest.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.priretia.app.beourguest.R;
import com.priretia.app.beourguest.adapter.CustomAdapterForNavigation;
import com.priretia.app.beourguest.fragment.BarCodeScanner_Fragment;
import com.priretia.app.beourguest.fragment.OrdersHistoryListFragment;
import com.priretia.app.beourguest.model.ItemObject;
import com.priretia.app.beourguest.util.Preferences;

import java.util.ArrayList;

/**
 * Home screen: a navigation list that swaps the QR scanner and the order history, with the scanner
 * shown first. It also stores the customer's last known location for the menu's distance check.
 */
public class UserProfileActivity extends AppCompatActivity {
    /**
     * True while the home screen is shown; the scanner starts one restaurant lookup and clears it.
     */
    public static boolean isFinish;
    /**
     * Both permissions are asked for together whenever either one is missing. The callback does
     * not check request code 1.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION};
    private ListView navigation_ListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        navigation_ListView = findViewById(R.id.navigation_ListView);

        ArrayList<ItemObject> itemObjects = new ArrayList<>();
        itemObjects.add(new ItemObject("Scan QR code", R.drawable.ic_nav_scan));
        itemObjects.add(new ItemObject("Order history", R.drawable.ic_nav_history));
        // Row order here decides the click mapping below: position 0 is the scanner and every
        // other position is the history.
        navigation_ListView.setAdapter(new CustomAdapterForNavigation(this, itemObjects));
        navigation_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showFragment(position == 0 ? new BarCodeScanner_Fragment() : new OrdersHistoryListFragment());
            }
        });

        // The loop stops at the first missing permission, so each creation makes at most one
        // request.
        for (String permission : PERMISSIONS) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
                break;
            }
        }
        // requestPermissions does not block, so on a first run this call usually finds fine
        // location still denied and writes nothing.
        storeLastLocation();

        if (savedInstanceState == null) {
            showFragment(new BarCodeScanner_Fragment());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from another screen, so the scanner may start
        // a new lookup each time the home screen comes back.
        isFinish = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs whatever the user chose; storeLastLocation returns at once if fine location is
        // still denied.
        storeLastLocation();
    }

    private void showFragment(Fragment fragment) {
        // replace removes whatever fragment the container holds, so only one of the two screens
        // exists at a time. commit() is asynchronous.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    /**
     * Stores the last known fix, GPS first, then network, as the strings "lat" and "lng".
     */
    private void storeLastLocation() {
        // Only fine location is checked. Without it nothing is written, and any earlier "lat" and
        // "lng" stay as they were.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The first provider with a cached fix wins; if neither has one, nothing is stored.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                // Stored as text, so a latitude of 12.5 becomes "12.5" and readers must parse it
                // back.
                Preferences.writeString(getApplicationContext(), "lat", String.valueOf(location.getLatitude()));
                Preferences.writeString(getApplicationContext(), "lng", String.valueOf(location.getLongitude()));
                return;
            }
        }
    }
}
