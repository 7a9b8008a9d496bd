/*
 * A single-line TextView styled from the app configuration. initStyle sets the text colour, the
 * paint flags and single-line mode, then calls applyFont and applyTextSize, so a subclass can
 * override the typeface or the size on its own.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.iuk.software.capture.R;
import de.valvono.DSConfigurationUtils;
import de.valvono.ui.objects.Font;
import de.valvono.utils.ResourceUtils;

public class Label extends TextView {

    public Label(Context context) {
        super(context);
        initStyle();
    }

    public Label(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyle();
    }

    public Label(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initStyle();
    }

    protected void initStyle() {
        if (isInEditMode()) {
            setTextColor(ResourceUtils.getColor2(R.color.black));
        } else {
            setTextColor(DSConfigurationUtils.commonViewTextColor());
        }
        // The flags are OR-ed into the current paint flags, so any flags already set stay on.
        setPaintFlags(getPaintFlags() | Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        setSingleLine(true);
        applyFont();
        applyTextSize();
    }

    /**
     * applyFont and applyTextSize both do nothing in the layout editor preview. Both read the
     * secondary normal-size font: applyFont takes its typeface through setUpFont, and
     * applyTextSize takes its size in dip.
     */
    protected void applyFont() {
        if (!isInEditMode()) {
            Font font = DSConfigurationUtils.appFontSecondaryWithNormalSize();
            setUpFont(font);
        }
    }

    protected void applyTextSize() {
        if (!isInEditMode()) {
            Font font = DSConfigurationUtils.appFontSecondaryWithNormalSize();
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, font.getSize());
        }
    }

    protected void setUpFont(Font font) {
        setTypeface(ResourceUtils.loadTypeface(font.getName()));
    }
}
