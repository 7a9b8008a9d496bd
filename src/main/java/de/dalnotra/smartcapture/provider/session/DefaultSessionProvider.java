/*
 * Session provider that lazily creates one ContractListAdapter and returns that same instance on
 * each later call, so every caller sees the same adapter and its contents.
 */
package de.dalnotra.smartcapture.provider.session;

import de.valvono.adapter.ContractListAdapter;

public class DefaultSessionProvider implements SessionProvider {
    private ContractListAdapter contractsAdapter;

    public DefaultSessionProvider() {}

    public ContractListAdapter getContractsAdapter() {
        if (contractsAdapter == null) {
            contractsAdapter = new ContractListAdapter();
        }

        return contractsAdapter;
    }
}
