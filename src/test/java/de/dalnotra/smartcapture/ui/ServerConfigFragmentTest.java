/*
 * Checks the server-input screen that is shown when the core flag shouldShowServerInputView is on.
 * A valid server is saved and the start goes on to the terms of use. An empty or malformed host is
 * refused with a dialog, and the stored URL keeps its earlier value.
 */
package de.dalnotra.smartcapture.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.iuk.software.capture.R;

import de.dalnotra.smartcapture.AppDriver;
import de.valvono.DSConfigurationUtils;

import static org.junit.Assert.assertEquals;

/** Server configuration: asked for when the shipped configuration says so. */
@RunWith(RobolectricTestRunner.class)
public class ServerConfigFragmentTest {

    private static AppDriver serverInput() {
        return new AppDriver().config("core", "shouldShowServerInputView", true).start();
    }

    @Test
    public void enteredServerIsKeptAndTheStartGoesOn() {
        AppDriver app = serverInput();
        assertEquals(ServerConfigFragment.class, app.screen().getClass());
        app.type(R.id.host_edit_text, "capture.example.net").type(R.id.context_path_edit_text, "capture")
                .type(R.id.client_edit_text, "acme").click(R.id.save_server_config_button);
        assertEquals(TermsOfUseFragment.class, app.screen().getClass());
        // The URL joins https, port 443, host, context path and client, so capture.example.net,
        // capture and acme give this string.
        assertEquals("https://capture.example.net:443/capture/acme", DSConfigurationUtils.fullServerUrl());

        // A second start skips the server input, which shows the entered server was kept.
        app.start();
        assertEquals(TermsOfUseFragment.class, app.screen().getClass());
    }

    @Test
    public void emptyOrMalformedHostIsRefused() {
        AppDriver app = serverInput().click(R.id.save_server_config_button);
        assertEquals("The server settings could not be saved.",
                ((TextView) AppDriver.dialog().findViewById(android.R.id.message)).getText().toString());
        app.dialogButton(DialogInterface.BUTTON_NEUTRAL);

        // A host with a space is refused as well: the field keeps the typed text and the server
        // URL stays as it was.
        app.type(R.id.host_edit_text, "capture example.net").click(R.id.save_server_config_button);
        assertEquals(ServerConfigFragment.class, app.screen().getClass());
        assertEquals("capture example.net", app.<TextView>view(R.id.host_edit_text).getText().toString());
        assertEquals("https://capture.example.org/capture", DSConfigurationUtils.fullServerUrl());
    }
}
