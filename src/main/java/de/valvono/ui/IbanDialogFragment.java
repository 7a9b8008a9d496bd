/*
 * Shows a modal dialog for editing the IBAN and depositor stored with the current session
 * document. The IbanDepositorView saves in document mode and, when it finishes, asks
 * DocumentActions to hide the dialog. Each resume fills the view from the document's remark
 * values, falling back to the user's global account data when the document has no IBAN.
 */
package de.valvono.ui;

import android.app.DialogFragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import de.valvono.controller.DocumentActions;
import de.valvono.controller.UiRegistry;
import de.valvono.domain.DSDocument;
import de.valvono.provider.document.DocumentProvider;
import de.valvono.provider.document.DocumentProviderBuilder;
import de.valvono.services.DSUserService;
import de.valvono.ui.components.IbanDepositorView;

public class IbanDialogFragment extends DialogFragment {

    private IbanDepositorView depositorView;

    private DocumentProvider documentProvider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DocumentProviderBuilder builder = new DocumentProviderBuilder();
        builder.setUseDocumentIdFromSession(true);
        documentProvider = builder.build();
        // The fragment instance survives configuration changes, so the provider built here is kept
        // with it.
        setRetainInstance(true);
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
        }

        // Back presses and touches outside the dialog do not dismiss it.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature must be requested before the dialog's content is set.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        depositorView = new IbanDepositorView(UiRegistry.getInstance().getContext());
        depositorView.setupWithMode(
                DSUserService.AccountInformationSaveMode.AccountInformationSaveModeDocument,
                new Runnable() {
                    @Override
                    public void run() {
                        // Runs when the view finishes its save and hides the IBAN dialog.
                        DocumentActions.getInstance().toggleIbanDialog(false);
                    }
                },
                true
        );

        return depositorView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (depositorView != null) {
            depositorView.resetFields();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (depositorView != null && documentProvider != null) {
            DSDocument document = documentProvider.currentDocument();
            // The document's depositor is used only together with a non-empty document IBAN;
            // otherwise both values come from the global account information.
            String depositor = document.getRemarkDepositor();
            String iban = document.getRemarkIban();

            if (iban != null && !iban.isEmpty()) {
                depositorView.setDepositor(depositor);
                depositorView.setIBan(iban);
            } else {
                depositorView.setIBan(DSUserService.getAccountInformationIban());
                depositorView.setDepositor(DSUserService.getAccountInformationDepositor());
            }

            // Called after the new values are set, as onPause also does.
            depositorView.resetFields();
        }
    }
}
