/*
 * Contract for the error and consent dialogs and for the login and lock screen fragments;
 * ServiceLocator supplies DefaultDialogProvider unless another is set through setDialogProvider.
 */
package de.dalnotra.smartcapture.provider.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import de.dalnotra.smartcapture.ui.FingerprintLoginFragment;
import de.dalnotra.smartcapture.ui.LockScreenFragment;

public interface DialogProvider {
    AlertDialog showErrorDialog(String errorMessage);

    Dialog createConsentDialog(DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener);

    FingerprintLoginFragment createLoginScreen();

    LockScreenFragment createLockScreen();
}
