package de.valvono.base;

import android.content.Context;

/**
 * Provides the context and availability of the SDK.
 */
public interface SdkConfigurable {
	
	/**
	 * Gets the Android context that should be used as a basis for the SDK.
	 * @return an Android context
	 */
	public Context getContext();
	/**
	 * Reports whether an activity of the app is in use, that is, the app is in the foreground.
	 */
	public boolean isAppInForeground();

}
