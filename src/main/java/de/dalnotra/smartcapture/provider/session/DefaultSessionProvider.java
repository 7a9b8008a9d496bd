package de.dalnotra.smartcapture.provider.session;

import de.valvono.adapter.ContractListAdapter;

public class DefaultSessionProvider implements SessionProvider {
    private ContractListAdapter session;

    public DefaultSessionProvider() {}

    /**
     * Creates the adapter on the first call and returns that same one afterwards.
     */
    public ContractListAdapter getContractsAdapter() {
        if (session == null) {
            session = new ContractListAdapter();
        }

        return session;
    }
}
