/*
 * Stand-in for the native core (libSmartCapture.so, which can't be had) behind
 * DSScannedImageProviderImpl: the scanned image of the capture session (CoreScan), the one the
 * next page is made of, and its rotation on the real pixels.
 */
package nativecore;

import de.valvono.provider.scannedImage.DSScannedImageProviderImpl;

import org.opencv.core.Mat;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = DSScannedImageProviderImpl.class, isInAndroidSdk = false)
public class ShadowDSScannedImageProviderImpl {

    @Implementation
    protected void setCurrentImage(Mat image) {
        CoreScan.setScanned(image);
    }

    /** A copy of the scanned image; an empty Mat while there is none. */
    @Implementation
    protected Mat currentImage() {
        CoreScan.check();
        synchronized (CoreScan.class) {
            return CoreScan.scanned == null ? new Mat() : CoreScan.scanned.clone();
        }
    }

    /** Turns the scanned image clockwise by quarter turns. */
    @Implementation
    protected void doRotateCurrentImageAboutAngle(int degrees) {
        CoreScan.rotate(degrees);
    }

    @Implementation
    protected void viewAppeared() {
    }

    @Implementation
    protected void viewDisappeared() {
    }

    @Implementation
    protected void viewLoaded() {
    }
}
