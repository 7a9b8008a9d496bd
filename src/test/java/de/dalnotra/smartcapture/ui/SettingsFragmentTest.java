/*
 * Checks the settings screen reached from the side menu after registration. Every switch in
 * SWITCHES is flipped, the app is started again, and each switch must then show the opposite of
 * its first state. The switch for remembering login data stays off when its dialog is declined and
 * turns on when it is confirmed.
 */
package de.dalnotra.smartcapture.ui;

import android.content.DialogInterface;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.iuk.software.capture.R;

import de.dalnotra.smartcapture.AppDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Settings: each toggle is kept and shown again after the app restarts. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * The restart test checks these switches, and states() reads them in this order, so one index
     * links a before value and an after value.
     */
    private static final int[] SWITCHES = {R.id.automatic_capturing_switch, R.id.data_transfer_wifi_switch,
            R.id.audio_feedback_switch, R.id.capturing_hint_switch, R.id.activate_lockscreen_switch,
            R.id.remember_login_data_hint_hint_switch};

    private static boolean[] states(AppDriver app) {
        boolean[] states = new boolean[SWITCHES.length];
        for (int i = 0; i < SWITCHES.length; i++) {
            states[i] = app.<Switch>view(SWITCHES[i]).isChecked();
        }
        return states;
    }

    @Test
    public void togglesAreShownAgainAfterARestart() {
        AppDriver app = new AppDriver().register().sideMenu("Settings");
        boolean[] before = states(app);
        for (int id : SWITCHES) {
            app.click(id);
        }
        // The last click, on the remember-login switch, opens its consent dialog; confirming it
        // lets that switch flip like the others.
        app.dialogButton(DialogInterface.BUTTON_POSITIVE);

        app.start();
        assertEquals(MainActivityFragment.class, app.screen().getClass());
        boolean[] after = states(app.sideMenu("Settings"));
        for (int i = 0; i < SWITCHES.length; i++) {
            // The resource entry name, such as automatic_capturing_switch, labels a failure with
            // the switch that did not keep its flip.
            assertEquals(app.activity.getResources().getResourceEntryName(SWITCHES[i]), !before[i], after[i]);
        }
    }

    @Test
    public void rememberingLoginDataNeedsConsent() {
        AppDriver app = new AppDriver().register().sideMenu("Settings").click(R.id.remember_login_data_hint_hint_switch);
        app.dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(app.<Switch>view(R.id.remember_login_data_hint_hint_switch).isChecked());
        app.click(R.id.remember_login_data_hint_hint_switch).dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.<Switch>view(R.id.remember_login_data_hint_hint_switch).isChecked());
    }
}
