/*
 * Hosts a document as tabs: a TabLayout tied to a ViewPager whose MainPagerAdapter draws its pages
 * from a DocumentController. onCreateView builds the controller, adapter and pager, puts the
 * document's creation date in the toolbar, and sets resetOnResume so the next onResume returns to
 * tab 0. A page-change listener hides the keyboard once scrolling settles on tab 0 or 1. The same
 * listener shows or hides action buttons on a DocumentInfoFragment at position 0. Finishing saves
 * through the controller, and deleting asks for confirmation before it removes the document and
 * notifies DocumentActions.
 */
package de.valvono.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iuk.software.capture.R;
import de.valvono.DSConfigurationUtils;
import de.valvono.adapter.MainPagerAdapter;
import de.valvono.base.BaseFragment;
import de.valvono.controller.DocumentActions;
import de.valvono.ui.components.DocumentFragmentViewPager;
import de.valvono.utils.DialogUtils;
import de.valvono.utils.ImageUtils;
import de.valvono.utils.ResourceUtils;
import de.valvono.utils.ToolbarStyler;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DocumentFragment extends BaseFragment {

    private TabLayout tabLayout;
    private DocumentFragmentViewPager documentPager;
    private MainPagerAdapter pagerAdapter;
    private DocumentController documentController;
    /**
     * Set in onCreateView and cleared by resetPager, so only the first onResume after a fresh view
     * jumps back to tab 0.
     */
    private boolean resetOnResume;

    /**
     * Written only by setEditMode and read only by isEditable in this class.
     */
    public boolean editable;
    public boolean isEditable() {
        return editable;
    }

    public void setEditMode(boolean editable) {
        this.editable = editable;
    }

    /* PRIVATE METHODS */
    private void bindViews(View view) {
        // Runs from onViewCreated, after onCreateView has already looked up these same two views.
        tabLayout = (TabLayout) view.findViewById(R.id.document_tabs);
        documentPager = (DocumentFragmentViewPager) view.findViewById(R.id.document_pager);

        // The adapter that setupPager attached, with its page source, is kept.
        if (pagerAdapter == null) {
            FragmentManager fm = getChildFragmentManager();
            pagerAdapter = new MainPagerAdapter(fm);
        }
    }

    private void showDocumentDate() {
        // getDateCreated is in seconds, while Date expects milliseconds; the long literal keeps
        // the product from overflowing int, e.g. 1,500,000,000 s becomes 1,500,000,000,000 ms.
        Date documentDate = new Date(documentController.currentDocument().getDateCreated() * 1000L);
        // Formats as two-digit day, month and year separated by dots for the headline template.
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy");
        ToolbarStyler.getInstance().setTitle(String.format(ResourceUtils.getStringById(R.string.document_headline_date), sdf.format(documentDate)));
    }

    private void setupPager() {
        pagerAdapter.setPageSource(documentController);
        documentPager.setAdapter(pagerAdapter);
        // Removes earlier listeners so repeated setupPager calls do not stack duplicates.
        documentPager.clearOnPageChangeListeners();
        documentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int newState) {
                // Fires only when a swipe has fully settled, not while dragging.
                if (newState == ViewPager.SCROLL_STATE_IDLE && (documentPager.getCurrentItem() == 0 || documentPager.getCurrentItem() == 1)) {
                    ImageUtils.hideKeyboard(getContext(), documentPager.getWindowToken());
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Tab 0 shows the info page's action buttons unless the document is in its sent
                // state, tab 1 hides them, and any other position leaves them unchanged.
                switch (position) {
                    case 0:
                        if (pagerAdapter.getItem(0) instanceof DocumentInfoFragment && !documentController.isInSentState()) {
                            ((DocumentInfoFragment) pagerAdapter.getItem(0)).showActionButtons();
                        }
                        break;
                    case 1:
                        if (pagerAdapter.getItem(0) instanceof DocumentInfoFragment) {
                            ((DocumentInfoFragment) pagerAdapter.getItem(0)).hideActionButtons();
                        }
                        break;
                }
            }
        });
        // Builds one tab per adapter page and keeps tab selection and pager position in sync.
        tabLayout.setupWithViewPager(documentPager);

        // styling tabbar
        tabLayout.setSelectedTabIndicatorColor(DSConfigurationUtils.documentTabbarIndicatorColor());
        int textColor = DSConfigurationUtils.navigationBarTitleTintColor();
        // Unselected tabs use the title color at alpha 128 of 255, about half opacity; the
        // selected tab gets the full color.
        tabLayout.setTabTextColors(ColorUtils.setAlphaComponent(textColor, 128), textColor);
        tabLayout.setBackgroundColor(DSConfigurationUtils.mainColor());
    }

    private void confirmDeleteDocument() {
        String prompt;
        prompt = ResourceUtils.getStringById(R.string.document_alert_single_delete_message);

        // The no button's listener is empty, so it only dismisses; deleting and notifying happen
        // only on yes.
        DialogUtils.buildDialog(
                ResourceUtils.getStringById(R.string.document_alert_delete_title),
                prompt,
                null,
                null,
                ResourceUtils.getStringById(R.string.action_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {}
                },
                ResourceUtils.getStringById(R.string.action_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        documentController.deleteDocument();
                        DocumentActions.getInstance().onDocumentsReturned();
                    }
                }
        ).show();
    }

    private void resetPager() {
        // The pager is null until a view has been created, so the reset then only clears the flag.
        if (documentPager != null) {
            documentPager.setCurrentItem(0);
        }
        resetOnResume = false;
    }

    public void finishDocument(boolean shouldUpload) {
        // Saving always happens; the activity's back navigation runs only when shouldUpload is
        // true.
        documentController.saveDocumentIfNeeded();

        if (shouldUpload) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public boolean allowsBackNavigation() {
        return true;
    }

    public void deleteDocument() {
        confirmDeleteDocument();
    }

    /* PUBLIC METHODS */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.ds_fragment_document, container, false);

        documentController = new DocumentController();
        documentController.init();

        tabLayout = (TabLayout) v.findViewById(R.id.document_tabs);
        documentPager = (DocumentFragmentViewPager) v.findViewById(R.id.document_pager);

        documentController = new DocumentController();
        documentController.init();

        resetOnResume = true;

        // The child fragment manager nests the page fragments inside this fragment's lifecycle.
        FragmentManager fm = getChildFragmentManager();
        pagerAdapter = new MainPagerAdapter(fm);

        showDocumentDate();
        setupPager();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (resetOnResume){
            resetPager();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The title is set again once the view exists, after onCreateView has already set it.
        showDocumentDate();
        bindViews(view);
    }
}
