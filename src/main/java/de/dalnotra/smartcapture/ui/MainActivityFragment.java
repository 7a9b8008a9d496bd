/*
 * Shows the documents screen and, on each resume, calls onMainFragmentResumed on the current
 * activity when it is a MainActivity, logging an error otherwise.
 */
package de.dalnotra.smartcapture.ui;

import de.valvono.controller.UiRegistry;
import de.valvono.ui.DocumentsFragment;

public class MainActivityFragment extends DocumentsFragment {
    // region Android lifecycle methods

    @Override
    public void onResume() {
        super.onResume();
        if (UiRegistry.getInstance().getActivity() instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) UiRegistry.getInstance().getActivity();
            mainActivity.onMainFragmentResumed();
        } else {
            appLogger.error("current activity should be MainActivity");
        }
    }
    // endregion
}
