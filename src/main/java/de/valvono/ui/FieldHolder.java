/*
 * Holds one domain field together with the edit text and input layout created for it, fixed at
 * construction, so code in this package can bind, check and toggle them together.
 */
package de.valvono.ui;

import android.support.design.widget.TextInputLayout;

import de.valvono.domain.DSField;
import de.valvono.ui.components.DSTextInputEditText;

public class FieldHolder {

    private DSField field;
    private DSTextInputEditText input;
    private TextInputLayout layout;

    FieldHolder(DSField field, DSTextInputEditText input, TextInputLayout layout) {
        this.field = field;
        this.input = input;
        this.layout = layout;
    }

    DSField getField() {
        return field;
    }

    DSTextInputEditText getInput() {
        return input;
    }

    TextInputLayout getLayout() {
        return layout;
    }
}
