/*
 * Wraps LocalBroadcastManager so receivers and broadcasts stay inside the app process, always
 * using the AppContext context. The register and unregister variants all end in the same two local
 * calls. Every send path funnels into sendBroadcastDelayed, which posts the send to the main
 * looper through ThreadUtils.runDelayed.
 */
package de.valvono.utils;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import de.valvono.AppContext;
import de.valvono.listeners.Callback;

public class BroadcastUtils
{


    public static void unregisterLocalReceiver(BroadcastReceiver broadcastReceiver)
    {
        LocalBroadcastManager.getInstance(AppContext.getContext()).unregisterReceiver(broadcastReceiver);
    }

    public static void registerLocalReceiver(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter)
    {
        LocalBroadcastManager.getInstance(AppContext.getContext()).registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Alias of registerLocalReceiver; despite its name it registers only with the local manager,
     * not system-wide.
     */
    public static void registerReceiver(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter)
    {
        registerLocalReceiver(broadcastReceiver, intentFilter);
    }

    public static void unregisterReceiver(BroadcastReceiver broadcastReceiver)
    {
        unregisterLocalReceiver(broadcastReceiver);
    }

    public static void register(BroadcastReceiver broadcastReceiver, IntentFilter intentFilter)
    {
        registerLocalReceiver(broadcastReceiver, intentFilter);
    }

    public static void unregister(BroadcastReceiver broadcastReceiver)
    {
        unregisterLocalReceiver(broadcastReceiver);
    }

    /**
     * A delay of 0 still posts to the main looper, so the broadcast is delivered after this call
     * returns and after messages already queued there.
     */
    public static void sendBroadcast(final Intent intent)
    {
        sendBroadcastDelayed(intent, 0);
    }

    /**
     * The same Intent object is sent when the post runs, so changes made to it before the delay
     * ends are what receivers see; delay is in milliseconds.
     */
    public static void sendBroadcastDelayed(final Intent intent, int delay)
    {
        ThreadUtils.runDelayed(new Callback()
        {
            @Override
            public void execute()
            {
                LocalBroadcastManager.getInstance(AppContext.getContext()).sendBroadcast(intent);
            }
        }, delay);
    }


    public static void sendActionBroadcastDelayed(String actionName, int delay)
    {
        Intent intent = new Intent(actionName);
        sendBroadcastDelayed(intent, delay);
    }

    public static void sendActionBroadcast(String actionName)
    {
        Intent intent = new Intent(actionName);
        sendBroadcast(intent);
    }

    public static void sendIntExtraBroadcast(String actionName, String key, int value)
    {
        Intent intent = new Intent(actionName);
        intent.putExtra(key, value);
        sendBroadcast(intent);
    }

}
