/*
 * Stand-in for the native core (libSmartCapture.so, which can't be had) behind DSConfigurationUtils:
 * every value is read from the shipped config/app-config.json (see CoreConfig), so changing a
 * shipped value changes what the app does. Colours are "#RRGGBB" or "#AARRGGBB" strings there.
 */
package nativecore;

import android.graphics.Color;

import de.valvono.DSConfigurationUtils;
import de.valvono.ui.objects.Font;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = DSConfigurationUtils.class, isInAndroidSdk = false)
public class ShadowDSConfigurationUtils {

    private static int color(String name) {
        return Color.parseColor(CoreConfig.string("colors", name));
    }

    private static Font font(String name) {
        try {
            JSONObject font = CoreConfig.section("fonts").getJSONObject(name);
            return ShadowFont.create(font.getString("name"), font.getInt("size"));
        } catch (JSONException e) {
            throw new IllegalStateException("app-config.json lacks fonts." + name, e);
        }
    }

    @Implementation protected static Font appFontMainWithBigSize() { return font("appFontMainWithBigSize"); }
    @Implementation protected static Font appFontMainWithNormalSize() { return font("appFontMainWithNormalSize"); }
    @Implementation protected static Font appFontSecondaryWithNormalSize() { return font("appFontSecondaryWithNormalSize"); }
    @Implementation protected static Font appFontSecondaryWithSmallSize() { return font("appFontSecondaryWithSmallSize"); }

    @Implementation protected static int navigationBarBackgroundColor() { return color("navigationBarBackgroundColor"); }
    @Implementation protected static int bottomBarBackground() { return color("bottomBarBackground"); }
    @Implementation protected static int bottomBarIconTint() { return color("bottomBarIconTint"); }
    @Implementation protected static int bottomBarTitleTint() { return color("bottomBarTitleTint"); }
    @Implementation protected static int newDocumentBackgroundColor() { return color("newDocumentBackgroundColor"); }
    @Implementation protected static int newDocumentTintColor() { return color("newDocumentTintColor"); }
    @Implementation protected static int infoOverlayBackgroundColor() { return color("infoOverlayBackgroundColor"); }
    @Implementation protected static int controlToggleTintColor() { return color("controlToggleTintColor"); }
    @Implementation protected static int commonViewBackgroundColor() { return color("commonViewBackgroundColor"); }
    @Implementation protected static int commonViewTextColor() { return color("commonViewTextColor"); }
    @Implementation protected static int cropOverlayFillColor() { return color("cropOverlayFillColor"); }
    @Implementation protected static int cropOverlayLineColor() { return color("cropOverlayLineColor"); }
    @Implementation protected static int loginButtonText() { return color("loginButtonText"); }
    @Implementation protected static int loginButtonBackground() { return color("loginButtonBackground"); }
    @Implementation protected static int loginInputText() { return color("loginInputText"); }
    @Implementation protected static int loginLockedWarningText() { return color("loginLockedWarningText"); }
    @Implementation protected static int loginLockedWarningBorder() { return color("loginLockedWarningBorder"); }
    @Implementation protected static int loginLockedWarningIconTint() { return color("loginLockedWarningIconTint"); }
    @Implementation protected static int loginLockedUsernameLabel() { return color("loginLockedUsernameLabel"); }
    @Implementation protected static int loginLockedUsername() { return color("loginLockedUsername"); }
    @Implementation protected static int loginLockedLogoutLabel() { return color("loginLockedLogoutLabel"); }
    @Implementation protected static int loginLockedLogout() { return color("loginLockedLogout"); }
    @Implementation protected static int loginRememberUserDataLabel() { return color("loginRememberUserDataLabel"); }
    @Implementation protected static int loginButtonBorder() { return color("loginButtonBorder"); }
    @Implementation protected static int loginHorizontalLine() { return color("loginHorizontalLine"); }
    @Implementation protected static int commonButtonText() { return color("commonButtonText"); }
    @Implementation protected static int commonButtonBackground() { return color("commonButtonBackground"); }
    @Implementation protected static int commonButtonBorder() { return color("commonButtonBorder"); }
    @Implementation protected static int settingsEntryHorizontalLineColor() { return color("settingsEntryHorizontalLineColor"); }
    @Implementation protected static int settingsEntryHintLabelTextColor() { return color("settingsEntryHintLabelTextColor"); }
    @Implementation protected static int sideMenuTextColor() { return color("sideMenuTextColor"); }
    @Implementation protected static int sideMenuBackgroundColor() { return color("sideMenuBackgroundColor"); }
    @Implementation protected static int navigationBarTitleTintColor() { return color("navigationBarTitleTintColor"); }
    @Implementation protected static int navigationBarIconTintColor() { return color("navigationBarIconTintColor"); }
    @Implementation protected static int mainColor() { return color("mainColor"); }
    @Implementation protected static int progressBarColor() { return color("progressBarColor"); }
    @Implementation protected static int progressBarBackgroundColor() { return color("progressBarBackgroundColor"); }
    @Implementation protected static int progressBarDividerColor() { return color("progressBarDividerColor"); }
    @Implementation protected static int progressBarStepColor() { return color("progressBarStepColor"); }
    @Implementation protected static int liveEdgeDetectionLineColor() { return color("liveEdgeDetectionLineColor"); }
    @Implementation protected static int liveScanDocumentGrid() { return color("liveScanDocumentGrid"); }
    @Implementation protected static int liveScanReleaseButton() { return color("liveScanReleaseButton"); }
    @Implementation protected static int contractListNextButton() { return color("contractListNextButton"); }
    @Implementation protected static int contractListHorizontalLine() { return color("contractListHorizontalLine"); }
    @Implementation protected static int termsOfUseButtonBackground() { return color("termsOfUseButtonBackground"); }
    @Implementation protected static int termsOfUseButtonText() { return color("termsOfUseButtonText"); }
    @Implementation protected static int documentTabbarIndicatorColor() { return color("documentTabbarIndicatorColor"); }

    @Implementation protected static boolean isContractSelectionEnabled() { return CoreConfig.flag("isContractSelectionEnabled"); }
    @Implementation protected static boolean isContractCreationEnabled() { return CoreConfig.flag("isContractCreationEnabled"); }
    @Implementation protected static boolean isContractDefaultDataListEnabled() { return CoreConfig.flag("isContractDefaultDataListEnabled"); }
    @Implementation protected static boolean pushNotificationsEnabled() { return CoreConfig.flag("pushNotificationsEnabled"); }
    @Implementation protected static boolean isLoginRememberUserDataEnabled() { return CoreConfig.flag("isLoginRememberUserDataEnabled"); }
    @Implementation protected static boolean isLoginRememberUserDataPasswordEnabled() { return CoreConfig.flag("isLoginRememberUserDataPasswordEnabled"); }
    @Implementation protected static boolean isLoginAutomaticEnabled() { return CoreConfig.flag("isLoginAutomaticEnabled"); }
    @Implementation protected static boolean isLoginFingerprintEnabled() { return CoreConfig.flag("isLoginFingerprintEnabled"); }
    @Implementation protected static boolean shouldAutoLoginWithTechnicalUser() { return CoreConfig.flag("shouldAutoLoginWithTechnicalUser"); }
    @Implementation protected static boolean isLogoutEnabled() { return CoreConfig.flag("isLogoutEnabled"); }
    @Implementation protected static boolean isRegistrationEnabled() { return CoreConfig.flag("isRegistrationEnabled"); }
    @Implementation protected static boolean isRegistrationOnFirstStart() { return CoreConfig.flag("isRegistrationOnFirstStart"); }
    @Implementation protected static boolean isPasswordForgotEnabled() { return CoreConfig.flag("isPasswordForgotEnabled"); }
    @Implementation protected static boolean isLockScreenOnStartEnabled() { return CoreConfig.flag("isLockScreenOnStartEnabled"); }
    @Implementation protected static boolean isLockScreenActivationByUserEnabled() { return CoreConfig.flag("isLockScreenActivationByUserEnabled"); }
    @Implementation protected static boolean isProductionEnvironment() { return CoreConfig.flag("isProductionEnvironment"); }
    @Implementation protected static boolean shouldShowTutorialOnFirstAppStart() { return CoreConfig.flag("shouldShowTutorialOnFirstAppStart"); }
    @Implementation protected static boolean isRegistrationWebViewInfoSiteEnabled() { return CoreConfig.flag("isRegistrationWebViewInfoSiteEnabled"); }
    @Implementation protected static boolean isPasswordForgotViaWebViewEnabled() { return CoreConfig.flag("isPasswordForgotViaWebViewEnabled"); }
    @Implementation protected static boolean isRegistrationViaWebViewEnabled() { return CoreConfig.flag("isRegistrationViaWebViewEnabled"); }
    @Implementation protected static boolean isWaitingTimeForUnAuthorizedOfflineLoginsEnabled() { return CoreConfig.flag("isWaitingTimeForUnAuthorizedOfflineLoginsEnabled"); }
    @Implementation protected static boolean isManualCapturingEnabled() { return CoreConfig.flag("isManualCapturingEnabled"); }
    @Implementation protected static boolean getDefaultValueForShowTutorialEnabled() { return CoreConfig.flag("getDefaultValueForShowTutorialEnabled"); }
    @Implementation protected static boolean isSettingsResetPasswordEnabled() { return CoreConfig.flag("isSettingsResetPasswordEnabled"); }
    @Implementation protected static boolean isDocumentRemarkEnabled() { return CoreConfig.flag("isDocumentRemarkEnabled"); }
    @Implementation protected static boolean isIbanEnabled() { return CoreConfig.flag("isIbanEnabled"); }

    @Implementation protected static String getAppUpdateUrl() { return CoreConfig.string("texts", "getAppUpdateUrl"); }
    @Implementation protected static String gcmSenderId() { return CoreConfig.string("texts", "gcmSenderId"); }
    @Implementation protected static String fullServerUrl() { return ShadowDSManagerIntern.serverUrl(); }
    @Implementation protected static String getRegistrationWebViewInfoSiteUrl() { return CoreConfig.string("texts", "getRegistrationWebViewInfoSiteUrl"); }
    @Implementation protected static String getPasswordForgotWebViewUrl() { return CoreConfig.string("texts", "getPasswordForgotWebViewUrl"); }
    @Implementation protected static String getRegistrationWebViewUrl() { return CoreConfig.string("texts", "getRegistrationWebViewUrl"); }

    @Implementation protected static float liveEdgeLineWidth() { return (float) CoreConfig.number("values", "liveEdgeLineWidth"); }
    @Implementation protected static int getCommentLength() { return CoreConfig.integer("values", "getCommentLength"); }
}
