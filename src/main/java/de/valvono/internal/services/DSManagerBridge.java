/*
 * Connects the app's settings and the Android activity lifecycle to the native SDK through
 * DSManagerIntern's static calls, and registers itself in its constructor as the listener for
 * callbacks from that side. Most settings getters and setters forward straight to a native call.
 * setRootPath copies bundled asset folders under the SDK path, points the native side at the
 * copied certificate and config files, and then initializes it. Lifecycle callbacks from
 * ActivityLifecycleTracker become native foreground, background, active and terminate
 * notifications, while callbacks to the listener become broadcasts, dialogs or DocumentActions
 * calls. init must run first, because it stores the context that the keychain preferences need and
 * loads the native libraries.
 */
package de.valvono.internal.services;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import de.valvono.AppContext;
import de.valvono.AppSettings;
import de.valvono.base.ActivityLifecycleTracker;
import de.valvono.base.SdkConfigurable;
import de.valvono.listeners.Callback;
import de.valvono.controller.DocumentActions;
import de.valvono.controller.UiRegistry;
import de.valvono.services.ServiceEvent;
import de.valvono.utils.BroadcastUtils;
import de.valvono.utils.DeviceUtils;
import de.valvono.utils.DialogUtils;
import de.valvono.utils.DSLogUtils;
import de.valvono.utils.ResourceUtils;
import de.valvono.utils.ThreadUtils;
import com.iuk.software.capture.R;

public class DSManagerBridge extends ActivityLifecycleTracker implements AppSettings, SdkConfigurable, DSManagerListener {
    /**
     * Static, so every instance shares it; init sets it, and getContext and the keychain
     * preferences read it.
     */
    private static Context appContext = null;
    /**
     * keychainCKey and keychainIvec cache the persisted keychain values; a null or empty cache
     * makes the matching getter read the preferences again.
     */
    private static String keychainCKey;
    private static String keychainIvec;
    /**
     * The device language recorded on each create and resume, compared in onActivityDestroyed to
     * tell a real shutdown from a recreation.
     */
    private static String lastLanguage = "";
    /**
     * The activity resumed most recently; exitApplication relaunches its class, so at least one
     * resume must happen before that call.
     */
    private Activity currentActivity;
    protected org.slf4j.Logger logger = DSLogUtils.getLogger();
    /**
     * Keeps the incompatible-server dialog to at most one showing per bridge instance.
     */
    private boolean incompatibleServerWarningShown;
    private boolean relaunchPending;

    /**
     * DSManagerIntern keeps one static listener, so a bridge created later replaces this one.
     */
    public DSManagerBridge() {
        DSManagerIntern.setListener(this);
        this.incompatibleServerWarningShown = false;
    }

    /**
     * The libraries load in a fixed order with the shared C++ runtime first; System.loadLibrary
     * throws UnsatisfiedLinkError when a library cannot be found.
     */
    private static void loadNativeLibraries() {
        System.loadLibrary("c++_shared");
        System.loadLibrary("LDUtilsCppWrapper");
        System.loadLibrary("LdHttpWrapper");
        System.loadLibrary("opencv_java3");
        System.loadLibrary("SmartCapture");
    }

    /**
     * This fails if init has not yet stored appContext.
     */
    private static SharedPreferences getKeychainPreferences() {
        return appContext.getSharedPreferences("valvono-keychain", Context.MODE_PRIVATE);
    }

    @Override
    public String getBasePath() {
        return DSManagerIntern.getSdkPath();
    }

    @Override
    public void init(Context context) {
        // The tracker is initialized before the context is stored and the libraries are loaded.
        super.init(context);
        appContext = context;
        // The libraries are loaded here, so no DSManagerIntern native call may run before
        // init.
        loadNativeLibraries();
    }

    @Override
    public void setRootPath(String sdkPath) {
        // For example, sdkPath "/data/x" gives "/data/x/valvono-sdk/assets". A null sdkPath
        // becomes "null/valvono-sdk/assets".
        String assetsPath = String.valueOf(sdkPath) + "/valvono-sdk/assets";
        // html and videos are copied on a background thread, so they may still be copying when
        // this method returns. certs and config are copied synchronously because the paths set
        // next point into them and the native initialization follows right after.
        ThreadUtils.runInBackground(new Callback() {
            @Override
            public void execute() {
                ResourceUtils.copyAssetDirectory("html", assetsPath + "/" + "html");
                ResourceUtils.copyAssetDirectory("videos", assetsPath + "/" + "videos");
            }
        });
        ResourceUtils.copyAssetDirectory("certs", assetsPath + "/" + "certs");
        ResourceUtils.copyAssetDirectory("config", assetsPath + "/" + "config");
        setCAFilePath(assetsPath + "/" + "certs" + "/" + "calist.pem");
        setStatusTextFilePath(assetsPath + "/" + "config" + "/" + "status-texts.json");
        setFieldsConfigFilePath(assetsPath + "/" + "config" + "/" + "fields-config.json");
        setFieldsLanguageTextFilePath(assetsPath + "/" + "config" + "/" + "fields-config-texts.json");
        // Called last, after every file path is set, with the raw sdkPath rather than the assets
        // path and with the current device language.
        DSManagerIntern.initializeWithPath(sdkPath, DeviceUtils.getLanguage());
    }

    @Override
    public void setAutomaticCapturingEnabled(boolean scanEnableAutomaticCapture) {
        DSManagerIntern.scanEnableAutomaticCapture(scanEnableAutomaticCapture);
    }

    @Override
    public void clearUserSession(String userEmail) {
        DSManagerIntern.resetData();
    }

    @Override
    public void setRegistrationToken(String deviceToken) {
        DSManagerIntern.setRegisteredPushDeviceToken(deviceToken);
    }

    @Override
    public void setAudioFeedbackEnabled(boolean enabled) {
        DSManagerIntern.scanEnableAudioFeedback(enabled);
    }

    @Override
    public void setPassword(String licence) {
        DSManagerIntern.setLicenseValvono(licence);
    }

    @Override
    public void setMobileDataTransferEnabled(boolean enabled) {
        DSManagerIntern.cellularDataUsageEnabled(enabled);
    }

    @Override
    public boolean isAutomaticCapturingEnabled() {
        return DSManagerIntern.scanIsAutomaticCaptureEnabled();
    }

    @Override
    public void couldNotResetAppCauseCommonError() {

        logger.debug("app reset was unsuccessful, because user is not logged in");
        // skipConfirm is cleared before the dialog appears; the OK listener is empty, so pressing
        // it only closes the dialog.
        DocumentActions.getInstance().skipConfirm = false;
        DialogUtils.createNeutralDialog(ResourceUtils.getStringById(R.string.reset_app_error_common),
                ResourceUtils.getStringById(R.string.action_ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
    }

    @Override
    public void couldNotResetAppCauseLoggedOut() {

        logger.debug("app reset was unsuccessful, because user is not logged in");
        // Same handling as the common error case, with the logged-out message text.
        DocumentActions.getInstance().skipConfirm = false;
        DialogUtils.createNeutralDialog(ResourceUtils.getStringById(R.string.reset_app_error_logged_out),
                ResourceUtils.getStringById(R.string.action_ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
    }

    @Override
    public void setVersionName(String currentAppVersion) {
        DSManagerIntern.setCurrentAppVersion(currentAppVersion);
    }

    @Override
    public void setLockScreenEnabled(boolean enabled) {
        DSManagerIntern.setLockScreenActivationByUserEnabled(enabled);
    }

    @Override
    public boolean isAudioFeedbackEnabled() {
        return DSManagerIntern.scanIsAudioFeedbackEnabled();
    }

    @Override
    public boolean isSoundEnabled() {
        // Sound and audio feedback are one native setting read through the same call.
        return isAudioFeedbackEnabled();
    }

    @Override
    public void didResetApp() {

        this.logger.debug("did reset app");
        // Receivers in the app learn of a finished reset only through this broadcast.
        BroadcastUtils.sendActionBroadcast(ServiceEvent.MANAGER_DID_RESET_APP.toString());
    }

    public void setStatusTextFilePath(String filePath) {
        DSManagerIntern.setStatusTextFilePath(filePath);
    }

    @Override
    public boolean isMobileDataTransferEnabled() {
        return DSManagerIntern.isCellularDataUsageEnabled();
    }

    public void setFieldsConfigFilePath(String filePath) {
        DSManagerIntern.setFieldsConfigFilePath(filePath);
    }

    @Override
    public boolean shouldExitOnClose() {
        // This reports relaunchPending, which exitApplication clears.
        return this.relaunchPending;
    }

    @Override
    public void exitApplication() {
        // Starts the current activity's class again with FLAG_ACTIVITY_NEW_TASK, then clears
        // relaunchPending so that shouldExitOnClose reports false.
        DocumentActions.getInstance().launchActivity(this.currentActivity.getClass(), Intent.FLAG_ACTIVITY_NEW_TASK);
        this.relaunchPending = false;
    }

    public void setFieldsLanguageTextFilePath(String filePath) {
        DSManagerIntern.setFieldsLanguageTextFilePath(filePath);
    }

    @Override
    public String getKeychainSecValueCKey() {
        // The preferences are read only when the cache is null or empty. Because a missing entry
        // returns "", each call reads the preferences again until a value is stored.
        if (TextUtils.isEmpty(keychainCKey)) {
            keychainCKey = getKeychainPreferences().getString("CKEY", "");
        }
        return keychainCKey;
    }

    @Override
    public String getKeychainSecValueIVec() {
        // Same lazy read as the CKEY getter, using the IVEC entry.
        if (TextUtils.isEmpty(keychainIvec)) {
            keychainIvec = getKeychainPreferences().getString("IVEC", "");
        }
        return keychainIvec;
    }

    @Override
    public int getLockScreenTimeout() {
        return DSManagerIntern.getLockScreenActivationTimeInMinutes();
    }

    public void setCAFilePath(String caFilePath) {
        DSManagerIntern.setCAFilePath(caFilePath);
    }

    @Override
    public boolean isLockScreenEnabled() {
        return DSManagerIntern.isLockScreenActivationByUserEnabled();
    }

    @Override
    public Context getContext() {
        return appContext;
    }

    @Override
    public boolean isAppInForeground() {
        // The app counts as in the foreground while the tracker reports any active activity.
        return hasActiveActivities();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        lastLanguage = DeviceUtils.getLanguage();
        super.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
        // The branch runs only once the last tracked activity is gone. For example, when the
        // device language changes from "de" to "en", all activities are destroyed while
        // lastLanguage still holds "de". The native side is then not told to terminate, and only
        // the UiRegistry is reset.
        if (areAllActivitiesDestroyed()) {
            // Unchanged value means the app is really closing, otherwise the activities are being recreated
            if (lastLanguage.equals(DeviceUtils.getLanguage())) {
                DSManagerIntern.applicationWillTerminate();
            } else {
                UiRegistry.getInstance().reset();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        lastLanguage = DeviceUtils.getLanguage();
        // exitApplication starts the activity in front anew.
        currentActivity = activity;
        super.onActivityResumed(activity);
        // The native side gets applicationWillEnterForeground only when the tracker reports a
        // return from the background, but applicationDidBecomeActive on every resume.
        if (isReturningFromBackground()) {
            DSManagerIntern.applicationWillEnterForeground();
        }
        DSManagerIntern.applicationDidBecomeActive();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        super.onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        super.onActivityStarted(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        super.onActivityStopped(activity);
        // Both notifications are sent, resign-active first, only when the tracker reports that
        // this stop moved the app into the background.
        if (hasEnteredBackground()) {
            DSManagerIntern.applicationWillResignActive();
            DSManagerIntern.applicationDidEnterBackground();
        }
    }

    @Override
    public void setBadgeNumber(int number) {

    }

    @Override
    public void setKeychainSecValueCKey(String cKey) {
        // Null or empty values are not persisted but still replace the cache. For example, after
        // setKeychainSecValueCKey(""), the stored CKEY entry remains and the next getter call
        // reloads it. apply() writes to disk asynchronously.
        if (!TextUtils.isEmpty(cKey)) {
            SharedPreferences.Editor edit = getKeychainPreferences().edit();
            edit.putString("CKEY", cKey);
            edit.apply();
        }
        keychainCKey = cKey;
    }

    @Override
    public void setKeychainSecValueIVec(String iVec) {
        // Same rule as for CKEY: an empty value clears only the cache, not the stored IVEC entry.
        if (!TextUtils.isEmpty(iVec)) {
            SharedPreferences.Editor edit = getKeychainPreferences().edit();
            edit.putString("IVEC", iVec);
            edit.apply();
        }
        keychainIvec = iVec;
    }

    @Override
    public void shouldShowAppRatingDialog(String value) {

        this.logger.debug("should show app rating dialog");
        // The broadcast is delayed by 3000 ms.
        BroadcastUtils.sendActionBroadcastDelayed(ServiceEvent.MANAGER_SHOULD_SHOW_APP_RATING_DIALOG.toString(), 3000);
    }

    @Override
    public void shouldShowIncompatibleServerWarning() {

        this.logger.debug("should show incompatible server warning");
        // The flag is set before the dialog is posted, so later calls skip it even while the first
        // dialog is still waiting on the main thread.
        if (!this.incompatibleServerWarningShown) {
            this.incompatibleServerWarningShown = true;
            ThreadUtils.runOnMainThread(new Callback() {
                @Override
                public void execute() {
                    DialogUtils.createMessageDialog(ResourceUtils.getStringById(R.string.incompatible_server_warning_title),
                        ResourceUtils.getStringById(R.string.incompatible_server_warning_message));
                }
            });
        }
    }

    @Override
    public void shouldShowLockScreen() {

        this.logger.debug("should show lock screen");
        // The app's package name is added as a category, so only receivers whose intent filter
        // lists that category match this broadcast.
        Intent intent = new Intent();
        intent.setAction(ServiceEvent.MANAGER_SHOULD_SHOW_LOCK_SCREEN.toString());
        intent.addCategory(AppContext.getPackageName());
        AppContext.getContext().sendBroadcast(intent);
    }

    @Override
    public void shouldUpgradeApp() {

        this.logger.debug("should show incompatible server warning");
        // onUpgradeRequired is posted to the main thread, so this method can be called from any
        // thread.
        ThreadUtils.runOnMainThread(new Callback() {
            @Override
            public void execute() {
                DocumentActions.getInstance().onUpgradeRequired();
            }
        });
    }
}
