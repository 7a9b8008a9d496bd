/*
 * Static registry that hands out the app's credentials and its dialog, screen, session and
 * tutorial providers. Each getter creates a default implementation on first use and caches it in a
 * static field. Credentials, screen and dialog providers can be replaced through setters, which
 * should run before the first getter call, or callers may already hold the default. Session and
 * tutorial providers have no setter, so their defaults are the only instances handed out.
 */
package de.dalnotra.smartcapture.factory;

import de.valvono.AppContext;
import de.dalnotra.smartcapture.provider.credentials.Credentials;
import de.dalnotra.smartcapture.provider.credentials.DefaultCredentials;
import de.dalnotra.smartcapture.provider.dialog.DefaultDialogProvider;
import de.dalnotra.smartcapture.provider.dialog.DialogProvider;
import de.dalnotra.smartcapture.provider.screen.DefaultScreenProvider;
import de.dalnotra.smartcapture.provider.screen.ScreenProvider;
import de.dalnotra.smartcapture.provider.session.DefaultSessionProvider;
import de.dalnotra.smartcapture.provider.session.SessionProvider;
import de.dalnotra.smartcapture.provider.tutorial.DefaultTutorialProvider;
import de.dalnotra.smartcapture.provider.tutorial.TutorialProvider;

public class ServiceLocator {

    private static Credentials credentials;

    private static DialogProvider dialogProvider;

    private static SessionProvider sessionProvider;

    private static ScreenProvider screenProvider;

    private static TutorialProvider tutorialProvider;

    public static Credentials getCredentials() {
        // Default credentials are only provided for this exact app package; otherwise null unless set
        if (credentials == null
                && "de.example.projects.customer.sample.smartcapture".equals(AppContext.getPackageName())) {
            credentials = new DefaultCredentials();
        }

        return credentials;
    }

    public static void setCredentials(Credentials credentials) {
        // Passing null clears the cached value; the next getCredentials call then returns null
        // unless the package check recreates the default.
        ServiceLocator.credentials = credentials;
    }

    public static void setScreenProvider(ScreenProvider screenProvider) {
        // A null argument makes the next getScreenProvider call build a fresh default again.
        ServiceLocator.screenProvider = screenProvider;
    }

    public static void setDialogProvider(DialogProvider dialogProvider) {
        ServiceLocator.dialogProvider = dialogProvider;
    }

    public static TutorialProvider getTutorialProvider() {
        if (tutorialProvider == null) {
            tutorialProvider = new DefaultTutorialProvider();
        }

        return tutorialProvider;
    }

    public static DialogProvider getDialogProvider() {
        if (dialogProvider == null) {
            dialogProvider = new DefaultDialogProvider();
        }

        return dialogProvider;
    }

    public static SessionProvider getSessionProvider() {
        if (sessionProvider == null) {
            sessionProvider = new DefaultSessionProvider();
        }

        return sessionProvider;
    }

    public static ScreenProvider getScreenProvider() {
        if (screenProvider == null) {
            screenProvider = new DefaultScreenProvider();
        }

        return screenProvider;
    }
}
