/*
 * Keeps the user, login, logout and registration state in static fields and exposes the native
 * user backend as static methods. The public onX methods record an outcome and send a broadcast
 * whose action is the name of a ServiceEvent; screens read the outcome and error lists through the
 * getters and clear them with the reset methods. A successful registration is not announced
 * directly: it registers a receiver, and the result of the next login decides whether a
 * registration success or a registration error is broadcast. The state is shared by every caller
 * of the class.
 */
package de.valvono.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import de.valvono.controller.DocumentActions;
import de.valvono.utils.BroadcastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DSUserService {

    /**
     * Last login outcome: set only by the three onLoginWith methods and cleared by
     * resetLoginState; onLoginStart leaves it as it is.
     */
    private static LoginProcessState sLoginProcessState = LoginProcessState.NOT_INITIALIZED;
    /**
     * Last logout outcome; it stays unchanged when the logout callbacks are skipped because
     * skipConfirm is set.
     */
    private static LogoutProcessState sLogoutProcessState = LogoutProcessState.NOT_INITIALIZED;
    /**
     * Registration outcome; it can also be set from outside through setRegistrationProcessState,
     * for example to EDITING_STARTED.
     */
    private static RegistrationProcessState sRegistrationProcessState = RegistrationProcessState.NOT_INITIALIZED;
    /**
     * Errors of the latest failed registration. Each failure replaces this with a new list rather
     * than clearing it, so a list a caller already holds keeps its old content.
     */
    private static ArrayList sLastRegistrationErrors = new ArrayList();
    /**
     * Errors of the latest failed password reset; each failure replaces it with a new list, as
     * with the registration errors.
     */
    private static ArrayList sLastPasswordErrors = new ArrayList();
    /**
     * A single receiver created with the class and reused by every register and unregister call.
     */
    private static LoginBroadcastReceiver mLoginBroadcastReceiver = new LoginBroadcastReceiver();

    public native static boolean isRegistered();

    /**
     * Checks whether credentials are set for the actual/last/latest user.
     *
     * @return True if credentials set for the latest user. False otherwise.
     */
    public native static boolean areLatestCredentialsSet();

    /**
     * @return A non-empty string if credentials are set for the actual/last/latest user. Empty
     * string otherwise.
     */
    public native static String getLatestUserName();

    public native static int getRemainingWaitingPenaltyTimeForCurrentUser(String pPassword);

    public native static int getTimeStampOfNextPossibleLoginAttemptForCurrentUser(String pPassword);

    public native static String getUserAgent();

    public native static boolean isUserLocked();

    /**
     * Checks if a user is logged in.
     *
     * @return True if a user is locally logged in, false otherwise
     */
    public native static boolean isUserLoggedIn();

    public native static void resetPassword(String pUsername, String pPassword, String pNewpassword);

    public native static void restoreUserLogin(String pPassword);

    public native static void login(String pUsername, String pPassword, boolean pSaveCredentials,
            String pLanguage, boolean pWithoutSavedCredentials);

    public native static void logout();

    public native static void localLogout();

    public native static void registerUser(String pEmail, String pPassword, String pPasswort,
            String pClassId, String pTrustClientAtUUID);

    public native static int getMaximumNumberOfUnAuthorizedLoginsToPenaltyTime();

    public native static int getNumberOfUnAuthorizedOfflineLogins(String pPassword);

    /**
     * Sets whether the terms of use for this specific version has been accepted.
     */
    public native static boolean setTermsOfUseAcceptedForCurrentAppVersion();

    /**
     * Returns whether the terms of use for this specific version should be shown again.
     */
    public native static boolean shouldShowTermsOfUseForCurrentAppVersion();

    /**
     * Returns the currently active terms of use data.
     */
    public native static String termsOfUseData(String pPassword);

    /**
     * Disables the reminder for the app rating.
     */
    public native static void disableReminderForAppRating();

    public native static String getLastErrorMessageFromLoginRequest();

    /**
     * Native form of the save: it takes the mode as its int value and returns a result code.
     */
    private native static int saveAccountInformationWithSaveMode(int sm, String iban,
            String depositor);

    /**
     * Maps the mode to its int, so AccountInformationSaveModeDocument is passed as 1, and maps the
     * returned code back to a result; a code with no AccountInformationSaveResult constant gives
     * null.
     */
    public static AccountInformationSaveResult saveAccountInformationWithSaveMode(
            AccountInformationSaveMode saveMode, String iban, String depositor) {
        return AccountInformationSaveResult
                .fromValue(saveAccountInformationWithSaveMode(saveMode.getValue(), iban, depositor));
    }

    public native static String getAccountInformationIban();

    public native static String getAccountInformationDepositor();

    public native static void deleteAccountInformation();

    public native static String getLatestPassword();

    /**
     * Only broadcasts; no state changes.
     */
    public static void onStart() {
        notifyUserServiceCallback(ServiceEvent.USER_SERVICE_ON_START);
    }

    public static void onLoginStart() {
        notifyUserServiceCallback(ServiceEvent.USER_SERVICE_ON_LOGIN_START);
    }

    /**
     * The state is set before the broadcast, so it already holds the new outcome when the event
     * goes out.
     */
    public static void onLoginWithSuccess() {
        sLoginProcessState = LoginProcessState.LOGIN_SUCCESS;

        notifyUserServiceCallback(ServiceEvent.USER_SERVICE_ON_LOGIN_WITH_SUCCESS);
    }

    public static void onLoginWithErrorOffline() {
        sLoginProcessState = LoginProcessState.LOGIN_ERROR_OFFLINE;

        notifyUserServiceCallback(ServiceEvent.USER_SERVICE_ON_LOGIN_WITH_ERROR_OFFLINE);
    }

    public static void onLoginWithError() {
        sLoginProcessState = LoginProcessState.LOGIN_ERROR;

        notifyUserServiceCallback(ServiceEvent.USER_SERVICE_ON_LOGIN_WITH_ERROR);
    }

    /**
     * When DocumentActions has skipConfirm set, neither the state nor the broadcast changes, so
     * listeners hear nothing about this logout.
     */
    public static void onLogoutWithSuccess() {
        if (!DocumentActions.getInstance().skipConfirm) {
            sLogoutProcessState = LogoutProcessState.LOGOUT_SUCCESS;

            notifyUserServiceCallback(ServiceEvent.USER_SERVICE_ON_LOGOUT_WITH_SUCCESS);
        }
    }

    /**
     * Follows the same skip rule as onLogoutWithSuccess.
     */
    public static void onLogoutWithErrorOffline() {
        if (!DocumentActions.getInstance().skipConfirm) {
            sLogoutProcessState = LogoutProcessState.LOGOUT_ERROR_OFFLINE;

            notifyUserServiceCallback(ServiceEvent.USER_SERVICE_ON_LOGOUT_WITH_ERROR_OFFLINE);
        }
    }

    /**
     * Follows the same skip rule as onLogoutWithSuccess.
     */
    public static void onLogoutWithError() {
        if (!DocumentActions.getInstance().skipConfirm) {
            sLogoutProcessState = LogoutProcessState.LOGOUT_ERROR;

            notifyUserServiceCallback(ServiceEvent.USER_SERVICE_ON_LOGOUT_WITH_ERROR);
        }
    }

    public static RegistrationProcessState getRegistrationProcessState() {
        return sRegistrationProcessState;
    }

    /**
     * Replaces the registration state directly and sends no broadcast.
     */
    public static void setRegistrationProcessState(RegistrationProcessState state) {
        sRegistrationProcessState = state;
    }

    public static LoginProcessState getCurrentLoginProcessState() {
        return sLoginProcessState;
    }

    public static LogoutProcessState getCurrentLogoutProcessState() {
        return sLogoutProcessState;
    }

    /**
     * Records success but does not broadcast it; the registration-success event is sent by
     * LoginBroadcastReceiver once the following login reports its result.
     */
    public static void onRegistrationSuccessful() {
        sRegistrationProcessState = RegistrationProcessState.REGISTRATION_SUCCESS;

        registerLoginBroadcastReceiver();
    }

    /**
     * Converts each native error code to a RegistrationError in order, so {3, 6} gives
     * [REGISTRATION_ERROR_VALIDATOR_PASSWORD_EMPTY,
     * REGISTRATION_ERROR_VALIDATOR_PASSWORD_DOES_NOT_MATCH], and a code with no constant becomes a
     * null entry. errors must not be null, because errors.length is read first.
     */
    public static void onRegistrationError(int[] errors) {
        sRegistrationProcessState = RegistrationProcessState.REGISTRATION_ERROR;
        // Sized to the number of codes; indexes are filled from 0 upward, so each add(i, ...)
        // appends.
        sLastRegistrationErrors = new ArrayList(errors.length);
        for (int i = 0; i < errors.length; i++) {
            sLastRegistrationErrors.add(i, RegistrationError.fromValue(errors[i]));
        }

        notifyUserServiceCallback(ServiceEvent.USER_SERVICE_ON_REGISTRATION_ERROR);
    }

    public static void onResetPasswordSuccessful() {
        notifyUserServiceCallback(ServiceEvent.USER_SERVICE_ON_RESET_PASSWORD_SUCCESS);
    }

    public static void onResetPasswordErrorOffline() {
        notifyUserServiceCallback(ServiceEvent.USER_SERVICE_ON_RESET_PASSWORD_ERROR_OFFLINE);
    }

    /**
     * Uses the same conversion with PasswordError; codes 1, 2 and 8 have no PasswordError constant
     * and become null entries. Unlike a registration failure, no state field is set.
     */
    public static void onResetPasswordError(int[] errors) {
        sLastPasswordErrors = new ArrayList(errors.length);
        for (int i = 0; i < errors.length; i++) {
            sLastPasswordErrors.add(i, PasswordError.fromValue(errors[i]));
        }

        notifyUserServiceCallback(ServiceEvent.USER_SERVICE_ON_RESET_PASSWORD_ERROR);
    }

    /**
     * Every event goes out with the enum constant's toString as its action, the same string that
     * registerLoginBroadcastReceiver filters on.
     */
    private static void notifyUserServiceCallback(ServiceEvent serviceEvent) {
        BroadcastUtils.sendActionBroadcast(serviceEvent.toString());
    }

    /**
     * Variant that carries one int extra under the given key.
     */
    private static void notifyUserServiceCallbackWithIntData(ServiceEvent serviceEvent, String key,
            int data) {
        BroadcastUtils.sendIntExtraBroadcast(serviceEvent.toString(), key, data);
    }

    /**
     * Returns the stored list itself, not a copy; it is empty until the first registration
     * failure.
     */
    public static ArrayList getRegistrationErrors() {
        return sLastRegistrationErrors;
    }

    public static ArrayList getPasswordErrors() {
        return sLastPasswordErrors;
    }

    /**
     * Uses the shared receiver instance, so it undoes a registration made by
     * registerLoginBroadcastReceiver.
     */
    public static void unregisterLoginBroadcastReceiver() {
        BroadcastUtils.unregisterLocalReceiver(mLoginBroadcastReceiver);
    }

    /**
     * Listens only for the three login result events, so onLoginStart and the logout events never
     * reach the receiver.
     */
    public static void registerLoginBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ServiceEvent.USER_SERVICE_ON_LOGIN_WITH_SUCCESS.toString());
        intentFilter.addAction(ServiceEvent.USER_SERVICE_ON_LOGIN_WITH_ERROR.toString());
        intentFilter.addAction(ServiceEvent.USER_SERVICE_ON_LOGIN_WITH_ERROR_OFFLINE.toString());

        BroadcastUtils.registerLocalReceiver(mLoginBroadcastReceiver, intentFilter);
    }

    /**
     * Goes through the setter, so it sends no broadcast either.
     */
    public static void resetRegistrationState() {
        setRegistrationProcessState(RegistrationProcessState.NOT_INITIALIZED);
    }

    public static void resetLoginState() {
        sLoginProcessState = LoginProcessState.NOT_INITIALIZED;
    }

    /**
     * Only broadcasts; none of the stored states is reset here.
     */
    public static void onReset() {
        notifyUserServiceCallback(ServiceEvent.USER_SERVICE_ON_RESET);
    }

    public static void resetLogoutState() {
        sLogoutProcessState = LogoutProcessState.NOT_INITIALIZED;
    }

    /**
     * Clears the login and logout outcomes but leaves the registration state and both error lists
     * as they are.
     */
    public static void resetLoginStates() {
        resetLoginState();
        resetLogoutState();
    }

    /**
     * Integer codes for the login outcome, listed in a value map when the enum class is
     * initialised.
     */
    public enum LoginProcessState {
        NOT_INITIALIZED(0),
        LOGIN_SUCCESS(1),
        LOGIN_ERROR(2),
        LOGIN_ERROR_OFFLINE(3);

        /**
         * The map is declared before the static block so it exists when the block fills it; the
         * enum constants are created first, so values() is complete by then.
         */
        private static Map valueMap = new HashMap();

        static {
            for (LoginProcessState state : LoginProcessState.values()) {
                valueMap.put(state.getValue(), state);
            }
        }

        private final int value;

        LoginProcessState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Integer codes for the logout outcome, with the same map setup as LoginProcessState.
     */
    public enum LogoutProcessState {
        NOT_INITIALIZED(0),
        LOGOUT_SUCCESS(1),
        LOGOUT_ERROR(2),
        LOGOUT_ERROR_OFFLINE(3);

        private static Map valueMap = new HashMap();

        static {
            for (LogoutProcessState state : LogoutProcessState.values()) {
                valueMap.put(state.getValue(), state);
            }
        }

        private final int value;

        LogoutProcessState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Integer codes for the registration outcome; EDITING_STARTED is set only from outside through
     * setRegistrationProcessState.
     */
    public enum RegistrationProcessState {
        NOT_INITIALIZED(0),
        REGISTRATION_SUCCESS(1),
        EDITING_STARTED(2),
        REGISTRATION_ERROR(3);

        private static Map valueMap = new HashMap();

        static {
            for (RegistrationProcessState state : RegistrationProcessState.values()) {
                valueMap.put(state.getValue(), state);
            }
        }

        private final int value;

        RegistrationProcessState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Error codes delivered by onRegistrationError; the receiver also uses
     * REGISTRATION_ERROR_SERVER_COMMON when the login after a registration fails.
     */
    public enum RegistrationError {
        REGISTRATION_ERROR_VALIDATOR_USERNAME_EMPTY(0),
        REGISTRATION_ERROR_VALIDATOR_USERNAME_INVALID(1),
        REGISTRATION_ERROR_VALIDATOR_USERNAME_CUSTOM_INVALID(2),
        REGISTRATION_ERROR_VALIDATOR_PASSWORD_EMPTY(3),
        REGISTRATION_ERROR_VALIDATOR_PASSWORD_INVALID(4),
        REGISTRATION_ERROR_VALIDATOR_PASSWORD_TOO_SHORT(5),
        REGISTRATION_ERROR_VALIDATOR_PASSWORD_DOES_NOT_MATCH(6),
        REGISTRATION_ERROR_SERVER_COMMON(7),
        REGISTRATION_ERROR_SERVER_OFFLINE(8);

        private static Map valueMap = new HashMap();

        static {
            for (RegistrationError error : RegistrationError.values()) {
                valueMap.put(error.getValue(), error);
            }
        }

        private final int value;

        RegistrationError(int value) {
            this.value = value;
        }

        /**
         * Looks the code up in the map filled at class initialisation; the int is boxed to an
         * Integer to match the keys, and an unknown code returns null.
         */
        public static RegistrationError fromValue(int value) {
            return (RegistrationError) valueMap.get(value);
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Password reset error codes; 3 to 7 match the RegistrationError constants of the same name,
     * while 0 means something else here and 1, 2 and 8 don't exist.
     */
    public enum PasswordError {
        PASSWORD_ERROR_VALIDATOR_CURRENT_PASSWORD_INVALID(0),
        PASSWORD_ERROR_VALIDATOR_PASSWORD_EMPTY(3),
        PASSWORD_ERROR_VALIDATOR_PASSWORD_INVALID(4),
        PASSWORD_ERROR_VALIDATOR_PASSWORD_TOO_SHORT(5),
        PASSWORD_ERROR_VALIDATOR_PASSWORD_DOES_NOT_MATCH(6),
        PASSWORD_ERROR_SERVER_COMMON(7);

        private static Map valueMap = new HashMap();

        static {
            for (PasswordError error : PasswordError.values()) {
                valueMap.put(error.getValue(), error);
            }
        }

        private final int value;

        PasswordError(int value) {
            this.value = value;
        }

        /**
         * Unknown codes, for example 1, return null.
         */
        public static PasswordError fromValue(int value) {
            return (PasswordError) valueMap.get(value);
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Passed to the native save as its int value: 0 for AccountInformationSaveModeGlobal and 1 for
     * AccountInformationSaveModeDocument.
     */
    public static enum AccountInformationSaveMode {
        AccountInformationSaveModeGlobal(0), AccountInformationSaveModeDocument(1);

        private static Map valueMap = new HashMap();

        static {
            for (AccountInformationSaveMode mode : AccountInformationSaveMode.values()) {
                valueMap.put(mode.getValue(), mode);
            }
        }

        private final int value;

        private AccountInformationSaveMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Decoded from the native save's return code: 0 is success, 1 an invalid IBAN and 2 an invalid
     * depositor.
     */
    public static enum AccountInformationSaveResult {
        AccountInformationSaveSuccess(0), AccountInformationSaveFailureInvalidIban(1),
        AccountInformationSaveFailureInvalidDepositor(2);

        private static Map valueMap = new HashMap();

        static {
            for (AccountInformationSaveResult result : AccountInformationSaveResult.values()) {
                valueMap.put(result.getValue(), result);
            }
        }

        private final int value;

        private AccountInformationSaveResult(int value) {
            this.value = value;
        }

        /**
         * A code outside 0 to 2 returns null.
         */
        public static AccountInformationSaveResult fromValue(int value) {
            return (AccountInformationSaveResult) valueMap.get(value);
        }

        public int getValue() {
            return value;
        }
    }

    // Turns the login that follows a registration into the registration result
    private static class LoginBroadcastReceiver extends BroadcastReceiver {
        /**
         * A login success becomes a registration-success event; either login failure, offline or
         * not, becomes a registration error with a single REGISTRATION_ERROR_SERVER_COMMON entry.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ServiceEvent.USER_SERVICE_ON_LOGIN_WITH_SUCCESS.toString()
                    .equals(intent.getAction())) {
                notifyUserServiceCallback(ServiceEvent.USER_SERVICE_ON_REGISTRATION_SUCCESS);
            } else if (ServiceEvent.USER_SERVICE_ON_LOGIN_WITH_ERROR.toString()
                    .equals(intent.getAction()) || ServiceEvent.USER_SERVICE_ON_LOGIN_WITH_ERROR_OFFLINE
                    .toString().equals(intent.getAction())) {
                // The new list drops the codes of any earlier registration failure.
                sLastRegistrationErrors = new ArrayList();
                sLastRegistrationErrors
                        .add(RegistrationError.REGISTRATION_ERROR_SERVER_COMMON);

                notifyUserServiceCallback(ServiceEvent.USER_SERVICE_ON_REGISTRATION_ERROR);
            }

            // Runs for every intent received, so the receiver handles one login result and then
            // stops listening until the next successful registration registers it again.
            unregisterLoginBroadcastReceiver();
        }
    }

}
