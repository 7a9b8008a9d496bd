/*
 * Checks which first screen a start routes to, as decided by the shipped configuration file and
 * what earlier runs stored. Each test builds a fresh AppDriver, may override one configuration
 * flag, and reads the resulting fragment class through screen().
 */
package de.dalnotra.smartcapture.navigation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.iuk.software.capture.R;

import java.io.File;

import de.dalnotra.smartcapture.AppDriver;
import de.dalnotra.smartcapture.ui.LockScreenFragment;
import de.dalnotra.smartcapture.ui.MainActivity;
import de.dalnotra.smartcapture.ui.MainActivityFragment;
import de.dalnotra.smartcapture.ui.RegisterFragment;
import de.dalnotra.smartcapture.ui.TermsOfUseFragment;
import de.valvono.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Routing after start: one first screen, chosen by the shipped configuration and the stored state. */
@RunWith(RobolectricTestRunner.class)
public class AppFlowTest {

    @Test
    public void firstScreenFollowsStoredState() {
        AppDriver app = new AppDriver().start();
        // Confirms that the shipped configuration file is in place under the settings base path
        // before its routing is checked.
        assertTrue(new File(Services.getSettings().getBasePath(), "assets/config/app-config.json").isFile());
        assertEquals(TermsOfUseFragment.class, app.screen().getClass());

        // After registering, a second start of the same driver lands on the lock screen instead of
        // the terms of use.
        app.register().start();
        assertEquals(LockScreenFragment.class, app.screen().getClass());
    }

    @Test
    public void registrationComesFirstWhenConfigured() {
        AppDriver app = new AppDriver().config("flags", "isRegistrationOnFirstStart", true).start();
        // Accepting the terms of use is the step after which the configured registration screen
        // must follow.
        app.click(R.id.acceptButton);
        assertEquals(RegisterFragment.class, app.screen().getClass());
    }

    @Test
    public void withoutLockScreenTheSessionIsRestored() {
        // With the lock-screen flag off, a registered user's start goes straight to MainActivity
        // with its main fragment.
        AppDriver app = new AppDriver().register().config("flags", "isLockScreenOnStartEnabled", false).start();
        assertEquals(MainActivity.class, app.activity.getClass());
        assertEquals(MainActivityFragment.class, app.screen().getClass());
    }
}
