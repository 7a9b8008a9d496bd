package de.valvono.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import de.valvono.controller.UiRegistry;
import de.valvono.utils.DSLogUtils;
import de.valvono.utils.ImageUtils;

/**
 * Fragment that ActivityScreen asks during back navigation.
 */
public class BaseFragment extends Fragment {
	protected org.slf4j.Logger logger = DSLogUtils.getLogger();
	protected org.slf4j.Logger log = logger;
	protected org.slf4j.Logger appLogger = logger;

	public void prepareBack() {

	}

	public boolean consumesBack() {
		return false;
	}

	/**
	 * <p/>
	 * Sub classes are able to allow closing the app while more than one fragment is on the back stack.
	 * Default impl. returns false
	 * </p>
	 *
	 * @return true if the app is allowed to be closed
	 */
	public boolean allowsClose() {
		return false;
	}

	/**
	 * Returning false skips consuming and popping, leaving only the close check.
	 */
	public boolean allowsBackNavigation() {
		return true;
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created and resumed fragments both register, so the latest one receives back handling.
		UiRegistry.getInstance().setCurrentFragment(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		View focusedView = getView();
		ImageUtils.hideKeyboardFromView(focusedView, getActivity());
		UiRegistry.getInstance().setCurrentFragment(this);
		// Requires UiRegistry to hold an activity, which ActivityScreen sets in onCreate and
		// onResume.
		UiRegistry.getInstance().getActivity().showBackButton();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Enabled and visible change together; a null item is ignored.
	 */
	public void showMenuItem(MenuItem item) {
		if (item != null) {
			item.setEnabled(true).setVisible(true);
		}
	}

	public void hideMenuItem(MenuItem item) {
		if (item != null) {
			item.setEnabled(false).setVisible(false);
		}
	}
}
