/*
 * Static helpers that resolve the current Android context, activity, package name and foreground
 * state from the UiRegistry singleton.
 */
package de.valvono;

import android.app.Activity;
import android.content.Context;

import de.valvono.base.SdkConfigurable;
import de.valvono.controller.UiRegistry;

public class AppContext {

    /**
     * Tries the registry's stored context first, then its activity, then the registered contract's
     * context; returns null when all three are absent.
     */
    public static Context getContext() {
        Context context = UiRegistry.getInstance().getContext();
        if (context == null) {
            if (UiRegistry.getInstance().getActivity() != null) {
                context = UiRegistry.getInstance().getActivity();
            } else if (UiRegistry.getInstance().getContract() != null) {
                context = UiRegistry.getInstance().getContract().getContext();
            }
        }
        return context;
    }

    public static Activity getActivity() {
        return UiRegistry.getInstance().getActivity();
    }

    public static String getPackageName() {
        // Returns null rather than throwing when no context can be resolved.
        return AppContext.getContext() != null ? AppContext.getContext().getPackageName() : null;
    }

    public static boolean hasActiveSession() {
        SdkConfigurable contract = UiRegistry.getInstance().getContract();
        // Returns whether the contract reports the app in the foreground, and false when no
        // contract is registered.
        return contract != null ? contract.isAppInForeground() : false;
    }
}
