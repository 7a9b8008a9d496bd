/*
 * Editable contract list screen. It uses the adapter from the session provider with toggling
 * switched off and notifies MainActivity on resume.
 */
package de.dalnotra.smartcapture.ui;

import android.os.Bundle;

import de.valvono.controller.UiRegistry;
import de.dalnotra.smartcapture.factory.ServiceLocator;

public class MainScreenToggleFragment extends de.valvono.ui.EditableContractsFragment
{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contractsAdapter = ServiceLocator.getSessionProvider().getContractsAdapter();
        // Toggling is switched off on the adapter returned by the session provider, right after it
        // is fetched in onCreate.
        contractsAdapter.setToggleEnabled(false);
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
