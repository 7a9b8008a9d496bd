package de.dalnotra.smartcapture.settings;

import android.content.Context;
import android.content.SharedPreferences;

import de.valvono.AppContext;
import de.valvono.DSConfigurationUtils;

/**
 * Every value lives in the "insiders" preferences file, opened with mode 0 (private). Without a
 * context, getters return false and setters drop the value.
 */
public class CaptureSettings {

    /**
     * This is not a constant. getShowTutorials overwrites it with the configured default, so a
     * reset before any read writes false.
     */
    private static boolean DEFAULT_SHOW_TUTORIALS   = false;

    public static void setShowTutorials(boolean showTutorial) {
        Context context = AppContext.getContext();

        if(context != null) {
            SharedPreferences sp = context.getSharedPreferences("insiders", 0);
            SharedPreferences.Editor edit = sp.edit();
            edit.putBoolean("show-tutorials-before-capturing", showTutorial);
            // apply updates the in-memory preferences at once and writes to disk later, so a read
            // right after already sees the new value.
            edit.apply();
        }
    }

    public static boolean getShowTutorials() {
        // Refreshed on every read so the fallback follows the current configuration.
        DEFAULT_SHOW_TUTORIALS = DSConfigurationUtils.getDefaultValueForShowTutorialEnabled();

        Context context = AppContext.getContext();

        if(context != null) {
            SharedPreferences sp = context.getSharedPreferences("insiders", 0);
            return sp.getBoolean("show-tutorials-before-capturing", DEFAULT_SHOW_TUTORIALS);
        }
        // Without a context the configured default is ignored and false is returned.
        return false;
    }

    public static void resetShowTutorials() {
        setShowTutorials(DEFAULT_SHOW_TUTORIALS);
    }

    public static void setFingerPrintAuthentication(boolean fingerPrintAuthentication) {
        Context context = AppContext.getContext();

        if(context != null) {
            SharedPreferences sp = context.getSharedPreferences("insiders", 0);
            SharedPreferences.Editor edit = sp.edit();
            edit.putBoolean("finger-print-authentication", fingerPrintAuthentication);
            edit.apply();
        }
    }

    public static void setRememberUserLoginData(boolean rememberUserLoginData) {
        Context context = AppContext.getContext();

        if(context != null) {
            SharedPreferences sp = context.getSharedPreferences("insiders", 0);
            SharedPreferences.Editor edit = sp.edit();
            edit.putBoolean("remember-user-login-data", rememberUserLoginData);
            edit.apply();
        }
    }

    public static boolean isFingerPrintAuthentication() {

        Context context = AppContext.getContext();

        if(context != null) {
            SharedPreferences sp = context.getSharedPreferences("insiders", 0);
            return sp.getBoolean("finger-print-authentication", false);
        }
        return false;
    }

    public static void clearFingerPrintAuthentication() {
        setFingerPrintAuthentication(false);
    }

    public static boolean isRememberUserLoginData() {

        Context context = AppContext.getContext();

        if(context != null) {
            SharedPreferences sp = context.getSharedPreferences("insiders", 0);
            return sp.getBoolean("remember-user-login-data", false);
        }
        return false;
    }

    public static void clearRememberUserLoginData() {
        setRememberUserLoginData(false);
    }

    /**
     * Each call writes its own key, so the order does not matter.
     */
    public static void resetAll() {
        resetShowTutorials();
        clearFingerPrintAuthentication();
        clearRememberUserLoginData();
    }

}
