/*
 * Stand-in for the native core (libSmartCapture.so, which can't be had) behind
 * DSDocumentServerProviderImpl, with the document server itself as a plain stand-in inside it (no
 * address is called): it keeps what the logged-in user uploads under CoreState.dir()/server/, one
 * page every PAGE_MILLIS of the main looper's clock, and moves each received document on one step
 * (sent, uploaded, in progress, done) each time the status list is fetched. Without a connection,
 * or on mobile data while DSManagerIntern.isCellularDataUsageEnabled() is off, the document gets
 * the matching status.
 * Answers through DSDocumentServerProviderImpl's static callbacks.
 */
package nativecore;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import de.valvono.domain.DSDocument;
import de.valvono.internal.services.DSManagerIntern;
import de.valvono.provider.document.server.DSDocumentServerProviderImpl;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

@Implements(value = DSDocumentServerProviderImpl.class, isInAndroidSdk = false)
public class ShadowDSDocumentServerProviderImpl {

    /** How long the transfer of one page takes. */
    static final long PAGE_MILLIS = 250;

    private static String run;
    private static final Set<Integer> UPLOADING = new HashSet<>();

    static synchronized boolean isUploading(int docId) {
        String now = CoreState.dir().getPath();
        if (!now.equals(run)) {
            run = now;
            UPLOADING.clear();
        }
        return UPLOADING.contains(docId);
    }

    private static synchronized void setUploading(int docId, boolean uploading) {
        isUploading(docId);
        if (uploading) {
            UPLOADING.add(docId);
        } else {
            UPLOADING.remove(docId);
        }
    }

    private static NetworkInfo network() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }

    static boolean isOnline() {
        NetworkInfo network = network();
        return network != null && network.isConnected();
    }

    private static boolean onMobileData() {
        NetworkInfo network = network();
        return network != null && network.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    static File serverDir(String user, String target, int docId) {
        return new File(new File(new File(CoreState.dir(), "server/documents"), CoreStore.userDir(user).getName()), target + "/" + docId);
    }

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    @Implementation
    protected void doFetchDocumentsStatusList() {
        main().post(() -> {
            String user = CoreState.currentUser();
            if (user == null) {
                DSDocumentServerProviderImpl.documentProviderDidDownloadDocumentStatusListWithError();
                return;
            }
            if (!isOnline()) {
                DSDocumentServerProviderImpl.documentProviderDidDownloadDocumentStatusListWithErrorOffline();
                return;
            }
            long now = System.currentTimeMillis() / 1000;
            synchronized (CoreStore.class) {
                for (CoreStore.Doc doc : CoreStore.documents(user)) {
                    if (!doc.isSent() || doc.status == CoreStore.CREATED_SHOULD_SEND) {
                        continue;
                    }
                    for (String target : new String[]{"backend", "webdav"}) {
                        File record = new File(serverDir(user, target, doc.id), "document.properties");
                        if (!record.isFile()) {
                            continue;
                        }
                        // The server works on the document: one step further per status request.
                        Properties server = CoreStore.readProperties(record);
                        int step = stepOf(Integer.parseInt(server.getProperty("status")));
                        if (step >= 0 && step < CoreStore.STEPS.length - 1) {
                            server.setProperty("status", String.valueOf(CoreStore.STEPS[step + 1]));
                            server.setProperty("reached." + CoreStore.STEPS[step + 1], String.valueOf(now));
                            CoreStore.writeProperties(record, server);
                        }
                        int status = Integer.parseInt(server.getProperty("status"));
                        if (status != doc.status) {
                            doc.status = status;
                            doc.reached.put(status, Long.valueOf(server.getProperty("reached." + status, String.valueOf(now))));
                            doc.unread++;
                            CoreStore.save(user, doc);
                        }
                    }
                }
            }
            DSDocumentServerProviderImpl.documentProviderDidDownloadDocumentStatusList();
        });
    }

    private static int stepOf(int status) {
        for (int i = 0; i < CoreStore.STEPS.length; i++) {
            if (CoreStore.STEPS[i] == status) {
                return i;
            }
        }
        return -1;
    }

    @Implementation
    protected void startDocumentUploadToBackend(DSDocument document) {
        upload(document, "backend");
    }

    @Implementation
    protected void startDocumentUploadToWebdav(DSDocument document) {
        upload(document, "webdav");
    }

    private static void upload(DSDocument document, String target) {
        if (document == null) {
            return;
        }
        CoreStore.DocRef ref = (CoreStore.DocRef) CoreStore.unwrap(document.nativeObj);
        String user = ref.user;
        int id = ref.id;
        List<Integer> pages;
        synchronized (CoreStore.class) {
            CoreStore.Doc doc = CoreStore.load(user, id);
            if (doc == null) {
                DSDocumentServerProviderImpl.documentProviderDidUploadDocumentWithError(id);
                return;
            }
            if (doc.isSent() || isUploading(id)) {
                return;
            }
            CoreStore.saveFields(user, doc);
            if (CoreStore.creatingId() == id) {
                CoreStore.setCreatingId(0);
            }
            Runnable failure = null;
            if (doc.pages.isEmpty() || CoreStore.uploadBytes(user, doc) > CoreStore.MAX_UPLOAD_BYTES) {
                doc.status = CoreStore.UPLOAD_BLOCKED;
                failure = () -> DSDocumentServerProviderImpl.documentProviderDidUploadDocumentWithError(id);
            } else if (!user.equals(CoreState.currentUser())) {
                // Nobody (or somebody else) is signed in to the server.
                doc.status = CoreStore.CONNECTION_PROBLEMS;
                failure = () -> DSDocumentServerProviderImpl.documentProviderDidUploadDocumentWithError(id);
            } else if (!isOnline()) {
                doc.status = CoreStore.CONNECTION_PROBLEMS;
                failure = () -> DSDocumentServerProviderImpl.documentProviderDidUploadDocumentWithErrorOffline(id);
            } else if (onMobileData() && !DSManagerIntern.isCellularDataUsageEnabled()) {
                doc.status = CoreStore.CELLULAR_NOT_ALLOWED;
                failure = () -> DSDocumentServerProviderImpl.documentProviderDidUploadDocumentWithErrorCellular(id);
            } else {
                doc.status = CoreStore.CREATED_SHOULD_SEND;
                setUploading(id, true);
            }
            CoreStore.save(user, doc);
            if (failure != null) {
                failure.run();
                return;
            }
            pages = new ArrayList<>(doc.pages);
        }
        File dir = serverDir(user, target, id);
        CoreStore.deleteTree(dir);
        dir.mkdirs();
        for (int i = 0; i < pages.size(); i++) {
            final int index = i;
            main().postDelayed(() -> sendPage(user, id, pages, index, dir), (i + 1) * PAGE_MILLIS);
        }
    }

    /** The server receives one page; after the last one it keeps the document and it counts as sent. */
    private static void sendPage(String user, int id, List<Integer> pages, int index, File dir) {
        if (!isUploading(id)) {
            return;
        }
        synchronized (CoreStore.class) {
            CoreStore.Doc doc = CoreStore.load(user, id);
            if (doc == null || !isOnline()) {
                setUploading(id, false);
                if (doc != null) {
                    doc.status = CoreStore.CONNECTION_PROBLEMS;
                    CoreStore.save(user, doc);
                    DSDocumentServerProviderImpl.documentProviderDidUploadDocumentWithErrorOffline(id);
                } else {
                    DSDocumentServerProviderImpl.documentProviderDidUploadDocumentWithError(id);
                }
                return;
            }
            int pageId = pages.get(index);
            try {
                Files.copy(CoreStore.pageFile(user, id, pageId).toPath(), new File(dir, "page-" + (index + 1) + ".png").toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            DSDocumentServerProviderImpl.documentProviderDidUploadPage(id, pages.size(), index, pageId);
            if (index < pages.size() - 1) {
                return;
            }
            long now = System.currentTimeMillis() / 1000;
            Properties record = new Properties();
            record.setProperty("status", String.valueOf(CoreStore.SENT));
            record.setProperty("reached." + CoreStore.SENT, String.valueOf(now));
            record.setProperty("pages", String.valueOf(pages.size()));
            record.setProperty("created", String.valueOf(doc.created));
            record.setProperty("remark1", doc.remark1);
            record.setProperty("remarkIban", CoreStore.remark(id, "remarkIban"));
            record.setProperty("remarkDepositor", CoreStore.remark(id, "remarkDepositor"));
            CoreStore.ContractObj contract = CoreStore.contract(user, doc.contractId);
            record.setProperty("contract.name", contract == null ? "" : contract.name);
            record.setProperty("contract.ipnr", contract == null ? "" : contract.ipnr);
            for (Map.Entry<String, String> field : doc.fields.entrySet()) {
                record.setProperty("field." + field.getKey(), field.getValue());
            }
            CoreStore.writeProperties(new File(dir, "document.properties"), record);
            doc.status = CoreStore.SENT;
            doc.reached.put(CoreStore.SENT, now);
            CoreStore.save(user, doc);
            setUploading(id, false);
        }
        DSDocumentServerProviderImpl.documentProviderDidUploadDocument(id);
    }

    @Implementation
    protected void viewAppeared() {
    }

    @Implementation
    protected void viewDisappeared() {
    }

    @Implementation
    protected void viewLoaded() {
    }
}
