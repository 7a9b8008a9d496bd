/*
 * Stand-in for the native core (libSmartCapture.so, which can't be had) behind
 * DSContractsProviderImpl: the logged-in user's contracts (CoreStore, kept by the stand-in server
 * too), created and edited by insurance number, deleted, selected for the current document, and
 * fetched again, with the state of that fetch for the screen. Answers through
 * DSContractsProviderImpl's static callbacks.
 */
package nativecore;

import android.os.Handler;
import android.os.Looper;

import de.valvono.DSConfigurationUtils;
import de.valvono.domain.DSContract;
import de.valvono.provider.contracts.DSContractsProviderImpl;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

@Implements(value = DSContractsProviderImpl.class, isInAndroidSdk = false)
public class ShadowDSContractsProviderImpl {

    private static final int SAVE_SUCCESS = 0;
    private static final int SAVE_INVALID_IPNR = 1;
    private enum Fetch { IDLE, LOADING, FAILED, TIMEOUT }

    private static String run;
    private static Fetch fetch = Fetch.IDLE;

    private static Fetch fetch() {
        String now = CoreState.dir().getPath();
        if (!now.equals(run)) {
            run = now;
            fetch = Fetch.IDLE;
        }
        return fetch;
    }

    /** The digits of an insurance number; its dashes, spaces and labels don't count. */
    private static String digits(String ipnr) {
        return ipnr == null ? "" : ipnr.replaceAll("\\D", "");
    }

    @Implementation
    protected void deleteContractById(long id) {
        String user = CoreStore.user();
        synchronized (CoreStore.class) {
            List<CoreStore.ContractObj> contracts = CoreStore.contracts(user);
            for (int i = contracts.size() - 1; i >= 0; i--) {
                if (contracts.get(i).id == id) {
                    contracts.remove(i);
                }
            }
            CoreStore.saveContracts(user, contracts);
            if (CoreStore.selectedContractId(user) == id) {
                CoreStore.setSelectedContractId(user, 0);
            }
        }
    }

    /**
     * Saves a contract: one with the id or the insurance number of a stored contract changes that
     * one, any other is added. The insurance number must be 12 digits in the form's grouping,
     * 1234567-8-9012 (EditContractsView writes the dashes).
     */
    @Implementation
    protected int saveDBContract(DSContract contract) {
        CoreStore.ContractObj values = (CoreStore.ContractObj) CoreStore.unwrap(contract.nativeObj);
        if (!values.ipnr.trim().matches("[0-9]{7}-[0-9]-[0-9]{4}")) {
            return SAVE_INVALID_IPNR;
        }
        String user = CoreStore.user();
        synchronized (CoreStore.class) {
            List<CoreStore.ContractObj> contracts = CoreStore.contracts(user);
            CoreStore.ContractObj stored = null;
            for (CoreStore.ContractObj other : contracts) {
                if ((values.id != 0 && other.id == values.id) || (values.id == 0 && digits(other.ipnr).equals(digits(values.ipnr)))) {
                    stored = other;
                }
            }
            if (stored == null) {
                stored = new CoreStore.ContractObj();
                stored.id = CoreStore.nextId("contract");
                contracts.add(stored);
            }
            stored.name = values.name.trim();
            stored.ipnr = values.ipnr.trim();
            if (!values.type.isEmpty()) {
                stored.type = values.type;
            }
            CoreStore.saveContracts(user, contracts);
            values.id = stored.id;
        }
        return SAVE_SUCCESS;
    }

    @Implementation
    protected boolean shouldShowContractList() {
        return fetch() == Fetch.IDLE && !CoreStore.contracts(CoreStore.user()).isEmpty();
    }

    @Implementation
    protected boolean shouldShowSpinner() {
        return fetch() == Fetch.LOADING;
    }

    @Implementation
    protected boolean shouldShowNoContractsWarning() {
        return fetch() == Fetch.IDLE && CoreStore.contracts(CoreStore.user()).isEmpty();
    }

    @Implementation
    protected boolean shouldNavigateToContractList() {
        return DSConfigurationUtils.isContractSelectionEnabled();
    }

    @Implementation
    protected boolean shouldShowErrorMessage() {
        return fetch() == Fetch.FAILED;
    }

    @Implementation
    protected boolean shouldShowTimeoutInfo() {
        return fetch() == Fetch.TIMEOUT;
    }

    /** Asks the stand-in server for the user's contracts; the answer comes on the main looper. */
    @Implementation
    protected void doFetchContractList() {
        fetch();
        fetch = Fetch.LOADING;
        DSContractsProviderImpl.didStartDownloadingContracts();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (CoreState.currentUser() == null) {
                fetch = Fetch.FAILED;
                DSContractsProviderImpl.didFinishDownloadingContractsWithError();
            } else if (!ShadowDSDocumentServerProviderImpl.isOnline()) {
                fetch = Fetch.TIMEOUT;
                DSContractsProviderImpl.didFinishDownloadingContractsWithError();
            } else {
                fetch = Fetch.IDLE;
                DSContractsProviderImpl.didFinishDownloadingContractsSuccessfully();
            }
        });
    }

    @Implementation
    protected DSContract[] contractList() {
        List<CoreStore.ContractObj> contracts = CoreStore.contracts(CoreStore.user());
        DSContract[] result = new DSContract[contracts.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = CoreStore.contractObject(contracts.get(i));
        }
        return result;
    }

    /** The selected contract, or null. */
    @Implementation
    protected DSContract getCurrentContract() {
        String user = CoreStore.user();
        CoreStore.ContractObj contract = CoreStore.contract(user, CoreStore.selectedContractId(user));
        return contract == null ? null : CoreStore.contractObject(contract);
    }

    /** Adds the given contracts; one of a type or an insurance number already stored is updated. */
    @Implementation
    protected void importContractList(DSContract[] contractList) {
        String user = CoreStore.user();
        synchronized (CoreStore.class) {
            List<CoreStore.ContractObj> contracts = CoreStore.contracts(user);
            for (DSContract contract : contractList) {
                CoreStore.ContractObj values = (CoreStore.ContractObj) CoreStore.unwrap(contract.nativeObj);
                CoreStore.ContractObj stored = null;
                for (CoreStore.ContractObj other : contracts) {
                    boolean sameType = !values.type.isEmpty() && values.type.equals(other.type);
                    if (sameType || digits(other.ipnr).equals(digits(values.ipnr))) {
                        stored = other;
                    }
                }
                if (stored == null) {
                    stored = new CoreStore.ContractObj();
                    stored.id = CoreStore.nextId("contract");
                    contracts.add(stored);
                }
                stored.name = values.name;
                stored.ipnr = values.ipnr;
                stored.type = values.type;
                values.id = stored.id;
            }
            CoreStore.saveContracts(user, contracts);
        }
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

    /** Selects the contract, and chooses it for the current document while that is not sent. */
    @Implementation
    protected void doSelectContractId(long contractId) {
        String user = CoreStore.user();
        synchronized (CoreStore.class) {
            if (CoreStore.contract(user, contractId) == null) {
                return;
            }
            CoreStore.setSelectedContractId(user, contractId);
            CoreStore.Doc doc = ShadowDSDocumentProviderImpl.current();
            if (doc != null && !doc.isSent()) {
                doc.contractId = contractId;
                CoreStore.save(user, doc);
            }
        }
    }
}
