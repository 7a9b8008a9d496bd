/*
 * Checks fingerprint unlock. The shadowed device gets a reader with one enrolled finger, a secure
 * keyguard and the fingerprint permission. A registered user then switches fingerprint on in the
 * settings and stays away long enough to be locked. A failed read must show the not-recognized
 * status in the dialog that ScreenManager holds, and a successful read must lead into
 * MainActivity.
 */
package de.dalnotra.smartcapture.ui;

import android.Manifest;
import android.app.Application;
import android.app.KeyguardManager;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.TextView;

import com.iuk.software.capture.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import java.time.Duration;

import de.dalnotra.smartcapture.AppDriver;
import de.dalnotra.smartcapture.navigation.ScreenManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FingerprintLoginFragmentTest {

    @Test
    public void enabledFingerprintUnlocksAndAFailedReadIsTold() {
        Application device = RuntimeEnvironment.getApplication();
        // The fingerprint manager's shadow is taken with Shadow.extract so the test can set
        // hardware, enrolled fingers and the outcome of each read.
        ShadowFingerprintManager reader = Shadow.extract(device.getSystemService(FingerprintManager.class));
        reader.setIsHardwareDetected(true);
        reader.setDefaultFingerprints(1);
        shadowOf(device.getSystemService(KeyguardManager.class)).setIsKeyguardSecure(true);
        shadowOf(device).grantPermissions(Manifest.permission.USE_FINGERPRINT);

        // Remembering the password is enabled in the configuration before registering, and the
        // lock screen below depends on that remembered password.
        AppDriver app = new AppDriver().config("flags", "isLoginRememberUserDataPasswordEnabled", true).register();
        // Five minutes in the background is the span that brings back the lock screen in
        // LockScreenFragmentTest too.
        app.sideMenu(app.activity.getString(R.string.title_settings)).click(R.id.activate_fingerprint_switch)
                .background(Duration.ofMinutes(5));
        assertTrue(String.valueOf(app.screen()), app.screen() instanceof LockScreenFragment);
        // The remembered password waits for the finger: the lock screen is not passed by a tap.
        assertEquals("", app.<TextView>view(R.id.password_edit_text).getText().toString());

        reader.authenticationFails();
        // follow() lets the app react to the failed read before the dialog status is read.
        app.follow();
        TextView status = ScreenManager.getInstance().getFingerprintDialog().getView().findViewById(R.id.fingerprint_status);
        assertEquals(app.activity.getString(R.string.fingerprint_not_recognized), status.getText().toString());

        reader.authenticationSucceeds();
        // Lets one second pass after the successful read before the activity is checked.
        app.pass(Duration.ofSeconds(1));
        assertTrue(String.valueOf(app.activity), app.activity instanceof MainActivity);
    }
}
