/*
 * Robolectric tests that drive the sign-in, sign-up and home screens through real clicks. They
 * check the results in the preferences file and in the next activity the application was asked to
 * start. setup() runs each activity to the resumed state, so onResume effects such as isFinish are
 * visible. started() peeks at the next started activity without consuming it, so two checks in a
 * row can see the same one.
 */
package com.priretia.app.beourguest;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.priretia.app.beourguest.activity.SignIn_Activity;
import com.priretia.app.beourguest.activity.UserProfileActivity;
import com.priretia.app.beourguest.fragment.BarCodeScanner_Fragment;
import com.priretia.app.beourguest.fragment.OrdersHistoryListFragment;
import com.priretia.app.beourguest.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign in, sign up on the first scan visit, and the home screen. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.startStandIns();
        // Robolectric gives each test a fresh application, so preferences read through app do not
        // carry over between tests.
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void signInStoresThePhoneNumberThenOpensHome() {
        SignIn_Activity signIn = Robolectric.buildActivity(SignIn_Activity.class).setup().get();
        ((EditText) signIn.findViewById(R.id.phoneNumber_EditText)).setText("9876543210");
        signIn.findViewById(R.id.signIn_Button).performClick();
        // Both keys must hold the same number, because sign-in writes them from one trimmed value.
        assertEquals("9876543210", Preferences.readString(app, "pno", ""));
        assertEquals("9876543210", Preferences.readString(app, "userName", ""));
        assertEquals(UserProfileActivity.class.getName(), started());
        assertTrue(signIn.isFinishing());
    }

    @Test
    public void emptyOrShortPhoneNumberShowsAnErrorAndStays() {
        SignIn_Activity signIn = Robolectric.buildActivity(SignIn_Activity.class).setup().get();
        EditText phone = signIn.findViewById(R.id.phoneNumber_EditText);
        // "" has length 0 and "98765" has length 5, both under the 10-character minimum.
        for (String number : new String[]{"", "98765"}) {
            phone.setText(number);
            // Clearing the error first means the assertion sees the error set by this click, not
            // one left by the previous pass.
            phone.setError(null);
            signIn.findViewById(R.id.signIn_Button).performClick();
            assertEquals("Please enter a valid phone number", String.valueOf(phone.getError()));
        }
        // Nothing was written, so the read falls back to its default "", and no activity was
        // started.
        assertEquals("", Preferences.readString(app, "pno", ""));
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void firstScanVisitSignsUpThenReturnsHome() {
        // No "status" is stored in this test, and building home is expected to open sign-up,
        // finish home and store "status" as 1.
        UserProfileActivity home = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        assertEquals(signup.class.getName(), started());
        assertTrue(home.isFinishing());
        assertEquals(1, Preferences.readInteger(app, "status", 0));

        signup signUp = Robolectric.buildActivity(signup.class).setup().get();
        EditText name = signUp.findViewById(R.id.name_EditText);
        // A click with an empty name sets the error. The next started activity is still signup,
        // since the earlier peek did not consume it.
        signUp.findViewById(R.id.signUp_Button).performClick();
        assertEquals("Please enter your name", String.valueOf(name.getError()));
        assertEquals(signup.class.getName(), started());

        // With a valid name, the three strings and new_user are stored, and home becomes the next
        // started activity.
        name.setText("Asha");
        ((EditText) signUp.findViewById(R.id.email_EditText)).setText("asha@example.com");
        signUp.findViewById(R.id.signUp_Button).performClick();
        assertEquals("Asha", Preferences.readString(app, "name", ""));
        assertEquals("Asha", Preferences.readString(app, "userNameString", ""));
        assertEquals("asha@example.com", Preferences.readString(app, "userEmail", ""));
        assertEquals(1, Preferences.readInteger(app, "new_user", 0));
        assertEquals(UserProfileActivity.class.getName(), started());
    }

    @Test
    public void homeSwitchesScannerAndHistoryAndStoresLastLocation() {
        // With "status" at 1, home is expected to stay open, as the closing isFinishing check
        // shows.
        Preferences.writeInteger(app, "status", 1);
        // Granting both permissions up front means no request is made and storeLastLocation reads
        // the fix during onCreate.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(12.5);
        fix.setLongitude(77.25);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // isFinish is static and survives between tests, so it is reset here to prove that this
        // run's onResume sets it.
        UserProfileActivity.isFinish = false;

        UserProfileActivity home = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        assertTrue(UserProfileActivity.isFinish);
        // The doubles come back as text, so 12.5 and 77.25 read as "12.5" and "77.25".
        assertEquals("12.5", Preferences.readString(app, "lat", ""));
        assertEquals("77.25", Preferences.readString(app, "lng", ""));
        assertTrue(fragment(home) instanceof BarCodeScanner_Fragment);

        ListView navigation = home.findViewById(R.id.navigation_ListView);
        assertEquals(2, navigation.getCount());
        assertEquals("Order history", ((TextView) navigation.getAdapter().getView(1, null, navigation)
                .findViewById(R.id.textView)).getText().toString());
        // Each item click commits a replace transaction, which only runs once
        // executePendingTransactions is called.
        shadowOf(navigation).performItemClick(1);
        home.getSupportFragmentManager().executePendingTransactions();
        assertTrue(fragment(home) instanceof OrdersHistoryListFragment);
        shadowOf(navigation).performItemClick(0);
        home.getSupportFragmentManager().executePendingTransactions();
        assertTrue(fragment(home) instanceof BarCodeScanner_Fragment);
        assertFalse(home.isFinishing());
    }

    private static Object fragment(UserProfileActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private String started() {
        return shadowOf(app).peekNextStartedActivity().getComponent().getClassName();
    }
}
