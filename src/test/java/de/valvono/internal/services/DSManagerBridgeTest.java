/*
 * Checks the notices raised through the manager bridge. The rating dialog is requested after one
 * return to the app. CoreState values for the server's API version and minimum app version bring a
 * mismatch message or an update page. Exiting the application starts the activity again, and a
 * reset while offline fails with a message.
 */
package de.valvono.internal.services;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.iuk.software.capture.R;

import java.time.Duration;

import de.dalnotra.smartcapture.AppDriver;
import de.dalnotra.smartcapture.ui.WebsiteFragment;
import de.valvono.Services;
import de.valvono.services.DSUserService;
import nativecore.CoreState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Manager notices: app rating, incompatible server, upgrade required, reset errors. */
@RunWith(RobolectricTestRunner.class)
public class DSManagerBridgeTest {

    /** Leaves the app and comes back; the rating dialog asked for then, if any. */
    private static Fragment returnToApp(AppDriver app) {
        // The app spends 30 s in the background, then the main looper is advanced 3 s and idled,
        // so any dialog caused by the return is in the fragment manager before the tag lookup.
        app.background(Duration.ofSeconds(30));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        AppDriver.idle();
        return app.activity.getFragmentManager().findFragmentByTag("AppRatingDialog");
    }

    private static String message() {
        return ((TextView) AppDriver.dialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void appRatingChoicesAreKept() {
        // With appRatingAfterReturns at 1, the dialog shows again on the next return after
        // neutral, but not after negative.
        AppDriver app = new AppDriver().config("core", "appRatingAfterReturns", 1).register();
        returnToApp(app).getView().findViewById(R.id.alert_dialog_neutral_button).performClick();
        returnToApp(app).getView().findViewById(R.id.alert_dialog_negative_button).performClick();
        assertNull(returnToApp(app));
    }

    @Test
    public void incompatibleServerIsWarnedAbout() {
        // A server API version of 2 placed in CoreState before the start brings the mismatch
        // message.
        CoreState.put("server.apiVersion", "2");
        new AppDriver().start();
        assertEquals("This app version does not match the server. Please update the app.", message());
    }

    @Test
    public void serverNeedingNewerAppShowsTheUpdatePage() {
        // A server minimum of 1.2 makes the start open the update page with the store link for the
        // app's package; the web view client also takes over other URLs.
        CoreState.put("server.minimumAppVersion", "1.2");
        AppDriver app = new AppDriver().start();
        assertEquals(WebsiteFragment.class, app.screen().getClass());
        assertEquals("App update", app.<TextView>view(R.id.toolbar_title).getText().toString());
        WebView web = app.view(R.id.website_webview);
        assertEquals("market://details?id=com.iuk.software.capture", shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.example.org/"));
    }

    @Test
    public void exitingTheAppStartsItsScreenAfresh() {
        AppDriver app = new AppDriver().start();
        // The next started intent must name the same activity class.
        Services.getSettings().exitApplication();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(app.activity.getClass().getName(), next.getComponent().getClassName());
    }

    @Test
    public void resetFailsOffline() {
        AppDriver app = new AppDriver().register().sideMenu("Settings");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the confirmed reset fails and the user stays logged in.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.click(R.id.reset_app_title_label).dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("The app could not be reset. Please try again.", message());
        assertTrue(DSUserService.isUserLoggedIn());
    }
}
