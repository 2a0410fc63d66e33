package com.torvivex.client.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the registered callback off the main thread. Subclasses hear of the start, the end and a
 * failure of the call.
 */
public class UserTask<Params, Progress, Result> {
	/**
	 * Shared by all tasks. A cached pool starts a new thread when none is idle, so tasks run side
	 * by side.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	private TaskCallback<Params, Progress, Result> callback;

	public interface TaskCallback<Params, Progress, Result> {
		public Result call(UserTask<Params, Progress, Result> task, Params[] params) throws Exception;
	}

	public void registerCallback(TaskCallback<Params, Progress, Result> callback) {
		this.callback = callback;
	}

	public final void execute(final Params... params) {
		// Runs on the caller's thread before submitting, so 1 arrives before any message the call
		// sends.
		onPreExecute();
		executor.submit(new Runnable() {
			public void run() {
				try {
					// The hooks run on the worker thread. A missing callback throws here and ends
					// in onError.
					onPostExecute(callback.call(UserTask.this, params));
				} catch (Exception e) {
					e.printStackTrace();
					onError(e);
				}
			}
		});
	}

	protected void onPreExecute() {
	}

	protected void onPostExecute(Result result) {
	}

	protected void onError(Exception e) {
	}
}
