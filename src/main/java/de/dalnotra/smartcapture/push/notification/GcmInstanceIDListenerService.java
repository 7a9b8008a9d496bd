package de.dalnotra.smartcapture.push.notification;

import com.google.android.gms.iid.InstanceIDListenerService;

import de.valvono.utils.DSLogUtils;

public class GcmInstanceIDListenerService extends InstanceIDListenerService {

    private static org.slf4j.Logger logger = DSLogUtils.getLogger();

    // called when the gcm token was refreshed
    @Override
    public void onTokenRefresh() {

        logger.info("GcmInstanceIDListenerService was notified that gcm token was refreshed");

        // Refetches with the sender id last set through initWithSenderId. The result reaches
        // TokenReceiver as a local broadcast.
        PushNotificationHelper.initWithContext(getApplicationContext());
    }
}
