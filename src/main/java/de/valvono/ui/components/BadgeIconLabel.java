package de.valvono.ui.components;

import android.content.Context;
import android.util.AttributeSet;

import de.valvono.DSConfigurationUtils;

public class BadgeIconLabel
extends Label {
    public BadgeIconLabel(Context context) {
        super(context);
    }

    public BadgeIconLabel(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public BadgeIconLabel(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    /**
     * White text (-1 is 0xFFFFFFFF), centered (17 is Gravity.CENTER). The configured font is
     * skipped in the layout editor.
     */
    @Override
    protected void initStyle() {
        if (!this.isInEditMode()) {
            this.setUpFont(DSConfigurationUtils.appFontSecondaryWithSmallSize());
        }
        this.setTextColor(-1);
        this.setGravity(17);
    }
}
