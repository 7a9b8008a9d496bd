/*
 * Stand-in for com.google.android.gms.gcm.GcmReceiver, Google Play services' push message receiver
 * (a plain local stand-in). A received message broadcast is handed on unchanged to this app's
 * service that handles the same action (its GcmListenerService).
 */
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GcmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setComponent(null);
        service.setPackage(context.getPackageName());
        context.startService(service);
    }
}
