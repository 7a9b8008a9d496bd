/*
 * Checks sending a draft from its info tab. Before each test, background tasks are set to run
 * where they start, and a draft is created. Its card is then opened and every text field gets a
 * value. Over Wi-Fi the status reads Sending, the progress bar shows and then hides, and the draft
 * counts as sent. With no network, or with mobile data after the Wi-Fi transfer switch is flipped,
 * an alert names the cause and the draft keeps a matching error status.
 */
package de.valvono.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iuk.software.capture.R;

import de.dalnotra.smartcapture.AppDriver;
import de.valvono.domain.DSDocument;
import de.valvono.ui.components.UploadProgressbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sending a draft from its info tab: the upload with its progress, and what a missing connection leaves. */
@RunWith(RobolectricTestRunner.class)
public class DocumentControllerTest {

    private AppDriver app;
    private DSDocument draft;

    @Before
    public void openDraft() {
        // Background tasks run on the calling thread, so the upload's steps happen within the
        // click and the idles that follow.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = new AppDriver().register();
        draft = app.draft(3);
        app.sideMenu("My documents").click(R.id.card_view);
        // Filling every field lets a send go ahead at once, because an empty field would keep the
        // document from being sent.
        fillFields(app.view(R.id.fieldgroup_holder));
    }

    @Test
    public void sendingADraftShowsItsProgressThenSuccess() {
        network(ConnectivityManager.TYPE_WIFI);
        app.click(R.id.send_document);
        assertEquals("Sending", label());

        UploadProgressbar bar = app.view(R.id.upload_progress_bar);
        until(() -> bar.getVisibility() == View.VISIBLE);
        // The second child's width must be a third of the bar's width, within one pixel, when the
        // bar first shows.
        assertEquals(bar.getWidth() / 3, bar.getChildAt(1).getLayoutParams().width, 1);

        until(() -> bar.getVisibility() == View.GONE);
        assertTrue(draft.hasBeenSentSuccessfully());
        assertEquals("Uploaded", label());
    }

    @Test
    public void withoutConnectionOrMobileDataTheDraftKeepsItsErrorStatus() {
        network(-1);
        app.click(R.id.send_document);
        assertAlert(R.string.document_upload_error_offline_title, R.string.document_upload_error_device_offline_message);
        assertEquals(DSDocument.DocumentStatus.DSDocumentStatusConnectionProblems.getValue(), draft.getStatus());
        assertEquals("Connection problem", label());

        // Flipping the Wi-Fi transfer switch makes a mobile connection refused for sending, so the
        // second send ends in the cellular alert.
        app.sideMenu("Settings").click(R.id.data_transfer_wifi_switch);
        network(ConnectivityManager.TYPE_MOBILE);
        app.sideMenu("My documents").click(R.id.card_view).click(R.id.send_document);
        assertAlert(R.string.document_upload_error_cellular_title, R.string.document_upload_error_cellular_message);
        assertEquals(DSDocument.DocumentStatus.DSDocumentStatusCellularNotAllowed.getValue(), draft.getStatus());
        // Both states hold at once, so a failed send keeps the document a draft.
        assertTrue(draft.isInErrorState() && draft.isInDraftState());
    }

    private String label() {
        return ((TextView) app.view(R.id.document_status_label)).getText().toString();
    }

    private void assertAlert(int title, int message) {
        assertEquals(app.activity.getString(title), shadowOf(AppDriver.dialog()).getTitle().toString());
        assertEquals(app.activity.getString(message), shadowOf(AppDriver.dialog()).getMessage().toString());
        app.dialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    /** The device's connection: Wi-Fi, mobile data or (-1) none. */
    public static void network(int type) {
        ConnectivityManager manager = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Any negative type clears the active network; any other type gets a connected NetworkInfo
        // of that type.
        shadowOf(manager).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Types a value into each field the document's field configuration asks for. */
    static void fillFields(View view) {
        if (view.getId() == R.id.field_input_text) {
            ((TextView) view).setText("Invoice");
        }
        // The loop condition also stops at views that are not groups, so a leaf ends the recursion
        // after the id check.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            fillFields(((ViewGroup) view).getChildAt(i));
        }
    }

    /** Lets the clock run on until the condition holds (at most 3 s). */
    public static void until(BooleanSupplier condition) {
        // Each of up to 30 passes idles the driver once; the final assert fails if the condition
        // still does not hold.
        for (int i = 0; i < 30 && !condition.getAsBoolean(); i++) {
            AppDriver.idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
