/*
 * A lazily created singleton that turns UI events into app state changes by dispatching fixed
 * ActionState values through ActionDispatcher, in several cases after setting StateActionHandler's
 * edit mode so the flag is already set when the state is dispatched. It also navigates through the
 * activity and fragments held by UiRegistry: it asks the registered activity to show cached
 * fragments or the IBAN dialog, and it clears the cached fragments before starting a new activity.
 * A further group of methods shows one-button alerts whose titles and messages come from string
 * resources through DialogUtils.
 */
package de.valvono.controller;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import de.valvono.AppContext;
import de.valvono.action.ActionDispatcher;
import de.valvono.action.ActionState;
import de.valvono.action.StateActionHandler;
import de.valvono.listeners.Callback;
import de.valvono.domain.DSDocument;
import de.valvono.ui.IbanDialogFragment;
import de.valvono.ui.components.circularProgressViewDialog.CircularProgressDialog;
import de.valvono.utils.DSLogUtils;
import de.valvono.utils.DialogUtils;
import de.valvono.utils.ResourceUtils;
import de.valvono.utils.ThreadUtils;
import com.iuk.software.capture.R;

public class DocumentActions {

    /**
     * Shared instance, created on the first getInstance call and returned unchanged afterwards.
     */
    private static DocumentActions instance;
    protected static org.slf4j.Logger logger = DSLogUtils.getLogger();

    public boolean skipConfirm = false;

    /**
     * Protected rather than private, so outside code uses getInstance while subclasses can still
     * call it.
     */
    protected DocumentActions() {

    }

    public static DocumentActions getInstance() {
        if(instance == null) {
            instance = new DocumentActions();
        }
        return instance;
    }

    /**
     * Chooses the next state by page count: a document with 3 pages dispatches IMAGE_SCANS_LISTED
     * and leaves edit mode as it was, while one with 0 pages first leaves edit mode and then goes
     * back to the documents list.
     */
    public void showDocumentContent(DSDocument document) {
        int pagesCount = document.getPagesCount();

        if(pagesCount > 0) {
            ActionDispatcher.dispatch(ActionState.ACTION_STATE_IMAGE_SCANS_LISTED);
        } else {
            StateActionHandler.setEditMode(false);
            ActionDispatcher.dispatch(ActionState.ACTION_STATE_DOCUMENTS_LISTED);
        }
    }

    /**
     * Clears the registry's cached fragments first, so the new activity gets freshly built
     * fragments from the registry's getters instead of the old instances. The flags replace any
     * flags on the intent; if the context from AppContext is not an Activity, Android requires
     * FLAG_ACTIVITY_NEW_TASK among them.
     */
    public void launchActivity(Class activityClass, int flags) {
        UiRegistry.getInstance().reset();
        Intent intent = new Intent(AppContext.getContext(), activityClass);
        intent.setFlags(flags);
        AppContext.getContext().startActivity(intent);
    }

    /**
     * Lists documents with the edit mode the caller picks: true keeps the list editable, and false
     * does the same as onDocumentsReturned.
     */
    public void refreshDocuments(boolean stayInEditMode) {
        StateActionHandler.setEditMode(stayInEditMode);
        ActionDispatcher.dispatch(ActionState.ACTION_STATE_DOCUMENTS_LISTED);
    }


    /**
     * Returns to the registered current fragment. Nothing happens when no activity or fragment is
     * registered.
     */
    public void closeCurrent() {
        if(UiRegistry.getInstance().getActivity() != null) {
            if(UiRegistry.getInstance().getCurrentFragment() != null) {
                UiRegistry.getInstance().getActivity().showFragment(UiRegistry.getInstance().getCurrentFragment(), false);
            }
        }
    }

    /**
     * Shows or hides the IBAN dialog fragment. If its Dialog exists, it is shown or
     * hidden directly. Otherwise showing goes through the activity, which must be registered.
     * Hiding with no Dialog does nothing.
     */
    public void toggleIbanDialog(boolean show) {
        // The registry creates this fragment on first use, and reset does not clear it, so every
        // toggle works on the same fragment instance.
        IbanDialogFragment dialogFragment = UiRegistry.getInstance().getIbanDialog();

        // A DialogFragment has no Dialog until it has been shown and created, which is why showing
        // splits into two paths below.
        Dialog dialog = dialogFragment.getDialog();
        if(show) {
            if(dialog != null) {
                dialog.show();
            } else {
                UiRegistry.getInstance().getActivity().showDialog(dialogFragment);
            }
        } else {
            if(dialog != null) {
                // The dialog is hidden before the fragment is dismissed; dismissing removes the
                // fragment, so a later show may find no Dialog and go through the activity again.
                dialog.hide();
                dialogFragment.dismiss();
            }
        }
    }

    /**
     * This method and the five after it each dispatch one fixed state and leave edit mode
     * untouched.
     */
    public void onContractsListed() {
        ActionDispatcher.dispatch(ActionState.ACTION_STATE_CONTRACTS_LISTED);
    }

    public void onContractSelected() {
        ActionDispatcher.dispatch(ActionState.ACTION_STATE_CONTRACT_SELECTED);
    }

    public void onPreconditionFulfilled() {
        ActionDispatcher.dispatch(ActionState.ACTION_STATE_IMAGE_SCAN_PRECONDITION_FULFILLED);
    }

    public void onImageScanned() {
        ActionDispatcher.dispatch(ActionState.ACTION_STATE_IMAGE_SCANNED);
    }

    public void onImageSaved() {
        ActionDispatcher.dispatch(ActionState.ACTION_STATE_IMAGE_SAVED);
    }

    public void onImagePrepared() {
        ActionDispatcher.dispatch(ActionState.ACTION_STATE_IMAGE_PREPARED_FOR_CROPPING);
    }

    /**
     * Posts the work to the main thread so callers can report a finished crop from any thread. The
     * progress dialog is dismissed before IMAGE_CROPPED is dispatched, so the spinner is gone
     * before the next screen reacts.
     */
    public void onCropped() {
        ThreadUtils.runOnMainThread(new Callback() {
            @Override
            public void execute() {
                logger.info("go back to image edit fragment, hiding spinner");
                CircularProgressDialog.dismiss();
                ActionDispatcher.dispatch(ActionState.ACTION_STATE_IMAGE_CROPPED);
            }
        });
    }


    public void onPageAdded() {
        ActionDispatcher.dispatch(ActionState.ACTION_STATE_PAGE_ADDED);
    }

    /**
     * Leaves edit mode before reporting that document creation is complete.
     */
    public void onDocumentCreated() {
        StateActionHandler.setEditMode(false);
        ActionDispatcher.dispatch(ActionState.ACTION_STATE_DOCUMENT_CREATION_COMPLETED);
    }


    /**
     * The five alerts below share one shape: a title, a message, four null arguments, an OK label
     * and an OK listener with an empty body, so none of them triggers any follow-up action.
     */
    public void showUploadBlockedAlert() {
        DialogUtils.showStyledDialog(ResourceUtils.getStringById(R.string.document_upload_blocked_alert_title),
                ResourceUtils.getStringById(R.string.document_upload_blocked_alert_message),
                null, null, null, null,
                ResourceUtils.getStringById(R.string.action_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
    }


    public void showUploadTooLargeAlert() {
        DialogUtils.showStyledDialog(ResourceUtils.getStringById(R.string.document_upload_too_large_alert_title),
                ResourceUtils.getStringById(R.string.document_upload_too_large_alert_message),
                null, null, null, null,
                ResourceUtils.getStringById(R.string.action_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
    }


    public void showCellularErrorAlert() {
        DialogUtils.showStyledDialog(ResourceUtils.getStringById(R.string.document_upload_error_cellular_title),
                ResourceUtils.getStringById(R.string.document_upload_error_cellular_message),
                null, null, null, null,
                ResourceUtils.getStringById(R.string.action_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
    }

    /**
     * Uses the same title as showOfflineAlert and differs from it only in the message resource.
     */
    public void showDeviceOfflineAlert() {
        DialogUtils.showStyledDialog(ResourceUtils.getStringById(R.string.document_upload_error_offline_title),
                ResourceUtils.getStringById(R.string.document_upload_error_device_offline_message),
                null, null, null, null,
                ResourceUtils.getStringById(R.string.action_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
    }

    public void showOfflineAlert() {
        DialogUtils.showStyledDialog(ResourceUtils.getStringById(R.string.document_upload_error_offline_title),
                ResourceUtils.getStringById(R.string.document_upload_error_offline_message),
                null, null, null, null,
                ResourceUtils.getStringById(R.string.action_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
    }


    /**
     * Leaves edit mode before the selected document's state is dispatched.
     */
    public void onDocumentSelected() {
        StateActionHandler.setEditMode(false);
        ActionDispatcher.dispatch(ActionState.ACTION_STATE_DOCUMENT_SELECTED);
    }

    public void onDocumentsReturned() {
        StateActionHandler.setEditMode(false);
        ActionDispatcher.dispatch(ActionState.ACTION_STATE_DOCUMENTS_LISTED);
    }

    /**
     * Does nothing when no activity is registered; the IBAN fragment is created lazily and
     * survives reset, so the same instance is shown each time.
     */
    public void showIbanView() {
        if(UiRegistry.getInstance().getActivity() != null) {
            UiRegistry.getInstance().getActivity().showFragment(UiRegistry.getInstance().getIbanView(), false);
        }
    }

    /**
     * Follows the same pattern as showIbanView, using the cached edit-contract fragment.
     */
    public void showEditContractView() {
        if(UiRegistry.getInstance().getActivity() != null) {
            UiRegistry.getInstance().getActivity().showFragment(UiRegistry.getInstance().getEditContractView(), false);
        }
    }

    public void onUpgradeRequired() {
        ActionDispatcher.dispatch(ActionState.ACTION_STATE_SHOW_APP_UPGRADE);
    }
}
