/*
 * Horizontal bar split into step segments with thin dividers between them. setSteps creates the
 * child views in the order step, divider, step. setProgress then paints the first n steps in the
 * step colour and the rest in the background colour, and the bar's own background uses that same
 * background colour.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import de.valvono.DSConfigurationUtils;
import com.iuk.software.capture.R;
import de.valvono.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class DividedProgressbar extends LinearLayout {
    /**
     * Number of steps last passed to setSteps. setProgress uses it as the bound of its reset loop.
     */
    private int stepCount = 0;
    /**
     * Step views in left-to-right order. The lists are raw, so every read casts back to View.
     */
    private List stepViews = new ArrayList();
    private List dividerViews = new ArrayList();

    public DividedProgressbar(Context context) {
        super(context);
        initBackground();
    }

    public DividedProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBackground();
    }

    public DividedProgressbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBackground();
    }

    private void initBackground() {
        setBackgroundColor(DSConfigurationUtils.progressBarBackgroundColor());
    }

    private void setViewActive(View view, boolean active) {
        if (active) {
            view.setBackgroundColor(DSConfigurationUtils.progressBarStepColor());
        } else {
            view.setBackgroundColor(DSConfigurationUtils.progressBarBackgroundColor());
        }
    }

    private void addStep() {
        View view = new View(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ResourceUtils.getDimensionWithPx(R.dimen.my_documents_progress_bar_step_width),ResourceUtils.getDimensionWithPx (R.dimen.my_documents_progress_bar_step_height));
        // LinearLayout shares spare width by weight, so each step gets 150 times a divider's share
        // (15 / 0.1).
        layoutParams.weight = 15f;
        view.setLayoutParams(layoutParams);
        setViewActive(view, false);
        addView(view);
        stepViews.add(view);
    }

    private void addDivider() {
        View view = new View(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ResourceUtils.getDimensionWithPx(R.dimen.my_documents_progress_bar_divider_width), ResourceUtils.getDimensionWithPx(R.dimen.my_documents_progress_bar_divider_height));
        layoutParams.weight = 0.1f;
        view.setLayoutParams(layoutParams);
        setProgressBarBackgroundColorForDividerView(view);
        addView(view);
        dividerViews.add(view);
    }

    private void setProgressBarBackgroundColorForDividerView(View view) {
        // A configured divider colour of 0 counts as not set, and the divider then takes the step
        // colour instead.
        if (DSConfigurationUtils.progressBarDividerColor() == 0 ) {
            view.setBackgroundColor(DSConfigurationUtils.progressBarStepColor());
        } else {
            view.setBackgroundColor(DSConfigurationUtils.progressBarDividerColor());
        }
    }

    /**
     * Adds one divider fewer than there are steps. For example, steps = 3 gives step, divider,
     * step, divider, step. A value of 0 or less adds nothing.
     */
    public void setSteps(int steps) {
        stepCount = steps;
        for (int i = 0; i < stepCount; i++) {
            addStep();
            if( i != (stepCount -1)){
                addDivider();
            }
        }
        invalidate();

    }

    /**
     * First resets every step to inactive, then activates steps 0 to steps-1. For example,
     * setProgress(2) on a three-step bar lights the first two steps. The size checks make values
     * above the step count light every step without error. Dividers are repainted with the divider
     * colour, so they look the same at any progress.
     */
    public void setProgress(int steps) {
        // Reset all to inactive
        for (int i = 0; i < stepCount; i++) {
            View view;
            if (i < stepViews.size()) {
                view = (View) stepViews.get(i);
                setViewActive(view, false);
            }
        }

        for (int i = 0; i < steps; i++) {
            View view;
            if (i < stepViews.size()) {
                view = (View) stepViews.get(i);
                setViewActive(view, true);
            }
            if (i < dividerViews.size()) {
                view = (View) dividerViews.get(i);
                setProgressBarBackgroundColorForDividerView(view);
            }
        }
        invalidate();
    }
}
