/*
 * Collects a listener and a session flag, then builds a DSDocumentProviderImpl and runs
 * initWithBuilder on it, which makes it the shared callback instance.
 */
package de.valvono.provider.document;

public class DocumentProviderBuilder {

    private DocumentListener listener;
    /**
     * 0 is the default and counts as no document, since initWithBuilder acts only on positive ids.
     */
    private int documentId = 0;
    private boolean useDocumentIdFromSession;

    public DocumentProviderBuilder() {
        listener = null;
        useDocumentIdFromSession = false;
    }

    public DocumentProvider build() {
        final DSDocumentProviderImpl provider = new DSDocumentProviderImpl();
        provider.initWithBuilder(this);
        return provider;
    }

    public DocumentProviderBuilder setListener(DocumentListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * True makes initWithBuilder ignore any document id.
     */
    public DocumentProviderBuilder setUseDocumentIdFromSession(boolean setUseDocumentIdFromSession) {
        useDocumentIdFromSession = setUseDocumentIdFromSession;
        return this;
    }


    protected DocumentListener getListener() {
        return this.listener;
    }

    protected int getDocumentId() {
        return documentId;
    }

    protected boolean isUseDocumentIdFromSession() {
        return useDocumentIdFromSession;
    }

}
