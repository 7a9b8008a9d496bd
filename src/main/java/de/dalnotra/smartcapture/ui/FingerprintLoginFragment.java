/*
 * Drives a login screen that offers fingerprint authentication and reacts to password login and
 * logout results that DSUserService reports through local broadcasts. On resume it registers the
 * broadcast receiver and replays any login or logout outcome recorded while it was not listening.
 * It then picks a FingerprintIconMode and updates the fingerprint button and dialog, which can
 * start a scan. FingerprintAuthenticator reports back through the AuthCallback methods, which show
 * text in the dialog held by ScreenManager; on pause the receiver is removed and a running scan
 * cancelled. Protected hooks and loginWithPermission let subclasses start a login and react to its
 * outcome, and a failed login ends in an error dialog.
 */
package de.dalnotra.smartcapture.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;

import com.iuk.software.capture.R;

import de.valvono.AppContext;
import de.valvono.Services;
import de.valvono.DSConfigurationUtils;
import de.valvono.base.BaseFragment;
import de.valvono.listeners.Callback;
import de.valvono.controller.UiRegistry;
import de.valvono.permission.PermissionCallback;
import de.valvono.permission.PermissionManager;
import de.valvono.services.DSUserService;
import de.valvono.services.ServiceEvent;
import de.valvono.ui.components.circularProgressViewDialog.CircularProgressDialog;
import de.valvono.utils.BroadcastUtils;
import de.valvono.utils.DialogUtils;
import de.valvono.utils.ImageUtils;
import de.valvono.utils.ResourceUtils;
import de.valvono.utils.ThreadUtils;
import de.dalnotra.smartcapture.factory.ServiceLocator;
import de.dalnotra.smartcapture.fingerprint.FingerprintAuthenticator;
import de.dalnotra.smartcapture.settings.CaptureSettings;
import de.dalnotra.smartcapture.navigation.AppFlow;
import de.dalnotra.smartcapture.navigation.ScreenManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class FingerprintLoginFragment extends BaseFragment implements FingerprintAuthenticator.AuthCallback {

    /**
     * Never assigned in this class, so the show and hide helpers check it for null and do nothing
     * until a subclass sets it.
     */
    protected ImageButton fingerprintButton;
    protected TextInputEditText passwordEditText;
    /**
     * Holds the most recent dialog from showLoginErrorDialog so onStop can cancel it.
     */
    protected AlertDialog errorDialog;

    /**
     * One instance for the fragment's lifetime, so unregisterLoginReceiver removes the same object
     * that registerLoginReceiver added.
     */
    private LoginReceiver loginReceiver = new LoginReceiver();
    /**
     * Keyed by the margin view's id; storing a second view with the same id replaces the earlier
     * entry.
     */
    private HashMap<Integer, MarginState> marginStates = new HashMap<Integer, MarginState>();


    /**
     * Last help or error code from the authenticator, or -1 after an unrecognised finger;
     * showHintRunnable reads it to decide whether the lockout message stays on screen.
     */
    private int fingerprintState;
    private View anchorView;

    /**
     * Holds two margin pairs for one view, with x as bottom margin and y as top margin; the layout
     * listener picks the landscape pair while the keyboard is visible and the portrait pair
     * otherwise.
     */
    private class MarginState {
        private View view;
        private Point portraitMargins;
        private Point landscapeMargins;

        public MarginState(View view, Point portraitMargins, Point landscapeMargins) {
            this.view = view;
            this.portraitMargins = portraitMargins;
            this.landscapeMargins = landscapeMargins;
        }

        public Point getPortraitMargins() {
            return this.portraitMargins;
        }

        public Point getLandscapeMargins() {
            return this.landscapeMargins;
        }

        public View getView() {
            return this.view;
        }
    }

    /**
     * Root view passed to ImageUtils.isKeyboardVisible on every layout pass.
     */
    private View parentView;

    /**
     * HIDE_ALL hides the button and dialog, SHOW_ONLY_FINGERPRINT_ICON shows the button with the
     * dialog closed, and SHOW_ICON_AND_DIALOG shows both and starts scanning;
     * updateFingerprintView applies the mode.
     */
    public enum FingerprintIconMode {
        SHOW_ONLY_FINGERPRINT_ICON,
        SHOW_ICON_AND_DIALOG,
        HIDE_ALL
    }
    /**
     * Starts as SHOW_ICON_AND_DIALOG, so the first resume scans at once unless
     * updateFingerprintState lowers it; onStop and onDestroyView reset it to icon only, so a later
     * return waits for a tap on the button.
     */
    protected FingerprintIconMode iconState = FingerprintIconMode.SHOW_ICON_AND_DIALOG;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public boolean allowsClose() {
        return true;
    }
    @Override
    public boolean allowsBackNavigation() {
        return false;
    }
    /**
     * Shows the success text at once; the mode change only takes effect one second later, when
     * updateFingerprintView closes the dialog and cancels the authenticator.
     */
    @Override
    public void onSucceeded() {
        // show success hint
        ScreenManager.getInstance().getFingerprintDialog().showSuccess(ResourceUtils.getStringById(R.string.fingerprint_success));

        iconState = FingerprintIconMode.SHOW_ONLY_FINGERPRINT_ICON;
        // let the message show at least for 1 second
        if (getView() != null) {
            // If the fragment has no view at this point, the update and onFingerprintDone are both
            // skipped.
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateFingerprintView();
                    onFingerprintDone();
                }
            }, 1000);
        }
    }

    /**
     * -1 differs from the lockout code, so showHint's delayed runnable later replaces this message
     * with the general hint.
     */
    @Override
    public void onFailed() {
        // set error hint
        fingerprintState = -1;
        showHint(ResourceUtils.getStringById(R.string.fingerprint_not_recognized));
    }

    @Override
    public void onHelp(int errorCode, String errorString) {
        fingerprintState = errorCode;
        showHint(errorString);
    }

    /**
     * Cancel errors leave fingerprintState and the dialog untouched; other errors go straight to
     * the dialog and, unlike showHint, schedule no return to the general hint.
     */
    @Override
    public void onError(int errorCode, String errorString) {
        if(errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
            fingerprintState = errorCode;
            ScreenManager.getInstance().getFingerprintDialog().showError(errorString);
        }
    }

    /**
     * Hook run one second after a successful scan, after the view switched to icon-only mode.
     */
    protected void onFingerprintDone() {}

    /**
     * Hook for clearing entered login data; called on resume unless CaptureSettings keeps input,
     * and on an online login error.
     */
    protected void onLoginReset() {
    }

    protected void onLoginSuccess() {
        AppFlow.getInstance().openMainScreenAfterStart();
    }

    /**
     * Unlike onLoginOfflineError, this path also calls onLoginReset before the dialog is shown.
     */
    protected void onLoginError() {
        onLoginReset();
        hideLoginProgress();
        showLoginErrorDialog();
    }

    protected void onLoginOfflineError() {
        hideLoginProgress();
        showLoginErrorDialog();
    }

    protected void showLoginProgress() {
        CircularProgressDialog.show(ResourceUtils.getStringById(R.string.title_loading_spinner), ResourceUtils.getStringById(R.string.login_in_progress));
    }

    protected void hideLoginProgress() {
        CircularProgressDialog.dismiss();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        // Runs once per fragment creation, before any resume replays stored login or logout
        // outcomes.
        DSUserService.resetLoginStates();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        iconState = FingerprintIconMode.SHOW_ONLY_FINGERPRINT_ICON;
    }

    /**
     * A scan only runs in SHOW_ICON_AND_DIALOG mode, because updateFingerprintView cancels the
     * authenticator in the other two modes.
     */
    @Override
    public void onPause() {
        super.onPause();
        hideLoginProgress();
        unregisterLoginReceiver();
        if (iconState == FingerprintIconMode.SHOW_ICON_AND_DIALOG) {
            FingerprintAuthenticator.getInstance().cancel();
        }
    }

    /**
     * The receiver is registered before stored states are replayed, so outcomes arriving from now
     * on come as broadcasts and earlier ones are picked up by restoreLoginStates; the fingerprint
     * mode is worked out afterwards.
     */
    @Override
    public void onResume() {
        super.onResume();
        hideLoginProgress();
        if(!CaptureSettings.isLoginInputKept()) {
            onLoginReset();
        }
        registerLoginReceiver();

        restoreLoginStates();
        updateFingerprintState();
        updateFingerprintView();
    }

    /**
     * Replays login and logout results that DSUserService recorded, then resets each one,
     * including the default branch, so the same result is not handled again on the next resume.
     */
    private void restoreLoginStates() {
        DSUserService.LoginProcessState state = DSUserService.getCurrentLoginProcessState();

        if (state != DSUserService.LoginProcessState.NOT_INITIALIZED) {

            switch (state) {
                case LOGIN_SUCCESS:
                    logger.info("restoring login process state, login was successful");
                    onLoginSuccess();
                    break;
                case LOGIN_ERROR_OFFLINE:
                    logger.info("restoring login process state, login offline");
                    onLoginOfflineError();
                    break;
                case LOGIN_ERROR:
                    logger.info("restoring login process state, login has errors");
                    onLoginError();
                    break;
                default:
                    logger.info("tried to restore previous login process state, but has no valid state");
                    break;
            }
            DSUserService.resetLoginState();
        }

        // Logout is checked separately from login, so one resume can replay both a login and a
        // logout result.
        DSUserService.LogoutProcessState logoutProcessState = DSUserService.getCurrentLogoutProcessState();

        if (logoutProcessState != DSUserService.LogoutProcessState.NOT_INITIALIZED) {

            switch (logoutProcessState) {
                case LOGOUT_SUCCESS:
                    logger.info("restoring login process state, logout was successful");
                    onLogoutSuccess();
                    break;
                case LOGOUT_ERROR_OFFLINE:
                    logger.info("restoring login process state, logout offline");
                    onLogoutOffline();
                    break;
                case LOGOUT_ERROR:
                    logger.info("restoring login process state, logout errors");
                    onLogoutError();
                    break;
                default:
                    logger.info("tried to restore previous logout process state, but has no valid state");
                    break;
            }
            DSUserService.resetLogoutState();
        }
    }

    /**
     * Resetting the mode here keeps the next onResume from starting a scan without a tap.
     */
    @Override
    public void onStop() {
        super.onStop();
        iconState = FingerprintIconMode.SHOW_ONLY_FINGERPRINT_ICON;
        if (errorDialog != null) {
            errorDialog.cancel();
        }
    }

    /**
     * register login receiver
     * call this method in onResume
     */
    private void registerLoginReceiver() {
        // The same six actions that LoginReceiver dispatches; any other action reaching it is
        // ignored.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ServiceEvent.USER_SERVICE_ON_LOGIN_WITH_SUCCESS.toString());
        intentFilter.addAction(ServiceEvent.USER_SERVICE_ON_LOGIN_WITH_ERROR.toString());
        intentFilter.addAction(ServiceEvent.USER_SERVICE_ON_LOGIN_WITH_ERROR_OFFLINE.toString());
        intentFilter.addAction(ServiceEvent.USER_SERVICE_ON_LOGOUT_WITH_SUCCESS.toString());
        intentFilter.addAction(ServiceEvent.USER_SERVICE_ON_LOGOUT_WITH_ERROR.toString());
        intentFilter.addAction(ServiceEvent.USER_SERVICE_ON_LOGOUT_WITH_ERROR_OFFLINE.toString());
        BroadcastUtils.registerLocalReceiver(loginReceiver, intentFilter);
    }

    /**
     * unregister login receiver
     * call this method in onPause
     */
    private void unregisterLoginReceiver() {
        BroadcastUtils.unregisterLocalReceiver(loginReceiver);
    }

    private void onLogoutSuccess() {
        AppFlow.getInstance().onLogoutSuccess();
    }

    private void onLogoutError() {
        AppFlow.getInstance().onLogoutError();
    }

    /**
     * An offline logout is handled exactly like a successful one.
     */
    private void onLogoutOffline() {
        AppFlow.getInstance().onLogoutSuccess();
    }

    /**
     * Maps each broadcast action to the matching login or logout handler; it only receives while
     * the fragment is resumed.
     */
    private class LoginReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            logger.debug("received broadcast with intent action = " + intent.getAction());
            if (ServiceEvent.USER_SERVICE_ON_LOGIN_WITH_SUCCESS.toString().equals(intent.getAction())) {
                onLoginSuccess();
            } else if (ServiceEvent.USER_SERVICE_ON_LOGIN_WITH_ERROR.toString().equals(intent.getAction())) {
                onLoginError();
            } else if (ServiceEvent.USER_SERVICE_ON_LOGIN_WITH_ERROR_OFFLINE.toString().equals(intent.getAction())) {
                onLoginOfflineError();
            } else if (ServiceEvent.USER_SERVICE_ON_LOGOUT_WITH_SUCCESS.toString().equals(intent.getAction())) {
                onLogoutSuccess();
            } else if (ServiceEvent.USER_SERVICE_ON_LOGOUT_WITH_ERROR.toString().equals(intent.getAction())) {
                onLogoutError();
            } else if (ServiceEvent.USER_SERVICE_ON_LOGOUT_WITH_ERROR_OFFLINE.toString().equals(intent.getAction())) {
                onLogoutOffline();
            }
        }
    }

    /**
     * Builds the error text in up to three steps: a server message key looked up as a string
     * resource, then the default message, then the waiting-time message, which overrides both. For
     * example, a server message invalid_pw is looked up as error_invalid_pw; if that resource does
     * not exist, the default message is used.
     */
    protected void showLoginErrorDialog() {
        int numberOfTries;
        long timeStampOfNextLoginAttempt;
        boolean isPenaltyEnabled;
        int maxAttempts;
        long remainingPenaltyTime;

        String errorMessage = DSUserService.getLastErrorMessageFromLoginRequest();

        if (errorMessage != null && !errorMessage.isEmpty()) {
            logger.error("logging error with custom error message occurred: " + errorMessage);
            // parse error message to show a localized one if available
            String stringId = "error_" + errorMessage;

            String message = ResourceUtils.getStringByName(stringId);

            // a result equal to the resource name counts as not localized
            if (message.equals(stringId)) {
                errorMessage = null;
            } else {
                logger.info(
                        "parsed error message is = " + message);
                errorMessage = message;
            }
        } else {
            logger.info("no custom error message available, showing default one");
        }

        if (errorMessage == null || errorMessage.isEmpty()) {
            logger.error("unknown error occured during login");

            errorMessage = ResourceUtils.getStringById(R.string.login_error_default_message);
        }

        // userName is the name from the last loginWithPermission call, or an empty string if that
        // was never called.
        numberOfTries = DSUserService.getNumberOfUnAuthorizedOfflineLogins(userName);
        isPenaltyEnabled = DSConfigurationUtils.isWaitingTimeForUnAuthorizedOfflineLoginsEnabled();
        maxAttempts = DSUserService.getMaximumNumberOfUnAuthorizedLoginsToPenaltyTime();
        timeStampOfNextLoginAttempt = DSUserService.getTimeStampOfNextPossibleLoginAttemptForCurrentUser(userName);
        remainingPenaltyTime = DSUserService.getRemainingWaitingPenaltyTimeForCurrentUser(userName);

        // The check is strictly greater, so with maxAttempts 3 the waiting-time message first
        // appears at the fourth recorded try.
        if (isPenaltyEnabled && (numberOfTries > maxAttempts)) {
            logger.error("too many unauthorized login attempts");

            // The stored timestamp is treated as seconds and scaled to milliseconds; the result is
            // formatted day first with a fixed German locale, whatever the device locale.
            Date date = new Date(timeStampOfNextLoginAttempt * 1000);
            SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss",
                    Locale.GERMAN);
            String dateString = format.format(date);
            // The resource string takes the formatted date first and the remaining waiting time
            // second.
            errorMessage = String.format(ResourceUtils.getStringById(R.string.login_error_alert_waiting_penalty_message), dateString, remainingPenaltyTime);
        }

        // Kept so onStop can cancel the dialog if the screen goes away while it is open.
        errorDialog = ServiceLocator.getDialogProvider().showErrorDialog(errorMessage);
    }

    /**
     * Passed to AppFlow.showFingerprintDialog on every update; when run, it falls back to
     * icon-only mode, which cancels the scan and closes the dialog.
     */
    private Runnable showFingerprintIconRunnable = new Runnable() {

        @Override
        public void run() {
            iconState = FingerprintIconMode.SHOW_ONLY_FINGERPRINT_ICON;
            updateFingerprintView();
        }
    };

    /**
     * Can only lower the mode, never raise it to SHOW_ICON_AND_DIALOG. All four checks must pass
     * to keep fingerprint login at all; with none passing the mode is HIDE_ALL. With no
     * fingerprints enrolled the button stays, but the not-configured message is shown.
     */
    private void updateFingerprintState() {
        Context context = AppContext.getContext();
        FingerprintAuthenticator authenticator = FingerprintAuthenticator.getInstance();
        if (DSConfigurationUtils.isLoginFingerprintEnabled()
                && authenticator.isHardwareDetected(context)
                && authenticator.hasFingerprintPermission(context)
                && CaptureSettings.isFingerprintLoginAllowed()) {
            if(!authenticator.hasEnrolledFingerprints(context)) {
                iconState = FingerprintIconMode.SHOW_ONLY_FINGERPRINT_ICON;
                FingerprintAuthenticator.getInstance().showNotConfiguredMessage(context);
            }
        } else {
            iconState = FingerprintIconMode.HIDE_ALL;
        }
    }

    protected boolean isFingerprintAvailable() {
        return CaptureSettings.isFingerprintAvailable();
    }

    /**
     * updates the fingerprint button and the fingerprint dialog
     * according to the current icon state
     */
    public void updateFingerprintView() {
        Context context = AppContext.getContext();
        FingerprintAuthenticator authenticator = FingerprintAuthenticator.getInstance();

        // Without a connection only the button is hidden; the mode, authenticator and dialog are
        // left unchanged.
        if(Services.getConnectivity().isConnected()) {
            switch (iconState) {
                case HIDE_ALL:
                    authenticator.cancel();
                    hideFingerprintButton();
                    AppFlow.getInstance().showFingerprintDialog(false, showFingerprintIconRunnable);
                    break;
                case SHOW_ONLY_FINGERPRINT_ICON:
                    authenticator.cancel();
                    AppFlow.getInstance().showFingerprintDialog(false, showFingerprintIconRunnable);
                    showFingerprintButton();
                    break;
                case SHOW_ICON_AND_DIALOG:
                    showFingerprintButton();
                    // The dialog is opened before authenticate so callbacks that arrive early can
                    // already write to it.
                    AppFlow.getInstance().showFingerprintDialog(true, showFingerprintIconRunnable);
                    authenticator.authenticate(context, this);
                    break;
            }
        } else {
            hideFingerprintButton();
        }
    }

    private void hideFingerprintButton() {
        if (fingerprintButton != null) {
            fingerprintButton.setVisibility(View.GONE);
        }
    }

    /**
     * Only attaches a click listener. A tap checks enrollment again and either shows the
     * not-configured message or switches to SHOW_ICON_AND_DIALOG and starts a scan.
     */
    private void showFingerprintButton() {
        if (fingerprintButton != null) {
            fingerprintButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Context context = AppContext.getContext();
                    if(!FingerprintAuthenticator.getInstance().hasEnrolledFingerprints(context)) {
                        FingerprintAuthenticator.getInstance().showNotConfiguredMessage(context);
                    } else {
                        iconState = FingerprintIconMode.SHOW_ICON_AND_DIALOG;
                        updateFingerprintView();
                    }
                }
            });
        }
    }

    /**
     * shows a hint at the lock screen
     *
     * @param message the message to show
     */
    private void showHint(final String message) {
        ScreenManager.getInstance().getFingerprintDialog().showError(message);
        View view = ScreenManager.getInstance().getFingerprintDialog().getView();
        if (view != null) {
            view.removeCallbacks(showHintRunnable);
            view.postDelayed(showHintRunnable, 1600);
        }
    }

    private Runnable showHintRunnable = new Runnable() {
        @Override
        public void run() {
            // A lockout message stays on screen instead of being replaced by the general hint.
            if (fingerprintState != FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                ScreenManager.getInstance().getFingerprintDialog().showHint(ResourceUtils.getStringById(R.string.fingerprint_hint));
            }
        }
    };

    /**
     * Any null argument makes this a no-op. The margin view's current bottom and top margins
     * become its keyboard-hidden pair; each call adds another layout listener on anchorView, and
     * each listener rewrites every stored view.
     */
    protected void storeMarginLayout(View view, View anchorView, View marginView, Point landscapeMargins) {
        if (view == null || anchorView == null || marginView == null || landscapeMargins == null) {
            return;
        }
        this.anchorView = anchorView;
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) marginView.getLayoutParams();
        // Same x-bottom, y-top order that callers must use for landscapeMargins.
        Point portraitMargins = new Point(marginLayoutParams.bottomMargin, marginLayoutParams.topMargin);
        parentView = view;
        marginStates.put(marginView.getId(), new MarginState(marginView, portraitMargins, landscapeMargins));

        this.anchorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (marginStates != null) {
                    for (MarginState marginState : marginStates.values()) {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) marginState.getView().getLayoutParams();
                        if (ImageUtils.isKeyboardVisible(parentView)) {
                            params.bottomMargin = marginState.getLandscapeMargins().x;
                            params.topMargin = marginState.getLandscapeMargins().y;
                        } else {
                            params.bottomMargin = marginState.getPortraitMargins().x;
                            params.topMargin = marginState.getPortraitMargins().y;
                        }
                        marginState.getView().setLayoutParams(params);
                        // Redraws after each margin change so the new margins show on screen.
                        FingerprintLoginFragment.this.anchorView.invalidate();
                    }
                }
            }
        });
    }

    /**
     * Used in showLoginErrorDialog to read the attempt counters and waiting times for the user who
     * last tried to log in.
     */
    private String userName = "";

    /**
     * Asks for read access to external storage first. If it is granted or not needed, the progress
     * dialog is shown and the login starts on the main thread. If it is denied, only an
     * information dialog appears and no login starts.
     */
    protected void loginWithPermission(final String user, final String password, final boolean saveLogin) {
        userName = user;
        PermissionManager.getInstance().checkPermissions(new PermissionCallback() {
            @Override
            public String getMessage() {
                return ResourceUtils.getStringById(R.string.external_storage_permission_request_message);
            }

            @Override
            public void onPermissionsGranted(String[] permissions, int[] grantResults) {
                // A granted request follows the same path as one that was never needed.
                onPermissionsNotNeeded();
            }

            @Override
            public void onPermissionsNotNeeded() {
                ThreadUtils.runOnMainThread(new Callback() {
                    @Override
                    public void execute() {
                        showLoginProgress();
                        AppFlow.getInstance().loginUser(user, password, saveLogin);
                    }
                });
            }

            @Override
            public void onPermissionsDenied(String[] permissions, int[] grantResults) {
                DialogUtils.createNeutralDialog(ResourceUtils.getStringById(R.string.external_storage_permission_denied_message), ResourceUtils.getStringById(R.string.action_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }

            @Override
            public int getRequestCode() {
                return 6;
            }

            @Override
            public String[] getPermissions() {
                return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
            }

            @Override
            public Activity getActivity() {
                // The permission request is tied to the activity held by UiRegistry, not to this
                // fragment's own activity.
                return UiRegistry.getInstance().getActivity();
            }
        });
    }
}
