/*
 * Default screen provider that returns a new MainActivityFragment on every call, never a cached
 * one.
 */
package de.dalnotra.smartcapture.provider.screen;

import de.dalnotra.smartcapture.ui.MainActivityFragment;

public class DefaultScreenProvider implements ScreenProvider {

    @Override
    public MainActivityFragment createMainScreen() {
        return new MainActivityFragment();
    }
}
