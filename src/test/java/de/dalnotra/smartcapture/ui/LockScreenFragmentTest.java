/*
 * Checks the inactivity lock. A registered user back after five minutes away finds the lock
 * screen, is logged out and must enter the password. After four minutes the session simply goes
 * on, so the two tests bound the timeout to more than four and at most five minutes.
 */
package de.dalnotra.smartcapture.ui;

import android.content.DialogInterface;

import com.iuk.software.capture.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import de.dalnotra.smartcapture.AppDriver;
import de.valvono.services.DSUserService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LockScreenFragmentTest {

    @Test
    public void backAfterTheTimeoutTheLockScreenWantsThePassword() {
        AppDriver app = new AppDriver().register().background(Duration.ofMinutes(5));
        assertTrue(String.valueOf(app.screen()), app.screen() instanceof LockScreenFragment);
        assertFalse(DSUserService.isUserLoggedIn());
        // A wrong password opens the invalid-credentials dialog, whose neutral button closes it
        // and leaves the lock screen in place.
        app.type(R.id.password_edit_text, "wrong123").click(R.id.login_button);
        assertEquals(app.activity.getString(R.string.error_invalid_credentials),
                shadowOf(AppDriver.dialog()).getMessage().toString());
        app.dialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(app.screen() instanceof LockScreenFragment);
        // The password given at registration then unlocks into MainActivity.
        app.type(R.id.password_edit_text, AppDriver.PASSWORD).click(R.id.login_button);
        assertTrue(String.valueOf(app.activity), app.activity instanceof MainActivity);
    }

    @Test
    public void backBeforeTheTimeoutTheSessionGoesOn() {
        AppDriver app = new AppDriver().register().background(Duration.ofMinutes(4));
        assertTrue(String.valueOf(app.activity), app.activity instanceof MainActivity);
        assertTrue(DSUserService.isUserLoggedIn());
    }
}
