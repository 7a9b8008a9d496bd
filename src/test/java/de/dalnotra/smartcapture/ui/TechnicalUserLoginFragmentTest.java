/*
 * Checks automatic login with a technical user whose name and password come from the
 * configuration. The app starts with no active network, so the login fails, the offline message is
 * shown and nobody is logged in. Once the network is back, the dialog's neutral button retries the
 * login and the tutorial follows.
 */
package de.dalnotra.smartcapture.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.iuk.software.capture.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import de.dalnotra.smartcapture.AppDriver;
import de.valvono.services.DSUserService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TechnicalUserLoginFragmentTest {

    @Test
    public void technicalUserIsLoggedInOnStartAndOkRetriesAfterOfflineError() {
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        // The current network info is saved before it is cleared, so that it can be put back for
        // the retry.
        NetworkInfo online = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)
                .getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        AppDriver app = new AppDriver().config("flags", "shouldAutoLoginWithTechnicalUser", true)
                .config("core", "technicalUserName", "capture-device").config("core", "technicalUserPassword", "device123")
                .start();
        // The screen is passed as the message, so a failure shows which fragment appeared instead.
        assertTrue(String.valueOf(app.screen()), app.screen() instanceof TechnicalUserLoginFragment);
        assertEquals(app.activity.getString(R.string.login_techinical_user_error_alert_message_offline),
                shadowOf(AppDriver.dialog()).getMessage().toString());
        assertFalse(DSUserService.isUserLoggedIn());

        network.setActiveNetworkInfo(online);
        // The network is restored before the neutral button is pressed, which lets the retried
        // login succeed.
        app.dialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(DSUserService.isUserLoggedIn());
        assertTrue(String.valueOf(app.screen()), app.screen() instanceof TutorialFragment);
    }
}
