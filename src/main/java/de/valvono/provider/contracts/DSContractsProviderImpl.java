/*
 * Java side of the contracts provider. Most operations are native methods, while static callback
 * methods relay download progress to the listener of the most recently initialised instance.
 * initWithBuilder sets that shared static instance, so callbacks reach no one before it runs. The
 * protected constructor leaves creation to package code such as ContractsProviderBuilder.
 */
package de.valvono.provider.contracts;

import de.valvono.listeners.Callback;
import de.valvono.domain.DSContract;
import de.valvono.utils.ThreadUtils;

public class DSContractsProviderImpl implements ContractsProvider {

    /**
     * Shared by all callback methods. It is replaced by each initWithBuilder call and never reset
     * to null here.
     */
    private static DSContractsProviderImpl sInstance;

    /**
     * Null while no listener was given or inherited, and callbacks then return without notifying.
     */
    private ContractsListener mListenerInterface;

    protected DSContractsProviderImpl() {
    }

    /*
     * Native method wrappers
     */

    /**
     * deletes a contract
     *
     * @param id the id of the contract to be deleted
     */
    private native void deleteContractById(long id);

    public native DSContract contractWithId(long contractId);

    private native int saveDBContract(DSContract contract);


    @Override
    public void deleteContract(DSContract contract) {
        // contract must be non-null, and only its id reaches native code.
        deleteContractById(contract.getId());
    }

    @Override
    public native boolean shouldShowContractList();

    @Override
    public native boolean shouldShowSpinner();

    @Override
    public native boolean shouldShowNoContractsWarning();

    @Override
    public native boolean shouldNavigateToContractList();

    @Override
    public native boolean shouldShowErrorMessage();

    @Override
    public native boolean shouldShowTimeoutInfo();

    @Override
    public native void doFetchContractList();

    @Override
    public native DSContract[] contractList();

    @Override
    public native DSContract getCurrentContract();

    @Override
    public native void importContractList(DSContract[] contractList);

    @Override
    public native void viewLoaded();

    @Override
    public native void viewAppeared();

    @Override
    public native void viewDisappeared();

    /*
    * Callback methods
    * */
    public static void didStartDownloadingContracts() {
        // Checked before posting, but the Callback re-reads sInstance when it runs, so it notifies
        // whichever provider is current at that moment.
        if (sInstance == null || sInstance.mListenerInterface == null) {
            return;
        }
        ThreadUtils.runOnMainThread(new Callback() {
            @Override
            public void execute() {
                sInstance.mListenerInterface.onContractsDownloadStarted();
            }
        });
    }

    public static void didFinishDownloadingContractsSuccessfully() {
        if (sInstance == null || sInstance.mListenerInterface == null) {
            return;
        }
        ThreadUtils.runOnMainThread(new Callback() {
            @Override
            public void execute() {
                sInstance.mListenerInterface.onContractsDownloaded();
            }
        });
    }

    public static void didFinishDownloadingContractsWithError() {
        if (sInstance == null || sInstance.mListenerInterface == null) {
            return;
        }
        ThreadUtils.runOnMainThread(new Callback() {
            @Override
            public void execute() {
                sInstance.mListenerInterface.onContractsDownloadFailed();
            }
        });
    }

    @Override
    public ContractsProvider initWithBuilder(ContractsProviderBuilder builder) {
        // The previous instance is kept only to inherit its listener. Building first with listener
        // A and then without one leaves the new provider notifying A, while a builder listener
        // always wins.
        final DSContractsProviderImpl previousInstance = sInstance;
        sInstance = this;

        if (builder.getListener() != null) {
            mListenerInterface = builder.getListener();
        } else if (previousInstance != null) {
            mListenerInterface = previousInstance.mListenerInterface;
        }

        return this;
    }

    @Override
    public native void doSelectContractId(long contractId);

    @Override
    public ContractSaveResult saveContract(DSContract contract) {
        // Maps the native result code through fromCode: 0 gives success, 1 gives invalid, and
        // other codes give null.
        return ContractSaveResult.fromCode(saveDBContract(contract));
    }
}
