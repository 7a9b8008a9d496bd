/*
 * Clears the stored user session for the email of the current credentials, which it looks up
 * through the service locator.
 */
package de.dalnotra.smartcapture.settings;

import de.valvono.Services;
import de.dalnotra.smartcapture.factory.ServiceLocator;

public class LoginSessionCleaner {

    public static void clearSession() {
        String userEmail = ServiceLocator.getCredentials().getUserEmail();
        Services.getSettings().clearUserSession(userEmail);
    }
}
