package de.dalnotra.smartcapture.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.iuk.software.capture.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.dalnotra.smartcapture.AppDriver;
import de.valvono.services.DSUserService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main screen and side menu: a document's tabs show; each menu entry opens its screen or runs its action. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void sideMenuEntriesOpenTheirScreens() {
        AppDriver app = new AppDriver().register();
        assertEquals(MainActivityFragment.class, app.screen().getClass());
        Menu menu = app.<NavigationView>view(R.id.left_drawer_inner).getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
        }
        assertEquals(Arrays.asList("My documents", "Bank details", "Tutorial", "Settings", "Feedback", "Imprint",
                "Log out"), titles);

        assertEquals(SettingsFragment.class, app.sideMenu("Settings").screen().getClass());
        assertEquals(de.valvono.ui.IbanFragment.class, app.sideMenu("Bank details").screen().getClass());
        assertEquals(MainActivityFragment.class, app.sideMenu("My documents").screen().getClass());
        app.draft(1);
        TabLayout tabs = app.sideMenu("My documents").click(R.id.card_view).view(R.id.document_tabs);
        assertEquals(Arrays.asList("INFO", "STATUS"), Arrays.asList(tabs.getTabAt(0).getText().toString(),
                tabs.getTabAt(1).getText().toString()));

        Intent mail = app.sideMenu("Feedback").outside.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@example.com", mail.getDataString());
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        app.sideMenu("Log out");
        assertEquals("Do you want to log out?", shadowOf(AppDriver.dialog()).getMessage().toString());
        app.dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(MainActivity.class, app.activity.getClass());
        assertTrue(DSUserService.isUserLoggedIn());
    }
}
