/*
 * Exercises the document list and a single document's screen through AppDriver: listing drafts
 * next to sent documents, reordering and deleting pages, deleting a document, and refreshing
 * statuses by pulling the list down. Page order is read back from the document provider instead of
 * from the views. Gestures are MotionEvents built here and dispatched straight to the views, with
 * the main looper idled in between so long-press timeouts and drag callbacks run. send and text
 * are public static, and DocumentStatusFragmentTest calls them as well.
 */
package de.valvono.ui;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iuk.software.capture.R;

import de.dalnotra.smartcapture.AppDriver;
import de.valvono.domain.DSDocument;
import de.valvono.domain.DSPage;
import de.valvono.provider.document.DocumentProviderBuilder;
import de.valvono.provider.document.server.DSDocumentServerProviderBuilder;
import de.valvono.provider.document.server.DocumentServerProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The list of the user's documents and what can be done with a document and its pages. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsFragmentTest {

    private AppDriver app;

    @Before
    public void signIn() {
        // Runs AsyncTasks on the calling thread, so the uploads in send and the list loads
        // complete synchronously.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = new AppDriver().register();
    }

    @Test
    public void listsDraftsAndSentDocumentsWithTitleImageAndStatusAndOpensOneWithItsPages() {
        DSDocument sent = app.draft(1);
        send(app.sideMenu("My documents"), sent);
        app.draft(2);
        app.sideMenu("My documents");

        RecyclerView list = app.view(R.id.documents_recycler_view);
        // Row 0 is the later draft, with 2 pages and not sent; row 1 is the sent document with 1
        // page.
        assertEquals(2, list.getChildCount());
        assertEquals(Arrays.asList("Not sent yet", "2", "Uploaded", "1"), Arrays.asList(text(list, 0, R.id.document_status_label),
                text(list, 0, R.id.document_page_counter_color), text(list, 1, R.id.document_status_label),
                text(list, 1, R.id.document_page_counter_color)));
        // Takes the centre pixel of the first row's title bitmap; it must equal
        // AppDriver.draftColour(0).
        Bitmap title = ((BitmapDrawable) ((ImageView) list.getChildAt(0).findViewById(R.id.document_image_view)).getDrawable()).getBitmap();
        assertEquals(AppDriver.draftColour(0), title.getPixel(title.getWidth() / 2, title.getHeight() / 2));

        // Opens the first card, the two-page draft, so its grid holds 2 pages.
        app.click(R.id.card_view);
        assertTrue(app.screen() instanceof DocumentFragment);
        assertEquals(2, ((RecyclerView) app.view(R.id.document_infos_recycler)).getAdapter().getItemCount());

        // A sent document is only shown: its pages cannot be picked for deleting.
        ((RecyclerView) app.sideMenu("My documents").view(R.id.documents_recycler_view)).getChildAt(1).performClick();
        // performLongClick returns false when no listener consumes the press, which shows that
        // pages of a sent document cannot be picked.
        assertFalse(((RecyclerView) app.follow().view(R.id.document_infos_recycler)).getChildAt(0).performLongClick());
        assertEquals(View.GONE, app.view(R.id.send_document).getVisibility());
    }

    @Test
    public void pagesAreReorderedAndDeletedAndTheDocumentIsDeletedAfterConfirming() {
        DSDocument draft = app.draft(3);
        List<Integer> pages = pageIds(draft);
        app.sideMenu("My documents").click(R.id.card_view);
        RecyclerView grid = app.view(R.id.document_infos_recycler);

        // Drags page 0 onto page 2, so ids [a, b, c] become [b, c, a].
        drag(grid, grid.getChildAt(0), grid.getChildAt(2));
        assertEquals(Arrays.asList(pages.get(1), pages.get(2), pages.get(0)), pageIds(draft));

        // A page picked and put back is no longer shown darkened as if picked.
        grid.getChildAt(0).performLongClick();
        grid.getChildAt(1).performClick();
        grid.getChildAt(1).performClick();
        app.follow();
        assertNull(((ImageView) grid.getChildAt(1).findViewById(R.id.document_page_image_view)).getColorFilter());
        app.click(R.id.ds_document_info_cab_discard).dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(pages.get(2), pages.get(0)), pageIds(draft));

        // The negative button keeps both pages; only the positive button marks the document as
        // deleted.
        app.menu(R.id.navbar_document_delete).dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, draft.getPagesCount());
        app.menu(R.id.navbar_document_delete).dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(DSDocument.DocumentStatus.DSDocumentStatusDeleted.getValue(), draft.getStatus());
        // With the only document deleted, the list shows its empty placeholder again.
        app.view(R.id.document_placeholder_textview);
    }

    @Test
    public void pullingTheListDownFetchesTheStatusList() {
        // The list shows its placeholder until the sent document fills it.
        app.sideMenu("My documents").view(R.id.document_placeholder_textview);
        DSDocument sent = app.draft(1);
        send(app, sent);

        assertEquals("Uploaded", text(app.view(R.id.documents_recycler_view), 0, R.id.document_status_label));
        View refresh = app.view(R.id.swipe_refresh);
        // The pull starts at y 20, moves to 60, 480 and 900 (steps of 420) and lifts at 900, a
        // drag of 880 px that is far enough to start a refresh.
        touch(refresh, MotionEvent.ACTION_DOWN, 20);
        for (int y = 60; y <= 900; y += 420) {
            touch(refresh, MotionEvent.ACTION_MOVE, y);
        }
        touch(refresh, MotionEvent.ACTION_UP, 900);
        // The layout tells its listener when its spinner's animation ends, an end Robolectric's
        // animation runner does not report to the view.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(refresh, "mCircleView"), "onAnimationEnd");
        app.follow();
        // The refresh has replaced the "Uploaded" status with the newly fetched one.
        assertEquals("In progress", text(app.view(R.id.documents_recycler_view), 0, R.id.document_status_label));
        assertFalse(((SwipeRefreshLayout) refresh).isRefreshing());
    }

    /** Sends the document over Wi-Fi as the app's document controller does. */
    public static void send(AppDriver app, DSDocument document) {
        DocumentControllerTest.network(ConnectivityManager.TYPE_WIFI);
        new DSDocumentServerProviderBuilder().build().doUploadDocumentWithUploadType(document,
                DocumentServerProvider.UploadType.DOCUMENT_SERVER_PROVIDER_UPLOAD_TYPE_BACKEND);
        DocumentControllerTest.until(() -> document.getStatus() != DSDocument.DocumentStatus.DSDocumentStatusCreatedShouldSend.getValue());
        app.follow();
    }

    public static String text(View list, int item, int id) {
        // Casts to ViewGroup and indexes the attached children, so item is a visible position and
        // must be laid out.
        return ((TextView) ((ViewGroup) list).getChildAt(item).findViewById(id)).getText().toString();
    }

    private static List<Integer> pageIds(DSDocument document) {
        List<Integer> ids = new ArrayList<>();
        // The order of the provider's array is the stored page order, which is what the reorder
        // assertions compare.
        for (DSPage page : new DocumentProviderBuilder().build().pageListForDocumentWithId(document.getId())) {
            ids.add(page.getId());
        }
        return ids;
    }

    /** Long-presses the item, moves it over the other one and lets go. */
    private static void drag(RecyclerView grid, View item, View target) {
        float x = item.getWidth() / 2f;
        touch(grid, MotionEvent.ACTION_DOWN, x, item.getTop() + item.getHeight() / 2f);
        // Advances the looper past the long-press timeout plus 100 ms, so the long press fires and
        // the item is picked up before any move.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 100, java.util.concurrent.TimeUnit.MILLISECONDS);
        // The drag ends 8 px above the target's bottom. For example, with a 200 px item at top 0,
        // it starts at y 100 and moves down in 20 px steps, with the looper idled after each step.
        float y = target.getBottom() - 8;
        for (float step = item.getTop() + item.getHeight() / 2f; step < y; step += 20) {
            touch(grid, MotionEvent.ACTION_MOVE, x, step);
            AppDriver.idle();
        }
        touch(grid, MotionEvent.ACTION_UP, x, y);
        AppDriver.idle();
    }

    private static void touch(View view, int action, float y) {
        touch(view, action, view.getWidth() / 2f, y);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now, and meta state is 0, so each event reads as a
        // fresh single-finger touch.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
