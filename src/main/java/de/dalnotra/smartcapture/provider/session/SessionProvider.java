/*
 * Supplies the contract list adapter; ServiceLocator always uses the default implementation.
 */
package de.dalnotra.smartcapture.provider.session;

import de.valvono.adapter.ContractListAdapter;

public interface SessionProvider {
    ContractListAdapter getContractsAdapter();
}
