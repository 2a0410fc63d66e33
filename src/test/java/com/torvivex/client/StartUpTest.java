/*
 * Covers launches after the first: the start-up request stores the CDN address, update state, ads,
 * tail and cover in preferences and the forum database. The splash then opens the cover activity
 * when a cover is ready, or the main screen when there is none. The first test runs two launches
 * against the shared server, then clears the cache and launches again. The second test points the
 * app's "server" property at a throwaway HTTP server to feed the start-up request exact replies.
 * Both rely on TestSupport.waitFor to let background work finish.
 */
package com.torvivex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.torvivex.client.activity1090.CoverActivity;
import com.torvivex.client.activity1090.MainActivity;
import com.torvivex.client.activity1090.SplashActivity;
import com.torvivex.client.bean.AdBean;
import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.manager.SharedPreManager;
import com.torvivex.client.service.CoverService;
import com.torvivex.client.service.SetUpService;
import com.torvivex.client.service.StrartUpService;
import com.torvivex.client.util.SharedPreUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Later visits: the start-up call fills the caches, and the splash goes to the cover once its
 * pictures are there.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
	/**
	 * Robolectric's application, passed to the services and used for the preference reads.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void laterVisitStoresStartUpDataThenShowsCoverThenMain() throws Exception {
		TestSupport.server();
		// Called before the first launch, so the splash below takes the later-visit path the class
		// comment describes.
		SharedPreUtil.setFirstVisit(app);
		Robolectric.buildActivity(SplashActivity.class).setup();
		// The start-up request ends by storing the update flag; "true" here shows that the shared
		// server's reply was processed.
		TestSupport.waitFor(update("true"));
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				CacheBean tail = (CacheBean) ForumDBService.queryData("tail");
				return tail != null && tail.getJsonData().contains("Join the VIP group");
			}
		});
		// The CDN address from the server's reply is kept under "cdn_path".
		assertEquals("http://127.0.0.1:18090", SharedPreManager.getData(app, "cdn_path", "cdn"));
		assertTrue(ForumDBService.queryData("ad_1") != null && ForumDBService.queryData("ad_2") != null);

		// Taken before the second launch, so a tail stored after it can be told apart from the one
		// stored by the first launch.
		final long before = System.currentTimeMillis();
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return CoverService.getInstance().getCover() != null;
			}
		});
		// Two seconds of looper time let the splash's delayed step run once the cover is ready.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent cover = shadowOf(splash).getNextStartedActivity();
		assertEquals(CoverActivity.class.getName(), cover.getComponent().getClassName());

		Activity coverActivity = Robolectric.buildActivity(CoverActivity.class, cover).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(MainActivity.class.getName(),
				shadowOf(coverActivity).getNextStartedActivity().getComponent().getClassName());

		// The second launch's start-up call stores the tail last; the cache is cleared after it, or
		// its cover would come back.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				Field cacheTime = CacheBean.class.getDeclaredField("cacheTime");
				cacheTime.setAccessible(true);
				return Long.parseLong((String) cacheTime.get(ForumDBService.queryData("tail"))) > before;
			}
		});
		// Once the settings clear the cache, a launch in the same process opens the main screen alone.
		new SetUpService(app).clearCache(new Handler());
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ForumDBService.queryData("cover") == null;
			}
		});
		shadowOf(coverActivity).clearNextStartedActivities();
		final Activity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Waits until the splash has started something, then runs its delayed steps; exactly one
		// start, of the main screen, may follow.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(again).peekNextStartedActivity() != null;
			}
		});
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void shortCdnIsNotStoredMissingVersionIsAnErrorAndCoverStatusDecidesTheDownload() throws Exception {
		TestSupport.server();
		// The first reply carries a CDN value too short to keep, a cover with status "1" and no
		// version, and the update state it leads to is expected to be "error".
		AdBean kept = new AdBean();
		kept.setImgUrl("http://127.0.0.1:18090/img/cover-kept.png");
		startUpWith("{\"cdn\":{\"data\":{\"cdn\":\"http:/\"}},\"cover\":{\"status\":\"1\",\"data\":[{\"imgUrl\":\""
				+ kept.getImgUrl() + "\"}]}}", "error");
		// The short CDN must not be stored, and the cover row must be saved even though its
		// picture is not downloaded.
		assertNull(SharedPreManager.getData(app, "cdn_path", "cdn"));
		assertTrue(((CacheBean) ForumDBService.queryData("cover")).getJsonData().contains("cover-kept"));
		assertFalse(new File(CoverService.getInstance().getCoverPicPath(kept)).exists());

		// The second reply carries a cover with status "0" and a version that needs no update;
		// this time the picture must be on disk.
		AdBean fresh = new AdBean();
		fresh.setImgUrl("http://127.0.0.1:18090/img/cover-fresh.png");
		startUpWith("{\"cover\":{\"status\":\"0\",\"data\":[{\"imgUrl\":\"" + fresh.getImgUrl()
				+ "\"}]},\"version\":{\"data\":{\"neekUpdate\":\"false\"}}}", "false");
		assertTrue(((CacheBean) ForumDBService.queryData("cover")).getJsonData().contains("cover-fresh"));
		assertTrue(new File(CoverService.getInstance().getCoverPicPath(fresh)).exists());
	}

	/**
	 * A condition that holds when the stored update flag equals the given string.
	 */
	private Callable<Boolean> update(final String neekUpdate) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return neekUpdate.equals(SharedPreManager.getData(app, "update", "neekUpdate"));
			}
		};
	}

	/**
	 * Runs the start-up call against a server of the test's own that answers with the given reply,
	 * until the update state it stores is the given one.
	 */
	private void startUpWith(final String reply, String neekUpdate) throws Exception {
		// Port 0 lets the system pick a free port, which is then read back for the address.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// Every request, whatever its path, gets the same reply with status 200 and an
				// exact length.
				byte[] body = reply.getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.start();
		// getUid is called before the static props field is read, and the read value is then
		// treated as the loaded Properties.
		Field field = TorvivexConfig.class.getDeclaredField("props");
		field.setAccessible(true);
		TorvivexConfig.getUid();
		Properties props = (Properties) field.get(null);
		String old = props.getProperty("server");
		props.setProperty("server", "http://127.0.0.1:" + server.getAddress().getPort());
		// The old server address is restored and the throwaway server stopped in finally, even
		// when the wait times out.
		try {
			new StrartUpService(app).startUp();
			TestSupport.waitFor(update(neekUpdate));
		} finally {
			props.setProperty("server", old);
			server.stop(0);
		}
	}
}
