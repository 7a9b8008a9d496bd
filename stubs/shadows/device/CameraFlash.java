/*
 * Stand-in for the device's features (Robolectric's package manager plays it): the camera has a
 * flash.
 */
package device;

import android.content.pm.PackageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class CameraFlash extends ShadowApplicationPackageManager {

    @Implementation
    protected boolean hasSystemFeature(String name) {
        return PackageManager.FEATURE_CAMERA_FLASH.equals(name) || super.hasSystemFeature(name);
    }
}
