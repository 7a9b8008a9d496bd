/*
 * Shows a toast by posting to the UI thread of the activity currently held by UiRegistry, so it
 * can be called from any thread; the toast itself uses the AppContext context.
 */
package de.valvono.utils;

import android.widget.Toast;

import de.valvono.AppContext;
import de.valvono.base.ActivityScreen;
import de.valvono.controller.UiRegistry;

public class ToastUtils
{

    public static void showToast(final String message, final int duration)
    {
        final ActivityScreen activityScreen = UiRegistry.getInstance().getActivity();
        activityScreen.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(AppContext.getContext(), message, duration).show();
            }
        });
    }
}
