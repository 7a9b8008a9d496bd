/*
 * Contract for app-wide settings such as paths, user session, lock screen, capturing, mobile data
 * transfer, audio feedback and exit behaviour, mostly as paired getters and setters;
 * Services.getSettings supplies a DSManagerBridge as the implementation.
 */
package de.valvono;

public interface AppSettings {

    void setRootPath(String rootPath);

    String getBasePath();

    void setAutomaticCapturingEnabled(boolean enabled);

    void clearUserSession(String userEmail);

    void setRegistrationToken(String registrationToken);

    void setLockScreenEnabled(boolean enabled);

    boolean isMobileDataTransferEnabled();

    boolean shouldExitOnClose();

    void exitApplication();

    int getLockScreenTimeout();

    boolean isLockScreenEnabled();

    void setAudioFeedbackEnabled(boolean enabled);

    void setPassword(String password);

    void setMobileDataTransferEnabled(boolean enabled);

    boolean isAutomaticCapturingEnabled();

    void setVersionName(String versionName);

    boolean isAudioFeedbackEnabled();

    boolean isSoundEnabled();
}
