package de.dalnotra.smartcapture.settings;

import de.dalnotra.smartcapture.factory.ServiceLocator;

/**
 * Tells how the login screen gets its user data.
 */
public class LoginMode {

    /**
     * A login is managed when the app is given credentials through ServiceLocator; the login
     * screen then takes user name and password from them.
     */
    public static boolean isManagedLogin() {
        return ServiceLocator.getCredentials() != null;
    }
}
