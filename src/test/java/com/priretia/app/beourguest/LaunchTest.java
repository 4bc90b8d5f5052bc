/*
 * Checks where the splash screen sends the user. With no saved "status", nothing starts for the
 * first four seconds, and then sign-in opens. With status 1, the stored menu rows are deleted at
 * launch. The profile screen then opens when no customer orders are stored, and the main menu
 * opens once an order exists. The started() helper peeks at the next started intent without
 * consuming it.
 */
package com.priretia.app.beourguest;

import android.content.Intent;

import com.priretia.app.beourguest.activity.Main_Menu_Screen;
import com.priretia.app.beourguest.activity.SignIn_Activity;
import com.priretia.app.beourguest.activity.Splash_Screen_Activity;
import com.priretia.app.beourguest.activity.UserProfileActivity;
import com.priretia.app.beourguest.database.DBAdapter;
import com.priretia.app.beourguest.util.Preferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The splash screen decides where the app starts. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void firstLaunchWaitsFiveSecondsThenSignsIn() throws Exception {
        Robolectric.buildActivity(Splash_Screen_Activity.class).setup();
        // After four seconds nothing may have started yet; the await then covers the rest of the
        // delay.
        Thread.sleep(4000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        TestSupport.await("sign-in screen", () -> started() != null);
        assertEquals(SignIn_Activity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void signedInLaunchClearsMenuRowsAndGoesToMenuOrHome() throws Exception {
        Preferences.writeInteger(RuntimeEnvironment.getApplication(), "status", 1);
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
        // A menu row stored before launch; the signed-in launch must remove it, as checked below.
        db.addSubCategoryData("Soup", "Starters", "90", "2", "Veg", "80", "true", "true", "", "");
        Robolectric.buildActivity(Splash_Screen_Activity.class).setup();
        assertEquals(UserProfileActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(0, db.getALlSubCategoryData().size());

        // One stored customer order changes the signed-in destination from the profile screen to
        // the main menu.
        db.addOrderByCustomer("1-1-2026", "10:0:0", "1", "Soup", "Starters", "90", "1", "Veg", "0", "NON-PAID");
        Robolectric.buildActivity(Splash_Screen_Activity.class).setup();
        assertEquals(Main_Menu_Screen.class.getName(), started().getComponent().getClassName());
    }

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
    }
}
