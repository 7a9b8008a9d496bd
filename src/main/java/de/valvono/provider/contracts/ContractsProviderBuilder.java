/*
 * Collects an optional listener and builds a DSContractsProviderImpl, initialised so it receives
 * download callbacks.
 */
package de.valvono.provider.contracts;

public class ContractsProviderBuilder {

    private ContractsListener listener;

    public ContractsProviderBuilder() {
        listener = null;
    }

    public ContractsProvider build() {
        final ContractsProvider provider = new DSContractsProviderImpl();
        provider.initWithBuilder(this);
        return provider;
    }

    public ContractsProviderBuilder setListener(ContractsListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Read by the provider's initWithBuilder.
     */
    protected ContractsListener getListener() {
        return listener;
    }



}
