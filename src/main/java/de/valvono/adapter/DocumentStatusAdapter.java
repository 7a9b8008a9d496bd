/*
 * Shows a document's status history as a list, one inflated status cell per history entry, loaded
 * once from the document at construction. Each row is drawn as done, with a coloured progress bar
 * and formatted time, or as pending in grey; the first row also shows the document's own status
 * text when the document is in error.
 */
package de.valvono.adapter;

import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import de.valvono.DSConfigurationUtils;
import de.valvono.controller.UiRegistry;
import de.valvono.domain.DSDocument;
import de.valvono.domain.DSDocumentHistory;
import com.iuk.software.capture.R;
import de.valvono.utils.DSLogUtils;
import de.valvono.utils.CameraUtils;
import de.valvono.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.Collections;

public class DocumentStatusAdapter implements ListAdapter {

    protected org.slf4j.Logger logger = DSLogUtils.getLogger();

    /**
     * Raw list of DSDocumentHistory, in the order the document returns them.
     */
    private ArrayList histories = new ArrayList();
    private DSDocument document;
    /**
     * Views of the row bound last, set at the start of getView and read by the bind helpers, so
     * those helpers must run after the lookups in getView.
     */
    private View progressView;
    private TextView statusLabel;
    private TextView dateLabel;
    private TextView errorLabel;

    public DocumentStatusAdapter(DSDocument document) {
        this.document = document;
        loadHistories();
    }

    private void loadHistories() {
        // The document must be non-null; the array's entries are added to the cleared list.
        DSDocumentHistory[] historyArray = document.documentHistories();
        histories.clear();
        Collections.addAll(histories, historyArray);

        logger.debug("document histories list size is = " + histories.size());
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public int getCount() {
        return histories == null ? 0 : histories.size();
    }

    @Override
    public Object getItem(int position) {

        if (histories != null && position >= 0 && position < histories.size()) {
            return histories.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(int position) {

        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = UiRegistry.getInstance().getActivity().getLayoutInflater();
            convertView = inflater.inflate(R.layout.ds_cell_document_status, null);
        }

        progressView = convertView.findViewById(R.id.status_progress);
        statusLabel = (TextView) convertView.findViewById(R.id.status_text_label);
        dateLabel = (TextView) convertView.findViewById(R.id.status_date_label);
        errorLabel = (TextView) convertView.findViewById(R.id.status_error_text_label);

        DSDocumentHistory history = (DSDocumentHistory) histories.get(position);
        statusLabel.setText(history.getStatusText());
        // Both labels are sized in pixels from the same dimension resource.
        dateLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimensionPixelSize(R.dimen.document_status_font_size));
        statusLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimensionPixelSize(R.dimen.document_status_font_size));

        // Only the first row can carry the error text, and only while the document is in error;
        // every other row hides the error label, which matters for recycled views.
        if (position == 0 && document.isInErrorState()) {
            showErrorText();
        } else {
            errorLabel.setVisibility(View.GONE);
        }

        // A creation time above zero marks the step as reached; zero or less is treated as not yet
        // done.
        if (history.getDateCreated() > 0) {
            bindSuccessState(history);
        } else {
            bindPendingState();
        }

        return convertView;
    }

    private void bindSuccessState(DSDocumentHistory history) {
        // Progress colours both come from configuration: step colour when done, background colour
        // when pending.
        progressView.setBackgroundColor(DSConfigurationUtils.progressBarStepColor());
        statusLabel.setTextColor(ResourceUtils.getColor(R.color.black));
        dateLabel.setTextColor(ResourceUtils.getColor(R.color.black));
        // Pattern gives day.month.year then 24-hour hours:minutes, followed by a localized suffix
        // string.
        String timestamp = CameraUtils.formatTime(history.getDateCreated(), "dd.MM.yyyy HH:mm");
        dateLabel.setText(timestamp + " " + ResourceUtils.getStringById(R.string.document_time));
    }

    private void showErrorText() {
        errorLabel.setVisibility(View.VISIBLE);
        errorLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimensionPixelSize(R.dimen.document_status_font_size));
        errorLabel.setText(document.getStatusText());
    }

    private void bindPendingState() {
        progressView.setBackgroundColor(DSConfigurationUtils.progressBarBackgroundColor());
        statusLabel.setTextColor(ResourceUtils.getColor(R.color.grey));
        dateLabel.setTextColor(ResourceUtils.getColor(R.color.grey));
        // Pending rows show a dash instead of a time.
        dateLabel.setText("-");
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

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

}
