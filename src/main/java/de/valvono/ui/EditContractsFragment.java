/*
 * Shows an edit screen for the current contract: an EditContractsView inside a white full-size
 * frame, with a title and a save label from resources. On each resume the view is filled with the
 * contract's insurance number and name when a contract exists, and its fields are then restored.
 * The view receives a callback that puts the registered editable contracts view into view mode and
 * reports the contracts as listed. The menu shows only the info item, which opens the view's info
 * dialog.
 */
package de.valvono.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.valvono.controller.DocumentActions;
import de.valvono.controller.UiRegistry;
import de.valvono.base.BaseFragment;
import de.valvono.domain.DSContract;
import de.valvono.provider.contracts.ContractsProvider;
import de.valvono.provider.contracts.ContractsProviderBuilder;
import de.valvono.ui.components.EditContractsView;
import de.valvono.utils.CameraUtils;
import de.valvono.utils.ResourceUtils;
import de.valvono.utils.ToolbarStyler;
import com.iuk.software.capture.R;

import java.util.ArrayList;

public class EditContractsFragment extends BaseFragment {


    private EditContractsView contractsView;
    private ContractsProvider contractProvider;
    /**
     * Handed to the view in setupWithMode; it acts on the view registered in UiRegistry, not on
     * contractsView.
     */
    private Runnable viewModeAction = new Runnable() {
        @Override
        public void run() {
            UiRegistry.getInstance().getEditableContractsView().setMode(EditableContractsFragment.Mode.VIEW_MODE);
            DocumentActions.getInstance().onContractsListed();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contractProvider = new ContractsProviderBuilder().build();
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.ds_my_contracts_menu, menu);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Falls back to the context held by UiRegistry when the container provides none.
        final Context context = container.getContext() != null ? container.getContext() : UiRegistry.getInstance().getContext();
        FrameLayout fl = new FrameLayout(context);
        fl.setBackgroundColor(Color.WHITE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        fl.setLayoutParams(params);

        contractsView = new EditContractsView(context);
        fl.addView(contractsView);

        contractsView.setupWithMode(
                viewModeAction,
                ResourceUtils.getStringById(R.string.edit_contract_title),
                ResourceUtils.getStringById(R.string.common_save),
                true
        );

        return fl;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.navbar_info) {
            contractsView.showInfoDialog();
        }

        // getActivity is null while the fragment is detached, and in that case the menu refresh is
        // skipped.
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }

        // Every item is reported as handled, including items other than info.
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem infoItem = menu.findItem(R.id.navbar_info);
        MenuItem editItem = menu.findItem(R.id.navbar_edit);
        MenuItem editCloseItem = menu.findItem(R.id.navbar_edit_close);

        // The contracts menu's edit and close items are hidden here, so only the tinted info item
        // is visible.
        editItem.setEnabled(false).setVisible(false);
        editCloseItem.setEnabled(false).setVisible(false);

        ToolbarStyler.getInstance().tintMenuIcon(infoItem);
        infoItem.setEnabled(true).setVisible(true);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // contractsView is null until onCreateView has run, so nothing is filled before then.
        DSContract contract = contractProvider.getCurrentContract();

        if (contractsView != null) {
            if (contract != null) {
                // The number is split into parts and joined with no separator, so parts such as
                // "12" and "345" give "12345".
                ArrayList<String> ipnrParts = CameraUtils.splitInsuranceNumber(contract.getIpnr());
                StringBuilder builder = new StringBuilder();
                for (String part : ipnrParts) {
                    builder.append(part);
                }
                String ipNumber = builder.toString();
                String contractDescription = contract.getName();
                contractsView.setInsuranceNumber(ipNumber);
                contractsView.setContractDescription(contractDescription);
            }
            // Runs even without a contract, so the view restores its fields whether or not new
            // values were set.
            contractsView.restoreFields();
        }

        // The action bar is refreshed on every resume, not only on the first one.
        UiRegistry.getInstance().getActivity().refreshActionBar();
    }
}
