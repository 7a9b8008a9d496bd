package de.dalnotra.smartcapture.sidemenu;

import de.valvono.menu.DSMenuItem;
import de.valvono.controller.DocumentActions;
import de.valvono.utils.DSLogUtils;
import de.valvono.utils.ResourceUtils;
import de.dalnotra.smartcapture.menumodel.MenuItemHolder;
import de.dalnotra.smartcapture.navigation.AppFlow;

/**
 * Controller for the side menu: it notifies the listener first, then runs the action chosen by the
 * clicked item's type and ident.
 */
public class SideMenuController implements SideMenu {

    protected org.slf4j.Logger log = DSLogUtils.getLogger();
    private MenuItemHolder menuModel;
    private SideMenuListener listener;

    public SideMenuController() {
        initMenuModel();
    }

    private void initMenuModel() {
        menuModel = new MenuItemHolder();
    }

    /**
     * Each call replaces the model with a new instance, so the positions later passed to
     * selectItem refer to the model returned last.
     */
    @Override
    public MenuItemHolder getMainMenu() {
        // the menu model is rebuilt on every request
        initMenuModel();
        return menuModel;
    }

    /**
     * Position indexes the current model; an index with no item only logs an error and runs no
     * action.
     */
    @Override
    public void selectItem(final int position) {
        if (menuModel != null) {
            DSMenuItem menuItem = menuModel.getItem(position);

            // Check if item exists
            if (menuItem != null) {
                // notify listener
                if (listener != null) {
                    // The listener is told before the action runs, and is told even when the type
                    // or ident matches no branch below.
                    listener.onMenuItemSelected(menuItem);
                }

                // Unknown types and unknown "view" idents do nothing beyond the listener call. For
                // "web" items the title is looked up by resource name, e.g. ident "imprint" gives
                // "title_imprint".
                if ("view".equals(menuItem.getType())) {
                    // check ident for different view actions
                    if ("my_documents".equals(menuItem.getIdent())) {
                        // show my documents view
                        DocumentActions.getInstance().refreshDocuments(true);
                    } else if ("settings".equals(menuItem.getIdent())) {
                        // go to settings view
                        AppFlow.getInstance().showSettingsScreen();
                    } else if ("tutorial".equals(menuItem.getIdent())) {
                        // show tutorial
                        AppFlow.getInstance().showTutorial(true, false, 0);
                    } else if ("logout".equals(menuItem.getIdent())) {
                        // logout
                        AppFlow.getInstance().confirmLogout();
                    } else if ("iban_depositor_form".equals(menuItem.getIdent())) {
                        // show iban depositor screen
                        DocumentActions.getInstance().showIbanView();
                    } else if ("send_email".equals(menuItem.getIdent())) {
                        // send feedback email
                        AppFlow.getInstance().sendFeedbackEmail();
                    }
                } else if ("web".equals(menuItem.getType())) {
                    // determine title id
                    final String titleResName = "title_"
                            + menuItem.getIdent();
                    // load web view
                    AppFlow.getInstance().showWebPage(menuItem.getDestination(),
                            ResourceUtils.getStringByName(titleResName));
                } else if ("web-local".equals(menuItem.getType())) {
                    // determine title id
                    final String titleResName = "title_"
                            + menuItem.getIdent();
                    // Unlike "web", this passes the item's data rather than its destination, with
                    // the title resource name built the same way.
                    AppFlow.getInstance().showLocalWebPage(menuItem.getData(),
                            ResourceUtils.getStringByName(titleResName));
                }
            } else {
                log.error("side menu item does not exist at position = " + position);
            }
        }
    }
}
