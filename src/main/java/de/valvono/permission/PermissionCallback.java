/*
 * Describes one runtime permission request for PermissionManager: the activity, request code,
 * permissions and explanation message, plus the three outcomes that are reported back to it.
 */
package de.valvono.permission;

import android.app.Activity;

public interface PermissionCallback {
    String getMessage();
    void onPermissionsGranted(String[] permissions, int[] results);
    void onPermissionsNotNeeded();
    void onPermissionsDenied(String[] permissions, int[] results);
    int getRequestCode();
    String[] getPermissions();
	Activity getActivity();
}
