/*
 * Starts the app at its splash screen as a first visit, follows the splash to the guide and the
 * guide to the main menu, then opens every menu entry. The settings, theme and search entries
 * change the menu's own content and back restores it. The sign, fortune and user entries start
 * other activities, which are only checked by the class names of their intents. At each step show
 * lays the window out at a fixed size, prints its visible texts and writes a PNG screenshot under
 * target/screens.
 */
package com.torvivex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvivex.client.activity1090.GuideActivity;
import com.torvivex.client.activity1090.MainActivity;
import com.torvivex.client.activity1090.R;
import com.torvivex.client.activity1090.SignActivity;
import com.torvivex.client.activity1090.SplashActivity;
import com.torvivex.client.activity1090.StartFortuneActivity;
import com.torvivex.client.activity1090.UserInfoActivity;
import com.torvivex.client.manager.SharedPreManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app from its launcher on a first visit, as a person would, goes through the guide to
 * the menu and opens each entry, and prints what each screen holds (screenshots go to
 * target/screens/).
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

	@Test
	public void firstVisitGoesFromSplashThroughGuideToMenuWhoseEntriesOpenTheirScreens() throws Exception {
		// The splash and the main screen load data, so the shared server has to be running.
		TestSupport.server();
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		show("splash", splash);

		// Moves the main looper's clock two seconds so the splash's delayed move to the next
		// screen runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		// The splash must have stored a positive screen height under "app_height" before leaving.
		assertTrue(SharedPreManager.getIntData(RuntimeEnvironment.getApplication(), "torvivex_app", "app_height") > 0);

		Activity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
		show("guide", guide);
		guide.findViewById(R.id.guide_start).performClick();
		Activity main = Robolectric.buildActivity(MainActivity.class, shadowOf(guide).getNextStartedActivity()).setup().get();
		show("main", main);

		// Each menu entry opens its screen: settings, themes and search in place of the menu, back returning to it.
		int[][] entries = { { R.id.myset, R.id.set_word_size }, { R.id.use_theme, R.id.skin_grid },
				{ R.id.btn_right, R.id.custom_listview } };
		// Each pair is an entry id and a view that proves its content is on screen; the screenshot
		// is named after the entry's resource name.
		for (int[] entry : entries) {
			main.findViewById(entry[0]).performClick();
			TestSupport.waitFor(shown(main, entry[1]));
			show(main.getResources().getResourceEntryName(entry[0]), main);
			main.onBackPressed();
			assertTrue(main.findViewById(R.id.use_sign).isShown());
		}
		// The other entries open screens of their own.
		Object[][] opened = { { R.id.use_sign, SignActivity.class }, { R.id.use_fortune, StartFortuneActivity.class },
				{ R.id.use_name, UserInfoActivity.class } };
		// Each pair is an entry id and the activity class its click must start; the intents are
		// taken off the queue one by one.
		for (Object[] entry : opened) {
			main.findViewById((Integer) entry[0]).performClick();
			assertEquals(((Class<?>) entry[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/**
	 * The view may not exist yet while the content is still loading, so a missing view counts as
	 * not shown.
	 */
	private static Callable<Boolean> shown(final Activity activity, final int id) {
		return new Callable<Boolean>() {
			public Boolean call() {
				View view = activity.findViewById(id);
				return view != null && view.isShown();
			}
		};
	}

	/**
	 * Robolectric windows are not laid out for drawing on their own, so the decor view is measured
	 * and laid out at exactly 480 by 800 before its texts are gathered and it is drawn into a
	 * bitmap of the same size.
	 */
	private static void show(String step, Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		StringBuilder texts = new StringBuilder();
		collectTexts(root, texts);
		System.out.println("[" + step + "] " + activity.getClass().getSimpleName() + ":" + texts);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new android.graphics.Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, step + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/**
	 * A view that is not shown is skipped along with all its children; non-empty texts are
	 * appended in tree order, each behind a " | " separator.
	 */
	private static void collectTexts(View view, StringBuilder texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" | ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
