/*
 * Shows the info tab of a captured document: a read-only contract field, an optional comment, an
 * optional IBAN and depositor pair, extra fields from a DocumentFieldsController, and a grid of
 * page thumbnails that can be reordered by long-press drag. Text edits go to the
 * DocumentController presenter through change listeners. Validation asks the presenter to save the
 * account data and reads back an EnumSet of results. The presenter must be set through
 * withPresenter before onCreateView, because almost every step reads it. lockEditing and
 * unlockEditing grey out or restore the fields and animate the colors of the tab bar, which
 * belongs to the activity.
 */
package de.valvono.ui;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iuk.software.capture.R;
import de.valvono.DSConfigurationUtils;
import de.valvono.adapter.PageListAdapter;
import de.valvono.base.TabFragment;
import de.valvono.controller.UiRegistry;
import de.valvono.recyclerview.ReorderItemTouchCallback;
import de.valvono.ui.components.DSTextInputEditText;
import de.valvono.ui.components.DocumentFragmentViewPager;
import de.valvono.ui.components.DocumentPagesRecyclerView;
import de.valvono.utils.DialogUtils;
import de.valvono.utils.IbanFormatter;
import de.valvono.utils.ImageUtils;
import de.valvono.utils.ResourceUtils;
import de.valvono.utils.ToolbarStyler;

import java.util.EnumSet;

public class DocumentInfoFragment extends TabFragment {

    private FloatingActionButton addPageButton;
    private DSTextInputEditText commentInput;
    private DSTextInputEditText depositorInput;
    private TextInputEditText categoryInput;
    private DSTextInputEditText ibanInput;
    private TextInputLayout commentLayout;
    private PageListAdapter pagesAdapter;
    /**
     * Set only through withPresenter; onCreateView, onResume, onDestroy and the menu callbacks all
     * dereference it.
     */
    private DocumentController presenter;
    private DocumentPagesRecyclerView pagesRecycler;
    private FloatingActionButton sendButton;
    /**
     * Kept from onCreateOptionsMenu so the update*Menu helpers can look up items; it is null until
     * the options menu has been created.
     */
    private Menu menu;
    /**
     * Created in setupPageDragging; updateDragState and disableDrag toggle long-press drag on it,
     * so neither may run before onCreateView.
     */
    private ReorderItemTouchCallback dragCallback;
    /**
     * Looked up on the hosting activity in bindViews, not in this fragment's layout, so recoloring
     * it affects the tab bar shared with the sibling tabs.
     */
    private TabLayout tabLayout;
    private DocumentFragmentViewPager viewPager;
    private View fabDivider;
    private LinearLayout fieldGroupHolder;
    private TextView pagesLabel;
    private DocumentFieldsController fieldsController;

    /**
     * Returns this so the call can be chained directly after the constructor.
     */
    public DocumentInfoFragment withPresenter(DocumentController presenter) {
        this.presenter = presenter;
        return this;
    }

    @Override
    public TabItem getTabItem() {
        return new TextTabItem(ResourceUtils.getStringById(R.string.document_tabbar_item_info));
    }

    @Override
    public void prepareBack() {
        // Back leaves through the parent with finishDocument(false) and no validation, unlike the
        // confirm and home items, which pass true and only after validation succeeds. The cast
        // assumes the parent is a DocumentFragment.
        DocumentFragment parentFragment = (DocumentFragment) getParentFragment();
        parentFragment.finishDocument(false);
    }

    @Override
    public boolean allowsBackNavigation() {
        return true;
    }

    /**
     * The null checks make these calls do nothing when the buttons have not been bound yet.
     */
    public void showActionButtons() {
        if (null != addPageButton) addPageButton.show();
        if (null != sendButton) sendButton.show();
    }

    public void hideActionButtons() {
        if (null != addPageButton) addPageButton.hide();
        if (null != sendButton) sendButton.hide();
    }

    /**
     * Re-read on every onResume, so drag is enabled exactly while the presenter reports the
     * document as not sent.
     */
    public void updateDragState() {
        dragCallback.setLongPressDragEnabled(!presenter.isInSentState());
    }

    public void disableDrag() {
        dragCallback.setLongPressDragEnabled(false);
    }

    /**
     * Read-only mode: fields are disabled, unfocused and greyed, the tab bar fades to the
     * contextual action bar color, and the user is kept on this tab. unlockEditing is its mirror.
     */
    public void lockEditing() {
        fieldsController.greyOutFields();

        commentInput.setEnabled(false);
        ibanInput.setEnabled(false);
        depositorInput.setEnabled(false);

        commentInput.clearFocus();
        ibanInput.clearFocus();
        depositorInput.clearFocus();

        // categoryInput is already disabled by setupContractField, so only its color changes here.
        categoryInput.setTextColor(Color.GRAY);
        commentInput.setTextColor(Color.GRAY);
        ibanInput.setTextColor(Color.GRAY);
        depositorInput.setTextColor(Color.GRAY);

        int colorTabBackgroundFrom = DSConfigurationUtils.mainColor();
        int colorTabBackgroundTo = ResourceUtils.getColor2(R.color.contextual_action_bar_background);
        int colorTabIndicatorFrom = DSConfigurationUtils.documentTabbarIndicatorColor();
        // The indicator fades to the same color as the background, so it blends into the bar while
        // locked.
        int colorTabIndicatorTo = colorTabBackgroundTo;

        animateTabBackground(colorTabBackgroundFrom, colorTabBackgroundTo);
        animateTabIndicator(colorTabIndicatorFrom, colorTabIndicatorTo);

        // Disabling tab clicks and pager swiping stops the user from leaving this tab while
        // editing is locked.
        setTabsClickable(tabLayout, false);
        viewPager.setSwipeEnabled(false);
        hideActionButtons();
    }

    /**
     * Reverses lockEditing. Focus is not restored, and the sent state is not re-checked here.
     */
    public void unlockEditing() {
        fieldsController.enableFields();

        commentInput.setEnabled(true);
        ibanInput.setEnabled(true);
        depositorInput.setEnabled(true);

        categoryInput.setTextColor(DSConfigurationUtils.commonViewTextColor());
        commentInput.setTextColor(DSConfigurationUtils.commonViewTextColor());
        ibanInput.setTextColor(DSConfigurationUtils.commonViewTextColor());
        depositorInput.setTextColor(DSConfigurationUtils.commonViewTextColor());

        // The start colors equal lockEditing's end colors, so the fade back begins without a jump.
        int colorTabBackgroundFrom = ResourceUtils.getColor2(R.color.contextual_action_bar_background);
        int colorTabBackgroundTo = DSConfigurationUtils.mainColor();
        int colorTabIndicatorFrom = colorTabBackgroundFrom;
        int colorTabIndicatorTo = DSConfigurationUtils.documentTabbarIndicatorColor();

        animateTabBackground(colorTabBackgroundFrom, colorTabBackgroundTo);
        animateTabIndicator(colorTabIndicatorFrom, colorTabIndicatorTo);

        setTabsClickable(tabLayout, true);
        viewPager.setSwipeEnabled(true);
        showActionButtons();
    }

    /**
     * Only children currently attached to the recycler are touched, not every adapter item, so
     * pages bound later are not darkened. Each thumbnail gets a black filter with alpha 100 of 255
     * (about 39%) in DARKEN mode, and the selection icon is shown at half opacity.
     */
    public void highlightPages() {
        for (int i = 0; i < pagesRecycler.getChildCount(); i++) {
            View view = pagesRecycler.getChildAt(i);

            ImageView imageView = (ImageView) view.findViewById(R.id.document_page_image_view);
            imageView.setColorFilter(Color.argb(100, 0, 0, 0), PorterDuff.Mode.DARKEN);

            ImageView selectionIcon = (ImageView) view.findViewById(R.id.document_page_selection_icon);
            selectionIcon.setVisibility(View.VISIBLE);
            selectionIcon.setAlpha(0.5f);
        }
    }

    /**
     * Same attached-children scope as highlightPages. The icon's alpha is left as is;
     * highlightPages sets it again before showing the icon.
     */
    public void clearPageHighlights() {
        for (int i = 0; i < pagesRecycler.getChildCount(); i++) {
            View view = pagesRecycler.getChildAt(i);

            ImageView imageView = (ImageView) view.findViewById(R.id.document_page_image_view);
            imageView.setColorFilter(null);

            ImageView selectionIcon = (ImageView) view.findViewById(R.id.document_page_selection_icon);
            selectionIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.ds_document_menu, menu);
        // Stored before the update helpers run, because they read this.menu rather than the
        // parameter.
        this.menu = menu;

        updateRemarkMenu();
        updateIbanMenu();
        updateDeleteMenu();
        updateConfirmMenu();
    }

    /**
     * Sets the initial state of the remark pair: hidden when the document is sent or remarks are
     * disabled by configuration, otherwise add is active and delete is greyed and disabled.
     * onPrepareOptionsMenu later adjusts the pair to match the comment field's visibility.
     */
    private void updateRemarkMenu() {
        MenuItem itemAdd = menu.findItem(R.id.navbar_remark_add);
        MenuItem itemDelete = menu.findItem(R.id.navbar_remark_delete);

        if (presenter.isInSentState() || !DSConfigurationUtils.isDocumentRemarkEnabled()) {
            hideMenuItem(itemAdd);
            hideMenuItem(itemDelete);
        } else {
            showMenuItem(itemAdd);
            showMenuItem(itemDelete);

            ToolbarStyler.getInstance().setMenuItemMainColor(itemAdd);
            ToolbarStyler.getInstance().setMenuItemColor(itemDelete, Color.LTGRAY);

            itemDelete.setEnabled(false);
        }
    }

    /**
     * Same pattern as the remark pair. Here the delete item gets the main color while disabled;
     * onPrepareOptionsMenu recolors it on the next menu preparation.
     */
    private void updateIbanMenu() {
        MenuItem addIbanItem = menu.findItem(R.id.navbar_iban_add);
        MenuItem deleteIbanItem = menu.findItem(R.id.navbar_iban_delete);
        if (presenter.isInSentState() || !DSConfigurationUtils.isIbanEnabled()) {
            hideMenuItem(addIbanItem);
            hideMenuItem(deleteIbanItem);
        } else {
            ToolbarStyler.getInstance().setMenuItemMainColor(addIbanItem);
            ToolbarStyler.getInstance().setMenuItemMainColor(deleteIbanItem);
            showMenuItem(addIbanItem);
            showMenuItem(deleteIbanItem);

            deleteIbanItem.setEnabled(false);
        }
    }

    /**
     * The delete item is shown in every state, including sent.
     */
    private void updateDeleteMenu() {
        MenuItem deleteItem = menu.findItem(R.id.navbar_document_delete);
        ToolbarStyler.getInstance().setMenuItemMainColor(deleteItem);
        showMenuItem(deleteItem);
    }

    /**
     * Confirming is offered only while the document has not been sent.
     */
    private void updateConfirmMenu() {
        MenuItem confirmItem = menu.findItem(R.id.navbar_document_confirm);
        if (presenter.isInSentState()) {
            hideMenuItem(confirmItem);
        } else {
            ToolbarStyler.getInstance().tintMenuIcon(confirmItem);
            showMenuItem(confirmItem);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ds_fragment_document_info, container, false);
        // bindViews must run first; every later step uses the fields it assigns.
        bindViews(rootView);
        // Built before bindDocumentInfo, because lockFilledFields calls
        // fieldsController.disableEditing.
        setupFieldGroup(inflater);

        rootView.setBackgroundColor(DSConfigurationUtils.commonViewBackgroundColor());

        // The adapter is built before setupPageDragging, because the drag callback wraps
        // pagesAdapter.
        pagesAdapter = new PageListAdapter(presenter.getDocumentProvider(), this);
        pagesRecycler.setAdapter(pagesAdapter);
        pagesRecycler.setNestedScrollingEnabled(false);

        // Drag and Drop support
        setupPageDragging();

        // setup recycler grid layout
        AdaptiveGridLayoutManager layoutManager = new AdaptiveGridLayoutManager(getContext(), 150);
        pagesRecycler.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) pagesRecycler.getItemAnimator()).setSupportsChangeAnimations(false);

        // Makes the framework call onCreateOptionsMenu and onPrepareOptionsMenu, both of which
        // read the presenter.
        setHasOptionsMenu(true);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageUtils.hideKeyboardFromView(rootView, getActivity());
                // Uploads only if both checks pass. && short-circuits, so the field group is not
                // validated when the IBAN or depositor check fails; checkValidation has already
                // saved the account data and set any field errors.
                if (checkValidation() && fieldsController.validateFields()) {
                    presenter.uploadDocument();
                }
            }
        });
        addPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageUtils.hideKeyboardFromView(rootView, getActivity());
                // The save results are discarded, so navigation to the next step goes ahead
                // whether or not the IBAN and depositor are valid.
                presenter.saveAccountAndGetResults();
                presenter.navigateNext();
            }
        });

        fixKitkatFabLayout();

        // Runs last because it needs every bound view and the field controller; in sent state it
        // also hides the buttons wired above.
        bindDocumentInfo();

        return rootView;
    }

    private void setupPageDragging() {
        // Reordering goes through pagesAdapter; whether long-press drag is enabled is set later by
        // updateDragState.
        dragCallback = new ReorderItemTouchCallback(pagesAdapter);
        ItemTouchHelper dragHelper = new ItemTouchHelper(dragCallback);
        dragHelper.attachToRecyclerView(pagesRecycler);
    }

    /**
     * Only on API 19 and below: the send button is anchored to the add-page button, its right
     * margin becomes margin_medium minus kitkat_fab_margin_offset, and the divider is removed from
     * its parent.
     */
    private void fixKitkatFabLayout() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) sendButton.getLayoutParams();
            params.setMargins(0, 0, (int) getResources().getDimension(R.dimen.margin_medium) - (int) getResources().getDimension(R.dimen.kitkat_fab_margin_offset), 0);
            params.setAnchorId(addPageButton.getId());

            ((ViewGroup) fabDivider.getParent()).removeView(fabDivider);

            sendButton.setLayoutParams(params);
        }
    }

    /**
     * For an unsent document, validation runs once more here, which also saves the account data
     * through the presenter. A toast is shown only if validation fails and the IBAN text is
     * non-empty.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!presenter.isInSentState()) {
            if (!checkValidation()) {
                showDivergentToast();
            }
        }
    }

    /**
     * After a handled item, invalidateOptionsMenu triggers onPrepareOptionsMenu, which recolors
     * the remark and IBAN pairs to match field visibility. Confirm and home return false right
     * after finishing the document; if validation fails they fall through and return true. Unknown
     * ids are logged and still consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.navbar_remark_add) {
            showCommentField();
            commentInput.requestFocus();
        } else if (id == R.id.navbar_remark_delete) {
            clearComment();
        } else if (id == R.id.navbar_iban_add) {
            // The dialog is non-blocking, so the fields are revealed and focused straight away
            // behind it.
            showIbanInfoDialog();
            showIbanFields();
            ibanInput.requestFocus();
        } else if (id == R.id.navbar_iban_delete) {
            clearIban();
        } else if (id == R.id.navbar_document_delete) {
            DocumentFragment parentFragment = (DocumentFragment) getParentFragment();
            parentFragment.deleteDocument();
        } else if (id == R.id.navbar_document_confirm) {
            ImageUtils.hideKeyboardFromView(getView(), getActivity());
            if (checkValidation()) {
                DocumentFragment parentFragment = (DocumentFragment) getParentFragment();
                parentFragment.finishDocument(true);
                return false;
            }
        } else if (id == android.R.id.home) {
            ImageUtils.hideKeyboardFromView(getView(), getActivity());
            if (checkValidation()) {
                DocumentFragment parentFragment = (DocumentFragment) getParentFragment();
                parentFragment.finishDocument(true);
                return false;
            }
        } else {
            logger.debug("default");
        }

        getActivity().invalidateOptionsMenu();

        return true;
    }

    /**
     * Hiding the layout after clearing lets onPrepareOptionsMenu re-enable the add item and grey
     * out delete.
     */
    private void clearComment() {
        commentInput.setText("");
        commentLayout.setVisibility(View.GONE);
    }

    private void showCommentField() {
        commentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Both inputs are hidden together, and the presenter also drops its stored account
     * information.
     */
    private void clearIban() {
        ibanInput.setVisibility(View.GONE);
        depositorInput.setVisibility(View.GONE);

        ibanInput.setText("");
        depositorInput.setText("");

        presenter.clearAccountInformation();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // In sent state these items are already hidden by updateRemarkMenu and updateIbanMenu, so
        // they are left alone.
        if (presenter.isInSentState()) return;

        // For each add/delete pair the field's visibility decides which is active: visible means
        // add is greyed and disabled and delete is active; hidden means the reverse.
        if (commentLayout.getVisibility() == View.VISIBLE) {
            ToolbarStyler.getInstance().setMenuItemColor(menu.findItem(R.id.navbar_remark_add), Color.LTGRAY);
            ToolbarStyler.getInstance().setMenuItemMainColor(menu.findItem(R.id.navbar_remark_delete));

            menu.findItem(R.id.navbar_remark_add).setEnabled(false);
            menu.findItem(R.id.navbar_remark_delete).setEnabled(true);
        } else {
            ToolbarStyler.getInstance().setMenuItemMainColor(menu.findItem(R.id.navbar_remark_add));
            ToolbarStyler.getInstance().setMenuItemColor(menu.findItem(R.id.navbar_remark_delete), Color.LTGRAY);

            menu.findItem(R.id.navbar_remark_add).setEnabled(true);
            menu.findItem(R.id.navbar_remark_delete).setEnabled(false);
        }

        // The IBAN input's visibility stands for the whole IBAN and depositor pair, since the two
        // are always shown and hidden together in this class.
        if (ibanInput.getVisibility() == View.VISIBLE) {
            ToolbarStyler.getInstance().setMenuItemColor(menu.findItem(R.id.navbar_iban_add), Color.LTGRAY);
            ToolbarStyler.getInstance().setMenuItemMainColor(menu.findItem(R.id.navbar_iban_delete));

            menu.findItem(R.id.navbar_iban_add).setEnabled(false);
            menu.findItem(R.id.navbar_iban_delete).setEnabled(true);
        } else {
            ToolbarStyler.getInstance().setMenuItemMainColor(menu.findItem(R.id.navbar_iban_add));
            ToolbarStyler.getInstance().setMenuItemColor(menu.findItem(R.id.navbar_iban_delete), Color.LTGRAY);

            menu.findItem(R.id.navbar_iban_add).setEnabled(true);
            menu.findItem(R.id.navbar_iban_delete).setEnabled(false);
        }
    }

    private void showIbanFields() {
        ibanInput.setVisibility(View.VISIBLE);
        depositorInput.setVisibility(View.VISIBLE);
    }

    private void showIbanInfoDialog() {
        // The OK listener is empty; the dialog only informs, and the caller reveals the fields
        // regardless of the user's choice.
        DialogUtils.showStyledDialog(
                ResourceUtils.getStringById(R.string.iban_depositor_view_title),
                ResourceUtils.getStringById(R.string.iban_depositor_view_hint_text),
                ResourceUtils.getStringById(R.string.action_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                },
                null,
                null,
                null,
                null);
    }

    /**
     * Each call has side effects: the presenter saves the account data and field errors are set.
     * It returns true only if SUCCESS is in the set; for example, {IBAN_INVALID} returns false and
     * marks the IBAN input.
     */
    private boolean checkValidation() {
        EnumSet<DocumentController.SaveResult> results = presenter.saveAccountAndGetResults();
        showValidationErrors(results);
        return results.contains(DocumentController.SaveResult.SUCCESS);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateDragState();

        // Validation runs twice on resume, here and inside shouldRevealIban, and each run saves
        // through the presenter.
        revalidate();
        // When validation fails while the IBAN pair is hidden, the fields are revealed so their
        // errors can be seen.
        if (shouldRevealIban()) showIbanFields();
    }

    private void revalidate() {
        checkValidation();
    }

    private boolean shouldRevealIban() {
        // checkValidation comes first in the &&, so it runs even when the IBAN input is already
        // visible.
        return !checkValidation() && ibanInput.getVisibility() == View.GONE;
    }

    private void bindDocumentInfo() {
        setupContractField();
        setupCommentField();
        setupRemarkFields();
        styleLabels();

        // Runs after the setup steps because lockFilledFields checks the text that those steps
        // load.
        applyReadOnlyState();
    }

    private void styleLabels() {
        pagesLabel.setTextColor(DSConfigurationUtils.commonViewTextColor());
        pagesLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, ResourceUtils.getDimensionPixelSize(R.dimen.document_info_font_size));
    }

    private void setupRemarkFields() {
        ibanInput.setTextColor(DSConfigurationUtils.commonViewTextColor());
        ibanInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, ResourceUtils.getDimensionPixelSize(R.dimen.document_info_font_size));

        ibanInput.setTextFormatter(new DSTextInputEditText.TextFormatter() {
            @Override
            public String format(String iban) {
                return new IbanFormatter().format(iban);
            }
        });
        ibanInput.addTextChangeListener(new DSTextInputEditText.TextChangeListener() {
            @Override
            public void onTextChanged(String value) {
                presenter.setIban(value);
            }
        });
        // The formatter and listener are attached before the stored value is loaded.
        ibanInput.setText(presenter.currentDocument().getRemarkIban());

        depositorInput.setTextColor(DSConfigurationUtils.commonViewTextColor());
        depositorInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, ResourceUtils.getDimensionPixelSize(R.dimen.document_info_font_size));

        depositorInput.addTextChangeListener(new DSTextInputEditText.TextChangeListener() {
            @Override
            public void onTextChanged(String value) {
                presenter.setDepositor(value);
            }
        });
        depositorInput.setText(presenter.currentDocument().getRemarkDepositor());

        // The pair stays visible if either stored value has text; it is hidden only when the IBAN
        // and depositor are both empty.
        if (presenter.currentDocument().getRemarkIban().equals("") && presenter.currentDocument().getRemarkDepositor().equals("")) {
            ibanInput.setVisibility(View.GONE);
            depositorInput.setVisibility(View.GONE);
        }
    }

    private void setupCommentField() {
        commentInput.setTextColor(DSConfigurationUtils.commonViewTextColor());
        commentInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, ResourceUtils.getDimensionPixelSize(R.dimen.document_info_font_size));
        // The configured length is used both as a hard input filter and as the counter limit, so
        // the two agree. With a length of 140, the 141st character is rejected and the counter
        // reads 140/140.
        int commentLength = DSConfigurationUtils.getCommentLength();
        InputFilter filters[] = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(commentLength);
        commentInput.setFilters(filters);
        commentLayout.setCounterMaxLength(commentLength);
        commentInput.addTextChangeListener(new DSTextInputEditText.TextChangeListener() {
            @Override
            public void onTextChanged(String value) {
                presenter.setRemark1(value);
            }
        });
        commentInput.setText(presenter.currentDocument().getRemark1());

        // An empty stored remark starts with the field hidden, which leaves the add-remark item
        // active.
        if (presenter.currentDocument().getRemark1().equals("")) {
            commentLayout.setVisibility(View.GONE);
        }
    }

    private void setupContractField() {
        if (DSConfigurationUtils.isContractSelectionEnabled()) {
            categoryInput.setVisibility(View.VISIBLE);
            // Always disabled: the contract name is only displayed on this tab.
            categoryInput.setEnabled(false);
            categoryInput.setText(presenter.currentDocument().contract().getName());
            categoryInput.setTextColor(DSConfigurationUtils.commonViewTextColor());
            categoryInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, ResourceUtils.getDimensionPixelSize(R.dimen.document_info_font_size));
        } else {
            categoryInput.setVisibility(View.GONE);
        }
    }

    private void applyReadOnlyState() {
        // Locking is tied to the sent state; unsent documents keep every field editable.
        if (presenter.isInSentState()) {
            hideActionButtons();
            lockFilledFields();
        }
    }

    /**
     * Only fields that have text are disabled; empty ones stay enabled even for a sent document.
     * The comment counter is turned off together with the comment input.
     */
    private void lockFilledFields() {
        if (commentInput != null) {
            if (!commentInput.getText().toString().equals("")) {
                commentLayout.setCounterEnabled(false);
                commentInput.setEnabled(false);
            }
        }
        if (ibanInput != null) {
            if (!ibanInput.getText().toString().equals("")) {
                ibanInput.setEnabled(false);
            }
        }
        if (depositorInput != null) {
            if (!depositorInput.getText().toString().equals("")) {
                depositorInput.setEnabled(false);
            }
        }

        fieldsController.disableEditing();
    }

    private void animateTabIndicator(int colorFrom, int colorTo) {
        // ArgbEvaluator blends the alpha, red, green and blue channels separately over 330 ms.
        // Each frame sets the indicator color, and the animation starts at once.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(330);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                tabLayout.setSelectedTabIndicatorColor((int) animator.getAnimatedValue());
            }

        });
        colorAnimation.start();
    }

    private void animateTabBackground(int colorFrom, int colorTo) {
        // Same 330 ms ARGB fade as the indicator. lockEditing and unlockEditing start both
        // animations together.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(330);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                tabLayout.setBackgroundColor((int) animator.getAnimatedValue());
            }

        });
        colorAnimation.start();
    }

    private void setTabsClickable(TabLayout tabs, Boolean clickable) {
        // the first child of a TabLayout holds the tab views
        LinearLayout tabStrip = (LinearLayout) tabs.getChildAt(0);
        // Disabling the strip alone does not block taps, so each tab view's clickable flag is set
        // as well.
        tabStrip.setEnabled(clickable);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setClickable(clickable);
        }
    }

    private void setupFieldGroup(LayoutInflater inflater) {
        // The controller is built on the presenter's current document and inflates its fields into
        // fieldGroupHolder.
        fieldsController = new DocumentFieldsController(presenter.currentDocument());
        fieldsController.show(inflater, fieldGroupHolder);
    }

    private void bindViews(View rootView) {
        // The tabs and the pager come from the activity held by UiRegistry, so that activity must
        // already contain both views when onCreateView runs.
        Activity activity = UiRegistry.getInstance().getActivity();
        tabLayout = (TabLayout) activity.findViewById(R.id.document_tabs);
        viewPager = (DocumentFragmentViewPager) activity.findViewById(R.id.document_pager);

        commentLayout = (TextInputLayout) rootView.findViewById(R.id.document_infos_layout_comment);
        categoryInput = (TextInputEditText) rootView.findViewById(R.id.document_infos_category);
        commentInput = (DSTextInputEditText) rootView.findViewById(R.id.document_infos_comment);
        ibanInput = (DSTextInputEditText) rootView.findViewById(R.id.document_infos_iban);
        fieldGroupHolder = (LinearLayout) rootView.findViewById(R.id.fieldgroup_holder);
        depositorInput = (DSTextInputEditText) rootView.findViewById(R.id.document_infos_receiver);
        pagesLabel = (TextView) rootView.findViewById(R.id.document_infos_pages_label);
        pagesRecycler = (DocumentPagesRecyclerView) rootView.findViewById(R.id.document_infos_recycler);
        sendButton = (FloatingActionButton) rootView.findViewById(R.id.send_document);
        addPageButton = (FloatingActionButton) rootView.findViewById(R.id.add_new_page);
        fabDivider = rootView.findViewById(R.id.floating_action_button_divider);
    }

    private void showToast(String text) {
        // Shown for the long duration, using the fragment's context.
        Toast toast = Toast.makeText(getContext(), text, Toast.LENGTH_LONG);
        toast.show();
    }

    private void showValidationErrors(EnumSet<DocumentController.SaveResult> results) {
        // IBAN_INVALID marks the IBAN input and DEPOSITOR_INVALID the depositor input; other flags
        // set no error here.
        if (results.contains(DocumentController.SaveResult.IBAN_INVALID)) {
            ibanInput.setError(ResourceUtils.getStringById(R.string.divergent_depositor_alert_iban_error_message));
        }

        if (results.contains(DocumentController.SaveResult.DEPOSITOR_INVALID)) {
            depositorInput.setError(ResourceUtils.getStringById(R.string.divergent_depositor_alert_depositor_error_message));
        }
    }

    private void showDivergentToast() {
        // No toast appears when the IBAN text is empty, even though validation failed.
        if (!ibanInput.getText().toString().equals("")) {
            showToast(ResourceUtils.getStringById(R.string.divergent_depositor_toast_error_message));
        }
    }

}
