/*
 * Drives the login screen after a logout. A right password opens MainActivity, and repeated wrong
 * passwords first give the invalid-credentials error and then a sixty-second waiting penalty. A
 * typed user name survives a trip to the background only once remembering is confirmed. Offline,
 * the lock screen of a kept session still signs in but a full login does not. Errors are read from
 * AppDriver.dialog() and closed with its neutral button.
 */
package de.dalnotra.smartcapture.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.iuk.software.capture.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import de.dalnotra.smartcapture.AppDriver;
import de.valvono.services.DSUserService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    /** A registered user who logged out: the login screen shows. */
    private static AppDriver loggedOut() {
        AppDriver app = new AppDriver().register();
        // Confirms the logout question with its positive button and returns the driver so calls
        // can be chained.
        return app.sideMenu(app.activity.getString(R.string.title_logout)).dialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    private static AppDriver login(AppDriver app, String password) {
        // Fills in user name and password and taps login, leaving it to the caller to check the
        // outcome.
        return app.type(R.id.username_edit_text, AppDriver.USER).type(R.id.password_edit_text, password)
                .click(R.id.login_button);
    }

    /** The message of the error dialog that shows, which OK then closes. */
    private static String error() {
        String message = shadowOf(AppDriver.dialog()).getMessage().toString();
        // The message is taken before the neutral button closes the dialog, so the next login
        // starts with no dialog open.
        AppDriver.dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        return message;
    }

    @Test
    public void registeredUserLogsInWithRightPassword() {
        AppDriver app = loggedOut();
        assertTrue(String.valueOf(app.screen()), app.screen() instanceof LoginFragment);
        login(app, AppDriver.PASSWORD);
        assertTrue(String.valueOf(app.activity), app.activity instanceof MainActivity);
    }

    @Test
    public void wrongPasswordsGiveCoreErrorThenWaitingPenalty() {
        AppDriver app = loggedOut();
        // Each of three wrong passwords gives the plain error and clears the password field.
        for (int i = 0; i < 3; i++) {
            login(app, "wrong123");
            assertEquals(app.activity.getString(R.string.error_invalid_credentials), error());
            assertEquals("", app.<TextView>view(R.id.password_edit_text).getText().toString());
        }
        // the fourth failure, at the start of a second, is one too many: 60 s to wait
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000 - ShadowSystem.currentTimeMillis() % 1000));
        // The clock was just moved to a whole second, so the division loses nothing: from 1 000
        // 000 250 ms it moves 750 ms to 1 000 001 000 ms, and next is 1 000 001 + 60 = 1 000 061
        // s, the unlock time the message shows.
        long next = ShadowSystem.currentTimeMillis() / 1000 + 60;
        login(app, "wrong123");
        // Besides the German-formatted unlock time, the message carries 60, the penalty length in
        // seconds.
        assertEquals(app.activity.getString(R.string.login_error_alert_waiting_penalty_message,
                new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.GERMAN).format(new Date(next * 1000)), 60), error());
        // even the right password waits out the penalty
        login(app, AppDriver.PASSWORD);
        // The right password during the penalty still gets an error dialog, which is closed
        // without being checked.
        error();
        assertFalse(DSUserService.isUserLoggedIn());
        // Once the sixty seconds have passed, the same password signs in.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        login(app, AppDriver.PASSWORD);
        assertTrue(String.valueOf(app.activity), app.activity instanceof MainActivity);
    }

    @Test
    public void rememberUserDataKeepsTheTypedNameWhenComingBack() {
        AppDriver app = loggedOut().type(R.id.username_edit_text, AppDriver.USER);
        // Without the remember box, five seconds in the background clear the typed name.
        app.background(Duration.ofSeconds(5));
        assertEquals("", app.<TextView>view(R.id.username_edit_text).getText().toString());
        // Ticking remember opens a confirmation answered with Yes, and only then does the name
        // survive the next trip to the background.
        app.type(R.id.username_edit_text, AppDriver.USER).click(R.id.remember_login_data_checkbox)
                .dialogButton(DialogInterface.BUTTON_POSITIVE).background(Duration.ofSeconds(5));
        assertEquals(AppDriver.USER, app.<TextView>view(R.id.username_edit_text).getText().toString());
    }

    @Test
    public void offlineOnlyTheKeptLoginSignsIn() {
        AppDriver app = new AppDriver().register();
        // Removes the active network, so the app sees no connection.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Offline, the lock screen reached after five minutes away still accepts the password.
        app.background(Duration.ofMinutes(5)).type(R.id.password_edit_text, AppDriver.PASSWORD).click(R.id.login_button);
        assertTrue(String.valueOf(app.activity), app.activity instanceof MainActivity);
        app.sideMenu(app.activity.getString(R.string.title_logout)).dialogButton(DialogInterface.BUTTON_POSITIVE);
        // After a logout, the full login fails offline with the offline error and leaves the user
        // logged out.
        login(app, AppDriver.PASSWORD);
        assertEquals(app.activity.getString(R.string.error_offline), error());
        assertFalse(DSUserService.isUserLoggedIn());
    }
}
