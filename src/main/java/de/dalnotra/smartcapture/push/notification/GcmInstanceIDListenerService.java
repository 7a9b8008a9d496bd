package de.dalnotra.smartcapture.push.notification;

import com.google.android.gms.iid.b;

import de.valvono.utils.DSLogUtils;

public class GcmInstanceIDListenerService extends b {

    private static org.a.b logger = DSLogUtils.getLogger();

    // called when the gcm token was refreshed
    @Override
    public void b() {

        logger.c("GcmInstanceIDListenerService was notified that gcm token was refreshed");

        // Refetches with the sender id last set through initWithSenderId. The result reaches
        // TokenReceiver as a local broadcast.
        PushNotificationHelper.initWithContext(getApplicationContext());
    }
}
