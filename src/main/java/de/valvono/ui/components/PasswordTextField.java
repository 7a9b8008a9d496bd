package de.valvono.ui.components;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import de.valvono.DSConfigurationUtils;
import de.valvono.utils.ResourceUtils;

/**
 * An InputTextField whose text is masked as a password.
 */
public class PasswordTextField extends InputTextField {

    public PasswordTextField(Context context) {
        super(context);
    }

    public PasswordTextField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PasswordTextField(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The password input type is set after the base style, because setSingleLine there would
     * replace the masking. The input type switches to a monospace font, so the app font is set
     * again.
     */
    @Override
    protected void initStyle() {
        super.initStyle();
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        if (!isInEditMode()) {
            setTypeface(ResourceUtils.loadTypeface(DSConfigurationUtils.appFontMainWithNormalSize().getName()));
        }
    }
}
