/*
 * Receives the outcome of a document status list download: success, or an error of kind COMMON or
 * OFFLINE.
 */
package de.valvono.provider.document.server;

public interface DownloadListener {

    enum DownloadError {
        DOCUMENT_PROVIDER_DOWNLOAD_ERROR_COMMON,
        DOCUMENT_PROVIDER_DOWNLOAD_ERROR_OFFLINE;
    }

    void onDocumentStatusListDownloaded();
    void onError(DownloadError error);
}
