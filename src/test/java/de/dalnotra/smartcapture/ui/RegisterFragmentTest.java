/*
 * Checks registration. The driver's register() must end logged in on MainActivity. A form sent
 * without a user name and with unequal passwords must show both errors in one dialog and leave the
 * user unregistered on the form.
 */
package de.dalnotra.smartcapture.ui;

import com.iuk.software.capture.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.dalnotra.smartcapture.AppDriver;
import de.valvono.services.DSUserService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterFragmentTest {

    @Test
    public void registeringLogsInAndOpensMainScreen() {
        AppDriver app = new AppDriver().register();
        assertTrue(String.valueOf(app.activity), app.activity instanceof MainActivity);
        assertTrue(DSUserService.isUserLoggedIn());
    }

    @Test
    public void emptyNumberAndMismatchedRepeatGiveTheFormsErrors() {
        // Accepts the terms of use, then taps register once on the empty form before filling it
        // in.
        AppDriver app = new AppDriver().start().click(R.id.acceptButton).click(R.id.register_button);
        app.type(R.id.password_edit_text, AppDriver.PASSWORD).type(R.id.password_repeat_edit_text, "secret124")
                .click(R.id.register_button);
        // Both errors come in one dialog, joined by a newline with the user-name error first.
        assertEquals(app.activity.getString(R.string.register_error_username_invalid) + "\n"
                + app.activity.getString(R.string.register_error_password_does_not_match),
                shadowOf(AppDriver.dialog()).getMessage().toString());
        assertTrue(app.screen() instanceof RegisterFragment);
        // The repeat field is cleared after the mismatch, while the user stays unregistered.
        assertEquals("", app.<android.widget.TextView>view(R.id.password_repeat_edit_text).getText().toString());
        assertFalse(DSUserService.isRegistered());
    }
}
