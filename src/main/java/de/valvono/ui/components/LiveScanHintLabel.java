/*
 * A multi-line TextView whose constructors all call initView. initView turns off single-line mode
 * and, outside the layout editor, applies the typeface of the configured secondary normal-size
 * font.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import de.valvono.DSConfigurationUtils;
import de.valvono.ui.objects.Font;
import de.valvono.utils.ResourceUtils;

public class LiveScanHintLabel extends TextView {

    public LiveScanHintLabel(Context context) {
        super(context);
        initView();
    }

    public LiveScanHintLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LiveScanHintLabel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    protected void initView() {
        setSingleLine(false);
        applyFont();
    }

    /**
     * Only the typeface changes here; text size and colour stay as the layout or TextView defaults
     * give them.
     */
    protected void applyFont() {
        if (!isInEditMode()) {
            Font font = DSConfigurationUtils.appFontSecondaryWithNormalSize();
            setTypeface(ResourceUtils.loadTypeface(font.getName()));
        }
    }
}
