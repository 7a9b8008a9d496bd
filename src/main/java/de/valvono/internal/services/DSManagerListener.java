/*
 * Defines the callbacks that DSManagerBridge implements and registers with DSManagerIntern. They
 * cover reset outcomes, storing and reading two keychain values, badge numbers, and requests to
 * show a rating dialog, a server warning, the lock screen or an upgrade prompt.
 */
package de.valvono.internal.services;

public interface DSManagerListener {
    void couldNotResetAppCauseCommonError();

    void couldNotResetAppCauseLoggedOut();

    void didResetApp();

    String getKeychainSecValueCKey();

    String getKeychainSecValueIVec();

    void setBadgeNumber(int number);

    void setKeychainSecValueCKey(String cKey);

    void setKeychainSecValueIVec(String iVec);

    void shouldShowAppRatingDialog(String value);

    void shouldShowIncompatibleServerWarning();

    void shouldShowLockScreen();

    void shouldUpgradeApp();
}
