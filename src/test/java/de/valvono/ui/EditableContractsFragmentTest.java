/*
 * Walks through the contract screens reached from the add button of the documents list, using
 * AppDriver to type, click and answer dialogs. row renders a row through the adapter and joins its
 * title and hint with a space, so an expected string such as "Kfz 9876543-2-1098" is the
 * description followed by the formatted number. contextItem switches the list to edit mode, taps a
 * row and picks an entry by its title from the dialog that opens. The first test ends by choosing
 * a contract and reading it back from the current document.
 */
package de.valvono.ui;

import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.iuk.software.capture.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.dalnotra.smartcapture.AppDriver;
import de.valvono.provider.document.DocumentProviderBuilder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditableContractsFragmentTest {

    /**
     * A new document leads to the contracts: one is created and edited, a second created, the
     * first deleted after confirming; the one chosen then is the document's contract.
     */
    @Test
    public void createEditDeleteAndChooseContract() {
        // With no contracts yet, the add button leads straight to the form, so the fields can be
        // typed into at once.
        AppDriver app = new AppDriver().register().click(R.id.my_documents_fab_add);
        app.type(R.id.insurance_number_edit_text, "123456789012").type(R.id.description_edit_text, "Haftpflicht")
                .click(R.id.save_button);
        // The 12 digits are shown in groups of 7, 1 and 4: "123456789012" becomes
        // "1234567-8-9012".
        assertEquals("Haftpflicht 1234567-8-9012", row(app, 0));

        contextItem(app, 0, "Edit");
        assertTrue(app.screen() instanceof EditContractsFragment);
        assertEquals("1234567-8-9012", ((TextView) app.view(R.id.insurance_number_edit_text)).getText().toString());
        // Editing keeps the stored number and replaces only the description.
        app.type(R.id.description_edit_text, "Hausrat").click(R.id.save_button);
        assertEquals("Hausrat 1234567-8-9012", row(app, 0));

        app.type(R.id.insurance_number_edit_text, "987654321098").type(R.id.description_edit_text, "Kfz")
                .click(R.id.save_button);
        // Row 0 is still the edited Hausrat contract, so deleting it leaves only Kfz.
        contextItem(app, 0, "Delete");
        app.dialogButton(DialogInterface.BUTTON_POSITIVE);
        ListView list = app.view(R.id.contracts_list_view);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Kfz 9876543-2-1098", row(app, 0));

        // Tapping a row outside edit mode makes it the current document's contract.
        list.performItemClick(list.getChildAt(0), 0, 0);
        app.follow();
        assertEquals("Kfz", new DocumentProviderBuilder().build().currentDocument().contract().getName());
    }

    /** A number short of its 12 digits, or none, is refused and marked; no contract is added. */
    @Test
    public void shortOrEmptyNumberIsRefused() {
        AppDriver app = new AppDriver().register().click(R.id.my_documents_fab_add);
        // Covers 11 digits and an empty field; both must raise the same dialog and error mark.
        for (String number : new String[] {"12345678901", ""}) {
            app.type(R.id.insurance_number_edit_text, number).type(R.id.description_edit_text, "Haftpflicht")
                    .click(R.id.save_button);
            assertEquals("The insurance number is not valid.", shadowOf(AppDriver.dialog()).getMessage().toString());
            assertEquals(View.VISIBLE, app.view(R.id.insurance_number_error_button).getVisibility());
            // The neutral button only closes the dialog, so the form is still there for the next
            // attempt.
            app.dialogButton(DialogInterface.BUTTON_NEUTRAL);
        }
        // Since neither attempt saved anything, the empty-list warning is still shown.
        assertEquals(View.VISIBLE, app.view(R.id.contracts_list_no_contracts_warning).getVisibility());
    }

    private static String row(AppDriver app, int position) {
        ListView list = app.view(R.id.contracts_list_view);
        // A null convertView makes the adapter inflate a fresh row, so this works for positions
        // that are not laid out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.selection_title_text_view)).getText() + " "
                + ((TextView) row.findViewById(R.id.selection_hint_text_view)).getText();
    }

    /** In edit mode a tap on the row opens its menu, where the item with that title is chosen. */
    private static void contextItem(AppDriver app, int position, String title) {
        app.menu(R.id.navbar_edit);
        ListView list = app.view(R.id.contracts_list_view);
        list.performItemClick(list.getChildAt(position), position, 0);
        AppDriver.idle();
        ListView items = AppDriver.dialog().getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // contentEquals compares the String with the CharSequence title, which need not be a
            // String.
            if (title.contentEquals(((MenuItem) items.getAdapter().getItem(i)).getTitle())) {
                items.performItemClick(null, i, 0);
            }
        }
        app.follow();
    }
}
