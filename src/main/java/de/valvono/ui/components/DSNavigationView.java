/*
 * Side-menu NavigationView that colours itself as soon as it is built. Every constructor calls
 * applyColors, which sets the background from DSConfigurationUtils and gives item text and icon
 * tint a ColorStateList built from the configured side-menu text colour.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.design.widget.NavigationView;
import android.util.AttributeSet;

import de.valvono.DSConfigurationUtils;

public class DSNavigationView extends NavigationView {

    public DSNavigationView(Context context) {
        super(context);
        applyColors();
    }

    public DSNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyColors();
    }

    public DSNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyColors();
    }

    private void applyColors() {
        setBackgroundColor(DSConfigurationUtils.sideMenuBackgroundColor());
        setItemTextColor(getColorStatesForMenuItem());
        setItemIconTintList(getColorStatesForMenuIcons());
    }

    /**
     * Builds a list with one entry, mapping the enabled state to the given colour.
     */
    private ColorStateList createColorStateList(int normal) {
        int[][] states = new int[][] {{android.R.attr.state_enabled}};
        int[] colors = new int[] {normal};
        return new ColorStateList(states, colors);
    }

    /**
     * Icons take the side-menu text colour rather than a colour of their own, so icons and labels
     * always match.
     */
    private ColorStateList getColorStatesForMenuIcons() {
        return createColorStateList(DSConfigurationUtils.sideMenuTextColor());
    }

    private ColorStateList getColorStatesForMenuItem() {
        return createColorStateList(DSConfigurationUtils.sideMenuTextColor());
    }
}
