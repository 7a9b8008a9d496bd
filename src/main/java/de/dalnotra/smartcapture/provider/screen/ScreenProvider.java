/*
 * Creates the main screen fragment; it can be replaced through ServiceLocator.setScreenProvider.
 */
package de.dalnotra.smartcapture.provider.screen;

import de.dalnotra.smartcapture.ui.MainActivityFragment;

public interface ScreenProvider {
    MainActivityFragment createMainScreen();
}
