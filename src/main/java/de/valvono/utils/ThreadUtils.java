/*
 * Runs Callback instances either on a new background thread or posted to the main looper of the
 * AppContext context, skipping a null callback when the work runs.
 */
package de.valvono.utils;

import android.os.Handler;

import de.valvono.AppContext;
import de.valvono.listeners.Callback;

public class ThreadUtils
{

    public static void runInBackground(final Callback callback)
    {
        Runnable runnable = new Runnable()
        {
            @Override
            public void run()
            {
                if (callback != null)
                {
                    callback.execute();
                }
            }
        };

        new Thread(runnable).start();
    }

    public static void runDelayed(final Callback callback, long delay)
    {
        // delay is in milliseconds; the delay of 0 used by runOnMainThread still queues the
        // callback rather than running it at once, even when already on the main thread.
        new Handler(AppContext.getContext().getMainLooper())
                .postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (callback != null)
                        {
                            callback.execute();
                        }
                    }
                }, delay);
    }

    public static void runOnMainThread(final Callback callback)
    {
        runDelayed(callback, 0);
    }

}
