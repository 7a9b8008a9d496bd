/*
 * Turns activity lifecycle events into a list of live activities and three flags: every activity
 * stopped, every activity destroyed, and a return to a single activity that was the last one
 * stopped. Each callback first clears all three flags through resetFlags and then updates the
 * list, so a flag stays true only until the next callback. Create, start and resume add an
 * activity once, and stop and destroy remove it.
 */
package de.valvono.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class ActivityLifecycleTracker implements AppLifecycleCallbacks {
	private Activity lastStoppedActivity;
	private List activities = new ArrayList();
	private boolean returnedToSingle = false;
	private boolean allStopped = false;
	private boolean allDestroyed = false;

	@Override
	public void init(Context context) {
		
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		resetFlags();
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		resetFlags();
		if (activities.contains(activity)) {
			activities.remove(activity);
		}
		// A destroyed activity never resumes, so it is not kept as the last stopped one.
		if (lastStoppedActivity == activity) {
			lastStoppedActivity = null;
		}

		if (activities.size() == 0) {
			allDestroyed = true;
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		resetFlags();
	}

	@Override
	public void onActivityResumed(Activity activity) {
		resetFlags();
		if (!activities.contains(activity)) {
			activities.add(activity);
		}

		// Example with one activity A: stop sets lastStoppedActivity to A and empties the list.
		// Start then adds A again, so on resume the size is 1 and A matches, and returnedToSingle
		// becomes true.
		if (activities.size() == 1 && lastStoppedActivity == activity) {
			returnedToSingle = true;
		}

		lastStoppedActivity = null;
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
		resetFlags();
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		resetFlags();
		lastStoppedActivity = activity;
		if (activities.contains(activity)) {
			activities.remove(activity);
		}

		if (activities.size() == 0) {
			allStopped = true;
		}
	}

	/**
	 * Every callback calls this, so each flag reports only the most recent event. For example,
	 * hasEnteredBackground turns false again at the next start.
	 */
	private void resetFlags() {
		allDestroyed = false;
		returnedToSingle = false;
		allStopped = false;
	}

	public boolean hasEnteredBackground() {
		return allStopped;
	}

	public boolean isReturningFromBackground() {
		return returnedToSingle;
	}

	public boolean hasActiveActivities() {
		return activities.size() > 0;
	}

	public boolean areAllActivitiesDestroyed() {
		return allDestroyed;
	}
}
