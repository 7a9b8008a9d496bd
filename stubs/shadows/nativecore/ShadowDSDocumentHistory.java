/*
 * Stand-in for the native core (libSmartCapture.so, which can't be had) behind DSDocumentHistory:
 * the native object holds one step of a document's way through the server, as
 * DSDocument.documentHistories made it.
 */
package nativecore;

import de.valvono.domain.DSDocumentHistory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = DSDocumentHistory.class, isInAndroidSdk = false)
public class ShadowDSDocumentHistory {

    @RealObject
    private DSDocumentHistory real;

    private CoreStore.HistoryObj history() {
        return (CoreStore.HistoryObj) CoreStore.unwrap(real.nativeObj);
    }

    /** Seconds since 1970 when the step was reached; 0 while it is not. */
    @Implementation
    protected long getDateCreated() {
        return history().date;
    }

    @Implementation
    protected int getId() {
        return history().id;
    }

    @Implementation
    protected int getDocumentId() {
        return history().docId;
    }

    @Implementation
    protected int getStatus() {
        return history().status;
    }

    @Implementation
    protected String getStatusText() {
        return history().text;
    }

    @Implementation
    protected void deleteNativeObj() {
        CoreStore.free(real.nativeObj);
    }
}
