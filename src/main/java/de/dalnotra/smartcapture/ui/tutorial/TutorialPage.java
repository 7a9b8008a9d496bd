package de.dalnotra.smartcapture.ui.tutorial;

import java.io.File;

/**
 * One tutorial page: the video to play, its headline and its description.
 */
public class TutorialPage {

    private final File videoFile;
    private final String headlineText;
    private final String descriptionText;

    /**
     * A null or empty video path makes a page without video.
     */
    public TutorialPage(String videoPath, String headlineText, String descriptionText) {
        this.videoFile = (videoPath == null || videoPath.isEmpty()) ? null : new File(videoPath);
        this.headlineText = headlineText;
        this.descriptionText = descriptionText;
    }

    public File getVideoFile() {
        return videoFile;
    }

    public String getHeadlineText() {
        return headlineText;
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    /**
     * Whether the page shows a video.
     */
    public boolean hasVideo() {
        return videoFile != null;
    }
}
