/*
 * Contract management for a contract screen: lifecycle hooks, save, delete and select, list fetch
 * and import, plus boolean state queries for what to display. Instances come from
 * ContractsProviderBuilder, whose build calls initWithBuilder before returning.
 */
package de.valvono.provider.contracts;

import de.valvono.domain.DSContract;
import de.valvono.provider.ViewLifecycle;

import java.util.HashMap;
import java.util.Map;

public interface ContractsProvider extends ViewLifecycle {

    ContractsProvider initWithBuilder(ContractsProviderBuilder builder);

    enum ContractSaveResult {
        CONTRACTS_PROVIDER_SAVE_SUCCESS(0),
        CONTRACTS_PROVIDER_SAVE_INVALID_IPNR(1);

        /**
         * Filled once in the static block from every constant, mapping each code to its constant.
         * The raw Map is keyed by boxed Integer.
         */
        private static Map valuesByCode = new HashMap();
        private final int code;

        static {
            for (ContractSaveResult s : ContractSaveResult.values()) {
                valuesByCode.put(s.getCode(), s);
            }
        }

        ContractSaveResult(int code) {
            this.code = code;
        }

        /**
         * The int is boxed to Integer for the lookup, so 1 returns
         * CONTRACTS_PROVIDER_SAVE_INVALID_IPNR. Any code without a constant, such as 2, returns
         * null.
         */
        public static ContractSaveResult fromCode(int code) {
            return (ContractSaveResult) valuesByCode.get(code);
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Saves a contract into the database
     *
     * @param contract the contract to be saved
     */
    ContractSaveResult saveContract(DSContract contract);

    /**
     * deletes a contract
     *
     * @param contract the contract to be deleted
     */
    void deleteContract(DSContract contract);

    /**
     * Marks the contract with the passed id as selected
     */
    void doSelectContractId(long contractId);

    boolean shouldShowContractList();

    boolean shouldShowSpinner();

    boolean shouldShowNoContractsWarning();

    boolean shouldNavigateToContractList();

    boolean shouldShowErrorMessage();

    boolean shouldShowTimeoutInfo();

    void doFetchContractList();

    DSContract[] contractList();

    DSContract getCurrentContract();

    void importContractList(DSContract[] contracts);


}
