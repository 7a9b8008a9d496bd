/*
 * Lock screen for a user already known to DSUserService. It shows the latest user name, asks for
 * the password and logs in through the inherited loginWithPermission. onCreateView binds the
 * views, fills in texts and colours, attaches listeners and then registers landscape margins for
 * the logo and the info container. Login starts from the button, from keyboard Enter or Done, or
 * from a fingerprint match, which first fills in the stored password. The logout label hands
 * control to AppFlow, and canShowLockScreen tells callers whether a latest user name exists.
 */
package de.dalnotra.smartcapture.ui;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.iuk.software.capture.R;

import de.valvono.DSConfigurationUtils;
import de.valvono.controller.UiRegistry;
import de.valvono.services.DSUserService;
import de.valvono.ui.components.ContentButton;
import de.valvono.ui.components.Label;
import de.valvono.utils.ResourceUtils;
import de.dalnotra.smartcapture.navigation.AppFlow;

public class LockScreenFragment extends FingerprintLoginFragment
{

    private ImageView infoIcon;
    private Label infoText;

    private Label usernamePrefixLabel;
    protected Label usernameLabel;

    private Label logoutLabel;
    private Label notYouLabel;

    private ContentButton loginButton;

    private ImageView logoView;

    private View containerLayout;
    private View containerLayoutRef;

    /**
     * When fill is false the field is left as it is. When fill is true, its text is replaced by
     * DSUserService.getLatestPassword().
     */
    private void fillSavedPassword(final boolean fill)
    {
        if (fill)
        {
            passwordEditText.setText(DSUserService.getLatestPassword());
        }
    }

    // Sets the info text and user name, then applies the configured colours
    private void setupViews()
    {

        showLockedInfo();
        applyStyles();
    }

    /**
     * The resource string is parsed with Html.fromHtml so that its markup is rendered, not shown
     * as literal tags.
     */
    private void showLockedInfo()
    {

        infoText.setText(Html.fromHtml(ResourceUtils.getStringById(R.string.lock_screen_app_logged_text)));

        restoreLoginStates();
    }

    // Wires up the login button, the keyboard Enter action and the logout label
    private void setupListeners()
    {

        loginButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(final View v)
            {
                log.info("starting login from lockscreen for user");
                login();
            }
        });

        // This fires for a hardware Enter key (event is non-null) or for the IME Done action. It
        // returns false so the editor's default handling of the action still runs.
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {

            @Override
            public boolean onEditorAction(final TextView v, final int actionId, KeyEvent event)
            {

                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || actionId == EditorInfo.IME_ACTION_DONE)
                {
                    log.info("starting login from lockscreen view after keyboard Enter");
                    login();
                }
                return false;

            }
        });

        logoutLabel.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(final View v)
            {
                // The name logged is the one currently shown on the label.
                log.info("starting logout for user = " + usernameLabel.getText().toString());
                AppFlow.getInstance().performLogout();
            }
        });
    }

    /**
     * passwordEditText and fingerprintButton are inherited fields that are assigned here. Every ID
     * must exist in fragment_lock_screen.
     */
    protected void bindViews(View rootView)
    {

        infoIcon = (ImageView) rootView.findViewById(R.id.locked_app_info_icon);
        infoText = (Label) rootView.findViewById(R.id.locked_app_info_text_label);

        usernamePrefixLabel = (Label) rootView.findViewById(R.id.username_prefix_label);
        usernameLabel = (Label) rootView.findViewById(R.id.username_label);

        passwordEditText = (TextInputEditText) rootView.findViewById(R.id.password_edit_text);

        logoutLabel = (Label) rootView.findViewById(R.id.logout_label);

        notYouLabel = (Label) rootView.findViewById(R.id.not_you_label);

        loginButton = (ContentButton) rootView.findViewById(R.id.login_button);

        logoView = (ImageView) rootView.findViewById(R.id.logo_image_view);

        fingerprintButton = (ImageButton) rootView.findViewById(R.id.finger_print_image_button);

        containerLayout = rootView.findViewById(R.id.locked_app_info_containerlayout);
        containerLayoutRef = rootView.findViewById(R.id.locked_app_info_containerlayout);
    }

    /**
     * Protected so subclasses can change what is restored. Here the user name label is set from
     * DSUserService.getLatestUserName().
     */
    protected void restoreLoginStates()
    {

        usernameLabel.setText(DSUserService.getLatestUserName());
    }

    /**
     * When logout is disabled, the four user and logout labels become INVISIBLE rather than GONE,
     * so they keep their space in the layout. All colours come from DSConfigurationUtils.
     */
    protected void applyStyles()
    {

        if (!DSConfigurationUtils.isLogoutEnabled())
        {
            logoutLabel.setVisibility(View.INVISIBLE);
            notYouLabel.setVisibility(View.INVISIBLE);
            usernamePrefixLabel.setVisibility(View.INVISIBLE);
            usernameLabel.setVisibility(View.INVISIBLE);
        }

        loginButton.setupColorForButton(DSConfigurationUtils.loginButtonText(), DSConfigurationUtils.loginButtonBackground(), DSConfigurationUtils.loginButtonBorder());

        infoText.setTextColor(DSConfigurationUtils.loginLockedWarningText());
        usernamePrefixLabel.setTextColor(DSConfigurationUtils.loginLockedUsernameLabel());
        usernameLabel.setTextColor(DSConfigurationUtils.loginLockedUsername());
        passwordEditText.setTextColor(DSConfigurationUtils.loginInputText());
        logoutLabel.setTextColor(DSConfigurationUtils.loginLockedLogout());
        notYouLabel.setTextColor(DSConfigurationUtils.loginLockedLogoutLabel());
        infoIcon.setColorFilter(DSConfigurationUtils.loginLockedWarningIconTint());

        // The container may have no background drawable; in that case the border tint is skipped.
        // Otherwise the colour is blended with OVERLAY mode.
        Drawable background = containerLayout.getBackground();
        if (background != null)
        {
            background.setColorFilter(DSConfigurationUtils.loginLockedWarningBorder(), PorterDuff.Mode.OVERLAY);
        }

    }

    /**
     * The user name is read from the label, so login always uses the user shown on screen, with
     * whatever is typed in the password field.
     */
    protected void login()
    {

        loginWithPermission(usernameLabel.getText().toString(), passwordEditText.getText().toString(), true);
    }

    /**
     * Returns true only for a non-null, non-empty latest user name: null gives false, and "" also
     * gives false.
     */
    public boolean canShowLockScreen()
    {
        if (DSUserService.getLatestUserName() != null && !DSUserService.getLatestUserName().isEmpty())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    protected void onLoginReset()
    {

        // This can be called before onCreateView has bound passwordEditText, hence the null check.
        if (this.passwordEditText != null)
        {
            this.passwordEditText.getText().clear();
        }
    }

    /**
     * The password is filled in before login() runs, because login() reads the password from the
     * edit text.
     */
    @Override
    protected void onFingerprintDone()
    {

        fillSavedPassword(true);
        login();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        // This screen contributes no options menu items.
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View rootView = inflater.inflate(R.layout.fragment_lock_screen, container, false);

        // bindViews must run first, because setupViews and setupListeners use the fields it
        // assigns.
        bindViews(rootView);

        setupViews();

        setupListeners();

        View activityRootView;
        // The hosting activity's root view is passed to storeMarginLayout together with this
        // fragment's root view.
        activityRootView = getActivity().findViewById(R.id.activity_root_view);
        // Landscape margins are 30 and 30 for the logo, and 0 and 30 for the info container; their
        // use is decided by the inherited storeMarginLayout.
        Point logoLandscapeMargins = new Point(30, 30);
        storeMarginLayout(activityRootView, rootView, logoView, logoLandscapeMargins);
        Point containerLandscapeMargins = new Point(0, 30);
        storeMarginLayout(activityRootView, rootView, containerLayoutRef, containerLandscapeMargins);

        return rootView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The up-navigation state is refreshed each time the lock screen comes back to the
        // foreground.
        UiRegistry.getInstance().getActivity().updateUpNavigation();

        // The saved password is not prefilled here: it is filled in only after a fingerprint
        // match (onFingerprintDone), so the lock screen cannot be passed without the password or
        // the finger.
    }
}
