/*
 * Java handle for a document held in native memory. nativeObj stores its address, and finalize
 * passes it to deleteNativeObj. Most queries are native. The two status checks written in Java
 * compare getStatus against the integer codes of DocumentStatus, and documentRemarkEditMode maps a
 * native integer onto RemarkEditMode. The index and id of the page being uploaded live only in
 * Java fields, so they start at 0 and are never read from the native side.
 */
package de.valvono.domain;

import org.opencv.core.Mat;

public class DSDocument {

    /**
     * Each constant carries the integer that getStatus returns for that state. The checks below
     * compare against getValue, so changing a number changes which documents count as sent or
     * draft.
     */
    public static enum DocumentStatus {

        DSDocumentStatusDeleted(-999),
        DSDocumentStatusInitialized(0),
        DSDocumentStatusCreatedNotSend(1),
        DSDocumentStatusCreatedShouldSend(2),
        DSDocumentStatusSent(4),
        DSDocumentStatusConnectionProblems(901),
        DSDocumentStatusCellularNotAllowed(902),
        DSDocumentStatusUploadBlocked(903),
        DSDocumentStatusUploaded(10000),
        DSDocumentStatusInProgress(10001),
        DSDocumentStatusDone(10002);

        private final int value;


        DocumentStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static enum RemarkEditMode {

        DSDocumentRemarkEditModeView(0),
        DSDocumentRemarkEditModeEdit(1);

        private final int value;


        RemarkEditMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Linear search over both constants. Any other integer, such as 5, yields null, and
         * documentRemarkEditMode passes that null on to its caller.
         */
        public static RemarkEditMode fromValue(int value) {
            for (RemarkEditMode remarkEditMode : values()) {
                if (remarkEditMode.getValue() == value) {
                    return remarkEditMode;
                }
            }
            return null;
        }
    }

    public final long nativeObj;
    /**
     * Upload progress is kept on the Java object only; the native object does not receive these
     * values.
     */
    private int currentUploadedPageIndex;
    private int currentUploadedPageId;

    public DSDocument() {
        this.nativeObj = createNativeObj();
    }

    public DSDocument(final long ptr) {
        if (ptr == 0) {
            throw new UnsupportedOperationException("Native object " + getClass().getName() + " address is NULL");
        }
        this.nativeObj = ptr;
    }

    protected void finalize() throws Throwable {
        deleteNativeObj();
        super.finalize();
    }

    /**
     * True for CreatedShouldSend, Sent, Uploaded, InProgress and Done, that is codes 2, 4, 10000,
     * 10001 and 10002. A single getStatus call feeds every comparison.
     */
    public boolean hasBeenSentSuccessfully() {
        boolean result = false;
        int status = getStatus();
        if (status == DocumentStatus.DSDocumentStatusUploaded.getValue() ||
            status == DocumentStatus.DSDocumentStatusInProgress.getValue() ||
            status == DocumentStatus.DSDocumentStatusDone.getValue() ||
            status == DocumentStatus.DSDocumentStatusSent.getValue() ||
            status == DocumentStatus.DSDocumentStatusCreatedShouldSend.getValue()) {
            result = true;
        }
        return result;
    }

    /**
     * True for Initialized, CreatedNotSend, ConnectionProblems, CellularNotAllowed and
     * UploadBlocked (0, 1, 901, 902, 903). Deleted (-999) and any unlisted code count as neither
     * draft nor sent in these two checks.
     */
    public boolean isInDraftState() {
        boolean result = false;
        int status = getStatus();
        if (status == DocumentStatus.DSDocumentStatusCreatedNotSend.getValue() ||
            status == DocumentStatus.DSDocumentStatusInitialized.getValue() ||
            status == DocumentStatus.DSDocumentStatusCellularNotAllowed.getValue() ||
            status == DocumentStatus.DSDocumentStatusConnectionProblems.getValue() ||
            status == DocumentStatus.DSDocumentStatusUploadBlocked.getValue()
        ) {
            result = true;
        }
        return result;
    }

    public native boolean isInSentState();

    public native boolean isInErrorState();

    public native boolean isAllowedToAddPage();

    public native boolean shouldShowDocumentInfoOverlay();

    public native long getContractId();

    public native DSContract contract();

    public native int getId();

    public native int getUnreadCount();

    public native long getDateCreated();

    public native int getStatus();

    public native String getStatusText();

    public native int getSortOrder();

    public native int getPagesCount();

    public native int getUploadedPagesCount();

    public native int getProgressStep();

    public native String getHeadlineDateString();

    public native DSFieldConfiguration getFieldConfiguration();

    public native String getRemarkIban();

    public native String getRemark1();

    public native String getRemarkDepositor();

    public native String getFieldValue(String groupKey, String fieldGuid);

    public RemarkEditMode documentRemarkEditMode() {
        return RemarkEditMode.fromValue(getDocumentRemarkEditMode());
    }

    private native int getDocumentRemarkEditMode();

    public native Mat thumbnail();

    public native DSDocumentHistory[] documentHistories();

    private native long createNativeObj();

    private native void deleteNativeObj();

    public int getCurrentUploadedPageIndex() {
        return currentUploadedPageIndex;
    }

    public void setCurrentUploadedPageIndex(int currentUploadedPageIndex) {
        this.currentUploadedPageIndex = currentUploadedPageIndex;
    }

    public int getCurrentUploadedPageId() {
        return currentUploadedPageId;
    }

    public void setCurrentUploadedPageId(int currentUploadedPageId) {
        this.currentUploadedPageId = currentUploadedPageId;
    }
}
