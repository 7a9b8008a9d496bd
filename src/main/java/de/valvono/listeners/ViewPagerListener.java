/*
 * Single callback, onStateRestored, with no arguments and no result.
 */
package de.valvono.listeners;

public interface ViewPagerListener {
	public void onStateRestored();
}
