/*
 * Stand-in for the device's camera (Robolectric's camera plays it): one back camera with a 4.2 mm
 * lens that focuses at once, or continuously as for video, looking at a white sheet with a black
 * title line on a dark table. A picture is a JPEG of that view at the picture size set; look gives
 * what a preview frame shows. Its parameters are handed out as copies, as a device does.
 */
package device;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;

@Implements(Camera.class)
public class BackCamera extends ShadowCamera {

    /** The sheet in the camera's view and the title on the sheet, as parts: left, top, right, bottom. */
    private static final float[] SHEET = {0.2f, 0.125f, 0.8f, 0.875f};
    private static final float[] TITLE = {0.1f, 0.1f, 0.5f, 0.2f};
    /** Whether the camera shows the sheet, or only the dark table. */
    public static boolean sheetInView = true;

    @RealObject
    private Camera camera;

    /** The grey value the camera sees at (x, y) of its width x height view. */
    public static int look(int x, int y, int width, int height) {
        float sx = (x / (float) width - SHEET[0]) / (SHEET[2] - SHEET[0]);
        float sy = (y / (float) height - SHEET[1]) / (SHEET[3] - SHEET[1]);
        boolean title = sx >= TITLE[0] && sx < TITLE[2] && sy >= TITLE[1] && sy < TITLE[3];
        return !sheetInView || sx < 0 || sx >= 1 || sy < 0 || sy >= 1 ? 30 : title ? 0 : 255;
    }

    @Implementation
    protected static int getNumberOfCameras() {
        return 1;
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo info) {
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        if (parameters.get("focal-length") == null) {
            parameters.set("focal-length", "4.2");
            parameters.set("focus-mode-values", "auto,continuous-video");
        }
        Camera.Parameters copy = ReflectionHelpers.callConstructor(Camera.Parameters.class, ClassParameter.from(Camera.class, camera));
        copy.unflatten(parameters.flatten());
        return copy;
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
