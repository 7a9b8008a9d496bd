package de.valvono.provider.document;

import de.valvono.domain.DSDocument;
import de.valvono.domain.DSPage;
import de.valvono.provider.ViewLifecycle;

/**
 * The implementation here forwards nearly everything to native code. Deletions are split into
 * per-id native calls.
 */
public interface DocumentProvider extends ViewLifecycle {

    void setThumbnailSize(float width, float height);

    DSDocument currentDocument();

    DSDocument createDocument();

    void createPage();

    DSDocument[] documentList();

    void setCurrentDocumentId(int id);

    void saveDocument(DSDocument doc);

    void refreshAndValidateDocumentsStatus();

    DSPage[] pageListForDocumentWithId(int docId);

    void movePageWithIdToTargetIndex(int pageId, int targetIndex);

    /**
     * The index here is a long, unlike the int index for pages.
     */
    void moveDocumentToTargetIndex(int docId, long newIndex);

    void cancelCurrentDocumentCreation();


    /**
     * deletes a document
     *
     * @param document document to be deleted
     */
    void deleteDocument(DSDocument document);

    /**
     * deletes a list of pages
     *
     * @param pages pages to be deleted
     */
    void deletePageList(DSPage[] pages);


}
