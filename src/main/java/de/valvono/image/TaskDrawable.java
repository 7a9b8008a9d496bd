package de.valvono.image;

import android.graphics.drawable.ColorDrawable;

import java.lang.ref.WeakReference;

/**
 * This Drawable contains a reference to the actual load task so we can stop the earlier task operation,
 * if a recycled view is being reused for a different task.
 */
public class TaskDrawable extends ColorDrawable
{

	/**
	 * A weak reference, so getTask returns null once the task has been collected.
	 */
	private final WeakReference taskRef;

	public TaskDrawable(int color, ImageLoadTask task) {
		super(color);
		taskRef = new WeakReference(task);
	}

	public ImageLoadTask getTask() {
		return (ImageLoadTask) taskRef.get();
	}
}
