package de.valvono.domain;

import java.util.List;

/**
 * The field groups of a document, as DSDocument.getFieldConfiguration returns them, in display
 * order.
 */
public class DSFieldConfiguration {

	private final List<DSFieldGroup> fieldGroups;

	public DSFieldConfiguration(final List<DSFieldGroup> fieldGroups) {
		this.fieldGroups = fieldGroups;
	}

	public List<DSFieldGroup> getFieldGroups() {
		return fieldGroups;
	}
}
