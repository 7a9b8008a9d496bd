/*
 * Backs the scanned-image provider with native methods for the current image, rotation and view
 * lifecycle events, while the Java code only forwards a non-null image taken from the builder.
 */
package de.valvono.provider.scannedImage;

import org.opencv.core.Mat;

public class DSScannedImageProviderImpl implements ScannedImageProvider {

    protected DSScannedImageProviderImpl() {

    }

    @Override
    public ScannedImageProvider setImageHolder(ScannedImageProviderBuilder imageHolder) {
        Mat scannedImage = imageHolder.getImage();
        // A null image is simply not passed on, and the provider is still returned so the call can
        // be chained.
        if (scannedImage != null) {
            setCurrentImage(scannedImage);
        }

        return this;
    }

    private native void setCurrentImage(Mat image);

    @Override
    public native Mat currentImage();

    @Override
    public native void doRotateCurrentImageAboutAngle(int degrees);

    @Override
    public native void viewAppeared();

    @Override
    public native void viewDisappeared();

    @Override
    public native void viewLoaded();
}
