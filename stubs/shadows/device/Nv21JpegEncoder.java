/*
 * Stand-in for YuvImage's JPEG encoder (native on a device, missing in Robolectric), for NV21.
 */
package device;

import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

@Implements(YuvImage.class)
public class Nv21JpegEncoder {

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
        // The quality argument is ignored and ImageIO writes at its default, whereas YuvImage
        // encodes at the given 0-100 quality and rejects values outside it.
        return ImageIO.write(out, "jpeg", stream);
    }

    private static int clamp(int c) {
        return Math.max(0, Math.min(255, c >> 8));
    }
}
