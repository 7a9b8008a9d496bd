package de.valvono.domain;

import java.util.List;

/**
 * The fields shown together in one group of a document's field configuration, in display order.
 */
public class DSFieldGroup {

	private final List<DSField> fields;

	public DSFieldGroup(final List<DSField> fields) {
		this.fields = fields;
	}

	public List<DSField> getFields() {
		return fields;
	}
}
