/*
 * Counts clicks on a view and calls onMultiClick on every threshold-th click, then counts again
 * from zero. With a threshold of 3, clicks 3, 6 and 9 trigger it.
 */
package de.valvono.listeners;

import android.view.View;

public abstract class ClickThresholdListener implements View.OnClickListener {

	// the number of clicks that should be reached to trigger callback
	private int threshold;

	private int clickCount = 0;

	public ClickThresholdListener(int threshold) {
		if (threshold <= 0) {
			throw new IllegalArgumentException("The number of clicks to trigger the onclick must be bigger 0");
		}

		this.threshold = threshold;
	}

	@Override
	public void onClick(View v) {
		clickCount++;
		if (clickCount >= threshold) {
			clickCount = 0;
			onMultiClick(v);
		}
	}

	public abstract void onMultiClick(View v);
}
