/*
 * Routes the app between its screens and dialogs: it picks the screen that follows startup, shows
 * fragments through the activity held by UiRegistry, restarts StartActivity for the login and lock
 * flows, and wraps logout and app reset in spinners and confirmation dialogs. Screens come from
 * ScreenManager's cache, user operations go to DSUserService, and configuration checks go to
 * DSConfigurationUtils. The one shared instance holds a single piece of state, firstLaunch.
 * showWelcomeScreen sets it, and finishOnboarding and checkScanPrecondition read it, so those two
 * see a first launch only after the welcome screen has run. Logout results are ignored while
 * DocumentActions.skipConfirm is set, and resetApp sets it.
 */
package de.dalnotra.smartcapture.navigation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.iuk.software.capture.R;

import de.valvono.AppContext;
import de.valvono.AppUtils;
import de.valvono.DSConfigurationUtils;
import de.valvono.action.ActionDispatcher;
import de.valvono.action.ActionState;
import de.valvono.domain.DSContract;
import de.valvono.internal.services.DSManagerIntern;
import de.valvono.provider.contracts.ContractsProviderBuilder;
import de.valvono.controller.DocumentActions;
import de.valvono.controller.UiRegistry;
import de.valvono.services.DSUserService;
import de.valvono.ui.components.circularProgressViewDialog.CircularProgressDialog;
import de.valvono.utils.DSLogUtils;
import de.valvono.utils.DeviceUtils;
import de.valvono.utils.DialogUtils;
import de.valvono.utils.ResourceUtils;
import de.dalnotra.smartcapture.factory.ServiceLocator;
import de.dalnotra.smartcapture.settings.CaptureSettings;
import de.dalnotra.smartcapture.ui.AppRatingDialog;
import de.dalnotra.smartcapture.ui.FingerprintLoginFragment;
import de.dalnotra.smartcapture.ui.LockScreenFragment;
import de.dalnotra.smartcapture.ui.RegisterFragment;
import de.dalnotra.smartcapture.ui.ServerConfigFragment;
import de.dalnotra.smartcapture.ui.SettingsFragment;
import de.dalnotra.smartcapture.ui.StartActivity;
import de.dalnotra.smartcapture.ui.FingerprintDialogFragment;
import de.dalnotra.smartcapture.ui.TechnicalUserLoginFragment;
import de.dalnotra.smartcapture.ui.TermsOfUseFragment;
import de.dalnotra.smartcapture.ui.TutorialFragment;
import de.dalnotra.smartcapture.ui.WebsiteFragment;

public class AppFlow {

    /**
     * Created by getInstance on first use; every method that reaches the flow through getInstance
     * works on this one object and its firstLaunch value.
     */
    private static AppFlow instance;
    protected static org.slf4j.Logger log = DSLogUtils.getLogger();
    /**
     * Stays false until showWelcomeScreen runs; after that, true means no registered user was
     * found at that moment.
     */
    private boolean firstLaunch = false;

    /**
     * Private and called only from resetApp, which clears capture settings before the application
     * data is reset.
     */
    private void resetCaptureSettings() {
        CaptureSettings.reset();
    }

    /**
     * Creates the shared instance on the first call, without locking, and returns that same object
     * on every later call.
     */
    public static AppFlow getInstance() {
        if (instance == null) {
            instance = new AppFlow();
        }
        return instance;
    }

    /**
     * Runs when there is no activity or the current one is not StartActivity; forceRestart forces
     * a restart even from StartActivity. The string is used as an extra key whose value is always
     * true.
     */
    private void startStartActivity(String extraKey, boolean forceRestart) {
        if (UiRegistry.getInstance().getActivity() == null
                || !UiRegistry.getInstance().getActivity().getClass().equals(StartActivity.class) || forceRestart) {
            // Drops the cached screens before the activity starts, so the screens StartActivity
            // requests afterwards are newly built rather than the ones cached before.
            ScreenManager.getInstance().reset();
            Intent startIntent = new Intent(AppContext.getContext(), StartActivity.class);
            startIntent.putExtra(extraKey, true);
            // start activity in a new task and clear all activities above it
            startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.getContext().startActivity(startIntent);
        }

    }

    /**
     * Navigation to the main screen goes through the action dispatcher instead of a fragment
     * transaction here; loginAutomatically, finishOnboarding, openMainScreenAfterStart and
     * checkScanPrecondition all end in this call.
     */
    public void openMainScreen() {
        ActionDispatcher.dispatch(ActionState.ACTION_STATE_START_MAIN_ACTIVITY);
    }

    public void sendFeedbackEmail(){
        // The contract list is built anew on each call, and only its first entry is used below.
        DSContract[] contracts = new ContractsProviderBuilder().build().contractList();
        String targetAddress = ResourceUtils.getStringById(R.string.feedback_email_target_address);
        String subject = ResourceUtils.getStringById(R.string.feedback_email_subject);

        // Only the first contract's number is appended; with no contracts the plain subject is
        // used. Example: subject "Feedback" and number "4711" give "Feedback 4711".
        if(contracts.length>0) {
            subject = subject + " " + contracts[0].getIpnr();
        }

        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setType("message/rdfc822");
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

        // set targets
        emailIntent.setData(Uri.parse("mailto:" + targetAddress));

        // Needs a registered activity, because getActivity is not checked for null here; the
        // chooser carries the same subject as its title.
        UiRegistry.getInstance().getActivity().startActivity(Intent.createChooser(emailIntent, subject));
    }

    /**
     * Both buttons store the user's choice before running action, so action can read the consent
     * that was just set; action may be null, and the dialog then only records the choice.
     */
    public void showConsentDialog(final Runnable action) {
        // dialog is created by the dialog provider
        final Dialog dialog = ServiceLocator.getDialogProvider().createConsentDialog(
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        CaptureSettings.setConsent(true);
                        if (action != null) {
                            action.run();
                        }
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        CaptureSettings.setConsent(false);
                        if (action != null) {
                            action.run();
                        }
                    }
                }
        );
        // Styling is applied after show because an AlertDialog creates its buttons when it is
        // shown; the casts require the provider to return an AlertDialog.
        dialog.show();
        DialogUtils.applyButtonColors((AlertDialog) dialog);
        DialogUtils.applyTitleFont((AlertDialog) dialog);
    }

    /**
     * Does nothing without a current activity. The single cached web screen is reused, so each
     * call reloads that same fragment with the new url and title.
     */
    public void showWebPage(String url, String title) {
        if (UiRegistry.getInstance().getActivity() != null) {
            WebsiteFragment webFragment = ScreenManager.getInstance().getWebScreen();
            webFragment.loadOnlineUrl(url, title);
            UiRegistry.getInstance().getActivity().showFragment(webFragment, true);
        }
    }

    /**
     * Delegates directly; the three password strings are passed on in this order without being
     * checked here.
     */
    public void requestPasswordReset(String newPassword, String newPasswordRepeat, String currentPassword) {
        DSUserService.resetPassword(newPassword, newPasswordRepeat, currentPassword);
    }

    /**
     * Adds the device language to the registration request; the other arguments are passed through
     * unchanged.
     */
    public void registerUser(String userName, String password, String passwordRepeat, String customerId) {
        DSUserService.registerUser(userName, password, passwordRepeat, customerId,
                DeviceUtils.getLanguage());
    }

    /**
     * The device language is added, and the last argument is always the inverse of
     * saveCredentials. Example: saveCredentials true gives false as the final flag.
     */
    public void loginUser(String ipnrOrEmail, String password, boolean saveCredentials) {
        DSUserService.login(ipnrOrEmail, password, saveCredentials,
                DeviceUtils.getLanguage(), !saveCredentials);
    }

    /**
     * Shows or hides the fingerprint dialog.
     *
     * @param showDialog   true to show the dialog, false to hide it
     * @param cancelAction action passed to a newly built dialog
     */
    public void showFingerprintDialog(boolean showDialog, Runnable cancelAction) {
        // ScreenManager.reset does not drop this fragment, so it and its holding dialog persist
        // across StartActivity restarts.
        FingerprintDialogFragment dialog = ScreenManager.getInstance().getFingerprintDialog();
        // Null until the fragment has been shown once, so the first show builds it. Only that
        // first build receives cancelAction; later shows reuse the existing dialog and ignore the
        // argument.
        Dialog alertDialog = dialog.getDialog(); // get holding dialog

        if (showDialog) {
            if (alertDialog != null) {
                // dialog exists, show it
                alertDialog.show();
            } else {
                // build new dialog and show
                dialog.setCancelAction(cancelAction);
                // Requires a current activity, because getActivity is not checked for null on this
                // path.
                UiRegistry.getInstance().getActivity().showDialog(dialog);
            }
        } else {
            if (alertDialog != null) {
                // Hiding rather than dismissing keeps the dialog alive, so the next show call can
                // redisplay it without rebuilding.
                alertDialog.hide();
            }
        }
    }

    /**
     * The three values are set on the cached tutorial fragment before it is shown. The side menu
     * passes (true, false, 0) and finishOnboarding passes (false, true, 0).
     */
    public void showTutorial(boolean returnToMain, boolean isStartupFlag,
                             int currentPosition) {
        if (UiRegistry.getInstance().getActivity() != null) {
            TutorialFragment fragment = ScreenManager.getInstance().getTutorialScreen();
            fragment.setReturnToMain(returnToMain);
            fragment.setStartupFlag(isStartupFlag);
            fragment.setCurrentPosition(currentPosition);
            UiRegistry.getInstance().getActivity().showFragment(fragment, true);
        }
    }

    /**
     * Decides the first screen after startup. The steps are checked in this order: technical-user
     * gate, server input, terms of use, then login, registration or lock screen.
     */
    public void routeAfterStart() {
        // With technical-user auto login configured and nobody logged in, the welcome screen wins
        // over every later check. Once a user is logged in, routing falls through to the normal
        // checks.
        if (DSConfigurationUtils.shouldAutoLoginWithTechnicalUser()) {
            if (!DSUserService.isUserLoggedIn()) {
                showWelcomeScreen();
                return;
            }
        }

        // Server input takes precedence over the terms of use, and both come before any login or
        // registration screen is chosen.
        if (DSManagerIntern.shouldShowServerInputView()) {
            // show server input
            showServerInput();
        } else if (DSUserService.shouldShowTermsOfUseForCurrentAppVersion()) {
            // show terms of use
            showTermsOfUse();
        } else {
            // check if automatic login is enabled
            if (DSConfigurationUtils.isLoginAutomaticEnabled()) {
                // if user was registered use restoring login credentials
                if (DSUserService.isRegistered()) {
                    // automatically login
                    loginAutomatically();
                }
                // else show login user screen
                else {

                    // show registration screen if the login is configured to be used
                    if (DSConfigurationUtils.isRegistrationEnabled()
                            && DSConfigurationUtils.isRegistrationOnFirstStart()
                            && !DSUserService.isRegistered()) {
                        // Reached only for an unregistered user, so registration is shown when it
                        // is both enabled and set for first start; otherwise the login screen is
                        // shown.
                        showRegistration();
                    } else {
                        showLoginScreen();
                    }
                }
            } else if (!DSUserService.isRegistered()) {
                // show login screen (may be registration screen if configured)
                // show registration screen if the login is configured to be used
                if (DSConfigurationUtils.isRegistrationEnabled()
                        && DSConfigurationUtils.isRegistrationOnFirstStart()
                        && !DSUserService.isRegistered()) {
                    // Same choice as in the automatic-login branch. Example: registration enabled
                    // but not set for first start leads to showLoginScreen.
                    showRegistration();
                } else {
                    showLoginScreen();
                }
            } else {
                // show lock screen only if
                // 1. enabled in the configuration
                // 2. enabled by user
                if (DSConfigurationUtils.isLockScreenOnStartEnabled()
                        && DSManagerIntern.isLockScreenActivationByUserEnabled()) {
                    // Example: user registered, automatic login off, lock screen enabled in the
                    // configuration but switched off by the user, so loginAutomatically runs
                    // instead.
                    showLockScreen();
                } else {
                    loginAutomatically();
                }
            }
        }
    }

    /**
     * Loads a bundled HTML file, resolved against the resource HTML path, into the same cached web
     * screen that showWebPage uses; does nothing without an activity.
     */
    public void showLocalWebPage(String localHtmlFile, String title) {
        if (UiRegistry.getInstance().getActivity() != null) {
            WebsiteFragment webFragment = ScreenManager.getInstance().getWebScreen();
            webFragment.loadHtml(localHtmlFile, title, ResourceUtils.getHtmlPath());
            UiRegistry.getInstance().getActivity().showFragment(webFragment, true);
        }
    }

    /**
     * Records whether this is a first launch before showing the technical-user login screen; needs
     * a current activity, because it is not checked for null.
     */
    public void showWelcomeScreen() {
        firstLaunch = !DSUserService.isRegistered();

        TechnicalUserLoginFragment fragment = ScreenManager.getInstance().getTechnicalUserLoginScreen();
        UiRegistry.getInstance().getActivity().showFragment(fragment, false);
    }

    /**
     * Only a first launch with the tutorial configured for first start shows the tutorial, as a
     * startup tutorial at position 0. Every other case, including firstLaunch left false because
     * showWelcomeScreen never ran, opens the main screen.
     */
    public void finishOnboarding() {
        if (firstLaunch) {
            if (DSConfigurationUtils.shouldShowTutorialOnFirstAppStart()) {
                // show the tutorial on startup
                AppFlow.getInstance().showTutorial(false, true, 0);
            } else {
                AppFlow.getInstance().openMainScreen();
            }
        } else {
            AppFlow.getInstance().openMainScreen();
        }
    }

    /**
     * Do login with restored user credentials.
     */
    public void loginAutomatically() {
        // restore user login
        DSUserService.restoreUserLogin(DeviceUtils.getLanguage());

        // open main screen
        openMainScreen();
    }

    /**
     * Shows the login screen.
     */
    public void showLoginScreen() {
        // The login fragment is cached, so after a ScreenManager reset a new one is requested from
        // the dialog provider.
        if (UiRegistry.getInstance().getActivity() != null) {
            FingerprintLoginFragment fragment = ScreenManager.getInstance().getLoginScreen();
            UiRegistry.getInstance().getActivity().showFragment(fragment, false);
        }
    }

    /**
     * Behaves exactly like openMainScreen.
     */
    public void openMainScreenAfterStart() {
        // open main screen
        AppFlow.getInstance().openMainScreen();
    }

    public void showRegistration() {
        // Does nothing when registration is disabled. When it is enabled, the configured web page
        // or the native registration screen is shown, each only with a current activity.
        if (DSConfigurationUtils.isRegistrationEnabled()) {
            // show registration per web view
            if (DSConfigurationUtils.isRegistrationViaWebViewEnabled()) {
                // show site for registration
                if (UiRegistry.getInstance().getActivity() != null) {
                    final WebsiteFragment webFragment = ScreenManager.getInstance().getWebScreen();
                    // Uses the configured registration URL, with the register text as title, and
                    // shares the cached web screen with the other web pages.
                    webFragment.loadOnlineUrl(DSConfigurationUtils.getRegistrationWebViewUrl(),
                            ResourceUtils.getStringById(R.string.login_register_text));
                    UiRegistry.getInstance().getActivity().showFragment(webFragment, false);
                }
            } else {
                // show registration screen
                if (UiRegistry.getInstance().getActivity() != null) {
                    RegisterFragment fragment = ScreenManager.getInstance().getRegistrationScreen();
                    UiRegistry.getInstance().getActivity().showFragment(fragment, false);
                }
            }
        }
    }

    public void showTermsOfUse() {
        if (UiRegistry.getInstance().getActivity() != null) {
            TermsOfUseFragment termsOfUseFragment = ScreenManager.getInstance().getTermsOfUseScreen();
            UiRegistry.getInstance().getActivity().showFragment(termsOfUseFragment, true);
        }
    }

    public void showServerInput() {
        // show server configuration view
        if (UiRegistry.getInstance().getActivity() != null) {
            ServerConfigFragment serverConfigFragment = ScreenManager.getInstance().getServerConfigScreen();
            UiRegistry.getInstance().getActivity().showFragment(serverConfigFragment, false);
        }
    }

    public void showResetPasswordScreen() {
        // show reset password screen
        if (UiRegistry.getInstance().getActivity() != null) {
            UiRegistry.getInstance().getActivity().showFragment(
                    ScreenManager.getInstance().getResetPasswordScreen(), false);
        }
    }

    public void showPasswordForgot() {
        // Only the web view variant exists: when it is disabled, the method logs an error and
        // shows nothing.
        if (DSConfigurationUtils.isPasswordForgotViaWebViewEnabled()) {
            if (UiRegistry.getInstance().getActivity() != null) {
                final WebsiteFragment webFragment = ScreenManager.getInstance().getWebScreen();
                webFragment.loadOnlineUrl(DSConfigurationUtils.getPasswordForgotWebViewUrl(),
                        ResourceUtils.getStringById(R.string.forgot_password_text));
                UiRegistry.getInstance().getActivity().showFragment(webFragment, false);
            }
        } else {
            log.error("password forgot is atm only per web view implemented");
        }
    }

    /**
     * Only the OK button continues, by calling performLogout; cancel just closes the dialog.
     */
    public void confirmLogout() {
        // confirm logout
        DialogUtils.buildDialog(ResourceUtils.getStringById(R.string.logout_warn_alert_title),
                ResourceUtils.getStringById(R.string.logout_warn_alert_message),
                null,
                null,
                ResourceUtils.getStringById(R.string.action_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int which) {
                        // do nothing
                    }
                },
                ResourceUtils.getStringById(R.string.action_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int which) {
                        performLogout();
                    }
                }).show();

    }

    /**
     * The spinner is shown before the logout request starts. In this class, onLogoutSuccess and
     * onLogoutError are the methods that hide it again.
     */
    public void performLogout() {
        log.debug("starting logout request, showing logout spinner");
        showLogoutSpinner();
        DSUserService.logout();
    }

    public void showLogoutSpinner() {
        CircularProgressDialog.show(
                ResourceUtils.getStringById(R.string.title_loading_spinner),
                ResourceUtils.getStringById(R.string.logout_in_progress));
    }

    public void hideSpinner() {
        CircularProgressDialog.hide();
    }

    public void onLogoutSuccess() {
        // skipConfirm is set by resetApp, so during an app reset this method does nothing and
        // neither hides the spinner nor restarts the activity.
        if (!DocumentActions.getInstance().skipConfirm) {
            log.debug("logout was successful, hiding spinner, starting login activity");
            hideSpinner();
            // forceRestart is true, so the start activity is restarted even if it is already current.
            startStartActivity("INTENT_GO_TO_LOGIN_KEY", true);
        }
    }

    /**
     * Skipped while skipConfirm is set. Otherwise it hides the spinner and shows an alert whose
     * only button closes it.
     */
    public void onLogoutError() {
        // show alert
        if (!DocumentActions.getInstance().skipConfirm) {
            log.error("error occurred on logout, showing alert");
            hideSpinner();
            DialogUtils.buildDialog(ResourceUtils.getStringById(R.string.logout_error_alert_title),
                    ResourceUtils.getStringById(R.string.logout_error_alert_message),
                    null,
                    null,
                    null,
                    null,
                    ResourceUtils.getStringById(R.string.action_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dlg, int which) {
                            // do nothing
                        }
                    }).show();
        }
    }

    /**
     * forceRestart is false, so nothing happens while StartActivity is already current.
     */
    public void goToLockScreen() {
        // go to lock screen
        startStartActivity("INTENT_GO_TO_LOCK_SCREEN_KEY", false);
    }

    /**
     * A new rating dialog is built on each call rather than cached; requires a current activity.
     */
    public void showAppRatingDialog() {
        // show app rating dialog
        AppRatingDialog dialog = new AppRatingDialog();
        UiRegistry.getInstance().getActivity().showDialog(dialog);
    }

    /**
     * Forces the restart, so the login flow runs even when StartActivity is already current,
     * unlike goToLockScreen.
     */
    public void goToLogin() {
        // go to login
        startStartActivity("INTENT_GO_TO_LOGIN_KEY", true);
    }

    public void showLockScreen() {
        if (UiRegistry.getInstance().getActivity() != null) {
            // Comes from ScreenManager's cache; reset drops it, so the dialog provider is asked
            // again after each restart.
            LockScreenFragment fragment = ScreenManager.getInstance().getLockScreen();
            UiRegistry.getInstance().getActivity().showFragment(fragment, true);
        }
    }

    public void showSettingsScreen() {
        if (UiRegistry.getInstance().getActivity() != null) {
            SettingsFragment fragment = ScreenManager.getInstance().getSettingsScreen();
            UiRegistry.getInstance().getActivity().showFragment(fragment, true);
        }
    }

    /**
     * Only when technical-user auto login and the first-start tutorial are both configured, and
     * this is a first launch, does it open the main screen instead of dispatching the
     * scan-precondition-fulfilled action.
     */
    public void checkScanPrecondition() {
        if (DSConfigurationUtils.shouldAutoLoginWithTechnicalUser() && DSConfigurationUtils.shouldShowTutorialOnFirstAppStart() && firstLaunch) {
            AppFlow.getInstance().openMainScreen();
        } else {
            ActionDispatcher.dispatch(ActionState.ACTION_STATE_IMAGE_SCAN_PRECONDITION_FULFILLED);
        }
    }

    /**
     * Only OK triggers resetApp; cancel leaves everything unchanged.
     */
    public void confirmResetApp() {
        // show alert
        DialogUtils.buildDialog(ResourceUtils.getStringById(R.string.settings_alert_reset_app_title),
                ResourceUtils.getStringById(R.string.settings_alert_reset_app_message),
                null,
                null,
                ResourceUtils.getStringById(R.string.action_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int which) {
                        // do nothing
                    }
                },
                ResourceUtils.getStringById(R.string.action_ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dlg, int which) {
                        // reset app
                        AppFlow.getInstance().resetApp();
                    }
                }).show();
    }

    public void resetApp() {
        // Shows the resetting spinner first; this method does not hide it afterwards.
        CircularProgressDialog.show(
                ResourceUtils.getStringById(R.string.title_loading_spinner),
                ResourceUtils.getStringById(R.string.settings_on_resetting_app_text));

        // suppress the logout result handling while resetting
        DocumentActions.getInstance().skipConfirm = true;

        // Capture settings are cleared before the application data reset.
        AppFlow.getInstance().resetCaptureSettings();

        // finally reset Application data
        AppUtils.getInstance().resetApp();
    }
}
