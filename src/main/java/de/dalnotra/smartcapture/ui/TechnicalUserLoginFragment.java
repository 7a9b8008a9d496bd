/*
 * Logs in a fixed technical user automatically. Each onStart reads the stored name and password
 * and passes them to loginWithPermission. That method first asks for read access to external
 * storage, then starts AppFlow.loginUser on the main thread without saving the credentials. A
 * successful login finishes onboarding through AppFlow. A failed login records in offlineMode
 * whether it was an offline error, and showLoginErrorDialog uses that to choose its message.
 * Confirming that dialog, or the permission-denied dialog, runs okListener, which starts the same
 * login again.
 */
package de.dalnotra.smartcapture.ui;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iuk.software.capture.R;

import de.valvono.internal.services.DSManagerIntern;
import de.valvono.listeners.Callback;
import de.valvono.controller.UiRegistry;
import de.valvono.permission.PermissionCallback;
import de.valvono.permission.PermissionManager;
import de.valvono.utils.DialogUtils;
import de.valvono.utils.ResourceUtils;
import de.valvono.utils.ThreadUtils;
import de.dalnotra.smartcapture.navigation.AppFlow;

/**
 * Fragment for technical user login.
 *
 */
public class TechnicalUserLoginFragment extends FingerprintLoginFragment
{
    /**
     * Set to true by onLoginOfflineError and to false by onLoginError. It is read only by
     * showLoginErrorDialog, so it always reflects the kind of the latest failure.
     */
    boolean offlineMode = false;

    /**
     * The permission-denied dialog and the login error dialog share this listener. Pressing OK in
     * either one starts a fresh attempt with the stored technical credentials.
     */
    private DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            loginTechnicalUser();
        }
    };

    /**
     * Reads the technical user's name and password from DSManagerIntern and logs in without
     * saving the credentials. Runs on every onStart and after each dialog is confirmed.
     */
    private void loginTechnicalUser()
    {
        String username = DSManagerIntern.getTechnicalUserName();
        String password = DSManagerIntern.getTechnicalUserPassword();
        // Passing false keeps the technical credentials from being saved as a user login.
        loginWithPermission(username, password, false);
    }
    @Override
    protected void loginWithPermission(final String username, final String password, final boolean saveLogin)
    {
        // PermissionManager answers through exactly one of the denied, granted or not-needed
        // callbacks below. Only the granted and not-needed paths reach the actual login.
        PermissionManager.getInstance().checkPermissions(new PermissionCallback()
        {
            @Override
            public String[] getPermissions()
            {
                return new String[] {Manifest.permission.READ_EXTERNAL_STORAGE};
            }

            @Override
            public int getRequestCode()
            {
                return 6;
            }

            @Override
            public String getMessage()
            {
                return ResourceUtils.getStringById(R.string.external_storage_permission_request_message);
            }

            @Override
            public Activity getActivity()
            {
                return UiRegistry.getInstance().getActivity();
            }

            @Override
            public void onPermissionsDenied(String[] permissions, int[] result)
            {
                // A denial does not end the flow. The dialog's OK goes through okListener back to
                // loginTechnicalUser, which asks for the permission again.
                DialogUtils.createNeutralDialog(ResourceUtils.getStringById(R.string.external_storage_permission_denied_message),
                                                ResourceUtils.getStringById(R.string.action_ok),
                                                okListener);
            }

            @Override
            public void onPermissionsGranted(String[] permissions, int[] result)
            {
                // A freshly granted permission and an already held one take the same path into the
                // login.
                onPermissionsNotNeeded();
            }

            @Override
            public void onPermissionsNotNeeded()
            {
                // The login start is routed through runOnMainThread, so showLoginProgress and
                // AppFlow.loginUser run on the main thread whichever thread delivers the
                // permission result.
                ThreadUtils.runOnMainThread(new Callback()
                {
                    @Override
                    public void execute()
                    {
                        // showLoginProgress is overridden empty in this class, so no progress view
                        // appears here.
                        showLoginProgress();
                        AppFlow.getInstance().loginUser(username, password, saveLogin);
                    }
                });
            }
        });
    }

    @Override
    protected void onLoginReset()
    {

    }

    @Override
    protected void onFingerprintDone()
    {

    }

    @Override
    protected void onLoginSuccess()
    {
        // Successful login hands control to AppFlow to leave onboarding.
        AppFlow.getInstance().finishOnboarding();
    }

    @Override
    protected void onLoginError()
    {
        // Cleared before the superclass handling, so a later showLoginErrorDialog picks the normal
        // message rather than the offline one.
        offlineMode = false;
        super.onLoginError();
    }

    @Override
    protected void onLoginOfflineError()
    {
        offlineMode = true;
        super.onLoginOfflineError();
    }

    @Override
    protected void showLoginProgress()
    {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This screen contributes no options menu items.
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_technical_user_login, container, false);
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
        UiRegistry.getInstance().getActivity().hideToolbar();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Because the login starts in onStart, every time the fragment becomes visible again a new
        // attempt begins.
        loginTechnicalUser();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void showLoginErrorDialog()
    {
        // The default online message is chosen first. Example: after onLoginOfflineError,
        // offlineMode is true, so the offline message replaces it.
        String message = ResourceUtils.getStringById(R.string.login_techinical_user_error_alert_message);

        if (offlineMode) {
            message = ResourceUtils.getStringById(R.string.login_techinical_user_error_alert_message_offline);
        }
        DialogUtils.showStyledDialog(ResourceUtils.getStringById(R.string.login_techinical_user_error_alert_title),
                                     message,
                                     ResourceUtils.getStringById(R.string.login_techinical_user_error_alert_okay),
                                     okListener,
                                     null, null,
                                     null, null);
    }
}
