/*
 * Stand-in for the native core (libSmartCapture.so, which can't be had) behind DSUserService:
 * users, sign-in, passwords, waiting penalty, terms of use and account information, kept in
 * CoreState. The remote sign-in server is a plain stand-in inside ("server.*" keys): it keeps each
 * registered user's salted SHA-256 password hash and failed attempts; no address is called.
 * Results are delivered synchronously through DSUserService's on... methods, which broadcast them.
 *
 * Rules (numbers from "core" and "registration" of config/app-config.json):
 * - a failed sign-in of a registered user counts; a successful one clears the count;
 * - with isWaitingTimeForUnAuthorizedOfflineLoginsEnabled, once the count is above
 *   maximumNumberOfUnAuthorizedLoginsToPenaltyTime the next attempt is possible only
 *   (count - maximum) * penaltySecondsPerExtraUnAuthorizedLogin seconds after the last failure;
 *   attempts before then are refused unchecked and not counted;
 * - without a network (the device's ConnectivityManager) the server is out of reach: registration
 *   and password change report offline; only the latest user, whose password the device keeps,
 *   signs in (offline, checked against the kept password), others get onLoginWithErrorOffline;
 * - terms of use are accepted per app version (DSManagerIntern.setCurrentAppVersion).
 */
package nativecore;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import de.valvono.internal.services.DSManagerListener;
import de.valvono.services.DSUserService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystem;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@Implements(value = DSUserService.class, isInAndroidSdk = false)
public class ShadowDSUserService {

    private static final SecureRandom RANDOM = new SecureRandom();

    // the stand-in server's accounts

    private static String account(String userName, String field) {
        return CoreState.get("server.user." + userName + "." + field, null);
    }

    private static void setAccount(String userName, String field, String value) {
        CoreState.put("server.user." + userName + "." + field, value);
    }

    private static void setAccountPassword(String userName, String password) {
        byte[] salt = new byte[16];
        RANDOM.nextBytes(salt);
        setAccount(userName, "salt", Base64.getEncoder().encodeToString(salt));
        setAccount(userName, "hash", hash(salt, password));
    }

    private static boolean passwordMatches(String userName, String password) {
        String salt = account(userName, "salt");
        return salt != null && password != null && MessageDigest.isEqual(
                hash(Base64.getDecoder().decode(salt), password).getBytes(StandardCharsets.US_ASCII),
                account(userName, "hash").getBytes(StandardCharsets.US_ASCII));
    }

    private static String hash(byte[] salt, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt);
            return Base64.getEncoder().encodeToString(digest.digest(password.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int failures(String userName) {
        return Integer.parseInt(CoreState.get("server.user." + userName + ".failures", "0"));
    }

    /** Seconds since 1970 from which the user may try again; 0 while no waiting penalty applies. */
    private static long nextAttemptAt(String userName) {
        int over = failures(userName) - getMaximumNumberOfUnAuthorizedLoginsToPenaltyTime();
        if (!CoreConfig.flag("isWaitingTimeForUnAuthorizedOfflineLoginsEnabled") || over <= 0) {
            return 0;
        }
        return CoreState.getLong("server.user." + userName + ".lastFailure", 0)
                + (long) over * CoreConfig.integer("core", "penaltySecondsPerExtraUnAuthorizedLogin");
    }

    /** Seconds since 1970 on the clock that the app's code reads (Robolectric's, which tests move). */
    private static long now() {
        return ShadowSystem.currentTimeMillis() / 1000;
    }

    /** Whether the device has a network, through which the stand-in server is reached. */
    private static boolean online() {
        NetworkInfo network = ((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /**
     * The server's answer to a sign-in: null when accepted, else the error message. Offline only
     * the latest user, whose password the device keeps, signs in, checked against that password.
     */
    private static String signIn(String userName, String password) {
        if (userName == null || userName.isEmpty()) {
            return "invalid_credentials";
        }
        if (!online() && !(userName.equals(CoreState.get("latest.user", null)) && !getLatestPassword().isEmpty())) {
            return "offline";
        }
        // The technical user of the configuration is an account the server has from the start.
        if (userName.equals(CoreConfig.string("core", "technicalUserName")) && account(userName, "hash") == null) {
            setAccountPassword(userName, CoreConfig.string("core", "technicalUserPassword"));
        }
        if (account(userName, "hash") == null) {
            return "invalid_credentials";
        }
        if (nextAttemptAt(userName) > now()) {
            return "waiting_penalty";
        }
        if (online() ? !passwordMatches(userName, password) : !getLatestPassword().equals(password)) {
            setAccount(userName, "failures", String.valueOf(failures(userName) + 1));
            CoreState.putLong("server.user." + userName + ".lastFailure", now());
            return "invalid_credentials";
        }
        setAccount(userName, "failures", "0");
        return null;
    }

    private static void answerLogin(String userName, String password, boolean saveCredentials, String language) {
        String error = signIn(userName, password);
        CoreState.put("login.lastError", error == null ? "" : error);
        if ("offline".equals(error)) {
            DSUserService.onLoginWithErrorOffline();
            return;
        }
        if (error != null) {
            DSUserService.onLoginWithError();
            return;
        }
        CoreState.setCurrentUser(userName);
        CoreState.put("session.locked", null);
        CoreState.put("latest.user", userName);
        setAccount(userName, "language", language);
        if (saveCredentials || CoreConfig.flag("isLoginRememberUserDataPasswordEnabled")) {
            savePassword(password);
        } else {
            CoreState.put("latest.password", null);
        }
        DSUserService.onLoginWithSuccess();
    }

    private static void endSession() {
        CoreState.setCurrentUser(null);
        CoreState.put("session.locked", null);
        CoreState.put("latest.password", null);
    }

    /** Codes of DSUserService.RegistrationError / PasswordError for a new password. */
    private static List<Integer> passwordErrors(String password, String repeat) {
        List<Integer> errors = new ArrayList<>();
        if (password == null || password.isEmpty()) {
            errors.add(3);
        } else if (password.length() < CoreConfig.integer("registration", "passwordMinLength")) {
            errors.add(5);
        } else if (!password.matches(CoreConfig.string("registration", "passwordPattern"))) {
            errors.add(4);
        }
        if (password != null && !password.equals(repeat)) {
            errors.add(6);
        }
        return errors;
    }

    private static int[] codes(List<Integer> errors) {
        return errors.stream().mapToInt(Integer::intValue).toArray();
    }

    // the latest user's password, kept AES-encrypted with the key and IV of the app's keychain

    private static Cipher cipher(int mode) throws GeneralSecurityException {
        DSManagerListener keychain = ShadowDSManagerIntern.listener();
        String key = keychain.getKeychainSecValueCKey();
        String iv = keychain.getKeychainSecValueIVec();
        if (key == null || key.isEmpty() || iv == null || iv.isEmpty()) {
            byte[] fresh = new byte[32];
            RANDOM.nextBytes(fresh);
            key = Base64.getEncoder().encodeToString(Arrays.copyOf(fresh, 16));
            iv = Base64.getEncoder().encodeToString(Arrays.copyOfRange(fresh, 16, 32));
            keychain.setKeychainSecValueCKey(key);
            keychain.setKeychainSecValueIVec(iv);
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Base64.getDecoder().decode(key), "AES"),
                new IvParameterSpec(Base64.getDecoder().decode(iv)));
        return cipher;
    }

    private static void savePassword(String password) {
        if (ShadowDSManagerIntern.listener() == null) {
            return;
        }
        try {
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE).doFinal(password.getBytes(StandardCharsets.UTF_8));
            CoreState.put("latest.password", Base64.getEncoder().encodeToString(sealed));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    protected static String getLatestPassword() {
        String sealed = CoreState.get("latest.password", null);
        if (sealed == null || ShadowDSManagerIntern.listener() == null) {
            return "";
        }
        try {
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(sealed)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            // the keychain was replaced, so what was kept can no longer be read
            return "";
        }
    }

    // sign-in

    @Implementation
    protected static void login(String userName, String password, boolean saveCredentials, String language,
            boolean withoutSavedCredentials) {
        DSUserService.onLoginStart();
        answerLogin(userName, password, saveCredentials, language);
    }

    /** Resumes the session kept on the device, else signs in again with the kept password. */
    @Implementation
    protected static void restoreUserLogin(String language) {
        DSUserService.onLoginStart();
        String userName = CoreState.currentUser();
        if (userName != null && account(userName, "hash") != null) {
            CoreState.put("session.locked", null);
            CoreState.put("login.lastError", "");
            DSUserService.onLoginWithSuccess();
        } else if (CoreState.get("latest.user", null) != null && !getLatestPassword().isEmpty()) {
            answerLogin(CoreState.get("latest.user", null), getLatestPassword(), true, language);
        } else {
            CoreState.put("login.lastError", "no_saved_login");
            DSUserService.onLoginWithError();
        }
    }

    @Implementation
    protected static void logout() {
        if (CoreState.currentUser() == null) {
            DSUserService.onLogoutWithError();
            return;
        }
        endSession();
        DSUserService.onLogoutWithSuccess();
    }

    /** Ends the session on the device only, without telling the server or the app. */
    @Implementation
    protected static void localLogout() {
        endSession();
    }

    @Implementation
    protected static boolean isRegistered() {
        return CoreState.currentUser() != null;
    }

    @Implementation
    protected static boolean isUserLoggedIn() {
        return CoreState.currentUser() != null && !CoreState.getBoolean("session.locked", false);
    }

    @Implementation
    protected static boolean areLatestCredentialsSet() {
        return CoreState.get("latest.user", null) != null && CoreState.get("latest.password", null) != null;
    }

    @Implementation
    protected static String getLatestUserName() {
        return CoreState.get("latest.user", "");
    }

    @Implementation
    protected static String getLastErrorMessageFromLoginRequest() {
        return CoreState.get("login.lastError", "");
    }

    @Implementation
    protected static String getUserAgent() {
        return CoreConfig.string("core", "userAgent") + "/" + CoreState.get("core.appVersion", "");
    }

    // waiting penalty; the callers pass the user name

    @Implementation
    protected static int getMaximumNumberOfUnAuthorizedLoginsToPenaltyTime() {
        return CoreConfig.integer("core", "maximumNumberOfUnAuthorizedLoginsToPenaltyTime");
    }

    @Implementation
    protected static int getNumberOfUnAuthorizedOfflineLogins(String userName) {
        return failures(userName);
    }

    @Implementation
    protected static int getTimeStampOfNextPossibleLoginAttemptForCurrentUser(String userName) {
        return (int) nextAttemptAt(userName);
    }

    @Implementation
    protected static int getRemainingWaitingPenaltyTimeForCurrentUser(String userName) {
        return (int) Math.max(0, nextAttemptAt(userName) - now());
    }

    // registration and password change

    /** RegisterFragment passes the health insurance number as user name and as customer id. */
    @Implementation
    protected static void registerUser(String userName, String password, String passwordRepeat, String customerId,
            String language) {
        List<Integer> errors = new ArrayList<>();
        if (userName == null || userName.isEmpty()) {
            errors.add(0);
        } else if (userName.matches(".*\\s.*")) {
            errors.add(1);
        } else if (!userName.matches(CoreConfig.string("registration", "usernamePattern"))) {
            errors.add(2);
        }
        errors.addAll(passwordErrors(password, passwordRepeat));
        if (errors.isEmpty() && !online()) {
            errors.add(8);
        }
        if (errors.isEmpty() && account(userName, "hash") != null) {
            errors.add(7);
        }
        if (!errors.isEmpty()) {
            DSUserService.onRegistrationError(codes(errors));
            return;
        }
        setAccountPassword(userName, password);
        setAccount(userName, "customerId", customerId);
        setAccount(userName, "language", language);
        // The core signs the new user in, keeping the credentials that AppFlow.loginAutomatically
        // restores next; DSUserService reports that sign-in as the registration result.
        DSUserService.onRegistrationSuccessful();
        DSUserService.onLoginStart();
        answerLogin(userName, password, true, language);
    }

    /** Called in the order new password, its repeat, current password (see ResetPasswordFragment). */
    @Implementation
    protected static void resetPassword(String newPassword, String newPasswordRepeat, String currentPassword) {
        String userName = CoreState.currentUser();
        if (userName == null) {
            DSUserService.onResetPasswordError(new int[]{7});
            return;
        }
        if (!online()) {
            DSUserService.onResetPasswordErrorOffline();
            return;
        }
        List<Integer> errors = new ArrayList<>();
        if (!passwordMatches(userName, currentPassword)) {
            errors.add(0);
        }
        errors.addAll(passwordErrors(newPassword, newPasswordRepeat));
        if (!errors.isEmpty()) {
            DSUserService.onResetPasswordError(codes(errors));
            return;
        }
        setAccountPassword(userName, newPassword);
        if (CoreState.get("latest.password", null) != null) {
            savePassword(newPassword);
        }
        DSUserService.onResetPasswordSuccessful();
    }

    // terms of use and app rating

    @Implementation
    protected static boolean shouldShowTermsOfUseForCurrentAppVersion() {
        return CoreConfig.bool("core", "termsOfUseEnabled")
                && !CoreState.get("core.appVersion", "").equals(CoreState.get("terms.acceptedVersion", null));
    }

    @Implementation
    protected static boolean setTermsOfUseAcceptedForCurrentAppVersion() {
        CoreState.put("terms.acceptedVersion", CoreState.get("core.appVersion", ""));
        return true;
    }

    /** The terms' html from the html folder under the given assets path (the APK's copy until it is there). */
    @Implementation
    protected static String termsOfUseData(String assetsPath) {
        String name = CoreConfig.string("core", "termsOfUseFile");
        File file = new File(assetsPath + "/html/" + name);
        try {
            if (file.isFile()) {
                return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String text = CoreConfig.text("html/" + name);
        return text == null ? "" : text;
    }

    @Implementation
    protected static void disableReminderForAppRating() {
        CoreState.putBoolean("rating.disabled", true);
    }

    // account information (IBAN and depositor)

    private static String accountUser() {
        String userName = CoreState.currentUser();
        return userName != null ? userName : CoreState.get("latest.user", "");
    }

    /** Country code, check digits and 11 to 30 letters or digits, with the ISO 13616 mod-97 check. */
    private static boolean isValidIban(String iban) {
        if (!iban.matches("[A-Z]{2}[0-9]{2}[A-Z0-9]{11,30}")) {
            return false;
        }
        StringBuilder digits = new StringBuilder();
        for (char c : (iban.substring(4) + iban.substring(0, 4)).toCharArray()) {
            digits.append(Character.digit(c, 36));
        }
        return new BigInteger(digits.toString()).mod(BigInteger.valueOf(97)).intValue() == 1;
    }

    /** 0 saved, 1 invalid IBAN, 2 invalid depositor (2 to 70 characters with a letter). */
    @Implementation
    protected static int saveAccountInformationWithSaveMode(int saveMode, String iban, String depositor) {
        String normalized = iban == null ? "" : iban.replaceAll("[^A-Za-z0-9]", "").toUpperCase(Locale.ROOT);
        if (!isValidIban(normalized)) {
            return 1;
        }
        String holder = depositor == null ? "" : depositor.trim();
        if (holder.length() < 2 || holder.length() > 70 || !holder.matches("(?s).*\\p{L}.*")) {
            return 2;
        }
        if (saveMode == DSUserService.AccountInformationSaveMode.AccountInformationSaveModeDocument.getValue()) {
            String document = "document." + CoreState.get("document.current", "");
            CoreState.put(document + ".remarkIban", normalized);
            CoreState.put(document + ".remarkDepositor", holder);
        } else {
            CoreState.put("account." + accountUser() + ".iban", normalized);
            CoreState.put("account." + accountUser() + ".depositor", holder);
        }
        return 0;
    }

    @Implementation
    protected static String getAccountInformationIban() {
        return CoreState.get("account." + accountUser() + ".iban", "");
    }

    @Implementation
    protected static String getAccountInformationDepositor() {
        return CoreState.get("account." + accountUser() + ".depositor", "");
    }

    @Implementation
    protected static void deleteAccountInformation() {
        CoreState.put("account." + accountUser() + ".iban", null);
        CoreState.put("account." + accountUser() + ".depositor", null);
    }
}
