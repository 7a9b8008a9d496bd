/*
 * Keeps two independent pieces of process-wide scan state as static fields: what the camera screen
 * should do (CaptureState) and how the last capture ended (CaptureResult). Callers set each one
 * separately and read it back with the matching getter. reset returns both to NOT_INITIALIZED, and
 * hasFlash passes the flash query on to CameraUtils.
 */
package de.valvono.services;

import de.valvono.utils.CameraUtils;

import java.util.HashMap;
import java.util.Map;

public class ScanState {

    /**
     * Both fields start at NOT_INITIALIZED and are shared by every caller in the process, so a
     * value left over from one capture stays visible until someone resets it.
     */
    private static CaptureState captureState = CaptureState.NOT_INITIALIZED;
    private static CaptureResult captureResult = CaptureResult.NOT_INITIALIZED;

    public static void setCaptureState(CaptureState state) {
        captureState = state;
    }

    public static void setCaptureResult(CaptureResult result) {
        captureResult = result;
    }

    /**
     * Holds no state of its own and returns whatever CameraUtils reports for the device's flash.
     */
    public static boolean hasFlash() {
        return CameraUtils.hasFlash();
    }

    public static CaptureState getCaptureState() {
        return captureState;
    }

    public static CaptureResult getCaptureResult() {
        return captureResult;
    }

    /**
     * The two fields do not depend on each other, so the order of these two resets does not
     * matter.
     */
    public static void reset() {
        resetCaptureResult();
        resetCaptureState();
    }

    public static void resetCaptureResult() {
        captureResult = CaptureResult.NOT_INITIALIZED;
    }

    public static void resetCaptureState() {
        captureState = CaptureState.NOT_INITIALIZED;
    }

    /**
     * CaptureState codes are 0 and 1, and CaptureResult codes are 0 to 2; getCode returns the
     * fixed code of each constant.
     */
    public enum CaptureState {
        NOT_INITIALIZED(0),
        CAPTURE_PHOTO(1);

        private static Map map = new HashMap<>();

        static {
            for (CaptureState state : CaptureState.values()) {
                map.put(state.getCode(), state);
            }
        }

        private final int code;


        CaptureState(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    public enum CaptureResult {
        NOT_INITIALIZED(0),
        CAPTURE_COMPLETED(1),
        CAPTURE_CANCELED(2);

        private static Map map = new HashMap<>();

        static {
            for (CaptureResult result : CaptureResult.values()) {
                map.put(result.getCode(), result);
            }
        }

        private final int code;


        CaptureResult(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
