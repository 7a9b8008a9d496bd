/*
 * Builds the four tutorial pages, each pairing a video file under the videos path with a headline
 * and a description string resource.
 */
package de.dalnotra.smartcapture.provider.tutorial;

import com.iuk.software.capture.R;

import de.valvono.utils.ResourceUtils;
import de.dalnotra.smartcapture.ui.tutorial.TutorialPage;

public class DefaultTutorialProvider implements TutorialProvider {

    private TutorialPage[] tutorialPages;
    /**
     * Fixed at 4 to match the four assignments in getPages; a lower value makes those assignments
     * throw ArrayIndexOutOfBoundsException, a higher one leaves trailing null pages.
     */
    private final int pageCount;

    public DefaultTutorialProvider() {
        pageCount = 4;
    }

    @Override
    public TutorialPage[] getPages() {
        // A fresh array on every call, so resource strings are read again each time and arrays
        // returned earlier are left untouched.
        tutorialPages = new TutorialPage[pageCount];
        // The file name is appended directly to getVideosPath with no separator added.
        tutorialPages[0] = new TutorialPage(ResourceUtils.getVideosPath() + "01_dokument_glaetten.mp4", ResourceUtils.getStringById(R.string.tutorial_page1_headline_text), ResourceUtils.getStringById(R.string.tutorial_page1_description_text));
        tutorialPages[1] = new TutorialPage(ResourceUtils.getVideosPath() + "02_geraete_waagerecht.mp4", ResourceUtils.getStringById(R.string.tutorial_page2_headline_text), ResourceUtils.getStringById(R.string.tutorial_page2_description_text));
        tutorialPages[2] = new TutorialPage(ResourceUtils.getVideosPath() + "03_lesbarkeit_pruefen.mp4", ResourceUtils.getStringById(R.string.tutorial_page3_headline_text), ResourceUtils.getStringById(R.string.tutorial_page3_description_text));
        tutorialPages[3] = new TutorialPage(ResourceUtils.getVideosPath() + "04_kanten_korrigieren.mp4", ResourceUtils.getStringById(R.string.tutorial_page4_headline_text), ResourceUtils.getStringById(R.string.tutorial_page4_description_text));
        return tutorialPages;
    }
}
