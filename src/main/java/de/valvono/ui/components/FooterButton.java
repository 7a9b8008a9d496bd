/*
 * Transparent footer button styled from configuration: text colour, secondary small font, and a
 * tinted icon above the text. Its wrap-width, full-height RelativeLayout params are what
 * Footer.addButton casts and anchors. setContent sizes the icon by whether a title is shown,
 * scales it to a square and tints it with the configured icon colour.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import de.valvono.DSConfigurationUtils;
import com.iuk.software.capture.R;
import de.valvono.ui.objects.Font;
import de.valvono.utils.ResourceUtils;

public class FooterButton extends Button {
    public FooterButton(Context context) {
        super(context);
        initStyle();
    }

    public FooterButton(Context context, int imageId) {
        super(context);
        initStyle();
        // Always passes an empty title, so this constructor makes an icon-only button with the
        // larger no-text icon size.
        setContent("", imageId);
    }

    public FooterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initStyle();
    }

    public FooterButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initStyle();
    }

    private void initStyle() {
        // Full parent height lets the button fill the footer bar, and RelativeLayout params are
        // the type Footer.addButton expects.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);

        setTextColor(DSConfigurationUtils.bottomBarTitleTint());
        Font font = DSConfigurationUtils.appFontSecondaryWithSmallSize();
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, font.getSize());
        Typeface typeface = ResourceUtils.loadTypeface(font.getName());
        setTypeface(typeface);

        setBackgroundColor(Color.TRANSPARENT);
    }

    private void setContent(String title, int drawable) {
        int height = ResourceUtils.getDimensionWithPx(R.dimen.footer_button_drawable);
        // With no title, the icon uses the no-text dimension and fills the space the text would
        // take; otherwise the title is set and the smaller drawable size is used.
        if (title.equals("")) {
            height = ResourceUtils.getDimensionWithPx(R.dimen.footer_button_height_no_text);
        } else {
            setText(title);
        }
        // Width and height both use one value, so the icon is scaled to a square of that size.
        Drawable primaryDrawable = ResourceUtils.getScaledDrawable(drawable, height, height);
        ResourceUtils.setDrawableTint(primaryDrawable, DSConfigurationUtils.bottomBarIconTint());
        // The icon goes in the top compound slot, which places it above the title text.
        setCompoundDrawablesWithIntrinsicBounds(null, primaryDrawable, null, null);
    }
}
