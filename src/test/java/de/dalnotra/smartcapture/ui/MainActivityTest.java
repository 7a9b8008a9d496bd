/*
 * Checks the side menu of a registered user's main screen. It has seven entries in a fixed order,
 * each with an icon. Feedback wraps a mail intent in the intent it sends out of the app. The
 * logout question answered No keeps the user logged in on MainActivity.
 */
package de.dalnotra.smartcapture.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Side menu: its entries with their icons, the feedback mail, the log-out question answered No. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void sideMenuEntriesAndTheirActions() {
        AppDriver app = new AppDriver().register();
        assertEquals(MainActivityFragment.class, app.screen().getClass());
        Menu menu = app.<NavigationView>view(R.id.left_drawer_inner).getMenu();
        List<String> titles = new ArrayList<>();
        // Titles are gathered in menu order, and the assertion message names the entry whose icon
        // is missing.
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
            assertNotNull(titles.get(i), menu.getItem(i).getIcon());
        }
        assertEquals(Arrays.asList("My documents", "Bank details", "Tutorial", "Settings", "Feedback", "Imprint",
                "Log out"), titles);

        // outside is the intent the app sent out of itself, and the mail intent sits inside it
        // under EXTRA_INTENT.
        Intent mail = app.sideMenu("Feedback").outside.getParcelableExtra(Intent.EXTRA_INTENT);
        // Checks a send-to action, the mail address as data and the entry title as subject.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@example.com", mail.getDataString());
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        app.sideMenu("Log out");
        assertEquals("Do you want to log out?", shadowOf(AppDriver.dialog()).getMessage().toString());
        // The negative button answers No, so the activity and the login stay as they were.
        app.dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(MainActivity.class, app.activity.getClass());
        assertTrue(DSUserService.isUserLoggedIn());
    }
}
