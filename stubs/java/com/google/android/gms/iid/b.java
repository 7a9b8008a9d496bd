/*
 * Stand-in for com.google.android.gms.iid.b, Google Play services' InstanceIDListenerService under
 * its shrunk name (a plain local stand-in). A Service: starting it tells it the tokens were
 * refreshed, and it calls the hook b() (onTokenRefresh).
 */
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class b extends Service {

    /** Called when the instance tokens were refreshed and must be fetched again. */
    public void b() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        b();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
