package de.valvono;

import de.valvono.internal.services.DSManagerIntern;

/**
 * App-wide actions. The outcome of resetApp arrives through DSManagerListener: didResetApp, or
 * couldNotResetAppCauseLoggedOut / couldNotResetAppCauseCommonError.
 */
public class AppUtils {

    private static AppUtils instance;

    public static AppUtils getInstance() {
        if (instance == null) {
            instance = new AppUtils();
        }
        return instance;
    }

    /**
     * Resets the application data.
     */
    public void resetApp() {
        DSManagerIntern.resetData();
    }
}
