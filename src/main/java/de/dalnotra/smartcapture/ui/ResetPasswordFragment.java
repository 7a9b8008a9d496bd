/*
 * Lets the signed-in user change their password: three masked fields are read when the save button
 * is pressed and handed to AppFlow, and a progress dialog stays up until a result broadcast
 * arrives. The nested receiver is the only place results are handled; it closes the progress
 * dialog, marks and empties the rejected fields, and shows one dialog with the outcome text. The
 * receiver is registered in onResume and removed in onPause, which also empties all three fields.
 * A separate info button opens a dialog describing the password rules.
 */
package de.dalnotra.smartcapture.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import com.iuk.software.capture.R;

import de.valvono.AppContext;
import de.valvono.DSConfigurationUtils;
import de.valvono.base.BaseFragment;
import de.valvono.controller.UiRegistry;
import de.valvono.services.DSUserService;
import de.valvono.services.ServiceEvent;
import de.valvono.ui.components.ContentButton;
import de.valvono.ui.components.PasswordTextField;
import de.valvono.ui.components.circularProgressViewDialog.CircularProgressDialog;
import de.valvono.utils.BroadcastUtils;
import de.valvono.utils.DialogUtils;
import de.valvono.utils.ResourceUtils;
import de.valvono.utils.ToolbarStyler;
import de.dalnotra.smartcapture.navigation.AppFlow;

import java.util.ArrayList;

public class ResetPasswordFragment extends BaseFragment
{

    /**
     * The error handler empties only the field whose input was rejected, so the user keeps any
     * entries that passed.
     */
    private PasswordTextField oldPasswordField;
    private PasswordTextField newPasswordField;
    private PasswordTextField repeatPasswordField;
    private ContentButton savePasswordButton;
    private ImageButton passwordInfoButton;
    /**
     * Every save click hides all three error markers; the receiver then shows only those that
     * match the reported password errors.
     */
    private ImageButton passwordErrorButton;
    private ImageButton oldPasswordErrorButton;
    private ImageButton repeatPasswordErrorButton;

    /**
     * Separator lines tinted in onCreateView with the configured login line colour.
     */
    private View topBorder,
            middle1Border,
            middle2Border,
            bottomBorder;

    /**
     * One instance lives as long as the fragment, so the object registered in onResume is the same
     * one unregistered in onPause.
     */
    private ResetPasswordReceiver receiver = new ResetPasswordReceiver();

    /**
     * Runs on every pause, so typed passwords are gone when the screen comes back.
     */
    private void clearFields() {
        oldPasswordField.setText("");
        newPasswordField.setText("");
        repeatPasswordField.setText("");
    }

    /**
     * Subscribes to the three reset outcomes through BroadcastUtils' local registration; onReceive
     * tells them apart by comparing action strings.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ServiceEvent.USER_SERVICE_ON_RESET_PASSWORD_ERROR .toString());
        intentFilter.addAction(ServiceEvent.USER_SERVICE_ON_RESET_PASSWORD_ERROR_OFFLINE .toString());
        intentFilter.addAction(ServiceEvent.USER_SERVICE_ON_RESET_PASSWORD_SUCCESS .toString());
        BroadcastUtils.registerLocalReceiver(receiver, intentFilter);
    }

    private void unregisterReceiver() {
        BroadcastUtils.unregisterLocalReceiver(receiver);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Declares that this fragment contributes to the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View layout = inflater.inflate(R.layout.fragment_reset_password, container, false);

        oldPasswordField = (PasswordTextField) layout.findViewById(R.id.old_password_edit_text);
        newPasswordField = (PasswordTextField) layout.findViewById(R.id.new_password_edit_text);
        repeatPasswordField = (PasswordTextField) layout.findViewById(R.id.new_password_repeat_edit_text);
        savePasswordButton = (ContentButton) layout.findViewById(R.id.save_password_button);

        passwordInfoButton = (ImageButton) layout.findViewById(R.id.password_info_button);
        passwordErrorButton = (ImageButton) layout.findViewById(R.id.password_error_button);
        oldPasswordErrorButton = (ImageButton) layout.findViewById(R.id.old_password_error_button);
        repeatPasswordErrorButton = (ImageButton) layout.findViewById(R.id.new_password_repeat_error_button);

        topBorder = layout.findViewById(R.id.top_border);
        middle1Border = layout.findViewById(R.id.middle1_border);
        middle2Border = layout.findViewById(R.id.middle2_border);
        bottomBorder = layout.findViewById(R.id.bottom_border);
        
        passwordInfoButton.setOnClickListener(new View.OnClickListener()
        {
            // Looked up once when the listener is built and shared by the button click and the
            // dialog's OK handler.
            InputMethodManager inputMethodManager = (InputMethodManager) AppContext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            @Override
            public void onClick(View v)
            {
                logger.info("starting login from login button pressed");
                String infotext = ResourceUtils.getStringById(R.string.register_info_password_text);
                // The neutral dialog is requested first and the keyboard is hidden right after,
                // using the new password field's window token.
                DialogUtils.createNeutralDialog(infotext, ResourceUtils.getStringById(R.string.action_ok), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // On OK the keyboard is hidden and then toggled with SHOW_FORCED for the
                        // same window, which brings it back for typing.
                        inputMethodManager.hideSoftInputFromWindow(newPasswordField.getWindowToken(), 0);
                        inputMethodManager.toggleSoftInputFromWindow(newPasswordField.getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                    }
                });
                inputMethodManager.hideSoftInputFromWindow(newPasswordField.getWindowToken(), 0);
            }
        });

        savePasswordButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The progress dialog stays visible until onReceive dismisses it, whichever of the
                // three outcomes arrives.
                String title = ResourceUtils.getStringById(R.string.title_loading_spinner);
                String message = ResourceUtils.getStringById(R.string.settings_on_resetting_password_text);
                CircularProgressDialog.show(title, message);
                passwordErrorButton.setVisibility(View.INVISIBLE);
                repeatPasswordErrorButton.setVisibility(View.INVISIBLE);
                oldPasswordErrorButton.setVisibility(View.INVISIBLE);
                String oldPassword = oldPasswordField.getText().toString();
                String newPassword = newPasswordField.getText().toString();
                String repeatPassword = repeatPasswordField.getText().toString();
                // Arguments are passed in the order new, repeat, old, which differs from the order
                // in which the fields were read.
                AppFlow.getInstance().requestPasswordReset(newPassword, repeatPassword, oldPassword);
            }
        });

        // The same local variable is reused: first the border line colour, then the input text
        // colour.
        int color = DSConfigurationUtils.loginHorizontalLine();
        topBorder.setBackgroundColor(color);
        middle1Border.setBackgroundColor(color);
        middle2Border.setBackgroundColor(color);
        bottomBorder.setBackgroundColor(color);

        color = DSConfigurationUtils.loginInputText();
        oldPasswordField.setTextColor(color);
        newPasswordField.setTextColor(color);
        repeatPasswordField.setTextColor(color);

        return layout;
    }


    @Override
    public void onPause()
    {
        super.onPause();
        // Clearing happens before unregistering, so the fields are empty even if a result arrives
        // afterwards.
        clearFields();
        unregisterReceiver();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Notifies MainActivity that this screen is showing; under any other activity only an
        // error is logged and the rest of onResume still runs.
        if(UiRegistry.getInstance().getActivity() instanceof MainActivity) {
            ((MainActivity) UiRegistry.getInstance().getActivity()).onResetPasswordScreenShown();
        } else {
            logger.error("current activity should be MainActivity");
        }

        UiRegistry.getInstance().getActivity().refreshActionBar();
        ToolbarStyler.getInstance().setTitle(ResourceUtils.getStringById(R.string.navigation_title_resetPassword));

        // Registration comes last and is undone in onPause, so outcomes broadcast while the screen
        // is paused are not handled here.
        registerReceiver();
    }

    /**
     * Turns each result broadcast into error markers and one dialog; it relies on the filter in
     * registerReceiver to deliver only the three reset actions.
     */
    private class ResetPasswordReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            logger.debug("received broadcast with intent action = " + intent.getAction());
            String title = ResourceUtils.getStringById(R.string.navigation_title_resetPassword);
            // Starts empty so the error branch can check whether a line is already present before
            // adding a newline.
            String message = "";
            String buttonText = ResourceUtils.getStringById(R.string.reset_password_alert_ok);
            // This no-op listener is kept for the error and offline dialogs, so they only close;
            // only the success branch replaces it.
            DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            };
            // Dismissed before any branch so the spinner never stays behind the result dialog.
            CircularProgressDialog.dismiss();

            if (ServiceEvent.USER_SERVICE_ON_RESET_PASSWORD_SUCCESS.toString().equals(intent.getAction())) {
                message = ResourceUtils.getStringById(R.string.reset_password_success);
                buttonListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // After a successful change, confirming the dialog moves on to the
                        // settings screen.
                        AppFlow.getInstance().showSettingsScreen();
                    }
                };
            }
            else if (ServiceEvent.USER_SERVICE_ON_RESET_PASSWORD_ERROR.toString().equals(intent.getAction())) {
                // The error list is read from DSUserService when the broadcast arrives rather than
                // from the intent.
                ArrayList<DSUserService.PasswordError> errors = DSUserService.getPasswordErrors();
                // A wrong current password marks and empties the old password field and sets the
                // first message line.
                if (errors.contains(DSUserService.PasswordError.PASSWORD_ERROR_VALIDATOR_CURRENT_PASSWORD_INVALID)) {
                    oldPasswordErrorButton.setVisibility(View.VISIBLE);
                    oldPasswordField.setText("");
                    message = ResourceUtils.getStringById(R.string.reset_password_error_current_password_invalid_text);
                }
                // Three validator errors share one marker and one line. Example:
                // CURRENT_PASSWORD_INVALID together with DOES_NOT_MATCH gives the current-password
                // text, a newline, then the mismatch text, and empties the old and repeat fields.
                if (errors.contains(DSUserService.PasswordError.PASSWORD_ERROR_VALIDATOR_PASSWORD_EMPTY) ||
                        errors.contains(DSUserService.PasswordError.PASSWORD_ERROR_VALIDATOR_PASSWORD_INVALID) ||
                        errors.contains(DSUserService.PasswordError.PASSWORD_ERROR_VALIDATOR_PASSWORD_TOO_SHORT)) {
                    passwordErrorButton.setVisibility(View.VISIBLE);
                    newPasswordField.setText("");
                    String errorLine = ResourceUtils.getStringById(R.string.register_error_password_invalid);
                    if (!message.isEmpty()) {
                        message += "\n";
                    }
                    message += errorLine;
                }
                if (errors.contains(DSUserService.PasswordError.PASSWORD_ERROR_VALIDATOR_PASSWORD_DOES_NOT_MATCH)) {
                    repeatPasswordErrorButton.setVisibility(View.VISIBLE);
                    repeatPasswordField.setText("");
                    String errorLine = ResourceUtils.getStringById(R.string.register_error_password_does_not_match);
                    if (!message.isEmpty()) {
                        message += "\n";
                    }
                    message += errorLine;
                }
                // If none of the checked errors is in the list, the generic reset error text is
                // shown instead of an empty dialog.
                if (message.isEmpty()) {
                    message = ResourceUtils.getStringById(R.string.reset_password_error_text);
                }
            }
            else if (ServiceEvent.USER_SERVICE_ON_RESET_PASSWORD_ERROR_OFFLINE.toString().equals(intent.getAction())) {
                message = ResourceUtils.getStringById(R.string.reset_password_error_offline_text);
            }
            // The title and button text are the same for every outcome; only the message and the
            // button listener differ.
            DialogUtils.showStyledDialog(title, message, buttonText, buttonListener, null, null, null, null);
        }
    }
}
