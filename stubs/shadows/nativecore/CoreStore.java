/*
 * Stand-in for the document store of the native core (libSmartCapture.so, which can't be had):
 * the logged-in user's documents, pages and contracts, kept under CoreState.dir() so drafts are
 * read back after a restart, and the native objects (pointers) that DSDocument, DSPage, DSContract
 * and DSDocumentHistory wrap. Shared by the shadows in this package.
 *
 * Layout under CoreState.dir():
 *   users/<user>/documents/<id>/document.properties   status, dates, remarks, contract, page order, fields
 *   users/<user>/documents/<id>/page-<pageId>.png     the page image
 *   users/<user>/contracts.properties                 the user's contracts and the selected one
 *   server/documents/<user>/<target>/<id>/...         what the stand-in document server received
 * and in CoreState: document.current, document.creating, document.<id>.remarkIban|remarkDepositor
 * (the last two written by ShadowDSUserService), documents.thumbnailSize, core.next.<kind> (ids).
 */
package nativecore;

import de.valvono.domain.DSContract;
import de.valvono.domain.DSDocument;
import de.valvono.domain.DSField;
import de.valvono.domain.DSFieldConfiguration;
import de.valvono.domain.DSFieldGroup;
import de.valvono.domain.DSPage;

import org.opencv.core.Mat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class CoreStore {

    // DSDocument.DocumentStatus codes.
    public static final int DELETED = -999;
    public static final int INITIALIZED = 0;
    public static final int CREATED_NOT_SEND = 1;
    public static final int CREATED_SHOULD_SEND = 2;
    public static final int SENT = 4;
    public static final int CONNECTION_PROBLEMS = 901;
    public static final int CELLULAR_NOT_ALLOWED = 902;
    public static final int UPLOAD_BLOCKED = 903;
    public static final int UPLOADED = 10000;
    public static final int IN_PROGRESS = 10001;
    public static final int DONE = 10002;
    /** The steps a sent document goes through on the server, in order: its history entries. */
    public static final int[] STEPS = {SENT, UPLOADED, IN_PROGRESS, DONE};
    /** Larger uploads are refused (DSDocumentProviderImpl.isDocumentUploadTooLargeForDocument). */
    public static final long MAX_UPLOAD_BYTES = 20L * 1024 * 1024;

    private static final Map<Long, Object> HANDLES = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);
    /** Field configurations handed out, per document, so edits made in them are saved with it. */
    private static final Map<String, Object[]> FIELDS = new HashMap<>();

    private CoreStore() {
    }

    // region native objects

    static final class DocRef {
        final String user;
        final int id;

        DocRef(String user, int id) {
            this.user = user;
            this.id = id;
        }
    }

    static final class PageRef {
        final String user;
        final int docId;
        final int pageId;

        PageRef(String user, int docId, int pageId) {
            this.user = user;
            this.docId = docId;
            this.pageId = pageId;
        }
    }

    static final class ContractObj {
        long id;
        String name = "";
        String ipnr = "";
        String type = "";
    }

    static final class HistoryObj {
        int id;
        int docId;
        int status;
        long date;
        String text;
    }

    public static long wrap(Object object) {
        long handle = NEXT_HANDLE.getAndIncrement();
        HANDLES.put(handle, object);
        return handle;
    }

    public static Object unwrap(long handle) {
        Object object = HANDLES.get(handle);
        if (object == null) {
            throw new IllegalStateException("native object " + handle + " does not exist");
        }
        return object;
    }

    public static void free(long handle) {
        HANDLES.remove(handle);
    }

    static DSDocument documentObject(String user, int id) {
        return new DSDocument(wrap(new DocRef(user, id)));
    }

    static DSPage pageObject(String user, int docId, int pageId) {
        return new DSPage(wrap(new PageRef(user, docId, pageId)));
    }

    static DSContract contractObject(ContractObj contract) {
        ContractObj copy = new ContractObj();
        copy.id = contract.id;
        copy.name = contract.name;
        copy.ipnr = contract.ipnr;
        copy.type = contract.type;
        return new DSContract(wrap(copy));
    }

    // endregion

    // region documents

    static final class Doc {
        int id;
        int status = INITIALIZED;
        long created;
        int sortOrder;
        String remark1 = "";
        long contractId;
        int unread;
        List<Integer> pages = new ArrayList<>();
        /** Date (seconds) each server step was reached. */
        Map<Integer, Long> reached = new HashMap<>();
        /** Field values by "groupKey/fieldKey". */
        Map<String, String> fields = new HashMap<>();

        boolean isSent() {
            return status == CREATED_SHOULD_SEND || status == SENT || status == UPLOADED || status == IN_PROGRESS || status == DONE;
        }

        boolean isError() {
            return status == CONNECTION_PROBLEMS || status == CELLULAR_NOT_ALLOWED || status == UPLOAD_BLOCKED;
        }
    }

    /** The logged-in user, or "" while nobody is. */
    public static String user() {
        String user = CoreState.currentUser();
        return user == null ? "" : user;
    }

    static File userDir(String user) {
        try {
            return new File(new File(CoreState.dir(), "users"), URLEncoder.encode("u" + user, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static File docDir(String user, int id) {
        return new File(new File(userDir(user), "documents"), String.valueOf(id));
    }

    static File pageFile(String user, int docId, int pageId) {
        return new File(docDir(user, docId), "page-" + pageId + ".png");
    }

    static synchronized int nextId(String name) {
        int id = Integer.parseInt(CoreState.get("core.next." + name, "1"));
        CoreState.put("core.next." + name, String.valueOf(id + 1));
        return id;
    }

    static synchronized Doc load(String user, int id) {
        File file = new File(docDir(user, id), "document.properties");
        if (!file.isFile()) {
            return null;
        }
        Properties p = readProperties(file);
        Doc doc = new Doc();
        doc.id = id;
        doc.status = Integer.parseInt(p.getProperty("status"));
        doc.created = Long.parseLong(p.getProperty("created"));
        doc.sortOrder = Integer.parseInt(p.getProperty("sortOrder"));
        doc.remark1 = p.getProperty("remark1", "");
        doc.contractId = Long.parseLong(p.getProperty("contractId", "0"));
        doc.unread = Integer.parseInt(p.getProperty("unread", "0"));
        for (String page : p.getProperty("pages", "").split(",")) {
            if (!page.isEmpty()) {
                doc.pages.add(Integer.valueOf(page));
            }
        }
        for (String key : p.stringPropertyNames()) {
            if (key.startsWith("reached.")) {
                doc.reached.put(Integer.valueOf(key.substring(8)), Long.valueOf(p.getProperty(key)));
            } else if (key.startsWith("field.")) {
                doc.fields.put(key.substring(6), p.getProperty(key));
            }
        }
        return doc;
    }

    static synchronized void save(String user, Doc doc) {
        Properties p = new Properties();
        p.setProperty("status", String.valueOf(doc.status));
        p.setProperty("created", String.valueOf(doc.created));
        p.setProperty("sortOrder", String.valueOf(doc.sortOrder));
        p.setProperty("remark1", doc.remark1);
        p.setProperty("contractId", String.valueOf(doc.contractId));
        p.setProperty("unread", String.valueOf(doc.unread));
        StringBuilder pages = new StringBuilder();
        for (int page : doc.pages) {
            pages.append(pages.length() == 0 ? "" : ",").append(page);
        }
        p.setProperty("pages", pages.toString());
        for (Map.Entry<Integer, Long> entry : doc.reached.entrySet()) {
            p.setProperty("reached." + entry.getKey(), String.valueOf(entry.getValue()));
        }
        for (Map.Entry<String, String> entry : doc.fields.entrySet()) {
            p.setProperty("field." + entry.getKey(), entry.getValue());
        }
        writeProperties(new File(docDir(user, doc.id), "document.properties"), p);
    }

    static synchronized Doc create(String user) {
        Doc doc = new Doc();
        doc.id = nextId("document");
        doc.created = System.currentTimeMillis() / 1000;
        // New documents go to the top of the list.
        int top = 0;
        for (Doc other : documents(user)) {
            top = Math.min(top, other.sortOrder - 1);
        }
        doc.sortOrder = top;
        doc.contractId = selectedContractId(user);
        save(user, doc);
        return doc;
    }

    static synchronized void delete(String user, int id) {
        deleteTree(docDir(user, id));
        FIELDS.remove(fieldsKey(user, id));
        CoreState.put("document." + id + ".remarkIban", null);
        CoreState.put("document." + id + ".remarkDepositor", null);
        // A current document stays current; it reports DSDocumentStatusDeleted from now on.
        if (creatingId() == id) {
            setCreatingId(0);
        }
    }

    /** The user's documents in list order. */
    static synchronized List<Doc> documents(String user) {
        List<Doc> docs = new ArrayList<>();
        File[] dirs = new File(userDir(user), "documents").listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                Doc doc = load(user, Integer.parseInt(dir.getName()));
                if (doc != null) {
                    docs.add(doc);
                }
            }
        }
        Collections.sort(docs, (a, b) -> a.sortOrder != b.sortOrder ? Integer.compare(a.sortOrder, b.sortOrder) : Integer.compare(b.id, a.id));
        return docs;
    }

    /** The document holding the page, or null. */
    static synchronized Doc documentOfPage(String user, int pageId) {
        for (Doc doc : documents(user)) {
            if (doc.pages.contains(pageId)) {
                return doc;
            }
        }
        return null;
    }

    /** The session's current document; ShadowDSUserService writes its IBAN remarks by this key. */
    static int currentId() {
        String id = CoreState.get("document.current", "");
        return id.isEmpty() ? 0 : Integer.parseInt(id);
    }

    static void setCurrentId(int id) {
        CoreState.put("document.current", id > 0 ? String.valueOf(id) : null);
    }

    /** The document being created (from createDocument until it is saved, sent or dropped). */
    static int creatingId() {
        return Integer.parseInt(CoreState.get("document.creating", "0"));
    }

    static void setCreatingId(int id) {
        CoreState.put("document.creating", String.valueOf(id));
    }

    /** IBAN and depositor remarks, as ShadowDSUserService stores them for a document. */
    static String remark(int docId, String name) {
        return CoreState.get("document." + docId + "." + name, "");
    }

    static long uploadBytes(String user, Doc doc) {
        long bytes = 0;
        for (int page : doc.pages) {
            bytes += pageFile(user, doc.id, page).length();
        }
        return bytes;
    }

    /** Thumbnail size from DSDocumentProviderImpl.setThumbnailSize; 300x400 until it was set. */
    static double[] thumbnailSize() {
        String[] size = CoreState.get("documents.thumbnailSize", "300,400").split(",");
        return new double[]{Double.parseDouble(size[0]), Double.parseDouble(size[1])};
    }

    static Mat thumbnail(String user, int docId, int pageId) {
        double[] size = thumbnailSize();
        return CoreImages.fit(CoreImages.readPng(pageFile(user, docId, pageId)), size[0], size[1]);
    }

    static String headlineDate(long seconds) {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMANY).format(new Date(seconds * 1000));
    }

    // endregion

    // region fields and texts

    private static String fieldsKey(String user, int docId) {
        return CoreState.dir() + "|" + user + "|" + docId;
    }

    /**
     * The document's fields as the shipped field configuration lays them out, with the values
     * stored on the document. The same objects are handed out until the document is saved again
     * from them (see saveFields), so what the screen types into them is kept.
     */
    static synchronized DSFieldConfiguration fieldConfiguration(String user, Doc doc) {
        String key = fieldsKey(user, doc.id);
        Object[] cached = FIELDS.get(key);
        if (cached != null) {
            return (DSFieldConfiguration) cached[0];
        }
        List<String> keys = new ArrayList<>();
        List<DSField> fields = new ArrayList<>();
        List<DSFieldGroup> groups = new ArrayList<>();
        for (CoreTexts.Group group : CoreTexts.fieldGroups()) {
            List<DSField> groupFields = new ArrayList<>();
            for (CoreTexts.Field field : group.fields) {
                String fieldKey = group.key + "/" + field.key;
                String value = doc.fields.containsKey(fieldKey) ? doc.fields.get(fieldKey) : "";
                DSField dsField = new DSField(field.title, field.errorText, value);
                groupFields.add(dsField);
                keys.add(fieldKey);
                fields.add(dsField);
            }
            groups.add(new DSFieldGroup(groupFields));
        }
        DSFieldConfiguration configuration = new DSFieldConfiguration(groups);
        FIELDS.put(key, new Object[]{configuration, keys, fields});
        return configuration;
    }

    /** Copies what was typed into the handed-out fields onto the document. */
    @SuppressWarnings("unchecked")
    static synchronized void saveFields(String user, Doc doc) {
        Object[] cached = FIELDS.get(fieldsKey(user, doc.id));
        if (cached == null) {
            return;
        }
        List<String> keys = (List<String>) cached[1];
        List<DSField> fields = (List<DSField>) cached[2];
        for (int i = 0; i < keys.size(); i++) {
            String value = fields.get(i).getValue();
            doc.fields.put(keys.get(i), value == null ? "" : value);
        }
    }

    // endregion

    // region contracts

    static synchronized List<ContractObj> contracts(String user) {
        Properties p = readProperties(new File(userDir(user), "contracts.properties"));
        List<ContractObj> contracts = new ArrayList<>();
        for (String id : p.getProperty("ids", "").split(",")) {
            if (!id.isEmpty()) {
                ContractObj contract = new ContractObj();
                contract.id = Long.parseLong(id);
                contract.name = p.getProperty(id + ".name", "");
                contract.ipnr = p.getProperty(id + ".ipnr", "");
                contract.type = p.getProperty(id + ".type", "");
                contracts.add(contract);
            }
        }
        return contracts;
    }

    static synchronized void saveContracts(String user, List<ContractObj> contracts) {
        File file = new File(userDir(user), "contracts.properties");
        Properties old = readProperties(file);
        Properties p = new Properties();
        StringBuilder ids = new StringBuilder();
        for (ContractObj contract : contracts) {
            ids.append(ids.length() == 0 ? "" : ",").append(contract.id);
            p.setProperty(contract.id + ".name", contract.name == null ? "" : contract.name);
            p.setProperty(contract.id + ".ipnr", contract.ipnr == null ? "" : contract.ipnr);
            p.setProperty(contract.id + ".type", contract.type == null ? "" : contract.type);
        }
        p.setProperty("ids", ids.toString());
        p.setProperty("selected", old.getProperty("selected", "0"));
        writeProperties(file, p);
    }

    static synchronized ContractObj contract(String user, long id) {
        for (ContractObj contract : contracts(user)) {
            if (contract.id == id) {
                return contract;
            }
        }
        return null;
    }

    static synchronized long selectedContractId(String user) {
        return Long.parseLong(readProperties(new File(userDir(user), "contracts.properties")).getProperty("selected", "0"));
    }

    static synchronized void setSelectedContractId(String user, long id) {
        File file = new File(userDir(user), "contracts.properties");
        Properties p = readProperties(file);
        p.setProperty("selected", String.valueOf(id));
        writeProperties(file, p);
    }

    // endregion

    // region files

    static Properties readProperties(File file) {
        Properties p = new Properties();
        if (file.isFile()) {
            try (FileInputStream in = new FileInputStream(file)) {
                p.load(in);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return p;
    }

    static void writeProperties(File file, Properties p) {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            p.store(out, null);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }

    // endregion
}
