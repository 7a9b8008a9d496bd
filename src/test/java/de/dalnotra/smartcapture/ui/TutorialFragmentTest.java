/*
 * Checks the tutorial pager when it is reached by technical-user login on the first start and when
 * it is opened from the side menu. pageToEnd moves the pager through its four pages and returns
 * the last page only if that page shows its settings container with the next button. The first
 * test uses that page to reach the main screen; the side-menu test gets null. Leaving the tutorial
 * must end each media player that the pager's adapter created.
 */
package de.dalnotra.smartcapture.ui;

import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import com.iuk.software.capture.R;

import de.dalnotra.smartcapture.AppDriver;
import de.dalnotra.smartcapture.provider.tutorial.DefaultTutorialProvider;
import de.dalnotra.smartcapture.ui.tutorial.TutorialPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Welcome and tutorial: paged through, finished, and opened again from the side menu. */
@RunWith(RobolectricTestRunner.class)
public class TutorialFragmentTest {

    /** Pages to the end; the last page, if it offers the way on. */
    private static View pageToEnd(AppDriver app) {
        ViewPager pager = app.view(R.id.tutorials_view_pager);
        assertEquals(4, pager.getAdapter().getCount());
        // Pages 1 to 3 are selected in turn, with an idle after each one so that every selection
        // is handled before the next.
        for (int page = 1; page < 4; page++) {
            pager.setCurrentItem(page);
            AppDriver.idle();
        }
        View last = null;
        // The last page is found among the pager's children by its headline, and it counts only if
        // its settings container is visible.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if ("Correct the edges".equals(((TextView) page.findViewById(R.id.page_headline_label)).getText().toString())
                    && page.findViewById(R.id.tutorials_settings_container).getVisibility() == View.VISIBLE) {
                last = page;
            }
        }
        return last;
    }

    /** The pages' videos are copied to the videos path when the app starts. */
    @Test
    public void welcomeTutorialLeadsToTheMainScreen() throws InterruptedException {
        AppDriver app = new AppDriver().config("flags", "shouldAutoLoginWithTechnicalUser", true)
                .config("core", "technicalUserName", "tech").config("core", "technicalUserPassword", "tech1234").start();
        assertEquals(TutorialFragment.class, app.screen().getClass());
        // The background copy of the videos is awaited before their file lengths are checked.
        AppDriver.awaitBackground();
        for (TutorialPage page : new DefaultTutorialProvider().getPages()) {
            assertTrue(page.getVideoFile().getName(), page.getVideoFile().length() > 0);
        }
        View last = pageToEnd(app);
        ((Switch) last.findViewById(R.id.tutorials_settings_switch)).setChecked(true);
        last.findViewById(R.id.tutorials_button_next).performClick();
        app.follow();
        assertEquals(MainActivityFragment.class, app.screen().getClass());

        app.sideMenu("Settings");
        assertFalse(app.<Switch>view(R.id.capturing_hint_switch).isChecked());
    }

    @Test
    public void tutorialFromTheSideMenuOffersNoCapturing() throws InterruptedException {
        AppDriver app = new AppDriver().register().sideMenu("Tutorial");
        assertEquals(TutorialFragment.class, app.screen().getClass());
        assertNull(pageToEnd(app));

        // The last page's video starts 200 ms after its selection; leaving the tutorial releases
        // the pages' video players.
        Thread.sleep(400);
        AppDriver.idle();
        // The array is cloned before the tutorial is left, so the players checked are the ones the
        // adapter held while it was open.
        MediaPlayer[] players = ((MediaPlayer[]) ReflectionHelpers.getField(app.<ViewPager>view(R.id.tutorials_view_pager).getAdapter(), "mediaPlayers")).clone();
        app.sideMenu("My documents");
        int released = 0;
        for (MediaPlayer player : players) {
            if (player != null) {
                assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
                released++;
            }
        }
        // At least one player must exist, so an all-null array cannot pass the loop unchecked.
        assertTrue(released > 0);
    }
}
