/*
 * Runs the registration screen: onCreateView binds the views, shows the password info dialog once,
 * formats the health insurance number as it is typed, and starts registration from the register
 * button. Registration first checks the external storage read permission. It then shows a progress
 * dialog and hands the insurance number, as the username, and both passwords to
 * AppFlow.registerUser. The outcome comes back either as a broadcast, which RegistrationReceiver
 * gets between onResume and onPause, or as the registration state in DSUserService, which
 * handleRegistrationState reads on each resume. Each of these paths ends by resetting that shared
 * registration state.
 */
package de.dalnotra.smartcapture.ui;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import de.valvono.AppContext;
import de.valvono.DSConfigurationUtils;
import de.valvono.listeners.Callback;
import de.valvono.permission.PermissionCallback;
import de.valvono.permission.PermissionManager;
import de.valvono.base.BaseFragment;
import de.valvono.controller.UiRegistry;
import de.valvono.services.DSUserService;
import de.valvono.services.ServiceEvent;
import de.valvono.ui.components.ContentButton;
import de.valvono.ui.components.PasswordTextField;
import de.valvono.ui.components.circularProgressViewDialog.CircularProgressDialog;
import de.valvono.utils.BroadcastUtils;
import de.valvono.utils.DialogUtils;
import de.valvono.utils.ImageUtils;
import de.valvono.utils.ResourceUtils;
import de.valvono.utils.ThreadUtils;
import de.dalnotra.smartcapture.navigation.AppFlow;

import java.util.ArrayList;

/**
 * The controller class for the register screen.
 */
public class RegisterFragment extends BaseFragment {
    /**
     * Created with the fragment and reused for each register and unregister pair in onResume and
     * onPause.
     */
    private RegistrationReceiver registrationReceiver = new RegistrationReceiver();
    private ImageView logoImageView;
    private EditText healthInsuranceEditText;
    private PasswordTextField passwordField;
    private PasswordTextField passwordRepeatField;
    private ContentButton registerButton;
    private ImageButton passwordInfoButton;
    private ImageButton healthInsuranceInfoButton;
    private ImageButton healthInsuranceErrorButton;
    private ImageButton passwordErrorButton;
    private ImageButton passwordRepeatErrorButton;
    private View topBorder;
    private View middleBorderOne;
    private View middleBorderTwo;
    private View bottomBorder;

    // region extraction of digits from a String for the health insurance textfield.

    private ArrayList extractDigits(String letters) {
        ArrayList numbers = new ArrayList();
        for (int idx = 0; idx < letters.length(); idx++) {
            String newChar = new String(new char[]{letters.charAt(idx)});
            if (newChar.matches("\\d")) {
                numbers.add(newChar);
            }
        }
        return numbers;
    }

    // endregion

    /**
     * Shows appropriate error messages depending on scenario. For each validation error the corresponding textfield
     * is reset and an error marker is shown beside it.
     * Specific messages are only created for REGISTRATION_ERROR_VALIDATOR_* and REGISTRATION_ERROR_SERVER_OFFLINE, in all others, a generic error message is created.
     */
    private void showRegistrationErrors() {
        // Hides the progress dialog that was opened when registration started.
        CircularProgressDialog.hide();

        ArrayList<DSUserService.RegistrationError> registrationErrors = DSUserService.getRegistrationErrors();
        String errorMsg = "";

        // A server-offline error alone decides the message: no field is reset and no marker is
        // shown, even when validator errors are present too.
        if (registrationErrors.contains(DSUserService.RegistrationError.REGISTRATION_ERROR_SERVER_OFFLINE)) {
            errorMsg = ResourceUtils.getStringById(com.iuk.software.capture.R.string.register_error_offline_text);
        } else {
            // The custom-invalid username error takes precedence over the empty and invalid ones,
            // so at most one username message is added.
            if (registrationErrors.contains(DSUserService.RegistrationError.REGISTRATION_ERROR_VALIDATOR_USERNAME_CUSTOM_INVALID)) {
                healthInsuranceErrorButton.setVisibility(View.VISIBLE);
                healthInsuranceEditText.setText("");
                errorMsg = ResourceUtils.getStringById(com.iuk.software.capture.R.string.register_error_username_custom_invalid);
            } else if (registrationErrors.contains(DSUserService.RegistrationError.REGISTRATION_ERROR_VALIDATOR_USERNAME_EMPTY) ||
                    registrationErrors.contains(DSUserService.RegistrationError.REGISTRATION_ERROR_VALIDATOR_USERNAME_INVALID)) {
                healthInsuranceErrorButton.setVisibility(View.VISIBLE);
                healthInsuranceEditText.setText("");
                errorMsg = ResourceUtils.getStringById(com.iuk.software.capture.R.string.register_error_username_invalid);
            }

            if (registrationErrors.contains(DSUserService.RegistrationError.REGISTRATION_ERROR_VALIDATOR_PASSWORD_EMPTY) ||
                    registrationErrors.contains(DSUserService.RegistrationError.REGISTRATION_ERROR_VALIDATOR_PASSWORD_INVALID) ||
                    registrationErrors.contains(DSUserService.RegistrationError.REGISTRATION_ERROR_VALIDATOR_PASSWORD_TOO_SHORT)) {
                passwordErrorButton.setVisibility(View.VISIBLE);
                passwordField.setText("");
                // Messages are joined by newlines. For example, a too-short password plus a
                // mismatch gives two lines, with the password message first.
                if (!errorMsg.isEmpty()) {
                    errorMsg += "\n";
                }
                errorMsg += ResourceUtils.getStringById(com.iuk.software.capture.R.string.register_error_password_invalid);
            }
            if (registrationErrors.contains(DSUserService.RegistrationError.REGISTRATION_ERROR_VALIDATOR_PASSWORD_DOES_NOT_MATCH)) {
                passwordRepeatErrorButton.setVisibility(View.VISIBLE);
                passwordRepeatField.setText("");
                if (!errorMsg.isEmpty()) {
                    errorMsg += "\n";
                }
                errorMsg += ResourceUtils.getStringById(com.iuk.software.capture.R.string.register_error_password_does_not_match);
            }
        }
        // Errors without a specific text, and an empty error list, fall back to the generic
        // message.
        if (errorMsg.isEmpty()) {
            errorMsg = ResourceUtils.getStringById(com.iuk.software.capture.R.string.register_error_text);
        }
        DialogUtils.showStyledDialog(ResourceUtils.getStringById(com.iuk.software.capture.R.string.register_error_title),
                errorMsg,
                ResourceUtils.getStringById(com.iuk.software.capture.R.string.register_validation_error_button_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, null, null, null, null);
    }

    /**
     * Resets the state before dismissing the progress dialog and logging in automatically.
     */
    private void onRegistrationSuccess() {
        DSUserService.resetRegistrationState();
        CircularProgressDialog.dismiss();
        AppFlow.getInstance().loginAutomatically();
    }

    /**
     * Used when a resume finds the registration not initialized.
     */
    private void clearFields() {
        healthInsuranceEditText.setText("");
        passwordField.setText("");
        passwordRepeatField.setText("");
    }

    // region View related setup of listeners and field values
    private void registerReceiver() {
        // Listens only for the success and error events of the user service.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ServiceEvent.USER_SERVICE_ON_REGISTRATION_SUCCESS.toString());
        intentFilter.addAction(ServiceEvent.USER_SERVICE_ON_REGISTRATION_ERROR.toString());
        BroadcastUtils.register(registrationReceiver, intentFilter);
    }

    private void unregisterReceiver() {
        BroadcastUtils.unregister(registrationReceiver);
    }

    private void requestPermissionAndRegister() {
        PermissionManager permissionManager = PermissionManager.getInstance();
        permissionManager.checkPermissions(new PermissionCallback() {
            @Override
            public String getMessage() {
                return ResourceUtils.getStringById(com.iuk.software.capture.R.string.external_storage_permission_request_message);
            }

            @Override
            public void onPermissionsGranted(String[] permissions, int[] grantResults) {
                // A grant takes the same path as the case where no permission was needed.
                onPermissionsNotNeeded();
            }

            @Override
            public void onPermissionsNotNeeded() {
                // The work is posted to the main thread because it touches views and dialogs.
                ThreadUtils.runOnMainThread(new Callback() {
                    @Override
                    public void execute() {
                        CircularProgressDialog.show(ResourceUtils.getStringById(com.iuk.software.capture.R.string.title_loading_spinner), ResourceUtils.getStringById(com.iuk.software.capture.R.string.register_in_progress));

                        // INVISIBLE rather than GONE hides old error markers but keeps their
                        // space, so the form does not shift.
                        healthInsuranceErrorButton.setVisibility(View.INVISIBLE);
                        passwordErrorButton.setVisibility(View.INVISIBLE);
                        passwordRepeatErrorButton.setVisibility(View.INVISIBLE);
                        // The insurance number is passed both as the first and as the last
                        // argument.
                        AppFlow.getInstance().registerUser(healthInsuranceEditText.getText().toString(), passwordField.getText().toString(), passwordRepeatField.getText().toString(), healthInsuranceEditText.getText().toString());
                    }
                });
            }

            @Override
            public void onPermissionsDenied(String[] permissions, int[] grantResults) {
                // On denial only a neutral dialog is shown, and registration does not start.
                DialogUtils.createNeutralDialog(ResourceUtils.getStringById(com.iuk.software.capture.R.string.external_storage_permission_denied_message), ResourceUtils.getStringById(com.iuk.software.capture.R.string.action_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }

            @Override
            public int getRequestCode() {
                return 7;
            }

            @Override
            public String[] getPermissions() {
                return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
            }

            @Override
            public Activity getActivity() {
                return UiRegistry.getInstance().getActivity();
            }
        });
    }


    /**
     * Only three states act. A success or error state is handled the same way as its broadcast,
     * and NOT_INITIALIZED clears the fields. Any other state, such as EDITING_STARTED set by the
     * focus listener, keeps what was typed.
     */
    private void handleRegistrationState() {
        DSUserService.RegistrationProcessState state = DSUserService.getRegistrationProcessState();
        switch (state) {
            case REGISTRATION_SUCCESS:
                onRegistrationSuccess();
                break;
            case REGISTRATION_ERROR:
                showRegistrationErrors();
                break;
            case NOT_INITIALIZED:
                clearFields();
                break;
        }
        // reset whole state after checking state
        DSUserService.resetRegistrationState();
    }
    // endregion

    // region receiver for registration process

    /**
     * receives the registration success and error broadcasts
     */
    private class RegistrationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            appLogger.debug("received broadcast with intent action = " + intent.getAction());
            if (ServiceEvent.USER_SERVICE_ON_REGISTRATION_SUCCESS.toString().equals(intent.getAction())) {
                onRegistrationSuccess();
            } else if (ServiceEvent.USER_SERVICE_ON_REGISTRATION_ERROR.toString().equals(intent.getAction())) {
                showRegistrationErrors();
            }
            // The reset runs after either event, and also for an action that matched neither.
            DSUserService.resetRegistrationState();
        }
        // endregion
    }

    // region Android lifecycle

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        // Resetting here keeps a result left from an earlier registration from being acted on at
        // the first resume.
        DSUserService.resetRegistrationState();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(com.iuk.software.capture.R.layout.fragment_register, container, false);

        logoImageView = (ImageView) view.findViewById(com.iuk.software.capture.R.id.logo_image_view);
        healthInsuranceEditText = (EditText) view.findViewById(com.iuk.software.capture.R.id.healthInsuranceNumber);
        passwordField = (PasswordTextField) view.findViewById(com.iuk.software.capture.R.id.password_edit_text);
        passwordRepeatField = (PasswordTextField) view.findViewById(com.iuk.software.capture.R.id.password_repeat_edit_text);
        registerButton = (ContentButton) view.findViewById(com.iuk.software.capture.R.id.register_button);
        passwordInfoButton = (ImageButton) view.findViewById(com.iuk.software.capture.R.id.password_info_button);
        passwordErrorButton = (ImageButton) view.findViewById(com.iuk.software.capture.R.id.password_error_button);
        healthInsuranceInfoButton = (ImageButton) view.findViewById(com.iuk.software.capture.R.id.healthInsurance_info_button);
        healthInsuranceErrorButton = (ImageButton) view.findViewById(com.iuk.software.capture.R.id.healthInsurance_error_button);
        passwordRepeatErrorButton = (ImageButton) view.findViewById(com.iuk.software.capture.R.id.password_repeat_error_button);
        topBorder = view.findViewById(com.iuk.software.capture.R.id.top_border);
        middleBorderOne = view.findViewById(com.iuk.software.capture.R.id.middle1_border);
        middleBorderTwo = view.findViewById(com.iuk.software.capture.R.id.middle2_border);
        bottomBorder = view.findViewById(com.iuk.software.capture.R.id.bottom_border);

        passwordInfoButton.setOnClickListener(new View.OnClickListener() {
            // Looked up once when the listener is created and reused by each click.
            final InputMethodManager inputMethodManager = (InputMethodManager) AppContext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            @Override
            public void onClick(View v) {
                appLogger.info("starting login from login button pressed");
                DialogUtils.showStyledDialog(ResourceUtils.getStringById(com.iuk.software.capture.R.string.register_info_password_title),
                        ResourceUtils.getStringById(com.iuk.software.capture.R.string.register_info_password_text),
                        ResourceUtils.getStringById(com.iuk.software.capture.R.string.action_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                inputMethodManager.hideSoftInputFromWindow(healthInsuranceEditText.getWindowToken(), 0);
                                // Closing the dialog hides the keyboard and then toggles it with
                                // SHOW_FORCED, which brings the keyboard back.
                                inputMethodManager.toggleSoftInputFromWindow(healthInsuranceEditText.getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                            }
                        }, null, null, null, null);
                // The keyboard is hidden while the dialog is open.
                inputMethodManager.hideSoftInputFromWindow(healthInsuranceEditText.getWindowToken(), 0);
            }
        });
        // Simulates a click right away, so the password info dialog appears whenever this view is
        // created.
        passwordInfoButton.callOnClick();
        healthInsuranceInfoButton.setOnClickListener(new View.OnClickListener() {
            final InputMethodManager inputMethodManager = (InputMethodManager) AppContext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            @Override
            public void onClick(View v) {
                appLogger.info("starting login from login button pressed");
                DialogUtils.showStyledDialog(ResourceUtils.getStringById(com.iuk.software.capture.R.string.register_info_username_title),
                        ResourceUtils.getStringById(com.iuk.software.capture.R.string.register_info_health_insurance_text),
                        ResourceUtils.getStringById(com.iuk.software.capture.R.string.action_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                inputMethodManager.hideSoftInputFromWindow(healthInsuranceEditText.getWindowToken(), 0);
                                inputMethodManager.toggleSoftInputFromWindow(healthInsuranceEditText.getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                            }
                        }, null, null, null, null);
                inputMethodManager.hideSoftInputFromWindow(healthInsuranceEditText.getWindowToken(), 0);
            }
        });

        // any focus change in the textfields marks the registration as 'editing started'
        View.OnFocusChangeListener editingStartedListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Every focus change, gained or lost, sets EDITING_STARTED, so a later resume
                // keeps the fields instead of clearing them.
                DSUserService.setRegistrationProcessState(DSUserService.RegistrationProcessState.EDITING_STARTED);
            }
        };
        healthInsuranceEditText.setOnFocusChangeListener(editingStartedListener);
        passwordField.setOnFocusChangeListener(editingStartedListener);
        passwordRepeatField.setOnFocusChangeListener(editingStartedListener);

        // health insurance textfield layout should show in number format.
        healthInsuranceEditText.addTextChangedListener(new TextWatcher() {
            final char separator = '-';
            String previousText = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!previousText.equals(s.toString())) {

                    // only format text if content is not already saved in 'previousText'field, which means that content was just changed.
                    String allStrings = s.toString();

                    StringBuilder builder = new StringBuilder();

                    // extract all digits to ensure a formatted string
                    ArrayList digits = extractDigits(allStrings);
                    int digitCount = digits.size();

                    for (int idx = 0; idx < digits.size(); idx++) {
                        builder.append(digits.get(idx));
                        // after a length of exactly 2 and at least 3 numbers available (prevents invisible sign from being seen in textbox), a '-' follows as separator.
                        // after a length of exactly 10 and at least 10 numbers available (prevents invisible sign from being seen in textbox), a '-' follows as separator.
                        int newLength = builder.toString().length();
                        // Example: 3 digits give '12-3'. The 10 digits '1234567890' give
                        // '12-3456789-0', with the second dash after the ninth digit at length 10.
                        // 9 digits end at '12-3456789' with no trailing dash.
                        if ((newLength == 2 && digitCount > 2) || (newLength == 10 && digitCount > 9)) {
                            builder.append(separator);
                        }
                    }

                    // prevent cyclic looping by remembering current state and updating element if changed
                    String updatedString = builder.toString();
                    previousText = updatedString;


                    // update element and move cursor to the end
                    healthInsuranceEditText.setText(updatedString);
                    // The cursor always jumps to the end, even after an edit in the middle.
                    healthInsuranceEditText.setSelection(updatedString.length());
                }
            }
        });
        // restrict input to 13 characters including the separators '-'
        InputFilter[] inputFilterArray = new InputFilter[1];
        // 13 characters hold at most 11 digits: two, a dash, seven, a dash, two.
        inputFilterArray[0] = new InputFilter.LengthFilter(13);
        healthInsuranceEditText.setFilters(inputFilterArray);

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden through the logo view before the permission check starts.
                ImageUtils.hideKeyboardFromView(logoImageView, UiRegistry.getInstance().getActivity());
                requestPermissionAndRegister();
            }
        });

        // All four divider lines use the horizontal-line color of the login configuration.
        int lineColor = DSConfigurationUtils.loginHorizontalLine();
        topBorder.setBackgroundColor(lineColor);
        middleBorderOne.setBackgroundColor(lineColor);
        middleBorderTwo.setBackgroundColor(lineColor);
        bottomBorder.setBackgroundColor(lineColor);


        final int loginInputTextColor = DSConfigurationUtils.loginInputText();
        healthInsuranceEditText.setTextColor(loginInputTextColor);
        passwordField.setTextColor(loginInputTextColor);
        passwordRepeatField.setTextColor(loginInputTextColor);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Broadcasts sent while paused are not received; the next resume falls back to the stored
        // registration state.
        unregisterReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        UiRegistry.getInstance().getActivity().onFragmentResumed();
        setHasOptionsMenu(false);
        // The receiver is registered before the stored state is checked.
        registerReceiver();
        // handle registration state
        handleRegistrationState();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    // endregion
}
