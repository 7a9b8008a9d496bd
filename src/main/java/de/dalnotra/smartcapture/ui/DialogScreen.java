package de.dalnotra.smartcapture.ui;

import de.valvono.controller.UiRegistry;
import de.valvono.ui.CropFragment;

public class DialogScreen extends CropFragment {

    @Override
    public void onResume() {
        super.onResume();
        // Only a MainActivity host is told about the resume. Any other activity gets an error
        // logged.
        if (UiRegistry.getInstance().getActivity() instanceof MainActivity) {
            ((MainActivity) UiRegistry.getInstance().getActivity()).onFragmentResumed();
        } else {
            log.error("current activity should be MainActivity");
        }
    }
}
