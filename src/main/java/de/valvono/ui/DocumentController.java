/*
 * Keeps the current document's providers plus the remark and account fields entered on a screen,
 * and turns them into provider and service calls. init must run first, because every other method
 * reaches the document through the providers it builds. saveAccountAndGetResults writes the
 * remark, then classifies the iban and depositor into SaveResult flags, calling the user service
 * only when there is something new to store. saveDocumentIfNeeded runs that step, then saves the
 * document unless it was sent successfully or is in an error state.
 */
package de.valvono.ui;

import de.valvono.domain.DSDocument;
import de.valvono.controller.DocumentActions;
import de.valvono.provider.document.DocumentProvider;
import de.valvono.provider.document.DocumentProviderBuilder;
import de.valvono.provider.document.server.DSDocumentServerProviderBuilder;
import de.valvono.provider.document.server.DocumentServerProvider;
import de.valvono.services.DSDocumentService;
import de.valvono.services.DSUserService;

import java.util.EnumSet;

public class DocumentController {

    private DocumentProvider documentProvider;
    private DocumentServerProvider documentServerProvider;

    /**
     * null until setRemark1 runs; after that it is never null, so a set remark is always written
     * on save.
     */
    private String remark1;
    private String iban;
    /**
     * A null iban or depositor means that field was not entered; clearAccountInformation resets
     * both to null.
     */
    private String depositor;

    enum SaveResult {
        SUCCESS,
        FAILURE,
        IBAN_UPDATED,
        IBAN_INVALID,
        DEPOSITOR_INVALID
    }

    public void init(){

        DocumentProviderBuilder builder = new DocumentProviderBuilder();
        // The document is resolved from the id held in the session, not passed in.
        builder.setUseDocumentIdFromSession(true);
        documentProvider = builder.build();
        DSDocumentServerProviderBuilder serverProviderBuilder = new DSDocumentServerProviderBuilder();
        documentServerProvider = serverProviderBuilder.build();
    }

    void setRemark1(String remark1) {
        // A null remark becomes "", so clearing the field still overwrites the stored remark.
        this.remark1 = (remark1 == null) ? "" : remark1;
    }

    void uploadDocument() {
        documentServerProvider.doUploadDocumentWithUploadType(currentDocument(), DocumentServerProvider.UploadType.DOCUMENT_SERVER_PROVIDER_UPLOAD_TYPE_BACKEND);
        // DocumentActions is notified as soon as the upload call returns.
        DocumentActions.getInstance().onDocumentCreated();
    }

    void setDepositor(String depositor) {
        this.depositor = depositor;
    }

    DocumentProvider getDocumentProvider() {
        return documentProvider;
    }

    void setIban(String iban) {
        this.iban = iban;
    }

    boolean isInSentState() {
        return currentDocument().isInSentState();
    }

    void navigateNext() {
        DocumentActions.getInstance().onPageAdded();
    }

    public DSDocument currentDocument(){
        return documentProvider.currentDocument();
    }

    void clearAccountInformation() {
        // Deletes stored account data through the service and forgets the local values, so a later
        // saveAccountAndGetResults returns only SUCCESS.
        DSUserService.deleteAccountInformation();
        iban = null;
        depositor = null;
    }

    /**
     * Checks run in order: both null gives SUCCESS, and one null gives FAILURE plus that field's
     * flag. If the iban is empty or "DE" and the depositor is empty, the final else returns
     * SUCCESS without saving. Values equal to the document's remark values also succeed without
     * saving; anything else is saved, e.g. "DE12", "" takes the save branch.
     */
    EnumSet saveAccountAndGetResults(){
        // save the remark anyway
        if (remark1 != null) {
            DSDocumentService.setRemark1ForCurrentDocument(remark1);
        }

        EnumSet<SaveResult> result;

        if (iban == null && depositor == null) {
            result = EnumSet.of(SaveResult.SUCCESS);
        } else if (iban == null) {
            result = EnumSet.of(SaveResult.FAILURE, SaveResult.IBAN_INVALID);
        } else if (depositor == null) {
            result = EnumSet.of(SaveResult.FAILURE, SaveResult.DEPOSITOR_INVALID);
        } else if (!iban.isEmpty() && !iban.equals("DE") || !depositor.isEmpty()) {
            if (iban.equals(currentDocument().getRemarkIban()) && depositor.equals(currentDocument().getRemarkDepositor())) {
                result = EnumSet.of(SaveResult.SUCCESS);
            } else {
                DSUserService.AccountInformationSaveResult saveResult = DSUserService.saveAccountInformationWithSaveMode(DSUserService.AccountInformationSaveMode.AccountInformationSaveModeDocument, iban, depositor);
                // Only an explicit success adds IBAN_UPDATED; any result not listed falls back to
                // a bare FAILURE.
                switch (saveResult) {
                    case AccountInformationSaveSuccess:
                        result = EnumSet.of(SaveResult.SUCCESS, SaveResult.IBAN_UPDATED);
                        break;
                    case AccountInformationSaveFailureInvalidIban:
                        result = EnumSet.of(SaveResult.FAILURE, SaveResult.IBAN_INVALID);
                        break;
                    case AccountInformationSaveFailureInvalidDepositor:
                        result = EnumSet.of(SaveResult.FAILURE, SaveResult.DEPOSITOR_INVALID);
                        break;
                    default:
                        result = EnumSet.of(SaveResult.FAILURE);
                        break;
                }
            }
        } else {
            result = EnumSet.of(SaveResult.SUCCESS);
        }

        return result;
    }

    void deleteDocument() {
        documentProvider.deleteDocument(currentDocument());
    }

    void saveDocumentIfNeeded() {
        // The returned flags are not inspected, so an account FAILURE does not block the document
        // save below.
        saveAccountAndGetResults();

        if (!currentDocument().hasBeenSentSuccessfully() && !currentDocument().isInErrorState()){
            documentProvider.saveDocument(currentDocument());
        }
    }
}
