/**
 * A small working stand-in for the forum API server that the client talks to (it cannot be had
 * here). It keeps sessions by cookie, users, daily sign-ins, forums with their threads, QQ
 * bindings and ad clicks in memory, and makes theme zips and images on request (Range honoured).
 * Run it with {@code java stubs/ForumServer.java [port]}, or in-process with {@link #start(int)}.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class ForumServer {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Charset ISO = Charset.forName("ISO-8859-1");
	private static final String WEB_TYPE = "/dz/";
	private static final int PAGE_SIZE = 10;
	private static final int CURRENT_VERSION = 2;
	private static final String CURRENT_VERSION_NAME = "1.1";
	private static final Pattern SID = Pattern.compile("(?:^|[;\\s])sid=([^;\\s]+)");
	private static final Pattern FORUM_ID = Pattern.compile("/bbs/forum-(\\d+)\\.html|[?&]fid=(\\d+)");
	private static final Pattern SPACE_UID = Pattern.compile("/bbs/space-uid-(\\d+)\\.html");
	private static final Pattern WEB_URL = Pattern.compile("https?://[^/]+/bbs/?");
	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
	private static final Pattern THEME = Pattern.compile("vip_\\w+?_(\\w+)_android\\.zip");
	private static final String[][] MOODS = { { "happy", "kx" }, { "sad", "ng" }, { "bored", "ym" },
			{ "angry", "nu" }, { "excited", "ch" } };
	private static final String[][] FAST_REPLIES = { { "1", "Good morning, everyone!" },
			{ "2", "Signed in, have a nice day." } };
	// id, name, slot (cover, push, ad or tail)
	private static final String[][] ADS = { { "1", "Spring sale", "ad" }, { "2", "Camera club", "ad" },
			{ "3", "Travel week", "ad" }, { "4", "Welcome", "cover" }, { "5", "Good night", "cover" },
			{ "6", "Forum meetup", "push" }, { "7", "Join the VIP group", "tail" } };
	private static final String[] TOPICS = { "Android", "Camera", "Travel", "Recipes", "Music" };

	private final SecureRandom random = new SecureRandom();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<Integer, Forum> forums = new LinkedHashMap<Integer, Forum>();
	private final Map<String, Set<String>> signIns = new HashMap<String, Set<String>>();
	private final Map<String, String> qqBindings = new HashMap<String, String>();
	private final Map<String, Integer> themes = new HashMap<String, Integer>();
	private final Map<String, Integer> adClicks = new HashMap<String, Integer>();
	private final Map<String, byte[]> logs = new LinkedHashMap<String, byte[]>();
	private String signPlugin = "dsu_paulsign";
	private boolean newThreadsOpen = true;
	private String lastSay;
	private int nextTopicId = 1;
	private HttpServer server;
	private ExecutorService executor;

	private static class Session {
		String sid;
		User user;
	}

	private static class User {
		String uid, name, password, group, registered, lastVisit;
		boolean hasSpace;
		int friends, onlineHours, integral, prestige, praise, devote, money, signIns;
	}

	private static class Forum {
		int id, parent;
		String name, state, message;
		List<Topic> topics = new ArrayList<Topic>();
	}

	private static class Topic {
		int id, forum, replies;
		String subject, author, dateline, message;
	}

	/** The parsed request: query, form, raw and multipart parameters in one map. */
	private static class Req {
		String path, host, cookieHeader;
		Map<String, String> params = new HashMap<String, String>();
		Map<String, byte[]> files = new HashMap<String, byte[]>();

		String p(String key) {
			String v = params.get(key);
			return v == null ? "" : v;
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18090;
		start(port);
		System.out.println("ForumServer listening on http://127.0.0.1:" + port + "/");
	}

	/** Starts a server with fresh seeded state on 127.0.0.1:port. */
	public static ForumServer start(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		final ForumServer fs = new ForumServer();
		fs.seed();
		fs.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		fs.executor = Executors.newCachedThreadPool();
		fs.server.setExecutor(fs.executor);
		fs.server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				fs.handle(ex);
			}
		});
		fs.server.start();
		return fs;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** The sign-in plugin: "dsu_paulsign", "ljdaka", or null to switch sign-in off. */
	public synchronized void setSignPlugin(String plugin) {
		signPlugin = plugin;
	}

	public synchronized void setNewThreadsOpen(boolean open) {
		newThreadsOpen = open;
	}

	public synchronized void bindQq(String openid, String userName) {
		qqBindings.put(openid, userName);
	}

	public synchronized int adClicks(String adID) {
		Integer n = adClicks.get(adID);
		return n == null ? 0 : n;
	}

	/** Uploaded logs by log name. */
	public synchronized Map<String, byte[]> uploadedLogs() {
		return new LinkedHashMap<String, byte[]>(logs);
	}

	private void seed() {
		addUser("1", "alice", "secret1", "Moderator", true, 12, 340, 120, 30);
		addUser("2", "bob", "secret2", "Member", true, 3, 45, 10, 2);
		addUser("3", "carol", "secret3", "Member", false, 0, 5, 0, 0);
		qqBindings.put("qq-alice", "alice");
		qqBindings.put("qq-carol", "carol");
		addForum(1, 0, "Open forum", "open", null);
		addForum(2, 0, "Chat", "open", null);
		addForum(3, 0, "Archive", "closed", "This forum is closed.");
		addForum(4, 0, "Members lounge", "members", "Members only: please log in first.");
		addForum(5, 1, "Photography", "open", null);
		addForum(6, 1, "Travel notes", "open", null);
		int[][] counts = { { 1, 25 }, { 2, 3 }, { 3, 2 }, { 4, 2 }, { 5, 2 }, { 6, 1 } };
		Calendar cal = Calendar.getInstance();
		cal.set(2024, Calendar.MAY, 1, 8, 0, 0);
		for (int[] c : counts) {
			for (int i = 1; i <= c[1]; i++) {
				cal.add(Calendar.MINUTE, 53);
				String subject = TOPICS[(nextTopicId - 1) % TOPICS.length] + " notes " + i + " in "
						+ forums.get(c[0]).name;
				Topic t = addTopic(forums.get(c[0]), subject, i % 2 == 0 ? "bob" : "alice", cal.getTime(),
						"Seeded thread " + i);
				t.replies = (t.id * 7) % 23;
			}
		}
		themes.put("black", 0xFF222222);
		themes.put("blue", 0xFF1E6FD9);
		themes.put("green", 0xFF2E9E4F);
	}

	private void addUser(String uid, String name, String password, String group, boolean hasSpace, int friends,
			int integral, int prestige, int money) {
		User u = new User();
		u.uid = uid;
		u.name = name;
		u.password = password;
		u.group = group;
		u.hasSpace = hasSpace;
		u.friends = friends;
		u.integral = integral;
		u.prestige = prestige;
		u.money = money;
		u.praise = prestige / 10;
		u.devote = integral / 20;
		u.onlineHours = integral / 3;
		u.registered = "2023-0" + uid + "-15 10:00";
		u.lastVisit = "";
		users.put(name, u);
	}

	private void addForum(int id, int parent, String name, String state, String message) {
		Forum f = new Forum();
		f.id = id;
		f.parent = parent;
		f.name = name;
		f.state = state;
		f.message = message;
		forums.put(id, f);
	}

	private Topic addTopic(Forum f, String subject, String author, Date when, String message) {
		Topic t = new Topic();
		t.id = nextTopicId++;
		t.forum = f.id;
		t.subject = subject;
		t.author = author;
		t.dateline = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(when);
		t.message = message;
		f.topics.add(0, t);
		return t;
	}

	// ---- dispatch ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/img/")) {
				image(ex, path.substring(5));
			} else if (path.startsWith("/theme/")) {
				theme(ex, path.substring(7));
			} else if (path.equals("/vcode")) {
				vcode(ex);
			} else if (path.equals("/uploadlog")) {
				send(ex, 200, "text/plain; charset=utf-8", uploadLog(read(ex)).getBytes(UTF8));
			} else {
				Map<String, Object> reply = api(read(ex));
				if (reply == null) {
					send(ex, 404, "text/plain", "not found".getBytes(UTF8));
				} else {
					// UTF-8 with no charset named: the app reads such a reply's bytes as ISO-8859-1, then as UTF-8.
					send(ex, 200, "application/json", json(reply).getBytes(UTF8));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF8));
		} finally {
			ex.close();
		}
	}

	private synchronized Map<String, Object> api(Req r) {
		if (r.path.equals("/startup")) {
			return startUp(r);
		} else if (r.path.equals("/adcount")) {
			return adCount(r);
		} else if (!r.path.startsWith(WEB_TYPE)) {
			return null;
		}
		Session s = session(r);
		Map<String, Object> reply;
		String name = r.path.substring(WEB_TYPE.length());
		if (name.equals("signinfo")) {
			reply = signInfo(r, s);
		} else if (name.equals("signin")) {
			reply = signIn(r, s);
		} else if (name.equals("login")) {
			reply = login(r, s);
		} else if (name.equals("userinfo")) {
			reply = userInfo(r, s);
		} else if (name.equals("searchinfo")) {
			reply = ok(map("formhash", formhash(s)));
		} else if (name.equals("search")) {
			reply = search(r, s);
		} else if (name.equals("forumdisplay")) {
			reply = forumDisplay(r, s);
		} else if (name.equals("newthreads")) {
			reply = newThreads(r);
		} else if (name.equals("qqlogin")) {
			reply = qqLogin(r, s);
		} else if (name.equals("newthread")) {
			reply = newThread(r, s);
		} else {
			return null;
		}
		reply.put("cookie", "sid=" + s.sid);
		return reply;
	}

	/** The session named by the cookie param (or the Cookie header); a new one when unknown. */
	private Session session(Req r) {
		String cookie = r.params.containsKey("cookie") ? r.p("cookie") : r.cookieHeader;
		Matcher m = SID.matcher(cookie == null ? "" : cookie);
		Session s = m.find() ? sessions.get(m.group(1)) : null;
		if (s == null) {
			s = new Session();
			s.sid = token();
			sessions.put(s.sid, s);
		}
		return s;
	}

	// ---- API endpoints ----

	private Map<String, Object> startUp(Req r) {
		String base = "http://" + r.host;
		int version = toInt(r.p("versionCode"), 0);
		return map("cdn", map("data", map("cdn", base)),
				"cover", map("status", "0", "data", ads(r, "cover")),
				"push_ad", map("isscroll", "0", "data", ads(r, "push")),
				"ad", map("isscroll", "1", "data", ads(r, "ad")),
				"version", map("data", map("neekUpdate", String.valueOf(version < CURRENT_VERSION),
						"versionName", CURRENT_VERSION_NAME,
						"downloadUrl", base + "/download/torvivex-" + CURRENT_VERSION_NAME + ".apk")),
				"tail", map("data", ads(r, "tail").get(0)));
	}

	private List<Object> ads(Req r, String slot) {
		List<Object> list = new ArrayList<Object>();
		for (String[] ad : ADS) {
			if (ad[2].equals(slot)) {
				list.add(map("adID", ad[0], "adname", ad[1], "imgUrl", "http://" + r.host + "/img/ad-" + ad[0] + ".png",
						"webUrl", threadUrl(r, Integer.parseInt(ad[0]))));
			}
		}
		return list;
	}

	private Map<String, Object> adCount(Req r) {
		String id = r.p("adID");
		adClicks.put(id, adClicks(id) + 1);
		return map("status", "0", "data", map("adID", id, "count", String.valueOf(adClicks(id))));
	}

	private Map<String, Object> signInfo(Req r, Session s) {
		User u = s.user;
		if (u == null) {
			return ok(map("loginsign", "2"));
		}
		if (signPlugin == null) {
			return ok(map("loginsign", "0", "message", "Sign-in is switched off on this forum."));
		}
		Set<String> today = signedToday();
		List<Object> notes = list(map("qdmsg", "Members signed in today: " + today.size()),
				map("qdmsg", u.name + ", your sign-ins so far: " + u.signIns));
		if (lastSay != null) {
			notes.add(map("qdmsg", "Latest: " + lastSay));
		}
		Map<String, Object> data = map("loginsign", "1", "pluginid", signPlugin, "qdmsgt", notes,
				"hadsignin", today.contains(u.uid) ? "1" : "0",
				"postUrl", "http://" + r.host + "/bbs/plugin.php?id=" + signPlugin + "&operation=qiandao",
				"webcharset", "utf-8");
		if ("dsu_paulsign".equals(signPlugin)) {
			List<Object> moods = new ArrayList<Object>();
			for (String[] m : MOODS) {
				moods.add(map("name", m[0], "value", m[1]));
			}
			List<Object> replies = new ArrayList<Object>();
			for (String[] f : FAST_REPLIES) {
				replies.add(map("fastreplyId", f[0], "fastreplyName", f[1]));
			}
			// The client reads postParam as a string and parses it itself.
			data.put("postParam", json(map("formhash", formhash(s), "qdxq", moods, "fastReply", replies)));
		}
		return ok(data);
	}

	private Map<String, Object> signIn(Req r, Session s) {
		User u = s.user;
		if (u == null) {
			return ok(map("success", "0", "messageText", "Please log in first."));
		}
		if (signPlugin == null) {
			return ok(map("success", "0", "messageText", "Sign-in is switched off on this forum."));
		}
		Set<String> today = signedToday();
		if (today.contains(u.uid)) {
			return ok(map("success", "0", "messageText", "You have already signed in today."));
		}
		if ("dsu_paulsign".equals(signPlugin)) {
			if (!formhash(s).equals(r.p("formhash"))) {
				return ok(map("success", "0", "messageText", "The form has expired, please reload it."));
			}
			if (r.p("todaysay").length() < 3) {
				return ok(map("success", "0", "messageText", "Please say at least 3 characters."));
			}
			String mood = null;
			for (String[] m : MOODS) {
				if (m[1].equals(r.p("qdxq"))) {
					mood = m[0];
				}
			}
			if (mood == null) {
				return ok(map("success", "0", "messageText", "Please choose a mood."));
			}
			lastSay = u.name + " (" + mood + "): " + r.p("todaysay");
		}
		today.add(u.uid);
		u.signIns++;
		u.integral += 5;
		return ok(map("success", "1"));
	}

	private Map<String, Object> login(Req r, Session s) {
		User u = users.get(r.p("userName"));
		if (u == null || !u.password.equals(r.p("password"))) {
			return ok(map("success", "0", "message", "Wrong user name or password."));
		}
		s.user = u;
		u.lastVisit = now();
		return ok(map("success", "1", "uid", u.uid, "userName", u.name, "userSpaceUrl", spaceUrl(r, u)));
	}

	private Map<String, Object> userInfo(Req r, Session s) {
		if (s.user == null) {
			return ok(map("loginsign", "2", "message", "Please log in to see profiles."));
		}
		User u = s.user;
		if (r.p("url").length() > 0) {
			Matcher m = SPACE_UID.matcher(r.p("url"));
			String uid = m.find() ? m.group(1) : null;
			u = null;
			for (User each : users.values()) {
				if (each.hasSpace && each.uid.equals(uid)) {
					u = each;
				}
			}
			if (u == null) {
				return fail("No such user.");
			}
		}
		int threads = 0;
		String lastPost = "";
		for (Topic t : allTopics()) {
			if (t.author.equals(u.name)) {
				threads++;
				lastPost = lastPost.length() == 0 ? t.dateline : lastPost;
			}
		}
		return ok(map("loginsign", "1", "user", map("avtUrl", "http://" + r.host + "/img/avatar-" + u.uid + ".png",
				"userName", u.name, "friendNum", String.valueOf(u.friends), "threadNum", String.valueOf(threads),
				"groupName", u.group, "registerTm", u.registered, "onlineTm", u.onlineHours + " hours",
				"lastVisitTm", u.lastVisit, "lastPostTm", lastPost, "integral", String.valueOf(u.integral),
				"prestige", String.valueOf(u.prestige), "highPraise", String.valueOf(u.praise),
				"devote", String.valueOf(u.devote), "money", String.valueOf(u.money + u.signIns))));
	}

	private Map<String, Object> search(Req r, Session s) {
		String text = r.p("srchtxt").toLowerCase();
		if (text.length() == 0) {
			return fail("Please enter something to search for.");
		}
		if (!formhash(s).equals(r.p("formhash"))) {
			return fail("The search form has expired, please reload it.");
		}
		List<Topic> found = new ArrayList<Topic>();
		for (Topic t : allTopics()) {
			if (t.subject.toLowerCase().contains(text)) {
				found.add(t);
			}
		}
		return ok(page(r, found, map()));
	}

	private Map<String, Object> forumDisplay(Req r, Session s) {
		Forum f = forum(r.p("url"));
		if (f == null) {
			return fail("No such forum.");
		}
		if (f.state.equals("closed")) {
			return ok(map("loginsign", "0", "message", f.message));
		}
		if (f.state.equals("members") && s.user == null) {
			return ok(map("loginsign", "2", "message", f.message));
		}
		List<Object> subs = new ArrayList<Object>();
		for (Forum sub : forums.values()) {
			if (sub.parent == f.id) {
				subs.add(map("title", sub.name, "urls", forumUrl(r, sub.id)));
			}
		}
		return ok(page(r, f.topics, map("loginsign", "1", "subforumlist", subs, "postdatainfo",
				"http://" + r.host + "/bbs/forum.php?mod=post&action=newthread&fid=" + f.id)));
	}

	private Map<String, Object> newThreads(Req r) {
		if (!WEB_URL.matcher(r.p("url")).matches()) {
			return fail("Not this forum's address.");
		}
		if (!newThreadsOpen) {
			return ok(map("loginsign", "0", "message", "The newest threads are switched off."));
		}
		List<Topic> open = new ArrayList<Topic>();
		for (Topic t : allTopics()) {
			if (forums.get(t.forum).state.equals("open") && open.size() < PAGE_SIZE) {
				open.add(t);
			}
		}
		return ok(map("loginsign", "1", "forumlist", rows(r, open)));
	}

	private Map<String, Object> qqLogin(Req r, Session s) {
		String url = r.p("url");
		Map<String, String> query = new HashMap<String, String>();
		if (url.indexOf('?') >= 0) {
			parseForm(url.substring(url.indexOf('?') + 1), query);
		}
		String openid = query.get("openid");
		User u = openid == null ? null : users.get(qqBindings.get(openid));
		if (u == null) {
			return map("data", map("bindSign", "1", "bindsignIndex", "1", "userSpaceUrl", ""));
		}
		s.user = u;
		u.lastVisit = now();
		return map("data", map("bindSign", "0", "bindsignIndex", "0", "userSpaceUrl", spaceUrl(r, u)));
	}

	private Map<String, Object> newThread(Req r, Session s) {
		Forum f = forum(r.p("url"));
		if (f == null) {
			return map("Message", map("messageval", "forum_nonexistence", "messagestr", "The forum does not exist."));
		}
		if (s.user == null) {
			return map("Message", map("messageval", "postperm_login_nopermission",
					"messagestr", "Please log in before posting."));
		}
		Topic t = addTopic(f, r.p("subject"), s.user.name, new Date(), r.p("message"));
		return map("Message", map("messageval", "post_newthread_succeed",
				"messagestr", "Your thread has been posted: " + threadUrl(r, t.id)));
	}

	private String uploadLog(Req r) {
		byte[] log = r.files.get("log");
		if (log == null || r.p("uid").length() == 0 || r.p("logName").length() == 0) {
			return "false";
		}
		synchronized (this) {
			logs.put(r.p("logName"), log);
		}
		return "true";
	}

	// ---- generated bytes ----

	private void image(HttpExchange ex, String name) throws IOException {
		if (name.endsWith(".txt")) {
			sendBytes(ex, "text/plain", ("This is not a picture: " + name).getBytes(UTF8));
			return;
		}
		if (!name.endsWith(".png") || name.startsWith("missing-")) {
			send(ex, 404, "text/plain", "no such image".getBytes(UTF8));
			return;
		}
		Map<String, String> query = new HashMap<String, String>();
		parseForm(ex.getRequestURI().getRawQuery(), query);
		int w = toInt(query.get("w"), 120);
		int h = toInt(query.get("h"), 90);
		// Noise seeded from the url keeps the bytes the same each time and stops PNG shrinking them.
		Random noise = new Random((name + "/" + w + "x" + h).hashCode());
		int base = name.hashCode() & 0xC0C0C0;
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				img.setRGB(x, y, base | (noise.nextInt() & 0x3F3F3F));
			}
		}
		sendBytes(ex, "image/png", png(img));
	}

	private void theme(HttpExchange ex, String file) throws IOException {
		Matcher m = THEME.matcher(file);
		Integer color;
		synchronized (this) {
			color = m.matches() ? themes.get(m.group(1)) : null;
		}
		if (color == null) {
			send(ex, 404, "text/plain", "no such theme".getBytes(UTF8));
			return;
		}
		String name = m.group(1);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		zipEntry(zip, name + "/", null);
		zipEntry(zip, name + "/colors.properties",
				("titlebar_back=#" + String.format("%08X", color) + "\n").getBytes(ISO));
		zipEntry(zip, name + "/drawable/", null);
		String[] drawables = { "barbut_selector", "bg", "set_quitprogress" };
		int[][] sizes = { { 60, 40 }, { 48, 80 }, { 32, 32 } };
		for (int i = 0; i < drawables.length; i++) {
			BufferedImage img = new BufferedImage(sizes[i][0], sizes[i][1], BufferedImage.TYPE_INT_ARGB);
			for (int y = 0; y < img.getHeight(); y++) {
				for (int x = 0; x < img.getWidth(); x++) {
					img.setRGB(x, y, color);
				}
			}
			zipEntry(zip, name + "/drawable/" + drawables[i] + ".png", png(img));
		}
		zip.close();
		sendBytes(ex, "application/zip", bytes.toByteArray());
	}

	private static void zipEntry(ZipOutputStream zip, String name, byte[] data) throws IOException {
		ZipEntry entry = new ZipEntry(name);
		// A fixed time keeps the zip the same on every request, so a resumed download fits.
		entry.setTime(1714550400000L);
		zip.putNextEntry(entry);
		if (data != null) {
			zip.write(data);
		}
		zip.closeEntry();
	}

	/** A captcha: four random digits drawn as seven-segment figures over noise. */
	private void vcode(HttpExchange ex) throws IOException {
		int[] segments = { 0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F };
		// x, y, width, height of segments a..g in a 14x24 cell
		int[][] rects = { { 2, 0, 10, 2 }, { 12, 2, 2, 9 }, { 12, 13, 2, 9 }, { 2, 22, 10, 2 }, { 0, 13, 2, 9 },
				{ 0, 2, 2, 9 }, { 2, 11, 10, 2 } };
		BufferedImage img = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 30; y++) {
			for (int x = 0; x < 80; x++) {
				img.setRGB(x, y, 0xE0E0E0 | (random.nextInt() & 0x1F1F1F));
			}
		}
		for (int d = 0; d < 4; d++) {
			int digit = random.nextInt(10);
			for (int seg = 0; seg < 7; seg++) {
				if ((segments[digit] >> seg & 1) == 1) {
					int[] rc = rects[seg];
					for (int y = rc[1]; y < rc[1] + rc[3]; y++) {
						for (int x = rc[0]; x < rc[0] + rc[2]; x++) {
							img.setRGB(6 + d * 18 + x, 3 + y, 0x203080);
						}
					}
				}
			}
		}
		ex.getResponseHeaders().add("Set-Cookie", "seccode=" + token() + "; path=/");
		sendBytes(ex, "image/png", png(img));
	}

	private static byte[] png(BufferedImage img) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	// ---- helpers ----

	private Req read(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.path = ex.getRequestURI().getPath();
		r.host = ex.getRequestHeaders().getFirst("Host");
		if (r.host == null) {
			r.host = "127.0.0.1:" + server.getAddress().getPort();
		}
		r.cookieHeader = ex.getRequestHeaders().getFirst("Cookie");
		parseForm(ex.getRequestURI().getRawQuery(), r.params);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Matcher boundary = BOUNDARY.matcher(type);
		if (type.startsWith("multipart/form-data") && boundary.find()) {
			parseMultipart(body, boundary.group(1), r);
		} else if (body.length > 0) {
			// Form bodies and raw bodies (any other content type) are both read as form text.
			parseForm(new String(body, ISO), r.params);
		}
		return r;
	}

	private static void parseForm(String text, Map<String, String> into) {
		if (text == null || text.length() == 0) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(key), decode(value));
		}
	}

	/** Url-decodes text whose chars are bytes; raw (not encoded) bytes pass through. Read as UTF-8. */
	private static String decode(String s) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int hi = c == '%' && i + 2 < s.length() ? Character.digit(s.charAt(i + 1), 16) : -1;
			int lo = hi >= 0 ? Character.digit(s.charAt(i + 2), 16) : -1;
			if (lo >= 0) {
				bytes.write(hi * 16 + lo);
				i += 2;
			} else {
				bytes.write(c == '+' ? ' ' : c);
			}
		}
		return new String(bytes.toByteArray(), UTF8);
	}

	private static void parseMultipart(byte[] body, String boundary, Req r) {
		byte[] delim = ("--" + boundary).getBytes(ISO);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2;
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(ISO), start);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				return;
			}
			String head = new String(body, start, headEnd - start, UTF8);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
			Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(head);
			if (name.find()) {
				if (head.contains("filename=")) {
					r.files.put(name.group(1), content);
				} else {
					r.params.put(name.group(1), new String(content, UTF8));
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
			int j = 0;
			while (j < part.length && data[i + j] == part[j]) {
				j++;
			}
			if (j == part.length) {
				return i;
			}
		}
		return -1;
	}

	/** Sends the bytes whole, or the part a Range header asks for. */
	private static void sendBytes(HttpExchange ex, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String range = ex.getRequestHeaders().getFirst("Range");
		Matcher m = RANGE.matcher(range == null ? "" : range.trim());
		if (!m.matches()) {
			send(ex, 200, type, data);
			return;
		}
		long start = Long.parseLong(m.group(1));
		long end = m.group(2).length() == 0 ? data.length - 1 : Math.min(Long.parseLong(m.group(2)), data.length - 1);
		if (start > end) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
			send(ex, 416, type, new byte[0]);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
		send(ex, 206, type, Arrays.copyOfRange(data, (int) start, (int) end + 1));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// -1 tells HttpServer there is no body; it then sends Content-Length: 0.
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Puts forumlist and pageinfo for the requested page (10 a page, from 1) into data. */
	private Map<String, Object> page(Req r, List<Topic> all, Map<String, Object> data) {
		int page = Math.max(toInt(r.p("page"), 1), 1);
		int from = Math.min((page - 1) * PAGE_SIZE, all.size());
		int to = Math.min(from + PAGE_SIZE, all.size());
		data.put("forumlist", rows(r, all.subList(from, to)));
		data.put("pageinfo", map("page", String.valueOf(page), "hasNext", to < all.size() ? "1" : "0"));
		return data;
	}

	private List<Object> rows(Req r, List<Topic> topics) {
		List<Object> rows = new ArrayList<Object>();
		for (Topic t : topics) {
			rows.add(map("subject", t.subject, "author", t.author, "dateline", t.dateline,
					"replies", String.valueOf(t.replies), "urls", threadUrl(r, t.id)));
		}
		return rows;
	}

	/** Every thread of every forum, newest first. */
	private List<Topic> allTopics() {
		List<Topic> all = new ArrayList<Topic>();
		for (Forum f : forums.values()) {
			all.addAll(f.topics);
		}
		Collections.sort(all, new Comparator<Topic>() {
			public int compare(Topic a, Topic b) {
				return b.id - a.id;
			}
		});
		return all;
	}

	private Forum forum(String url) {
		Matcher m = FORUM_ID.matcher(url);
		if (!m.find()) {
			return null;
		}
		return forums.get(Integer.valueOf(m.group(1) != null ? m.group(1) : m.group(2)));
	}

	private Set<String> signedToday() {
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		Set<String> set = signIns.get(day);
		if (set == null) {
			set = new HashSet<String>();
			signIns.put(day, set);
		}
		return set;
	}

	/** The form hash of a session: derived from its id, so it holds for the session's life. */
	private static String formhash(Session s) {
		return String.format("%08x", ("formhash:" + s.sid).hashCode());
	}

	private String token() {
		return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	}

	private static String spaceUrl(Req r, User u) {
		return u.hasSpace ? "http://" + r.host + "/bbs/space-uid-" + u.uid + ".html" : "";
	}

	private static String forumUrl(Req r, int id) {
		return "http://" + r.host + "/bbs/forum-" + id + ".html";
	}

	private static String threadUrl(Req r, int id) {
		return "http://" + r.host + "/bbs/thread-" + id + "-1-1.html";
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	private static int toInt(String s, int fallback) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return fallback;
		}
	}

	private static Map<String, Object> ok(Map<String, Object> data) {
		return map("status", "0", "data", data);
	}

	private static Map<String, Object> fail(String msg) {
		return map("status", "1", "msg", msg);
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}

	private static List<Object> list(Object... items) {
		return new ArrayList<Object>(Arrays.asList(items));
	}

	/** Writes maps, lists, strings, numbers and booleans as JSON. */
	@SuppressWarnings("unchecked")
	private static String json(Object v) {
		StringBuilder sb = new StringBuilder();
		if (v == null) {
			sb.append("null");
		} else if (v instanceof Map) {
			sb.append('{');
			for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
				sb.append(sb.length() > 1 ? "," : "").append(json(e.getKey())).append(':').append(json(e.getValue()));
			}
			sb.append('}');
		} else if (v instanceof List) {
			sb.append('[');
			for (Object item : (List<Object>) v) {
				sb.append(sb.length() > 1 ? "," : "").append(json(item));
			}
			sb.append(']');
		} else if (v instanceof Number || v instanceof Boolean) {
			sb.append(v);
		} else {
			String s = v.toString();
			sb.append('"');
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20 || c == 0x2028 || c == 0x2029) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		}
		return sb.toString();
	}
}
