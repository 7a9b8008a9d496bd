/*
 * Base activity that shows fragment screens in one container, keeps the support toolbar styled,
 * and routes the back key through the fragment registered in UiRegistry. onCreate and onResume
 * register this activity with UiRegistry, and BaseFragment reads it back there to show the back
 * button. showFragment and replaceFragment push a back-stack entry named after the fragment's
 * class, and onBackPressed and updateUpNavigation read that stack's size. Several toolbar methods
 * only rebuild the options menu. Closing either exits the application or moves the task to the
 * back, as the settings decide.
 */
package de.valvono.base;

import android.app.DialogFragment;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import de.valvono.Services;
import de.valvono.controller.DocumentActions;
import de.valvono.controller.UiRegistry;
import de.valvono.permission.PermissionManager;
import de.valvono.utils.DSLogUtils;
import de.valvono.utils.DeviceUtils;
import de.valvono.utils.ToolbarStyler;

public class ActivityScreen extends AppCompatActivity {

	protected Toolbar toolbar;
	protected TextView titleView;
	protected org.slf4j.Logger logger = DSLogUtils.getLogger();
	/**
	 * Subclasses must set this before showFragment; 0 is View.NO_ID.
	 */
	protected int containerId = 0;

	/**
	 * toolbar and titleView must be assigned by the subclass before this call. Both are handed to
	 * ToolbarStyler, and the action bar's own title is turned off.
	 */
	protected void setupToolbar() {
		setSupportActionBar(toolbar);
		ToolbarStyler.getInstance().setToolbar(toolbar);
		ToolbarStyler.getInstance().setTitleView(titleView);
		if (getSupportActionBar() != null) {
			showBackButton();
			getSupportActionBar().setDisplayShowTitleEnabled(false);
		}
	}

	/**
	 * A null fragment is only logged and nothing changes. Otherwise the fragment replaces whatever
	 * is in the given container view.
	 */
	public void replaceFragment(int containerId, Fragment newFragment, boolean popExistingFragments) {
		if (newFragment != null) {
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
			if (popExistingFragments) {
				// Popping inclusively with a null name empties the whole back stack at once,
				// before this transaction commits. The new fragment then becomes the only entry,
				// so updateUpNavigation hides the up button.
				manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}
			// record the transaction on the back stack under the fragment's class name
			transaction.addToBackStack(newFragment.getClass().getName());
			transaction.replace(containerId, newFragment);
			transaction.commit();
		} else {
			Log.e(ActivityScreen.class.getName(), "ERROR: DSBaseActivity :: Could not replace null fragment.");
		}
	}

	public void showDialog(DialogFragment dialogFragment) {
		if (dialogFragment != null) {
			// Uses the platform FragmentManager, not the support one, because the argument is an
			// android.app.DialogFragment. The tag is the dialog's simple class name.
			dialogFragment.show(getFragmentManager(), dialogFragment.getClass().getSimpleName());
		}
	}

	public void showFragment(Fragment toReplace, boolean popExistingFragments) {
		replaceFragment(this.containerId, toReplace, popExistingFragments);
	}

	public void showToolbar() {
		if (toolbar != null) {
			toolbar.setVisibility(View.VISIBLE);
		}
	}

	public void hideToolbar() {
		if (toolbar != null) {
			toolbar.setVisibility(View.GONE);
		}
	}

	public void showBackButton() {
		setHomeButtonVisible(true);
	}

	public void hideBackButton() {
		setHomeButtonVisible(false);
	}

	public void enableBackNavigation() {
		showBackButton();
	}

	public void enableMenuNavigation() {
		hideBackButton();
	}

	/**
	 * The up button shows only while the back stack has an entry to return to.
	 */
	public void updateUpNavigation() {
		// With only the first screen stacked (count 1) the button hides, and with two entries it
		// shows.
		setHomeButtonVisible(getSupportFragmentManager().getBackStackEntryCount() > 1);
	}

	/**
	 * Rebuilds the toolbar menu, so its items follow the fragment now shown.
	 */
	public void refreshActionBar() {
		supportInvalidateOptionsMenu();
	}

	public void updateActionBar() {
		refreshActionBar();
	}

	public void updateToolbar() {
		refreshActionBar();
	}

	public void onFragmentResumed() {
		refreshActionBar();
	}

	public void onContractsScreenShown() {
		refreshActionBar();
	}

	public void onCropScreenShown() {
		refreshActionBar();
	}

	private void setHomeButtonVisible(boolean visible) {
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(visible);
			getSupportActionBar().setHomeButtonEnabled(visible);
		}
	}

	@Override
	public void onBackPressed() {
		// Order of checks: with no registered fragment the app closes. Otherwise the fragment
		// first gets prepareBack. If it allows back navigation, it either consumes the key, in
		// which case documents are refreshed and nothing is popped, or, with more than one entry,
		// the top entry is popped. The close check below runs only when neither of these returns.
		// Example: allowsBackNavigation true, consumesBack false, two entries gives one pop, and
		// the app stays open.
		BaseFragment activeFragment = UiRegistry.getInstance()
				.getCurrentFragment();
		if (activeFragment == null) {
			closeApp();
		} else {
			activeFragment.prepareBack();
			if (activeFragment.allowsBackNavigation()) {
				if (activeFragment.consumesBack()) {
					DocumentActions.getInstance().refreshDocuments(true);
					return;
				} else if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
					FragmentTransaction transaction = getSupportFragmentManager()
							.beginTransaction();
					getSupportFragmentManager().popBackStack();
					transaction.commit();
					return;
				}
			}

			// A true allowsClose closes the app even with several entries stacked. A single
			// remaining entry also closes it.
			if (activeFragment.allowsClose() || getSupportFragmentManager().getBackStackEntryCount() <= 1) {
				closeApp();
			} else {
				logger.error("fragment says not to close");
			}
		}
	}

	private void closeApp() {
		logger.error("close application called");
		// The settings choose between ending the application and moving the task to the
		// background.
		if (Services.getSettings().shouldExitOnClose()) {
			Services.getSettings().exitApplication();
		} else {
			// The activity is not finished; the whole task just goes behind other apps.
			moveTaskToBack(true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UiRegistry.getInstance().setActivity(this);
		// Phones are locked to portrait, and tablets keep the default orientation handling.
		boolean blockRotation = !DeviceUtils.isTablet();
		if (blockRotation) {
			logger.info("device is a smart phone, forcing portrait orientation");
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			logger.info("device is a tablet, all orientations are allowed");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Every permission result is forwarded to the PermissionManager singleton, which matches
		// it by request code.
		PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered again on resume, so the registry points to this activity whenever it comes
		// back to the front.
		UiRegistry.getInstance().setActivity(this);
	}
}
