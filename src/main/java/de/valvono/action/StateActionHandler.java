/*
 * Maps each action state to a screen fragment taken from the UI registry and shows it in the
 * registered activity, or relaunches the main activity. A static edit flag, set from outside,
 * decides selection or edit mode for the document list and document screens. handleAction returns
 * the fragment shown last, or the one it was given when nothing was shown.
 */
package de.valvono.action;

import android.content.Intent;

import de.valvono.DSConfigurationUtils;
import de.valvono.base.ActivityScreen;
import de.valvono.base.BaseFragment;
import de.valvono.controller.DocumentActions;
import de.valvono.controller.UiRegistry;
import de.valvono.ui.DSMainActivity;
import de.valvono.ui.DocumentsFragment;

public class StateActionHandler implements ActionHandler {

    /**
     * Static, so one setting is shared by every handler instance and stays until changed.
     */
    private static boolean editMode = false;

    protected BaseFragment viewState;

    public static void setEditMode(boolean edit) {
        editMode = edit;
    }

    @Override
    public BaseFragment handleAction(ActionState action, BaseFragment currentState) {
        // Seeded with the incoming state so that actions with no screen change, or a showState
        // that does nothing, return it unchanged.
        viewState = currentState;

        switch (action) {
            case ACTION_STATE_START_MAIN_ACTIVITY: {
                ActivityScreen activity = UiRegistry.getInstance().getActivity();
                // Relaunches only when no activity is registered or it is not exactly the main
                // activity class; a subclass counts as different here. The registry is reset
                // before launching in a new task.
                if (activity == null || !DSMainActivity.class.equals(activity.getClass())) {
                    UiRegistry.getInstance().reset();
                    DocumentActions.getInstance().launchActivity(DSMainActivity.class, Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                break;
            }
            case ACTION_STATE_DOCUMENTS_LISTED: {
                UiRegistry.getInstance().getDocumentsView().setSelectionMode(editMode);
                showState(UiRegistry.getInstance().getDocumentsView(), true);
                break;
            }
            case ACTION_STATE_DOCUMENT_SELECTED: {
                UiRegistry.getInstance().getDocumentView().setEditMode(editMode);
                // Here clearing the back stack follows edit mode, while the list cases always clear
                // it.
                showState(UiRegistry.getInstance().getDocumentView(), editMode);
                break;
            }
            case ACTION_STATE_DOCUMENT_CREATION_COMPLETED: {
                DocumentsFragment view = UiRegistry.getInstance().getDocumentsView();
                view.setSelectionMode(false);
                // Resets the list position to the first entry after a new document is created.
                view.selectedPosition = 0;
                showState(view, true);
                break;
            }
            case ACTION_STATE_CONTRACTS_LISTED: {
                // The editable contracts screen replaces the read-only one only when contract
                // creation is configured.
                if (DSConfigurationUtils.isContractCreationEnabled()) {
                    showState(UiRegistry.getInstance().getEditableContractsView(), false);
                } else {
                    showState(UiRegistry.getInstance().getContractsView(), false);
                }
                break;
            }
            case ACTION_STATE_CONTRACT_SELECTED: {
                showState(UiRegistry.getInstance().getScanView(), false);
                break;
            }
            case ACTION_STATE_IMAGE_SCAN_PRECONDITION_FULFILLED:
            case ACTION_STATE_PAGE_ADDED: {
                showState(UiRegistry.getInstance().getScanView(), false);
                break;
            }
            case ACTION_STATE_IMAGE_SCANNED:
            case ACTION_STATE_IMAGE_CROPPED: {
                showState(UiRegistry.getInstance().getImageEditView(), false);
                break;
            }
            case ACTION_STATE_IMAGE_PREPARED_FOR_CROPPING: {
                showState(UiRegistry.getInstance().getCropView(), false);
                break;
            }
            // Saving an image or listing scans always leaves the document screen in view mode,
            // whatever the edit flag says.
            case ACTION_STATE_IMAGE_SAVED: {
                UiRegistry.getInstance().getDocumentView().setEditMode(false);
                showState(UiRegistry.getInstance().getDocumentView(), false);
                break;
            }
            case ACTION_STATE_IMAGE_SCANS_LISTED:{
                UiRegistry.getInstance().getDocumentView().setEditMode(false);
                showState(UiRegistry.getInstance().getDocumentView(), false);
                break;
            }
            default:
                break;
        }

        return viewState;
    }

    /**
     * Does nothing, not even updating viewState, when there is no registered activity or the
     * fragment is null.
     */
    public void showState(BaseFragment fragment, boolean popExistingFragments) {
        ActivityScreen activity = UiRegistry.getInstance().getActivity();
        if (activity != null && fragment != null) {
            viewState = fragment;
            activity.showFragment(fragment, popExistingFragments);
        }
    }
}
