/*
 * Lazily creates and caches one implementation each of settings, connectivity and analytics in
 * static fields, so later callers share the same objects.
 */
package de.valvono;

import de.valvono.action.ActionHandler;
import de.valvono.action.StateActionHandler;
import de.valvono.base.SdkConfigurable;
import de.valvono.controller.UiRegistry;
import de.valvono.internal.services.CredentialsChecker;
import de.valvono.internal.services.DSManagerBridge;

public class Services {

    private static AppSettings settings;
    private static NetworkStatus connectivity;
    private static ActionHandler analytics;

    /**
     * Creating the settings also registers them as the UiRegistry contract that AppContext reads,
     * so the cast requires DSManagerBridge to implement SdkConfigurable.
     */
    public static AppSettings getSettings() {
        if (settings == null) {
            settings = new DSManagerBridge();
            UiRegistry.getInstance().setContract((SdkConfigurable) settings);
        }
        return settings;
    }

    public static NetworkStatus getConnectivity() {
        if (connectivity == null) {
            connectivity = new CredentialsChecker();
        }
        return connectivity;
    }

    public static ActionHandler getAnalytics() {
        if (analytics == null) {
            analytics = new StateActionHandler();
        }
        return analytics;
    }
}
