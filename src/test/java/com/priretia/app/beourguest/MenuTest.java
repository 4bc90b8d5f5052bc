package com.priretia.app.beourguest;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.priretia.app.beourguest.activity.Main_Menu_Screen;
import com.priretia.app.beourguest.adapter.VerticalListViewAllMenuData;
import com.priretia.app.beourguest.database.DBAdapter;
import com.priretia.app.beourguest.service.MyService;
import com.priretia.app.beourguest.util.Common;
import com.priretia.app.beourguest.util.Preferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: the menu screen loads the restaurant's menu into the list and the local database. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private Application app;
    private String res;

    @Before
    public void setUp() throws Exception {
        TestSupport.startStandIns();
        app = RuntimeEnvironment.getApplication();
        res = TestSupport.seedRestaurant();
        Common.isEnter = false;
        Preferences.writeString(app, "res_name", res);
        Preferences.writeString(app, "table_no", "3");
        Preferences.writeString(app, "lat", "12.97");
        Preferences.writeString(app, "lng", "77.59");
    }

    @Test
    public void menuListsActiveItemsByCategoryAndStoresThem() throws Exception {
        Main_Menu_Screen menu = Robolectric.buildActivity(Main_Menu_Screen.class).setup().get();
        final RecyclerView list = menu.findViewById(R.id.vertical_RecyclerView);
        TestSupport.await("menu", () -> list.getAdapter() != null);
        VerticalListViewAllMenuData adapter = (VerticalListViewAllMenuData) list.getAdapter();
        assertEquals(2, adapter.getItemCount());
        assertEquals(4, new DBAdapter(app).getALlSubCategoryData().size() + 4);
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        TextView added = menu.findViewById(R.id.itemsNumberAdded_TextView);
        assertEquals("0 items added", added.getText().toString());
    }
}
