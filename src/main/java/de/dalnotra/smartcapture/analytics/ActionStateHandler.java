/*
 * Intercepts four action states before the inherited StateActionHandler handling and passes every
 * other state to the superclass. Contract selection and a fulfilled scan precondition may open the
 * tutorial first. A start request launches MainActivity in a new task unless it is already
 * current, and an upgrade request opens the update web page. The given fragment is kept in the
 * inherited viewState field, and that field is returned.
 */
package de.dalnotra.smartcapture.analytics;

import android.content.Intent;

import de.valvono.DSConfigurationUtils;
import de.valvono.action.ActionState;
import de.valvono.action.StateActionHandler;
import de.valvono.controller.DocumentActions;
import de.valvono.controller.UiRegistry;
import de.valvono.base.BaseFragment;
import de.valvono.utils.ResourceUtils;
import de.dalnotra.smartcapture.navigation.AppFlow;
import de.dalnotra.smartcapture.navigation.ScreenManager;
import de.dalnotra.smartcapture.ui.MainActivity;
import de.dalnotra.smartcapture.ui.TutorialFragment;

public class ActionStateHandler extends StateActionHandler{

	@Override
	public BaseFragment handleAction(ActionState action, BaseFragment viewState) {
		// Stored before the switch; the field, not the parameter, is what gets returned at the
		// end.
		this.viewState = viewState;
		switch (action) {
			case ACTION_STATE_IMAGE_SCAN_PRECONDITION_FULFILLED:
			case ACTION_STATE_CONTRACT_SELECTED:
				// While tutorials are enabled the tutorial is shown first, unless it is already the
				// current fragment. In that case the default handling does not run.
				if (ScreenManager.getInstance().isShowTutorialsEnabled() && !(UiRegistry.getInstance().getCurrentFragment() instanceof TutorialFragment)) {
					AppFlow.getInstance().showTutorial(false,true,0);
				}else{
					super.handleAction(action, viewState);
				}
				break;
			case ACTION_STATE_START_MAIN_ACTIVITY:
				// When MainActivity is already the current activity nothing happens and the
				// superclass is not called; a null activity counts as not running.
				if (UiRegistry.getInstance().getActivity() == null || !UiRegistry.getInstance().getActivity().getClass().equals(MainActivity.class)) {
					ScreenManager.getInstance().reset();
					DocumentActions.getInstance().launchActivity(MainActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				break;
			case ACTION_STATE_SHOW_APP_UPGRADE:
				ScreenManager.getInstance().getWebScreen().setNavigationEnabled(false);
				String url = DSConfigurationUtils.getAppUpdateUrl();
				AppFlow.getInstance().showWebPage(url,ResourceUtils.getStringByName("title_app_update"));
			// The upgrade case has no break, so after the web page is shown this default handling
			// also runs for it.
			default:
				super.handleAction(action, viewState);
				break;
		}
		return this.viewState;
	}
}
