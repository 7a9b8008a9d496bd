/*
 * Receives the end of a document sync, or its single error kind.
 */
package de.valvono.provider.document.server;

public interface SyncListener {
    void onSyncFinished();
    void onError(SyncError error);

    public enum SyncError {
        DOCUMENT_PROVIDER_SYNC_ERROR_COMMON
    }
}
