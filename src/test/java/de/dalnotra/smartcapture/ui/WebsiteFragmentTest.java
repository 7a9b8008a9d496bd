/*
 * Checks the web-page screen opened from the side menu. By default, Imprint shows an HTML copy
 * under the settings base path. When the menu configuration gives Imprint type web and a
 * destination, that URL is loaded with the user in a From header. A mailto link is kept out of the
 * web view and handed to an outside intent.
 */
package de.dalnotra.smartcapture.ui;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import com.iuk.software.capture.R;

import de.dalnotra.smartcapture.AppDriver;
import de.valvono.Services;
import de.valvono.services.DSUserService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Web pages: local pages copied from the assets and online pages, each with its title. */
@RunWith(RobolectricTestRunner.class)
public class WebsiteFragmentTest {

    @Test
    public void imprintShowsTheCopiedLocalPage() {
        AppDriver app = new AppDriver().register().sideMenu("Imprint");
        assertEquals(WebsiteFragment.class, app.screen().getClass());
        assertEquals("Imprint", app.<TextView>view(R.id.toolbar_title).getText().toString());
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(app.<WebView>view(R.id.website_webview)).getLastLoadDataWithBaseURL();
        // Relative links in the copied page resolve against this base, which is the html folder of
        // the assets under the base path.
        assertEquals("file://" + Services.getSettings().getBasePath() + "/assets/html/", page.baseUrl);
        assertTrue(page.data.contains("<h1>Impressum</h1>"));
    }

    @Test
    public void onlinePageLoadsAndMailLinksGoToTheMailApp() throws Exception {
        JSONArray menu = new JSONArray().put(new JSONObject().put("ident", "imprint").put("type", "web")
                .put("destination", "https://www.example.org/imprint"));
        AppDriver app = new AppDriver().config("menu", "items", menu).register().sideMenu("Imprint");
        assertEquals("Imprint", app.<TextView>view(R.id.toolbar_title).getText().toString());
        WebView web = app.view(R.id.website_webview);
        assertEquals("https://www.example.org/imprint", shadowOf(web).getLastLoadedUrl());
        assertEquals(AppDriver.USER, shadowOf(web).getLastAdditionalHttpHeaders().get("From"));
        String agent = web.getSettings().getUserAgentString();
        // An equal first and last index means the service's agent string does not appear twice in
        // the user agent; the full agent is used as the failure message.
        assertEquals(agent, agent.indexOf(DSUserService.getUserAgent()), agent.lastIndexOf(DSUserService.getUserAgent()));

        // A true result from shouldOverrideUrlLoading keeps the web view from loading the mailto
        // link.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:info@example.org"));
        // The intent that goes outside the app carries the mail intent as its EXTRA_INTENT.
        Intent mail = app.follow().outside.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:info@example.org", mail.getDataString());
    }
}
