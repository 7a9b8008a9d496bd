/*
 * Reports the network as connected exactly when DSUserService says the latest user credentials are
 * set.
 */
package de.valvono.internal.services;

import de.valvono.NetworkStatus;
import de.valvono.services.DSUserService;

public class CredentialsChecker implements NetworkStatus {
    @Override
    public boolean isConnected() {
        return DSUserService.areLatestCredentialsSet();
    }
}
