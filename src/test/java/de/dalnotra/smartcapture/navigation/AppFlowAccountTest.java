/*
 * Drives the app through AppDriver as a user would, then checks which activity or fragment shows
 * and what DSUserService reports about login and registration. Each test builds its own AppDriver
 * and mostly starts from a registered user on the main screen. Dialogs are answered through
 * dialogButton with DialogInterface button constants. Error texts are compared with string
 * resources rather than literals.
 */
package de.dalnotra.smartcapture.navigation;

import android.content.DialogInterface;

import com.iuk.software.capture.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.dalnotra.smartcapture.AppDriver;
import de.dalnotra.smartcapture.ui.LoginFragment;
import de.dalnotra.smartcapture.ui.MainActivity;
import de.dalnotra.smartcapture.ui.TermsOfUseFragment;
import de.valvono.services.DSUserService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account steps of AppFlow: automatic login, logout and reset, each with its error. */
@RunWith(RobolectricTestRunner.class)
public class AppFlowAccountTest {

    /**
     * Reads the message of the dialog that AppDriver.dialog() returns through its Robolectric
     * shadow, so it is called only after a step that should open one.
     */
    private static String message() {
        return shadowOf(AppDriver.dialog()).getMessage().toString();
    }

    @Test
    public void automaticLoginOpensTheMainScreenOnTheNextStart() {
        // The flag is set on the driver before registering, and the start that follows is the one
        // whose outcome is checked.
        AppDriver app = new AppDriver().config("flags", "isLoginAutomaticEnabled", true).register();
        app.start();
        assertTrue(String.valueOf(app.activity), app.activity instanceof MainActivity);
        assertTrue(DSUserService.isUserLoggedIn());
    }

    @Test
    public void confirmedLogoutShowsTheLoginScreen() {
        AppDriver app = new AppDriver().register();
        app.sideMenu(app.activity.getString(R.string.title_logout)).dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(String.valueOf(app.screen()), app.screen() instanceof LoginFragment);
        assertFalse(DSUserService.isRegistered());
    }

    @Test
    public void confirmedResetDropsAllDataAndStartsAgain() {
        AppDriver app = new AppDriver().register();
        app.sideMenu(app.activity.getString(R.string.title_settings)).click(R.id.reset_app_title_label)
                .dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(String.valueOf(app.screen()), app.screen() instanceof TermsOfUseFragment);
        assertFalse(DSUserService.isRegistered());
        assertEquals("", DSUserService.getLatestUserName());
    }

    @Test
    public void sessionEndedElsewhereLogoutAndResetShowTheirErrors() {
        AppDriver app = new AppDriver().register();
        // Ends the session locally only, so the main screen still shows while the service holds no
        // login, and both logout and reset must then report their own errors.
        DSUserService.localLogout();
        app.sideMenu(app.activity.getString(R.string.title_logout)).dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.activity.getString(R.string.logout_error_alert_message), message());
        // Closes the logout error dialog so the next side-menu step begins from the main screen.
        app.dialogButton(DialogInterface.BUTTON_POSITIVE);
        app.sideMenu(app.activity.getString(R.string.title_settings)).click(R.id.reset_app_title_label)
                .dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.activity.getString(R.string.reset_app_error_logged_out), message());
        // A refused reset leaves the user on MainActivity instead of starting over.
        assertTrue(app.activity instanceof MainActivity);
    }
}
