/*
 * Covers the bank-details screen in the side menu and a document's own bank details, driven
 * through AppDriver. IBANs are typed as digits or text and checked in the grouped form the field
 * shows, while DSUserService returns the saved IBAN without spaces. A wrong IBAN or holder brings
 * up a dialog or a field error and marks the field, and nothing is stored. text reads a TextView's
 * current string, and openDocument opens the first card of the document list.
 */
package de.valvono.ui.components;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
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

    /** Bank details from the side menu: typed digits are formatted, saved, shown again and deleted. */
    @Test
    public void bankDetailsAreSavedShownAgainAndDeleted() {
        AppDriver app = new AppDriver().register().sideMenu("Bank details");
        app.type(R.id.iban_edit_text, "89370400440532013000").type(R.id.depositor_edit_text, "Max Muster");
        assertEquals("DE89 3704 0044 0532 0130 00", text(app, R.id.iban_edit_text));
        // The save button is checked while it is visible, before it is clicked.
        assertTrue(app.view(R.id.save_button).isShown());
        app.click(R.id.save_button);
        assertEquals("Saved", shadowOf(AppDriver.dialog()).getTitle().toString());
        app.dialogButton(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(app.screen() instanceof DocumentsFragment);

        app.sideMenu("Bank details");
        assertEquals("DE89 3704 0044 0532 0130 00", text(app, R.id.iban_edit_text));
        assertEquals("Max Muster", text(app, R.id.depositor_edit_text));
        assertTrue(app.view(R.id.delete_button).isShown());
        app.click(R.id.delete_button).dialogButton(DialogInterface.BUTTON_NEGATIVE);
        // The negative button keeps the details, and the stored IBAN has no spaces.
        assertEquals("DE89370400440532013000", DSUserService.getAccountInformationIban());
        app.click(R.id.delete_button);
        assertEquals("Delete bank details", shadowOf(AppDriver.dialog()).getTitle().toString());
        app.dialogButton(DialogInterface.BUTTON_POSITIVE).sideMenu("Bank details");
        // After deleting, the IBAN field falls back to its "DE" prefix and the holder field is
        // empty.
        assertEquals("DE", text(app, R.id.iban_edit_text));
        assertEquals("", text(app, R.id.depositor_edit_text));
    }

    /** A wrong check digit or an account holder without a name is refused and marked; nothing is kept. */
    @Test
    public void wrongIbanOrDepositorIsRefused() {
        AppDriver app = new AppDriver().register().sideMenu("Bank details");
        // This IBAN differs from the valid one only in its check digits, 88 instead of 89.
        app.type(R.id.iban_edit_text, "DE88 3704 0044 0532 0130 00").type(R.id.depositor_edit_text, "Max Muster")
                .click(R.id.save_button);
        assertEquals("Invalid IBAN", shadowOf(AppDriver.dialog()).getTitle().toString());
        assertEquals(View.VISIBLE, app.view(R.id.iban_error_button).getVisibility());
        app.dialogButton(DialogInterface.BUTTON_NEUTRAL);

        app.type(R.id.iban_edit_text, "DE89 3704 0044 0532 0130 00").type(R.id.depositor_edit_text, "4711")
                .click(R.id.save_button);
        assertEquals("Invalid account holder", shadowOf(AppDriver.dialog()).getTitle().toString());
        // Once the IBAN is valid its mark is hidden again, and the digits-only holder "4711" is
        // what is refused.
        assertEquals(View.INVISIBLE, app.view(R.id.iban_error_button).getVisibility());
        assertEquals(View.VISIBLE, app.view(R.id.depositor_error_button).getVisibility());
        // Nothing was saved by either attempt, so the stored IBAN is still empty.
        assertEquals("", DSUserService.getAccountInformationIban());
    }

    /** A document's own bank details are formatted as typed, checked on confirming and kept with it. */
    @Test
    public void documentBankDetailsAreFormattedCheckedAndKept() {
        AppDriver app = new AppDriver().register();
        app.draft(1);
        openDocument(app.sideMenu("My documents"));
        // The dialog that the IBAN menu item opens is closed with its neutral button before the
        // fields are typed into.
        app.menu(R.id.navbar_iban_add).dialogButton(DialogInterface.BUTTON_NEUTRAL);
        // The lowercase "de" is shown in upper case, in the same grouping as on the settings
        // screen.
        app.type(R.id.document_infos_iban, "de89370400440532013000").type(R.id.document_infos_receiver, "4711");
        assertEquals("DE89 3704 0044 0532 0130 00", text(app, R.id.document_infos_iban));
        app.menu(R.id.navbar_document_confirm);
        // Here the refusal is an error set on the field itself, not a dialog.
        assertEquals("Please enter a valid account holder.", ((TextView) app.view(R.id.document_infos_receiver)).getError().toString());

        app.type(R.id.document_infos_receiver, "Max Muster").menu(R.id.navbar_document_confirm);
        assertTrue(app.screen() instanceof DocumentsFragment);
        openDocument(app);
        assertEquals("DE89 3704 0044 0532 0130 00", text(app, R.id.document_infos_iban));
        assertEquals("Max Muster", text(app, R.id.document_infos_receiver));
    }

    private static void openDocument(AppDriver app) {
        ((RecyclerView) app.view(R.id.documents_recycler_view)).getChildAt(0).performClick();
        app.follow();
    }

    private static String text(AppDriver app, int id) {
        return ((TextView) app.view(id)).getText().toString();
    }
}
