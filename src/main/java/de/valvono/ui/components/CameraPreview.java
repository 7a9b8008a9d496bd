/*
 * Shows the camera preview on a SurfaceView and sizes itself to the camera frame's aspect ratio.
 * Surface callbacks drive the setup: surfaceChanged calls startCameraPreview, which runs only once
 * until a configuration change clears layoutDone. That method picks a preview size near 4:3, fits
 * it inside the view's current bounds, and stores the frame size, scaled size, bounds and scale
 * factor. Overlay views read these values through the getters to turn frame coordinates into
 * screen positions. Frames go to the supplied callback, or to the Context when none was supplied.
 */
package de.valvono.ui.components;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import de.valvono.utils.DSLogUtils;
import de.valvono.utils.DeviceUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;

public class CameraPreview
extends SurfaceView
implements SurfaceHolder.Callback {
    private static Logger log = DSLogUtils.getLogger();
    private static final DeviceProfile[] knownDeviceProfiles = new DeviceProfile[1];
    private Camera camera;
    private Context context;
    /**
     * Guards startCameraPreview so sizing and parameter setup happen once per configuration;
     * onConfigurationChanged sets it back to false.
     */
    private boolean layoutDone = false;
    private Camera.PreviewCallback previewCallback;
    private int previewCameraFrameHeight;
    private int previewCameraFrameWidth;
    /**
     * The view's height and width when the preview was set up, before it shrinks to the frame's
     * aspect ratio.
     */
    private int previewMaxHeight;
    private int previewMaxWidth;
    private int previewScaledHeight;
    /**
     * Camera frame height divided by scaled on-screen height, for converting screen distances back
     * to frame pixels.
     */
    private double previewScaleFactor;
    private int previewScaledWidth;
    private SurfaceHolder surfaceHolder;
    private String tag = "CameraPreview";

    static {
        DeviceProfile deviceProfile = new DeviceProfile();
        deviceProfile.name = "Nexus 7";
        deviceProfile.aspectRatio = 1.3333334f;
        knownDeviceProfiles[0] = deviceProfile;
    }

    public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCallback) {
        super(context);
        log.info("LiveScan#CameraPreview");
        this.camera = camera;
        this.context = context;
        this.previewCallback = previewCallback;
        this.surfaceHolder = this.getHolder();
        this.surfaceHolder.addCallback(this);
        // Camera previews required the push-buffer surface type on older platform versions.
        this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Sorts the list in place by descending height, then takes the tallest size whose width/height
     * ratio is within 0.05 of 4:3. For example, 1280x960 gives 1.333 and is taken, while 1280x720
     * gives 1.778 and is skipped. If no size matches, it logs a warning and falls back to the last
     * entry after sorting, which is the smallest height.
     */
    private Camera.Size choosePreviewSize(List<Camera.Size> list) {
        log.info("LiveScan#getBiggest4by3PreviewSize");
        // sort by descending height
        Collections.sort(list, new Comparator<Camera.Size>(){

            @Override
            public int compare(Camera.Size size, Camera.Size size2) {
                int result = 0;
                if (size.height > size2.height) {
                    result = -1;
                } else if (size.height < size2.height) {
                    result = 1;
                }
                return result;
            }
        });
        Camera.Size size;
        Iterator<Camera.Size> iterator = list.iterator();
        do {
            if (!iterator.hasNext()) {
                size = null;
                break;
            }
            size = iterator.next();
        } while (!(Math.abs((double)size.width / size.height - 1.3333333333333333) < 0.05));
        if (size == null) {
            log.warn("Found no preview size for aspect ratio: 1.3333333333333333");
            return list.get(list.size() - 1);
        }
        log.info("Requested 4:3 preview size. Actual preview size: " + size.width + "/" + size.height + "(" + (float)size.width / size.height + ")");
        return size;
    }

    private void startCameraPreview() {
        if (this.layoutDone) {
            return;
        }
        // Set before the camera check, so a missing camera is not retried until a configuration
        // change clears the flag.
        this.layoutDone = true;
        int height = this.getHeight();
        int width = this.getWidth();
        // The full bounds are stored before the view resizes itself; getPreviewOffsetX/Y use them
        // to center the scaled preview.
        this.previewMaxHeight = height;
        this.previewMaxWidth = width;
        if (this.camera == null) {
            Log.w(this.tag, "camera doesn't exist maybe orientation change occurred.");
            return;
        }
        try {
            // Stopped before setParameters, because the preview size is changed below; failures
            // are only logged.
            this.camera.stopPreview();
        }
        catch (Exception e) {
            Log.w(this.tag, "Tried to stop a preview. Maybe it doesn't exist, so you might ignore this message!");
        }
        try {
            Camera.Parameters parameters = this.camera.getParameters();
            Camera.Size size = this.choosePreviewSize(parameters.getSupportedPreviewSizes());
            if (size != null) {
                ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
                int[] frameSize;
                // Camera sizes are given in landscape terms, so portrait swaps them to get the
                // frame as it appears on screen.
                if (DeviceUtils.isLandscape()) {
                    frameSize = new int[]{size.width, size.height};
                } else {
                    frameSize = new int[]{size.height, size.width};
                }
                this.previewCameraFrameWidth = frameSize[0];
                this.previewCameraFrameHeight = frameSize[1];
                float previewAspect = (float)this.previewCameraFrameWidth / this.previewCameraFrameHeight;
                float viewAspect = (float)width / height;
                // Shrinks one side so the frame's aspect ratio fits inside the view. Example: a
                // 1080x1920 portrait view with a 1280x960 size gives a 960x1280 frame, preview
                // aspect 0.75 and view aspect 0.5625. Because 0.75 > 0.5625, height becomes
                // 1080/0.75 = 1440, the scale factor is 1280/1440 ≈ 0.889, and getPreviewOffsetY
                // returns (1920-1440)/2 = 240.
                if (previewAspect < viewAspect) {
                    width = (int)(height * previewAspect);
                } else if (previewAspect > viewAspect) {
                    height = (int)(width / previewAspect);
                }
                log.info("w: " + width + " h: " + height + " viewAspect: " + viewAspect + " widthPreview: " + this.previewCameraFrameWidth + " heightPreview: " + this.previewCameraFrameHeight + " aspectPreview: " + previewAspect);
                layoutParams.height = height;
                layoutParams.width = width;
                this.previewScaledWidth = width;
                this.previewScaledHeight = height;
                this.previewScaleFactor = (double)this.previewCameraFrameHeight / height;
                this.setLayoutParams(layoutParams);
                parameters.setPreviewSize(size.width, size.height);
            }
            // Continuous-picture focus is set only when the device lists it; otherwise the current
            // focus mode stays.
            if (parameters.getSupportedFocusModes() != null && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            this.camera.setParameters(parameters);
            if (this.previewCallback != null) {
                this.camera.setPreviewCallback(this.previewCallback);
            } else {
                // Without an explicit callback, the Context must implement Camera.PreviewCallback;
                // a failing cast is caught by the handler below and only logged.
                this.camera.setPreviewCallback((Camera.PreviewCallback)this.context);
            }
            this.camera.setPreviewDisplay(this.surfaceHolder);
            this.camera.startPreview();
        }
        catch (Exception e) {
            Log.e(this.tag, "Error starting camera preview: " + e.getMessage());
        }
    }

    private double getAspectRatioForRotation() {
        if (DeviceUtils.isLandscape()) {
            return 1.3333333333333333;
        }
        return 0.75;
    }

    public int getPreviewCameraFrameHeight() {
        return this.previewCameraFrameHeight;
    }

    public int getPreviewCameraFrameWidth() {
        return this.previewCameraFrameWidth;
    }

    public int getPreviewMaxHeight() {
        return this.previewMaxHeight;
    }

    public int getPreviewMaxWidth() {
        return this.previewMaxWidth;
    }

    public int getPreviewOffsetX() {
        // Half the unused width on each side of the scaled preview; both offsets are 0 until
        // startCameraPreview has run.
        return (this.previewMaxWidth - this.previewScaledWidth) / 2;
    }

    public int getPreviewOffsetY() {
        return (this.previewMaxHeight - this.previewScaledHeight) / 2;
    }

    public double getPreviewScaleFactor() {
        return this.previewScaleFactor;
    }

    public int getPreviewScaledHeight() {
        return this.previewScaledHeight;
    }

    public int getPreviewScaledWidth() {
        return this.previewScaledWidth;
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Allows the next surfaceChanged to measure the view again and choose sizes for the new
        // orientation.
        this.layoutDone = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        log.info("LiveScan#surfaceChanged");
        // No preview setup is attempted until the holder has a surface.
        if (this.surfaceHolder.getSurface() == null) {
            Log.e(this.tag, "Preview surface does not exist");
            return;
        }
        this.startCameraPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        log.info("LiveScan#surfaceCreated");
        try {
            if (this.camera != null) {
                // Attaches and starts the preview as soon as the surface exists; sizing and
                // parameters are applied later by startCameraPreview from surfaceChanged.
                this.camera.setPreviewDisplay(holder);
                this.camera.startPreview();
            }
        }
        catch (NullPointerException e) {
            Log.e(this.tag, "Error setting camera preview - nullpointerexception: " + e.getMessage());
        }
        catch (IOException e) {
            Log.e(this.tag, "Error setting camera preview: " + e.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    private static class DeviceProfile {
        String name;
        float aspectRatio;

        private DeviceProfile() {
        }
    }

}
