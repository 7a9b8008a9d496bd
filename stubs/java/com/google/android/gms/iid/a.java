/*
 * Stand-in for com.google.android.gms.iid.a, Google Play services' InstanceID under its shrunk
 * name (a plain local stand-in, no network). c(context) is getInstance; a(authorizedEntity, scope,
 * extras) is getToken: a random token made on this device, kept in the app's preferences so the
 * same sender and scope get the same token again.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class a {

    private final SharedPreferences preferences;

    private a(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
    }

    public static a c(Context context) {
        return new a(context);
    }

    public synchronized String a(String authorizedEntity, String scope, Bundle extras) throws IOException {
        String key = authorizedEntity + "|" + scope;
        String token = preferences.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString(key, token).commit();
        }
        return token;
    }
}
