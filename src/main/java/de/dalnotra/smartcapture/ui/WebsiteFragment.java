/*
 * Shows either a remote URL or a local HTML string in a WebView, with a toolbar title and cancel,
 * refresh and registration-info menu items. Callers choose the content with loadOnlineUrl or
 * loadHtml; each stores it, clears the other kind and calls applyTitle, which sets the title and
 * runs reloadPage. reloadPage loads a blank page first, then the URL with a cache mode chosen by
 * connectivity, or the HTML with its base URL. CaptureWebViewClient reports page start and finish,
 * which toggle the progress bar and menu items. The fragment registers itself as the client's URL
 * interceptor, answering through shouldOverrideUrl, onHttpError and isNavigationEnabled.
 */
package de.dalnotra.smartcapture.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.iuk.software.capture.R;

import de.valvono.AppContext;
import de.valvono.DSConfigurationUtils;
import de.valvono.base.BaseFragment;
import de.valvono.controller.DocumentActions;
import de.valvono.controller.UiRegistry;
import de.valvono.services.DSUserService;
import de.valvono.utils.DeviceUtils;
import de.valvono.utils.ResourceUtils;
import de.valvono.utils.ToolbarStyler;
import de.dalnotra.smartcapture.settings.CaptureSettings;
import de.dalnotra.smartcapture.ui.web.CaptureWebViewClient;
import de.dalnotra.smartcapture.webview.ResultListener;
import de.dalnotra.smartcapture.webview.WebViewListener;

import java.util.HashMap;
import java.util.Map;

public class WebsiteFragment extends BaseFragment implements WebViewListener
{
    private String title;
    /**
     * After loadOnlineUrl or loadHtml at most one of currentUrl and currentHtml is non-null, and
     * reloadPage checks currentUrl first. baseUrl only matters for HTML content.
     */
    private String currentUrl;
    private String currentHtml;
    private String baseUrl;

    private Menu optionsMenu;
    private WebView webView;
    private ProgressBar progressBar;
    private CaptureWebViewClient webViewClient;
    private WebViewListener webViewListener;
    /**
     * Built on the first loadUrl with a From header holding the latest user name, then reused
     * unchanged for every later load.
     */
    private Map extraHeaders;
    /**
     * upgradeRequired is cleared on each loadUrl, so a 426 response is handled at most once per
     * load. navigationEnabled is cleared by that handling and set again only through
     * setNavigationEnabled.
     */
    boolean upgradeRequired = false;
    boolean navigationEnabled = true;

    private void applyTitle(String title)
    {
        this.title = title;
        updateActionBarTitle();
        // The reload uses whichever content was stored just before, so callers must set currentUrl
        // or currentHtml before calling this.
        reloadPage();
    }

    private void loadUrl(final String url)
    {
        if (extraHeaders == null) {
            extraHeaders = new HashMap();
            String from = DSUserService.getLatestUserName();
            extraHeaders.put("From", from);
        }
        // When the view is not yet created, nothing loads here; setupWebView later calls
        // reloadPage with the stored content.
        if (webView != null) {
            // The app's token is appended once; later loads find it already there.
            if (!webView.getSettings().getUserAgentString().endsWith(" " + DSUserService.getUserAgent())) {
                webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + " " + DSUserService.getUserAgent());
            }
            // Reset per load so a 426 on the new page triggers the upgrade handling again.
            upgradeRequired = false;
            webViewClient.resetExternalLinks();
            webView.loadUrl(url, extraHeaders);
        }
    }

    private void setOptionsMenuEnabled(final boolean enabled)
    {
        setHasOptionsMenu(enabled);
        // invalidateOptionsMenu rebuilds the menu under the new setting. It is skipped while the
        // fragment has no activity, and setHasOptionsMenu is still recorded.
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    private void updateActionBarTitle()
    {
        ToolbarStyler.getInstance().setTitle(title);
    }

    /**
     * Must run after webView and progressBar are assigned in onCreateView. Its closing reloadPage
     * loads content that was set before the view existed, when reloadPage could only log a
     * warning.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView()
    {
        // onPageStarted swaps the web view for the progress bar and onPageFinished shows the web
        // view again. Both refresh the cancel and refresh items.
        webViewClient = new CaptureWebViewClient(new ResultListener()
        {
            @Override
            public void onPageStarted(final String url)
            {
                showProgress();
                updateMenuItems();
            }

            @Override
            public void onPageFinished(final String url)
            {
                showWebView();
                updateMenuItems();
            }
        });

        webView.setPadding(0, 0, 0, 0);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebChromeClient());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of web contents is switched on only in debuggable builds, and only
            // from KitKat, where the call exists.
            if (0 != (AppContext.getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        WebSettings settings = webView.getSettings();
        if (settings != null) {
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(false);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);

            settings.setDomStorageEnabled(true);
            settings.setAllowFileAccess(true);

            // The application cache is kept in the app's cache directory.
            settings.setAppCacheEnabled(true);
            settings.setAppCachePath(AppContext.getContext().getCacheDir().getAbsolutePath());
        }
        else {
            log.warn("web settings was null, could not set settings");
        }

        // The client has to exist before this, since attachWebViewListener needs both the client
        // and the listener to be non-null.
        setWebViewListener(this);
        attachWebViewListener();

        reloadPage();
    }

    private void reloadPage()
    {
        if (webView != null) {
            // With false, WebView.clearCache empties only the in-memory cache and keeps disk
            // files, which LOAD_CACHE_ONLY may still use offline.
            webView.clearCache(false);

            // start from a blank page before loading the actual content
            loadUrl("about:blank");

            if (currentUrl != null) {
                // if network is connected, we use the default cache mode. Otherwise, we use cache only.
                int cacheMode = !DeviceUtils.isNetworkConnected() ? WebSettings.LOAD_CACHE_ONLY : WebSettings.LOAD_DEFAULT;
                webView.getSettings().setCacheMode(cacheMode);

                loadUrl(currentUrl);
            }
            else if (currentHtml != null) {
                // HTML goes through loadDataWithBaseURL, so the cache mode and extra headers from
                // loadUrl do not apply here.
                webView.loadDataWithBaseURL(baseUrl, currentHtml, "text/html", "utf-8", "");
            }
        }
        else {
            log.warn("could not load current page, because web view was not yet initialized");
        }
    }

    private void attachWebViewListener()
    {
        if (webViewClient != null && webViewListener != null) {
            webViewClient.setUrlInterceptor(webViewListener);
        }
        else {
            log.debug("mWebViewClientListener is null or webclient was null");
        }
    }

    private void updateMenuItems()
    {
        // optionsMenu stays null until onCreateOptionsMenu has run, so calls before that change
        // nothing.
        if (webView == null || optionsMenu == null) {
            return;
        }

        MenuItem registrationInfoMenuItem = optionsMenu.findItem(R.id.menu_action_webview_registration_info);
        // registration info is only shown on the registration page when an info site is configured
        if (DSConfigurationUtils.isRegistrationWebViewInfoSiteEnabled() && DSConfigurationUtils.getRegistrationWebViewInfoSiteUrl() != null && webView.getUrl() != null && webView.getUrl().equals(DSConfigurationUtils.getRegistrationWebViewUrl())) {
            showMenuItem(registrationInfoMenuItem);
        }
        else {
            hideMenuItem(registrationInfoMenuItem);
        }

        final MenuItem cancelMenuItem = optionsMenu.findItem(R.id.menu_action_webview_cancel);
        // Cancel is visible only while a page loads and refresh only while none does, so exactly
        // one of the two is shown.
        showMenuItem(cancelMenuItem);
        if (!webViewClient.isPageLoading()) {
            hideMenuItem(cancelMenuItem);
        }

        final MenuItem refreshMenuItem = optionsMenu.findItem(R.id.menu_action_webview_refresh);
        showMenuItem(refreshMenuItem);
        if (webViewClient.isPageLoading()) {
            hideMenuItem(refreshMenuItem);
        }
    }

    private void stopLoading()
    {
        if (webView != null) {
            webView.stopLoading();
        }
    }

    private void reloadCurrent()
    {
        if (webView != null) {
            // Reloads by calling the WebView directly, without the From header and the
            // upgradeRequired reset that loadUrl adds.
            webView.loadUrl(webView.getUrl());
        }
    }

    private void openRegistrationInfo()
    {
        if (webView != null) {
            loadUrl(DSConfigurationUtils.getRegistrationWebViewInfoSiteUrl());
        }
    }

    @Override
    public void onHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (errorResponse != null) {
                // getStatusCode exists only from Lollipop, hence the version check above. Status
                // 426 triggers DocumentActions.onUpgradeRequired.
                if (errorResponse.getStatusCode() == 426) {
                    if (!upgradeRequired) {
                        // Upgrade required
                        DocumentActions.getInstance().onUpgradeRequired();
                        upgradeRequired = true;
                        navigationEnabled = false;
                    }
                }
            }
        }
    }

    // sets the listener that should be called when urls are intercepted
    public void setWebViewListener(WebViewListener webViewListener)
    {
        this.webViewListener = webViewListener;
    }

    public void loadOnlineUrl(final String url, final String title)
    {
        setOptionsMenuEnabled(true);

        currentUrl = url;
        currentHtml = null;
        applyTitle(title);
    }

    public void loadHtml(final String html, final String title, final String baseUrl)
    {
        setOptionsMenuEnabled(false);

        currentHtml = html;
        currentUrl = null;
        this.baseUrl = "file://" + baseUrl;
        applyTitle(title);
    }

    public void setNavigationEnabled(final boolean navigationEnabled)
    {
        this.navigationEnabled = navigationEnabled;
    }
    @Override
    public boolean shouldOverrideUrl(WebView view, String url)
    {
        // false means the webview should handle this url
        boolean override = true;

        // tel: links open the dialer with the number prefilled instead of loading in the page.
        if (url.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            startActivity(intent);
        }
        else if (url.startsWith("mailto:")) {
            url.replaceFirst("mailto:", "");
            // The full mailto URI is handed to an ACTION_SENDTO chooser, so the mail app receives
            // the address.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse(url));
            try {
                startActivity(Intent.createChooser(intent, ResourceUtils.getStringById(R.string.action_send_mail)));
            }
            catch (ActivityNotFoundException e) {

                // When no app can take the intent, a short toast replaces the chooser.
                Toast.makeText(UiRegistry.getInstance().getActivity(), ResourceUtils.getStringById(R.string.action_no_mail_client_found), Toast.LENGTH_SHORT).show();
            }
        }
        else if (url.equals("sc://change-password-success")) {
            // This app-specific URL marks a completed password change: the local session is ended
            // and user settings are reset and reloaded, and the WebView does not navigate to it.
            DSUserService.localLogout();

            CaptureSettings.resetUserSettings();
            CaptureSettings.reloadSettings();
        }
        else {
            // Any other URL, such as http or https, returns false, and the WebView loads it
            // itself.
            override = false;
        }

        return override;
    }

    @Override
    public boolean isNavigationEnabled()
    {
        return navigationEnabled;
    }

    public void showProgress()
    {
        // INVISIBLE keeps the WebView's layout space while the progress bar covers the load.
        webView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void showWebView()
    {
        progressBar.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.website_menu, menu);
        // The menu is kept so updateMenuItems can show and hide items later as pages load.
        optionsMenu = menu;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_website, container, false);
        webView = (WebView)view.findViewById(R.id.website_webview);
        progressBar = (ProgressBar)view.findViewById(R.id.website_progress);
        // The indeterminate spinner is tinted with the configured main color.
        progressBar.getIndeterminateDrawable().setColorFilter(DSConfigurationUtils.mainColor(), PorterDuff.Mode.MULTIPLY);
        setupWebView();
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;
        switch (item.getItemId()) {
        case R.id.menu_action_webview_registration_info:
            openRegistrationInfo();
            break;
        case R.id.menu_action_webview_cancel:
            stopLoading();
            break;
        case R.id.menu_action_webview_refresh:
            reloadCurrent();
            break;
        default:
            // Unknown items return false so other handlers can still process them. Menu items are
            // refreshed in every case.
            result = false;
        }

        updateMenuItems();

        return result;
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu)
    {
        MenuItem registrationInfoMenuItem = menu.findItem(R.id.menu_action_webview_registration_info);
        MenuItem cancelMenuItem = menu.findItem(R.id.menu_action_webview_cancel);
        MenuItem refreshMenuItem = menu.findItem(R.id.menu_action_webview_refresh);

        // Icons are tinted on every prepare because the menu can be rebuilt after
        // invalidateOptionsMenu.
        ToolbarStyler.getInstance().tintMenuIcon(registrationInfoMenuItem);
        ToolbarStyler.getInstance().tintMenuIcon(cancelMenuItem);
        ToolbarStyler.getInstance().tintMenuIcon(refreshMenuItem);

        super.onPrepareOptionsMenu(menu);

        updateMenuItems();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        UiRegistry.getInstance().getActivity().showToolbar();
        // Only when the activity's class is exactly MainActivity does the page get back navigation
        // and a locked drawer. Any other activity gets menu navigation.
        if (MainActivity.class.equals(UiRegistry.getInstance().getActivity().getClass())) {
            UiRegistry.getInstance().getActivity().enableBackNavigation();
            if (UiRegistry.getInstance().getActivity() instanceof MainActivity) {
                ((MainActivity)UiRegistry.getInstance().getActivity()).lockDrawer();
            }
            else {
                log.error("current activity should be MainActivity");
            }
        }
        else {
            UiRegistry.getInstance().getActivity().enableMenuNavigation();
            if (UiRegistry.getInstance().getActivity() instanceof MainActivity) {
                ((MainActivity)UiRegistry.getInstance().getActivity()).unlockDrawer();
            }
            else {
                log.error("current activity should be MainActivity");
            }
        }

        // The menu is reapplied on each resume: hidden for local HTML and shown for URL content,
        // as loadHtml and loadOnlineUrl set it.
        if (currentHtml != null) {
            setOptionsMenuEnabled(false);
        }
        else {
            setOptionsMenuEnabled(true);
        }
        updateActionBarTitle();
    }
}
