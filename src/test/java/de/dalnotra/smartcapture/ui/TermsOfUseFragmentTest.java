/*
 * Checks the terms-of-use screen shown on the first start. Its web view gets the terms as HTML
 * data. Accepting them leads to the login screen, and a later start goes there directly; a new
 * version name brings the terms back.
 */
package de.dalnotra.smartcapture.ui;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.iuk.software.capture.R;

import de.dalnotra.smartcapture.AppDriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Terms of use: shown once per app version; accepting them is remembered. */
@RunWith(RobolectricTestRunner.class)
public class TermsOfUseFragmentTest {

    @Test
    public void acceptedTermsAreNotAskedAgain() {
        AppDriver app = new AppDriver().start();
        WebView web = app.view(R.id.termsOfUseWebView);
        // The terms are loaded as data with a base URL, so the test searches that data for the
        // German heading.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h1>Nutzungsbedingungen</h1>"));
        app.click(R.id.acceptButton);
        assertEquals(LoginFragment.class, app.screen().getClass());

        app.start();
        assertEquals(LoginFragment.class, app.screen().getClass());
    }

    @Test
    public void newAppVersionAsksAgain() {
        AppDriver app = new AppDriver().start().click(R.id.acceptButton);
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(packageName).versionName = "1.1";
        app.start();
        assertEquals(TermsOfUseFragment.class, app.screen().getClass());
    }
}
