/*
 * Shows the status tab of the current session document: a headline with the document's creation
 * time above a read-only list fed by a status adapter. The document is loaded once, when the
 * fragment is constructed, from a provider bound to the document id in the session. Its options
 * menu shows only document deletion. Back and home both call into the parent fragment, so this
 * fragment must be hosted by a DocumentFragment or the casts fail.
 */
package de.valvono.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import de.valvono.DSConfigurationUtils;
import de.valvono.adapter.DocumentStatusAdapter;
import de.valvono.base.TabFragment;
import de.valvono.domain.DSDocument;
import de.valvono.provider.document.DocumentProvider;
import de.valvono.provider.document.DocumentProviderBuilder;
import de.valvono.ui.components.Label;
import de.valvono.ui.components.MultiLineLabel;
import de.valvono.utils.CameraUtils;
import de.valvono.utils.ResourceUtils;
import de.valvono.utils.ToolbarStyler;
import com.iuk.software.capture.R;

public class DocumentStatusFragment extends TabFragment {

    public ListView listView;
    public DocumentStatusAdapter adapter;
    public DSDocument document;
    public DocumentProvider documentProvider;
    public TextView timeView;
    public TextView headlineView;

    public DocumentStatusFragment() {
        super();
        DocumentProviderBuilder builder = new DocumentProviderBuilder();
        builder.setUseDocumentIdFromSession(true);
        documentProvider = builder.build();
        // May be null; styleHeadline and getTabItem check for that, while the adapter is given it
        // unchecked.
        document = documentProvider.currentDocument();
    }

    // Hides the menu items that belong to the other document tabs.
    private void hideOtherTabItems(Menu menu) {
        if (menu != null) {
            MenuItem remarkAdd = menu.findItem(R.id.navbar_remark_add);
            MenuItem remarkDelete = menu.findItem(R.id.navbar_remark_delete);

            MenuItem ibanAdd = menu.findItem(R.id.navbar_iban_add);
            MenuItem ibanDelete = menu.findItem(R.id.navbar_iban_delete);

            MenuItem confirm = menu.findItem(R.id.navbar_document_confirm);

            hideMenuItem(remarkAdd);
            hideMenuItem(remarkDelete);

            hideMenuItem(ibanAdd);
            hideMenuItem(ibanDelete);

            hideMenuItem(confirm);
        }
    }

    /**
     * Back finishes the document with false, whereas the toolbar home button passes true.
     */
    @Override
    public void prepareBack() {
        ((DocumentFragment) getParentFragment()).finishDocument(false);
    }

    private void styleHeadline() {
        // Day, month, four-digit year, then 24-hour time.
        String timeFormat = "dd.MM.yyyy HH:mm";

        headlineView.setText(ResourceUtils.getStringById(R.string.document_status_headline));
        // One typeface, taken from the configured secondary small font, is shared by the headline
        // and the time label.
        Typeface typeface = ResourceUtils.loadTypeface(DSConfigurationUtils.appFontSecondaryWithSmallSize().getName());
        headlineView.setTypeface(typeface);
        // The dimension is read as a pixel size, so the unit given here is COMPLEX_UNIT_PX.
        headlineView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                ResourceUtils.getDimensionPixelSize(R.dimen.document_status_font_size)
        );

        // Without a document the time label keeps the text from its layout; only its font and size
        // are set below.
        if (document != null) {
            final String formattedTime = CameraUtils.formatTime(document.getDateCreated(), timeFormat);
            // The formatted time comes first, followed by a space and the localized time string.
            timeView.setText(String.format(formattedTime + " " + ResourceUtils.getStringById(R.string.document_time)));
        }

        timeView.setTypeface(typeface);
        timeView.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                ResourceUtils.getDimensionPixelSize(R.dimen.document_status_font_size)
        );
    }

    @Override
    public boolean consumesBack() {
        // Returning true makes the tab consume back presses and route them to prepareBack.
        return true;
    }

    @Override
    public TabItem getTabItem() {
        TabItem tabItem = null;

        // Documents in an error state get a tab title with an error icon; all others, and no
        // document, get a plain upper-cased title.
        if (document != null && document.isInErrorState()) {
            tabItem = new IconTabItem(ResourceUtils.getStringById(R.string.document_tabbar_item_status), R.drawable.error_icon);
        } else {
            tabItem = new TextTabItem(ResourceUtils.getStringById(R.string.document_tabbar_item_status));
        }

        return tabItem;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The shared document menu is inflated in full; only delete is styled and shown, and the
        // other tabs' items are hidden below.
        inflater.inflate(R.menu.ds_document_menu, menu);

        MenuItem item = menu.findItem(R.id.navbar_document_delete);
        ToolbarStyler.getInstance().setMenuItemMainColor(item);
        showMenuItem(item);

        hideOtherTabItems(menu);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.ds_fragment_document_status, container, false);
        view.setBackgroundColor(DSConfigurationUtils.commonViewBackgroundColor());

        setHasOptionsMenu(true);
        adapter = new DocumentStatusAdapter(document);

        // Both headline views must be found before styleHeadline runs, since it writes to them.
        headlineView = (MultiLineLabel) view.findViewById(R.id.document_status_vertical_headline_text_view);
        timeView = (Label) view.findViewById(R.id.document_status_vertical_headline_time_view);
        listView = (ListView) view.findViewById(R.id.document_status_vertical_list_view);
        // Disabled and not clickable, the list only displays the document status.
        listView.setEnabled(false);
        styleHeadline();
        listView.setAdapter(adapter);

        listView.setClickable(false);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Deletion is handed to the parent; afterwards the menu is invalidated so it is rebuilt.
        if (itemId == R.id.navbar_document_delete) {
            ((DocumentFragment) getParentFragment()).deleteDocument();
        } else if (itemId == android.R.id.home) {
            logger.debug("Go back");
            ((DocumentFragment) getParentFragment()).finishDocument(true);
            return false;
        } else {
            // Any other item is only logged, then reaches the menu refresh and returns true.
            logger.debug("default");
        }

        getActivity().invalidateOptionsMenu();
        return true;
    }
}
