/*
 * Connects document server events to registered Java listeners, and starts uploads and status
 * fetches through native methods. One object at a time is the static sInstance, and
 * initWithBuilder installs a new one that copies the previous one's upload, download and sync
 * listeners. The static documentProviderDid... methods are the event entry points. Each checks
 * that an instance exists, then hands a Callback to ThreadUtils.runOnMainThread, and that Callback
 * loops over the matching listener list of sInstance. Listener lists are ArrayLists that skip
 * duplicates on registration and are emptied only by the unRegister methods.
 */
package de.valvono.provider.document.server;

import de.valvono.domain.DSDocument;
import de.valvono.listeners.Callback;
import de.valvono.utils.ThreadUtils;

import java.util.ArrayList;

public class DSDocumentServerProviderImpl implements DocumentServerProvider {

    /**
     * The provider that receives every static event. It is null until the first initWithBuilder
     * and is replaced by each later one, so events reach only the newest instance's listeners.
     */
    private static DSDocumentServerProviderImpl sInstance;
    /**
     * Each list keeps registration order, which is the order in which listeners are notified;
     * registration skips any entry already present by equals.
     */
    private ArrayList<UploadListener> mUploadListener = new ArrayList<>();
    private ArrayList<SyncListener> mSyncListener = new ArrayList<>();
    private ArrayList<DownloadListener> mDownloadListener = new ArrayList<>();

    /**
     * Protected, so instances are made through DSDocumentServerProviderBuilder.build(), which also
     * calls initWithBuilder.
     */
    protected DSDocumentServerProviderImpl() {
    }

    // region document server provider callbacks
    public static void documentProviderDidDownloadDocumentStatusList() {
        // With no instance yet, the event is dropped. The Callback reads sInstance again when it
        // executes, so if a newer provider was installed in between, that provider's listeners are
        // notified.
        if (sInstance != null && sInstance.mDownloadListener != null) {
            ThreadUtils.runOnMainThread(new Callback() {
                @Override
                public void execute() {
                    for (DownloadListener downloadListener : sInstance.mDownloadListener) {
                        downloadListener.onDocumentStatusListDownloaded();
                    }
                }
            });
        }
    }

    /**
     * Same delivery as the success event, but every download listener gets onError with the COMMON
     * error.
     */
    public static void documentProviderDidDownloadDocumentStatusListWithError() {
        if (sInstance != null && sInstance.mDownloadListener != null) {
            ThreadUtils.runOnMainThread(new Callback() {
                @Override
                public void execute() {
                    for (DownloadListener downloadListener : sInstance.mDownloadListener) {
                        downloadListener.onError(DownloadListener.DownloadError.DOCUMENT_PROVIDER_DOWNLOAD_ERROR_COMMON);
                    }
                }
            });
        }
    }

    /**
     * Offline variant: download listeners get onError with the OFFLINE error instead of COMMON.
     */
    public static void documentProviderDidDownloadDocumentStatusListWithErrorOffline() {
        if (sInstance != null && sInstance.mDownloadListener != null) {
            ThreadUtils.runOnMainThread(new Callback() {
                @Override
                public void execute() {
                    for (DownloadListener downloadListener : sInstance.mDownloadListener) {
                        downloadListener.onError(DownloadListener.DownloadError.DOCUMENT_PROVIDER_DOWNLOAD_ERROR_OFFLINE);
                    }
                }
            });
        }
    }

    /**
     * Notifies every sync listener, in registration order, that syncing finished.
     */
    public static void documentProviderDidSyncDocuments() {
        if (sInstance != null && sInstance.mSyncListener != null) {
            ThreadUtils.runOnMainThread(new Callback() {
                @Override
                public void execute() {
                    for (SyncListener syncListener : sInstance.mSyncListener) {
                        syncListener.onSyncFinished();
                    }
                }
            });
        }
    }

    /**
     * Sync failure: COMMON, the only SyncError value, is sent to every sync listener.
     */
    public static void documentProviderDidSyncDocumentsWithError() {
        if (sInstance != null && sInstance.mSyncListener != null) {
            ThreadUtils.runOnMainThread(new Callback() {
                @Override
                public void execute() {
                    for (SyncListener syncListener : sInstance.mSyncListener) {
                        syncListener.onError(SyncListener.SyncError.DOCUMENT_PROVIDER_SYNC_ERROR_COMMON);
                    }
                }
            });
        }
    }

    /**
     * documentId is final so that the Callback can capture it; every upload listener receives the
     * same id.
     */
    public static void documentProviderDidUploadDocument(final int documentId) {
        if (sInstance != null && sInstance.mUploadListener != null) {
            ThreadUtils.runOnMainThread(new Callback() {
                @Override
                public void execute() {
                    for (UploadListener uploadListener : sInstance.mUploadListener) {
                        uploadListener.onDocumentUploaded(documentId);
                    }
                }
            });
        }
    }

    /**
     * Upload failure for one document, reported with the COMMON error together with its
     * documentId.
     */
    public static void documentProviderDidUploadDocumentWithError(final int documentId) {
        if (sInstance != null && sInstance.mUploadListener != null) {
            ThreadUtils.runOnMainThread(new Callback() {
                @Override
                public void execute() {
                    for (UploadListener uploadListener : sInstance.mUploadListener) {
                        uploadListener.onError(documentId, UploadListener.UploadError.DOCUMENT_PROVIDER_UPLOAD_ERROR_COMMON);
                    }
                }
            });
        }
    }

    /**
     * Reports that the upload of documentId failed with the CELLULAR error.
     */
    public static void documentProviderDidUploadDocumentWithErrorCellular(final int documentId) {
        if (sInstance != null && sInstance.mUploadListener != null) {
            ThreadUtils.runOnMainThread(new Callback() {
                @Override
                public void execute() {
                    for (UploadListener uploadListener : sInstance.mUploadListener) {
                        uploadListener.onError(documentId, UploadListener.UploadError.DOCUMENT_PROVIDER_UPLOAD_ERROR_CELLULAR);
                    }
                }
            });
        }
    }

    /**
     * Reports that the upload of documentId failed with the OFFLINE error.
     */
    public static void documentProviderDidUploadDocumentWithErrorOffline(final int documentId) {
        if (sInstance != null && sInstance.mUploadListener != null) {
            ThreadUtils.runOnMainThread(new Callback() {
                @Override
                public void execute() {
                    for (UploadListener uploadListener : sInstance.mUploadListener) {
                        uploadListener.onError(documentId, UploadListener.UploadError.DOCUMENT_PROVIDER_UPLOAD_ERROR_OFFLINE);
                    }
                }
            });
        }
    }

    /**
     * Per-page progress. The four values are passed unchanged and in the same order to
     * onPageUploaded, so their meaning and range are set by whoever calls this method.
     */
    public static void documentProviderDidUploadPage(final int documentId, final int pageCount, final int pageIndex, final int pageId) {
        if (sInstance != null && sInstance.mUploadListener != null) {
            ThreadUtils.runOnMainThread(new Callback() {
                @Override
                public void execute() {
                    for (UploadListener uploadListener : sInstance.mUploadListener) {
                        uploadListener.onPageUploaded(documentId, pageCount, pageIndex, pageId);
                    }
                }
            });
        }
    }
    // endregion

    // region native methods

    @Override
    public native void doFetchDocumentsStatusList();

    /**
     * The body comes from the native library; the result does not depend on any Java state in this
     * class.
     */
    public native boolean isUploadInProgressForDocument(DSDocument document);

    /**
     * Reached only through doUploadDocumentWithUploadType, which picks this method or the WebDAV
     * one by UploadType.
     */
    private native void startDocumentUploadToBackend(DSDocument document);

    private native void startDocumentUploadToWebdav(DSDocument document);

    @Override
    public native void viewAppeared();

    @Override
    public native void viewDisappeared();

    @Override
    public native void viewLoaded();

    // endregion

    // region public methods
    @Override
    public void doUploadDocumentWithUploadType(DSDocument document, UploadType uploadType) {
        // Chooses the native upload path by UploadType. The enum has only BACKEND and WEBDAV, so a
        // null uploadType matches neither branch and nothing starts.
        if (uploadType == UploadType.DOCUMENT_SERVER_PROVIDER_UPLOAD_TYPE_BACKEND) {
            startDocumentUploadToBackend(document);
        } else if (uploadType == UploadType.DOCUMENT_SERVER_PROVIDER_UPLOAD_TYPE_WEBDAV) {
            startDocumentUploadToWebdav(document);
        }
    }

    /**
     * Installs this object as the shared instance before registering anything, so events fired
     * from then on already reach it. For each listener kind, the builder's listener is added first
     * and the previous instance's listeners follow. Registration skips duplicates, so a previous
     * list [A, B] with builder listener B gives [B, A]. The previous instance keeps its own lists
     * unchanged.
     */
    public DocumentServerProvider initWithBuilder(DSDocumentServerProviderBuilder builder){
        //save old instance
        DSDocumentServerProviderImpl lastInstance = DSDocumentServerProviderImpl.sInstance;

        //set the new instance
        DSDocumentServerProviderImpl.sInstance = this;

        UploadListener uploadListener = builder.getUploadListener();
        SyncListener syncListener = builder.getSyncListener();
        DownloadListener downloadListener = builder.getDownloadListener();

        //instance setup
        if(downloadListener != null){
            registerDownloadListener(downloadListener);
        }
        //take over the listeners of the last instance
        if(lastInstance != null && lastInstance.mDownloadListener != null){
            for (DownloadListener listener : lastInstance.mDownloadListener) {
                // sInstance is this object at this point, so this is the same as calling
                // registerDownloadListener on this.
                DSDocumentServerProviderImpl.sInstance.registerDownloadListener(listener);
            }
        }

        //instance setup
        if(uploadListener != null){
            registerUploadListener(uploadListener);
        }
        //take over the listeners of the last instance
        if(lastInstance != null && lastInstance.mUploadListener != null){
            for (UploadListener listener : lastInstance.mUploadListener) {
                DSDocumentServerProviderImpl.sInstance.registerUploadListener(listener);
            }
        }

        //instance setup
        if(syncListener != null){
            registerSyncListener(syncListener);
        }
        //take over the listeners of the last instance
        if(lastInstance != null && lastInstance.mSyncListener != null) {
            for (SyncListener listener : lastInstance.mSyncListener) {
                DSDocumentServerProviderImpl.sInstance.registerSyncListener(listener);
            }
        }

        return this;
    }

    /**
     * Adds the listener unless an equal one is already present. contains is a linear scan, so each
     * registration takes time in proportion to the list size.
     */
    public void registerDownloadListener(DownloadListener listener) {
        if(!this.mDownloadListener.contains(listener)){
            this.mDownloadListener.add(listener);
        }
    }

    @Override
    public void registerUploadListener(UploadListener listener) {
        // A null listener is ignored here, as is one already in the list.
        if(listener != null && !this.mUploadListener.contains(listener)){
            this.mUploadListener.add(listener);
        }

    }

    public void registerSyncListener(SyncListener listener) {
        if(listener != null && !this.mSyncListener.contains(listener)){
            this.mSyncListener.add(listener);
        }
    }

    /**
     * Removes all download listeners of this instance at once; this class has no way to remove a
     * single one. Clearing a provider that is no longer sInstance does not change who receives
     * events.
     */
    public void unRegisterDownloadListener(){
        this.mDownloadListener.clear();
    }

    /**
     * Like unRegisterDownloadListener, this and unRegisterSyncListener empty the whole list of
     * this instance only.
     */
    public void unRegisterUploadListener(){
        this.mUploadListener.clear();
    }

    public void unRegisterSyncListener(){
        this.mSyncListener.clear();
    }
    // endregion
}
