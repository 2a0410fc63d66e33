/*
 * Calls HttpDataUtil, DataService and TorvivexDownload directly against the server at HOST,
 * checking that replies come back as strings, JSON or beans and that the same call against DEAD
 * yields null. Non-ASCII text checks the charset in both directions, the vcode test checks how a
 * fetched cookie is merged into the saved one, and the log test polls until the uploaded files are
 * deleted. The download helper first writes part of the file and records the listener's calls, so
 * a test can tell a resumed download from one written whole.
 */
package com.torvivex.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.torvivex.client.bean.AdBean;
import com.torvivex.client.bean.SearchResultBean;
import com.torvivex.client.download.DownloadOptions;
import com.torvivex.client.download.TorvivexDownload;
import com.torvivex.client.download.TorvivexSimpleDownloadListener;
import com.torvivex.client.http.DataService;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.image.browse.FailReason;
import com.torvivex.client.util.CommonUtil;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Raw HTTP calls, JSON to beans, the log upload and downloads; a dead port stands for no reply.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpAndCacheTest {
	private static final String HOST = "http://127.0.0.1:18090";
	/**
	 * Nothing listens on loopback port 1, so every request there fails to connect and takes the
	 * failure path.
	 */
	private static final String DEAD = "http://127.0.0.1:1";
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Test
	public void sendDataCarriesUtf8BothWays() throws Exception {
		TestSupport.server();
		// The login reply is JSON whose cookie field authorises the later post and list calls.
		String login = HttpDataUtil.sendData(HOST + "/dz/login", "userName=carol&password=secret3");
		String cookie = new JSONObject(login).getString("cookie");
		// Umlauts check UTF-8 on both legs, and nanoTime keeps the subject unique, so the contains
		// check finds only this post.
		String subject = "Grüße aus Köln " + System.nanoTime();
		String forum = "url=" + HOST + "/bbs/forum-2.html&cookie=" + cookie;
		HttpDataUtil.sendData(HOST + "/dz/newthread", forum + "&subject=" + subject + "&message=Hallo");
		String list = HttpDataUtil.sendData(HOST + "/dz/forumdisplay", forum);
		// The list text is the assert message, so a failure shows the whole reply.
		assertTrue(list, list.contains("\"subject\":\"" + subject + "\""));
		assertNull(HttpDataUtil.sendData(DEAD + "/dz/login", "userName=carol"));
	}

	@Test
	public void postObjectSendsTheBeansFields() throws Exception {
		AdBean ad = new AdBean();
		ad.setAdID("周末计划 café " + System.nanoTime());
		// postObject sends the bean's fields; the server echoes them under data and counts a click
		// per adID.
		String reply = HttpDataUtil.postObject(HOST + "/adcount", ad);
		assertEquals(ad.getAdID(), new JSONObject(reply).getJSONObject("data").getString("adID"));
		// A count of 1 for this unique id shows exactly one request reached the server.
		assertEquals(1, TestSupport.server().adClicks(ad.getAdID()));
		assertNull(HttpDataUtil.postObject(DEAD + "/adcount", ad));
	}

	@Test
	public void vcodeImageMergesItsCookieIntoTheSavedOne() throws Exception {
		TestSupport.server();
		// The saved cookie already has a seccode, so the test can see whether the image fetch
		// replaces it.
		CommonUtil.saveCookie(ctx, "sid=abc; seccode=old");
		Bitmap image = HttpDataUtil.getVcodeImageData(ctx, HOST + "/vcode", HOST + "/bbs/", "test");
		assertEquals(80, image.getWidth());
		String cookie = CommonUtil.getCookie(ctx);
		// The regex requires sid to stay first and unchanged and seccode to get a new word value,
		// not "old".
		assertTrue(cookie, cookie.matches("sid=abc; seccode=\\w+") && !cookie.endsWith("=old"));
		assertNull(HttpDataUtil.getVcodeImageData(ctx, DEAD + "/vcode", HOST + "/bbs/", "test"));
		// A failed fetch returns null and leaves the saved cookie as it was.
		assertEquals(cookie, CommonUtil.getCookie(ctx));
	}

	@Test
	public void jsonCallsGiveBeansOrNull() throws Exception {
		TestSupport.server();
		// The same endpoint is read once by GET, with the forum URL in the query, and once by
		// POST, with it in a form map.
		SearchResultBean got = (SearchResultBean) DataService.getObjData(
				HOST + "/dz/forumdisplay?url=" + HOST + "/bbs/forum-1.html", SearchResultBean.class);
		assertEquals(10, got.getData().getForumlist().size());
		assertEquals("1", got.getData().getPageinfo().getHasNext());
		HashMap<String, String> form = new HashMap<String, String>();
		form.put("url", HOST + "/bbs/forum-5.html");
		got = (SearchResultBean) DataService.postData(HOST + "/dz/forumdisplay", SearchResultBean.class, form);
		assertEquals(2, got.getData().getForumlist().size());
		// A body that is not JSON gives null, just as no reply does.
		assertNull(DataService.getObjData(HOST + "/img/not-json.txt", SearchResultBean.class));
		assertNull(DataService.getObjData(DEAD + "/dz/forumdisplay", SearchResultBean.class));
		assertNull(DataService.postData(DEAD + "/dz/forumdisplay", SearchResultBean.class, form));
	}

	@Test
	public void uploadedLogsAreDeleted() throws Exception {
		TestSupport.server();
		// uploadLog reads its files from torvivex/log under the app's data directory.
		File dir = new File(ctx.getApplicationInfo().dataDir + "/torvivex/log");
		dir.mkdirs();
		final File[] logs = { new File(dir, "a" + System.nanoTime()), new File(dir, "b" + System.nanoTime()) };
		for (File log : logs) {
			Files.write(log.toPath(), ("crash in " + log.getName()).getBytes());
		}
		// The upload runs in the background, so the wait polls until both files are gone.
		DataService.uploadLog(ctx);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !logs[0].exists() && !logs[1].exists();
			}
		});
		// The server keeps each upload under its file name; the bytes are compared as UTF-8 text.
		byte[] sent = TestSupport.server().uploadedLogs().get(logs[1].getName());
		assertEquals("crash in " + logs[1].getName(), new String(sent, "utf-8"));
	}

	@Test
	public void downloadsWholeOrResumesALargePartialFile() throws Exception {
		TestSupport.server();
		String small = HOST + "/img/dl-small.png?w=40&h=30";
		String large = HOST + "/img/dl-large.png?w=260&h=200";
		// The expected bytes are fetched straight from the URL, so each saved file can be compared
		// byte for byte.
		byte[] smallBytes = new URL(small).openStream().readAllBytes();
		final byte[] largeBytes = new URL(large).openStream().readAllBytes();
		// The large file must be well over the 105000-byte part used below, so the resume still
		// has bytes left to fetch.
		assertTrue(largeBytes.length > 110000);
		// a partial file is rewritten if the download is under 100 KB, else resumed
		assertEquals("[started, written, complete]", download(small, smallBytes, 1000).toString());
		assertEquals("[started, resumed, complete]", download(large, largeBytes, 105000).toString());
		// A missing file ends with started then failed, and download returns null.
		assertEquals("[started, failed]", download(HOST + "/img/missing-x.png", null, 0).toString());
		// a server that ignores Range sends the whole file again, which is then written whole
		HttpServer whole = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		whole.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				// This server always answers 200 with every byte, whatever Range the request asks
				// for.
				ex.sendResponseHeaders(200, largeBytes.length);
				ex.getResponseBody().write(largeBytes);
				ex.close();
			}
		});
		whole.start();
		try {
			String url = "http://127.0.0.1:" + whole.getAddress().getPort() + "/large.png";
			// Its first size report is not 105000, so the helper records "written", and the file
			// equals largeBytes without the 105000-byte part in front.
			assertEquals("[started, written, complete]", download(url, largeBytes, 105000).toString());
		} finally {
			// Stopping in finally frees the port even when the assertion fails.
			whole.stop(0);
		}
	}

	/** Downloads url over its first part bytes; gives the listener's calls (first size: "resumed" at part). */
	private List<String> download(String url, byte[] expected, final int part) throws Exception {
		// A unique name in the cache directory means no earlier file can be mistaken for a partial
		// one.
		File file = new File(ctx.getCacheDir(), "dl" + System.nanoTime());
		if (part > 0) {
			// The partial file is the first part bytes of the expected content, just what a
			// resumed download would have kept.
			Files.write(file.toPath(), Arrays.copyOf(expected, part));
		}
		final List<String> calls = new ArrayList<String>();
		DownloadOptions options = new DownloadOptions.Builder().context(ctx).uri(url).fPath(file.getPath()).build();
		options.setDownloadListener(new TorvivexSimpleDownloadListener() {
			public void onDownloadStarted(String uri) {
				calls.add("started");
			}

			public void onDownloadSize(String uri, long total, long size) {
				// Only the first size report counts, made while calls holds just "started".
				if (calls.size() == 1) {
					// When resuming at 105000 the first report is 105000, so it records "resumed";
					// any other first size means the file was written from the start.
					calls.add(size == part ? "resumed" : "written");
				}
			}

			public void onDownloadComplete(String uri, File f) {
				calls.add("complete");
			}

			public void onDownloadFailed(String uri, FailReason reason) {
				calls.add("failed");
			}
		});
		File got = TorvivexDownload.download(options);
		// A null expected means failure is expected, so the returned file must be null.
		if (expected != null) {
			assertArrayEquals(expected, Files.readAllBytes(got.toPath()));
		} else {
			assertNull(got);
		}
		return calls;
	}
}
