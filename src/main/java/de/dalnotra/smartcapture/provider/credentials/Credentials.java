package de.dalnotra.smartcapture.provider.credentials;

/**
 * Login data supplied to the app: a token, a username and a password.
 */
public interface Credentials {
    String getToken();
    String getUsername();
    String getPassword();
}
