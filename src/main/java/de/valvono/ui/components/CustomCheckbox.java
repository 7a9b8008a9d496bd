/*
 * A checkbox that takes the app's main color for both its text and its box tint. Outside the
 * layout editor it also loads the configured secondary font. Every constructor applies this style.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import de.valvono.DSConfigurationUtils;
import de.valvono.utils.ResourceUtils;

public class CustomCheckbox
extends AppCompatCheckBox {
    public CustomCheckbox(Context context) {
        super(context);
        this.applyStyle();
    }

    public CustomCheckbox(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.applyStyle();
    }

    public CustomCheckbox(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.applyStyle();
    }

    private void applyStyle() {
        int mainColor = DSConfigurationUtils.mainColor();
        this.setTextColor(mainColor);
        // The support tint list colors the box the same in every state, because valueOf builds a
        // single-color list.
        this.setSupportButtonTintList(ColorStateList.valueOf(mainColor));
        if (!this.isInEditMode()) {
            // Only the font name is used; the configured size is ignored here.
            this.setTypeface(ResourceUtils.loadTypeface(DSConfigurationUtils.appFontSecondaryWithNormalSize().getName()));
        }
    }
}
