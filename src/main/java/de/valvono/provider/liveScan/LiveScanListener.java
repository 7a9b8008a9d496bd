/*
 * The interface a live scan UI implements. DSLiveScanProviderImpl calls it to capture photos,
 * switch lights and flash, draw or hide the edge rectangle, and show hints or errors. It also
 * queries the interface for lights state and flash mode.
 */
package de.valvono.provider.liveScan;

import android.graphics.drawable.Drawable;

import de.valvono.ui.objects.Point;

import java.util.HashMap;
import java.util.Map;

public interface LiveScanListener {

    /**
     * One error value with code 0; showHint receives it when a capture is reported as failed.
     */
    enum LiveScanError {
        LIVE_SCAN_PROVIDER_CAPTURING_ERROR_SHARPNESS(0);

        private final int code;
        private final static Map errorsByCode = new HashMap();
        static {
            for(LiveScanError error : values()){
                errorsByCode.put(error.getCode(), error);
            }
        }

        private LiveScanError(int code) {
            this.code = code;
        }

        public int getCode(){
            return this.code;
        }
    }

    void capturePhoto();

    void didCapturePhoto();

    void enableLights();

    void disableLights();

    /**
     * This method and getFlashMode are called synchronously from the static query methods of
     * DSLiveScanProviderImpl on the caller's thread, not through ThreadUtils.runOnMainThread.
     */
    boolean hasLightsEnabled();

    LiveScanProvider.FlashMode getFlashMode();

    void startAutomaticCapture(boolean lightsEnabled);

    void hideEdgeRectangle();

    /**
     * Receives the array from liveScanProviderShouldDrawEdgeRectangle without a copy.
     */
    void drawEdgeRectangle(Point[] edgeCoordinates);

    void resetHints();

    void showHintInfo(HintInfo hintInfo);

    void setFlashMode(LiveScanProvider.FlashMode mode);

    void showHint(LiveScanError error);

    void finishAutomaticCapture(boolean lightsWereEnabled);

    /**
     * Value pair built from the first hint: the drawable and the string resource text looked up
     * through ResourceUtils.
     */
    class HintInfo {
        String text;
        Drawable drawable;

        public HintInfo(Drawable drawable, String text) {
            this.drawable = drawable;
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public Drawable getDrawable() {
            return drawable;
        }
    }
}
