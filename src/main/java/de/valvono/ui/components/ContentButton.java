/*
 * A button styled from the app configuration: it builds colors with fallbacks, sets padding and
 * applies a rounded, bordered background. Every constructor calls applyButtonStyle, and
 * setupColorForButton can be called again later to recolor the button. In the layout editor it
 * uses black as the main color, skips the configured font and keeps a flat background instead of
 * the rounded drawable.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.iuk.software.capture.R;
import de.valvono.DSConfigurationUtils;
import de.valvono.ui.objects.Font;
import de.valvono.utils.ResourceUtils;

public class ContentButton
extends AppCompatButton {
    public ContentButton(Context context) {
        super(context);
        this.applyButtonStyle();
    }

    public ContentButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.applyButtonStyle();
    }

    public ContentButton(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.applyButtonStyle();
    }

    private void applyButtonStyle() {
        int mainColor = this.isInEditMode() ? ResourceUtils.getColor(R.color.black) : DSConfigurationUtils.mainColor();
        this.setBackgroundColor(ResourceUtils.getColor(R.color.white));
        int padding = ResourceUtils.getDimensionPixelSize(R.dimen.button_padding);
        this.setPadding(padding, padding, padding, padding);
        int buttonBackground = DSConfigurationUtils.commonButtonBackground();
        int buttonBorder = DSConfigurationUtils.commonButtonBorder();
        int buttonText = DSConfigurationUtils.commonButtonText();
        // A configured value of 0 counts as unset: text falls back to the main color, the
        // background to white and the border to the main color.
        int textColor = buttonText != 0 ? buttonText : mainColor;
        int backgroundColor = buttonBackground == 0 ? ResourceUtils.getColor(R.color.white) : buttonBackground;
        int borderColor = buttonBorder == 0 ? mainColor : buttonBorder;
        this.setupColorForButton(textColor, backgroundColor, borderColor);
        if (!this.isInEditMode()) {
            Font font = DSConfigurationUtils.appFontSecondaryWithNormalSize();
            // The configured size is in density-independent pixels.
            this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, font.getSize());
            this.setTypeface(ResourceUtils.loadTypeface(font.getName()));
        }
    }

    public void setupColorForButton(int textColor, int backgroundColor, int borderColor) {
        this.setTextColor(textColor);
        // A flat color is set first, so the layout editor, which skips the drawable below, still
        // shows the right background.
        this.setBackgroundColor(backgroundColor);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(backgroundColor);
        gradientDrawable.setCornerRadius(5.0f);
        // A 1-pixel border in the border color, around corners with a 5-pixel radius.
        gradientDrawable.setStroke(1, borderColor);
        if (!this.isInEditMode()) {
            ResourceUtils.setViewBackground(this, gradientDrawable);
        }
    }
}
