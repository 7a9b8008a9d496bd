/*
 * Stand-in for the native core (libSmartCapture.so, which can't be had) behind DSManagerIntern:
 * keeps the core's setup, the user's settings and the app's lifecycle in CoreState, reads its
 * defaults from the shipped config/app-config.json ("core" and "flags"), checks and keeps the
 * server settings entered by the user (no address is called) and answers through
 * DSManagerIntern.onServerConfigValidation... and the registered DSManagerListener. The stand-in
 * server's own state ("server.apiVersion", "server.minimumAppVersion") decides whether it is
 * compatible and whether it still serves this app version.
 */
package nativecore;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.valvono.internal.services.DSManagerIntern;
import de.valvono.internal.services.DSManagerListener;
import de.valvono.services.DSUserService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = DSManagerIntern.class, isInAndroidSdk = false)
public class ShadowDSManagerIntern {

    static DSManagerListener listener() {
        return ReflectionHelpers.getStaticField(DSManagerIntern.class, "_listener");
    }

    /** The server the core talks to: what the user entered, else "server" of app-config.json. */
    static String serverUrl() {
        String host = CoreState.get("serverConfig.host", null);
        String[] parts = host != null
                ? new String[]{CoreState.get("serverConfig.protocol", ""), host, CoreState.get("serverConfig.port", ""),
                CoreState.get("serverConfig.contextPath", ""), CoreState.get("serverConfig.client", "")}
                : new String[]{CoreConfig.string("server", "protocol"), CoreConfig.string("server", "host"),
                CoreConfig.string("server", "port"), CoreConfig.string("server", "contextPath"),
                CoreConfig.string("server", "client")};
        StringBuilder url = new StringBuilder(parts[0] + "://" + parts[1]);
        if (!parts[2].isEmpty()) {
            url.append(':').append(parts[2]);
        }
        for (int i = 3; i < parts.length; i++) {
            if (!parts[i].isEmpty()) {
                url.append('/').append(parts[i]);
            }
        }
        return url.toString();
    }

    // setup

    /**
     * The listener (the app's settings bridge, one per process) when initializeWithPath last ran: a
     * new process, as each test and each restart of the app brings, has a new one.
     */
    private static DSManagerListener initializedFor;

    @Implementation
    protected static void initializeWithPath(String path, String language) {
        CoreState.put("core.path", path);
        CoreState.put("core.language", language);
        initializedFor = listener();
    }

    @Implementation
    protected static boolean isInitialized() {
        return initializedFor != null && initializedFor == listener();
    }

    @Implementation
    protected static String getSdkPath() {
        return CoreConfig.sdkPath();
    }

    @Implementation
    protected static void setCAFilePath(String filePath) {
        CoreState.put("core.path.caFile", filePath);
    }

    @Implementation
    protected static void setStatusTextFilePath(String filePath) {
        CoreState.put("core.path.statusTexts", filePath);
    }

    @Implementation
    protected static void setFieldsConfigFilePath(String filePath) {
        CoreState.put("core.path.fieldsConfig", filePath);
    }

    @Implementation
    protected static void setFieldsLanguageTextFilePath(String filePath) {
        CoreState.put("core.path.fieldsTexts", filePath);
    }

    @Implementation
    protected static void setCurrentAppVersion(String version) {
        CoreState.put("core.appVersion", version);
    }

    /** Kept as given; nothing checks it and it grants nothing. */
    @Implementation
    protected static void setLicenseValvono(String license) {
        CoreState.put("core.license", license);
    }

    @Implementation
    protected static void setRegisteredPushDeviceToken(String deviceToken) {
        CoreState.put("pushDeviceToken", deviceToken);
    }

    @Implementation
    protected static String getTechnicalUserName() {
        return CoreConfig.string("core", "technicalUserName");
    }

    @Implementation
    protected static String getTechnicalUserPassword() {
        return CoreConfig.string("core", "technicalUserPassword");
    }

    // server settings entered on the server input screen

    @Implementation
    protected static boolean shouldShowServerInputView() {
        return CoreConfig.bool("core", "shouldShowServerInputView")
                && CoreState.get("serverConfig.host", null) == null;
    }

    @Implementation
    protected static void saveServerConfigData(String protocol, String host, String port, String contextPath, String client) {
        boolean valid = ("https".equals(protocol) || "http".equals(protocol))
                && host != null && host.matches("[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?)*")
                && port != null && port.matches("[0-9]{1,5}") && Integer.parseInt(port) >= 1 && Integer.parseInt(port) <= 65535
                && contextPath != null && contextPath.matches("[A-Za-z0-9._~/-]*")
                && client != null && client.matches("[A-Za-z0-9._~-]*");
        if (!valid) {
            DSManagerIntern.onServerConfigValidationWithError();
            return;
        }
        CoreState.put("serverConfig.protocol", protocol);
        CoreState.put("serverConfig.port", port);
        CoreState.put("serverConfig.contextPath", contextPath.replaceAll("^/+|/+$", ""));
        CoreState.put("serverConfig.client", client);
        CoreState.put("serverConfig.host", host);
        DSManagerIntern.onServerConfigValidationWithSuccess();
    }

    // the user's settings, with their defaults from app-config.json

    @Implementation
    protected static void scanEnableAutomaticCapture(boolean isEnabled) {
        CoreState.putBoolean("setting.automaticCapture", isEnabled);
    }

    @Implementation
    protected static boolean scanIsAutomaticCaptureEnabled() {
        return CoreState.getBoolean("setting.automaticCapture", CoreConfig.bool("core", "automaticCaptureEnabled"));
    }

    @Implementation
    protected static void scanEnableAudioFeedback(boolean isEnabled) {
        CoreState.putBoolean("setting.audioFeedback", isEnabled);
    }

    @Implementation
    protected static boolean scanIsAudioFeedbackEnabled() {
        return CoreState.getBoolean("setting.audioFeedback", CoreConfig.bool("core", "audioFeedbackEnabled"));
    }

    @Implementation
    protected static void cellularDataUsageEnabled(boolean isEnabled) {
        CoreState.putBoolean("setting.cellularData", isEnabled);
    }

    @Implementation
    protected static boolean isCellularDataUsageEnabled() {
        return CoreState.getBoolean("setting.cellularData", CoreConfig.bool("core", "cellularDataUsageEnabled"));
    }

    @Implementation
    protected static void setLockScreenActivationByUserEnabled(boolean isEnabled) {
        CoreState.putBoolean("setting.lockScreenByUser", isEnabled);
    }

    /** The user's choice; until the user chooses, the flag isLockScreenActivationByUserEnabled. */
    @Implementation
    protected static boolean isLockScreenActivationByUserEnabled() {
        return CoreState.getBoolean("setting.lockScreenByUser", CoreConfig.flag("isLockScreenActivationByUserEnabled"));
    }

    @Implementation
    protected static int getLockScreenActivationTimeInMinutes() {
        return CoreConfig.integer("core", "lockScreenActivationTimeInMinutes");
    }

    // lifecycle: the lock screen timer and the app rating reminder

    @Implementation
    protected static void applicationWillResignActive() {
        CoreState.putLong("lifecycle.inactiveSince", ShadowSystem.currentTimeMillis());
    }

    @Implementation
    protected static void applicationDidEnterBackground() {
        CoreState.putBoolean("lifecycle.inBackground", true);
    }

    /**
     * Back from the background: a session left for at least the lock screen activation time is
     * locked (lock screen on in the configuration and chosen by the user) and the lock screen asked
     * for. Every return also counts towards the app rating reminder.
     */
    @Implementation
    protected static void applicationWillEnterForeground() {
        if (!CoreState.getBoolean("lifecycle.inBackground", false)) {
            return;
        }
        CoreState.putBoolean("lifecycle.inBackground", false);
        DSManagerListener listener = listener();
        if (CoreState.currentUser() == null || listener == null) {
            return;
        }
        long away = ShadowSystem.currentTimeMillis() - CoreState.getLong("lifecycle.inactiveSince", ShadowSystem.currentTimeMillis());
        if (lockScreenWanted() && away >= getLockScreenActivationTimeInMinutes() * 60000L) {
            CoreState.putBoolean("session.locked", true);
            listener.shouldShowLockScreen();
        }
        long returns = CoreState.getLong("rating.returns", 0) + 1;
        if (!CoreState.getBoolean("rating.disabled", false) && returns >= CoreConfig.integer("core", "appRatingAfterReturns")) {
            returns = 0;
            listener.shouldShowAppRatingDialog(CoreState.currentUser());
        }
        CoreState.putLong("rating.returns", returns);
    }

    @Implementation
    protected static void applicationDidBecomeActive() {
        CoreState.put("lifecycle.inactiveSince", null);
        askServer();
    }

    /** The version of the server's interface that this core speaks. */
    private static final String SERVER_API_VERSION = "1";

    /**
     * As the app becomes active the core asks the stand-in server for its interface version and the
     * oldest app version it still serves ("server.apiVersion", "server.minimumAppVersion", none set:
     * any): another interface gives the incompatible server warning, an older app the upgrade.
     */
    private static void askServer() {
        DSManagerListener listener = listener();
        String apiVersion = CoreState.get("server.apiVersion", SERVER_API_VERSION);
        if (listener != null && !apiVersion.equals(SERVER_API_VERSION)) {
            listener.shouldShowIncompatibleServerWarning();
        }
        String minimum = CoreState.get("server.minimumAppVersion", null);
        if (listener != null && minimum != null && compareVersions(CoreState.get("core.appVersion", ""), minimum) < 0) {
            listener.shouldUpgradeApp();
        }
    }

    /** Compares dotted version numbers part by part ("1.10" is after "1.9"; a missing part is 0). */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(part(x, i), part(y, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        return i < parts.length && parts[i].matches("[0-9]+") ? Integer.parseInt(parts[i]) : 0;
    }

    /** A session that ends with the app is locked, so that the next start asks for the password. */
    @Implementation
    protected static void applicationWillTerminate() {
        if (CoreState.currentUser() != null && lockScreenWanted()) {
            CoreState.putBoolean("session.locked", true);
        }
    }

    private static boolean lockScreenWanted() {
        return CoreConfig.flag("isLockScreenOnStartEnabled") && isLockScreenActivationByUserEnabled();
    }

    /**
     * Signs the user out and drops everything the device holds (CoreState.resetDevice); only a
     * signed-in user may reset the app, and only online.
     */
    @Implementation
    protected static void resetData() {
        DSManagerListener listener = listener();
        if (CoreState.currentUser() == null) {
            if (listener != null) {
                listener.couldNotResetAppCauseLoggedOut();
            }
            return;
        }
        // The reset signs the user out at the server too, which cannot be reached offline.
        NetworkInfo network = ((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            if (listener != null) {
                listener.couldNotResetAppCauseCommonError();
            }
            return;
        }
        DSUserService.onLogoutWithSuccess();
        CoreState.resetDevice();
        DSUserService.onReset();
        if (listener != null) {
            listener.didResetApp();
        }
    }
}
