/*
 * Receives upload progress per page, completion per document, and failures tagged with the
 * document id and a COMMON, OFFLINE or CELLULAR error.
 */
package de.valvono.provider.document.server;

public interface UploadListener {
    public enum UploadError {
        DOCUMENT_PROVIDER_UPLOAD_ERROR_COMMON,
        DOCUMENT_PROVIDER_UPLOAD_ERROR_OFFLINE,
        DOCUMENT_PROVIDER_UPLOAD_ERROR_CELLULAR;
    }

    void onPageUploaded(int documentId, int pageCount, int pageIndex, int pageId);
    void onDocumentUploaded(int documentId);
    void onError(int documentId, UploadError error);
}
