package de.valvono.provider.cropImage;

import de.valvono.provider.ViewLifecycle;
import de.valvono.ui.objects.Point;

import org.opencv.core.Mat;

/**
 * The implementation here routes every call except initWithBuilder to native code.
 */
public interface CropImageProvider extends ViewLifecycle {

    /**
     * The implementation here registers the provider for static callbacks and returns the same
     * object.
     */
    CropImageProvider initWithBuilder(CropImageProviderBuilder builder);

    /**
     * Sets the size for cropping
     *
     * @param width
     * @param height
     */
    void setCropSize(float width, float height);

    /**
     * Handles the start of a touch at the given coordinates
     */
    boolean doHandleTouchesBegan(float x, float y);

    /**
     * Handles a touch moved to the given coordinates
     */
    void doHandleTouchesMoved(float x, float y);

    /**
     * Crops the captured image
     */
    void doCropCapturedImage();

    /**
     * @return the captured image
     */
    Mat capturedImage();

    /**
     * @return points of current crop
     */
    Point[] currentPoints();

    /**
     * Undoes the crop selection
     */
    void undoCropSelection();

    /**
     * Handles the end of a touch
     */
    void doHandleTouchesEnded();

}
