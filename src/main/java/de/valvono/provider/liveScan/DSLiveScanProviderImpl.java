/*
 * Connects native live scan methods to one Java LiveScanListener. Native methods handle edge
 * detection, capture and flash. The static liveScanProvider... methods carry results back to the
 * listener of the current static instance. Two of them answer synchronously (lights state and
 * flash mode); the others post a Callback through ThreadUtils.runOnMainThread. initWithBuilder
 * makes an object that instance and passes focal length and flash availability to native code.
 * Hint codes arrive as int arrays and are mapped to LiveScanHint, and only the first hint becomes
 * a drawable and text for the listener.
 */
package de.valvono.provider.liveScan;

import android.graphics.drawable.Drawable;

import com.iuk.software.capture.R;
import de.valvono.listeners.Callback;
import de.valvono.ui.objects.Point;
import de.valvono.utils.ResourceUtils;
import de.valvono.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.opencv.core.Mat;

public class DSLiveScanProviderImpl implements LiveScanProvider {

    /**
     * The provider whose listener receives every static callback. initWithBuilder sets it, so only
     * the most recently initialised object is reached.
     */
    static private DSLiveScanProviderImpl sInstance;
    /**
     * The single listener. It is null when neither the builder nor a previous instance supplied
     * one, and then every callback is dropped.
     */
    private LiveScanListener mListenerInterface;

    // region device provider callbacks
    public static boolean liveScanProviderDeviceHasLightsEnabled() {
        // Answered on the calling thread, unlike the posted callbacks; returns false when there is
        // no instance or listener.
        if (sInstance != null && sInstance.mListenerInterface != null) {
            return sInstance.mListenerInterface.hasLightsEnabled();
        }
        return false;
    }

    public static int liveScanProviderDeviceGetCurrentFlashMode() {
        if (sInstance != null && sInstance.mListenerInterface != null) {
            // Returns the listener's mode as its int code; for example, FLASH_AUTO gives 2.
            // Without an instance or listener, the FLASH_OFF code 1 is returned.
            return sInstance.mListenerInterface.getFlashMode().getCode();
        }
        return FlashMode.FLASH_OFF.getCode();
    }
    // endregion

    // region image processing manager callbacks
    public static void liveScanProviderDidCapturePhoto() {
        // sInstance is read again when the Callback runs, so a provider installed in between gets
        // the event.
        if (sInstance != null && sInstance.mListenerInterface != null) {
            ThreadUtils.runOnMainThread(new Callback() {
                @Override
                public void execute() {
                    sInstance.mListenerInterface.didCapturePhoto();
                }
            });
        }
    }

    // endregion
    enum LiveScanHint {
        /**
         * Codes 0 to 6 are the ints expected in hint arrays passed to
         * liveScanProviderShouldShowHintWithInfo, and createDSLiveScanProviderHintInfo gives each
         * one its own drawable and string.
         */
        WRONG_ORIENTATION(0),
        PERSPECTIVE_DETECTED(1),
        MOVE_CLOSER(2),
        NO_DOCUMENT(3),
        IMAGE_TOO_DARK_ENABLE_FLASH(4),
        IMAGE_TOO_DARK_DEVICE_HAS_NO_FLASH(5),
        DONT_MOVE(6);

        private final int code;
        /**
         * Filled once in the static block, mapping each boxed code to its constant. fromCode
         * returns null for a code not listed, such as 7.
         */
        private final static Map hintsByCode = new HashMap();

        static {
            for (LiveScanHint hint : values()) {
                hintsByCode.put(hint.getCode(), hint);
            }
        }

        private LiveScanHint(int code) {
            this.code = code;
        }

        public static LiveScanHint fromCode(int code) {
            return (LiveScanHint) hintsByCode.get(code);
        }

        public int getCode() {
            return code;
        }
    }

    // region live scan provider callbacks
    public static void liveScanProviderDidCapturePhotoWithError() {
        // A failed capture is reported through showHint as the SHARPNESS error, the only
        // LiveScanError value.
        if (sInstance != null && sInstance.mListenerInterface != null) {
            ThreadUtils.runOnMainThread(new Callback() {
                @Override
                public void execute() {
                    sInstance.mListenerInterface.showHint(LiveScanListener.LiveScanError.LIVE_SCAN_PROVIDER_CAPTURING_ERROR_SHARPNESS);
                }
            });
        }
    }

    /**
     * lightsEnabled is final so that the posted Callback can pass it unchanged to
     * finishAutomaticCapture.
     */
    public static void liveScanProviderDidFinishAutomaticCapture(final boolean lightsEnabled) {
        if (sInstance != null && sInstance.mListenerInterface != null) {
            ThreadUtils.runOnMainThread(new Callback() {
                @Override
                public void execute() {
                    sInstance.mListenerInterface.finishAutomaticCapture(lightsEnabled);
                }
            });
        }
    }

    /**
     * Start counterpart of the finish callback; lightsEnabled reaches startAutomaticCapture
     * unchanged.
     */
    public static void liveScanProviderDidStartAutomaticCapture(final boolean lightsEnabled) {
        if (sInstance != null && sInstance.mListenerInterface != null) {
            ThreadUtils.runOnMainThread(new Callback() {
                @Override
                public void execute() {
                    sInstance.mListenerInterface.startAutomaticCapture(lightsEnabled);
                }
            });
        }
    }

    /**
     * Asks the listener to call capturePhoto; in contrast, liveScanProviderDidCapturePhoto calls
     * didCapturePhoto.
     */
    public static void liveScanProviderShouldCapturePhoto() {
        if (sInstance != null && sInstance.mListenerInterface != null) {
            ThreadUtils.runOnMainThread(new Callback() {
                @Override
                public void execute() {
                    sInstance.mListenerInterface.capturePhoto();
                }
            });
        }
    }

    public static void liveScanProviderShouldDisableLights() {
        if (sInstance != null && sInstance.mListenerInterface != null) {
            ThreadUtils.runOnMainThread(new Callback() {
                @Override
                public void execute() {
                    sInstance.mListenerInterface.disableLights();
                }
            });
        }
    }

    /**
     * The points array is passed by reference, not copied, so any change the caller makes before
     * the Callback runs is seen by the listener.
     */
    public static void liveScanProviderShouldDrawEdgeRectangle(final Point[] points) {
        if (sInstance != null && sInstance.mListenerInterface != null) {
            ThreadUtils.runOnMainThread(new Callback() {
                @Override
                public void execute() {
                    sInstance.mListenerInterface.drawEdgeRectangle(points);
                }
            });
        }
    }

    public static void liveScanProviderShouldEnableLights() {
        if (sInstance != null && sInstance.mListenerInterface != null) {
            ThreadUtils.runOnMainThread(new Callback() {
                @Override
                public void execute() {
                    sInstance.mListenerInterface.enableLights();
                }
            });
        }
    }

    public static void liveScanProviderShouldHideEdgeRectangle() {
        if (sInstance != null && sInstance.mListenerInterface != null) {
            ThreadUtils.runOnMainThread(new Callback() {
                @Override
                public void execute() {
                    sInstance.mListenerInterface.hideEdgeRectangle();
                }
            });
        }
    }

    /**
     * Calls resetHints with no hint data; showing a hint goes through
     * liveScanProviderShouldShowHintWithInfo.
     */
    public static void liveScanProviderShouldResetHints() {
        if (sInstance != null && sInstance.mListenerInterface != null) {
            ThreadUtils.runOnMainThread(new Callback() {
                @Override
                public void execute() {
                    sInstance.mListenerInterface.resetHints();
                }
            });
        }
    }

    /**
     * The int is converted with FlashMode.fromCode when the Callback runs, so a code outside 0 to
     * 2 reaches setFlashMode as null.
     */
    public static void liveScanProviderShouldSetFlashMode(final int flashMode) {
        if (sInstance != null && sInstance.mListenerInterface != null) {
            ThreadUtils.runOnMainThread(new Callback() {
                @Override
                public void execute() {
                    sInstance.mListenerInterface.setFlashMode(LiveScanProvider.FlashMode.fromCode(flashMode));
                }
            });
        }
    }

    /**
     * The HintInfo, including its resource lookups, is built on the calling thread. When it is
     * null, which happens for an empty array, nothing is posted.
     */
    public static void liveScanProviderShouldShowHintWithInfo(final int[] hintArray) {
        if (sInstance != null && sInstance.mListenerInterface != null) {
            final LiveScanListener.HintInfo hintInfo = createDSLiveScanProviderHintInfo(hintArray);
            if (hintInfo != null) {
                ThreadUtils.runOnMainThread(new Callback() {
                    @Override
                    public void execute() {
                        sInstance.mListenerInterface.showHintInfo(hintInfo);
                    }
                });
            }
        }
    }

    // endregion

    // region native methods
    @Override
    public native boolean acceptsNewImageForEdgeDetection();

    @Override
    public native void doManualCapture();

    @Override
    public native void edgeDetectionForImage(Mat image);

    /**
     * Private int-code forms behind flashMode(), nextFlashMode() and setFlashMode(FlashMode),
     * which convert using the FlashMode codes.
     */
    private native int getFlashMode();

    private native int getNextFlashMode();

    @Override
    public native void processCapturedImage(Mat image);

    @Override
    public native void setCaptureDeviceFocalLength(double focalLength);

    /**
     * Called once per initWithBuilder with the builder's flash flag.
     */
    private native void setCaptureDeviceHasFlash(boolean deviceHasFlash);

    private native void setFlashMode(int flashMode);

    @Override
    public native void startLiveScan();

    /**
     * Not declared in LiveScanProvider, so callers need the concrete type to reach it.
     */
    public native void stopLiveScan();

    @Override
    public native void viewAppeared();

    @Override
    public native void viewDisappeared();

    @Override
    public native void viewLoaded();
    // endregion

    // region public methods
    protected DSLiveScanProviderImpl() {
    }

    /**
     * Converts the native int through FlashMode.fromCode; for example, 2 becomes FLASH_AUTO, and a
     * code outside 0 to 2 gives null.
     */
    @Override
    public FlashMode flashMode() {
        return FlashMode.fromCode(getFlashMode());
    }

    /**
     * Replaces sInstance before anything else, so callbacks reach this object from here on. The
     * listener comes from the builder, or else is inherited from the previous instance. Unlike the
     * document provider, there is one listener, not a list.
     */
    @Override
    public LiveScanProvider initWithBuilder(DSLiveScanProviderBuilder builder) {

        //save old instance
        DSLiveScanProviderImpl lastInstance = sInstance;

        //set the new instance
        sInstance = this;

        //use listener of the builder as new listener
        if (builder.getListener() != null) {
            this.mListenerInterface = builder.getListener();
            //else take over the listener of the last instance
        } else if (lastInstance != null) {
            this.mListenerInterface = lastInstance.mListenerInterface;
        }

        //set focal length
        if (builder.getFocalLength() > 0) {
            // Only positive lengths are passed on; 0.0, the field's default, makes no native call.
            setCaptureDeviceFocalLength(builder.getFocalLength());
        }

        //set use of flash
        setCaptureDeviceHasFlash(builder.getHasFlash());

        return this;
    }

    @Override
    public FlashMode nextFlashMode() {
        // Converts the native next-mode code in the same way as flashMode().
        return FlashMode.fromCode(getNextFlashMode());
    }

    @Override
    public void setFlashMode(FlashMode mode) {
        // Passes only the int code, which the private native overload of the same name takes.
        setFlashMode(mode.getCode());
    }
    // endregion

    // region private methods
    private static List convertHints(int[] hintArray) {
        // Maps every code in order, keeping duplicates and adding null for unknown codes.
        List hints = new ArrayList();
        for (int i : hintArray) {
            hints.add(LiveScanHint.fromCode(i));
        }

        return hints;
    }

    // only the first hint is shown
    private static LiveScanListener.HintInfo createDSLiveScanProviderHintInfo(int[] hintArray) {
        // Only hints.get(0) is used; for example, [3, 0] yields the NO_DOCUMENT drawable and text
        // and ignores WRONG_ORIENTATION. An empty array returns null. If the first code is
        // unknown, the null element makes the enum switch throw NullPointerException.
        LiveScanListener.HintInfo result = null;
        List hints = convertHints(hintArray);
        if (!hints.isEmpty()) {
            String hintTitle = null;
            int hintDrawableRes = 0;

            switch ((LiveScanHint) hints.get(0)) {
                case WRONG_ORIENTATION:

                    hintDrawableRes = R.drawable.rotate;
                    hintTitle = ResourceUtils.getStringById(R.string.live_scan_hint_wrong_orientation);
                    break;
                case PERSPECTIVE_DETECTED:
                    hintDrawableRes = R.drawable.perspective;
                    hintTitle = ResourceUtils.getStringById(R.string.live_scan_hint_perspective_detected);
                    break;
                case MOVE_CLOSER:
                    hintDrawableRes = R.drawable.closer;
                    hintTitle = ResourceUtils.getStringById(R.string.live_scan_hint_move_closer);
                    break;
                case NO_DOCUMENT:
                    hintDrawableRes = R.drawable.founddocument;
                    hintTitle = ResourceUtils.getStringById(R.string.live_scan_hint_no_document);
                    break;
                case IMAGE_TOO_DARK_ENABLE_FLASH:
                    hintDrawableRes = R.drawable.flash;
                    hintTitle = ResourceUtils.getStringById(R.string.live_scan_hint_too_dark);
                    break;
                case IMAGE_TOO_DARK_DEVICE_HAS_NO_FLASH:
                    hintDrawableRes = R.drawable.noflashanddark;
                    hintTitle = ResourceUtils.getStringById(R.string.live_scan_hint_too_dark_no_flash);
                    break;
                case DONT_MOVE:
                    hintDrawableRes = R.drawable.hold;
                    hintTitle = ResourceUtils.getStringById(R.string.live_scan_hint_do_not_move);
                    break;
            }

            // Both lookups go through ResourceUtils, using the ids chosen in the switch.
            Drawable drawable = ResourceUtils.getDrawable(hintDrawableRes);
            result = new LiveScanListener.HintInfo(drawable, hintTitle);
        }
        return result;
    }
    // endregion
}
