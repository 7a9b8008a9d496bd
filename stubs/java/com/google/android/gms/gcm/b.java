/*
 * Stand-in for com.google.android.gms.gcm.b, Google Play services' GcmReceiver under its shrunk
 * name (a plain local stand-in). A received message broadcast is handed on unchanged to this app's
 * service that handles the same action (the GcmListenerService, com.google.android.gms.gcm.a).
 */
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class b extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setComponent(null);
        service.setPackage(context.getPackageName());
        context.startService(service);
    }
}
