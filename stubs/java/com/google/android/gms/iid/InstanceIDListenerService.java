/*
 * Stand-in for com.google.android.gms.iid.InstanceIDListenerService, Google Play services' token
 * refresh service (a plain local stand-in). A Service: starting it tells it the tokens were
 * refreshed, and it calls the hook onTokenRefresh().
 */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class InstanceIDListenerService extends Service {

    /** Called when the instance tokens were refreshed and must be fetched again. */
    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefresh();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
