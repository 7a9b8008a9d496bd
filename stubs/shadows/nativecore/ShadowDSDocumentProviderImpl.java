/*
 * Stand-in for the native core (libSmartCapture.so, which can't be had) behind
 * DSDocumentProviderImpl: the logged-in user's documents (CoreStore), the current and the
 * in-creation document, pages made from the scanned image of the capture session (CoreScan), page
 * and document order, deletion and the upload checks. Page adds are answered through
 * DSDocumentProviderImpl's static callbacks.
 */
package nativecore;

import de.valvono.domain.DSDocument;
import de.valvono.domain.DSPage;
import de.valvono.provider.document.DSDocumentProviderImpl;

import org.opencv.core.Mat;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

@Implements(value = DSDocumentProviderImpl.class, isInAndroidSdk = false)
public class ShadowDSDocumentProviderImpl {

    @Implementation
    protected void setThumbnailSize(float width, float height) {
        CoreState.put("documents.thumbnailSize", width + "," + height);
    }

    @Implementation
    protected void viewLoaded() {
    }

    @Implementation
    protected void viewAppeared() {
    }

    @Implementation
    protected void viewDisappeared() {
    }

    static CoreStore.Doc current() {
        int id = CoreStore.currentId();
        return id > 0 ? CoreStore.load(CoreStore.user(), id) : null;
    }

    /** The current document, also once it was deleted (it then reports DSDocumentStatusDeleted). */
    @Implementation
    protected DSDocument currentDocument() {
        int id = CoreStore.currentId();
        return id > 0 ? CoreStore.documentObject(CoreStore.user(), id) : null;
    }

    @Implementation
    protected DSDocument createDocument() {
        String user = CoreStore.user();
        CoreStore.Doc doc = CoreStore.create(user);
        CoreStore.setCreatingId(doc.id);
        return CoreStore.documentObject(user, doc.id);
    }

    /** Adds the scanned image as a new last page of the current document. */
    @Implementation
    protected void createPage() {
        String user = CoreStore.user();
        CoreStore.Doc doc = current();
        Mat image;
        CoreScan.check();
        synchronized (CoreScan.class) {
            image = CoreScan.scanned;
            CoreScan.scanned = null;
        }
        if (doc == null || doc.isSent() || image == null || image.empty()) {
            DSDocumentProviderImpl.addedImageToPageWithError(0);
            return;
        }
        int pageId = CoreStore.nextId("page");
        CoreImages.writePng(image, CoreStore.pageFile(user, doc.id, pageId));
        synchronized (CoreStore.class) {
            doc = CoreStore.load(user, doc.id);
            doc.pages.add(pageId);
            if (doc.status == CoreStore.INITIALIZED) {
                doc.status = CoreStore.CREATED_NOT_SEND;
            }
            CoreStore.save(user, doc);
        }
        DSDocumentProviderImpl.addedImageToPageSuccessfully(pageId);
    }

    @Implementation
    protected DSDocument[] documentList() {
        String user = CoreStore.user();
        List<CoreStore.Doc> docs = CoreStore.documents(user);
        DSDocument[] result = new DSDocument[docs.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = CoreStore.documentObject(user, docs.get(i).id);
        }
        return result;
    }

    /** Makes the document the current one; opening it marks its status changes as read. */
    @Implementation
    protected void setCurrentDocumentId(int id) {
        CoreStore.setCurrentId(id);
        synchronized (CoreStore.class) {
            CoreStore.Doc doc = CoreStore.load(CoreStore.user(), id);
            if (doc != null && doc.unread > 0) {
                doc.unread = 0;
                CoreStore.save(CoreStore.user(), doc);
            }
        }
    }

    /** Keeps the document with what was typed into its fields; with pages it is a draft now. */
    @Implementation
    protected void saveDocument(DSDocument document) {
        if (document == null) {
            return;
        }
        CoreStore.DocRef ref = (CoreStore.DocRef) CoreStore.unwrap(document.nativeObj);
        synchronized (CoreStore.class) {
            CoreStore.Doc doc = CoreStore.load(ref.user, ref.id);
            if (doc == null) {
                return;
            }
            CoreStore.saveFields(ref.user, doc);
            if (!doc.pages.isEmpty()) {
                if (doc.status == CoreStore.INITIALIZED) {
                    doc.status = CoreStore.CREATED_NOT_SEND;
                }
                if (CoreStore.creatingId() == doc.id) {
                    CoreStore.setCreatingId(0);
                }
            }
            CoreStore.save(ref.user, doc);
        }
    }

    /**
     * Drops documents left without pages (except the one being created) and marks uploads that
     * were cut off (the app ended while sending) as connection problems.
     */
    @Implementation
    protected void refreshAndValidateDocumentsStatus() {
        String user = CoreStore.user();
        synchronized (CoreStore.class) {
            for (CoreStore.Doc doc : CoreStore.documents(user)) {
                if (doc.pages.isEmpty() && doc.id != CoreStore.creatingId()) {
                    CoreStore.delete(user, doc.id);
                } else if (doc.status == CoreStore.CREATED_SHOULD_SEND && !ShadowDSDocumentServerProviderImpl.isUploading(doc.id)) {
                    doc.status = CoreStore.CONNECTION_PROBLEMS;
                    CoreStore.save(user, doc);
                }
            }
        }
    }

    @Implementation
    protected DSPage[] pageListForDocumentWithId(int docId) {
        String user = CoreStore.user();
        CoreStore.Doc doc = CoreStore.load(user, docId);
        if (doc == null) {
            return new DSPage[0];
        }
        DSPage[] pages = new DSPage[doc.pages.size()];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = CoreStore.pageObject(user, docId, doc.pages.get(i));
        }
        return pages;
    }

    @Implementation
    protected void movePageWithIdToTargetIndex(int pageId, int targetIndex) {
        String user = CoreStore.user();
        synchronized (CoreStore.class) {
            CoreStore.Doc doc = CoreStore.documentOfPage(user, pageId);
            if (doc == null || doc.isSent()) {
                return;
            }
            doc.pages.remove(Integer.valueOf(pageId));
            doc.pages.add(Math.min(Math.max(targetIndex, 0), doc.pages.size()), pageId);
            CoreStore.save(user, doc);
        }
    }

    @Implementation
    protected void moveDocumentToTargetIndex(int docId, long newIndex) {
        String user = CoreStore.user();
        synchronized (CoreStore.class) {
            List<CoreStore.Doc> docs = CoreStore.documents(user);
            CoreStore.Doc moved = null;
            for (CoreStore.Doc doc : docs) {
                if (doc.id == docId) {
                    moved = doc;
                }
            }
            if (moved == null) {
                return;
            }
            docs.remove(moved);
            docs.add((int) Math.min(Math.max(newIndex, 0), docs.size()), moved);
            for (int i = 0; i < docs.size(); i++) {
                docs.get(i).sortOrder = i;
                CoreStore.save(user, docs.get(i));
            }
        }
    }

    /** Ends the creation of a document: one still without pages is dropped, one with pages stays a draft. */
    @Implementation
    protected void cancelCurrentDocumentCreation() {
        String user = CoreStore.user();
        synchronized (CoreStore.class) {
            int id = CoreStore.creatingId();
            if (id == 0) {
                return;
            }
            CoreStore.Doc doc = CoreStore.load(user, id);
            if (doc != null && doc.pages.isEmpty()) {
                CoreStore.delete(user, id);
            }
            CoreStore.setCreatingId(0);
        }
    }

    @Implementation
    protected static boolean isDocumentUploadTooLargeForDocument(int docId) {
        String user = CoreStore.user();
        CoreStore.Doc doc = CoreStore.load(user, docId);
        return doc != null && CoreStore.uploadBytes(user, doc) > CoreStore.MAX_UPLOAD_BYTES;
    }

    /** A document without pages has nothing to send. */
    @Implementation
    protected static boolean isDocumentUploadBlockedForDocument(int docId) {
        CoreStore.Doc doc = CoreStore.load(CoreStore.user(), docId);
        return doc != null && doc.pages.isEmpty();
    }

    /** Whether the current document, if there is one, is not sent yet (its bank details may change). */
    @Implementation
    protected static boolean isAllowedToSendCurrentDocumentToServer() {
        CoreStore.Doc doc = current();
        return doc == null || !doc.isSent();
    }

    @Implementation
    protected void deleteDocument(int id) {
        CoreStore.delete(CoreStore.user(), id);
    }

    @Implementation
    protected void deletePageById(int pageId) {
        String user = CoreStore.user();
        synchronized (CoreStore.class) {
            CoreStore.Doc doc = CoreStore.documentOfPage(user, pageId);
            if (doc == null || doc.isSent()) {
                return;
            }
            doc.pages.remove(Integer.valueOf(pageId));
            CoreStore.pageFile(user, doc.id, pageId).delete();
            CoreStore.save(user, doc);
        }
    }

    @Implementation
    protected void initWithCurrentDocumentId(int id) {
        CoreStore.setCurrentId(id);
    }
}
