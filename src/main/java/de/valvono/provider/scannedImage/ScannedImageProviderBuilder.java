/*
 * Builds a scanned-image provider: build creates it and passes this builder to setImageHolder,
 * which pulls the image through getImage and hands it on when it isn't null.
 */
package de.valvono.provider.scannedImage;

import org.opencv.core.Mat;

public class ScannedImageProviderBuilder {

    private Mat image;

    public ScannedImageProviderBuilder() {

    }

    public ScannedImageProvider build() {
        ScannedImageProvider provider = new DSScannedImageProviderImpl();
        provider.setImageHolder(this);
        return provider;
    }

    public Mat getImage() {
        return image;
    }
}
