/*
 * Reports whether a network connection is available; Services supplies a CredentialsChecker.
 */
package de.valvono;

public interface NetworkStatus {
    boolean isConnected();
}
