/*
 * A process-wide registry that the controller uses to reach the current ActivityScreen, its
 * Context, the SdkConfigurable contract, the flash settings and one cached instance of each screen
 * fragment. Each fragment getter creates its fragment on the first request and keeps returning it
 * until reset clears that field. setInstance swaps the whole registry but carries over the old
 * context and contract when the new one has none. setActivity also sets the context, so the two
 * stay in step unless setContext is called separately.
 */
package de.valvono.controller;

import android.content.Context;

import de.valvono.base.ActivityScreen;
import de.valvono.base.BaseFragment;
import de.valvono.base.SdkConfigurable;
import de.valvono.provider.liveScan.LiveScanProvider;
import de.valvono.ui.ContractsFragment;
import de.valvono.ui.EditableContractsFragment;
import de.valvono.ui.CropFragment;
import de.valvono.ui.DocumentFragment;
import de.valvono.ui.DocumentsFragment;
import de.valvono.ui.EditContractsFragment;
import de.valvono.ui.IbanDialogFragment;
import de.valvono.ui.IbanFragment;
import de.valvono.ui.ImageEditFragment;
import de.valvono.ui.LiveScanFragment;

public class UiRegistry {

	/**
	 * Single shared registry, created on first getInstance call or replaced through setInstance.
	 */
	private static UiRegistry instance;
	private Context context;
	private SdkConfigurable contract;
	private ActivityScreen activity;

	/**
	 * Flash starts off; flashEnabled is a derived copy that only setFlashMode keeps in step with
	 * flashMode.
	 */
	private LiveScanProvider.FlashMode flashMode = LiveScanProvider.FlashMode.FLASH_OFF;
	private boolean flashEnabled = false;


	private BaseFragment currentFragment;
	private DocumentsFragment documentsView;
	private ContractsFragment contractsView;
	private EditableContractsFragment editableContractsView;
	private EditContractsFragment editContractView;
	private LiveScanFragment scanView;
	private ImageEditFragment imageEditView;
	private DocumentFragment documentView;
	private CropFragment cropView;
	private IbanDialogFragment ibanDialog;
	private IbanFragment ibanView;


	public static UiRegistry getInstance() {
		if (instance == null) {
			instance = new UiRegistry();
		}
		return instance;
	}


	/**
	 * Reads the old instance before replacing it, so a registry must already exist and newInstance
	 * must be non-null. For example, if the old registry has a context and the new one has none,
	 * the old context is copied in, while a context already set on the new registry is kept. The
	 * activity, flash settings and cached fragments are not carried over.
	 */
	public static void setInstance(UiRegistry newInstance) {
		Context oldContext = instance.getContext();
		SdkConfigurable oldContract = instance.getContract();


		instance = newInstance;
		if (oldContext != null && newInstance.getContext() == null) {
			instance.setContext(oldContext);
		}
		if (oldContract != null && newInstance.getContract() == null) {
			instance.setContract(oldContract);
		}
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setContract(SdkConfigurable contract) {
		this.contract = contract;
	}

	/**
	 * The activity doubles as the context, so passing null clears both.
	 */
	public void setActivity(ActivityScreen activity) {
		this.activity = activity;
		this.setContext(activity);
	}


	public void setCurrentFragment(BaseFragment currentFragment) {
		this.currentFragment = currentFragment;
	}


	/**
	 * Only FLASH_ON enables flash; any other mode, or null, leaves flashEnabled false.
	 */
	public void setFlashMode(LiveScanProvider.FlashMode flashMode) {
		this.flashMode = flashMode;
		this.flashEnabled = flashMode == LiveScanProvider.FlashMode.FLASH_ON;
	}


	/**
	 * Clears the current fragment and these cached fragments so their getters build fresh ones. The
	 * editable contracts, edit contract, IBAN dialog and IBAN fragments stay, as do the activity,
	 * context, contract and flash settings.
	 */
	public void reset() {
		currentFragment = null;
		documentsView = null;
		contractsView = null;
		scanView = null;
		imageEditView = null;
		documentView = null;
		cropView = null;
	}

	public ActivityScreen getActivity() {
		return activity;
	}

	public Context getContext() {
		return context;
	}

	public SdkConfigurable getContract() {
		return contract;
	}

	public LiveScanProvider.FlashMode getFlashMode() {
		return flashMode;
	}

	public boolean isFlashEnabled() {
		return flashEnabled;
	}

	public BaseFragment getCurrentFragment() {
		return currentFragment;
	}

	/**
	 * Like every fragment getter here, creates its fragment on the first call and then returns the
	 * same object until reset nulls the field.
	 */
	public DocumentsFragment getDocumentsView() {
		if (documentsView == null) {
			documentsView = new DocumentsFragment();
		}
		return documentsView;
	}

	public ContractsFragment getContractsView() {
		if (contractsView == null) {
			contractsView = new ContractsFragment();
		}
		return contractsView;
	}

	public EditableContractsFragment getEditableContractsView() {
		if (editableContractsView == null) {
			editableContractsView = new EditableContractsFragment();
		}
		return editableContractsView;
	}

	public EditContractsFragment getEditContractView() {
		if (editContractView == null) {
			editContractView = new EditContractsFragment();
		}
		return editContractView;
	}

	public LiveScanFragment getScanView() {
		if (scanView == null) {
			scanView = new LiveScanFragment();
		}
		return scanView;
	}

	public ImageEditFragment getImageEditView() {
		if (imageEditView == null) {
			imageEditView = new ImageEditFragment();
		}
		return imageEditView;
	}

	public DocumentFragment getDocumentView() {
		if (documentView == null) {
			documentView = new DocumentFragment();
		}
		return documentView;
	}

	public CropFragment getCropView() {
		if (cropView == null) {
			cropView = new CropFragment();
		}
		return cropView;
	}

	public IbanDialogFragment getIbanDialog() {
		if (ibanDialog == null) {
			ibanDialog = new IbanDialogFragment();
		}
		return ibanDialog;
	}

	public IbanFragment getIbanView() {
		if(ibanView == null) {
			ibanView = new IbanFragment();
		}
		return ibanView;
	}

}
