/*
 * Image edit screen that adds one step on resume: it notifies MainActivity, or logs an error when
 * another activity is registered.
 */
package de.dalnotra.smartcapture.ui;

import de.valvono.controller.UiRegistry;
import de.valvono.ui.ImageEditFragment;

public class RefreshOnResumeFragment extends ImageEditFragment {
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
