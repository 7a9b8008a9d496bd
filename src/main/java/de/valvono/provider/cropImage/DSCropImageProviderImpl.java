/*
 * Java side of image cropping. Touch handling, crop size, crop execution and point queries are
 * native, and static callbacks forward crop events to the listener of the last initialised
 * instance. initWithBuilder sets that shared instance, so it must run before callbacks have a
 * receiver.
 */
package de.valvono.provider.cropImage;

import de.valvono.listeners.Callback;
import de.valvono.ui.objects.Point;
import de.valvono.utils.ThreadUtils;

import org.opencv.core.Mat;

public class DSCropImageProviderImpl implements CropImageProvider {

    private static DSCropImageProviderImpl sInstance;

    private CropImageListener mListenerInterface;

    protected DSCropImageProviderImpl() {
    }

    @Override
    public native void viewLoaded();

    @Override
    public native void viewAppeared();

    @Override
    public native void viewDisappeared();

    @Override
    public native void setCropSize(float width, float height);

    @Override
    public native boolean doHandleTouchesBegan(float x, float y);

    @Override
    public native void doHandleTouchesMoved(float x, float y);

    /**
     * Not part of CropImageProvider. Like getOverlayCornerRadius, it is reachable only through the
     * concrete class.
     */
    public native void doCropCapturedImageWithPoints(Point[] points);
    @Override
    public native void doCropCapturedImage();

    public native int getOverlayCornerRadius();

    @Override
    public native Mat capturedImage();

    @Override
    public native Point[] currentPoints();

    @Override
    public native void undoCropSelection();

    @Override
    public native void doHandleTouchesEnded();

    /*
     * Callbacks from native
     */
    public static void cropImageProviderShouldShowCropPoints() {
        // The check happens on the calling thread, and the Callback reads sInstance again when it
        // runs.
        if (sInstance == null || sInstance.mListenerInterface == null) {
            return;
        }
        ThreadUtils.runOnMainThread(new Callback() {
            @Override
            public void execute() {
                sInstance.mListenerInterface.onShowCropPoints();
            }
        });
    }

    /**
     * croppedImage is final so the Callback can hand the same Mat reference to onCropCompleted
     * later.
     */
    public static void cropImageProviderDidCompleteCrop(final Mat croppedImage) {
        if (sInstance == null || sInstance.mListenerInterface == null) {
            return;
        }
        ThreadUtils.runOnMainThread(new Callback() {
            @Override
            public void execute() {
                sInstance.mListenerInterface.onCropCompleted(croppedImage);
            }
        });
    }

    @Override
    public CropImageProvider initWithBuilder(CropImageProviderBuilder builder) {
        // A listener from the builder replaces the current one. With none, the previous instance's
        // listener carries over, and with neither it stays null so callbacks return early.
        final DSCropImageProviderImpl previousInstance = sInstance;
        sInstance = this;

        if (builder.getListener() != null) {
            mListenerInterface = builder.getListener();
        } else if (previousInstance != null) {
            mListenerInterface = previousInstance.mListenerInterface;
        }

        return this;
    }


}
