package de.dalnotra.smartcapture.provider.credentials;

/**
 * Login data supplied to the app: a token, a username, a password and the user's email.
 */
public interface Credentials {
    String getToken();
    String getUserName();
    String getPassword();
    String getUserEmail();
}
