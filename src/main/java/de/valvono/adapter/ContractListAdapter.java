/*
 * Adapts the contract list from a contracts provider for an Android list, inflating one selection
 * cell per row. Contracts are read at construction and again on reload(); the flags set through
 * the setters only shape rows bound after the change. Each row shows name and number or a single
 * label, and either the action button or the edit button.
 */
package de.valvono.adapter;

import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListAdapter;

import de.valvono.DSConfigurationUtils;
import de.valvono.controller.UiRegistry;
import de.valvono.domain.DSContract;
import com.iuk.software.capture.R;
import de.valvono.provider.contracts.ContractsProvider;
import de.valvono.provider.contracts.ContractsProviderBuilder;
import de.valvono.ui.components.Label;
import de.valvono.utils.DSLogUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * List adapter to show all available contracts.
 */
public class ContractListAdapter implements ListAdapter {

    /**
     * Rebuilt by every load, so each reload gets a fresh provider.
     */
    protected ContractsProvider contractRepository;

    protected org.slf4j.Logger logger = DSLogUtils.getLogger();

    /**
     * Raw list of DSContract; getView casts each entry back.
     */
    protected ArrayList contracts = new ArrayList();

    protected boolean showNames = true;

    protected boolean editMode = false;

    /**
     * Without selection the rows show no action button; without toggling they stay out of edit
     * mode whatever setEditMode says.
     */
    protected boolean selectable = true;

    protected boolean toggleEnabled = true;

    public ContractListAdapter() {
        loadContracts();
    }

    private void loadContracts() {
        contractRepository = new ContractsProviderBuilder().build();
        DSContract[] contractArray = contractRepository.contractList();
        // Cleared and refilled in place, keeping the provider's order.
        contracts.clear();
        Collections.addAll(contracts, contractArray);

        logger.debug("contracts list size is = " + contracts.size());
    }

    public void reload() {
        loadContracts();
    }

    public void setEditMode(boolean value) {
        editMode = value;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public int getCount() {
        return contracts != null ? contracts.size() : 0;
    }

    public void setSelectable(boolean value) {
        selectable = value;
    }

    public void setToggleEnabled(boolean value) {
        toggleEnabled = value;
    }

    public void setShowNames(boolean show) {
        showNames = show;
    }

    @Override
    public Object getItem(int position) {

        if (contracts != null && position >= 0 && position < contracts.size()) {
            return contracts.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {

        // Every row reports id 0, matching hasStableIds returning false.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    /**
     * Views of the row bound last; getView overwrites them on each call, so they are valid only
     * for that row.
     */
    protected View borderView;
    protected Label titleLabel;
    protected Label hintLabel;
    protected ImageButton actionButton;
    protected ImageButton editButton;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflates from the activity held by the UI registry, which must exist when a new row
            // is built.
            LayoutInflater inflater = UiRegistry.getInstance().getActivity().getLayoutInflater();
            convertView = inflater.inflate(R.layout.ds_cell_selection_control, null);
        }

        borderView = convertView.findViewById(R.id.top_border);
        titleLabel = (Label) convertView.findViewById(R.id.selection_title_text_view);
        hintLabel = (Label) convertView.findViewById(R.id.selection_hint_text_view);

        actionButton = (ImageButton) convertView.findViewById(R.id.selection_action_button);
        editButton = (ImageButton) convertView.findViewById(R.id.selection_action_button_edit_mode);

        // Colors come from configuration and are reapplied on every bind, so recycled rows pick up
        // current values.
        titleLabel.setGravity(Gravity.CENTER_VERTICAL);
        hintLabel.setTextColor(DSConfigurationUtils.settingsEntryHintLabelTextColor());
        actionButton.setColorFilter(DSConfigurationUtils.contractListNextButton());
        editButton.setColorFilter(DSConfigurationUtils.contractListNextButton());
        int color = DSConfigurationUtils.contractListHorizontalLine();
        borderView.setBackgroundColor(color);

        // The position is not range-checked here, so it must lie within getCount.
        DSContract contract = (DSContract) contracts.get(position);
        // With names shown, the number goes into the hint. Without, the title falls back to the
        // number when the name is null or blank; a name of three spaces trims to empty and shows
        // the number.
        if (showNames) {
            titleLabel.setText(contract.getName());
            hintLabel.setText(contract.getIpnr());
            hintLabel.setVisibility(View.VISIBLE);
        } else {
            if (contract.getName() != null && !contract.getName().trim().isEmpty()) {
                titleLabel.setText(contract.getName());
            } else {
                titleLabel.setText(contract.getIpnr());
            }

            hintLabel.setVisibility(View.GONE);
        }

        // Edit mode shows only the edit button, and only when toggling is allowed; otherwise the
        // action button is shown and enabled according to selectable.
        if (editMode && toggleEnabled) {
            actionButton.setVisibility(View.INVISIBLE);
            actionButton.setEnabled(false);
            editButton.setVisibility(View.VISIBLE);
            editButton.setEnabled(true);
        } else {
            editButton.setVisibility(View.INVISIBLE);
            editButton.setEnabled(false);
            actionButton.setVisibility(selectable ? View.VISIBLE : View.INVISIBLE);
            actionButton.setEnabled(selectable);
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    /**
     * Observers are not stored, so changes made by reload() are not announced to any attached
     * list.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }
}
