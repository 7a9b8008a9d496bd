package de.valvono.base;

import de.valvono.ui.TabItem;

/**
 * Tab screens provide their content through getTabItem.
 */
public abstract class TabFragment extends BaseFragment {

	public abstract TabItem getTabItem();

}
