package de.valvono.domain;

/**
 * One input field of a document's field configuration: its title, the error text shown when the
 * input is invalid, and the value typed into it.
 */
public class DSField {

	private final String title;
	private final String errorText;
	private String value;

	public DSField(final String title, final String errorText, final String value) {
		this.title = title;
		this.errorText = errorText;
		this.value = value;
	}

	public String getTitle() {
		return title;
	}

	public String getErrorText() {
		return errorText;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
