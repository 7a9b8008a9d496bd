/*
 * Checks the password change under the settings and the forgot-password page. A wrong current
 * password is refused, and the right one saves the new password. After five minutes in the
 * background, the lock screen then takes that new password. Configuration flags switch the
 * forgot-password button to a web view that loads the configured address.
 */
package de.dalnotra.smartcapture.ui;

import android.content.DialogInterface;
import android.webkit.WebView;

import com.iuk.software.capture.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import de.dalnotra.smartcapture.AppDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordFragmentTest {

    private static AppDriver changePassword(AppDriver app, String current) {
        // Always sets the same new password twice, so only the current password decides the
        // outcome.
        return app.type(R.id.old_password_edit_text, current).type(R.id.new_password_edit_text, "better456")
                .type(R.id.new_password_repeat_edit_text, "better456").click(R.id.save_password_button);
    }

    private static String message() {
        return shadowOf(AppDriver.dialog()).getMessage().toString();
    }

    @Test
    public void changedPasswordIsTheOneTheLockScreenTakes() {
        AppDriver app = new AppDriver().register();
        app.sideMenu(app.activity.getString(R.string.title_settings)).click(R.id.reset_password_layout);
        assertTrue(String.valueOf(app.screen()), app.screen() instanceof ResetPasswordFragment);
        // A wrong current password gets the invalid-current-password message, which is closed with
        // the neutral button.
        changePassword(app, "wrong123");
        assertEquals(app.activity.getString(R.string.reset_password_error_current_password_invalid_text), message());
        app.dialogButton(DialogInterface.BUTTON_NEUTRAL);
        changePassword(app, AppDriver.PASSWORD);
        assertEquals(app.activity.getString(R.string.reset_password_success), message());
        // After success, five minutes away bring back the lock screen, where the new password
        // unlocks into MainActivity.
        app.dialogButton(DialogInterface.BUTTON_NEUTRAL).background(Duration.ofMinutes(5))
                .type(R.id.password_edit_text, "better456").click(R.id.login_button);
        assertTrue(String.valueOf(app.activity), app.activity instanceof MainActivity);
    }

    @Test
    public void passwordForgotOpensTheConfiguredPage() {
        // Turns on the forgot-password button and its web-view mode, and sets the address the page
        // must load.
        AppDriver app = new AppDriver().config("flags", "isPasswordForgotEnabled", true)
                .config("flags", "isPasswordForgotViaWebViewEnabled", true)
                .config("texts", "getPasswordForgotWebViewUrl", "https://capture.example.org/password");
        // The terms of use are accepted first, and the forgot-password button is tapped on the
        // screen that follows.
        app.start().click(R.id.acceptButton).click(R.id.forgot_password_button);
        assertTrue(String.valueOf(app.screen()), app.screen() instanceof WebsiteFragment);
        // The web view shadow reports the last address loaded, which must equal the configured
        // one.
        assertEquals("https://capture.example.org/password",
                shadowOf(app.<WebView>view(R.id.website_webview)).getLastLoadedUrl());
    }
}
