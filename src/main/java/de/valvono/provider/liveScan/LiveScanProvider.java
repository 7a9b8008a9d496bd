/*
 * Declares the live scan operations a camera screen calls: edge detection and capture on OpenCV
 * Mat frames, flash control through FlashMode, and setup through initWithBuilder, plus the
 * ViewLifecycle calls it inherits.
 */
package de.valvono.provider.liveScan;

import java.util.HashMap;
import java.util.Map;

import de.valvono.provider.ViewLifecycle;
import org.opencv.core.Mat;

public interface LiveScanProvider extends ViewLifecycle {

    /**
     * Codes are ON 0, OFF 1 and AUTO 2, the ints exchanged with native methods and the static
     * callbacks. fromCode looks them up in modesByCode and returns null for anything else, such as
     * 3.
     */
    public enum FlashMode {
        FLASH_ON(0),
        FLASH_OFF(1),
        FLASH_AUTO(2);

        private final int code;
        private final static Map modesByCode = new HashMap();
        static {
            for(FlashMode mode : values()){
                modesByCode.put(mode.getCode(), mode);
            }
        }

        private FlashMode(int code) {
            this.code = code;
        }

        public static FlashMode fromCode(int code) {
            return (FlashMode)modesByCode.get(code);
        }

        public int getCode() {
            return code;
        }
    }

    boolean acceptsNewImageForEdgeDetection();
    FlashMode flashMode();
    FlashMode nextFlashMode();
    void doManualCapture();
    void edgeDetectionForImage(Mat image);
    void processCapturedImage(Mat image);
    void startLiveScan();
    void setFlashMode(FlashMode mode);

    void setCaptureDeviceFocalLength(double focalLength);
    LiveScanProvider initWithBuilder(DSLiveScanProviderBuilder builder);
}
