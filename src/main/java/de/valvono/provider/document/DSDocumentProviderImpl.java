/*
 * Java side of document and page management. Document lists, page creation, ordering, saving and
 * permission checks are native, while Java adds id-based delete wrappers and static callbacks that
 * report whether an image was added to a page. Each page-add callback records its result in
 * CaptureStatus, then notifies the last initialised instance's listener through
 * ThreadUtils.runOnMainThread. initWithBuilder sets that instance and copies the session flag, and
 * it may open a document by id natively.
 */
package de.valvono.provider.document;

import de.valvono.listeners.Callback;
import de.valvono.domain.DSDocument;
import de.valvono.domain.DSPage;
import de.valvono.services.CaptureStatus;
import de.valvono.utils.ThreadUtils;

import org.opencv.core.Mat;

public class DSDocumentProviderImpl implements DocumentProvider {
    private static DSDocumentProviderImpl sInstance;

    private DocumentListener mListenerInterface;

    /**
     * Copied from the builder in initWithBuilder. When true, a builder document id is ignored.
     */
    private boolean _useDocumentIdFromSession = false;
    /**
     * Set only when initWithBuilder accepts a positive id, and 0 otherwise.
     */
    private int _documentId;

    protected DSDocumentProviderImpl() {
    }

    public native void setTableThumbnailSize(float width, float height);

    @Override
    public native void setThumbnailSize(float width, float height);

    @Override
    public native void viewLoaded();

    @Override
    public native void viewAppeared();

    @Override
    public native void viewDisappeared();

    public native void addImageToPage(Mat image, DSPage page);

    public native void savePage(DSPage page);

    public native void startEditingForDocument(int documentId);

    @Override
    public native DSDocument currentDocument();

    @Override
    public native DSDocument createDocument();

    @Override
    public native void createPage();

    public native DSDocument documentWithId(int id);

    @Override
    public native DSDocument[] documentList();

    @Override
    public native void setCurrentDocumentId(int id);

    @Override
    public native void saveDocument(DSDocument doc);

    @Override
    public native void refreshAndValidateDocumentsStatus();

    @Override
    public native DSPage[] pageListForDocumentWithId(int docId);

    @Override
    public native void movePageWithIdToTargetIndex(int pageId, int targetIndex);

    @Override
    public native void moveDocumentToTargetIndex(int docId, long newIndex);

    @Override
    public native void cancelCurrentDocumentCreation();

    /**
     * Static permission and size checks answered by native code, callable without a provider
     * instance.
     */
    public static native boolean isDocumentUploadTooLargeForDocument(int docId);

    public static native boolean isDocumentUploadBlockedForDocument(int docId);

    public static native boolean isAllowedToSendDocumentToServer(int docId);

    //checks if the current document may be sent to the server
    public static native boolean isAllowedToSendCurrentDocumentToServer();

    public static native boolean isAllowedToSaveCurrentDocument();

    public static native boolean isAllowedToUploadCurrentDocumentToWebdav();

    /**
     * deletes a document
     *
     * @param id the id of the document to be deleted
     */
    private native void deleteDocument(int id);

    /**
     * deletes a page
     *
     * @param pageId the id of the page to be deleted
     */
    private native void deletePageById(int pageId);

    private native void initWithCurrentDocumentId(int id);


    /*
    * Callback methods
     */
    public static void addedImageToPageSuccessfully(int pageId) {
        // Recorded first, so the result is kept also when no listener takes it now.
        CaptureStatus.setStatus(CaptureStatus.PageAddResult.PAGE_ADDED_SUCCESSFULLY);
        if (sInstance == null || sInstance.mListenerInterface == null) {
            return;
        }
        ThreadUtils.runOnMainThread(new Callback() {
            @Override
            public void execute() {
                // The listener receives null as its page, so DocumentListener implementations must
                // accept a null page.
                sInstance.mListenerInterface.onPageAdded(null);
            }
        });
    }

    public static void addedImageToPageWithError(int pageId) {
        // Same order as the success path: status first, then a null page to onPageAddFailed if a
        // listener exists.
        CaptureStatus.setStatus(CaptureStatus.PageAddResult.PAGE_ADDED_WITH_ERROR);
        if (sInstance == null || sInstance.mListenerInterface == null) {
            return;
        }
        ThreadUtils.runOnMainThread(new Callback() {
            @Override
            public void execute() {
                sInstance.mListenerInterface.onPageAddFailed(null);
            }
        });
    }

    public DocumentProvider initWithBuilder(DocumentProviderBuilder builder) {

        final DSDocumentProviderImpl previousInstance = sInstance;
        sInstance = this;

        // Listener rules match the other providers: the builder listener first, else the previous
        // instance's, else null.
        if (builder.getListener() != null) {
            mListenerInterface = builder.getListener();
        } else if (previousInstance != null) {
            mListenerInterface = previousInstance.mListenerInterface;
        }

        _useDocumentIdFromSession = builder.isUseDocumentIdFromSession();

        // Only a positive id with the session flag off is stored and sent to native code. Id 0, or
        // any id with the flag true, leaves _documentId at its prior value.
        if (builder.getDocumentId() > 0 && !_useDocumentIdFromSession) {
            _documentId = builder.getDocumentId();
            initWithCurrentDocumentId(_documentId);
        }


        return this;
    }

    @Override
    public void deleteDocument(DSDocument document) {
        // Resolves to the private native int overload, and document must be non-null.
        deleteDocument(document.getId());
    }

    @Override
    public void deletePageList(DSPage[] pages) {
        // Deletes one page per native call in array order. An empty array does nothing, and a null
        // element throws NullPointerException.
        for (DSPage page : pages) {
            deletePageById(page.getId());
        }
    }

    /**
     * Not declared in DocumentProvider, so only callers holding the concrete type can use it.
     */
    public void deleteDocumentList(DSDocument[] docs) {
        for (DSDocument document : docs) {
            deleteDocument(document.getId());
        }
    }




}
