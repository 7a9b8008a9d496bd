package de.valvono;

/**
 * User and session settings. Services.getSettings() returns a shared instance backed by
 * DSManagerBridge.
 */
public interface AppSettings {

    void setAuthToken(String authToken);

    String getAuthToken();

    void setLoginAutomatic(boolean autoLogin);

    void clearSession();

    void setUserName(String userName);

    void setTutorialShown(boolean tutorialShown);

    boolean isLoggedIn();

    boolean isLockScreenEnabled();

    void logout();

    int getFailedAttempts();

    boolean isOfflineLoginAllowed();

    void setRememberUserData(boolean rememberUserData);

    void setPassword(String password);

    void setFingerprintEnabled(boolean fingerprintEnabled);

    boolean isAutoLoginEnabled();

    void setServerUrl(String serverUrl);

    boolean isTutorialShown();
}
