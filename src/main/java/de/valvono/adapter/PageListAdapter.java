/*
 * Backs a RecyclerView of the current document's page thumbnails, supporting drag reordering,
 * multi-selection and deletion. The adapter is its own reorder data source: a drag calls
 * onItemMove, which asks getItemList to persist the move in the document provider and then swaps
 * the local list and the selection step by step. A long press starts a support action mode and
 * selection; while it is active, taps toggle selection instead of opening the gallery, and the
 * toolbar fragment is told to lock or unlock dragging and editing.
 */
package de.valvono.adapter;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.valvono.DSConfigurationUtils;
import de.valvono.controller.UiRegistry;
import de.valvono.domain.DSPage;
import com.iuk.software.capture.R;
import de.valvono.provider.document.DocumentProvider;
import de.valvono.recyclerview.ItemTouchViewHolder;
import de.valvono.recyclerview.ReorderableAdapter;
import de.valvono.recyclerview.ReorderableDataSource;
import de.valvono.ui.ActionModeCallback;
import de.valvono.ui.DocumentInfoFragment;
import de.valvono.ui.imagegallery.service.GalleryService;
import de.valvono.utils.DSLogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PageListAdapter extends ReorderableAdapter implements ReorderableDataSource {

    protected org.slf4j.Logger logger = DSLogUtils.getLogger();

    /**
     * Raw list of DSPage in display order, handed by reference to the gallery through getPages.
     */
    private List pages = new ArrayList();
    private DocumentProvider documentRepository;
    private DocumentInfoFragment toolbarController;
    /**
     * Selected adapter positions; only true entries are stored, so its size is the selection
     * count.
     */
    private SparseBooleanArray selectedPositions;
    /**
     * Non-null while selection mode runs; click, long-click and drag handling all branch on it.
     */
    private ActionMode actionMode;

    public PageListAdapter(DocumentProvider repository, DocumentInfoFragment controller) {
        // Points the base class at this adapter, so a move calls back into getItemList and
        // onItemMoved here.
        dataSource = this;
        documentRepository = repository;
        toolbarController = controller;
        loadPages();
        selectedPositions = new SparseBooleanArray();
    }

    private void loadPages() {
        pages.clear();
        // Loads pages for the provider's current document, which must exist.
        DSPage[] pageArray = documentRepository.pageListForDocumentWithId(documentRepository.currentDocument().getId());
        pages.addAll(Arrays.asList(pageArray));
    }

    /**
     * Returns the live list, not a copy, so callers see later moves and deletions.
     */
    public List getPages() {
        return pages;
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ds_cell_document_page, parent, false);

        return new PageViewHolder(view);
    }

    public class PageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener, ItemTouchViewHolder {

        private ImageView thumbnailView;
        private ImageView selectionIcon;
        private ImageView selectionBackground;

        public PageViewHolder(View itemView) {
            super(itemView);

            thumbnailView = (ImageView) itemView.findViewById(R.id.document_page_image_view);
            selectionIcon = (ImageView) itemView.findViewById(R.id.document_page_selection_icon);
            selectionBackground = (ImageView) itemView.findViewById(R.id.document_page_selection_icon_background);

            // Tags the row with its holder and routes taps and long presses to it.
            itemView.setTag(this);
            itemView.setOnLongClickListener(this);
            itemView.setOnClickListener(this);
        }

        /**
         * Hands all pages to the gallery with square thumbnails sized from one dimension resource,
         * aligned to the bottom, then opens it at the tapped page.
         */
        private void showImageGallery(int selectedImage) {
            List pages = getPages();
            GalleryService.getInstance().initialize(pages, UiRegistry.getInstance().getActivity());

            Resources res = UiRegistry.getInstance().getContext().getResources();
            GalleryService.getInstance().setThumbnailWidth(res.getDimensionPixelOffset(R.dimen.image_gallery_custom_thumbnail_size));
            GalleryService.getInstance().setThumbnailHeight(res.getDimensionPixelOffset(R.dimen.image_gallery_custom_thumbnail_size));
            GalleryService.getInstance().setAlignThumbnailBottom(true);
            GalleryService.getInstance().setThumbnailBackgroundColor(DSConfigurationUtils.infoOverlayBackgroundColor());
            GalleryService.getInstance().openGalleryAt(selectedImage);
        }

        /**
         * Outside selection mode the toolbar recomputes the drag state; inside it dragging stays
         * disabled.
         */
        private void updateActionButtons() {
            if (actionMode == null) {
                toolbarController.updateDragState();
            } else {
                toolbarController.disableDrag();
            }
        }

        /**
         * A callback for when a dragged item is being moved.
         */
        @Override
        public void onItemSelected() {
            // Ten pixels of padding shrink the thumbnail while it is dragged; cleared again on
            // release.
            thumbnailView.setPadding(10, 10, 10, 10);
        }

        /**
         * A callback for when a dragged item is released.
         */
        @Override
        public void onItemCleared() {
            thumbnailView.setPadding(0, 0, 0, 0);
            updateActionButtons();
        }

        @Override
        public void onClick(View v) {
            // Without selection mode a tap opens the gallery at this page; with it, the tap
            // toggles the page's selection.
            if (actionMode == null) {
                showImageGallery(getAdapterPosition());
            } else {
                toggleSelection(getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            boolean handled = false;

            // Starts selection only when none is running and the document has not been sent;
            // otherwise the long press is left unhandled.
            if (actionMode == null && !documentRepository.currentDocument().isInSentState()) {
                startSelection(getAdapterPosition());
                handled = true;
            }

            return handled;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        DSPage page = (DSPage) pages.get(position);
        PageViewHolder pageViewHolder = (PageViewHolder) viewHolder;
        page.loadThumbnailAsyncForImageView(pageViewHolder.thumbnailView);

        // Selection styling is reapplied on each bind because holders are recycled between
        // positions.
        applySelectionStyle(pageViewHolder, position);
    }

    /**
     * Selected: darken with alpha 100 of 255 (about 39 %), then show a fully opaque icon tinted
     * with the main color. Unselected: no darkening, and a half-transparent untinted icon with its
     * background hidden.
     */
    private void applySelectionStyle(PageViewHolder pageViewHolder, int position) {

        if (selectedPositions.get(position, false)) {
            int transparentBlack = Color.argb(100, 0, 0, 0);
            pageViewHolder.thumbnailView.setColorFilter(transparentBlack, android.graphics.PorterDuff.Mode.DARKEN);

            int mainColor = DSConfigurationUtils.mainColor();

            pageViewHolder.selectionBackground.setVisibility(View.VISIBLE);
            pageViewHolder.selectionIcon.setVisibility(View.VISIBLE);
            pageViewHolder.selectionIcon.bringToFront();
            pageViewHolder.selectionIcon.setAlpha(1f);
            pageViewHolder.selectionIcon.setColorFilter(mainColor, PorterDuff.Mode.MULTIPLY);
        } else {
            pageViewHolder.thumbnailView.setColorFilter(null);
            pageViewHolder.selectionIcon.setAlpha(0.5f);
            pageViewHolder.selectionIcon.setColorFilter(null);
            pageViewHolder.selectionBackground.setVisibility(View.INVISIBLE);
        }
    }

    public int getSelectedCount() {
        return selectedPositions.size();
    }

    /**
     * Keys come out in ascending order, as SparseBooleanArray keeps them sorted.
     */
    public List getSelectedPositions() {
        List ids = new ArrayList(selectedPositions.size());
        for (int i = 0; i < selectedPositions.size(); i++) {
            ids.add(selectedPositions.keyAt(i));
        }
        return ids;
    }

    /**
     * Requires an active action mode: the title is updated while pages remain selected, and the
     * mode is finished when the count drops to zero.
     */
    public void toggleSelection(int position) {
        if (selectedPositions.get(position, false)) {
            selectedPositions.delete(position);
        } else {
            selectedPositions.put(position, true);
        }

        // Redraws only the toggled row so its selection style follows the new state.
        notifyItemChanged(position);

        int count = getSelectedCount();

        if (count > 0) {
            actionMode.setTitle(UiRegistry.getInstance().getActivity().getString(R.string.cab_selected_count, count));
        } else {
            actionMode.finish();
        }
    }

    /**
     * Moves selection marks along with a swap of two adjacent items. Example: from 2 selected, to
     * 3 not: the mark moves to 3 and 2 is cleared. When both or neither are selected nothing
     * changes in effect.
     */
    public void swapSelection(int fromPosition, int toPosition) {
        boolean fromPositionSelected = selectedPositions.get(fromPosition, false);
        boolean toPositionSelected = selectedPositions.get(toPosition, false);

        if (fromPositionSelected || toPositionSelected) {

            if (fromPositionSelected && !toPositionSelected) {
                selectedPositions.put(toPosition, fromPositionSelected);
                selectedPositions.delete(fromPosition);
            } else if (!fromPositionSelected && toPositionSelected) {
                selectedPositions.put(fromPosition, toPositionSelected);
                selectedPositions.delete(toPosition);
            } else if (fromPositionSelected && toPositionSelected) {
                selectedPositions.put(fromPosition, toPositionSelected);
                selectedPositions.put(toPosition, fromPositionSelected);
            }
        }
    }

    public void clearSelection() {
        selectedPositions.clear();
        // Every row is redrawn since any of them may have been selected.
        notifyItemRangeChanged(0, getItemCount());
    }

    private void startSelection(int position) {
        // The action mode must be started before toggling, because toggleSelection sets its title
        // or finishes it.
        actionMode = UiRegistry.getInstance().getActivity().startSupportActionMode(new ActionModeCallback(this));
        toggleSelection(position);
    }

    private void clearActionMode() {
        actionMode = null;
    }

    /**
     * Moves an item step by step from one position to another, keeping the selection in sync.
     *
     * @param from The index of the item in its original location
     * @param to   The index of the item in the new location
     * @return Always true
     */
    @Override
    public boolean onItemMove(int from, int to) {
        // getItemList first records the move in the provider, then returns the page list itself,
        // so the swaps below reorder the adapter's own list.
        List itemList = dataSource != null ? dataSource.getItemList(from, to) : new ArrayList();

        // Example, from 1 to 3: swaps 1 with 2, then 2 with 3, so the dragged page lands at 3 and
        // the pages at 2 and 3 move up one; selection marks travel the same way.
        if (from < to) {
            for (int i = from; i < to; i++) {
                Collections.swap(itemList, i, i + 1);
                swapSelection(i, i + 1);
            }
        } else {
            for (int i = from; i > to; i--) {
                Collections.swap(itemList, i, i - 1);
                swapSelection(i, i - 1);
            }
        }

        notifyItemMoved(from, to);

        if (dataSource != null) {
            dataSource.onItemMoved(from, to);
        }

        // Any move ends selection mode.
        if (actionMode != null) {
            actionMode.finish();
        }

        return true;
    }

    @Override
    public void removeItemAt(int position) {
        // Only logs; the page list is changed in onItemRemoved.
        logger.debug("willDismissItemFromDatasource from position: " + position);
    }

    /**
     * Called after an item has been dismissed from the `RecyclerView`; removes it from the page list.
     *
     * @param position The index of the item that was removed
     */
    @Override
    public void onItemRemoved(int position) {
        logger.debug("didDismissItemFromDatasource from position: " + position);
        // Removes from the local list only; the provider is not told here.
        pages.remove(position);
    }

    /**
     * Called when the user has dragged an item and it is about to be moved
     * to a new index in the `RecyclerView`.
     *
     * @param from The index of the item in it's original location
     * @param to   The index of the item in the new attempted location
     * @return The input item list
     */
    @Override
    public List getItemList(int from, int to) {
        logger.debug("willMoveItemFromDatasource from " + from + "to" + to);

        // Persists the move only when both indices are below the list size; the page is moved by
        // id to the target index.
        if (pages != null && pages.size() > to && pages.size() > from) {
            documentRepository.movePageWithIdToTargetIndex(((DSPage) pages.get(from)).getId(), to);
        }

        return pages;
    }

    /**
     * Called after an item has been moved in the `RecyclerView` and the data source has been updated.
     *
     * @param from The index of the item moved
     * @param to   The index of the item in the new attempted location
     */
    @Override
    public void onItemMoved(int from, int to) {
        logger.debug("didMoveItemFromDatasource from " + from + "to" + to);

    }

    public void deletePage(int position) {
        // The page leaves the local list first, then the provider deletes it as a one-element
        // array, and the row is animated out last.
        DSPage pageToRemove = (DSPage) pages.get(position);
        List deleteList = new ArrayList();
        deleteList.add(pageToRemove);

        pages.remove(position);

        DSPage[] pageArray = new DSPage[deleteList.size()];
        pageArray = (DSPage[]) deleteList.toArray(pageArray);

        documentRepository.deletePageList(pageArray);

        notifyItemRemoved(position);
    }

    public void reloadPages() {
        // Reloads from the provider and redraws all rows.
        loadPages();
        notifyDataSetChanged();
    }

    public void deleteDocument() {
        documentRepository.deleteDocument(documentRepository.currentDocument());
    }

    public void resetToolbar() {
        // Counterpart of exitSelectionMode, which unlocks editing and clears the highlights.
        toolbarController.highlightPages();
        toolbarController.lockEditing();
    }

    public void exitSelectionMode() {
        // Clears actionMode first so the toolbar's drag-state update runs outside selection mode,
        // then drops the selection and restores editing and highlights.
        clearActionMode();
        toolbarController.updateDragState();
        clearSelection();
        toolbarController.unlockEditing();
        toolbarController.clearPageHighlights();
    }
}
