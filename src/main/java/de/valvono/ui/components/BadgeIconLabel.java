/*
 * A Label variant for badge text: it overrides the style hook it inherits from Label to use the
 * configured secondary small font with white, centered text.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;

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
     * White text, centered. The configured font is skipped in the layout editor.
     */
    @Override
    protected void initStyle() {
        if (!this.isInEditMode()) {
            this.setUpFont(DSConfigurationUtils.appFontSecondaryWithSmallSize());
        }
        // Color and gravity are set in both modes, so the layout editor still previews the white,
        // centered look.
        this.setTextColor(Color.WHITE);
        this.setGravity(Gravity.CENTER);
    }
}
