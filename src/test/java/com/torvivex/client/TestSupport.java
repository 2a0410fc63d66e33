package com.torvivex.client;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import stubs.ForumServer;

/**
 * What the tests share: the forum API stand-in on the port of the app's settings, and waiting for
 * background work while the main looper runs what it posted.
 */
public class TestSupport {
	private static ForumServer server;

	/**
	 * The stand-in, started once for all tests.
	 */
	public static synchronized ForumServer server() throws Exception {
		if (server == null) {
			server = ForumServer.start(18090);
		}
		return server;
	}

	/**
	 * Runs the main looper until the condition holds, for at most thirty seconds.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}
}
