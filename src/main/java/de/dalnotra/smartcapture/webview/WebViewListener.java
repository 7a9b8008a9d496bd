/*
 * Callback contract for a web view host: a boolean answer for each URL, notice of HTTP error
 * responses, and whether navigation is enabled.
 */
package de.dalnotra.smartcapture.webview;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public interface WebViewListener {

    boolean shouldOverrideUrl(WebView view, String url);
    void onHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse);
    boolean isNavigationEnabled();
}
