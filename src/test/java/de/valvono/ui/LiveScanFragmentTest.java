package de.valvono.ui;

import android.content.DialogInterface;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.view.View;

import com.iuk.software.capture.R;

import de.dalnotra.smartcapture.AppDriver;
import de.valvono.provider.liveScan.DSLiveScanProviderImpl;

import device.BackCamera;
import device.Speaker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LiveScanFragmentTest {

    @Before
    public void device() {
        CameraDevice.install();
    }

    /** The photo (800x600) holds the sheet from 160,75 to 639,524: the edit screen shows it alone. */
    static void assertSheetAlone(ImageEditFragment edit) {
        Mat photo = edit.editedImage;
        assertEquals(480, photo.cols());
        assertEquals(450, photo.rows());
        assertTrue(CameraDevice.grey(photo, 100, 60) < 60);
        assertTrue(CameraDevice.grey(photo, 100, 300) > 200);
    }

    /**
     * The sheet in the preview, kept in focus, is outlined; held still, it is captured on its own,
     * with a beep.
     */
    @Test
    public void capturesTheSheetInView() {
        AppDriver app = new AppDriver().register();
        LiveScanFragment scan = CameraDevice.openCapture(app);
        Camera camera = scan.camera;
        MediaPlayer beep = scan.mediaPlayer;
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO, camera.getParameters().getFocusMode());

        CameraDevice.showFrame(app, camera);
        assertEquals(View.VISIBLE, scan.rectangle.getVisibility());
        assertEquals("[Point{x=128.0, y=60.0}, Point{x=511.0, y=60.0}, Point{x=511.0, y=419.0}, Point{x=128.0, y=419.0}]",
                scan.rectangle.getPointList().toString());
        CameraDevice.showFrame(app, camera);
        CameraDevice.showFrame(app, camera);

        assertTrue(((Speaker) Shadow.extract(beep)).hasPlayed());
        assertSheetAlone((ImageEditFragment) app.screen());
    }

    /**
     * With automatic capture and audio feedback off in the settings, a steady sheet is only
     * outlined and the capture button takes the photo, without a beep. The dark table gives the
     * too-dark hint and, with the flash on auto, lights the torch until the sheet is back in view.
     */
    @Test
    public void captureButtonWhenAutomaticCaptureIsOff() {
        AppDriver app = new AppDriver().register().sideMenu("Settings");
        app.click(R.id.automatic_capturing_switch).click(R.id.audio_feedback_switch).sideMenu("My documents");
        LiveScanFragment scan = CameraDevice.openCapture(app);
        Camera camera = scan.camera;
        assertNull(scan.mediaPlayer);
        app.menu(R.id.navbar_lightning_off);
        assertEquals(Camera.Parameters.FLASH_MODE_AUTO, camera.getParameters().getFlashMode());

        BackCamera.sheetInView = false;
        CameraDevice.showFrame(app, camera);
        assertEquals(View.INVISIBLE, scan.rectangle.getVisibility());
        assertEquals(app.activity.getString(R.string.live_scan_hint_too_dark), scan.hintText.getText().toString());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());

        BackCamera.sheetInView = true;
        for (int i = 0; i < 4; i++) {
            CameraDevice.showFrame(app, camera);
        }
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertSame(scan, app.screen());
        assertEquals(View.VISIBLE, scan.rectangle.getVisibility());
        app.click(R.id.release_button);
        assertSheetAlone((ImageEditFragment) app.screen());
    }

    /** A photo begun as the app is left is taken when it is back. */
    @Test
    public void aPhotoBegunAsTheAppIsLeftIsTakenOnReturn() {
        AppDriver app = new AppDriver().register();
        CameraDevice.openCapture(app).releaseButton.performClick();
        assertSheetAlone((ImageEditFragment) app.background(Duration.ofSeconds(1)).screen());
    }

    /** Retry after an error of the core gives the open camera back before it opens it anew. */
    @Test
    public void retryAfterAnErrorGivesTheCameraBack() {
        AppDriver app = new AppDriver().register();
        LiveScanFragment scan = CameraDevice.openCapture(app);
        Camera camera = scan.camera;
        DSLiveScanProviderImpl.liveScanProviderDidCapturePhotoWithError();
        app.follow().dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(shadowOf(scan.camera).isPreviewing());
    }
}
