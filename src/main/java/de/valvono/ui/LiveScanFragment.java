/*
 * Drives a live document scan on the android.hardware.Camera API. A background task opens the
 * camera, and a CameraPreview view feeds NV21 frames into onPreviewFrame; each frame the
 * LiveScanProvider accepts is turned into an OpenCV Mat for edge detection. The provider answers
 * through the LiveScanListener callbacks, which draw the edge rectangle, show hints, pulse the
 * release button and ask for a photo. A photo capture sets the flash, autofocuses and takes the
 * picture off the main thread, then rotates the JPEG and passes it to the provider, whose
 * didCapturePhoto or showHint callbacks lead to image edit or to an unsharp dialog. ScanState
 * holds the pending capture state and result so that onResume and the camera-open task can replay
 * them, while the preview size and preview view are static and outlive a single instance.
 */
package de.valvono.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaActionSound;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.valvono.AppContext;
import de.valvono.DSConfigurationUtils;
import de.valvono.Services;
import de.valvono.base.BaseFragment;
import de.valvono.listeners.Callback;
import de.valvono.controller.DocumentActions;
import de.valvono.controller.UiRegistry;
import de.valvono.image.RotateListener;
import de.valvono.permission.PermissionCallback;
import de.valvono.permission.PermissionManager;
import de.valvono.provider.liveScan.DSLiveScanProviderBuilder;
import de.valvono.provider.liveScan.LiveScanListener;
import de.valvono.provider.liveScan.LiveScanProvider;
import com.iuk.software.capture.R;
import de.valvono.services.ScanState;
import de.valvono.ui.components.AnimatedRectangle;
import de.valvono.ui.components.CameraPreview;
import de.valvono.ui.components.CameraPreviewFrame;
import de.valvono.ui.components.circularProgressViewDialog.CircularProgressDialog;
import de.valvono.ui.objects.Point;
import de.valvono.utils.CameraUtils;
import de.valvono.utils.DialogUtils;
import de.valvono.utils.ImageUtils;
import de.valvono.utils.ResourceUtils;
import de.valvono.utils.ThreadUtils;
import de.valvono.utils.ToastUtils;
import de.valvono.utils.ToolbarStyler;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

public class LiveScanFragment extends BaseFragment implements Camera.AutoFocusCallback, Camera.PreviewCallback, LiveScanListener {

    /**
     * Preview frame size in pixels, refreshed from the camera parameters in onPreviewFrame before
     * each accepted frame is converted. detectEdgesInFrame uses it for both the YuvImage and the
     * JPEG crop rectangle, so it must match the frame's real size.
     */
    public static int currentWidth;
    public static int currentHeight;
    public View rootView;
    /**
     * Static, so one preview view is tracked across fragment instances. createCameraPreview builds
     * a view only while this is null and stopEdgeDetection clears it, which is what lets a newly
     * opened camera get a fresh view.
     */
    public static CameraPreview cameraPreview;
    /**
     * Set on the main thread by handleOpenedCamera and cleared by startEdgeDetection and
     * releaseCamera. Null means no camera is open, and most camera helpers below return early in
     * that case.
     */
    public Camera camera;
    public AnimatedRectangle rectangle;
    public FrameLayout cameraContainer;
    public ImageButton releaseButton;
    public LinearLayout hintContainer;
    public ImageView hintImage;
    public TextView hintText;
    public CameraPreviewFrame previewFrame;
    /**
     * Beep played while automatic capture runs; loadBeepSound creates it only when sound is
     * enabled, so it can stay null.
     */
    public MediaPlayer mediaPlayer;
    public MediaActionSound shutterSound;
    /**
     * True while the unsharp dialog is up. It stops onCaptureCanceled from opening a second
     * dialog, keeps onPause from releasing the camera and keeps onResume from opening another one.
     */
    public boolean unsharpAlertShown = false;
    /**
     * Time of the previous accepted preview frame, used only for the logged interval. It starts at
     * zero, so the first logged interval is the whole current epoch time in milliseconds.
     */
    public long lastPreviewTime;
    /**
     * These three are looked up again in every onPrepareOptionsMenu and are null until the menu
     * has been prepared once.
     */
    public MenuItem flashOnItem;
    public MenuItem flashOffItem;
    public MenuItem flashAutoItem;

    /**
     * Edge detection and capture logic, built in onCreate with this fragment as its listener; it
     * answers through the LiveScanListener methods at the end of the class.
     */
    public LiveScanProvider presenter;

    /**
     * Last step of a photo capture. The rotated bitmap is freed once copied into a Mat, the Mat
     * goes to the provider, and then the camera is released, so a new capture needs
     * startEdgeDetection to open a camera again.
     */
    RotateListener bitmapCallback = new RotateListener() {
        @Override
        public void onRotated(Bitmap bitmap) {
            logger.debug("converting captured photo bitmap to mat");
            Mat mat = ImageUtils.bitmapToMat(bitmap);
            bitmap.recycle();
            System.gc();
            presenter.processCapturedImage(mat);
            System.gc();
            releaseCamera();
        }
    };

    /**
     * Runs with the JPEG bytes from camera.takePicture. The focal length is read here, while the
     * camera is still open, because bitmapCallback releases it later in the chain.
     */
    Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(final byte[] data, final Camera camera) {
            logger.debug("LiveScan#onPictureTaken");
            float currentFocalLength = currentFocalLength();
            presenter.setCaptureDeviceFocalLength(currentFocalLength);
            showCaptureSpinner();
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            // Rotation to the display orientation runs asynchronously and continues in
            // bitmapCallback.
            ImageUtils.rotateBitmapAsync(bitmap, ImageUtils.getDisplayOrientation(), bitmapCallback);
        }
    };

    /**
     * Shows only the menu item that matches the current flash mode.
     */
    private void updateFlashMenuItems() {
        // For each of the three modes exactly one item is shown, so the toolbar shows the current
        // mode and tapping it cycles on; without flash hardware all three are hidden.
        if (CameraUtils.hasFlash()) {
            switch (UiRegistry.getInstance().getFlashMode()) {
                case FLASH_ON:
                    flashOnItem.setEnabled(true).setVisible(true);
                    flashOffItem.setEnabled(false).setVisible(false);
                    flashAutoItem.setEnabled(false).setVisible(false);
                    break;
                case FLASH_OFF:
                    flashOnItem.setEnabled(false).setVisible(false);
                    flashOffItem.setEnabled(true).setVisible(true);
                    flashAutoItem.setEnabled(false).setVisible(false);
                    break;
                case FLASH_AUTO:
                    flashOnItem.setEnabled(false).setVisible(false);
                    flashOffItem.setEnabled(false).setVisible(false);
                    flashAutoItem.setEnabled(true).setVisible(true);
                    break;
            }
        } else {
            flashOnItem.setEnabled(false).setVisible(false);
            flashOffItem.setEnabled(false).setVisible(false);
            flashAutoItem.setEnabled(false).setVisible(false);
        }
    }

    /**
     * Tints the flash menu icons.
     */
    private void applyMenuItemIcons() {
        ToolbarStyler.getInstance().tintMenuIcon(flashOnItem);
        ToolbarStyler.getInstance().tintMenuIcon(flashOffItem);
        ToolbarStyler.getInstance().tintMenuIcon(flashAutoItem);
    }

    /**
     * Makes the activity rebuild the menu, which runs onPrepareOptionsMenu and so
     * updateFlashMenuItems with the mode stored in UiRegistry.
     */
    private void refreshOptionsMenu() {
        logger.debug("LiveScan#invalidateOptionsMenu");
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Switches to the next flash mode.
     */
    private void cycleFlashMode() {
        // The provider picks the next mode. It is stored in UiRegistry first, so the menu refresh
        // that onOptionsItemSelected performs afterwards shows it, and the provider is then given
        // the same mode.
        logger.debug("LiveScan#onSelectedFlashButton");
        LiveScanProvider.FlashMode flashMode = presenter.nextFlashMode();
        UiRegistry.getInstance().setFlashMode(flashMode);
        presenter.setFlashMode(flashMode);
    }

    /**
     * Returns the focal length of the open camera, or 0 when there is no camera or its parameters
     * cannot be read.
     */
    private float currentFocalLength() {
        if (camera != null && getCameraParameters(camera) != null) {
            return getCameraParameters(camera).getFocalLength();
        }
        return 0;
    }

    /**
     * Plays the shutter sound on the main thread.
     */
    @SuppressLint("NewApi")
    private void playShutterSound() {
        // One MediaActionSound, made at the first click, serves every click; onDestroy releases it.
        ThreadUtils.runOnMainThread(new Callback() {
            @Override
            public void execute() {
                if (shutterSound == null) {
                    shutterSound = new MediaActionSound();
                }
                shutterSound.play(MediaActionSound.SHUTTER_CLICK);
            }
        });
    }

    /**
     * Adjusts the camera preview and orientation
     */
    private void adjustCameraOrientation() {
        // The preview is stopped before the display orientation changes; restartPreview then
        // starts it again and resets the focus mode.
        logger.debug("LiveScan#adjustCameraOrientation");
        if (camera != null) {
            int orientation = ImageUtils.getDisplayOrientation();
            camera.stopPreview();
            camera.setDisplayOrientation(orientation);
            restartPreview();
        }
    }


    private void startPhotoCapture() {
        logger.debug("LiveScan#onCapturePhoto");
        // The capture state is recorded before focusing. If the fragment is interrupted,
        // restoreCapturePhotoState starts the capture again once the camera is open.
        ScanState.setCaptureState(ScanState.CaptureState.CAPTURE_PHOTO);
        // Applies the provider's current flash mode for this shot; flashModeName maps the enum to
        // the camera's flash string.
        setCameraFlashMode(flashModeName(presenter.flashMode()));
        requestAutoFocus();
    }

    private void requestAutoFocus() {
        if (camera != null) {
            Camera.Parameters cameraParameters = camera.getParameters();
            if (cameraParameters != null) {
                List<String> supportedFocusModes = cameraParameters.getSupportedFocusModes();
                // This test passes when plain autofocus is supported. Every branch with a camera
                // ends in takePictureAndShutter, either directly or through onAutoFocus. With no
                // camera, nothing is captured.
                if (supportedFocusModes != null && supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    // If autoFocus throws, the picture is taken at once without waiting for focus.
                    try {
                        camera.autoFocus(this);
                    }catch (RuntimeException e){
                        takePictureAndShutter();
                    }
                } else {
                    takePictureAndShutter();
                }
            } else {
                takePictureAndShutter();
            }
        }
    }

    /**
     * The picture task runs in the background while the shutter sound is posted to the main
     * thread, so neither waits for the other.
     */
    private void takePictureAndShutter() {
        new TakePictureTask().execute(new Void[0]);
        playShutterSound();
    }

    /**
     * Resets the release button and switches it back to the dark image shortly after.
     */
    private void resetReleaseButtonDelayed() {
        // The light image with no filter shows first; 20 ms later the dark image and the
        // configured color come back.
        resetReleaseButtonState();
        ThreadUtils.runDelayed(new Callback() {
            @Override
            public void execute() {
                releaseButton.setImageResource(R.drawable.cameradark);
                applyReleaseButtonColor();
            }
        }, 20L);
    }

    /**
     * Resets the preview frame and the release button image.
     */
    private void resetReleaseButtonState() {
        previewFrame.reset();
        releaseButton.clearColorFilter();
        releaseButton.setImageResource(R.drawable.cameralight);
    }

    /**
     * Hides the edge rectangle and resets its color.
     */
    private void hideRectangle() {
        logger.debug("LiveScan#onHideRectangle");
        rectangle.setVisibility(View.INVISIBLE);
        updateRectangleColor();
    }

    /**
     * Sets the configured edge line color; hideRectangle and startEdgeDetection use it to undo the
     * green that setRectangleGreen applies during automatic capture.
     */
    private void updateRectangleColor(){
        rectangle.setRectangleColor(DSConfigurationUtils.liveEdgeDetectionLineColor());
        rectangle.invalidate();
    }


    /**
     * Reached from didCapturePhoto or from a stored CAPTURE_COMPLETED result replayed in onResume.
     * The stored result stays until restoreCaptureProcessState replays and clears it or onCreate
     * resets ScanState.
     */
    private void finishCapture() {
        logger.debug("LiveScan#onCaptureCompleted");
        ScanState.setCaptureResult(ScanState.CaptureResult.CAPTURE_COMPLETED);
        hideCaptureSpinner();
        continueToImageEdit();
    }

    /**
     * Only the preview view is removed here; in the photo path the camera has already been
     * released by bitmapCallback.
     */
    private void continueToImageEdit() {
        logger.debug("LiveScan#onContinueToImageEdit");
        stopEdgeDetection();
        DocumentActions.getInstance().onImageScanned();
    }


    /**
     * Reached from showHint(LiveScanError) and from a replayed CAPTURE_CANCELED result. The result
     * is stored on every call, but only the first call while no dialog is up hides the spinner,
     * clears the capture state and opens the dialog.
     */
    private void onCaptureCanceled() {
        ScanState.setCaptureResult(ScanState.CaptureResult.CAPTURE_CANCELED);
        if (!unsharpAlertShown) {
            unsharpAlertShown = true;
            logger.debug("LiveScan#onCaptureCanceled");
            hideCaptureSpinner();
            ScanState.resetCaptureState();
            showUnsharpAlert();
        }
    }

    /**
     * Retry starts a new camera session, and Continue goes on to image edit anyway. Both clear
     * unsharpAlertShown so that pause and resume handle the camera normally again.
     */
    private void showUnsharpAlert() {
        DialogUtils.showStyledDialog(ResourceUtils.getStringById(R.string.live_scan_unsharp_alert_title),
                                        ResourceUtils.getStringById(R.string.live_scan_unsharp_alert_message),
                                        null,
                                        null,
                                        ResourceUtils.getStringById(R.string.live_scan_unsharp_alert_okay),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The Retry path removes the preview, releases
                                                // the camera, clears the stored result and opens a
                                                // fresh camera through startEdgeDetection.
                                                unsharpAlertShown = false;
                                                stopEdgeDetection();
                                                releaseCamera();
                                                ScanState.resetCaptureResult();
                                                // startEdgeDetection clears camera and opens a new
                                                // one in the background; handleOpenedCamera then
                                                // sets orientation, preview view and picture size.
                                                startEdgeDetection();
                                                if (camera != null) {
                                                    restartPreview();
                                                }
                                            }
                                        },
                                        ResourceUtils.getStringById(R.string.live_scan_unsharp_alert_continue),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                unsharpAlertShown = false;
                                                continueToImageEdit();
                                            }
                                        });
    }

    /**
     * Restarts the preview
     */
    private void restartPreview() {
        // Needs a non-null camera. cancelAutoFocus drops any pending single autofocus before
        // setContinuousFocus applies a continuous mode.
        camera.startPreview();
        camera.cancelAutoFocus();
        setContinuousFocus();
    }

    /**
     * Picks the best supported focus mode.
     */
    private void setContinuousFocus() {
        // Preference order is continuous picture, continuous video, then plain auto; if none of
        // them is supported, the parameters are written back unchanged.
        Camera.Parameters parameters = camera.getParameters();
        List<String> supportedFocusModes = parameters.getSupportedFocusModes();
        if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            // Autofocus mode is supported
            // set the focus mode
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            // Autofocus mode is supported
            // set the focus mode
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        } else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            // Autofocus mode is supported
            // set the focus mode
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        camera.setParameters(parameters);
    }

    /**
     * Shows an infinite loading spinner to the user
     */
    private void showCaptureSpinner() {
        logger.debug("LiveScan#showOnCaptureSpinner");

        // The spinner stays up from onPictureTaken until finishCapture or onCaptureCanceled
        // dismisses it.
        CircularProgressDialog.show(ResourceUtils.getStringById(R.string.title_loading_spinner),
                ResourceUtils.getStringById(R.string.live_scan_on_capture_photo_text));
    }

    private void hideCaptureSpinner() {
        logger.debug("LiveScan#hideOnCaptureSpinner");
        CircularProgressDialog.dismiss();
    }

    /**
     * Green marks that automatic capture has started; hideRectangle restores the configured color.
     */
    private void setRectangleGreen() {
        rectangle.setRectangleColor(Color.GREEN);
        rectangle.invalidate();
    }


    /**
     * The release button pulses while automatic capture runs; finishAutomaticCapture clears the
     * animation.
     */
    private void startCaptureAnimation() {
        Animation animation = ResourceUtils.loadAnimation(R.anim.animation_capture_pulse);
        releaseButton.startAnimation(animation);
    }

    private void stopCaptureAnimation() {
        releaseButton.clearAnimation();
    }

    private void hideHints() {
        logger.debug("LiveScan#hideHints");
        hintContainer.setVisibility(View.INVISIBLE);
    }


    /**
     * Any exception from getParameters is logged and turned into null, so callers test for null
     * instead of catching.
     */
    private Camera.Parameters getCameraParameters(Camera camera) {
        try {
            return camera.getParameters();
        } catch (Exception e) {
            logger.error("could not get camera parameters!");
        }
        return null;
    }

    /**
     * Does nothing without a camera or flash hardware. A failure while reading or writing the
     * parameters is logged, not thrown.
     */
    private void setCameraFlashMode(String flashMode) {
        if (camera != null && CameraUtils.hasFlash()) {
            try {
                Camera.Parameters parameters = getCameraParameters(camera);
                if (parameters != null) {
                    parameters.setFlashMode(flashMode);
                    camera.setParameters(parameters);
                }
            } catch (RuntimeException re) {
                logger.error("error while fetching and setting camera parameters = " + re.getMessage());
            }
        }
    }


    /**
     * Shows the hint container with the given text and image.
     */
    private void showHint(String hintText, Drawable hintImage) {
        logger.info("LiveScan#showHintWithTextAndImage");
        hintContainer.setVisibility(View.VISIBLE);
        this.hintText.setText(hintText);
        this.hintImage.setImageDrawable(hintImage);
    }

    /**
     * Sets a new rectangle to be drawn.
     */
    private void showRectangle(ArrayList<Point> points) {
        // The points replace any earlier list, and invalidate redraws the rectangle with them.
        rectangle.setVisibility(View.VISIBLE);
        rectangle.setPointList(points);
        rectangle.invalidate();
    }


    /**
     * Converts an NV21 preview frame to a Mat and passes it to edge detection.
     */
    private void detectEdgesInFrame(byte[] data) {
        byte[] outputBytes = null;
        YuvImage yuvimage = new YuvImage(data, ImageFormat.NV21, currentWidth, currentHeight, null);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        yuvimage.compressToJpeg(new Rect(0, 0, currentWidth, currentHeight), 90, baos);
        // If flushing or reading the stream fails, outputBytes stays null and the frame is dropped
        // without calling the provider.
        try {
            baos.flush();
            outputBytes = baos.toByteArray();
            baos.close();
        } catch (Exception e) {
            logger.error("could not convert outputstream to bytes: " + e.getMessage());
        }
        if (outputBytes != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(outputBytes, 0, outputBytes.length);
            // A JPEG that fails to decode also drops the frame.
            if (bitmap != null) {
                Mat mat = new Mat();
                Utils.bitmapToMat(bitmap, mat);
                presenter.edgeDetectionForImage(mat);
            }
        }
    }

    /**
     * Plays only when a player exists and sound is still enabled in settings; errors are logged,
     * not thrown.
     */
    private void startMediaPlayer() {
        logger.debug("LiveScan#onStartMediaPlayer");
        if (mediaPlayer != null && Services.getSettings().isSoundEnabled()) {
            try {
                mediaPlayer.start();
            } catch (Exception e) {
                Log.e("MP", "error while preparing media player");
            }
        }
    }

    /**
     * A stopped MediaPlayer cannot start again until it is prepared, so prepare follows stop to
     * keep the player ready for the next automatic capture.
     */
    private void stopMediaPlayer() {
        logger.debug("LiveScan#onStopMediaPlayer");
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.prepare();
            } catch (Exception e) {
                Log.e("MP", "error while preparing media player");
            }
        }
    }

    /**
     * Called from onDestroy; nulling the field keeps startMediaPlayer and stopMediaPlayer from
     * touching a released player.
     */
    private void releaseMediaPlayer() {
        logger.debug("LiveScan#resetMediaPlayer");
        if (mediaPlayer != null) {
            try {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {
                Log.e("MP", "error while preparing media player");
            }
        }
    }

    /**
     * Builds the preview with the current camera and this fragment. Because the field is static,
     * nothing is added while another view is tracked, so stopEdgeDetection must run before a new
     * camera can get a view.
     */
    private void createCameraPreview() {
        if (cameraPreview == null) {
            cameraPreview = new CameraPreview(rootView.getContext(), camera, LiveScanFragment.this);
            cameraContainer.addView(cameraPreview);
        }
    }

    /**
     * Picks the largest picture size whose aspect ratio, reduced with gcd, is exactly 4:3. For
     * example 4000x3000 reduces by 1000 to 4:3 with 12,000,000 pixels, while 1920x1080 reduces by
     * 120 to 16:9 and is skipped. If no 4:3 size exists, pos stays 0 and the first listed size is
     * used.
     */
    private void selectHighestResolution() {
        if (camera != null) {
            Camera.Parameters params = getCameraParameters(camera);
            if (params != null) {
                List<Camera.Size> sizes = params.getSupportedPictureSizes();
                int currentResolution = 0;
                int pos = 0;
                for (int i = 0; i < sizes.size(); i++) {
                    Camera.Size size = sizes.get(i);
                    int gcd = gcd(size.width, size.height);
                    int widthRatio = size.width / gcd;
                    int heightRatio = size.height / gcd;
                    if (widthRatio == 4 && heightRatio == 3 && size.height * size.width > currentResolution) {
                        currentResolution = size.height * size.width;
                        pos = i;
                    }
                }
                params.setPictureSize(sizes.get(pos).width, sizes.get(pos).height);
                camera.setParameters(params);
                logger.info("highestResolution is :" + sizes.get(pos).width + " * " + sizes.get(pos).height);
            } else {
                logger.warn("camera parameters are null");
            }
        } else {
            logger.info("mCamera is null");
        }
    }

    /**
     * Applies the selected flash mode unless the torch is on.
     */
    private void activateFlashMode(LiveScanProvider.FlashMode flashMode) {
        logger.debug("LiveScan#onActivateFlashMode");
        if (camera != null) {
            Camera.Parameters parameters = getCameraParameters(camera);
            if (parameters != null) {
                if (!Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())) {
                    setCameraFlashMode(flashModeName(flashMode));
                }
            }
            refreshOptionsMenu();
        }
    }

    /**
     * Maps the provider enum to Camera.Parameters flash strings; a null mode gives null.
     */
    private String flashModeName(LiveScanProvider.FlashMode flashMode) {
        String result = null;
        if(flashMode != null){
            switch (flashMode){
                case FLASH_ON:
                    result = Camera.Parameters.FLASH_MODE_ON;
                    break;
                case FLASH_OFF:
                    result = Camera.Parameters.FLASH_MODE_OFF;
                    break;
                case FLASH_AUTO:
                    result = Camera.Parameters.FLASH_MODE_AUTO;
                    break;
            }
        }
        return result;
    }

    /**
     * Turns the torch on or off.
     */
    private void setFlashTorch(boolean light) {
        logger.debug("LiveScan#onShouldEnableLights");
        if (camera != null) {
            Camera.Parameters parameters = getCameraParameters(camera);
            if (parameters != null) {
                if (light && CameraUtils.hasFlash()) {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else {
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }
                camera.setParameters(parameters);
            }
        }
    }

    /**
     * Loads the capture beep sound if sound is enabled.
     */
    private void loadBeepSound() {
        // The player is created only when sound is enabled at this moment; MediaPlayer.create
        // returns an already prepared player.
        if (Services.getSettings().isSoundEnabled()) {
            mediaPlayer = MediaPlayer.create(AppContext.getContext(), R.raw.beep);
        }
    }

    /**
     * The stored result is replayed before a pending photo, so a finished or canceled capture is
     * handled before any new photo is started.
     */
    private void restoreCaptureStates() {
        restoreCaptureProcessState();
        restoreCapturePhotoState();
    }

    /**
     * NOT_INITIALIZED means nothing to replay. Any other value is acted on once and then cleared,
     * so a later resume does not repeat it.
     */
    private void restoreCaptureProcessState() {
        ScanState.CaptureResult captureProcessState = ScanState.getCaptureResult();
        if (captureProcessState != ScanState.CaptureResult.NOT_INITIALIZED) {
            switch (captureProcessState) {
                case CAPTURE_COMPLETED:
                    logger.debug("restoring capture process state, capturing was completed");
                    finishCapture();
                    break;
                case CAPTURE_CANCELED:
                    logger.debug("restoring capture process state, capturing was canceled");
                    onCaptureCanceled();
                    break;
                default:
                    logger.debug("tried to restore previous capture process state, but has no valid state");
                    break;
            }
            ScanState.resetCaptureResult();
        }
    }

    /**
     * startPhotoCapture sets CAPTURE_PHOTO again, and the reset that follows clears it, so the
     * restored attempt is not left pending.
     */
    private void restoreCapturePhotoState() {
        ScanState.CaptureState capturePhotoState = ScanState.getCaptureState();
        // Without a camera the state is kept for handleOpenedCamera to restore.
        if (camera != null && capturePhotoState != ScanState.CaptureState.NOT_INITIALIZED) {
            switch (capturePhotoState) {
                case CAPTURE_PHOTO:
                    logger.debug("restoring capture photo state, should take photo");
                    startPhotoCapture();
                    break;
                default:
                    logger.debug("tried to restore previous capture photo state, but has no valid state");
                    break;
            }
            ScanState.resetCaptureState();
        }
    }

    /**
     * Opens the camera in the background and starts edge detection.
     */
    private void startEdgeDetection() {
        logger.debug("LiveScan#startEdgeDetection");

        camera = null;

        updateRectangleColor();

        new OpenCameraTask().execute(new Void[0]);
    }

    /**
     * Removes the camera preview.
     */
    private void stopEdgeDetection() {
        logger.debug("LiveScan#stopEdgeDetection");
        if (cameraPreview != null) {
            cameraContainer.removeView(cameraPreview);
            cameraPreview.getHolder().removeCallback(cameraPreview);
            cameraPreview = null;
        }
    }

    /**
     * The preview and frame callback are stopped before release, so no frames arrive from a
     * released camera; nulling the field marks it closed for every helper.
     */
    private void releaseCamera() {
        logger.debug("LiveScan#releaseCamera");
        if (camera != null) {
            stopCameraPreview();
            camera.release();
            camera = null;
        }
    }

    private void stopCameraPreview() {
        camera.stopPreview();
        camera.setPreviewCallback(null);
        if (cameraPreview != null) {
            cameraPreview.getHolder().removeCallback(cameraPreview);
        }
    }

    /**
     * Used on configuration change: the view and camera are torn down and a fresh camera is
     * opened, which then gets the new display orientation.
     */
    private void restartCamera() {
        logger.debug("LiveScan#restartCamera");
        stopEdgeDetection();
        releaseCamera();
        startEdgeDetection();
    }

    /**
     * The release button only asks the provider for a manual capture; the photo itself starts when
     * the provider calls capturePhoto. The layout listener removes itself on the first layout
     * pass.
     */
    private void bindListeners() {
        releaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.doManualCapture();
            }
        });

        cameraContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                cameraContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        requestCameraPermission();
    }

    /**
     * Asks for CAMERA through PermissionManager with request code 1. On grant the views are
     * invalidated to redraw, and the camera itself is opened by startEdgeDetection in onResume. On
     * denial a neutral dialog is shown whose listener is empty.
     */
    private void requestCameraPermission() {
        final DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        };



        PermissionManager.getInstance().checkPermissions(new PermissionCallback() {
            @Override
            public int getRequestCode() {
                return 1;
            }

            @Override
            public String[] getPermissions() {
                return new String[]{Manifest.permission.CAMERA};
            }

            @Override
            public String getMessage() {
                return ResourceUtils.getStringById(R.string.camera_permission_request_message);
            }

            @Override
            public Activity getActivity() {
                return UiRegistry.getInstance().getActivity();
            }

            @Override
            public void onPermissionsGranted(String[] permissions, int[] grantResult) {
                rootView.invalidate();
                cameraContainer.invalidate();
                rectangle.invalidate();
                releaseButton.invalidate();
                hintContainer.invalidate();
                hintImage.invalidate();
                hintText.invalidate();
                previewFrame.invalidate();

                if(getView() != null){
                    getView().invalidate();
                }
            }

            @Override
            public void onPermissionsNotNeeded() {

            }

            @Override
            public void onPermissionsDenied(String[] permissions, int[] grantResult) {
                DialogUtils.createNeutralDialog(ResourceUtils.getStringById(R.string.camera_permission_denied_message), ResourceUtils.getStringById(R.string.action_ok), dismissListener);
            }
        });
    }

    /**
     * With manual capturing disabled in configuration, the button is disabled and removed from the
     * layout; otherwise its state is left as the layout defines it.
     */
    private void updateManualCaptureButton() {
        if (!DSConfigurationUtils.isManualCapturingEnabled()) {
            releaseButton.setEnabled(false);
            releaseButton.setVisibility(View.GONE);
        }
    }

    /**
     * A configured value of 0 leaves the button untinted; resetReleaseButtonState clears the
     * filter again.
     */
    private void applyReleaseButtonColor() {
        if (releaseButton != null) {
            int releaseButtonColor = DSConfigurationUtils.liveScanReleaseButton();
            if (releaseButtonColor != 0) {
                releaseButton.setColorFilter(releaseButtonColor);
            }
        }
    }

    /**
     * Euclid's algorithm by recursion: gcd(4000, 3000) goes to gcd(3000, 1000), then gcd(1000, 0),
     * which gives 1000.
     */
    public int gcd(int p, int q) {
        return q == 0 ? p : gcd(q, p % q);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * The picture is taken whether focus succeeded or not; the focused flag is only logged.
     */
    @Override
    public void onAutoFocus(final boolean focused, final Camera camera) {
        logger.info("auto focus set? " + String.valueOf(focused) + ", taking picture now");
        takePictureAndShutter();
    }

    /**
     * The camera is reopened so handleOpenedCamera applies the display orientation for the new
     * configuration.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        logger.debug("LiveScan#onConfigurationChanged");
        restartCamera();
        previewFrame.invalidate();
    }

    /**
     * The presenter must exist before viewLoaded, and before its flash mode is copied to
     * UiRegistry. ScanState.reset runs before the first onResume reads ScanState to replay
     * captures.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.debug("LiveScan#onCreate");
        createPresenter();
        presenter.viewLoaded();
        setHasOptionsMenu(true);
        loadBeepSound();
        ScanState.reset();
        UiRegistry.getInstance().setFlashMode(presenter.flashMode());
    }

    /**
     * The builder gets this fragment as listener and the flash availability stored in ScanState.
     */
    private void createPresenter() {
        DSLiveScanProviderBuilder builder = new DSLiveScanProviderBuilder();
        builder.setListener(this);
        builder.setHasFlash(ScanState.hasFlash());
        presenter = builder.build();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        logger.debug("LiveScan#onCreateOptionsMenu");
        inflater.inflate(R.menu.ds_live_scan_menu, menu);
    }

    /**
     * All views are looked up before bindListeners, whose permission callback invalidates them.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        logger.debug("LiveScan#onCreateView");
        rootView = inflater.inflate(R.layout.ds_fragment_live_scan, container, false);
        cameraContainer = (FrameLayout) rootView.findViewById(R.id.camera_preview);
        rectangle = (AnimatedRectangle) rootView.findViewById(R.id.animated_rectangle);
        releaseButton = (ImageButton) rootView.findViewById(R.id.release_button);
        hintContainer = (LinearLayout) rootView.findViewById(R.id.hint_container_layout);
        hintImage = (ImageView) rootView.findViewById(R.id.hint_image_view);
        hintText = (TextView) rootView.findViewById(R.id.hint_text);
        previewFrame = (CameraPreviewFrame) rootView.findViewById(R.id.camera_preview_frame);
        updateManualCaptureButton();
        applyReleaseButtonColor();
        rectangle.invalidate();
        bindListeners();
        return rootView;
    }

    /**
     * Frees the preview view, camera, beep player and shutter sound; shutterSound is created on
     * the first click, so it may still be null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopEdgeDetection();
        releaseCamera();
        releaseMediaPlayer();
        if (shutterSound != null) {
            shutterSound.release();
            shutterSound = null;
        }
    }

    /**
     * Each flash menu item switches to the next flash mode.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        logger.debug("LiveScan#onOptionsItemSelected");
        int id = item.getItemId();
        if (id == R.id.navbar_lightning_on) {
            cycleFlashMode();
        } else if (id == R.id.navbar_lightning_off) {
            cycleFlashMode();
        } else if (id == R.id.navbar_lightning_auto) {
            cycleFlashMode();
        }
        refreshOptionsMenu();
        return true;
    }

    /**
     * The camera is kept while the unsharp dialog is up, so Retry and Continue still act on the
     * same session. The keep-screen-on flag added in onResume is cleared.
     */
    @Override
    public void onPause() {
        super.onPause();
        logger.debug("LiveScan#onPause");
        releaseCameraIfIdle();
        presenter.viewDisappeared();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void releaseCameraIfIdle() {
        if (!unsharpAlertShown){
            stopEdgeDetection();
            releaseCamera();
        }
    }

    /**
     * Shows the menu item for the current flash mode.
     */
    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);
        logger.debug("LiveScan#onPrepareOptionsMenu");
        flashOnItem = menu.findItem(R.id.navbar_lightning_on);
        flashOffItem = menu.findItem(R.id.navbar_lightning_off);
        flashAutoItem = menu.findItem(R.id.navbar_lightning_auto);
        applyMenuItemIcons();
        updateFlashMenuItems();
    }


    /**
     * Runs edge detection on preview frames that the provider accepts.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

        logger.info("LiveScan#onPreviewFrame");
        if (presenter.acceptsNewImageForEdgeDetection() && data != null && data.length > 0) {
            Camera.Parameters parameters = getCameraParameters(camera);
            long timeMillis = System.currentTimeMillis();
            long timeDiff = timeMillis - lastPreviewTime;
            lastPreviewTime = timeMillis;

            if (parameters != null) {
                logger.info("Is doing preview calculation: " + timeMillis + " Time since last calc:" + timeDiff + " Format: " + parameters.getPreviewFormat());
                Camera.Size size = parameters.getPreviewSize();
                currentWidth = size.width;
                currentHeight = size.height;
            }
            detectEdgesInFrame(data);
        }
    }

    /**
     * The provider is told first. The camera opens unless the unsharp dialog is up, and the screen
     * is kept on while scanning.
     */
    @Override
    public void onResume() {
        super.onResume();
        presenter.viewAppeared();
        logger.debug("LiveScan#onResume");
        ToolbarStyler.getInstance().setTitle(ResourceUtils.getStringById(R.string.title_live_scan));
        UiRegistry.getInstance().getActivity().updateActionBar();
        // restoreCaptureStates runs after startEdgeDetection has been started. The camera itself
        // arrives later, from OpenCameraTask, which then restores a pending photo capture.
        if (!unsharpAlertShown) {
            startEdgeDetection();
        }
        restoreCaptureStates();
        UiRegistry.getInstance().setFlashMode(presenter.flashMode());
        UiRegistry.getInstance().getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Called by the provider; activateFlashMode applies the mode to the camera and refreshes the
     * menu.
     */
    @Override
    public void setFlashMode(LiveScanProvider.FlashMode flashMode) {
        activateFlashMode(flashMode);
    }

    /**
     * Every provider error is treated as an unsharp capture: the error value is not read and the
     * same dialog is shown.
     */
    @Override
    public void showHint(LiveScanError error) {
        onCaptureCanceled();
    }

    @Override
    public void hideEdgeRectangle() {
        hideRectangle();
    }

    @Override
    public void showHintInfo(HintInfo hintInfo) {
        if(hintInfo != null){
            showHint(hintInfo.getText(), hintInfo.getDrawable());
        }
    }

    /**
     * The flag only controls the beep; the green rectangle and the pulse start in every case.
     */
    @Override
    public void startAutomaticCapture(boolean showHint) {
        setRectangleGreen();
        if (showHint) {
            startMediaPlayer();
        }
        startCaptureAnimation();
    }

    /**
     * Copies the array into a list, the form that AnimatedRectangle takes.
     */
    @Override
    public void drawEdgeRectangle(Point[] points) {
        ArrayList<Point> pointList = new ArrayList<>();
        Collections.addAll(pointList, points);
        showRectangle(pointList);
    }

    @Override
    public void resetHints() {
        hideHints();
    }

    /**
     * Stops the pulse; the flag controls only whether the beep is stopped and re-prepared.
     */
    @Override
    public void finishAutomaticCapture(boolean showHint) {
        stopCaptureAnimation();
        if (showHint) {
            stopMediaPlayer();
        }
    }

    @Override
    public void capturePhoto() {
        startPhotoCapture();
    }

    @Override
    public void didCapturePhoto() {
        finishCapture();
    }

    @Override
    public void enableLights() {
        setFlashTorch(true);
    }

    @Override
    public void disableLights() {
        setFlashTorch(false);
    }

    /**
     * Needs both flash hardware and the flash setting in UiRegistry.
     */
    @Override
    public boolean hasLightsEnabled() {
        return CameraUtils.hasFlash() && UiRegistry.getInstance().isFlashEnabled();

    }

    /**
     * Maps the UiRegistry mode to the provider's FlashMode through its code value.
     */
    @Override
    public LiveScanProvider.FlashMode getFlashMode() {
        return LiveScanProvider.FlashMode.fromCode(UiRegistry.getInstance().getFlashMode().getCode());
    }

    /**
     * Opens the camera in doInBackground, off the main thread, and applies it in onPostExecute on
     * the main thread; the raw AsyncTask types are why params and result are cast.
     */
    private class OpenCameraTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object... params) {
            return openCamera((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleOpenedCamera((Camera)result);
        }

        protected Camera openCamera(Void... nothing) {
            Camera camera = null;
            try {
                // Camera.open with no argument opens the first back-facing camera; on an exception
                // a toast is shown and null is returned.
                camera = Camera.open();
            } catch (Exception e) {
                Log.e("Smart", "Camera doesn't exist!");
                ToastUtils.showToast(ResourceUtils.getStringById(R.string.live_scan_camera_unavailable), 3);
            }
            return camera;
        }

        /**
         * Order matters: the field is set, then the orientation is applied and the preview
         * started, the view is attached, the provider starts, the 4:3 size is chosen, and a
         * pending photo is replayed now that a camera exists. With a null result,
         * adjustCameraOrientation, selectHighestResolution and restoreCapturePhotoState skip their
         * work.
         */
        protected void handleOpenedCamera(Camera result) {
            super.onPostExecute(result);
            camera = result;
            adjustCameraOrientation();
            createCameraPreview();
            presenter.startLiveScan();
            selectHighestResolution();
            restoreCapturePhotoState();
        }
    }

    /**
     * The picture is only requested in the background; the JPEG arrives later through
     * pictureCallback. onPostExecute resets the release button right after the request, before the
     * photo is processed.
     */
    private class TakePictureTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object... params) {
            return takePicture((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handlePictureDone((Void)result);
        }

        protected Void takePicture(Void... nothings) {
            if (camera != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    camera.enableShutterSound(true);
                }
                try {
                    // A RuntimeException from takePicture is only logged; pictureCallback then
                    // never runs, so no spinner is shown.
                    camera.takePicture(null, null, pictureCallback);
                }catch (RuntimeException e){
                    logger.error(e.getMessage());
                }
            }
            return null;
        }


        protected void handlePictureDone(Void result) {
            super.onPostExecute(result);
            resetReleaseButtonDelayed();
        }
    }

}
