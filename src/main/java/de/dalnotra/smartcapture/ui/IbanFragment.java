package de.dalnotra.smartcapture.ui;

import android.view.MenuItem;

import com.iuk.software.capture.R;

import de.valvono.controller.DocumentActions;
import de.valvono.controller.UiRegistry;
import de.valvono.ui.DocumentFragment;

public class IbanFragment extends DocumentFragment {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The add item shows the IBAN dialog before the superclass handles the same item. The
        // superclass result is still returned.
        if (item.getItemId() == R.id.navbar_iban_add) {
            DocumentActions.getInstance().toggleIbanDialog(true);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume is forwarded only to a MainActivity host. Otherwise an error is logged.
        if (UiRegistry.getInstance().getActivity() instanceof MainActivity) {
            ((MainActivity) UiRegistry.getInstance().getActivity()).onFragmentResumed();
        } else {
            log.error("current activity should be MainActivity");
        }
    }
}
