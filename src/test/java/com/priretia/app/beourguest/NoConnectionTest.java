/*
 * Checks under Robolectric that the menu and cart screens finish and hand over to the nonet screen
 * when the shadow connectivity service reports no active network. It also checks that nonet's
 * retry button does nothing while offline, but once a connected Wi-Fi network is set, retry
 * finishes nonet and starts the splash screen.
 */
package com.priretia.app.beourguest;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.priretia.app.beourguest.activity.Main_Menu_Screen;
import com.priretia.app.beourguest.activity.MyCart_Activity;
import com.priretia.app.beourguest.activity.Splash_Screen_Activity;
import com.priretia.app.beourguest.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Without a connection the menu and the cart give way to the no-connection screen. */
@RunWith(RobolectricTestRunner.class)
public class NoConnectionTest {
    private Application app;
    private ConnectivityManager connectivity;

    @Before
    public void setUp() throws Exception {
        TestSupport.startStandIns();
        app = RuntimeEnvironment.getApplication();
        connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A fresh copy of the sample restaurant with table 2, the same two preferences that a
        // successful scan writes.
        Preferences.writeString(app, "res_name", TestSupport.seedRestaurant());
        Preferences.writeString(app, "table_no", "2");
    }

    @Test
    public void menuAndCartCloseToNoConnectionThenRetryReturnsToTheApp() {
        // A null active network is how the shadow connectivity service reports being offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        for (Class<? extends Activity> screen : new Class[]{Main_Menu_Screen.class, MyCart_Activity.class}) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            assertTrue(activity.isFinishing());
            // getNextStartedActivity removes the intent it returns, so the second pass checks only
            // the intent that the cart started.
            assertEquals(nonet.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }

        nonet noConnection = Robolectric.buildActivity(nonet.class).setup().get();
        noConnection.findViewById(R.id.retry_Button).performClick();
        assertFalse(noConnection.isFinishing());
        // While offline, retry must neither close the screen nor start another one.
        assertNull(shadowOf(app).getNextStartedActivity());

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        noConnection.findViewById(R.id.retry_Button).performClick();
        assertTrue(noConnection.isFinishing());
        assertEquals(Splash_Screen_Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
