package de.dalnotra.smartcapture.push.notification;

import com.google.android.gms.gcm.GcmReceiver;

/**
 * GCM broadcast receiver; all behaviour comes from the base class.
 *
 */
public class GcmNotificationReceiver extends GcmReceiver {}
