/*
 * Receives GCM messages and reads their "title" and "message" entries. It logs them and passes
 * them, with the application context, to PushNotificationHelper.handleNotification, which sends
 * them on as a local broadcast and as a system broadcast.
 */
package de.dalnotra.smartcapture.push.notification;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

import de.valvono.utils.DSLogUtils;

import org.slf4j.Logger;

public class GcmNotificationListenerService extends GcmListenerService {

    private static Logger logger = DSLogUtils.getLogger();

    // called when a gcm message was received
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Either key may be missing from the bundle; getString then gives null, which is logged
        // and passed on unchanged.
        String title = data.getString("title");
        String message = data.getString("message");

        logger.info("GcmNotificationListenerService was notified that gcm message was received: title=" + title + ", " +
                "message=" + message);

        PushNotificationHelper.handleNotification(title, message, getApplicationContext());
    }
}
