/*
 * A Switch tinted from the app configuration. The thumb gets the configured tint, and the track is
 * tinted when checked and grey when unchecked. Overriding setChecked keeps the track tint in step
 * with the checked state. A configured tint of 0 turns off all tinting.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Switch;

import com.iuk.software.capture.R;
import de.valvono.DSConfigurationUtils;
import de.valvono.utils.ResourceUtils;

public class ControlSwitch
extends Switch {
    public ControlSwitch(Context context) {
        super(context);
        this.applyStyle();
    }

    public ControlSwitch(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.applyStyle();
    }

    public ControlSwitch(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.applyStyle();
    }

    private void updateTrackTint() {
        int greyColor;
        Drawable trackDrawable = this.getTrackDrawable();
        int tintColor = DSConfigurationUtils.controlToggleTintColor();
        // No tint is configured, or there is no track drawable, so the track keeps its default
        // colors.
        if (tintColor != 0 && trackDrawable != null) {
            if (this.isChecked()) {
                // MULTIPLY mixes the tint with the drawable's own colors instead of replacing
                // them.
                trackDrawable.setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
                return;
            }
            greyColor = ResourceUtils.getColor(R.color.grey);
            trackDrawable.setColorFilter(greyColor, PorterDuff.Mode.MULTIPLY);
        }
    }

    protected void applyStyle() {
        this.setHighlightColor(DSConfigurationUtils.mainColor());
        this.setBackgroundColor(DSConfigurationUtils.commonViewBackgroundColor());
        int tintColor = DSConfigurationUtils.controlToggleTintColor();
        if (tintColor != 0) {
            // The thumb tint is set once here; only the track changes with the checked state.
            this.getThumbDrawable().setColorFilter(tintColor, PorterDuff.Mode.MULTIPLY);
            this.updateTrackTint();
        }
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Called after super.setChecked, so isChecked already returns the new state when the tint
        // is chosen.
        this.updateTrackTint();
    }

}
