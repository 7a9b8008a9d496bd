/*
 * Declares the document server provider contract: fetch the status list, register upload listeners
 * and start an upload chosen by UploadType, plus the ViewLifecycle calls it inherits.
 */
package de.valvono.provider.document.server;

import de.valvono.domain.DSDocument;
import de.valvono.provider.ViewLifecycle;

import java.util.HashMap;
import java.util.Map;

public interface DocumentServerProvider extends ViewLifecycle {

    /**
     * Each constant carries an int code, BACKEND 0 and WEBDAV 1, which getCode() returns.
     */
    public enum UploadType {
        DOCUMENT_SERVER_PROVIDER_UPLOAD_TYPE_BACKEND(0),
        DOCUMENT_SERVER_PROVIDER_UPLOAD_TYPE_WEBDAV(1);

        private final int code;
        private final static Map valuesByCode = new HashMap();
        static {
            for(UploadType uploadType : values()){
                valuesByCode.put(uploadType.getCode(), uploadType);
            }
        }

        private UploadType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    void doFetchDocumentsStatusList();
    void registerUploadListener(UploadListener listener);
    void doUploadDocumentWithUploadType(DSDocument document, UploadType uploadType);
}
