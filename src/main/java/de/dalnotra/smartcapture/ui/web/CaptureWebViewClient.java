package de.dalnotra.smartcapture.ui.web;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.dalnotra.smartcapture.webview.ResultListener;
import de.dalnotra.smartcapture.webview.WebViewListener;

import java.util.HashSet;
import java.util.Set;

/**
 * Web view client of the web screen. It reports a starting page load through onPageStarted and a
 * finished one through onPageFinished, lets the URL interceptor take links and hears of HTTP
 * errors.
 */
public class CaptureWebViewClient extends WebViewClient {

    private final ResultListener resultListener;
    private WebViewListener urlInterceptor;
    /**
     * True from the start of a page load until it finishes.
     */
    private boolean pageLoading = false;
    /**
     * Links the interceptor already took during the current load, so a link the web view reports
     * twice is handed over only once.
     */
    private final Set<String> externalLinks = new HashSet<String>();

    public CaptureWebViewClient(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setUrlInterceptor(WebViewListener urlInterceptor) {
        this.urlInterceptor = urlInterceptor;
    }

    /**
     * Called before each new load, so links taken earlier can be taken again.
     */
    public void resetExternalLinks() {
        externalLinks.clear();
    }

    /**
     * True while a page is loading; the web screen shows its cancel item then and its refresh
     * item otherwise.
     */
    public boolean isPageLoading() {
        return pageLoading;
    }

    /**
     * With navigation turned off no link is followed. Otherwise the interceptor decides; a link it
     * takes is not loaded here.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (urlInterceptor == null) {
            return false;
        }
        if (!urlInterceptor.isNavigationEnabled()) {
            return true;
        }
        if (externalLinks.contains(url)) {
            return true;
        }
        boolean override = urlInterceptor.shouldOverrideUrl(view, url);
        if (override) {
            externalLinks.add(url);
        }
        return override;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        pageLoading = true;
        if (resultListener != null) {
            resultListener.onPageStarted(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        pageLoading = false;
        if (resultListener != null) {
            resultListener.onPageFinished(url);
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        if (urlInterceptor != null) {
            urlInterceptor.onHttpError(view, request, errorResponse);
        }
    }
}
