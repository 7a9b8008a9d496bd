/*
 * Builds the settings screen: each row's switch is set from stored settings before its change
 * listener is attached, and the listener then writes every user toggle straight back to
 * Services.getSettings(), CaptureSettings or ScreenManager. Rows for manual capturing, fingerprint
 * login, remembering login data, lock screen and password reset are shown or hidden depending on
 * DSConfigurationUtils flags. The capturing hint switch is synced in onResume instead and is gated
 * by capturingSwitchActive, which onResume and onPause toggle. Reset-app and reset-password rows
 * delegate to AppFlow, and an about section shows the app label and version, plus build details
 * outside production.
 */
package de.dalnotra.smartcapture.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iuk.software.capture.R;

import de.valvono.AppContext;
import de.valvono.DSConfigurationUtils;
import de.valvono.Services;
import de.valvono.base.BaseFragment;
import de.valvono.controller.UiRegistry;
import de.valvono.listeners.ClickThresholdListener;
import de.valvono.ui.components.ControlSwitch;
import de.valvono.ui.components.Label;
import de.valvono.ui.components.MultiLineLabel;
import de.valvono.utils.DeviceUtils;
import de.valvono.utils.ResourceUtils;
import de.valvono.utils.ToolbarStyler;
import de.dalnotra.smartcapture.fingerprint.FingerprintAuthenticator;
import de.dalnotra.smartcapture.navigation.AppFlow;
import de.dalnotra.smartcapture.navigation.ScreenManager;
import de.dalnotra.smartcapture.settings.CaptureSettings;

public class SettingsFragment extends BaseFragment{

    /**
     * Kept as a field because onResume syncs it with ScreenManager each time the screen is shown.
     */
    private ControlSwitch capturingHintSwitch;
    /**
     * Kept as a field because the runnable passed to the consent dialog re-syncs it later.
     */
    private ControlSwitch rememberLoginDataSwitch;
    /**
     * Gates writes from the capturing hint switch to ScreenManager. It is true only between
     * onResume and onPause, so the switch never changes the tutorial setting while the fragment
     * is not resumed.
     */
    private boolean capturingSwitchActive = false;


    /**
     * Fills the app title and version hint; any exception while doing so is caught so the rest of
     * the screen is still returned.
     */
    private void initAboutSection(View rootView) {
        try {
            final MultiLineLabel aboutTitleLabel = (MultiLineLabel) rootView.findViewById(R.id.app_about_title_label);
            // The app label from DeviceUtils is inserted into the title format string, and the
            // version name into the hint format string below.
            String aboutLabelText = String.format(getString(R.string.app_about_title_text), DeviceUtils.getAppLabel());
            aboutTitleLabel.setText(aboutLabelText);

            final TextView aboutHintLabel = (TextView) rootView.findViewById(R.id.app_about_hint_label);
            String appHintText = String.format(getString(R.string.settings_about_dialog_hint), DeviceUtils.getVersionName());
            aboutHintLabel.setText(appHintText);

            setupBuildInfoClick(aboutHintLabel);

            int color = DSConfigurationUtils.settingsEntryHintLabelTextColor();
            aboutHintLabel.setTextColor(color);

            final View aboutTopBorderView = rootView.findViewById(R.id.app_about_top_border);
            aboutTopBorderView.setBackgroundColor(DSConfigurationUtils.settingsEntryHorizontalLineColor());
        } catch (Exception ignored) {
            // ignored
        }
    }

    /**
     * Outside the production environment, clicking the hint label shows the build number and server host.
     *
     * @param hintLabel the label that shows the build info when clicked
     */
    private void setupBuildInfoClick(TextView hintLabel) {
        // Built with the value 7; when ClickThresholdListener calls onMultiClick, a long toast
        // shows the version code and full server URL on two lines.
        final ClickThresholdListener clickListener = new ClickThresholdListener(7) {

            @Override
            public void onMultiClick(final View v) {
                String infoString = "Build: " + DeviceUtils.getVersionCode() + "\n" +
                        "Host: " + DSConfigurationUtils.fullServerUrl();
                Toast.makeText(v.getContext(), infoString, Toast.LENGTH_LONG).show();
            }
        };

        // In production no listener is attached here, so the label does not react to clicks.
        if (!DSConfigurationUtils.isProductionEnvironment()) {
            hintLabel.setOnClickListener(clickListener);
        }
    }

    /**
     * Both reset-app labels route here, so the confirmation flow is owned by AppFlow.
     */
    private void onResetAppLabelClicked() {
        AppFlow.getInstance().confirmResetApp();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Every row's top border gets the same configured line colour.
        View layout = inflater.inflate(R.layout.fragment_settings, container, false);
        layout.setBackgroundColor(DSConfigurationUtils.commonViewBackgroundColor());
        layout.findViewById(R.id.automatic_capturing_top_border).setBackgroundColor(DSConfigurationUtils.settingsEntryHorizontalLineColor());
        layout.findViewById(R.id.data_tranfer_wifi_top_border).setBackgroundColor(DSConfigurationUtils.settingsEntryHorizontalLineColor());
        layout.findViewById(R.id.audio_feedback_top_border).setBackgroundColor(DSConfigurationUtils.settingsEntryHorizontalLineColor());
        layout.findViewById(R.id.capturing_hint_top_border_view).setBackgroundColor(DSConfigurationUtils.settingsEntryHorizontalLineColor());
        layout.findViewById(R.id.remember_login_data_hint_top_border_view).setBackgroundColor(DSConfigurationUtils.settingsEntryHorizontalLineColor());
        layout.findViewById(R.id.activate_fingerprint_top_border).setBackgroundColor(DSConfigurationUtils.settingsEntryHorizontalLineColor());
        layout.findViewById(R.id.activate_lockscreen_top_border).setBackgroundColor(DSConfigurationUtils.settingsEntryHorizontalLineColor());
        layout.findViewById(R.id.reset_password_top_border).setBackgroundColor(DSConfigurationUtils.settingsEntryHorizontalLineColor());

        Label resetAppTitleLabel = (Label) layout.findViewById(R.id.reset_app_title_label);
        Label resetAppHintLabel = (Label) layout.findViewById(R.id.reset_app_hint_text_view);

        Label dataTransferWifiHintLabel = (Label) layout.findViewById(R.id.data_transfer_wifi_hint_label);
        final ControlSwitch dataTransferWifiSwitch = (ControlSwitch) layout.findViewById(R.id.data_transfer_wifi_switch);

        final Label audioFeedbackHintLabel = (Label) layout.findViewById(R.id.audio_feedback_hint_label);
        final ControlSwitch audioFeedbackSwitch = (ControlSwitch) layout.findViewById(R.id.audio_feedback_switch);

        Label capturingHintTextLabel = (Label) layout.findViewById(R.id.capturing_hint_text_label);

        Label automaticCapturingHintLabel = (Label) layout.findViewById(R.id.automatic_capturing_hint_label);
        final ControlSwitch automaticCapturingSwitch = (ControlSwitch) layout.findViewById(R.id.automatic_capturing_switch);

        capturingHintSwitch = (ControlSwitch) layout.findViewById(R.id.capturing_hint_switch);

        final LinearLayout activateFingerprintLayout = (LinearLayout) layout.findViewById(R.id.activate_fingerprint_layout);
        Label activateFingerprintHintLabel = (Label) layout.findViewById(R.id.activate_fingerprint_hint_label);
        final ControlSwitch activateFingerprintSwitch = (ControlSwitch) layout.findViewById(R.id.activate_fingerprint_switch);

        Label rememberLoginDataHintLabel = (Label) layout.findViewById(R.id.remember_login_data_hint_text_label);
        LinearLayout rememberLoginDataLayout = (LinearLayout) layout.findViewById(R.id.remember_login_data_layout);
        rememberLoginDataSwitch = (ControlSwitch) layout.findViewById(R.id.remember_login_data_hint_hint_switch);

        final Label activateLockscreenHintLabel = (Label) layout.findViewById(R.id.activate_lockscreen_hint_label);
        final LinearLayout activateLockscreenLayout = (LinearLayout) layout.findViewById(R.id.activate_lockscreen_layout);
        final ControlSwitch activateLockscreenSwitch = (ControlSwitch) layout.findViewById(R.id.activate_lockscreen_switch);

        LinearLayout automaticCapturingContainerLayout = (LinearLayout) layout.findViewById(R.id.automatic_capturing_container_layout);
        
        Label resetPasswordTitleLabel = (Label) layout.findViewById(R.id.reset_password_title_label);
        Label resetPasswordHintLabel = (Label) layout.findViewById(R.id.reset_password_hint_label);
        LinearLayout resetPasswordLayout = (LinearLayout) layout.findViewById(R.id.reset_password_layout);

        resetPasswordHintLabel.setTextColor(DSConfigurationUtils.settingsEntryHintLabelTextColor());
        resetAppHintLabel.setTextColor(DSConfigurationUtils.settingsEntryHintLabelTextColor());

        resetAppHintLabel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                onResetAppLabelClicked();
            }
        });

        resetAppTitleLabel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                onResetAppLabelClicked();
            }
        });

        capturingHintTextLabel.setTextColor(DSConfigurationUtils.settingsEntryHintLabelTextColor());
        // Writes only while capturingSwitchActive is true, so state changes outside the resumed
        // period do not reach ScreenManager.
        capturingHintSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(capturingSwitchActive) {
                    ScreenManager.getInstance().setShowTutorialsEnabled(isChecked);
                }
            }
        });

        // The switch is inverted relative to the setting: mobile data transfer enabled means the
        // switch is off. Example: isMobileDataTransferEnabled() returns true, so the switch is
        // unchecked and deactivated.
        if(Services.getSettings().isMobileDataTransferEnabled()) {
            dataTransferWifiSwitch.setChecked(false);
            dataTransferWifiSwitch.setActivated(false);
        } else {
            dataTransferWifiSwitch.setChecked(true);
            dataTransferWifiSwitch.setActivated(true);
        }

        dataTransferWifiHintLabel.setTextColor(DSConfigurationUtils.settingsEntryHintLabelTextColor());
        // Attached after the initial state is set, so that setChecked does not write the setting
        // back; checking the switch stores mobile data transfer as disabled.
        dataTransferWifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                Services.getSettings().setMobileDataTransferEnabled(!isChecked);
            }
        });

        // Checked and activated are kept equal, here and for every other switch on this screen.
        if(Services.getSettings().isAudioFeedbackEnabled()) {
            audioFeedbackSwitch.setChecked(true);
            audioFeedbackSwitch.setActivated(true);
        } else {
            audioFeedbackSwitch.setChecked(false);
            audioFeedbackSwitch.setActivated(false);
        }

        audioFeedbackHintLabel.setTextColor(DSConfigurationUtils.settingsEntryHintLabelTextColor());
        audioFeedbackSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                Services.getSettings().setAudioFeedbackEnabled(isChecked);
            }
        });

        // The automatic capturing row is hidden when manual capturing is not enabled in the
        // configuration; its switch is still set and wired below.
        if (!DSConfigurationUtils.isManualCapturingEnabled()) {
            automaticCapturingContainerLayout.setVisibility(View.GONE);
        }

        // The switch mirrors the stored setting directly, without inversion.
        if(Services.getSettings().isAutomaticCapturingEnabled()) {
            automaticCapturingSwitch.setChecked(true);
            automaticCapturingSwitch.setActivated(true);
        } else {
            automaticCapturingSwitch.setChecked(false);
            automaticCapturingSwitch.setActivated(false);
        }

        automaticCapturingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                Services.getSettings().setAutomaticCapturingEnabled(isChecked);
            }
        });
        automaticCapturingHintLabel.setTextColor(DSConfigurationUtils.settingsEntryHintLabelTextColor());

        // The fingerprint row is made visible only when the authenticator is supported, hardware
        // is detected and the configuration allows fingerprint login; otherwise its visibility is
        // left as inflated and no listener is attached.
        final Context context = AppContext.getContext();
        final FingerprintAuthenticator authenticator = FingerprintAuthenticator.getInstance();
        if (authenticator.isSupported() && authenticator.isHardwareDetected(context) && DSConfigurationUtils.isLoginFingerprintEnabled()) {
            activateFingerprintLayout.setVisibility(View.VISIBLE);
            activateFingerprintHintLabel.setTextColor(DSConfigurationUtils.settingsEntryHintLabelTextColor());
            if (CaptureSettings.isFingerprintLoginEnabled()) {
                activateFingerprintSwitch.setChecked(true);
                activateFingerprintSwitch.setActivated(true);
            } else {
                activateFingerprintSwitch.setChecked(false);
                activateFingerprintSwitch.setActivated(false);
            }
            activateFingerprintSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    CaptureSettings.setFingerprintLoginEnabled(isChecked);
                    // The setting is stored first; if it was turned on with no enrolled
                    // fingerprints, a message is shown but the stored value stays enabled.
                    if (isChecked && !authenticator.hasEnrolledFingerprints(context)) {
                        authenticator.showNotConfiguredMessage(context);
                    }
                }
            });
        }

        // Without the configuration flag the row is hidden and the switch keeps no listener.
        if (DSConfigurationUtils.isLoginRememberUserDataEnabled()) {
            if (CaptureSettings.isRememberLoginDataEnabled()) {
                rememberLoginDataSwitch.setChecked(true);
                rememberLoginDataSwitch.setActivated(true);
            } else {
                rememberLoginDataSwitch.setChecked(false);
                rememberLoginDataSwitch.setActivated(false);
            }
            rememberLoginDataHintLabel.setTextColor(DSConfigurationUtils.settingsEntryHintLabelTextColor());
            rememberLoginDataSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    CaptureSettings.setRememberLoginDataEnabled(isChecked);
                    // Turning the switch on stores the setting and opens the consent dialog; the
                    // runnable re-reads CaptureSettings when AppFlow runs it, so the switch
                    // follows whatever value is stored by then. Turning it off only stores the
                    // setting.
                    if (isChecked) {
                        Runnable updateSettingsRunnable = new Runnable() {
                            @Override
                            public void run() {
                                rememberLoginDataSwitch.setChecked(CaptureSettings.isRememberLoginDataEnabled());
                                rememberLoginDataSwitch.setActivated(CaptureSettings.isRememberLoginDataEnabled());
                            }
                        };
                        AppFlow.getInstance().showConsentDialog(updateSettingsRunnable);
                    }
                }
            });
        }
        else{
            rememberLoginDataLayout.setVisibility(View.GONE);
        }

        if (DSConfigurationUtils.isLockScreenActivationByUserEnabled())
        {
            // The lock screen timeout from settings is converted to text and inserted into the
            // hint's format string.
            String lockscreenTimeoutSeconds = Integer.toString(Services.getSettings().getLockScreenTimeout());
            activateLockscreenHintLabel.setText(String.format(ResourceUtils.getStringById(R.string.settings_activate_lockscreen_hint),lockscreenTimeoutSeconds));
            activateLockscreenLayout.setVisibility(View.VISIBLE);
            activateLockscreenHintLabel.setTextColor(DSConfigurationUtils.settingsEntryHintLabelTextColor());
            if (Services.getSettings().isLockScreenEnabled()) {
                activateLockscreenSwitch.setChecked(true);
                activateLockscreenSwitch.setActivated(true);
            } else {
                activateLockscreenSwitch.setChecked(false);
                activateLockscreenSwitch.setActivated(false);
            }
            activateLockscreenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Services.getSettings().setLockScreenEnabled(isChecked);
                }
            });
        }
        else {
            activateLockscreenLayout.setVisibility(View.GONE);
        }

        // When enabled, the row, its title and its hint all open the reset password screen;
        // otherwise the row is hidden.
        if (DSConfigurationUtils.isSettingsResetPasswordEnabled()) {
            View.OnClickListener resetClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppFlow.getInstance().showResetPasswordScreen();
                }
            };
            resetPasswordHintLabel.setOnClickListener(resetClickListener);
            resetPasswordTitleLabel.setOnClickListener(resetClickListener);
            resetPasswordLayout.setOnClickListener(resetClickListener);
        }else {
            resetPasswordLayout.setVisibility(View.GONE);
        }

        // Runs last, after all rows are configured; its exceptions are swallowed inside the
        // method.
        initAboutSection(layout);

        return layout;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Clearing the gate stops the capturing hint switch from writing to ScreenManager while
        // the screen is not resumed.
        capturingSwitchActive = false;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        String resource = ResourceUtils.getStringById(R.string.title_settings);
        ToolbarStyler.getInstance().setTitle(resource);

        // Notifies MainActivity that settings are showing; under any other activity only an error
        // is logged.
        if(UiRegistry.getInstance().getActivity() instanceof MainActivity) {
            ((MainActivity) UiRegistry.getInstance().getActivity()).onSettingsScreenShown();
        } else {
            logger.error("current activity should be MainActivity");
        }

        // The gate is opened before syncing, so if setChecked changes the switch state the
        // listener writes back the value just read from ScreenManager, leaving it unchanged.
        capturingSwitchActive = true;
        if(ScreenManager.getInstance().isShowTutorialsEnabled()) {
            capturingHintSwitch.setChecked(true);
            capturingHintSwitch.setActivated(true);
        } else {
            capturingHintSwitch.setChecked(false);
            capturingHintSwitch.setActivated(false);
        }
    }
}
