package de.dalnotra.smartcapture.webview;

/**
 * Reports an operation's outcome as a result string or a failure reason.
 */
public interface ResultListener {
    void onSuccess(String result);
    void onFailure(String reason);
}
