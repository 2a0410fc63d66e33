package com.torvivex.client.task;

import android.content.Context;

/**
 * A background task that reports nothing.
 */
public class AsyncTaskWithoutHandler extends UserTask<Integer, Void, Integer> {

	/**
	 * The context is not kept; this task overrides no hooks.
	 */
	public AsyncTaskWithoutHandler(Context context) {
	}
}
