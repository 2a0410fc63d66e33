package com.torvivex.client;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.ContentHandlerFactory;
import java.net.URLConnection;
import java.util.concurrent.Callable;

import stubs.ForumServer;

/**
 * What the tests share: the forum API stand-in on the port of the app's settings, and waiting for
 * background work while the main looper runs what it posted.
 */
public class TestSupport {
	private static ForumServer server;

	static {
		// On Android, URL.getContent() of a picture gives its stream, which the image loaders read
		// when there is no external storage; the desktop JVM gives an image object instead.
		// The factory can be set once a JVM: a second sandbox finds it set already.
		try {
			URLConnection.setContentHandlerFactory(new ContentHandlerFactory() {
				public ContentHandler createContentHandler(String mimetype) {
					return new ContentHandler() {
						public Object getContent(URLConnection connection) throws IOException {
							return connection.getInputStream();
						}
					};
				}
			});
		} catch (Error alreadySet) {
		}
	}

	/**
	 * The stand-in, started once for all tests.
	 */
	public static synchronized ForumServer server() throws Exception {
		// 18090 is the port the app's settings point at. The one server lives for the whole JVM,
		// so a test that changes its state must put it back.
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
			// Idling before each check runs what background work posted to the main thread. The 20
			// ms sleep gives background threads time between rounds.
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
