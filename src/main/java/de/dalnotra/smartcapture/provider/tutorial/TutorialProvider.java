/*
 * Returns the pages shown in the tutorial, in array order; ServiceLocator uses the default
 * implementation.
 */
package de.dalnotra.smartcapture.provider.tutorial;

import de.dalnotra.smartcapture.ui.tutorial.TutorialPage;

public interface TutorialProvider {
    TutorialPage[] getPages();
}
