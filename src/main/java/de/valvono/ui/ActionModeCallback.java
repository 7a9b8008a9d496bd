/*
 * Drives the contextual action bar for selecting pages in a PageListAdapter. onCreateActionMode
 * resets the toolbar and inflates the discard menu. When discard is tapped, a confirmation dialog
 * opens. If every page is selected, it offers to delete the whole document. Otherwise it deletes
 * only the selected positions. Finishing the mode ends in onDestroyActionMode, which takes the
 * adapter out of selection mode.
 */
package de.valvono.ui;

import android.content.DialogInterface;
import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.iuk.software.capture.R;
import de.valvono.adapter.PageListAdapter;
import de.valvono.controller.DocumentActions;
import de.valvono.utils.DialogUtils;
import de.valvono.utils.ResourceUtils;

import java.util.List;

public class ActionModeCallback implements ActionMode.Callback {
    private PageListAdapter pageAdapter;

    public ActionModeCallback(PageListAdapter pageAdapter) {
        this.pageAdapter = pageAdapter;
    }

    /**
     * The "no" button does nothing, so the selection and the action mode stay as they were.
     */
    private void confirmDeleteSelected(final ActionMode mode) {
        String message = ResourceUtils.getStringById(R.string.document_page_alert_selected_delete_message);
        DialogUtils.showStyledDialog(ResourceUtils.getStringById(R.string.document_page_alert_delete_title), message, null, null, ResourceUtils.getStringById(R.string.action_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }, ResourceUtils.getStringById(R.string.action_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                List<Integer> selectedPageIds = ActionModeCallback.this.pageAdapter.getSelectedPositions();
                // Deletes from the last selected entry back to the first. When the positions are
                // in ascending order, each removal happens above the positions still waiting, so
                // their indices stay valid.
                for (int i = selectedPageIds.size() - 1; i >= 0; i--) {
                    ActionModeCallback.this.pageAdapter.deletePage(selectedPageIds.get(i));
                }
                // finish makes the framework call onDestroyActionMode, which leaves selection
                // mode.
                mode.finish();
            }
        });
    }

    /**
     * Used when every page is selected: deleting all of them means deleting the document. Cancel
     * reloads the pages and clears the selection but keeps the action mode open.
     */
    private void confirmDeleteAll(final ActionMode mode) {
        DialogUtils.showStyledDialog(ResourceUtils.getStringById(R.string.document_page_alert_delete_title), ResourceUtils.getStringById(R.string.document_page_alert_delete_message), null, null, ResourceUtils.getStringById(R.string.action_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActionModeCallback.this.pageAdapter.reloadPages();
                ActionModeCallback.this.pageAdapter.clearSelection();
            }
        }, ResourceUtils.getStringById(R.string.action_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ActionModeCallback.this.pageAdapter.deleteDocument();
                // DocumentActions is told after the document is gone, so it can move on from the
                // deleted document.
                DocumentActions.getInstance().onDocumentsReturned();
                ActionModeCallback.this.pageAdapter.clearSelection();
                mode.finish();
            }
        });
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.ds_document_info_cab_discard) {
            // For example, with 4 pages and all 4 selected, this takes the delete-document path;
            // with 3 of 4 selected, it deletes only those 3.
            if (this.pageAdapter.getPages().size() == this.pageAdapter.getSelectedCount()) {
                confirmDeleteAll(mode);
            } else {
                confirmDeleteSelected(mode);
            }
        } else {
            // Returning false marks the item as not handled here, so other handlers can process
            // it.
            return false;
        }
        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning true after inflating the menu is what lets the action mode start.
        this.pageAdapter.resetToolbar();
        mode.getMenuInflater().inflate(R.menu.ds_document_info_cab, menu);
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        this.pageAdapter.exitSelectionMode();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The menu never changes after creation, so false tells the framework nothing was updated.
        return false;
    }
}
