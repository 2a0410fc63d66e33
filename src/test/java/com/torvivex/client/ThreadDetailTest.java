/*
 * Exercises the thread detail list under Robolectric: each test builds rows with row(), and
 * thread() puts them into a fresh ListView behind a thread_detail_header header through
 * ThreadDetailAdapter, then idles the main looper so the children are bound. Assertions then read
 * child views by position, where child 0 is the header, or find picture views by their url tag.
 * Pictures are awaited by polling in waitForPicture until a bitmap of the expected width or a
 * given drawable resource shows. Taps are followed through the shadow activity's next started
 * intent, which is either checked or used to build ImageBrowseActivity. Settings saved through
 * CommonUtil and ads stored through AdService are written before thread() so the list is built
 * with them.
 */
package com.torvivex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torvivex.client.activity1090.ImageBrowseActivity;
import com.torvivex.client.activity1090.R;
import com.torvivex.client.activity1090.UserInfoActivity;
import com.torvivex.client.adapter.ThreadDetailAdapter;
import com.torvivex.client.bean.AdBean;
import com.torvivex.client.bean.AdListBean;
import com.torvivex.client.bean.PostDetailTypeBean;
import com.torvivex.client.bean.PostDetialListBean;
import com.torvivex.client.bean.ThreadDetailBean;
import com.torvivex.client.image.loader.BasicAsyncImgLoader;
import com.torvivex.client.service.AdService;
import com.torvivex.client.util.CommonUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A thread's posts in a ListView through ThreadDetailAdapter, its ad gallery, and the image browser.
 */
@RunWith(RobolectricTestRunner.class)
public class ThreadDetailTest {
	/**
	 * Picture urls are this base plus a name and query; the tests pair a w value with the width
	 * they wait for, so td-b.png?w=200 is awaited as 200 pixels wide.
	 */
	private static final String IMG = "http://127.0.0.1:18090/img/";
	private Activity activity;
	/**
	 * Reassigned by every thread() call, so it always holds the header of the latest list; the
	 * header assertions read postlist_top and ad_gallery from it.
	 */
	private LinearLayout header;

	/**
	 * Each test gets a fresh plain Activity, taken through create, start and resume by setup(),
	 * that hosts the lists built by thread().
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.server();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void rowsAreBoundAndAPictureTapOpensTheBrowser() throws Exception {
		// Row types: 0 is the author row, 1 text, 2 a picture; td-a and td-b become imgList
		// entries 0 and 1 in this order.
		ListView lv = thread(row(0, null, null), row(1, "First post", null), row(2, IMG + "td-a.png?h=20", null),
				row(2, IMG + "td-b.png?w=200", null));
		// getChildAt(1) is the first row because the header is child 0; row() gives every row the
		// author alice.
		assertEquals("alice", text(lv, 1, R.id.personal_name));
		assertEquals("First post", text(lv, 2, R.id.content));
		waitForPicture(lv, IMG + "td-b.png?w=200", 200);

		BasicAsyncImgLoader.softCache.clear(); // the browser then fetches the picture itself
		// The tag the adapter puts on a picture view is expected to be its url; the click should
		// start an activity whose intent is popped below.
		lv.findViewWithTag(IMG + "td-b.png?w=200").performClick();
		// getNextStartedActivity removes the intent it returns, so a later call sees only
		// activities started after this one.
		Activity browser = Robolectric.buildActivity(ImageBrowseActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		ViewPager pager = (ViewPager) browser.findViewById(R.id.image_pager);
		// td-b is the second type 2 row and thread() puts type 2 rows into imgList in order, so
		// the browser is expected to open on item 1.
		assertEquals(1, pager.getCurrentItem());
		waitForPicture(pager, IMG + "td-b.png?w=200", 200);
		// The loading spinner is found by the url plus "spinner" and is expected to be hidden once
		// the picture has loaded.
		assertEquals(View.GONE, pager.findViewWithTag(IMG + "td-b.png?w=200spinner").getVisibility());

		// Types 5 and 6 are pictures too; a cached bitmap that was collected is loaded anew
		BasicAsyncImgLoader.softCache.put(IMG + "td-c.png?w=120", new SoftReference<Bitmap>(null));
		lv = thread(row(5, IMG + "td-c.png?w=120", null), row(6, IMG + "td-d.png?w=90", null));
		// td-c's cache entry holds no bitmap, so reaching width 120 means it was fetched again;
		// td-d had no cache entry and is expected at 90.
		waitForPicture(lv, IMG + "td-c.png?w=120", 120);
		waitForPicture(lv, IMG + "td-d.png?w=90", 90);
	}

	@Test
	public void pictureSwitchOffSparesGifsUnknownTypeIsTextSizesFollowSetting() throws Exception {
		// With pictures switched off and text size "h", every later assertion in this test is made
		// against these saved settings.
		CommonUtil.saveSetUpInfo(activity, "img_on_off", "false");
		CommonUtil.saveDetailTxContentSize(activity, "h");
		ListView lv = thread(row(2, IMG + "td-off.png", null), row(9, "Odd row", null), row(3, IMG + "td-gif.png", null));
		// Child 1 is the type 2 picture row.
		View img = lv.getChildAt(1).findViewById(R.id.img);
		assertNull(img.getTag());
		// performClick returns false when no click listener ran, so the switched-off picture is
		// expected to ignore taps.
		assertFalse(img.performClick());
		// The type 3 gif row still gets its url tag while pictures are off.
		assertNotNull(lv.findViewWithTag(IMG + "td-gif.png"));
		assertEquals("Odd row", text(lv, 2, R.id.content));
		// A row type the adapter does not know (9) is expected to fall back to the text layout,
		// whose root has the view_hold_2 id.
		assertEquals(R.id.view_hold_2, lv.getChildAt(2).getId());
		// getTextSize returns pixels like getDimension, so the two compare directly; 0.01 absorbs
		// float rounding.
		assertEquals(activity.getResources().getDimension(R.dimen.content_h_ts),
				((TextView) lv.getChildAt(2).findViewById(R.id.content)).getTextSize(), 0.01);
		assertEquals(activity.getResources().getDimension(R.dimen.title_h_ts),
				((TextView) header.findViewById(R.id.postlist_top)).getTextSize(), 0.01);
		// No ads are stored in this test, and the header's ad gallery is expected to stay hidden.
		assertEquals(View.GONE, header.findViewById(R.id.ad_gallery).getVisibility());
	}

	@Test
	public void failedPicturesShowTheFailureImages() throws Exception {
		// A missing- picture is expected to fail to load.
		ListView lv = thread(row(2, IMG + "missing-td.png", null));
		// Here widthOrRes is a drawable id: the list shows loading_fail, while the browser is
		// expected to show a different one, load_pic_fail.
		waitForPicture(lv, IMG + "missing-td.png", R.drawable.loading_fail);
		lv.findViewWithTag(IMG + "missing-td.png").performClick();
		Activity browser = Robolectric.buildActivity(ImageBrowseActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		waitForPicture(browser.findViewById(R.id.image_pager), IMG + "missing-td.png", R.drawable.load_pic_fail);
	}

	@Test
	public void avatarTapOpensTheProfileOrToastsForAGuest() throws Exception {
		// The first row carries a space url and the second an empty one, which the test treats as
		// a guest.
		ListView lv = thread(row(0, null, "http://127.0.0.1:18090/bbs/space-uid-2.html"), row(0, null, ""));
		lv.getChildAt(1).findViewById(R.id.personal_pic).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("http://127.0.0.1:18090/bbs/space-uid-2.html", next.getStringExtra("userSpaceUrl"));
		lv.getChildAt(2).findViewById(R.id.personal_pic).performClick();
		// The first intent was already popped above, so null here means the guest tap started
		// nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(activity.getString(R.string.no_visitor_info), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void storedAdsShowAndMoveOnAndATapIsCountedAndOpened() throws Exception {
		AdListBean ads = new AdListBean();
		// isscroll "1" is expected to turn on the gallery's automatic advance checked below.
		ads.setIsscroll("1");
		ads.setData(Arrays.asList(ad("2"), ad("3")));
		// Ad 3 gets no web url, so a tap on it should open nothing.
		ads.getData().get(1).setWebUrl(null);
		AdService.getInstance().insertData(ads, "1");
		thread(row(1, "Text", null));
		final Gallery gallery = (Gallery) header.findViewById(R.id.ad_gallery);
		assertEquals(View.VISIBLE, gallery.getVisibility());
		// The count is read before the tap because it is expected to rise only after a while; the
		// wait below polls for exactly one more.
		final int before = TestSupport.server().adClicks("2");
		gallery.performItemClick(gallery.getSelectedView(), gallery.getSelectedItemPosition(), 0);
		// The first selected ad is expected to be ad 2, whose web url ad() builds as
		// thread-2-1-1.html.
		assertEquals("http://127.0.0.1:18090/bbs/thread-2-1-1.html", shadowOf(activity).getNextStartedActivity().getDataString());
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return TestSupport.server().adClicks("2") == before + 1;
			}
		});
		int shown = gallery.getSelectedItemPosition();
		// idleFor runs main-looper tasks due within 4 seconds, in which the gallery is expected to
		// move on by one ad.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(shown + 1, gallery.getSelectedItemPosition());

		// An ad with no web url opens nothing, nor does one with no browser to show it
		gallery.performItemClick(gallery.getSelectedView(), gallery.getSelectedItemPosition(), 0);
		assertNull(shadowOf(activity).getNextStartedActivity());
		// With checkActivities(true), Robolectric's startActivity throws when no activity resolves
		// the intent, as on a device with no browser.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// Position shown is ad 2 again, which has a web url, so only the missing browser keeps
		// anything from being started.
		gallery.performItemClick(gallery.getSelectedView(), shown, 0);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/**
	 * Builds a new list each call; the header is added before setAdapter, which older Android
	 * versions require.
	 */
	private ListView thread(ThreadDetailBean... rows) throws Exception {
		ListView lv = new ListView(activity);
		header = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.thread_detail_header, null);
		lv.addHeaderView(header);
		PostDetialListBean data = new PostDetialListBean();
		// forummsginfo gets every row, while imgList gets only the content beans of type 2 rows,
		// in row order, the list the browser pages through.
		data.setForummsginfo(new ArrayList<ThreadDetailBean>(Arrays.asList(rows)));
		data.setImgList(new ArrayList<PostDetailTypeBean>());
		for (ThreadDetailBean row : rows) {
			if (row.getItemType() == 2) {
				data.getImgList().add(row.getPdTypeBean());
			}
		}
		ThreadDetailAdapter adapter = new ThreadDetailAdapter(activity, data, lv);
		// The adapter receives the header, the thread title "A thread" and a handler on the main
		// looper.
		adapter.setHeaderView(header, "A thread", new Handler(Looper.getMainLooper()));
		lv.setAdapter(adapter);
		activity.setContentView(lv);
		// Runs pending main-thread work so the rows are laid out before tests read them with
		// getChildAt.
		shadowOf(Looper.getMainLooper()).idle();
		return lv;
	}

	/**
	 * msg is the text of a text row or the url of a picture row; space may be null, empty or a
	 * profile url.
	 */
	private static ThreadDetailBean row(int type, String msg, String space) {
		ThreadDetailBean row = new ThreadDetailBean();
		row.setItemType(type);
		row.setAuthor("alice");
		row.setUserSpaceUrl(space);
		row.setAvatarUrl(IMG + "avatar-1.png");
		PostDetailTypeBean content = new PostDetailTypeBean();
		content.setMsg(msg);
		row.setPdTypeBean(content);
		return row;
	}

	/**
	 * Ad images are ad-<id>.png; ad("2") links to .../bbs/thread-2-1-1.html, the url the ad tap
	 * test expects.
	 */
	private static AdBean ad(String id) {
		AdBean ad = new AdBean();
		ad.setAdID(id);
		ad.setImgUrl(IMG + "ad-" + id + ".png");
		ad.setWebUrl("http://127.0.0.1:18090/bbs/thread-" + id + "-1-1.html");
		return ad;
	}

	/**
	 * position counts the header as child 0.
	 */
	private static String text(ListView lv, int position, int id) {
		return ((TextView) lv.getChildAt(position).findViewById(id)).getText().toString();
	}

	/** Waits until the view tagged url shows a picture of that width, or the resource of that id. */
	private static void waitForPicture(final View root, final String url, final int widthOrRes) throws Exception {
		// The resource id is checked first, so a failure drawable ends the wait even though it is
		// not a bitmap of the width.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Drawable d = ((ImageView) root.findViewWithTag(url)).getDrawable();
				return shadowOf(d).getCreatedFromResId() == widthOrRes
						|| d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == widthOrRes;
			}
		});
	}
}
