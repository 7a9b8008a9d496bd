/*
 * Supplies the title text shown for a tab.
 */
package de.valvono.ui;

public interface TabItem {

    public CharSequence getTitle();
}
