package de.dalnotra.smartcapture.settings;

import android.content.Context;
import android.content.SharedPreferences;

import de.valvono.AppContext;
import de.valvono.DSConfigurationUtils;
import de.dalnotra.smartcapture.fingerprint.FingerprintAuthenticator;

/**
 * Every value lives in the "insiders" preferences file, opened with MODE_PRIVATE. Without a
 * context, getters return false and setters drop the value.
 */
public class CaptureSettings {

    /**
     * This is not a constant. isShowTutorialsEnabled overwrites it with the configured default, so
     * a reset before any read writes false.
     */
    private static boolean defaultShowTutorials   = false;

    public static void setShowTutorialsEnabled(boolean showTutorial) {
        Context context = AppContext.getContext();

        if(context != null) {
            SharedPreferences sp = context.getSharedPreferences("insiders", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putBoolean("show-tutorials-before-capturing", showTutorial);
            // apply updates the in-memory preferences at once and writes to disk later, so a read
            // right after already sees the new value.
            edit.apply();
        }
    }

    public static boolean isShowTutorialsEnabled() {
        // Refreshed on every read so the fallback follows the current configuration.
        defaultShowTutorials = DSConfigurationUtils.getDefaultValueForShowTutorialEnabled();

        Context context = AppContext.getContext();

        if(context != null) {
            SharedPreferences sp = context.getSharedPreferences("insiders", Context.MODE_PRIVATE);
            return sp.getBoolean("show-tutorials-before-capturing", defaultShowTutorials);
        }
        // Without a context the configured default is ignored and false is returned.
        return false;
    }

    public static void resetShowTutorials() {
        setShowTutorialsEnabled(defaultShowTutorials);
    }

    public static void setFingerprintLoginEnabled(boolean fingerPrintAuthentication) {
        Context context = AppContext.getContext();

        if(context != null) {
            SharedPreferences sp = context.getSharedPreferences("insiders", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putBoolean("finger-print-authentication", fingerPrintAuthentication);
            edit.apply();
        }
    }

    public static void setRememberLoginDataEnabled(boolean rememberUserLoginData) {
        Context context = AppContext.getContext();

        if(context != null) {
            SharedPreferences sp = context.getSharedPreferences("insiders", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putBoolean("remember-user-login-data", rememberUserLoginData);
            edit.apply();
        }
    }

    public static boolean isFingerprintLoginEnabled() {

        Context context = AppContext.getContext();

        if(context != null) {
            SharedPreferences sp = context.getSharedPreferences("insiders", Context.MODE_PRIVATE);
            return sp.getBoolean("finger-print-authentication", false);
        }
        return false;
    }

    public static void clearFingerPrintAuthentication() {
        setFingerprintLoginEnabled(false);
    }

    public static boolean isRememberLoginDataEnabled() {

        Context context = AppContext.getContext();

        if(context != null) {
            SharedPreferences sp = context.getSharedPreferences("insiders", Context.MODE_PRIVATE);
            return sp.getBoolean("remember-user-login-data", false);
        }
        return false;
    }

    public static void clearRememberUserLoginData() {
        setRememberLoginDataEnabled(false);
    }

    /**
     * Each call writes its own key, so the order does not matter.
     */
    public static void reset() {
        resetShowTutorials();
        clearFingerPrintAuthentication();
        clearRememberUserLoginData();
    }

    /**
     * The consent dialog's answer is the remember-login-data setting itself: accept stores true,
     * decline stores false.
     */
    public static void setConsent(boolean consent) {
        setRememberLoginDataEnabled(consent);
    }

    /**
     * Login input stays in the fields only while remembering login data is configured and chosen
     * by the user.
     */
    public static boolean isLoginInputKept() {
        return DSConfigurationUtils.isLoginRememberUserDataEnabled() && isRememberLoginDataEnabled();
    }

    /**
     * The user's fingerprint switch decides whether fingerprint login may be offered.
     */
    public static boolean isFingerprintLoginAllowed() {
        return isFingerprintLoginEnabled();
    }

    /**
     * True when fingerprint login is configured, the device has a reader with an enrolled finger
     * and the user allows it.
     */
    public static boolean isFingerprintAvailable() {
        Context context = AppContext.getContext();
        FingerprintAuthenticator authenticator = FingerprintAuthenticator.getInstance();
        return context != null && DSConfigurationUtils.isLoginFingerprintEnabled()
                && authenticator.isHardwareDetected(context)
                && authenticator.hasEnrolledFingerprints(context)
                && isFingerprintLoginAllowed();
    }

    /**
     * Drops the settings bound to the user's login, which a password change makes stale; the
     * tutorial setting stays.
     */
    public static void resetUserSettings() {
        clearFingerPrintAuthentication();
        clearRememberUserLoginData();
    }

    /**
     * Reads the configured tutorial default again, the only value held outside the preferences.
     */
    public static void reloadSettings() {
        defaultShowTutorials = DSConfigurationUtils.getDefaultValueForShowTutorialEnabled();
    }

}
