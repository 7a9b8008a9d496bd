/*
 * Checks the info screen that follows a scan made with the CameraDevice setup. fields() collects
 * the custom text inputs depth first, so index 0 is Subject and index 1 is Sender. Filling only
 * Subject leaves the test on the document screen, with a length error on Sender. After Sender is
 * filled, a remark is added and the document is confirmed; it is then stored as one draft, whose
 * values and remark show again when it is reopened.
 */
package de.valvono.ui;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iuk.software.capture.R;

import de.dalnotra.smartcapture.AppDriver;
import de.valvono.domain.DSDocument;
import de.valvono.provider.document.DocumentProviderBuilder;
import de.valvono.ui.components.DSTextInputEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DocumentInfoFragmentTest {

    @Before
    public void device() {
        CameraDevice.install();
    }

    /** The inputs of the document's fields, in the order the field configuration gives. */
    private static List<DSTextInputEditText> fields(View view) {
        List<DSTextInputEditText> fields = new ArrayList<>();
        // An input is collected without looking inside it, and every other group is searched child
        // by child, so the list follows layout order.
        if (view instanceof DSTextInputEditText) {
            fields.add((DSTextInputEditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                fields.addAll(fields(((ViewGroup) view).getChildAt(i)));
            }
        }
        return fields;
    }

    /**
     * The shipped fields show for the new page's document, with the contract chosen; an empty
     * field keeps it from being sent; the values and a remark typed are kept with the draft.
     */
    @Test
    public void keepsTheDocumentAsADraft() throws Exception {
        AppDriver app = new AppDriver().register();
        CameraDevice.scan(app).continueButton.performClick();
        // Background work from the continue step is awaited before the fields are read.
        AppDriver.awaitBackground();
        List<DSTextInputEditText> fields = fields(app.follow().view(R.id.fieldgroup_holder));
        // Each input sits in a wrapper inside its TextInputLayout, so two getParent calls are
        // needed to reach the hint.
        assertEquals("Subject", ((TextInputLayout) fields.get(0).getParent().getParent()).getHint().toString());
        assertEquals("Sender", ((TextInputLayout) fields.get(1).getParent().getParent()).getHint().toString());
        assertEquals("Haftpflicht", ((TextView) app.view(R.id.document_infos_category)).getText().toString());

        fields.get(0).setText("Invoice 42");
        app.click(R.id.send_document);
        assertNull(fields.get(0).getError());
        // The empty Sender field fails the rule of 3 to 100 characters, so sending is refused and
        // the screen stays; the filled Subject field shows no error.
        assertEquals("Please enter at least 3 and at most 100 characters.", fields.get(1).getError().toString());
        assertTrue(app.screen() instanceof DocumentFragment);

        fields.get(1).setText("ACME Ltd");
        app.menu(R.id.navbar_remark_add).type(R.id.document_infos_comment, "Paid in cash").menu(R.id.navbar_document_confirm);
        // Confirming stored the document without sending it, so the new provider lists exactly one
        // document, still a draft.
        DSDocument[] documents = new DocumentProviderBuilder().build().documentList();
        assertEquals(1, documents.length);
        assertTrue(documents[0].isInDraftState());

        ((RecyclerView) app.view(R.id.documents_recycler_view)).getChildAt(0).performClick();
        fields = fields(app.follow().view(R.id.fieldgroup_holder));
        assertEquals("Invoice 42", fields.get(0).getString());
        assertEquals("ACME Ltd", fields.get(1).getString());
        assertEquals("Paid in cash", ((TextView) app.view(R.id.document_infos_comment)).getText().toString());
    }
}
