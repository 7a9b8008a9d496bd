/*
 * Shows a list of documents as cards in a RecyclerView and forwards card taps, send/delete buttons
 * and reorder/dismiss callbacks to listeners and the document provider. The constructor copies the
 * provider's documents into the local list, and reload() refreshes that copy and redraws
 * everything. When the list is empty, one placeholder row is reported, typed and created instead
 * of cards, so getItemCount, getItemViewType and onBindViewHolder must keep checking the same
 * emptiness. Each card is bound in two passes: content in bindDocument, then styling in bindCard.
 * A card whose document is waiting to be sent also registers with the server provider to follow
 * upload progress.
 */
package de.valvono.adapter;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.valvono.DSConfigurationUtils;
import com.iuk.software.capture.R;
import de.valvono.listeners.ItemClickListener;
import de.valvono.listeners.ItemLongClickListener;
import de.valvono.domain.DSDocument;
import de.valvono.domain.DSPage;
import de.valvono.provider.document.DocumentProvider;
import de.valvono.provider.document.server.DocumentServerProvider;
import de.valvono.provider.document.server.UploadListener;
import de.valvono.recyclerview.ReorderableAdapter;
import de.valvono.recyclerview.ReorderableDataSource;
import de.valvono.services.DSDocumentService;
import de.valvono.ui.components.DividedProgressbar;
import de.valvono.ui.components.Label;
import de.valvono.ui.components.UploadProgressbar;
import de.valvono.utils.DeviceUtils;
import de.valvono.utils.DSLogUtils;
import de.valvono.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DocumentListAdapter extends ReorderableAdapter implements ReorderableDataSource {

    protected org.slf4j.Logger logger = DSLogUtils.getLogger();

    /**
     * Local copy of the provider's documents, filled by loadDocuments. Reorder and dismiss
     * callbacks work on this list by position.
     */
    private List documents = new ArrayList();
    private DocumentProvider documentProvider;
    private ItemClickListener listener;
    private ItemLongClickListener cardActionListener;
    /**
     * Used only when binding a document that should be sent, so it must be set before such a card
     * is bound.
     */
    private DocumentServerProvider serverProvider;

    public DocumentListAdapter(DocumentProvider documentProvider) {
        // Assigns itself to the inherited dataSource field, so this same object answers the
        // reorder callbacks it implements below.
        dataSource = this;
        this.documentProvider = documentProvider;
        loadDocuments();
    }

    /**
     * Announces each current index as inserted, one by one, instead of a single data-set change.
     */
    public void notifyInsertedAll() {
        for (int i = 0; i < documents.size(); i++) {
            notifyItemInserted(i);
        }
    }

    public void notifyRemovedAll() {
        for (int i = 0; i < documents.size(); i++) {
            notifyItemRemoved(i);
        }
    }

    private void loadDocuments() {
        // Clearing before adding keeps repeated reloads from duplicating entries.
        documents.clear();
        documents.addAll(Arrays.asList(documentProvider.documentList()));
    }

    public void reload() {
        loadDocuments();
        // The whole list is redrawn, because the new contents may differ in any position or
        // length.
        notifyDataSetChanged();
    }

    protected RecyclerView.ViewHolder createViewHolder(View inflatedView) {
        return new DocumentViewHolder(inflatedView);
    }

    /**
     * Runs after bindDocument. It sets the date line, styles the status text, sets the remark line
     * and hides the send button.
     */
    protected void bindCard(DocumentViewHolder documentViewHolder, DSDocument document) {
        bindHeadlineDate(documentViewHolder, document.getHeadlineDateString());
        bindStatus(documentViewHolder, document);
        bindRemark(documentViewHolder, document.getRemark1());
        hideSendButton(documentViewHolder, document);
    }

    private void bindRemark(DocumentViewHolder documentViewHolder, String remark1) {
        bindCommentIcon(documentViewHolder, remark1);
        bindCommentText(documentViewHolder, remark1);
    }

    /**
     * INVISIBLE rather than GONE keeps the badge's space in the layout, so the card does not shift
     * when the count drops to zero. For example, a count of 3 shows "3", and 0 hides the badge.
     */
    private void bindUnreadBadge(DocumentViewHolder documentViewHolder, DSDocument document) {
        int count = document.getUnreadCount();
        logger.debug("Document UnreadCount: " + count + " for Document " + document.getId());
        if (count > 0) {
            documentViewHolder.badgeLabel.setVisibility(View.VISIBLE);
            documentViewHolder.badgeLabel.setText(String.valueOf(count));
        } else {
            documentViewHolder.badgeLabel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The send button is disabled and hidden for every document, so a bound card never offers
     * onSendClick through it.
     */
    private void hideSendButton(DocumentViewHolder documentViewHolder, DSDocument document) {
        documentViewHolder.sendButton.setEnabled(false);
        documentViewHolder.sendButton.setVisibility(View.INVISIBLE);
    }

    private void bindCommentText(DocumentViewHolder documentViewHolder, String remark1) {
        documentViewHolder.commentsLabel.setText(remark1);
        documentViewHolder.commentsLabel.setTextColor(ResourceUtils.getColor(R.color.my_documents_status_color));
        documentViewHolder.commentsLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimensionPixelSize(R.dimen.my_documents_status_font_size));
    }

    private void bindCommentIcon(DocumentViewHolder documentViewHolder, String remark1) {
        // An empty remark clears the icon. Any other text gets the comment icon tinted with the
        // configured main color.
        if (remark1.equals("")) {
            documentViewHolder.commentsLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else {
            Drawable comment = ResourceUtils.getDrawable(R.drawable.ic_comment_24dp);
            comment.setColorFilter(DSConfigurationUtils.mainColor(), PorterDuff.Mode.SRC_IN);
            documentViewHolder.commentsLabel.setCompoundDrawablesWithIntrinsicBounds(comment, null, null, null);
        }
    }

    private void bindStatus(DocumentViewHolder documentViewHolder, DSDocument document) {

        documentViewHolder.statusLabel.setTextColor(ResourceUtils.getColor(R.color.my_documents_status_color));
        documentViewHolder.statusLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimensionPixelSize(R.dimen.my_documents_status_font_size));
        // Draft documents show their status in italics. All other documents are reset to normal,
        // because a recycled holder may still carry italics from an earlier draft.
        if (document.isInDraftState()) {
            documentViewHolder.statusLabel.setTypeface(null, Typeface.ITALIC);
        } else {
            documentViewHolder.statusLabel.setTypeface(null, Typeface.NORMAL);
        }
    }

    private void bindHeadlineDate(DocumentViewHolder documentViewHolder, String headlineDate) {
        // The headline value is followed by a space and the localized document_time string. For
        // example, "X" becomes "X " plus that string.
        documentViewHolder.headlineDateLabel.setText(new StringBuilder(String.valueOf(headlineDate)).append(" ").append(ResourceUtils.getStringById(R.string.document_time)).toString());
        documentViewHolder.headlineDateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimensionPixelSize(R.dimen.my_documents_headline_font_size));
    }

    private void bindDocument(DocumentViewHolder documentViewHolder, DSDocument document) {

        document.thumbnail();
        // The title image is loaded asynchronously into this holder's image view at the
        // large-thumbnail size.
        DSDocumentService.loadTitleImageAsyncForImageViewWithSize(DSPage.PageKey.PAGE_IMAGE_THUMB_LARGE, document, documentViewHolder.documentImage);

        documentViewHolder.statusLabel.setText(document.getStatusText());
        // Error documents get the error icon before the status text. Otherwise the drawables are
        // cleared so a recycled card loses an old icon.
        if (document.isInErrorState()) {
            final Drawable errorDrawable = ResourceUtils.getDrawable(R.drawable.error_icon);
            documentViewHolder.statusLabel.setCompoundDrawablesWithIntrinsicBounds(errorDrawable, null, null, null);
        } else {
            documentViewHolder.statusLabel.setCompoundDrawables(null, null, null, null);
        }

        bindPageCounter(documentViewHolder, document.getPagesCount());

        // Progress is one above the step index. Step 0 fills one segment of the bar, whose segment
        // count was set in the holder's constructor.
        documentViewHolder.dividedProgressBar.setProgress(document.getProgressStep() + 1);

        // Some card layouts have no overlay, so it is hidden only when present.
        if (documentViewHolder.overlayLayout != null) {
            documentViewHolder.overlayLayout.setVisibility(View.INVISIBLE);
        }

        bindUnreadBadge(documentViewHolder, document);

        // The card of a document being sent follows its upload.
        if (document.getStatus() == DSDocument.DocumentStatus.DSDocumentStatusCreatedShouldSend.getValue()) {
            // The holder itself is the upload listener, so page and finish events switch this card
            // between upload and step progress.
            serverProvider.registerUploadListener(documentViewHolder);
        }
    }

    private void bindPageCounter(DocumentViewHolder documentViewHolder, int pagesCount) {
        // Both counters are optional in the layout. If either one is missing, the counter is
        // skipped entirely.
        if (documentViewHolder.pageCounterColor == null || documentViewHolder.pageCounterWhite == null) {
            return;
        }
        String count = Integer.toString(pagesCount);
        documentViewHolder.pageCounterColor.setText(count);
        documentViewHolder.pageCounterWhite.setText(count);

        // The two counters show the same number. One is tinted with the configured main color and
        // the other with the navbar icon tint.
        documentViewHolder.pageCounterColor.setSupportBackgroundTintList(ColorStateList.valueOf(DSConfigurationUtils.mainColor()));
        documentViewHolder.pageCounterWhite.setSupportBackgroundTintList(ColorStateList.valueOf(ResourceUtils.getColor(R.color.navbar_icon_tint)));

        // Single-digit counts use the taller text size. For example, 9 pages use the tall size and
        // 10 pages use the normal size, so two digits fit.
        if (pagesCount < 10) {
            documentViewHolder.pageCounterColor.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimensionPixelSize(R.dimen.document_card_page_counter_text_size_tall));
            documentViewHolder.pageCounterWhite.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimensionPixelSize(R.dimen.document_card_page_counter_text_size_tall));
        } else {
            documentViewHolder.pageCounterColor.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimensionPixelSize(R.dimen.document_card_page_counter_text_size_normal));
            documentViewHolder.pageCounterWhite.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimensionPixelSize(R.dimen.document_card_page_counter_text_size_normal));
        }
    }

    /**
     * Listeners are handed to holders only in onCreateViewHolder, so holders that already exist
     * keep the listener they were created with.
     */
    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setCardActionListener(ItemLongClickListener actionListener) {
        this.cardActionListener = actionListener;
    }

    public void setServerProvider(DocumentServerProvider serverProvider) {
        this.serverProvider = serverProvider;
    }

    @Override
    public List getItemList(int from, int to) {
        logger.debug("willMoveItemFromDatasource from " + from + "to" + to);
        DSDocument documentToMove = (DSDocument) documents.get(from);
        documentProvider.moveDocumentToTargetIndex(documentToMove.getId(), to);
        return documents;
    }

    @Override
    public void onItemMoved(int from, int to) {
        logger.debug("didMoveItemFromDatasource from " + from + "to" + to);
    }

    @Override
    public void removeItemAt(int from) {
        logger.debug("willDismissItemFromDatasource from position: " + from);
    }

    @Override
    public void onItemRemoved(int from) {
        logger.debug("didDismissItemFromDatasource from position: " + from);
        // Removes the document from the local list only. Nothing is removed from the provider
        // here.
        documents.remove(from);
    }

    /**
     * Returns the live list, not a copy, so callers' changes affect what the adapter shows.
     */
    public List getDocuments() {
        return documents;
    }

    @Override
    public int getItemCount() {
        // With no documents, one row is still reported. getItemViewType and onBindViewHolder
        // check the same emptiness to serve the placeholder.
        int count = 0;
        if (documents != null) {
            count = documents.size();
            if (count == 0) {
                count = 1; //Placeholder-View
            }
        }
        return count;
    }

    /**
     * The placeholder row has its own view type, so a placeholder holder is never rebound as a
     * document card.
     */
    @Override
    public int getItemViewType(int position) {
        // Type 0 is a document card and type 1 is the placeholder. The result is the same for
        // every position, because the list holds either only documents or only the placeholder.
        return documents.size() > 0 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // With an empty list, the single placeholder row needs no binding.
        if (documents.size() > 0) {
            DSDocument document = (DSDocument) documents.get(position);
            DocumentViewHolder viewHolder = ((DocumentViewHolder) holder);
            bindDocument(viewHolder, document);
            bindCard(viewHolder, document);

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // The layout is chosen from viewType: 0 is a document card, 1 the placeholder.
        if (viewType == 0) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View inflatedView = inflater.inflate(R.layout.ds_cell_my_documents_card, parent, false);
            // Listeners are attached once here rather than on every bind.
            viewHolder = createViewHolder(inflatedView);
            ((DocumentViewHolder) viewHolder).setActionListener(cardActionListener);
            ((DocumentViewHolder) viewHolder).setClickListener(listener);
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View inflatedView = inflater.inflate(R.layout.ds_cell_my_documents_placeholder, parent, false);
            viewHolder = new PlaceholderViewHolder(inflatedView);
            ((PlaceholderViewHolder) viewHolder).setListener(listener);
        }

        return viewHolder;
    }

    /**
     * Holds the views of one card, routes its clicks, and as an UploadListener switches between
     * step progress and upload progress for the document being sent.
     */
    public static class DocumentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, UploadListener {

        private ImageView documentImage;
        private Label statusLabel;
        private Label headlineDateLabel;
        private Label commentsLabel;
        private AppCompatTextView pageCounterWhite;
        private AppCompatTextView pageCounterColor;
        private DividedProgressbar dividedProgressBar;
        private UploadProgressbar uploadProgressBar;
        private RelativeLayout overlayLayout;
        private TextView badgeLabel;
        private Button deleteButton;
        private Button sendButton;

        protected org.slf4j.Logger logger = DSLogUtils.getLogger();

        private ItemClickListener clickListener;
        private ItemLongClickListener actionListener;


        public DocumentViewHolder(View itemView) {
            super(itemView);

            documentImage = (ImageView) itemView.findViewById(R.id.document_image_view);
            statusLabel = (Label) itemView.findViewById(R.id.document_status_label);
            headlineDateLabel = (Label) itemView.findViewById(R.id.document_headline_date_label);
            commentsLabel = (Label) itemView.findViewById(R.id.document_comments_label);
            pageCounterColor = (AppCompatTextView) itemView.findViewById(R.id.document_page_counter_color);
            pageCounterWhite = (AppCompatTextView) itemView.findViewById(R.id.document_page_counter_white);
            dividedProgressBar = (DividedProgressbar) itemView.findViewById(R.id.divided_progress_bar);
            uploadProgressBar = (UploadProgressbar) itemView.findViewById(R.id.upload_progress_bar);
            overlayLayout = (RelativeLayout) itemView.findViewById(R.id.document_overlay);
            badgeLabel = (TextView) itemView.findViewById(R.id.document_badge_label);
            deleteButton = (Button) itemView.findViewById(R.id.document_button_delete);
            sendButton = (Button) itemView.findViewById(R.id.document_button_send);

            sendButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);


            itemView.setTag(this);
            itemView.setOnClickListener(this);
            // The number of segments is fixed once per holder from the device's process step
            // count. bindDocument later sets how many are filled.
            dividedProgressBar.setSteps(DeviceUtils.getProcessStepCount());
        }

        public void setClickListener(ItemClickListener listener) {
            clickListener = listener;
        }

        public void setActionListener(ItemLongClickListener actionListener) {
            this.actionListener = actionListener;
        }

        /**
         * Only one of the two bars is visible at a time. GONE removes the hidden one from the
         * layout.
         */
        public void showStepProgress() {
            dividedProgressBar.setVisibility(View.VISIBLE);
            uploadProgressBar.setVisibility(View.GONE);
        }

        public void showUploadProgress() {
            dividedProgressBar.setVisibility(View.GONE);
            uploadProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onDocumentUploaded(int documentId) {
            showStepProgress();
        }

        @Override
        public void onPageUploaded(int documentId, int numberOfPages, int pageIndex, int pageId) {
            showUploadProgress();
            // Casting before dividing avoids integer division. For example, page index 1 of 4
            // gives 2 / 4 × 100 = 50.0.
            double progress = (double) (pageIndex + 1) / numberOfPages * 100.0;
            uploadProgressBar.setProgressForProgressbar(progress);
        }

        /**
         * A failed upload falls back to step progress, just as a finished upload does.
         */
        @Override
        public void onError(int documentId, UploadError uploadError) {
            showStepProgress();
        }

        @Override
        public void onClick(View v) {

            // Read at click time, because the holder may have moved since it was bound.
            int clickPosition = getAdapterPosition();

            // The send and delete buttons are checked first, so they reach actionListener even
            // when no click listener is set.
            if (v.getId() == sendButton.getId()) {
                actionListener.onSendClick(clickPosition, this);

            } else if (v.getId() == deleteButton.getId()) {
                actionListener.onDeleteClick(clickPosition, this);

            } else if (clickListener == null) {
                logger.error("mRecyclerViewAdapterListener is null");
            } else if (v.getId() == R.id.card_view) {
                // NO_POSITION is -1, so only a valid current position is reported. The tag is this
                // holder, set in the constructor.
                if (clickPosition > RecyclerView.NO_POSITION) {
                    clickListener.onItemClick(clickPosition, (DocumentViewHolder) v.getTag());
                }
            }
        }
    }

    /**
     * The single row shown when there are no documents. Any tap on it is reported as a placeholder
     * click.
     */
    public static class PlaceholderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected org.slf4j.Logger logger = DSLogUtils.getLogger();
        private TextView placeholderText;
        private ImageView placeholderImage;
        private LinearLayout containerLayout;

        private ItemClickListener listener;

        public PlaceholderViewHolder(View itemView) {
            super(itemView);

            itemView.setTag(this);
            itemView.setOnClickListener(this);

            containerLayout = (LinearLayout) itemView.findViewById(R.id.document_placeholder_container_layout);
            containerLayout.setBackgroundColor(DSConfigurationUtils.newDocumentBackgroundColor());
            // The container has its own click handler, so taps on it also count as placeholder
            // clicks, even though they do not reach the item view's handler.
            containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyPlaceholderClick();
                }
            });

            placeholderText = (TextView) itemView.findViewById(R.id.document_placeholder_textview);
            placeholderText.setTextColor(DSConfigurationUtils.commonViewTextColor());
            placeholderText.setBackgroundColor(DSConfigurationUtils.newDocumentBackgroundColor());

            placeholderImage = (ImageView) itemView.findViewById(R.id.document_placeholder_imageview);
            placeholderImage.setColorFilter(DSConfigurationUtils.newDocumentTintColor(), PorterDuff.Mode.SRC_IN);
        }

        private void notifyPlaceholderClick() {
            if (listener != null) {
                listener.onPlaceholderClick();
            } else {
                logger.error("mRecyclerViewAdapterListener is null");
            }
        }

        @Override
        public void onClick(View view) {
            notifyPlaceholderClick();
        }

        public void setListener(ItemClickListener listener) {
            this.listener = listener;
        }
    }


}
