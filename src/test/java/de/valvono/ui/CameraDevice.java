package de.valvono.ui;

import android.hardware.Camera;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.iuk.software.capture.R;

import de.dalnotra.smartcapture.AppDriver;

import device.BackCamera;

import org.opencv.core.Mat;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * The capture tests' steps on the device of stubs/shadows/device: the camera starts over the sheet,
 * and background tasks run where they are started, so each step has ended when the test goes on.
 */
public final class CameraDevice {

    private CameraDevice() {
    }

    static void install() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        BackCamera.sheetInView = true;
    }

    /** Shows the camera one preview frame (NV21, grey) of what it sees. */
    static void showFrame(AppDriver app, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int i = 0; i < size.width * size.height; i++) {
            nv21[i] = (byte) BackCamera.look(i % size.width, i / size.width, size.width, size.height);
        }
        shadowOf(camera).invokePreviewCallback(nv21);
        app.follow();
    }

    /** From the main screen: add, a new contract chosen for the document, the tutorial to its end. */
    static LiveScanFragment openCapture(AppDriver app) {
        app.click(R.id.my_documents_fab_add).type(R.id.insurance_number_edit_text, "1234567-8-9012")
                .type(R.id.description_edit_text, "Haftpflicht").click(R.id.save_button);
        ((ListView) app.view(R.id.contracts_list_view)).performItemClick(null, 0, 0);
        ViewPager tutorial = app.follow().view(R.id.tutorials_view_pager);
        tutorial.setCurrentItem(tutorial.getAdapter().getCount() - 1);
        app.follow();
        for (int i = 0; i < tutorial.getChildCount(); i++) {
            if (tutorial.getChildAt(i).findViewById(R.id.tutorials_settings_container).getVisibility() == View.VISIBLE) {
                tutorial.getChildAt(i).findViewById(R.id.tutorials_button_next).performClick();
            }
        }
        return (LiveScanFragment) app.follow().screen();
    }

    /** Holds the camera over the sheet until the photo is taken: the edit screen shows. */
    static ImageEditFragment scan(AppDriver app) {
        LiveScanFragment scan = openCapture(app);
        Camera camera = scan.camera;
        for (int i = 0; i < 5 && app.screen() == scan; i++) {
            showFrame(app, camera);
        }
        return (ImageEditFragment) app.screen();
    }

    /** The first channel's value at the image's pixel (x, y). */
    static int grey(Mat image, int x, int y) {
        byte[] pixel = new byte[image.channels()];
        image.get(y, x, pixel);
        return pixel[0] & 0xff;
    }
}
