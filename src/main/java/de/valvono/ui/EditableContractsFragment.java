/*
 * Adds a view mode and an edit mode to a contracts list. The toolbar's edit and close items switch
 * the mode field, and the closing invalidateOptionsMenu makes onPrepareOptionsMenu show the
 * matching item, register or unregister the list for a context menu, and swap its click listeners.
 * In edit mode a tap records the row and opens a context menu whose items, ids 1 and 2, edit that
 * contract or delete it after confirmation. modeResetTask brings the list and menu back to view
 * mode; it runs after a delete and is also handed to the EditContractsView. When the provider
 * reports no contracts, both mode items stay hidden.
 */
package de.valvono.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.iuk.software.capture.R;
import de.valvono.domain.DSContract;
import de.valvono.controller.DocumentActions;
import de.valvono.controller.UiRegistry;
import de.valvono.ui.components.EditContractsView;
import de.valvono.utils.DialogUtils;
import de.valvono.utils.ResourceUtils;
import de.valvono.utils.ToolbarStyler;

import java.util.HashMap;
import java.util.Map;

public class EditableContractsFragment extends ContractsFragment {

    public enum Mode {

        VIEW_MODE (0),
        EDIT_MODE (1);

        private final int value;

        private Mode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Filled once when the enum class initialises, keyed by getValue, so 0 maps to VIEW_MODE
         * and 1 to EDIT_MODE.
         */
        private static Map modesById = new HashMap();
        static {
            for (Mode mode : Mode.values()) {
                modesById.put(mode.getValue(), mode);
            }
        }
    }

    private EditContractsView contractsView;

    /**
     * Starts as VIEW_MODE; onPrepareOptionsMenu reads it, so a change reaches the toolbar and list
     * listeners only after the options menu is invalidated.
     */
    private Mode mode;
    private final int viewModeId = 1;
    private final int editModeId = 2;

    /**
     * Index of the row last tapped or long-pressed, 0 at first; edit and delete act on this row.
     */
    private int selectedPosition;

    public EditableContractsFragment() {
        super();
        mode = Mode.VIEW_MODE;
        selectedPosition = 0;
    }

    protected AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
            selectedPosition = position;
            // Returning true marks the long press handled, so the list does not open the context
            // menu for it; only a tap in edit mode opens the menu.
            return true;
        }
    };

    protected AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            selectedPosition = position;
            // showContextMenu has effect only while the list is registered for a context menu,
            // which onPrepareOptionsMenu does in EDIT_MODE.
            contractsList.showContextMenu();
        }
    };

    /* INTERNAL METHODS */
    Runnable modeResetTask = new Runnable() {
        @Override
        public void run() {
            // Skips the reset when the fragment no longer has a view; adapter and activity are
            // checked separately because either can also be absent.
            if (getView() == null) {
                return;
            }

            mode = Mode.VIEW_MODE;
            if (contractsAdapter != null) {
                contractsAdapter.setEditMode(false);
                refreshList();
            }
            if (getActivity() != null) {
                getActivity().invalidateOptionsMenu();
            }
        }
    };

    private void confirmDeleteSelectedContract() {
        // Copied into a final local so yes deletes the row chosen when the dialog opened, even if
        // selectedPosition changes while it is shown.
        final int position = selectedPosition;
        DialogInterface.OnClickListener onNo = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {}
        };

        DialogInterface.OnClickListener onYes = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                DSContract contract = (DSContract)contractsAdapter.getItem(position);
                contractsProvider.deleteContract(contract);
                // After the delete, the list returns to view mode, is refreshed and the toolbar is
                // rebuilt.
                modeResetTask.run();
            }
        };

        DialogUtils.buildDialog(
                ResourceUtils.getStringById(R.string.delete_contract_alert_title),
                ResourceUtils.getStringById(R.string.delete_contract_alert_message),
                null,
                null,
                ResourceUtils.getStringById(R.string.action_no),
                onNo,
                ResourceUtils.getStringById(R.string.action_yes),
                onYes).show();
    }

    private void editSelectedContract() {
        DSContract contract = (DSContract)contractsAdapter.getItem(selectedPosition);
        // The provider is told the contract id before DocumentActions opens the edit view, so that
        // view can work on the chosen contract.
        contractsProvider.doSelectContractId(contract.getId());
        logger.debug("selected contract with id=" + contract.getId());
        DocumentActions.getInstance().showEditContractView();
    }

    /* PUBLIC METHODS */
    public void setMode(Mode aMode) {
        mode = aMode;
        // Only leaving to VIEW_MODE touches the adapter; setting EDIT_MODE changes no listeners or
        // menu until the next menu preparation.
        if (mode == Mode.VIEW_MODE) {
            contractsAdapter.setEditMode(false);
        }
    }

    /* OVERRIDDEN METHODS */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Ids 1 and 2 are the item ids given to menu.add in onCreateContextMenu.
        switch (itemId) {
            case 1:
                editSelectedContract();
                break;
            case 2:
                confirmDeleteSelectedContract();
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter may not exist yet at onCreate, so making it non-selectable is guarded.
        if (contractsAdapter != null) {
            contractsAdapter.setSelectable(false);
        }

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Items are added only for the list view; group 1 with order 1 and 2 keeps edit above
        // delete.
        if (v instanceof ListView) {
            menu.add(1, 1, 1, ResourceUtils.getStringById(R.string.edit_contract_context_menu_description));
            menu.add(1, 2, 2, ResourceUtils.getStringById(R.string.delete_contract_context_menu_description));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.ds_my_contracts_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // If the superclass produced no view, the edit view setup is skipped.
        if (view == null) { return null; }

        contractsView = (EditContractsView)view.findViewById(R.id.edit_contracts_view);
        contractsView.setVisibility(View.VISIBLE);
        contractsView.setupWithMode(
                modeResetTask,
                ResourceUtils.getStringById(R.string.create_new_contract_title),
                ResourceUtils.getStringById(R.string.create_new_contract_button_text),
                false);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Entering edit mode swaps the click listener, turns on adapter edit mode and refreshes at
        // once; registering the context menu waits for the invalidation below.
        if (itemId == R.id.navbar_edit) {
            mode = Mode.EDIT_MODE;
            contractsList.setOnItemClickListener(itemClickListener);
            contractsAdapter.setEditMode(true);
            refreshList();

        } else if (itemId == R.id.navbar_edit_close) {
            mode = Mode.VIEW_MODE;
            contractsList.setOnItemClickListener(onItemClickListener);
            contractsAdapter.setEditMode(false);
            refreshList();

        } else if (itemId == R.id.navbar_info) {
            contractsView.showInfoDialog();
        }

        // Invalidated after every item, info included, so onPrepareOptionsMenu recomputes item
        // visibility and list listeners.
        if(getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
        return true;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem edit = menu.findItem(R.id.navbar_edit);
        MenuItem editClose = menu.findItem(R.id.navbar_edit_close);
        MenuItem info = menu.findItem(R.id.navbar_info);

        ToolbarStyler.getInstance().tintMenuIcon(edit);
        ToolbarStyler.getInstance().tintMenuIcon(editClose);
        ToolbarStyler.getInstance().tintMenuIcon(info);

        // The info item is visible in both modes.
        info.setEnabled(true).setVisible(true);
        switch (mode) {
            case VIEW_MODE:
                edit.setEnabled(true).setVisible(true);
                editClose.setEnabled(false).setVisible(false);
                unregisterForContextMenu(contractsList);
                contractsList.setOnItemClickListener(onItemClickListener);
                break;
            case EDIT_MODE:
                edit.setEnabled(false).setVisible(false);
                editClose.setEnabled(true).setVisible(true);
                registerForContextMenu(contractsList);
                contractsList.setOnItemLongClickListener(itemLongClickListener);
                contractsList.setOnItemClickListener(itemClickListener);
                break;
        }

        DSContract[] contracts = contractsProvider.contractList();
        // A null or empty contract list overrides the mode switch and hides both items, e.g. after
        // the last contract is deleted neither edit nor close appears.
        if (contracts == null || contracts.length == 0) {
            edit.setEnabled(false).setVisible(false);
            editClose.setEnabled(false).setVisible(false);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both input fields are blanked before restoreFields runs, then the toolbar title is set
        // and the activity is told the contracts screen is shown.
        contractsView.setInsuranceNumber("");
        contractsView.setContractDescription("");
        contractsView.restoreFields();
        ToolbarStyler.getInstance().setTitle(ResourceUtils.getStringById(R.string.insurance_contracts_toolbar_title));
        UiRegistry.getInstance().getActivity().onContractsScreenShown();
    }
}
