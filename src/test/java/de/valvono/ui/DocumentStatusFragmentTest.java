/*
 * Drives the app through AppDriver to a document's status tab and checks the rows of its history
 * list against English texts read from a bundled JSON asset. signIn makes async tasks run inline,
 * creates the driver and keeps the "en" object of status-texts.json in texts, which the tests look
 * up by status code as a string. Each test makes a draft and then sends it, fails its upload or
 * leaves it as it is. openStatus then goes through the side menu, the first document card and the
 * second tab, and row reads one TextView from a laid-out row.
 */
package de.valvono.ui;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.iuk.software.capture.R;

import de.dalnotra.smartcapture.AppDriver;
import de.valvono.domain.DSDocument;
import de.valvono.provider.document.server.DSDocumentServerProviderBuilder;
import de.valvono.provider.document.server.DocumentServerProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** A document's status tab: its way through the server, in the texts the app ships. */
@RunWith(RobolectricTestRunner.class)
public class DocumentStatusFragmentTest {

    private AppDriver app;
    /**
     * Holds the texts of the "en" section, keyed by status code. getString throws JSONException
     * for a key that is absent, so a missing text fails the test instead of comparing against
     * null.
     */
    private JSONObject texts;

    @Before
    public void signIn() throws Exception {
        // Must come before the driver starts any work: AsyncTasks then run on the calling thread,
        // so uploads and list loads finish before the next statement runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = new AppDriver().register();
        try (InputStream in = app.activity.getAssets().open("valvono/config/status-texts.json")) {
            // The "\\A" delimiter matches only at the start of the input, so next() returns the
            // whole asset as one token. The JSON must contain an "en" object, or setup throws.
            texts = new JSONObject(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next()).getJSONObject("en");
        }
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void aSentDocumentShowsTheStepsItReachedWithTheirDates() throws Exception {
        DSDocument sent = app.draft(1);
        DocumentsFragmentTest.send(app.sideMenu("My documents"), sent);
        ListView history = openStatus();

        // Four rows are counted, but only the first three have their texts checked in the loop
        // below.
        assertEquals(4, history.getAdapter().getCount());
        // Codes are looked up as strings, so steps[1] reads key "10000", and row i must show the
        // text for steps[i].
        int[] steps = {4, 10000, 10001};
        for (int i = 0; i < steps.length; i++) {
            assertEquals(texts.getString(String.valueOf(steps[i])), row(history, i, R.id.status_text_label).getText().toString());
        }
        // A step that was reached carries a date; a step not reached shows "-" in its place.
        assertNotEquals("-", row(history, 1, R.id.status_date_label).getText().toString());
        assertEquals("-", row(history, 2, R.id.status_date_label).getText().toString());
        assertEquals(View.GONE, row(history, 0, R.id.status_error_text_label).getVisibility());
        // getDimension returns the unrounded float size at xhdpi, so the text sizes are compared
        // with a 0.5 px tolerance.
        float size = app.activity.getResources().getDimension(R.dimen.document_status_font_size);
        assertEquals(size, row(history, 0, R.id.status_text_label).getTextSize(), 0.5f);
        assertEquals(size, row(history, 0, R.id.status_date_label).getTextSize(), 0.5f);
    }

    @Test
    public void aDocumentThatCouldNotBeSentTellsWhyInItsStatus() throws Exception {
        DSDocument draft = app.draft(1);
        app.sideMenu("My documents");
        // Unlike DocumentsFragmentTest.send, the network is set to -1 and the test does not wait
        // for the status to change, so the upload attempt is expected to end in an error on the
        // first row.
        DocumentControllerTest.network(-1);
        new DSDocumentServerProviderBuilder().build().doUploadDocumentWithUploadType(draft,
                DocumentServerProvider.UploadType.DOCUMENT_SERVER_PROVIDER_UPLOAD_TYPE_BACKEND);
        ListView history = openStatus();

        TextView error = row(history, 0, R.id.status_error_text_label);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(texts.getString("901"), error.getText().toString());
        // A failed attempt has no date of its own and shows "-".
        assertEquals("-", row(history, 0, R.id.status_date_label).getText().toString());
    }

    /** On a dense screen, a draft's status tab hides its info tab's send button and sizes its text. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void aDraftsStatusTabOnADenseScreen() {
        app.draft(1);
        openStatus();
        View send = app.view(R.id.send_document);
        // Passes once the send button is GONE or INVISIBLE; either counts as hidden.
        DocumentControllerTest.until(() -> send.getVisibility() != View.VISIBLE);
        // getDimensionPixelSize rounds to whole pixels, so the headline sizes must match exactly,
        // with delta 0.
        float size = app.activity.getResources().getDimensionPixelSize(R.dimen.document_status_font_size);
        assertEquals(size, ((TextView) app.view(R.id.document_status_vertical_headline_text_view)).getTextSize(), 0);
        assertEquals(size, ((TextView) app.view(R.id.document_status_vertical_headline_time_view)).getTextSize(), 0);
    }

    /** Opens the first document of the list on its status tab. */
    private ListView openStatus() {
        // Clicks the first card in the list. The TabLayout's first child is its strip of tab
        // views, and index 1 in that strip is the status tab.
        app.sideMenu("My documents").click(R.id.card_view);
        ((ViewGroup) ((TabLayout) app.view(R.id.document_tabs)).getChildAt(0)).getChildAt(1).performClick();
        app.follow();
        return app.view(R.id.document_status_vertical_list_view);
    }

    private static TextView row(ListView list, int row, int id) {
        // getChildAt indexes only the rows that are laid out, so row counts from the first visible
        // row; a row that is not on screen gives null and a NullPointerException.
        return (TextView) list.getChildAt(row).findViewById(id);
    }
}
