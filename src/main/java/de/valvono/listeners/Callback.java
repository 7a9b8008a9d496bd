/*
 * Callback with a single execute method that takes no arguments and returns nothing.
 */
package de.valvono.listeners;

public interface Callback {

	public void execute();
}
