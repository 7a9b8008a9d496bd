/*
 * Application entry point that registers itself for activity lifecycle events and forwards each
 * one to a delegate taken from the settings service. Before the created and resumed events are
 * forwarded, it points the UI registry at the application and reruns initDirectories. That method
 * records the app version, the storage root path and the action handler in shared services.
 * onCreate must run before any activity event, so the delegate has been initialized with the
 * application context by then.
 */
package de.dalnotra.smartcapture.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import de.valvono.Services;
import de.valvono.base.AppLifecycleCallbacks;
import de.valvono.action.ActionDispatcher;
import de.valvono.controller.UiRegistry;
import de.valvono.utils.DeviceUtils;
import de.dalnotra.smartcapture.init.Initializer;
import de.dalnotra.smartcapture.navigation.ScreenManager;

import java.io.File;

public class SmartCaptureApp extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Set once in the constructor; onCreate and every lifecycle override call through it.
     */
    private AppLifecycleCallbacks lifecycleDelegate;

    public SmartCaptureApp() {
        // The settings object must also be an AppLifecycleCallbacks, or this cast throws while the
        // application is being constructed.
        lifecycleDelegate = (AppLifecycleCallbacks) Services.getSettings();
    }

    /**
     * Runs again on every activity creation and resume, so each step must tolerate repetition; the
     * settings values are simply overwritten each time.
     */
    public void initDirectories() {
        Initializer.initialize();
        String versionName = DeviceUtils.getVersionName();
        Services.getSettings().setVersionName(versionName);
        // Fall back to internal storage when no external files directory is available
        File rootFile = getExternalFilesDir(null);
        String rootPathName = rootFile == null ? getFilesDir().getAbsolutePath() : rootFile.getAbsolutePath();
        Services.getSettings().setRootPath(rootPathName);
        ActionDispatcher.setHandler(ScreenManager.getInstance().getAnalytics());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        UiRegistry.getInstance().setContext(this);
        initDirectories();
        lifecycleDelegate.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        lifecycleDelegate.onActivityDestroyed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        lifecycleDelegate.onActivityPaused(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Same steps as onActivityCreated, so returning to an activity refreshes the context,
        // paths and handler before the delegate sees the resume.
        UiRegistry.getInstance().setContext(this);
        initDirectories();
        lifecycleDelegate.onActivityResumed(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        lifecycleDelegate.onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        lifecycleDelegate.onActivityStarted(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        lifecycleDelegate.onActivityStopped(activity);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering this instance routes activity events to the overrides above and from there
        // to the delegate.
        registerActivityLifecycleCallbacks(this);
        Context applicationContext = getApplicationContext();
        lifecycleDelegate.init(applicationContext);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
