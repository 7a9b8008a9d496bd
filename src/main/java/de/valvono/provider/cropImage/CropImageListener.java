package de.valvono.provider.cropImage;

import org.opencv.core.Mat;

/**
 * The shown provider posts both calls through ThreadUtils.runOnMainThread.
 */
public interface CropImageListener {
    /**
     * Called when the crop points should be shown
     */
    void onShowCropPoints();

    /**
     * Called when the crop is completed
     */
    void onCropCompleted(Mat croppedImage);
}
