/*
 * Collects listeners for a document server provider and turns them into one. build() creates a
 * DSDocumentServerProviderImpl and passes this builder to its initWithBuilder. That call reads the
 * listeners back through the protected getters and makes the new object the shared static
 * instance.
 */
package de.valvono.provider.document.server;

public class DSDocumentServerProviderBuilder {

    private UploadListener uploadListener;
    private SyncListener syncListener;
    private DownloadListener downloadListener;

    public DocumentServerProvider build(){
        DSDocumentServerProviderImpl provider = new DSDocumentServerProviderImpl();
        provider.initWithBuilder(this);
        return provider;
    }

    /**
     * Setters return this so that calls can be chained before build(). A null listener is stored
     * as is and is then skipped by initWithBuilder.
     */
    public DSDocumentServerProviderBuilder setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
        return this;
    }

    public DSDocumentServerProviderBuilder setUploadListener(UploadListener uploadListener) {
        this.uploadListener = uploadListener;
        return this;
    }

    protected UploadListener getUploadListener() {
        return uploadListener;
    }

    protected SyncListener getSyncListener() {
        return syncListener;
    }

    protected DownloadListener getDownloadListener() {
        return downloadListener;
    }
}
