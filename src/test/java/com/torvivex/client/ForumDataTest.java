/*
 * Drives the forum services, the QQ login check, thread posting and the local read cache, with a
 * main-looper Handler that records every message code it receives. A service reports through that
 * handler: done() waits until code 3 arrives and returns the code just before it as the outcome.
 * Any message with a code above 3 also leaves its payload in obj, where each test reads the list
 * bean or the error text. The code list is cleared after every wait, so each call's wait sees only
 * the messages of its own task.
 */
package com.torvivex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.bean.HomeChildren;
import com.torvivex.client.bean.LoginData;
import com.torvivex.client.bean.LoginMessageBean;
import com.torvivex.client.bean.PostsBean;
import com.torvivex.client.bean.PostsDataBean;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.http.DataService;
import com.torvivex.client.manager.SharedPreManager;
import com.torvivex.client.service.LoginService;
import com.torvivex.client.service.PostService;
import com.torvivex.client.service.QqLoginService;
import com.torvivex.client.service.RigthService;
import com.torvivex.client.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Forum lists, the QQ login state, posting a thread and the read cache, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ForumDataTest {
	/**
	 * Base of every forum page URL; the subforum check strips it off to compare only the rest, and
	 * a URL outside it counts as a foreign page.
	 */
	private static final String BBS = "http://127.0.0.1:18090/bbs/";
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Message codes in arrival order; done() and qq() consume them, so a code left over from one
	 * call cannot satisfy the next wait.
	 */
	private final List<Integer> codes = new ArrayList<Integer>();
	/**
	 * Payload of the latest message with a code above 3; a task that sends only codes up to 3
	 * leaves the previous value here.
	 */
	private Object obj;
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			codes.add(msg.what);
			// Codes above 3 carry a payload: 4 for a loaded list and 5 to 7 for the failures
			// checked below. Lower codes are only recorded.
			if (msg.what > 3) {
				obj = msg.obj;
			}
		}
	};

	/** Waits for the task's closing 3 and gives the message it sent before. */
	private int done() throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return codes.contains(3);
			}
		});
		// The outcome is the code just before the closing 3, so [4, 3] gives 4. At least one code
		// must precede the 3, or the index becomes -1.
		int what = codes.get(codes.size() - 2);
		// Clearing here makes the next done() wait for a fresh 3 rather than return at once.
		codes.clear();
		return what;
	}

	/**
	 * initService is always given the forum-1 page plus the page to load, and the shared
	 * getInstance() object is set up again before each initData start.
	 */
	private int forum(String url) throws Exception {
		TestSupport.server();
		PostService.getInstance().initService(ctx, BBS + "forum-1.html", url);
		PostService.getInstance().initData(handler);
		return done();
	}

	/**
	 * Same flow as forum(), but on the newest-threads service, which takes only the page URL and
	 * null.
	 */
	private int newest(String webUrl) throws Exception {
		TestSupport.server();
		RigthService.getInstance().initService(ctx, webUrl, null);
		RigthService.getInstance().initData(handler);
		return done();
	}

	@Test
	public void forumListPutsAllFirstAndMarksReadThreads() throws Exception {
		String read = BBS + "thread-24-1-1.html";
		// A read row stored for one thread before the load is what lets the list mark exactly that
		// thread as clicked.
		ForumDBService.insertData(row(read, "{}", "1"));
		assertEquals(4, forum(BBS + "forum-1.html"));
		PostsDataBean data = (PostsDataBean) obj;
		assertEquals(10, data.getForumlist().size());
		int marked = 0;
		// Each list entry is a map holding the PostsBean under "pb" and a Boolean under "isClick";
		// only the thread whose URL matches the stored row may be true.
		for (Map<String, Object> entry : data.getForumlist()) {
			boolean isRead = read.equals(((PostsBean) entry.get("pb")).getUrls());
			assertEquals(isRead, entry.get("isClick"));
			marked += isRead ? 1 : 0;
		}
		assertEquals(1, marked);
		assertEquals("1", data.getPageinfo().getHasNext());
		String subs = "";
		for (HomeChildren sub : data.getSubforumlist()) {
			// substring drops the BBS prefix, so a subforum URL ending in "bbs/forum-5.html" is
			// compared as "forum-5.html".
			subs += sub.getTitle() + " " + sub.getUrls().substring(BBS.length()) + ", ";
		}
		assertEquals("All forum-1.html, Photography forum-5.html, Travel notes forum-6.html, ", subs);
	}

	@Test
	public void newestThreadsAreListed() throws Exception {
		assertEquals(4, newest(BBS));
		assertEquals(10, ((PostsDataBean) obj).getForumlist().size());
	}

	@Test
	public void forumListsReportEachFailure() throws Exception {
		// Each failure has its own code, with its text in obj: 5 for a page that is not a forum, 6
		// for a closed forum and 7 for a members-only forum.
		assertEquals(5, forum(BBS + "space-uid-1.html"));
		assertEquals("No such forum.", obj);
		assertEquals(6, forum(BBS + "forum-3.html"));
		assertEquals("This forum is closed.", obj);
		assertEquals(7, forum(BBS + "forum-4.html"));
		assertEquals("Members only: please log in first.", obj);
		assertEquals(5, newest("http://127.0.0.1:18090/elsewhere/"));
		TestSupport.server().setNewThreadsOpen(false);
		try {
			// The finally block restores the flag, so the remaining checks and other tests see the
			// newest threads switched on.
			assertEquals(6, newest(BBS));
			assertEquals("The newest threads are switched off.", obj);
		} finally {
			TestSupport.server().setNewThreadsOpen(true);
		}
		// With cdn_path pointing at port 1, where nothing answers, the forum load ends with code 2
		// and the newest list with 5.
		SharedPreManager.setData(ctx, "cdn_path", "cdn", "http://127.0.0.1:1");
		assertEquals(2, forum(BBS + "forum-1.html"));
		assertEquals(5, newest(BBS));
	}

	@Test
	public void qqLoginStateFollowsTheBinding() throws Exception {
		TestSupport.server();
		assertEquals(4, qq("qq-alice"));
		LoginData login = CommonUtil.getLoginInfo(ctx);
		// After a bound QQ login, the saved login info holds success "1" and the user's space
		// page.
		assertEquals("1 " + BBS + "space-uid-1.html", login.getSuccess() + " " + login.getUserSpaceUrl());
		assertEquals(3, qq("qq-nobody"));
		assertEquals(2, qq("qq-carol"));
	}

	private int qq(String openid) throws Exception {
		// Waits for any code rather than a closing 3 and takes the first one; remove(0) picks the
		// int index overload, so later codes stay in the list.
		new QqLoginService(ctx).getLoginState(handler, CommonUtil.getCookie(ctx), BBS + "connect.php?openid=" + openid);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return codes.size() > 0;
			}
		});
		return codes.remove(0);
	}

	@Test
	public void postedThreadShowsFirstInItsForum() throws Exception {
		TestSupport.server();
		// Logs in first, so the cookie saved by the login can go with the new-thread form.
		new LoginService(ctx).login(handler, "carol", "secret3");
		assertEquals(4, done());
		// nanoTime makes the subject unique, so finding it at index 0 proves this post leads the
		// list, not one from an earlier run.
		String subject = "Weekend plans " + System.nanoTime();
		HashMap<String, String> form = new HashMap<String, String>();
		form.put("url", BBS + "forum-2.html");
		form.put("subject", subject);
		form.put("message", "Hi");
		form.put("cookie", CommonUtil.getCookie(ctx));
		LoginMessageBean reply = DataService.postNewThread("http://127.0.0.1:18090/dz/newthread", form);
		assertEquals("post_newthread_succeed", reply.getMessageval());
		assertEquals(4, forum(BBS + "forum-2.html"));
		PostsDataBean data = (PostsDataBean) obj;
		assertEquals(subject, ((PostsBean) data.getForumlist().get(0).get("pb")).getSubject());
		assertEquals(0, data.getSubforumlist().size());
		// postNewThread gives null both for an endpoint that does not reply as a post does and for
		// a port with no server.
		assertNull(DataService.postNewThread("http://127.0.0.1:18090/dz/forumdisplay", form));
		assertNull(DataService.postNewThread("http://127.0.0.1:1/dz/newthread", form));
	}

	@Test
	public void readCacheUpdatesByCidListsNewestFirstAndTrimsTheOldest() throws Exception {
		// 22 read rows, t0 to t21, with times 100 to 121 and subjects s0 to s21.
		for (int i = 0; i < 22; i++) {
			ForumDBService.insertData(row("t" + i, "{\"subject\":\"s" + i + "\"}", String.valueOf(100 + i)));
		}
		// The same cid t5 is stored again at time 130: the count stays 22 and t5 moves to the
		// front with the new subject, so a row is replaced by cid, not duplicated.
		ForumDBService.insertData(row("t5", "{\"subject\":\"again\"}", "130"));
		// a row of another type, stored at the time of a read row that goes
		ForumDBService.insertData(new CacheBean("cover", "{}", "101", "cover"));
		List<PostsBean> list = ForumDBService.queryTableData();
		assertEquals(22, list.size());
		assertEquals("again", list.get(0).getSubject());
		// Trimming keeps the 20 newest read rows and drops t0 (time 100) and t1 (time 101), so the
		// oldest left, last in the list, is s2 at 102.
		ForumDBService.ControlTableCount();
		list = ForumDBService.queryTableData();
		assertEquals(20, list.size());
		assertEquals("s2", list.get(19).getSubject());
		assertNull(ForumDBService.queryData("t1"));
		// delete() reports 21 rows, the 20 kept read rows plus the cover row, so the trim left
		// that other type in place even though it shares time 101 with the dropped t1.
		assertEquals(21, ForumDBService.delete());
		assertEquals(0, ForumDBService.queryTableData().size());
	}

	/**
	 * Every row built here has type "read", the type that queryTableData lists and the trim
	 * counts.
	 */
	private static CacheBean row(String cid, String json, String time) {
		return new CacheBean(cid, json, time, "read");
	}
}
