package de.valvono.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.text.format.DateFormat;

import de.valvono.AppContext;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * Utility class that contains commonly used code for camera operations.
 */
public class CameraUtils {

	protected static org.slf4j.Logger log = DSLogUtils.getLogger();

	/**
	 * Returns the id of the first camera with the specified facing-parameter or -1 if no camera
	 * fits.
	 */
	public static int findCameraIdFacing(int cameraFacing) {
		// Returns the lowest matching index, or -1 when no camera has that facing.
		int cameraId = -1;
		int numberOfCameras = Camera.getNumberOfCameras();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.CameraInfo info = CameraUtils.getCameraInfo(i);
			if (info.facing == cameraFacing) {
				cameraId = i;
				break;
			}
		}

		return cameraId;
	}

	/**
	 * Formats a unix time to a human readable format.
	 * 
	 * @param time Time in Unix Format (seconds since 01.01.1970).
	 * @param formatStr The format of the human readable time.
	 * @return Human readable time based on the specified format string.
	 */
	public static String formatTime(long time, String formatStr) {
		// Seconds are turned into milliseconds; for example, 1 becomes 1000.
		return formatTimestamp(time * 1000, formatStr);
	}

	/**
	 * Formats a unix time to a human readable format.
	 * 
	 * @param timestamp The time in milliseconds.
	 * @param formatStr The format of the human readable time.
	 * @return Human readable time based on the specified format string.
	 */
	public static String formatTimestamp(long timestamp, String formatStr) {
		// The German locale sets calendar rules such as the first weekday. The time zone stays the
		// device default.
		Calendar cal = Calendar.getInstance(Locale.GERMAN);
		cal.setTimeInMillis(timestamp);

		CharSequence str = DateFormat.format(formatStr, cal);
		return str.toString();
	}

	/**
	 * Extracts all encountered digits of the number.
	 */
	public static ArrayList extractDigits(String numberEntered) {
		ArrayList result = new ArrayList();
		for (int i = 0; i < numberEntered.length(); i++) {
			char c = numberEntered.charAt(i);
			String str = new String(new char[] { c });
			// Java's \d matches only ASCII 0-9. Digits come back as one-character strings in input
			// order.
			if (str.matches("\\d")) {
				result.add(str);
			}
		}
		return result;
	}

	/**
	 * Splits an insurance number at its "-" separators, e.g. "1234567-8-9012" gives 1234567, 8, 9012.
	 */
	public static ArrayList<String> splitInsuranceNumber(String insuranceNumber) {
		ArrayList<String> result = new ArrayList<String>();
		for (String part : insuranceNumber.split("-")) {
			result.add(part);
		}
		return result;
	}

	/**
	 *Indicates whether the device has a Flash.
	 */
	public static boolean hasFlash() {
		Context context = AppContext.getContext();
		if (context != null) {
			return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
		} else {
			return false;
		}
	}

	/**
	 * Gets camera information matching the specified camera id.
	 */
	public static Camera.CameraInfo getCameraInfo(int cameraId) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		try{
			Camera.getCameraInfo(cameraId, info);
		} catch (RuntimeException e){
			log.error("cannot get camera info = "+e.getMessage());
			// An unreadable camera matches neither facing.
			info.facing = -1;
		}
		return info;
	}
}
