package de.valvono.ui;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import com.iuk.software.capture.R;

import de.dalnotra.smartcapture.AppDriver;

import org.opencv.core.Mat;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device of the capture tests: a back camera with a flash (Robolectric's camera) over a white
 * sheet with a black title line on a dark table, and what Robolectric leaves out of the platform
 * (a surface for the preview, the camera's JPEG, YuvImage's JPEG encoder, playable sounds).
 * Background tasks run where they are started, so each step has ended when the test goes on.
 */
public final class CameraDevice {

    /** The sheet in the camera's view and the title on the sheet, as parts: left, top, right, bottom. */
    static final float[] SHEET = {0.2f, 0.125f, 0.8f, 0.875f};
    static final float[] TITLE = {0.1f, 0.1f, 0.5f, 0.2f};
    static final List<MediaPlayer> PLAYED = new ArrayList<>();
    /** Whether the camera shows the sheet, or only the dark table. */
    static boolean sheetInView;

    private CameraDevice() {
    }

    static void install() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PLAYED.clear();
        sheetInView = true;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
    }

    /** The grey value the camera sees at (x, y) of its width x height view. */
    private static int look(int x, int y, int width, int height) {
        float sx = (x / (float) width - SHEET[0]) / (SHEET[2] - SHEET[0]);
        float sy = (y / (float) height - SHEET[1]) / (SHEET[3] - SHEET[1]);
        boolean title = sx >= TITLE[0] && sx < TITLE[2] && sy >= TITLE[1] && sy < TITLE[3];
        return !sheetInView || sx < 0 || sx >= 1 || sy < 0 || sy >= 1 ? 30 : title ? 0 : 255;
    }

    /** Shows the camera one preview frame (NV21, grey) of what it sees. */
    static void showFrame(AppDriver app, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int i = 0; i < size.width * size.height; i++) {
            nv21[i] = (byte) look(i % size.width, i / size.width, size.width, size.height);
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

    /** Waits until the threads the app started (new Thread) have ended. */
    static void awaitBackground() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Thread-")) {
                thread.join();
            }
        }
    }

    /** The first channel's value at the image's pixel (x, y). */
    static int grey(Mat image, int x, int y) {
        byte[] pixel = new byte[image.channels()];
        image.get(y, x, pixel);
        return pixel[0] & 0xff;
    }

    /** The camera: a 4.2 mm lens, focused at once, a picture is a JPEG at the picture size set. */
    @Implements(Camera.class)
    public static class SceneCamera extends ShadowCamera {

        @RealObject
        private Camera camera;

        @Implementation
        protected Camera.Parameters getParameters() {
            Camera.Parameters parameters = super.getParameters();
            if (parameters.get("focal-length") == null) {
                parameters.set("focal-length", "4.2");
            }
            return parameters;
        }

        @Implementation
        protected void autoFocus(final Camera.AutoFocusCallback callback) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onAutoFocus(true, camera));
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            Camera.Size size = camera.getParameters().getPictureSize();
            int[] pixels = new int[size.width * size.height];
            for (int i = 0; i < pixels.length; i++) {
                pixels[i] = 0xff000000 | look(i % size.width, i / size.width, size.width, size.height) * 0x10101;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap.createBitmap(pixels, size.width, size.height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 95, out);
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }

    /** The screen: a surface view gets its surface once laid out, and tells its callbacks. */
    @Implements(SurfaceView.class)
    public static class DeviceSurface extends ShadowSurfaceView {

        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return new Surface();
            }
        };

        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }

        @Implementation
        protected void onAttachedToWindow() {
            realView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    realView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                        callback.surfaceCreated(holder);
                    }
                    holder.emitSurfaceChanged(0, realView.getWidth(), realView.getHeight());
                }
            });
        }
    }

    /** The speaker: any sound plays; each one started is kept in PLAYED. */
    @Implements(MediaPlayer.class)
    public static class Speaker extends ShadowMediaPlayer {

        @RealObject
        private MediaPlayer player;

        @Implementation
        protected void start() {
            PLAYED.add(player);
            super.start();
        }
    }

    /** YuvImage's JPEG encoder, for NV21. */
    @Implements(YuvImage.class)
    public static class Nv21Jpeg {

        @RealObject
        private YuvImage image;

        @Implementation
        protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) throws IOException {
            byte[] nv21 = image.getYuvData();
            int width = image.getWidth();
            BufferedImage out = new BufferedImage(rect.width(), rect.height(), BufferedImage.TYPE_INT_RGB);
            for (int y = rect.top; y < rect.bottom; y++) {
                for (int x = rect.left; x < rect.right; x++) {
                    int l = 298 * ((nv21[y * width + x] & 0xff) - 16) + 128;
                    int uv = image.getHeight() * width + y / 2 * width + (x & ~1);
                    int v = (nv21[uv] & 0xff) - 128;
                    int u = (nv21[uv + 1] & 0xff) - 128;
                    out.setRGB(x - rect.left, y - rect.top, clamp(l + 409 * v) << 16 | clamp(l - 100 * u - 208 * v) << 8 | clamp(l + 516 * u));
                }
            }
            return ImageIO.write(out, "jpeg", stream);
        }

        private static int clamp(int c) {
            return Math.max(0, Math.min(255, c >> 8));
        }
    }
}
