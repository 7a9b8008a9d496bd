package de.dalnotra.smartcapture.webview;

/**
 * Reports the start and the end of a page load with the page's URL.
 */
public interface ResultListener {
    void onPageStarted(String url);
    void onPageFinished(String url);
}
