package de.valvono.ui.components;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.iuk.software.capture.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.dalnotra.smartcapture.AppDriver;
import de.valvono.services.DSUserService;
import de.valvono.ui.DocumentsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IbanDepositorViewTest {

    /** Bank details from the side menu: typed digits are formatted, saved and shown again. */
    @Test
    public void bankDetailsAreSavedAndShownAgain() {
        AppDriver app = new AppDriver().register().sideMenu("Bank details");
        app.type(R.id.iban_edit_text, "89370400440532013000").type(R.id.depositor_edit_text, "Max Muster");
        assertEquals("DE89 3704 0044 0532 0130 00", text(app, R.id.iban_edit_text));
        assertTrue(app.view(R.id.save_button).isShown());
        app.click(R.id.save_button);
        assertEquals("Saved", shadowOf(AppDriver.dialog()).getTitle().toString());
        app.dialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(app.screen() instanceof DocumentsFragment);

        app.sideMenu("Bank details");
        assertEquals("DE89 3704 0044 0532 0130 00", text(app, R.id.iban_edit_text));
        assertEquals("Max Muster", text(app, R.id.depositor_edit_text));
    }

    /** A wrong check digit or an account holder without a name is refused and marked; nothing is kept. */
    @Test
    public void wrongIbanOrDepositorIsRefused() {
        AppDriver app = new AppDriver().register().sideMenu("Bank details");
        app.type(R.id.iban_edit_text, "DE88 3704 0044 0532 0130 00").type(R.id.depositor_edit_text, "Max Muster")
                .click(R.id.save_button);
        assertEquals("Invalid IBAN", shadowOf(AppDriver.dialog()).getTitle().toString());
        assertEquals(View.VISIBLE, app.view(R.id.iban_error_button).getVisibility());
        app.dialogButton(DialogInterface.BUTTON_NEUTRAL);

        app.type(R.id.iban_edit_text, "DE89 3704 0044 0532 0130 00").type(R.id.depositor_edit_text, "4711")
                .click(R.id.save_button);
        assertEquals("Invalid account holder", shadowOf(AppDriver.dialog()).getTitle().toString());
        assertEquals(View.INVISIBLE, app.view(R.id.iban_error_button).getVisibility());
        assertEquals(View.VISIBLE, app.view(R.id.depositor_error_button).getVisibility());
        assertEquals("", DSUserService.getAccountInformationIban());
    }

    private static String text(AppDriver app, int id) {
        return ((TextView) app.view(id)).getText().toString();
    }
}
