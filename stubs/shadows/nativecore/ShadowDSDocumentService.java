/*
 * Stand-in for the native core (libSmartCapture.so, which can't be had) behind DSDocumentService:
 * a page image at a given size, the current document's remark, and the number of server steps.
 */
package nativecore;

import de.valvono.services.DSDocumentService;

import org.opencv.core.Mat;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = DSDocumentService.class, isInAndroidSdk = false)
public class ShadowDSDocumentService {

    /** The page image scaled down to fit size x size; an empty Mat for an unknown page. */
    @Implementation
    protected static Mat loadTitleImageWithSize(int pageId, int size) {
        String user = CoreStore.user();
        CoreStore.Doc doc = CoreStore.documentOfPage(user, pageId);
        return doc == null ? new Mat() : CoreImages.fit(CoreImages.readPng(CoreStore.pageFile(user, doc.id, pageId)), size, size);
    }

    @Implementation
    protected static void setRemark1ForCurrentDocument(String remark1) {
        synchronized (CoreStore.class) {
            CoreStore.Doc doc = ShadowDSDocumentProviderImpl.current();
            if (doc != null && !doc.isSent()) {
                doc.remark1 = remark1 == null ? "" : remark1;
                CoreStore.save(CoreStore.user(), doc);
            }
        }
    }

    /** The last index of the server steps (sent, uploaded, in progress, done). */
    @Implementation
    protected static int getMaxProcessStep() {
        return CoreStore.STEPS.length - 1;
    }
}
