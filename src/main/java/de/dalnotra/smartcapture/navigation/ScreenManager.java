/*
 * Caches one instance of each screen fragment, plus the analytics handler and the side menu. Each
 * is built on the first getter call and the same object is returned afterwards. Most screens are
 * created with new, while the login, lock and main screens come from ServiceLocator's providers.
 * The class also overrides the base registry's view accessors, so callers asking this instance for
 * a documents, contracts, scan, image edit, document or crop view receive the same cached screens.
 * reset clears part of the cache; AppFlow calls it before restarting StartActivity, so the getters
 * then build new screens.
 */
package de.dalnotra.smartcapture.navigation;

import de.valvono.controller.UiRegistry;
import de.valvono.ui.ContractsFragment;
import de.valvono.ui.EditableContractsFragment;
import de.valvono.ui.CropFragment;
import de.valvono.ui.DocumentFragment;
import de.valvono.ui.DocumentsFragment;
import de.valvono.ui.ImageEditFragment;
import de.valvono.ui.LiveScanFragment;
import de.valvono.ui.components.circularProgressViewDialog.CircularProgressDialog;
import de.dalnotra.smartcapture.analytics.ActionStateHandler;
import de.dalnotra.smartcapture.factory.ServiceLocator;
import de.dalnotra.smartcapture.settings.CaptureSettings;
import de.dalnotra.smartcapture.sidemenu.SideMenu;
import de.dalnotra.smartcapture.sidemenu.SideMenuController;
import de.dalnotra.smartcapture.ui.DialogScreen;
import de.dalnotra.smartcapture.ui.FingerprintDialogFragment;
import de.dalnotra.smartcapture.ui.FingerprintLoginFragment;
import de.dalnotra.smartcapture.ui.IbanDetailsFragment;
import de.dalnotra.smartcapture.ui.IbanFragment;
import de.dalnotra.smartcapture.ui.LockScreenFragment;
import de.dalnotra.smartcapture.ui.MainActivityFragment;
import de.dalnotra.smartcapture.ui.MainScreenFragment;
import de.dalnotra.smartcapture.ui.MainScreenToggleFragment;
import de.dalnotra.smartcapture.ui.RefreshOnResumeFragment;
import de.dalnotra.smartcapture.ui.RegisterFragment;
import de.dalnotra.smartcapture.ui.ResetPasswordFragment;
import de.dalnotra.smartcapture.ui.ServerConfigFragment;
import de.dalnotra.smartcapture.ui.SettingsFragment;
import de.dalnotra.smartcapture.ui.TechnicalUserLoginFragment;
import de.dalnotra.smartcapture.ui.TermsOfUseFragment;
import de.dalnotra.smartcapture.ui.TutorialFragment;
import de.dalnotra.smartcapture.ui.WebsiteFragment;

public class ScreenManager extends UiRegistry {

    private static ScreenManager instance;
    /**
     * Each screen field is null until its getter first runs, and is null again after reset for
     * those that reset clears.
     */
    private TutorialFragment tutorialScreen;
    private SettingsFragment settingsScreen;
    private WebsiteFragment webScreen;
    private DialogScreen cropScreen;
    private FingerprintDialogFragment fingerprintDialog;
    private RegisterFragment registrationScreen;
    private FingerprintLoginFragment loginScreen;
    private TermsOfUseFragment termsOfUseScreen;
    private ServerConfigFragment serverConfigScreen;

    private ResetPasswordFragment resetPasswordScreen;
    private LockScreenFragment lockScreen;

    private MainScreenFragment contractsScreen;
    private MainScreenToggleFragment editableContractsScreen;
    private IbanFragment documentScreen;
    private RefreshOnResumeFragment imageEditScreen;
    private IbanDetailsFragment liveScanScreen;
    /**
     * Not screens: these two helpers are built once and reset never clears them.
     */
    private ActionStateHandler analytics;
    private SideMenu sideMenu;

    private MainActivityFragment mainScreen;
    private TechnicalUserLoginFragment technicalUserLoginScreen;

    /**
     * The first call also hands the new instance to setInstance, so the base registry refers to
     * this same object. Typed as ScreenManager so callers reach its screens.
     */
    public static ScreenManager getInstance() {
        if (instance == null) {
            instance = new ScreenManager();
            setInstance(instance);

        }
        return instance;
    }

    public ResetPasswordFragment getResetPasswordScreen() {
        if (resetPasswordScreen == null) {
            resetPasswordScreen = new ResetPasswordFragment();
        }
        return resetPasswordScreen;
    }

    /**
     * After reset clears this field, the next call asks the dialog provider for a new lock screen
     * instead of building one here.
     */
    public LockScreenFragment getLockScreen() {
        // created by the dialog provider
        if (lockScreen == null) {
            lockScreen = ServiceLocator.getDialogProvider()
                    .createLockScreen();
        }
        return lockScreen;
    }

    public SettingsFragment getSettingsScreen() {
        if (settingsScreen == null) {
            settingsScreen = new SettingsFragment();
        }
        return settingsScreen;
    }

    public TutorialFragment getTutorialScreen() {
        if (tutorialScreen == null) {
            tutorialScreen = new TutorialFragment();
        }
        return tutorialScreen;
    }
    /**
     * The crop screen is a DialogScreen; getCropView hands it out as the base registry's
     * CropFragment.
     */
    public DialogScreen getCropScreen() {
        if (cropScreen == null) {
            cropScreen = new DialogScreen();
        }
        return cropScreen;
    }

    public MainScreenFragment getContractsScreen() {
        if (contractsScreen == null) {
            contractsScreen = new MainScreenFragment();
        }
        return contractsScreen;
    }

    public MainScreenToggleFragment getEditableContractsScreen() {
        if (editableContractsScreen == null) {
            editableContractsScreen = new MainScreenToggleFragment();
        }
        return editableContractsScreen;
    }

    public IbanFragment getDocumentScreen() {
        if (documentScreen == null) {
            documentScreen = new IbanFragment();
        }
        return documentScreen;
    }

    public RefreshOnResumeFragment getImageEditScreen() {
        if (imageEditScreen == null) {
            imageEditScreen = new RefreshOnResumeFragment();
        }
        return imageEditScreen;
    }

    public IbanDetailsFragment getLiveScanScreen() {
        if (liveScanScreen == null) {
            liveScanScreen = new IbanDetailsFragment();
        }
        return liveScanScreen;
    }

    /**
     * Built by the screen provider and cleared by reset; getDocumentsView returns this same
     * instance.
     */
    public MainActivityFragment getMainScreen() {
        // The main screen comes from the screen provider, so the concrete type depends on what
        // ServiceLocator supplies.
        if (mainScreen == null) {
            mainScreen = ServiceLocator.getScreenProvider().createMainScreen();
        }
        return mainScreen;
    }

    public TechnicalUserLoginFragment getTechnicalUserLoginScreen() {
        if (technicalUserLoginScreen == null) {
            technicalUserLoginScreen = new TechnicalUserLoginFragment();
        }
        return technicalUserLoginScreen;
    }

    /**
     * The flag is stored in CaptureSettings, not in this object, so reset leaves it as it is.
     */
    public boolean isShowTutorialsEnabled() {
        return CaptureSettings.isShowTutorialsEnabled();
    }

    /**
     * Reset keeps this fragment, so AppFlow.showFingerprintDialog can reuse its holding dialog
     * across StartActivity restarts.
     */
    public FingerprintDialogFragment getFingerprintDialog() {
        if (fingerprintDialog == null) {
            fingerprintDialog = new FingerprintDialogFragment();
        }
        return fingerprintDialog;
    }

    public void setShowTutorialsEnabled(boolean enabled) {
        CaptureSettings.setShowTutorialsEnabled(enabled);
    }

    /**
     * Dismisses any progress dialog and drops the cached screens listed below, so the next getter
     * call builds fresh ones. The registration, terms of use, server config, reset password,
     * editable contracts, fingerprint dialog and technical user login screens, the analytics
     * handler and the side menu are kept across reset.
     */
    @Override
    public void reset() {
        // The base registry's reset runs first, then any progress dialog is dismissed, so a
        // spinner still open from logout or app reset closes when StartActivity is restarted.
        super.reset();
        CircularProgressDialog.dismiss();
        loginScreen = null;
        lockScreen = null;

        settingsScreen = null;
        tutorialScreen = null;
        webScreen = null;
        cropScreen = null;
        contractsScreen = null;
        documentScreen = null;
        imageEditScreen = null;
        liveScanScreen = null;
        mainScreen = null;
    }

    /**
     * These overrides give the base registry the same cached instances the named getters return,
     * so a reset also renews the views behind them, except the editable contracts view, whose field
     * reset keeps.
     */
    @Override
    public DocumentsFragment getDocumentsView() {
        // Each override returns through the matching lazy getter, so the base accessor and the
        // named getter always give the same object, and each returned screen type must be a
        // subtype of the declared base view type.
        return getMainScreen();
    }

    @Override
    public ContractsFragment getContractsView() {
        return getContractsScreen();
    }

    @Override
    public EditableContractsFragment getEditableContractsView() {
        return getEditableContractsScreen();
    }

    @Override
    public LiveScanFragment getScanView() {
        return getLiveScanScreen();
    }

    @Override
    public ImageEditFragment getImageEditView() {
        return getImageEditScreen();
    }

    @Override
    public DocumentFragment getDocumentView() {
        return getDocumentScreen();
    }

    @Override
    public CropFragment getCropView() {
        return getCropScreen();
    }

    /**
     * Built on first use and kept across reset, so one handler serves all restarts of
     * StartActivity.
     */
    public ActionStateHandler getAnalytics() {
        if (analytics == null) {
            analytics = new ActionStateHandler();
        }
        return analytics;
    }

    /**
     * Returned as the SideMenu interface; the controller is kept across reset, though its menu
     * model is rebuilt each time getMainMenu is called.
     */
    public SideMenu getSideMenu() {
        if (sideMenu == null) {
            sideMenu = new SideMenuController();
        }
        return sideMenu;
    }

    /**
     * One web fragment is shared by online pages, local pages, registration and password-forgot
     * views, so loading new content replaces what was shown before.
     */
    public WebsiteFragment getWebScreen() {
        if (webScreen == null) {
            webScreen = new WebsiteFragment();
        }
        return webScreen;
    }

    public FingerprintLoginFragment getLoginScreen() {
        // created by the dialog provider
        if (loginScreen == null) {
            // The login screen comes from the dialog provider and is cleared by reset, unlike the
            // registration screen below, which is kept.
            loginScreen = ServiceLocator.getDialogProvider().createLoginScreen();
        }
        return loginScreen;
    }

    public RegisterFragment getRegistrationScreen() {
        if (registrationScreen == null) {
            registrationScreen = new RegisterFragment();
        }
        return registrationScreen;
    }

    public TermsOfUseFragment getTermsOfUseScreen() {
        if (termsOfUseScreen == null) {
            termsOfUseScreen = new TermsOfUseFragment();
        }
        return termsOfUseScreen;
    }

    public ServerConfigFragment getServerConfigScreen() {
        if (serverConfigScreen == null) {
            serverConfigScreen = new ServerConfigFragment();
        }
        return serverConfigScreen;
    }

}
