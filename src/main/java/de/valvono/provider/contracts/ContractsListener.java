/*
 * Notified of contract download start, success and failure by DSContractsProviderImpl.
 */
package de.valvono.provider.contracts;

public interface ContractsListener {

    void onContractsDownloadStarted();

    void onContractsDownloaded();

    void onContractsDownloadFailed();

}
