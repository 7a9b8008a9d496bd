/*
 * Shows the contract list and lets the user pick a contract. onCreate builds a ContractsProvider
 * with this fragment as its listener and, when configured, imports a sample list. onCreateView
 * binds the shared adapter and the status labels. The provider's download callbacks and onResume
 * reload the adapter, then call updateVisibility, which asks the provider which state applies and
 * shows the matching view: list with info label, loading spinner, error, no-contracts notice or
 * timeout notice. Tapping a row passes that contract's id to the provider and notifies
 * DocumentActions.
 */
package de.valvono.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.iuk.software.capture.R;
import de.valvono.DSConfigurationUtils;
import de.valvono.adapter.ContractListAdapter;
import de.valvono.base.BaseFragment;
import de.valvono.domain.DSContract;
import de.valvono.controller.DocumentActions;
import de.valvono.controller.UiRegistry;
import de.valvono.provider.contracts.ContractsListener;
import de.valvono.provider.contracts.ContractsProvider;
import de.valvono.provider.contracts.ContractsProviderBuilder;
import de.valvono.ui.components.MultiLineLabel;
import de.valvono.ui.components.circularProgressViewDialog.CircularProgressDialog;
import de.valvono.utils.ResourceUtils;
import de.valvono.utils.ToolbarStyler;

import java.util.ArrayList;

public class ContractsFragment extends BaseFragment implements ContractsListener {

    public MultiLineLabel contractsInfoLabel;
    public MultiLineLabel noContractsLabel;
    public MultiLineLabel timeoutLabel;
    public ContractListAdapter contractsAdapter;
    public MultiLineLabel errorLabel;
    public ListView contractsList;
    public ContractsProvider contractsProvider;
    /**
     * The row index maps straight to the adapter's item, so the adapter must hold the same
     * contracts the list displays.
     */
    protected AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView parent, View view, int index, long id) {
            DSContract selectedContract = (DSContract) ContractsFragment.this.contractsAdapter.getItem(index);
            ContractsFragment.this.contractsProvider.doSelectContractId(selectedContract.getId());
            ContractsFragment.this.logger.debug("selected contract with id=" + selectedContract.getId());
            DocumentActions.getInstance().onContractSelected();
        }
    };

    /**
     * The provider's checks run in a fixed priority order: spinner, error, no contracts, timeout,
     * then list. The first one that is true wins, so for example an error is shown even if the
     * timeout check would also pass.
     */
    private void updateVisibility() {
        if (this.contractsProvider.shouldShowSpinner()) {
            // While a load is still running, contracts already in the adapter stay visible instead
            // of being hidden by the spinner.
            if (this.contractsAdapter.getCount() > 0) {
                showContractsList();
            } else {
                showLoadingSpinner();
            }
        } else if (this.contractsProvider.shouldShowErrorMessage()) {
            showError();
        } else if (this.contractsProvider.shouldShowNoContractsWarning()) {
            showNoContracts();
        } else if (this.contractsProvider.shouldShowTimeoutInfo()) {
            showTimeout();
        } else if (this.contractsProvider.shouldShowContractList()) {
            showContractsList();
        } else {
            // If no check matches, the views keep whatever state the previous call left them in.
            this.logger.warn("neither loading spinner, no contracts warning, timeout info nor contracts list has been shown!");
        }
    }

    /**
     * Each show method sets all five views, so only one state is visible at a time.
     * contractsInfoLabel appears only together with the list, and every state except this one
     * dismisses the progress dialog.
     */
    private void showLoadingSpinner() {
        this.logger.debug("showing loading spinner for contracts request");
        CircularProgressDialog.show(ResourceUtils.getStringById(R.string.title_loading_spinner), ResourceUtils.getStringById(R.string.contracts_list_downloading_info));
        this.contractsList.setVisibility(View.GONE);
        this.contractsInfoLabel.setVisibility(View.GONE);
        this.timeoutLabel.setVisibility(View.GONE);
        this.noContractsLabel.setVisibility(View.GONE);
        this.errorLabel.setVisibility(View.GONE);
    }

    private void showNoContracts() {
        this.logger.debug("showing no contracts warning for empty contracts list");
        CircularProgressDialog.dismiss();
        this.contractsList.setVisibility(View.GONE);
        this.contractsInfoLabel.setVisibility(View.GONE);
        this.timeoutLabel.setVisibility(View.GONE);
        this.noContractsLabel.setVisibility(View.VISIBLE);
        this.errorLabel.setVisibility(View.GONE);
    }

    private void showTimeout() {
        this.logger.debug("showing timeout warning for contracts request");
        CircularProgressDialog.dismiss();
        this.contractsList.setVisibility(View.GONE);
        this.contractsInfoLabel.setVisibility(View.GONE);
        this.timeoutLabel.setVisibility(View.VISIBLE);
        this.noContractsLabel.setVisibility(View.GONE);
        this.errorLabel.setVisibility(View.GONE);
    }

    private void showContractsList() {
        this.logger.debug("showing contracts list");
        CircularProgressDialog.dismiss();
        this.contractsList.setVisibility(View.VISIBLE);
        this.contractsInfoLabel.setVisibility(View.VISIBLE);
        this.timeoutLabel.setVisibility(View.GONE);
        this.noContractsLabel.setVisibility(View.GONE);
        this.errorLabel.setVisibility(View.GONE);
    }

    private void showError() {
        this.logger.debug("showing contracts list");
        CircularProgressDialog.dismiss();
        this.contractsList.setVisibility(View.GONE);
        this.contractsInfoLabel.setVisibility(View.GONE);
        this.timeoutLabel.setVisibility(View.GONE);
        this.noContractsLabel.setVisibility(View.GONE);
        this.errorLabel.setVisibility(View.VISIBLE);
    }

    /**
     * Success and failure take the same path; updateVisibility then picks the error, timeout or
     * list view from the provider's state.
     */
    @Override
    public void onContractsDownloaded() {
        refreshList();
    }

    @Override
    public void onContractsDownloadFailed() {
        refreshList();
    }

    /**
     * Nothing new has arrived yet, so only the visibility is updated, which usually brings up the
     * spinner.
     */
    @Override
    public void onContractsDownloadStarted() {
        updateVisibility();
    }

    /**
     * The adapter must be reloaded before the list redraws and before updateVisibility, because
     * updateVisibility reads getCount to decide between spinner and list.
     */
    protected void refreshList() {
        this.contractsAdapter.reload();
        this.contractsList.invalidateViews();
        updateVisibility();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is set before build, so the provider created here reports its download
        // events to this fragment.
        ContractsProviderBuilder contractsProviderBuilder = new ContractsProviderBuilder();
        contractsProviderBuilder.setListener(this);
        this.contractsProvider = contractsProviderBuilder.build();
        // When this configuration flag is on, three fixed sample contracts are imported into the
        // provider every time the fragment is created.
        if (DSConfigurationUtils.isContractDefaultDataListEnabled()) {
            this.logger.debug("contract default data list is enabled, importing contracts");
            DSContract[] contracts = new DSContract[]{new DSContract("Haftpflicht", "Vers-Nr.: 854321649", "1"), new DSContract("Lebensversicherung", "Vers-Nr.: 672984922", "2"), new DSContract("Private Krankenversicherung", "Vers-Nr.: 475321694", "3")};
            this.contractsProvider.importContractList(contracts);
        }
        DSContract[] savedContracts = this.contractsProvider.contractList();
        ArrayList<DSContract> contractArrayList = new ArrayList();
        for (DSContract contract : savedContracts) {
            contractArrayList.add(contract);
        }
        // The adapter is created here, before onCreateView attaches it to the list view, so the
        // click listener and refreshList work with the same instance.
        this.contractsAdapter = new ContractListAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.ds_fragment_contracts, container, false);
        this.contractsList = (ListView) result.findViewById(R.id.contracts_list_view);
        this.contractsInfoLabel = (MultiLineLabel) result.findViewById(R.id.contracts_info_label);
        this.noContractsLabel = (MultiLineLabel) result.findViewById(R.id.contracts_list_no_contracts_warning);
        this.errorLabel = (MultiLineLabel) result.findViewById(R.id.contracts_list_error_message);
        this.timeoutLabel = (MultiLineLabel) result.findViewById(R.id.contracts_list_no_timeout_warning);
        this.contractsList.setAdapter(this.contractsAdapter);
        this.contractsList.setClickable(true);
        this.contractsList.setOnItemClickListener(this.onItemClickListener);
        // Tapping the timeout notice asks the provider to fetch the contract list again.
        this.timeoutLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContractsFragment.this.contractsProvider.doFetchContractList();
            }
        });
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreateView has already run by this point, so refreshList can safely touch the views.
        refreshList();
        UiRegistry.getInstance().getActivity().refreshActionBar();
        ToolbarStyler.getInstance().setTitle(ResourceUtils.getStringById(R.string.title_contracts));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
