/*
 * Bottom bar that lays out FooterButtons in a left-to-right chain. addButton first removes the
 * button if it is already present, gives it a fresh view id and anchors it to the right of the
 * last button in the list. The buttons list keeps that order so the next add knows its anchor, and
 * centred gravity places the chain in the middle of the bar.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import de.valvono.DSConfigurationUtils;
import com.iuk.software.capture.R;
import de.valvono.utils.ResourceUtils;

import java.util.ArrayList;

public class Footer extends RelativeLayout {
    /**
     * Buttons in the order they were added; its last entry is the anchor for the next add.
     */
    private ArrayList buttons = new ArrayList();

    public Footer(Context context) {
        super(context);
        applyStyle();
    }

    public Footer(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStyle();
    }

    public Footer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyStyle();
    }

    protected void applyStyle() {
        // The layout editor preview shows a black bar instead of reading configuration.
        if (isInEditMode()) {
            setBackgroundColor(ResourceUtils.getColor2(R.color.black));
        } else {
            int color = DSConfigurationUtils.bottomBarBackground();
            setBackgroundColor(color);
        }

        setGravity(Gravity.CENTER);
    }

    public void addButton(FooterButton button) {
        // Removing first means that re-adding a button moves it to the end of the chain rather
        // than adding it twice.
        removeButton(button);
        FooterButton lastButton = null;
        if (buttons.size() > 0) {
            lastButton = (FooterButton) buttons.get(buttons.size() - 1);
        }
        // Each add gives a new id, never 0, because RelativeLayout treats an anchor id of 0 as no
        // anchor; an anchor left on a removed button's id then finds no view.
        button.setId(View.generateViewId());
        // The cast relies on the RelativeLayout.LayoutParams that FooterButton sets when it is
        // built.
        LayoutParams layoutParams = (LayoutParams) button.getLayoutParams();
        if (lastButton != null) {
            layoutParams.addRule(RIGHT_OF, lastButton.getId());
        }
        button.setLayoutParams(layoutParams);
        this.addView(button);
        buttons.add(button);
    }

    /**
     * Removing a button that is not present leaves both the view and the list unchanged.
     */
    public void removeButton(FooterButton button) {
        this.removeView(button);
        buttons.remove(button);
    }
}
