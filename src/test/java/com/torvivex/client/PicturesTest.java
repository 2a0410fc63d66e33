/*
 * Checks picture editing, local and URL image loading and several views, using a main-looper
 * Handler that copies each message into msgs and a Got listener that records a bitmap or a
 * failure. Async work is awaited by polling: waitWhat watches the last message's code, and loaded
 * watches the listener or an ImageView's drawable. png() writes image files whose known sizes the
 * results are checked against, and the server at IMG returns images whose width follows the w in
 * the query. BasicAsyncImgLoader.softCache is a shared static map, so some tests remove entries to
 * force a read from disk.
 */
package com.torvivex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvivex.client.activity1090.R;
import com.torvivex.client.activity1090.StartFortuneActivity;
import com.torvivex.client.adapter.ThreadCategoryAdapter;
import com.torvivex.client.bean.AddPicItemBean;
import com.torvivex.client.image.browse.FailReason;
import com.torvivex.client.image.loader.AsyncGalleryImageLoader;
import com.torvivex.client.image.loader.AsyncImageCallback;
import com.torvivex.client.image.loader.AsyncLoadImg;
import com.torvivex.client.image.loader.BasicAsyncImgLoader;
import com.torvivex.client.image.loader.ImageDisplayer;
import com.torvivex.client.image.loader.ImageLoader;
import com.torvivex.client.listener.ImageLoadingListener;
import com.torvivex.client.listener.SimpleImageDisplayingListener;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.service.PicEditService;
import com.torvivex.client.view.ThreadImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedMessageQueue;

/**
 * Picture editing, thumbnails, the image loaders against the stand-in, star signs and categories.
 */
@RunWith(RobolectricTestRunner.class)
public class PicturesTest {
	private static final String IMG = "http://127.0.0.1:18090/img/";
	private final List<Message> msgs = new ArrayList<Message>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message m) {
			// Message.obtain(m) keeps a copy, since the dispatched message is recycled after
			// handleMessage returns.
			msgs.add(Message.obtain(m));
		}
	};

	@Test
	public void starSignListShowsTwelveAndBackCloses() {
		// setup() runs create, start and resume, so the list and its adapter exist.
		Activity a = Robolectric.buildActivity(StartFortuneActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.start_fortune_list);
		assertEquals(12, list.getAdapter().getCount());
		// Position 11 is the last of the 12 rows.
		TextView name = (TextView) list.getAdapter().getView(11, null, list).findViewById(R.id.start_name);
		assertEquals("Pisces", name.getText().toString());
		a.findViewById(R.id.start_fortune_btn_left).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void picEditDecodesRotatesAndSaves() throws Exception {
		PicEditService edit = PicEditService.getInstance();
		// A 120x60 PNG is decoded; once code 3 ends the task, the message at index 1 holds the
		// decoded bitmap.
		edit.createBitmap(ctx(), handler, png("edit.png", 120, 60));
		waitWhat(3);
		Bitmap bmp = (Bitmap) msgs.get(1).obj;
		// A 90-degree turn swaps the sides, so the 120x60 bitmap comes back 60 wide, with the
		// angle in arg1.
		edit.rotateBitmap(ctx(), handler, bmp, 90);
		Message rotated = waitWhat(5);
		assertEquals(90, rotated.arg1);
		assertEquals(60, ((Bitmap) rotated.obj).getWidth());
		String out = ctx().getFilesDir() + "/copy.jpg";
		// The copy ends with 4098; the message before it is code 8 with a thumbnail of the
		// add_pic_item_w width, while the saved file keeps the full 120 width.
		edit.copyBitmap(ctx(), handler, out, bmp, true);
		waitWhat(4098);
		Message thumb = msgs.get(msgs.size() - 2);
		assertEquals(8, thumb.what);
		assertEquals(thumbWidth(), ((Bitmap) thumb.obj).getWidth());
		assertEquals(120, android.graphics.BitmapFactory.decodeFile(out).getWidth());
		// A failed rotation sends 4098 alone
		msgs.clear();
		edit.rotateBitmap(ctx(), handler, null, 90);
		waitWhat(4098);
		assertEquals(1, msgs.size());
	}

	@Test
	public void localThumbnailIsMadeOrFails() throws Exception {
		Got got = new Got();
		AddPicItemBean item = new AddPicItemBean();
		item.setPicPath(png("local.png", 300, 150));
		ImageDisplayer displayer = ImageDisplayer.getInstance();
		displayer.init(ctx());
		displayer.displayImage(item, got);
		// The 300x150 picture is scaled to the thumbnail width, keeping its 2:1 ratio, so a
		// 100-pixel width would give a height of 50.
		assertEquals(thumbWidth() / 2, loaded(got, null).getHeight());
		assertTrue(BasicAsyncImgLoader.softCache.containsKey(item.getPicPath()));
		// Resetting bmp makes loaded() wait for the second outcome; the zero-size PNG is an empty
		// file, which sets failed instead.
		got.bmp = null;
		item.setPicPath(png("broken.png", 0, 0));
		displayer.displayImage(item, got);
		loaded(got, null);
		assertTrue(got.failed);
	}

	@Test
	public void urlLoadersFetchCacheAndPreferThumbnails() throws Exception {
		TestSupport.server();
		ImageView view = new ImageView(ctx());
		ImageView other = new ImageView(ctx());
		// Idling first runs pending main-looper work, so the queue count below sees only the two
		// loads.
		shadowOf(Looper.getMainLooper()).idle();
		// No external storage: read from the url; two loads on one loader each show their own
		ImageLoader both = new ImageLoader(ctx());
		// Each URL asks for a different width, so each view's bitmap shows which load it got.
		both.loadImage(IMG + "nosd.png?w=53&h=40", view);
		both.loadImage(IMG + "nosd.png?w=54&h=40", other);
		// both are done before the main looper shows either
		ShadowPausedMessageQueue queue = Shadow.extract(Looper.getMainLooper().getQueue());
		// The main looper is paused, so results queue up; the loop waits up to 1500 times 20 ms
		// for two of them before loaded() runs them.
		for (int i = 0; i < 1500 && queue.internalGetSize() < 2; i++) {
			Thread.sleep(20);
		}
		assertEquals(53, loaded(null, view).getWidth());
		assertEquals(54, loaded(null, other).getWidth());
		// With external storage mounted, the loaders below can also keep files on the SD card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Got got = new Got();
		String u1 = IMG + "cb.png?w=50&h=40";
		AsyncImageCallback loader = AsyncImageCallback.getInstance();
		loader.initImageLoader(ctx());
		loader.imageLoader(u1, false, got);
		assertEquals(50, loaded(got, null).getWidth());
		// The second call returns the bitmap at once, so it must have been cached by the first.
		assertEquals(50, loader.imageLoader(u1, false, got).getWidth());

		got.bmp = null;
		String u2 = IMG + "gallery.png?w=51&h=40";
		// The cache key passed in is the URL's hashCode as a string, the same name used for the
		// disk files below.
		new AsyncGalleryImageLoader(ctx(), "" + u2.hashCode(), u2).loadDrawable(got);
		assertEquals(51, loaded(got, null).getWidth());

		view = new ImageView(ctx());
		new AsyncLoadImg(ctx(), IMG + "load.png?w=52&h=40", view, true).loadImg();
		assertEquals(52, loaded(null, view).getWidth());

		// The thumbnail is preferred over the full file
		String u = IMG + "thumbfirst.png";
		// The full file and its "_thumb" copy are written by hand, so a width of 10 shows the
		// thumbnail was chosen.
		String full = FileManager.getTorvivexSDFilePath("/pic", "" + u.hashCode());
		png(full, 30, 30);
		png(full + "_thumb", 10, 10);
		got.bmp = null;
		loader.imageLoader(u, false, got);
		assertEquals(10, loaded(got, null).getWidth());
		// Removing the URL from softCache makes the next loader read the disk again rather than
		// reuse the cached bitmap.
		BasicAsyncImgLoader.softCache.remove(u);
		view = new ImageView(ctx());
		new AsyncLoadImg(ctx(), u, view, false).loadImg();
		assertEquals(10, loaded(null, view).getWidth());
		BasicAsyncImgLoader.softCache.remove(u);
		// With the file on disk, loadDrawable returns the bitmap from its own call.
		assertEquals(10, new AsyncGalleryImageLoader(ctx(), "" + u.hashCode(), u).loadDrawable(got).getWidth());
	}

	@Test
	@Config(qualifiers = "w720dp-h1280dp-mdpi")
	public void threadImageViewFitsPictureToHalfScreen() {
		ThreadImageView view = new ThreadImageView(Robolectric.buildActivity(Activity.class).setup().get());
		view.setTag("pic");
		Canvas canvas = new Canvas(Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888));
		// Each row is {picture w, h, expected view w, h}: 400x300 shrinks to 360x270, 200x100
		// grows to 360x180, and 100x50 only doubles to 200x100.
		for (int[] s : new int[][] { { 400, 300, 360, 270 }, { 200, 100, 360, 180 }, { 100, 50, 200, 100 } }) {
			Bitmap b = Bitmap.createBitmap(s[0], s[1], Bitmap.Config.ARGB_8888);
			// The view finds its picture in softCache under its tag, so replacing the entry gives
			// each pass a new size.
			BasicAsyncImgLoader.softCache.put("pic", new SoftReference<Bitmap>(b));
			view.draw(canvas);
			assertEquals(s[2], view.getLayoutParams().width);
			assertEquals(s[3], view.getLayoutParams().height);
		}
		view.setTag("none");
		view.draw(canvas);
		// With no bitmap under the tag, the view takes a width of 192.
		assertEquals(192, view.getLayoutParams().width);
	}

	@Test
	public void categoryRowShowsTheSecondFieldAsHtml() {
		// Each row is a tab-separated pair; the second field is shown as HTML, so the bold tags
		// vanish from the text.
		ThreadCategoryAdapter adapter = new ThreadCategoryAdapter(ctx(), new String[] { "7\t<b>News</b>" });
		TextView text = (TextView) adapter.getView(0, null, null).findViewById(R.id.txt_view);
		assertEquals("News", text.getText().toString());
	}

	private Message waitWhat(final int what) throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only the latest message counts, so an earlier message with the same code does
				// not end the wait.
				return msgs.size() > 0 && msgs.get(msgs.size() - 1).what == what;
			}
		});
		return msgs.get(msgs.size() - 1);
	}

	private static Bitmap loaded(final Got got, final ImageView view) throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// With no view given, the wait ends on the listener's bitmap or failure flag; with
				// a view, it ends when a drawable is set.
				return view == null ? got.bmp != null || got.failed : view.getDrawable() != null;
			}
		});
		return view == null ? got.bmp : ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	/** A w x h PNG (empty for w 0); a bare name goes in the files folder. */
	private static String png(String path, int w, int h) throws Exception {
		// A path starting with "/" is used as is, as for the SD-card paths; any other name goes
		// under the files folder.
		File file = path.startsWith("/") ? new File(path) : new File(ctx().getFilesDir(), path);
		FileOutputStream out = new FileOutputStream(file);
		// A width of 0 writes nothing, leaving an empty file that cannot be decoded.
		if (w > 0) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		out.close();
		return file.getPath();
	}

	private static int thumbWidth() {
		// The pixel size of add_pic_item_w, the width that thumbnails are scaled to.
		return ctx().getResources().getDimensionPixelSize(R.dimen.add_pic_item_w);
	}

	private static android.content.Context ctx() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Serves as the listener for every loader here; only the completion and failure calls change
	 * state. The fields are volatile, so a write from a loader thread is seen by the polling wait.
	 */
	private static class Got extends SimpleImageDisplayingListener
			implements ImageLoadingListener, AsyncGalleryImageLoader.ImageCallback {
		volatile Bitmap bmp;
		volatile boolean failed;

		public void onLoadingComplete(AddPicItemBean item, Bitmap b) { bmp = b; }

		public void onLoadingFailed(AddPicItemBean item, FailReason r) { failed = true; }

		public void onLoadingComplete(String uri, Bitmap b) { bmp = b; }

		public void imgLoaded(Bitmap b, String url) { bmp = b; }

		public void onLoadingStarted(String uri) { }

		public void onLoadingFailed(String uri, FailReason r) { }

		public void onLoadingSize(String uri, long total, long size) { }
	}
}
