/*
 * Page-add outcomes; DSDocumentProviderImpl always passes null as page.
 */
package de.valvono.provider.document;

import de.valvono.domain.DSPage;

public interface DocumentListener {

    void onPageAdded(DSPage page);

    void onPageAddFailed(DSPage page);

}
