/*
 * Builds one editable text input per field of a document's field configuration, grouped by field
 * group, and keeps each input linked to its domain field. show inflates the group and field views
 * into a container and records a FieldHolder for each field. It then binds hints, styling and a
 * listener that copies typed text into the field. The other public methods walk the same holder
 * list to enable, grey out or lock the inputs and to check their text, so they act on nothing
 * until show has run.
 */
package de.valvono.ui;

import android.graphics.Color;
import android.support.design.widget.TextInputLayout;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import de.valvono.DSConfigurationUtils;
import de.valvono.domain.DSDocument;
import de.valvono.domain.DSField;
import de.valvono.domain.DSFieldConfiguration;
import de.valvono.domain.DSFieldGroup;
import de.valvono.ui.components.DSTextInputEditText;
import de.valvono.utils.ResourceUtils;
import com.iuk.software.capture.R;

import java.util.LinkedList;
import java.util.List;

class DocumentFieldsController {

    /**
     * One holder per field added by show, in group order and then field order; every loop below
     * iterates this list.
     */
    private List<FieldHolder> fieldHolders;
    private DSFieldConfiguration fieldConfiguration;
    private LayoutInflater inflater;
    /**
     * Set by show before any group is added, because addFieldGroup appends each group view here.
     */
    private LinearLayout container;

    DocumentFieldsController(DSDocument document) {
        this.fieldHolders = new LinkedList<>();
        fieldConfiguration = document.getFieldConfiguration();
        fieldHolders.clear();
    }

    private void addFieldGroup(
            LayoutInflater inflater,
            DSFieldGroup fieldGroup
    ) {
        // The group view is inflated without a parent and attached to the shown container once its
        // fields are filled in; the local name hides the container field.
        View container = inflater.inflate(R.layout.ds_field_group, null);

        LinearLayout fields = (LinearLayout) container.findViewById(R.id.fieldgroup_field_holder);
        for (DSField dsField : fieldGroup.getFields()) {
            addField(dsField, fields, inflater);
        }

        this.container.addView(container);
    }

    private void addField(DSField field, LinearLayout layout, LayoutInflater inflater) {
        // Inflated with attachToRoot false so the parent's layout params apply, then added exactly
        // once below.
        View inputFieldHolder = inflater.inflate(R.layout.ds_field, layout, false);

        DSTextInputEditText editText = (DSTextInputEditText) inputFieldHolder.findViewById(R.id.field_input_text);
        TextInputLayout textInputLayout = (TextInputLayout) inputFieldHolder.findViewById(R.id.field_input_layout);

        fieldHolders.add(new FieldHolder(field, editText, textInputLayout));
        layout.addView(inputFieldHolder);
    }

    /**
     * Accepts text whose trimmed length is at most 100 and which has at least three non-whitespace
     * characters; for example " a b " strips to "ab" (length 2) and fails, while " ab c " strips
     * to "abc" and passes. The text must be non-null.
     */
    private boolean isValidText(String text) {
        int maxLength = 100;
        boolean ret = true;

        final int trimmedTextLength = text.trim().length();
        if (trimmedTextLength > maxLength) {
            ret = false;
        }

        String stripedString = text.replaceAll("\\s+", "");
        final int stripedStringLength = stripedString.length();
        if (stripedStringLength < 3) {
            ret = false;
        }

        return ret;
    }

    private void bindFields() {
        for (final FieldHolder holder : fieldHolders) {
            TextInputLayout layout = holder.getLayout();
            final DSTextInputEditText text = holder.getInput();
            final DSField field = holder.getField();
            layout.setHint(field.getTitle());
            layout.setHintAnimationEnabled(true);
            text.setTextColor(DSConfigurationUtils.commonViewTextColor());
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, ResourceUtils.getDimensionPixelSize(R.dimen.document_info_font_size));
            // Caps typed input at 100 characters, the same limit used by the counter and by
            // isValidText.
            text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});

            layout.setCounterMaxLength(100);

            // Each change is written into the domain field, so the field's value follows the input
            // as it is edited.
            text.addTextChangeListener(new DSTextInputEditText.TextChangeListener() {
                @Override
                public void onTextChanged(String newText) {
                    field.setValue(newText);
                }
            });

            // The stored value is put into the input after the listener is attached.
            text.setText(field.getValue());
        }
    }

    public void greyOutFields() {
        for (final FieldHolder holder : fieldHolders) {
            final DSTextInputEditText editText = holder.getInput();
            editText.setEnabled(false);
            // Focus is dropped so the disabled input does not keep it.
            editText.clearFocus();
            editText.setTextColor(Color.GRAY);
        }
    }

    public void show(LayoutInflater inflater, LinearLayout container) {
        this.inflater = inflater;
        this.container = container;

        // Calling show again would add a second set of views and holders, since the holder list is
        // not cleared here.
        for (de.valvono.domain.DSFieldGroup group : fieldConfiguration.getFieldGroups()) {
            addFieldGroup(this.inflater, group);
        }

        // Binding runs only after all groups are added, so every holder exists when hints and
        // listeners are set.
        bindFields();
    }

    public void enableFields() {
        for (FieldHolder holder : fieldHolders) {
            DSTextInputEditText editText = holder.getInput();
            editText.setEnabled(true);
            editText.setTextColor(DSConfigurationUtils.commonViewTextColor());
        }
    }

    public void disableEditing() {
        for (FieldHolder holder : fieldHolders) {
            TextInputLayout textInputLayout = holder.getLayout();
            DSTextInputEditText editText = holder.getInput();
            // Unlike greyOutFields, this hides the character counter and leaves the text colour
            // unchanged.
            textInputLayout.setCounterEnabled(false);
            editText.setEnabled(false);
        }
    }

    /**
     * Checks every input without stopping at the first failure, so each invalid one gets its
     * field's error text; the result is false if any input failed.
     */
    public boolean validateFields() {
        boolean isValid = true;
        for (FieldHolder fieldHolder : fieldHolders) {
            DSTextInputEditText textInputEditText = fieldHolder.getInput();
            String currentText = textInputEditText.getString();

            if (!isValidText(currentText)) {
                textInputEditText.setError(fieldHolder.getField().getErrorText());
                isValid = false;
            }
        }
        return isValid;
    }
}
