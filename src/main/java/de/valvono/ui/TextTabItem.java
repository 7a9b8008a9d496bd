/*
 * Tab item whose title is the given text, upper-cased once at construction.
 */
package de.valvono.ui;

public class TextTabItem implements TabItem {

    private String title;

    public TextTabItem(String title) {
        this.title = title.toUpperCase();
    }

    @Override
    public CharSequence getTitle() {
        return title;
    }
}
