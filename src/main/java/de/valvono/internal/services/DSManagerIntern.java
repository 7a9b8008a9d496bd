/*
 * Declares the Java side of the native SDK: static native methods for lifecycle events, settings,
 * file paths and server configuration. Two plain Java methods turn a server configuration
 * validation result into an app broadcast. The class also holds a single static listener slot,
 * which DSManagerBridge fills from its constructor.
 */
package de.valvono.internal.services;

import de.valvono.services.ServiceEvent;
import de.valvono.utils.BroadcastUtils;

/**
 * Static entry points into the native libraries. The native methods need
 * DSManagerBridge.init to have loaded those libraries first; a call made earlier fails
 * with UnsatisfiedLinkError.
 */
public class DSManagerIntern {
    /**
     * One shared slot: setListener overwrites it and removeListener empties it for every caller.
     */
    private static DSManagerListener _listener = null;

    public static native void activeCrashReporting(boolean isActive);

    public static native void applicationDidBecomeActive();

    public static native void applicationDidEnterBackground();

    public static native void applicationWillEnterForeground();

    public static native void applicationWillResignActive();

    public static native void applicationWillTerminate();

    public static native void cellularDataUsageEnabled(boolean isEnabled);

    public static native int getLockScreenActivationTimeInMinutes();

    public static native String getSdkPath();

    public static native String getTechnicalUserName();

    public static native String getTechnicalUserPassword();

    public static native void initializeConfiguration(String configuration, double firstValue, double secondValue, double thirdValue, double fourthValue, boolean flag, double fifthValue);

    public static native void initializeWithPath(String path, String language);

    public static native boolean isCellularDataUsageEnabled();

    public static native boolean isInitialized();

    public static native boolean isLockScreenActivationByUserEnabled();

    /**
     * The error and success methods each send only a broadcast with the matching ServiceEvent
     * action; they touch neither native state nor the listener.
     */
    public static void onServerConfigValidationWithError() {
        BroadcastUtils.sendActionBroadcast(ServiceEvent.SERVER_CONFIGURATION_DATA_ERROR.toString());
    }

    public static void onServerConfigValidationWithSuccess() {
        BroadcastUtils.sendActionBroadcast(ServiceEvent.SERVER_CONFIGURATION_DATA_SUCCESS.toString());
    }

    public static native void resetData();

    public static native void saveServerConfigData(String firstValue, String secondValue, String thirdValue, String fourthValue, String fifthValue);

    public static native void scanEnableAudioFeedback(boolean isEnabled);

    public static native void scanEnableAutomaticCapture(boolean isEnabled);

    public static native boolean scanIsAudioFeedbackEnabled();

    public static native boolean scanIsAutomaticCaptureEnabled();

    public static native void setCAFilePath(String filePath);

    public static native void setCurrentAppVersion(String version);

    public static native void setEncryptionEnabled(boolean isEnabled);

    public static native void setFieldsConfigFilePath(String filePath);

    public static native void setFieldsLanguageTextFilePath(String filePath);

    public static native void setHost(String host);

    public static native void setLicenseValvono(String license);

    /**
     * Replaces any earlier listener, so only one is registered at a time.
     */
    public static void setListener(DSManagerListener listener) {
        _listener = listener;
    }

    public static native void setLockScreenActivationByUserEnabled(boolean isEnabled);

    public static native void setPort(int port);

    public static native void setProtocol(String protocol);

    public static native void setRegisteredPushDeviceToken(String deviceToken);

    public static native void setSharedSecret(String secret);

    public static native void setStatusTextFilePath(String filePath);

    public static native boolean shouldShowServerInputView();

    /**
     * Although this is an instance method, it clears the static slot, which affects every user of
     * this class.
     */
    public void removeListener() {
        _listener = null;
    }
}
