/*
 * Exposes the app's configuration, namely fonts, colours, feature switches, strings and a comment
 * length, as static native methods, so every value comes from native code. Callers read them
 * directly without an instance; a call throws UnsatisfiedLinkError if no native implementation is
 * bound when it runs.
 */
package de.valvono;

import de.valvono.ui.objects.Font;

public class DSConfigurationUtils {

    /**
     * Fonts come in a main family with big, normal and small sizes and a secondary family with
     * normal and small sizes.
     */
    public static native Font appFontMainWithBigSize();

    public static native Font appFontMainWithNormalSize();

    public static native Font appFontMainWithSmallSize();

    public static native Font appFontSecondaryWithNormalSize();

    public static native Font appFontSecondaryWithSmallSize();

    /**
     * Colour and tint values are returned as plain ints, and nothing on the Java side checks or
     * converts them.
     */
    public static native int navigationBarBackgroundColor();

    public static native int bottomBarBackground();

    public static native int bottomBarIconTint();

    public static native int bottomBarTitleTint();

    public static native int newDocumentBackgroundColor();

    public static native int newDocumentTintColor();

    public static native int infoOverlayBackgroundColor();

    public static native int controlToggleTintColor();

    public static native int commonViewBackgroundColor();

    public static native int commonViewTextColor();

    public static native int cropOverlayFillColor();

    public static native int cropOverlayLineColor();

    /**
     * The login screen has its own group of colour values, one for each element of its button,
     * input field, locked warning, labels and horizontal line.
     */
    public static native int loginButtonText();

    public static native int loginButtonBackground();

    public static native int loginInputText();

    public static native int loginLockedWarningText();

    public static native int loginLockedWarningBorder();

    public static native int loginLockedWarningIconTint();

    public static native int loginLockedUsernameLabel();

    public static native int loginLockedUsername();

    public static native int loginLockedLogoutLabel();

    public static native int loginLockedLogout();

    public static native int loginRememberUserDataLabel();

    public static native int loginButtonBorder();

    public static native int loginHorizontalLine();

    public static native int commonButtonText();

    public static native int commonButtonBackground();

    public static native int commonButtonBorder();

    public static native int settingsEntryHorizontalLineColor();

    public static native int settingsEntryHintLabelTextColor();

    public static native int sideMenuTextColor();

    public static native int sideMenuBackgroundColor();

    public static native int navigationBarTitleTintColor();

    public static native int navigationBarIconTintColor();

    public static native int mainColor();

    /**
     * String values are passed straight from native code to the caller, and no null or format
     * check is done on the Java side.
     */
    public static native String getAppUpdateUrl();

    public static native String gcmSenderId();

    public static native String fullServerUrl();

    public static native int progressBarColor();

    public static native int progressBarBackgroundColor();

    public static native int progressBarDividerColor();

    public static native int progressBarStepColor();

    /**
     * The live edge line width is the only float value in this class.
     */
    public static native float liveEdgeLineWidth();

    public static native int liveEdgeDetectionLineColor();

    public static native int liveScanDocumentGrid();

    public static native int liveScanReleaseButton();

    /**
     * Each boolean switch turns a feature on or off; nothing is cached in Java, so every call goes
     * back to native code.
     */
    public static native boolean isContractSelectionEnabled();

    public static native boolean isContractCreationEnabled();

    public static native boolean isContractDefaultDataListEnabled();

    public static native boolean pushNotificationsEnabled();

    public static native boolean isLoginRememberUserDataEnabled();

    public static native boolean isLoginRememberUserDataPasswordEnabled();

    public static native boolean isLoginAutomaticEnabled();

    public static native boolean isLoginFingerprintEnabled();

    public static native boolean shouldAutoLoginWithTechnicalUser();

    public static native boolean isLogoutEnabled();

    public static native boolean isRegistrationEnabled();

    public static native boolean isRegistrationOnFirstStart();

    public static native int contractListNextButton();

    public static native int contractListHorizontalLine();

    public static native boolean isPasswordForgotEnabled();

    public static native boolean isLockScreenOnStartEnabled();

    public static native boolean isLockScreenActivationByUserEnabled();

    public static native boolean isProductionEnvironment();

    public static native boolean shouldShowTutorialOnFirstAppStart();

    public static native boolean isRegistrationWebViewInfoSiteEnabled();

    /**
     * Each web view address getter sits beside a similarly named enabled switch, but nothing in
     * this class ties the two together.
     */
    public static native String getRegistrationWebViewInfoSiteUrl();

    public static native boolean isPasswordForgotViaWebViewEnabled();

    public static native String getPasswordForgotWebViewUrl();

    public static native int termsOfUseButtonBackground();

    public static native int termsOfUseButtonText();

    public static native boolean isRegistrationViaWebViewEnabled();

    public static native String getRegistrationWebViewUrl();

    public static native boolean isWaitingTimeForUnAuthorizedOfflineLoginsEnabled();

    public static native boolean isManualCapturingEnabled();

    /**
     * This is only the default value. The stored per-user state is read through
     * CaptureSettings.isShowTutorialsEnabled().
     */
    public static native boolean getDefaultValueForShowTutorialEnabled();

    public static native int documentTabbarIndicatorColor();

    public static native boolean isSettingsResetPasswordEnabled();

    public static native boolean isDocumentRemarkEnabled();

    public static native boolean isIbanEnabled();

    /**
     * Returns the comment length as an int whose value and bounds are decided entirely by native
     * code.
     */
    public static native int getCommentLength();
}
