package com.priretia.app.beourguest;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;
import com.priretia.app.beourguest.activity.Main_Menu_Screen;
import com.priretia.app.beourguest.activity.UserProfileActivity;
import com.priretia.app.beourguest.fragment.BarCodeScanner_Fragment;
import com.priretia.app.beourguest.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen's scanner reads the table's QR code and opens the restaurant's menu. */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
    private Application app;
    private UserProfileActivity home;

    @Before
    public void setUp() throws Exception {
        TestSupport.startStandIns();
        app = RuntimeEnvironment.getApplication();
        Preferences.writeInteger(app, "status", 1);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        home = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
    }

    @Test
    public void scanningAnOpenRestaurantsCodeOpensItsMenu() throws Exception {
        String res = TestSupport.seedRestaurant();
        scan("bog_#_" + res + "_#_7");
        TestSupport.await("menu screen", () -> started() != null);
        assertEquals(Main_Menu_Screen.class.getName(), started().getComponent().getClassName());
        assertEquals(res, Preferences.readString(app, "res_name", null));
        assertEquals("7", Preferences.readString(app, "table_no", null));
        assertEquals("demo-diner-device-key", Preferences.readString(app, "restFCM", null));
    }

    @Test
    public void scanningAClosedRestaurantsCodeShowsItIsClosed() throws Exception {
        String res = TestSupport.seedRestaurant();
        TestSupport.put(res + "/timing", "{\"open\":\"00:00\",\"close\":\"00:00\"}");
        scan("bog_#_" + res + "_#_2");
        TestSupport.await("closed alert", () -> closedAlert() != null);
        assertNull(started());
        assertNull(Preferences.readString(app, "restFCM", null));
    }

    @Test
    public void codesNotOursOrNotARestaurantKeyStayOnTheScanner() throws Exception {
        String res = TestSupport.seedRestaurant();
        // Served like a restaurant, so a missing key check would open it.
        TestSupport.put(res + "/x", TestSupport.get(res));
        String[] codes = {"xyz_#_" + res + "_#_1", "BOG_#_" + res + "_#_1", "bog_#_" + res + "/x_#_1",
                "bog_#_" + res + ".x_#_1", "bog_#_a$b_#_1", "bog_#_a#b_#_1", "bog_#_a[b_#_1", "bog_#_a]b_#_1",
                "bog_#_a\u0001b_#_1"};
        for (String code : codes) {
            scan(code);
            EditText shown = home.findViewById(R.id.CodeNumber_EditText);
            TestSupport.await("code shown: " + code, () -> code.equals(shown.getText().toString()));
            TestSupport.settle();
            assertNull(code, started());
            assertNull(code, Preferences.readString(app, "res_name", null));
            assertNull(code, Preferences.readString(app, "table_no", null));
        }
    }

    @Test
    public void openOnlyStrictlyBetweenOpeningAndClosingAlsoPastMidnight() throws Exception {
        assertFalse(BarCodeScanner_Fragment.isTimeWith_in_Interval("00:00", "23:59"));
        assertFalse(BarCodeScanner_Fragment.isTimeWith_in_Interval("late", "00:00"));
        while (true) {
            int minute = minuteOfDay();
            if (minute == 0 || minute == 1439) {
                Thread.sleep(1000);
                continue;
            }
            boolean inside = BarCodeScanner_Fragment.isTimeWith_in_Interval(hhmm(1), hhmm(-1));
            boolean atClosing = BarCodeScanner_Fragment.isTimeWith_in_Interval(hhmm(0), hhmm(-1));
            boolean atOpening = BarCodeScanner_Fragment.isTimeWith_in_Interval(hhmm(1), hhmm(0));
            boolean overnight = BarCodeScanner_Fragment.isTimeWith_in_Interval(hhmm(-2), hhmm(-1));
            boolean overnightBeforeOpening = BarCodeScanner_Fragment.isTimeWith_in_Interval(hhmm(-1), hhmm(1));
            if (minute == minuteOfDay()) {
                assertTrue(inside);
                assertFalse(atClosing);
                assertFalse(atOpening);
                assertTrue(overnight);
                assertFalse(overnightBeforeOpening);
                return;
            }
        }
    }

    /** Points the camera stand-in at a QR picture of the code and starts the scanner's camera. */
    private void scan(String code) throws Exception {
        File file = File.createTempFile("code", ".png");
        file.deleteOnExit();
        Path picture = file.toPath();
        MatrixToImageWriter.writeToPath(new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 300, 300), "png", picture);
        System.setProperty("camera.picture", picture.toString());
        SurfaceView camera = home.findViewById(R.id.camera_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(camera).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    private Dialog closedAlert() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && message != null && message.getText().toString().startsWith("The restaurant is closed")) {
                return dialog;
            }
        }
        return null;
    }

    private Intent started() {
        return shadowOf(app).peekNextStartedActivity();
    }

    private static int minuteOfDay() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
    }

    private static String hhmm(int minutesFromNow) {
        return new SimpleDateFormat("HH:mm").format(new Date(System.currentTimeMillis() + minutesFromNow * 60000L));
    }
}
