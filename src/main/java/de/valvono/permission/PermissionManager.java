/*
 * A singleton that runs runtime permission requests described by PermissionCallback.
 * checkPermissions registers the callback under its request code, collects the permissions still
 * missing, and shows the callback's message in a dialog whose OK button asks the system for them.
 * The activity must forward its onRequestPermissionsResult here so the stored callback learns
 * whether the permissions were granted or denied. When the API level is below 23 or nothing is
 * missing, onPermissionsNotNeeded is called right away.
 */
package de.valvono.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashMap;

import de.valvono.utils.DialogUtils;
import de.valvono.utils.ResourceUtils;
import com.iuk.software.capture.R;

public class PermissionManager {
	
	private static PermissionManager instance;
	
	/**
	 * The registered permission request callbacks. (request code -> callback)
	 */
	private HashMap callbacks = new HashMap();
	
	private PermissionManager() {
		
	}
	
	public static PermissionManager getInstance() {
		if (instance == null) {
			instance = new PermissionManager();
		}
		return instance;
	}

	/**
	 * Checks a single permission against the activity's current grants.
	 */
	public static boolean hasPermission(Activity activity, String permission) {
		return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
	}
	
	/**
	 * Notify the PermissionManager the result of a permission request from an activity
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
		// Codes that were never registered are ignored, and callbacks stay registered after their
		// result. The request counts as granted only if every result is granted, so one denial
		// among three reports denied; an empty results array leaves the flag true.
		PermissionCallback handler = (PermissionCallback) callbacks.get(requestCode);
		if (handler != null) {
			boolean isPermissionRequestGranted = true;
			
			for (int result : results) {
				if (result != PackageManager.PERMISSION_GRANTED) {
					isPermissionRequestGranted = false;
				}
			}
			if (isPermissionRequestGranted) {
				handler.onPermissionsGranted(permissions, results);
			}
			else {
				handler.onPermissionsDenied(permissions, results);
			}
		}

	}

	protected void requestPermissions(Activity activity, String[] permissions, int requestCode) {
		ActivityCompat.requestPermissions(activity, permissions, requestCode);
	}

	/**
	 * Only the first callback stored for a request code is kept, so a later callback that reuses
	 * the code is not stored and results for that code go to the earlier one.
	 */
	public void checkPermissions(final PermissionCallback permissionHandler) {
		if (permissionHandler != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				final Activity activity = permissionHandler.getActivity();
				final int requestCode = permissionHandler.getRequestCode();

				if (!callbacks.containsKey(requestCode)) {
					callbacks.put(requestCode, permissionHandler);
				}
				
				ArrayList<String> permissionsList = new ArrayList<String>();
				
				String[] permissions = permissionHandler.getPermissions();
				// Asks only for what is missing: if camera is granted and storage is not, only
				// storage is requested.
				for (String permission : permissions) {
					if (!hasPermission(activity, permission)) {
						permissionsList.add(permission);
					}
				}
				
				final String[] missingPermissions = permissionsList.toArray(new String[permissionsList.size()]);
				if (missingPermissions.length > 0) {
					String message = permissionHandler.getMessage();
					DialogUtils.createNeutralDialog(message,
							ResourceUtils.getStringById(R.string.action_ok),
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Runs after the user taps OK, so the system request happens only once
							// the message has been acknowledged.
							PermissionManager.getInstance().requestPermissions(activity, missingPermissions, requestCode);
						}
					});
				}
				else {
					permissionHandler.onPermissionsNotNeeded();
				}
			}
			else {
				permissionHandler.onPermissionsNotNeeded();
			}
		}
		
	}
	
}
