package de.dalnotra.smartcapture.sidemenu;

import de.valvono.menu.DSMenuItem;

/**
 * Listener, which is informed when the user clicked on the sidemenu.
 */
public interface SideMenuListener {

    /**
     * Informs the listener, that the user clicked on the side menu.
     *
     * @param item the corresponding menu item
     */
    void onMenuItemSelected(DSMenuItem item);

}
