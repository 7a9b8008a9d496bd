/*
 * Declares a provider that takes its image from a builder, returns the current image, rotates it
 * by degrees and receives view lifecycle calls.
 */
package de.valvono.provider.scannedImage;

import de.valvono.provider.ViewLifecycle;

import org.opencv.core.Mat;

public interface ScannedImageProvider extends ViewLifecycle {

    public ScannedImageProvider setImageHolder(ScannedImageProviderBuilder imageHolder);

    public Mat currentImage();

    public void doRotateCurrentImageAboutAngle(int degrees);
}
