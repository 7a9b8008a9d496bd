/*
 * Default dialog provider: builds an error dialog whose OK button resets the login state, a
 * two-button consent dialog from string resources, and the login and lock screen fragments.
 */
package de.dalnotra.smartcapture.provider.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.iuk.software.capture.R;

import de.valvono.services.DSUserService;
import de.valvono.utils.DialogUtils;
import de.valvono.utils.ResourceUtils;
import de.dalnotra.smartcapture.ui.FingerprintLoginFragment;
import de.dalnotra.smartcapture.ui.LockScreenFragment;
import de.dalnotra.smartcapture.ui.LoginFragment;

public class DefaultDialogProvider implements DialogProvider {

    @Override
    public AlertDialog showErrorDialog(String errorMessage) {
        // The dialog comes from DialogUtils and is returned to the caller; tapping OK resets the
        // login state through DSUserService.
        return DialogUtils.createNeutralDialog(errorMessage, ResourceUtils.getStringById(R.string.action_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DSUserService.resetLoginState();
            }
        });
    }

    @Override
    public Dialog createConsentDialog(DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        String msg = ResourceUtils.getStringById(R.string.rememeber_user_data_dialog_title);
        String detail = ResourceUtils.getStringById(R.string.rememeber_user_data_dialog_description);
        String ok = ResourceUtils.getStringById(R.string.action_ok);
        String cancel = ResourceUtils.getStringById(R.string.action_cancel);
        // Passes the cancel text and listener before the ok pair, with null in the two slots
        // between the detail text and the cancel text.
        return DialogUtils.buildDialog(msg, detail, null, null, cancel, cancelListener, ok, okListener);
    }

    @Override
    public FingerprintLoginFragment createLoginScreen() {
        // LoginFragment is returned as a FingerprintLoginFragment, so it must stay a subtype of
        // that class.
        return new LoginFragment();
    }

    @Override
    public LockScreenFragment createLockScreen() {
        return new LockScreenFragment();
    }
}
