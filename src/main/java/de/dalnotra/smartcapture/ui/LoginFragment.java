/*
 * Drives the login screen: onCreateView inflates the layout, binds the views through bindViews,
 * hands the logo and root views to storeMarginLayout, and then fills, wires and colors the fields
 * through setupViews. Login starts from the login button, from Enter or Done on the password
 * keyboard, or after a finished fingerprint check, and each path reads the two text fields and
 * passes them to loginWithPermission. onResume syncs the remember-login checkbox with the stored
 * setting and attaches a listener that onStop detaches again. It also installs a layout listener
 * that splits the forgot-password label onto two lines when that label and the login button do not
 * fit side by side. Which fields are prefilled or cleared depends on the managed-login mode,
 * fingerprint availability and the remember-password configuration.
 */
package de.dalnotra.smartcapture.ui;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.valvono.DSConfigurationUtils;
import de.valvono.controller.UiRegistry;
import de.valvono.services.DSUserService;
import de.valvono.ui.components.ContentButton;
import de.valvono.utils.ResourceUtils;
import de.dalnotra.smartcapture.navigation.AppFlow;
import de.dalnotra.smartcapture.factory.ServiceLocator;
import de.dalnotra.smartcapture.settings.LoginMode;
import de.dalnotra.smartcapture.settings.CaptureSettings;

/**
 * The controller class for the login screen.
 */
public class LoginFragment extends FingerprintLoginFragment {

    /**
     * Protected, so subclasses can reach it; like the other views it is set by bindViews.
     */
    protected TextInputEditText usernameEditText;
    private ImageView logoImageView;
    private ContentButton loginButton;
    private TextView forgotPasswordButton;
    private TextView registerButton;
    private CheckBox rememberLoginCheckBox;
    private View rootView;
    private View loginButtonLayout;
    /**
     * Holds the listener last attached by adjustForgotPasswordLayout, so the next call can remove
     * it before adding a fresh one; it is null until the first call.
     */
    private ViewTreeObserver.OnGlobalLayoutListener forgotPasswordLayoutListener;

    /**
     * If the forgot password button does not fit next to the login button, its text is split into two lines
     * at the whitespace closest to the middle and both buttons get an increased height.
     */
    private void adjustForgotPasswordLayout() {
        // Nothing happens when forgot-password is disabled, since setupListeners then hides the
        // button, or when the button row is not a RelativeLayout, since the height change below
        // works on RelativeLayout params.
        if (DSConfigurationUtils.isPasswordForgotEnabled() && loginButtonLayout instanceof RelativeLayout) {
            final RelativeLayout relativeLayoutButtons = (RelativeLayout) loginButtonLayout;
            // The listener is removed after a split or when the next resume adds a new one, so
            // while both buttons fit it runs on every layout pass of this layout. setText and the
            // height change below cause another pass.
            relativeLayoutButtons.getViewTreeObserver().removeOnGlobalLayoutListener(forgotPasswordLayoutListener);
            forgotPasswordLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // A safety margin of 10 pixels added to the two measured widths.
                    final int buffer = 10;
                    final String newLineSign = "<br/>";
                    final float heightAdjustFactorAfterBreak = 1.3f;
                    final String regexForWhiteSpace = "\\s";

                    int buttonWidths = loginButton.getPaddingLeft() + loginButton.getPaddingRight() + forgotPasswordButton.getPaddingRight() + forgotPasswordButton.getPaddingLeft();
                    int minAvailableSpace = forgotPasswordButton.getMeasuredWidth() + loginButton.getMeasuredWidth() + buffer;
                    // Example: paddings of 16 on each side of both buttons give 64, and measured
                    // widths of 200 and 150 plus the buffer give 360, so a row narrower than 424
                    // pixels gets the split.
                    boolean needLineBreak = relativeLayoutButtons.getMeasuredWidth() < buttonWidths + minAvailableSpace;

                    if (needLineBreak) {
                        // Html.fromHtml renders the <br/> of an earlier split as a newline, so
                        // turning newlines back into spaces lets a label that was already split be
                        // split again from its one-line form.
                        String oneLineText = forgotPasswordButton.getText().toString().replaceAll("\n", " ");
                        // Starting the best distance at length - 1 means a whitespace at index 0,
                        // whose distance equals the length, is never picked.
                        int idealMinDeltaFromHalf = oneLineText.length() - 1;
                        // Stays at the length when the text has no whitespace that can be picked.
                        int bestIdxForSplitWhiteSpace = oneLineText.length();
                        for (int idx = 0; idx < oneLineText.length(); idx++) {
                            String newChar = new String(new char[]{oneLineText.charAt(idx)});
                            // This is twice the distance from the middle, kept as an integer. For
                            // 'Forgot password?' (16 characters) the space at index 6 gives |12 -
                            // 16| = 4, so the split gives 'Forgot' and 'password?'.
                            int deltaFromHalf = Math.abs(idx * 2 - oneLineText.length());
                            // Because of <=, the later whitespace wins on a tie.
                            boolean isDeltaFromHalfSmaller = deltaFromHalf <= idealMinDeltaFromHalf;
                            boolean isWhiteSpace = newChar.matches(regexForWhiteSpace);
                            if (isDeltaFromHalfSmaller && isWhiteSpace) {
                                idealMinDeltaFromHalf = deltaFromHalf;
                                bestIdxForSplitWhiteSpace = idx;
                            }
                        }
                        // The whitespace at the split index is left out; a text without one keeps
                        // all its characters. The break is written as HTML so that Html.fromHtml
                        // turns it into a real line break.
                        String firstLine = oneLineText.substring(0, bestIdxForSplitWhiteSpace) + newLineSign;
                        String secondLine = oneLineText.substring(Math.min(bestIdxForSplitWhiteSpace + 1, oneLineText.length()));
                        forgotPasswordButton.setText(Html.fromHtml(firstLine + secondLine));

                        // Example: a button_height of 48 pixels becomes (int) 62.4 = 62, which is
                        // used for both buttons.
                        int buttonHeight = (int) (ResourceUtils.getDimension(com.iuk.software.capture.R.dimen.button_height) * heightAdjustFactorAfterBreak);
                        if (forgotPasswordButton.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                            RelativeLayout.LayoutParams paramsForgot =
                                    (RelativeLayout.LayoutParams) forgotPasswordButton.getLayoutParams();
                            RelativeLayout.LayoutParams paramsLogin =
                                    (RelativeLayout.LayoutParams) loginButton.getLayoutParams();
                            paramsForgot.height = buttonHeight;
                            paramsLogin.height = buttonHeight;
                        }
                        // The listener removes itself here, so the label is split at most once per
                        // attachment.
                        relativeLayoutButtons.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // Requests a redraw of the whole login view for the new text and heights.
                        rootView.invalidate();
                    }
                }
            };
            relativeLayoutButtons.getViewTreeObserver().addOnGlobalLayoutListener(forgotPasswordLayoutListener);
        }
    }

    // region View related setup of listeners and field values
    private void setupViews() {
        // Credentials are restored first; then click and keyboard listeners are attached and
        // colors applied. All of these steps rely on bindViews having run.
        restoreLoginStates();
        setupListeners();
        setupEditorListener();
        applyStyles();
    }

    private void setupListeners() {
        // When a feature is off, its button is removed from the layout with GONE instead of
        // getting a listener.
        if (DSConfigurationUtils.isPasswordForgotEnabled()) {
            forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appLogger.info("showing password forgot");
                    AppFlow.getInstance().showPasswordForgot();
                }
            });
        } else {
            forgotPasswordButton.setVisibility(View.GONE);
        }

        if (DSConfigurationUtils.isRegistrationEnabled()) {
            registerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appLogger.info("showing registration");
                    AppFlow.getInstance().showRegistration();
                }
            });
        } else {
            registerButton.setVisibility(View.GONE);
        }
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appLogger.info("starting login from login button pressed");
                login();
            }
        });
    }

    private void setupEditorListener() {
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A hardware Enter key, which arrives with a KeyEvent, and the Done action of the
                // soft keyboard, whose event may be null, both start login.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                        (actionId == EditorInfo.IME_ACTION_DONE)) {
                    appLogger.info("starting login from login view after keyboard Enter");
                    login();
                }
                // Returning false leaves the action unconsumed, so the default handling still
                // runs.
                return false;
            }
        });
    }

    /**
     * This must run before storeMarginLayout and setupViews, which use these fields.
     * passwordEditText and fingerprintButton are inherited fields.
     */
    protected void bindViews(View view) {
        // rootView is used later for the background color and for the redraw after a label split.
        rootView = view;
        logoImageView = (ImageView) view.findViewById(com.iuk.software.capture.R.id.logo_image_view);
        usernameEditText = (TextInputEditText) view.findViewById(com.iuk.software.capture.R.id.username_edit_text);
        passwordEditText = (TextInputEditText) view.findViewById(com.iuk.software.capture.R.id.password_edit_text);

        forgotPasswordButton = (TextView) view.findViewById(com.iuk.software.capture.R.id.forgot_password_button);
        loginButton = (ContentButton) view.findViewById(com.iuk.software.capture.R.id.login_button);
        registerButton = (TextView) view.findViewById(com.iuk.software.capture.R.id.register_button);
        fingerprintButton = (ImageButton) view.findViewById(com.iuk.software.capture.R.id.finger_print_image_button);
        rememberLoginCheckBox = (CheckBox) view.findViewById(com.iuk.software.capture.R.id.remember_login_data_checkbox);
        // Kept as a plain View; adjustForgotPasswordLayout checks whether it is a RelativeLayout
        // before using it.
        loginButtonLayout = view.findViewById(com.iuk.software.capture.R.id.loginButtonLayout);
    }
    // endregion

    // region Restore login states
    protected void loadSavedCredentials(boolean loadLocalPassword) {
        // The username is always restored; the password only when the caller asks for it.
        usernameEditText.setText(DSUserService.getLatestUserName());

        if (loadLocalPassword) {
            passwordEditText.setText(DSUserService.getLatestPassword());
        }
    }

    protected void restoreLoginStates() {
        // Managed login takes precedence. Without it, fields are prefilled only when fingerprint
        // login is available; otherwise they stay as inflated.
        if (LoginMode.isManagedLogin()) {
            // take username and password from the provided credentials
            usernameEditText.setText(ServiceLocator.getCredentials().getUserName());
            passwordEditText.setText(ServiceLocator.getCredentials().getPassword());
        } else if (isFingerprintAvailable()) {
            // restore username and eventually password with stored data.
            loadSavedCredentials(DSConfigurationUtils.isLoginRememberUserDataPasswordEnabled());
        }
    }
    // endregion

    protected void login() {
        // Reads both fields at the moment of the call, so it sends whatever the user, a restore or
        // a fingerprint prefill last put there.
        loginWithPermission(usernameEditText.getText().toString(), passwordEditText.getText().toString(), false);
    }

    protected void applyStyles() {
        {
            rootView.setBackgroundColor(DSConfigurationUtils.commonViewBackgroundColor());
            ////////////////////
            // labels
            ////////////////////

            final int loginInputTextColor = DSConfigurationUtils.loginInputText();
            usernameEditText.setTextColor(loginInputTextColor);
            usernameEditText.setSingleLine(true);
            passwordEditText.setTextColor(loginInputTextColor);

            forgotPasswordButton.setTextColor(DSConfigurationUtils.mainColor());
            // OR-ing the flag keeps the paint flags the view already has and only adds
            // underlining.
            forgotPasswordButton.setPaintFlags(forgotPasswordButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            registerButton.setTextColor(DSConfigurationUtils.mainColor());
            registerButton.setPaintFlags(registerButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            rememberLoginCheckBox.setTextColor(DSConfigurationUtils.loginRememberUserDataLabel());

            ////////////////////
            // login button
            ////////////////////
            final int loginButtonTextColor = DSConfigurationUtils.loginButtonText();
            final int loginButtonBackgroundColor = DSConfigurationUtils.loginButtonBackground();
            final int loginButtonBorderColor = DSConfigurationUtils.loginButtonBorder();

            loginButton.setupColorForButton(loginButtonTextColor, loginButtonBackgroundColor, loginButtonBorderColor);
        }
    }

    /**
     * Cleans only username and password UI view representation, does not remove stored login details like token or stored username or password.
     */
    @Override
    protected void onLoginReset() {

        // if fingerprint is used, remove textfield content for username, depending whether password is used also clear this textfield.
        // if fingerprint is not used, clear all textfields.
        if (!isFingerprintAvailable()) {
            // The null checks let a reset arrive before bindViews has set the views. With
            // fingerprint available and remember-password enabled, nothing is cleared.
            if (null != usernameEditText) {
                usernameEditText.getText().clear();
            }
            if (null != passwordEditText) {
                passwordEditText.getText().clear();
            }
        } else {
            if (!DSConfigurationUtils.isLoginRememberUserDataPasswordEnabled()) {
                if (null != passwordEditText) {
                    passwordEditText.getText().clear();
                }
            }
        }
    }

    @Override
    protected void onFingerprintDone() {
        // Loads the stored password whatever the remember-password setting is, then logs in with
        // the loaded values.
        loadSavedCredentials(true);
        login();
    }

    // region Android lifecycle + checkbox remember login
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.iuk.software.capture.R.layout.fragment_login, container, false);
        // bindViews must run first, because storeMarginLayout needs logoImageView and setupViews
        // needs all the views.
        bindViews(view);

        int landscapeBottomMargin = 30;
        int landscapeTopMargin = 30;
        // The Point carries the bottom margin as x and the top margin as y, both 30 here. The
        // activity root view is looked up through getActivity, so the fragment must already be
        // attached.
        storeMarginLayout(getActivity().findViewById(com.iuk.software.capture.R.id.activity_root_view), view, logoImageView, new Point(landscapeBottomMargin, landscapeTopMargin));

        setupViews();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        UiRegistry.getInstance().getActivity().onFragmentResumed();

        if (null != rememberLoginCheckBox) {
            if (!DSConfigurationUtils.isLoginRememberUserDataEnabled()) {
                rememberLoginCheckBox.setVisibility(View.GONE);
            } else {
                // The checked state is restored before the listener is attached, so this restore
                // neither writes the setting back nor opens the consent dialog.
                rememberLoginCheckBox.setChecked(CaptureSettings.isRememberLoginDataEnabled());
                rememberLoginCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        // The setting is stored before the consent dialog is shown.
                        CaptureSettings.setRememberLoginDataEnabled(checked);

                        // show dialog when checkbox is checked, otherwise we do not want it to be active.
                        if (checked) {
                            Runnable onSuccessPlusInteractedRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // When the consent flow calls back, the box takes whatever
                                    // setting is stored at that point; if that setting is off, the
                                    // fields are reset as well.
                                    rememberLoginCheckBox.setChecked(CaptureSettings.isRememberLoginDataEnabled());
                                    if (!CaptureSettings.isRememberLoginDataEnabled()) {
                                        onLoginReset();
                                    }
                                }
                            };
                            AppFlow.getInstance().showConsentDialog(onSuccessPlusInteractedRunnable);
                        } else {
                            // when unchecked, the login textfields are cleared.
                            if (!CaptureSettings.isRememberLoginDataEnabled()) {
                                onLoginReset();
                            }
                        }
                    }
                });
            }
        }

        // if fingerprint available, we still use username, not password.
        if (isFingerprintAvailable() && !DSConfigurationUtils.isLoginRememberUserDataPasswordEnabled()) {
            // Outside managed login, restoreLoginStates filled only the username in this case, so
            // focus goes to the empty password field.
            passwordEditText.requestFocus();
        }

        // when there is not enough space for the login button and the password forgot button,
        // then split the password forgot text into two lines
        adjustForgotPasswordLayout();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (null != rememberLoginCheckBox) {
            // Detaching the listener means the setChecked in the next onResume runs without it.
            rememberLoginCheckBox.setOnCheckedChangeListener(null);
        }
    }

    // endregion

}
