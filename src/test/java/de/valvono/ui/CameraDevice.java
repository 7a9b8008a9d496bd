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
import java.util.List;

import javax.imageio.ImageIO;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device the capture tests run on: a back camera with a flash (Robolectric's camera) held over
 * a white sheet on a dark table, the surface its preview shows on, and the parts of the platform
 * Robolectric leaves out (a surface, the camera's JPEG, YuvImage's JPEG encoder). Background tasks
 * run where they are started, so each step ends before the test goes on.
 */
public final class CameraDevice {

    public static final int DARK = 0xff1e1e1e;
    /** The sheet in the camera's view, as parts of the frame: left, top, right, bottom. */
    public static final float[] SHEET = {0.2f, 0.125f, 0.8f, 0.875f};
    /** A black title line on the sheet, as parts of the sheet: left, top, right, bottom. */
    public static final float[] TITLE = {0.1f, 0.1f, 0.5f, 0.2f};
    /** The sounds played since install(). */
    public static final List<MediaPlayer> PLAYED = new ArrayList<>();
    /** Whether the camera shows the sheet, or only the dark table. */
    public static boolean sheetInView = true;

    private CameraDevice() {
    }

    public static void install() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        PLAYED.clear();
        sheetInView = true;
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            ShadowMediaPlayer.MediaInfo sound = new ShadowMediaPlayer.MediaInfo(300, 0);
            sound.scheduleEventAtOffset(0, (player, shadow) -> PLAYED.add(player));
            return sound;
        });
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
    }

    /** What the camera sees, width x height pixels. */
    public static Bitmap scene(int width, int height) {
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float sx = (x / (float) width - SHEET[0]) / (SHEET[2] - SHEET[0]);
                float sy = (y / (float) height - SHEET[1]) / (SHEET[3] - SHEET[1]);
                boolean sheet = sheetInView && sx >= 0 && sx < 1 && sy >= 0 && sy < 1;
                boolean title = sx >= TITLE[0] && sx < TITLE[2] && sy >= TITLE[1] && sy < TITLE[3];
                pixels[y * width + x] = !sheet ? DARK : title ? 0xff000000 : 0xffffffff;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /** One preview frame of the scene in NV21, as the camera hands it over. */
    public static byte[] frame(int width, int height) {
        int[] argb = new int[width * height];
        scene(width, height).getPixels(argb, 0, width, 0, 0, width, height);
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = argb[y * width + x];
                int r = (p >> 16) & 0xff;
                int g = (p >> 8) & 0xff;
                int b = p & 0xff;
                nv21[y * width + x] = (byte) ((66 * r + 129 * g + 25 * b + 128 >> 8) + 16);
                if (y % 2 == 0 && x % 2 == 0) {
                    int uv = width * height + y / 2 * width + x;
                    nv21[uv] = (byte) ((112 * r - 94 * g - 18 * b + 128 >> 8) + 128);
                    nv21[uv + 1] = (byte) ((-38 * r - 74 * g + 112 * b + 128 >> 8) + 128);
                }
            }
        }
        return nv21;
    }

    /**
     * From the main screen, as a user captures a new document: the add button, a new contract
     * (chosen for it), the tutorial's pages to its end; the live scan shows.
     */
    public static LiveScanFragment openCapture(AppDriver app) {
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

    /** Shows the camera one preview frame of what it sees. */
    public static void showFrame(AppDriver app, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        shadowOf(camera).invokePreviewCallback(frame(size.width, size.height));
        app.follow();
    }

    /** Holds the camera over the sheet until the photo is taken: the edit screen shows. */
    public static ImageEditFragment scan(AppDriver app) {
        LiveScanFragment scan = openCapture(app);
        Camera camera = scan.camera;
        for (int i = 0; i < 5 && app.screen() == scan; i++) {
            showFrame(app, camera);
        }
        return (ImageEditFragment) app.screen();
    }

    /** The grey value (first channel) of the image's pixel. */
    public static int grey(Mat image, int x, int y) {
        byte[] pixel = new byte[image.channels()];
        image.get(y, x, pixel);
        return pixel[0] & 0xff;
    }

    /** The camera: its lens is 4.2 mm; it focuses at once; a picture is a JPEG of the scene at the picture size set. */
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
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            scene(size.width, size.height).compress(Bitmap.CompressFormat.JPEG, 95, out);
            if (shutter != null) {
                shutter.onShutter();
            }
            if (jpeg != null) {
                jpeg.onPictureTaken(out.toByteArray(), camera);
            }
        }
    }

    /** The screen: a surface view gets its surface once it is laid out, and tells its callbacks. */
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

    /** YuvImage's JPEG encoder (NV21). */
    @Implements(YuvImage.class)
    public static class Nv21Jpeg {

        @RealObject
        private YuvImage image;

        @Implementation
        protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
            byte[] nv21 = image.getYuvData();
            int width = image.getWidth();
            BufferedImage out = new BufferedImage(rect.width(), rect.height(), BufferedImage.TYPE_INT_RGB);
            for (int y = rect.top; y < rect.bottom; y++) {
                for (int x = rect.left; x < rect.right; x++) {
                    int l = (nv21[y * width + x] & 0xff) - 16;
                    int uv = image.getHeight() * width + y / 2 * width + (x & ~1);
                    int v = (nv21[uv] & 0xff) - 128;
                    int u = (nv21[uv + 1] & 0xff) - 128;
                    int r = clamp((298 * l + 409 * v + 128) >> 8);
                    int g = clamp((298 * l - 100 * u - 208 * v + 128) >> 8);
                    int b = clamp((298 * l + 516 * u + 128) >> 8);
                    out.setRGB(x - rect.left, y - rect.top, r << 16 | g << 8 | b);
                }
            }
            try {
                return ImageIO.write(out, "jpeg", stream);
            } catch (IOException e) {
                return false;
            }
        }

        private static int clamp(int c) {
            return Math.max(0, Math.min(255, c));
        }
    }
}
