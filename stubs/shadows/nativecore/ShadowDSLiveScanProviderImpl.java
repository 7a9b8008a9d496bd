/*
 * Stand-in for the native core (libSmartCapture.so, which can't be had) behind
 * DSLiveScanProviderImpl: finds the document in each preview frame (CoreImages.findCorners), shows
 * its outline and hints, captures automatically once the outline holds still (when automatic
 * capture is on), and hands the captured photo to the crop session (CoreScan). It answers through
 * DSLiveScanProviderImpl's static callbacks, which post to the listener on the main thread.
 */
package nativecore;

import de.valvono.internal.services.DSManagerIntern;
import de.valvono.provider.liveScan.DSLiveScanProviderImpl;
import de.valvono.ui.objects.Point;

import org.opencv.core.Mat;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = DSLiveScanProviderImpl.class, isInAndroidSdk = false)
public class ShadowDSLiveScanProviderImpl {

    private static final int FLASH_ON = 0;
    private static final int FLASH_OFF = 1;
    private static final int FLASH_AUTO = 2;
    // LiveScanHint codes.
    private static final int HINT_PERSPECTIVE = 1;
    private static final int HINT_MOVE_CLOSER = 2;
    private static final int HINT_NO_DOCUMENT = 3;
    private static final int HINT_DARK_ENABLE_FLASH = 4;
    private static final int HINT_DARK_NO_FLASH = 5;
    private static final int HINT_DONT_MOVE = 6;
    /** Frames in a row the outline must hold still before an automatic capture. */
    private static final int STABLE_FRAMES = 3;

    private static String run;
    private static boolean running;
    private static boolean capturing;
    private static boolean automatic;
    private static boolean hasFlash;
    private static boolean lightsByCore;
    private static int stableFrames;
    private static int shownHint;
    private static Point[] lastCorners;

    private static void check() {
        String now = CoreState.dir().getPath();
        if (!now.equals(run)) {
            run = now;
            running = false;
            capturing = false;
            automatic = false;
            lightsByCore = false;
            lastCorners = null;
            stableFrames = 0;
            shownHint = -1;
        }
    }

    @Implementation
    protected boolean acceptsNewImageForEdgeDetection() {
        check();
        return running && !capturing;
    }

    @Implementation
    protected void doManualCapture() {
        check();
        if (!capturing) {
            capturing = true;
            DSLiveScanProviderImpl.liveScanProviderShouldCapturePhoto();
        }
    }

    @Implementation
    protected void edgeDetectionForImage(Mat image) {
        check();
        if (!running || capturing || image == null || image.empty()) {
            return;
        }
        double brightness = CoreImages.brightness(image);
        if (brightness < 40 && hasFlash && getFlashMode() == FLASH_AUTO && !lightsByCore) {
            lightsByCore = true;
            DSLiveScanProviderImpl.liveScanProviderShouldEnableLights();
        } else if (brightness > 100 && lightsByCore) {
            lightsByCore = false;
            DSLiveScanProviderImpl.liveScanProviderShouldDisableLights();
        }
        Point[] corners = CoreImages.findCorners(image);
        if (corners == null) {
            lastCorners = null;
            stableFrames = 0;
            DSLiveScanProviderImpl.liveScanProviderShouldHideEdgeRectangle();
            hint(brightness < 40 ? (hasFlash ? HINT_DARK_ENABLE_FLASH : HINT_DARK_NO_FLASH) : HINT_NO_DOCUMENT);
            return;
        }
        DSLiveScanProviderImpl.liveScanProviderShouldDrawEdgeRectangle(corners);
        double diagonal = Math.hypot(image.cols(), image.rows());
        boolean moved = false;
        for (int i = 0; lastCorners != null && i < 4; i++) {
            moved |= CoreImages.distance(lastCorners[i], corners[i]) > 0.02 * diagonal;
        }
        lastCorners = corners;
        double horizontal = CoreImages.distance(corners[0], corners[1]) / CoreImages.distance(corners[3], corners[2]);
        double vertical = CoreImages.distance(corners[0], corners[3]) / CoreImages.distance(corners[1], corners[2]);
        if (CoreImages.area(corners) < 0.2 * image.cols() * image.rows()) {
            stableFrames = 0;
            hint(HINT_MOVE_CLOSER);
        } else if (Math.min(horizontal, 1 / horizontal) < 0.85 || Math.min(vertical, 1 / vertical) < 0.85) {
            stableFrames = 0;
            hint(HINT_PERSPECTIVE);
        } else if (moved) {
            stableFrames = 0;
            hint(HINT_DONT_MOVE);
        } else {
            if (shownHint != -1) {
                shownHint = -1;
                DSLiveScanProviderImpl.liveScanProviderShouldResetHints();
            }
            stableFrames++;
            if (stableFrames >= STABLE_FRAMES && DSManagerIntern.scanIsAutomaticCaptureEnabled()) {
                capturing = true;
                automatic = true;
                // The flag is the audio feedback: the listener plays (and stops) the beep with it.
                DSLiveScanProviderImpl.liveScanProviderDidStartAutomaticCapture(DSManagerIntern.scanIsAudioFeedbackEnabled());
                DSLiveScanProviderImpl.liveScanProviderShouldCapturePhoto();
            }
        }
    }

    /** Shows a hint once, not again for every frame that calls for the same one. */
    private static void hint(int code) {
        if (code != shownHint) {
            shownHint = code;
            DSLiveScanProviderImpl.liveScanProviderShouldShowHintWithInfo(new int[]{code});
        }
    }

    @Implementation
    protected void processCapturedImage(Mat image) {
        check();
        boolean wasAutomatic = automatic;
        capturing = false;
        automatic = false;
        running = false;
        if (wasAutomatic) {
            DSLiveScanProviderImpl.liveScanProviderDidFinishAutomaticCapture(DSManagerIntern.scanIsAudioFeedbackEnabled());
        }
        if (lightsByCore) {
            lightsByCore = false;
            DSLiveScanProviderImpl.liveScanProviderShouldDisableLights();
        }
        if (image == null || image.empty()) {
            DSLiveScanProviderImpl.liveScanProviderDidCapturePhotoWithError();
            return;
        }
        CoreScan.capture(image);
        DSLiveScanProviderImpl.liveScanProviderDidCapturePhoto();
    }

    @Implementation
    protected int getFlashMode() {
        return hasFlash ? Integer.parseInt(CoreState.get("scan.flashMode", String.valueOf(FLASH_OFF))) : FLASH_OFF;
    }

    /** On, off, auto, on, ... in the order of the FlashMode codes; always off without a flash. */
    @Implementation
    protected int getNextFlashMode() {
        return hasFlash ? (getFlashMode() + 1) % 3 : FLASH_OFF;
    }

    @Implementation
    protected void setFlashMode(int flashMode) {
        if (flashMode < FLASH_ON || flashMode > FLASH_AUTO) {
            return;
        }
        CoreState.put("scan.flashMode", String.valueOf(flashMode));
        DSLiveScanProviderImpl.liveScanProviderShouldSetFlashMode(getFlashMode());
    }

    /** The edge detection here finds the outline without the lens. */
    @Implementation
    protected void setCaptureDeviceFocalLength(double focalLength) {
    }

    @Implementation
    protected void setCaptureDeviceHasFlash(boolean deviceHasFlash) {
        hasFlash = deviceHasFlash;
    }

    @Implementation
    protected void startLiveScan() {
        check();
        running = true;
        capturing = false;
        automatic = false;
        stableFrames = 0;
        lastCorners = null;
        shownHint = -1;
        DSLiveScanProviderImpl.liveScanProviderShouldResetHints();
    }

    @Implementation
    protected void viewLoaded() {
    }

    @Implementation
    protected void viewAppeared() {
    }

    @Implementation
    protected void viewDisappeared() {
        check();
        running = false;
        lastCorners = null;
        stableFrames = 0;
    }
}
