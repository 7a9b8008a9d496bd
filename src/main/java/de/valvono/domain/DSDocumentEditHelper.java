package de.valvono.domain;

/**
 * The answer of DSDocumentService.checkShowMyDocumentsEditButtons about the edit buttons of the
 * documents list. No caller reads a member of it.
 */
public class DSDocumentEditHelper {
}
