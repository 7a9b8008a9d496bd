/*
 * Contract list screen. After the superclass onCreate, contractsAdapter is replaced with the
 * adapter from ServiceLocator's session provider. On resume the screen notifies MainActivity, or
 * logs an error if another activity is registered.
 */
package de.dalnotra.smartcapture.ui;

import android.os.Bundle;

import de.valvono.controller.UiRegistry;
import de.valvono.ui.ContractsFragment;
import de.dalnotra.smartcapture.factory.ServiceLocator;

public class MainScreenFragment extends ContractsFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is assigned after super.onCreate, so it replaces any adapter the superclass set up.
        contractsAdapter = ServiceLocator.getSessionProvider().getContractsAdapter();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (UiRegistry.getInstance().getActivity() instanceof MainActivity) {
            ((MainActivity) UiRegistry.getInstance().getActivity()).onFragmentResumed();
        } else {
            log.error("current activity should be MainActivity");
        }
    }
}
