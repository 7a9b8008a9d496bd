package de.valvono.base;

import android.app.Application;
import android.content.Context;

/**
 * Adds an init step that takes a context to the platform's activity lifecycle callbacks.
 */
public interface AppLifecycleCallbacks extends Application.ActivityLifecycleCallbacks {
	public void init(Context context);
}
