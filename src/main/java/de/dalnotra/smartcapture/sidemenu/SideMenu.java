package de.dalnotra.smartcapture.sidemenu;

import de.dalnotra.smartcapture.menumodel.MenuItemHolder;

/**
 * Interface for sidemenu controller.
 */
public interface SideMenu {

    /**
     * Method is called, when a sidemenu item is clicked.
     * Responsible for different actions depending on the menu item type.
     *
     * @param position the index of the clicked menu item
     */
    void selectItem(int position);

    /**
     * Returns the menu model
     *
     * @return MenuItemHolder for controller
     */
    MenuItemHolder getMainMenu();

}
