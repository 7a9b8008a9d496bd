/*
 * Stand-in for the native core (libSmartCapture.so, which can't be had) behind DSDocument: the
 * native object is a handle on one stored document (CoreStore); every answer is read from the
 * document as it is stored now. A document deleted meanwhile reports DSDocumentStatusDeleted.
 */
package nativecore;

import de.valvono.domain.DSContract;
import de.valvono.domain.DSDocument;
import de.valvono.domain.DSDocumentHistory;
import de.valvono.domain.DSFieldConfiguration;

import org.opencv.core.Mat;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.ArrayList;

@Implements(value = DSDocument.class, isInAndroidSdk = false)
public class ShadowDSDocument {

    @RealObject
    private DSDocument real;

    private CoreStore.DocRef ref() {
        return (CoreStore.DocRef) CoreStore.unwrap(real.nativeObj);
    }

    private CoreStore.Doc doc() {
        CoreStore.DocRef ref = ref();
        return CoreStore.load(ref.user, ref.id);
    }

    @Implementation
    protected boolean isInSentState() {
        CoreStore.Doc doc = doc();
        return doc != null && doc.isSent();
    }

    @Implementation
    protected boolean isInErrorState() {
        CoreStore.Doc doc = doc();
        return doc != null && doc.isError();
    }

    /** The contract chosen for the document; an empty one (id 0) when none is (or it was deleted). */
    @Implementation
    protected DSContract contract() {
        CoreStore.Doc doc = doc();
        CoreStore.ContractObj contract = doc == null ? null : CoreStore.contract(ref().user, doc.contractId);
        return CoreStore.contractObject(contract != null ? contract : new CoreStore.ContractObj());
    }

    @Implementation
    protected int getId() {
        return ref().id;
    }

    /** Status changes from the server since the document was last opened. */
    @Implementation
    protected int getUnreadCount() {
        CoreStore.Doc doc = doc();
        return doc == null ? 0 : doc.unread;
    }

    /** Seconds since 1970. */
    @Implementation
    protected long getDateCreated() {
        CoreStore.Doc doc = doc();
        return doc == null ? 0 : doc.created;
    }

    @Implementation
    protected int getStatus() {
        CoreStore.Doc doc = doc();
        return doc == null ? CoreStore.DELETED : doc.status;
    }

    @Implementation
    protected String getStatusText() {
        return CoreTexts.statusText(getStatus());
    }

    @Implementation
    protected int getPagesCount() {
        CoreStore.Doc doc = doc();
        return doc == null ? 0 : doc.pages.size();
    }

    /** Index in CoreStore.STEPS of the last server step reached; -1 before it was sent. */
    @Implementation
    protected int getProgressStep() {
        CoreStore.Doc doc = doc();
        int step = -1;
        for (int i = 0; doc != null && i < CoreStore.STEPS.length; i++) {
            if (doc.reached.containsKey(CoreStore.STEPS[i])) {
                step = i;
            }
        }
        return step;
    }

    @Implementation
    protected String getHeadlineDateString() {
        return CoreStore.headlineDate(getDateCreated());
    }

    @Implementation
    protected DSFieldConfiguration getFieldConfiguration() {
        CoreStore.Doc doc = doc();
        return doc == null ? new DSFieldConfiguration(new ArrayList<>()) : CoreStore.fieldConfiguration(ref().user, doc);
    }

    @Implementation
    protected String getRemarkIban() {
        return CoreStore.remark(ref().id, "remarkIban");
    }

    @Implementation
    protected String getRemark1() {
        CoreStore.Doc doc = doc();
        return doc == null ? "" : doc.remark1;
    }

    @Implementation
    protected String getRemarkDepositor() {
        return CoreStore.remark(ref().id, "remarkDepositor");
    }

    /** The first page scaled down to the thumbnail size; an empty Mat without pages. */
    @Implementation
    protected Mat thumbnail() {
        CoreStore.Doc doc = doc();
        return doc == null || doc.pages.isEmpty() ? new Mat() : CoreStore.thumbnail(ref().user, doc.id, doc.pages.get(0));
    }

    /** One entry per server step, in order; a step not reached yet has date 0. */
    @Implementation
    protected DSDocumentHistory[] documentHistories() {
        CoreStore.Doc doc = doc();
        DSDocumentHistory[] histories = new DSDocumentHistory[CoreStore.STEPS.length];
        for (int i = 0; i < histories.length; i++) {
            CoreStore.HistoryObj history = new CoreStore.HistoryObj();
            history.docId = ref().id;
            history.id = history.docId * 10 + i;
            history.status = CoreStore.STEPS[i];
            Long date = doc == null ? null : doc.reached.get(history.status);
            history.date = date == null ? 0 : date;
            history.text = CoreTexts.statusText(history.status);
            histories[i] = new DSDocumentHistory(CoreStore.wrap(history));
        }
        return histories;
    }

    @Implementation
    protected void deleteNativeObj() {
        CoreStore.free(real.nativeObj);
    }
}
