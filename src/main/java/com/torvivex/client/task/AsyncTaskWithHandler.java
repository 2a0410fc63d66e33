package com.torvivex.client.task;

import android.content.Context;
import android.os.Handler;

/**
 * A task that tells its handler: 1 before the call, 3 after it returns, 2 if it throws. Without a
 * handler it tells nothing.
 */
public class AsyncTaskWithHandler extends UserTask<Integer, Void, Integer> {
	private Handler mHandler;

	public AsyncTaskWithHandler(Context context) {
		this(context, null);
	}

	public AsyncTaskWithHandler(Context context, Handler handler) {
		mHandler = handler;
	}

	@Override
	protected void onPreExecute() {
		send(1);
	}

	@Override
	protected void onPostExecute(Integer result) {
		// Runs on the worker thread after the call has sent its own messages, so 3 comes last.
		send(3);
	}

	@Override
	protected void onError(Exception e) {
		// Also follows any message the call sent before it threw.
		send(2);
	}

	private void send(int what) {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(what);
		}
	}
}
