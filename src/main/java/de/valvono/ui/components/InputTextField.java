/*
 * A single-line EditText styled from the app configuration: each of its three constructors calls
 * initStyle after the superclass constructor. initStyle sets the text and background colours and,
 * outside the layout editor, the size in dip and typeface of the configured main normal-size font.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import com.iuk.software.capture.R;
import de.valvono.DSConfigurationUtils;
import de.valvono.ui.objects.Font;
import de.valvono.utils.ResourceUtils;

public class InputTextField extends EditText {

    public InputTextField(Context context) {
        super(context);
        initStyle();
    }

    public InputTextField(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyle();
    }

    public InputTextField(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initStyle();
    }

    protected void initStyle() {
        // In the layout editor preview, isInEditMode is true, so a fixed black resource colour is
        // used instead of the configured text colour.
        if (isInEditMode()) {
            setTextColor(ResourceUtils.getColor2(R.color.black));
        } else {
            setTextColor(DSConfigurationUtils.commonViewTextColor());
        }

        setBackgroundColor(DSConfigurationUtils.commonViewBackgroundColor());

        setSingleLine(true);

        if (!isInEditMode()) {
            Font font = DSConfigurationUtils.appFontMainWithNormalSize();
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, font.getSize());
            setTypeface(ResourceUtils.loadTypeface(font.getName()));
        }
    }
}
