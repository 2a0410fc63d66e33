/*
 * Walks through the settings screen that the main menu's settings entry shows in place of the
 * menu. Each test builds a fresh MainActivity through openSettings and drives it with clicks. The
 * first test follows the about and guide entries into their own activities and comes back. The
 * second checks that quitting waits for the popup's OK. The third checks that the switches and
 * text size survive reopening. The fourth checks that clear cache empties the database row and the
 * picture folders but leaves the theme folder.
 */
package com.torvivex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvivex.client.activity1090.AboutActivity;
import com.torvivex.client.activity1090.MainActivity;
import com.torvivex.client.activity1090.R;
import com.torvivex.client.activity1090.ShowGuideActivity;
import com.torvivex.client.adapter.ThreadDetailAdapter;
import com.torvivex.client.bean.CacheBean;
import com.torvivex.client.db.ForumDBService;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.util.CommonUtil;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;

/**
 * The settings, opened from the main menu: switches, text size, clear cache, guide, about and quit.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Builds a fully set-up MainActivity and clicks its settings entry; the same activity is
	 * returned because settings replace the menu's content rather than starting a new activity.
	 */
	private static Activity openSettings() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.myset).performClick();
		return main;
	}

	/**
	 * Clicks the quit entry and returns the newest popup the application shadow has recorded,
	 * failing at once if it is not on screen.
	 */
	private static PopupWindow askQuit(Activity main) {
		main.findViewById(R.id.quit_progress).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		return pop;
	}

	@Test
	public void settingsFromMenuOpenAboutGuideAndGoBack() throws Exception {
		Activity main = openSettings();
		// The title bar text confirms that the menu click really switched to the settings content.
		assertEquals("Settings", ((TextView) main.findViewById(R.id.title_text)).getText().toString());

		main.findViewById(R.id.about_us).performClick();
		// getNextStartedActivity takes the intent off the shadow's queue, so the next call sees
		// only what the guide click starts.
		Intent about = shadowOf(main).getNextStartedActivity();
		Activity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		assertEquals("Version 1.0", ((TextView) aboutActivity.findViewById(R.id.about_version)).getText().toString());

		main.findViewById(R.id.new_guide).performClick();
		Intent guide = shadowOf(main).getNextStartedActivity();
		assertEquals(ShowGuideActivity.class.getName(), guide.getComponent().getClassName());
		Activity guideActivity = Robolectric.buildActivity(ShowGuideActivity.class, guide).setup().get();
		ViewPager pager = (ViewPager) guideActivity.findViewById(R.id.guide_pager);
		// Jumps to the third guide page without animation; idling the main looper lets the pager
		// create and lay out its pages first.
		pager.setCurrentItem(2, false);
		shadowOf(Looper.getMainLooper()).idle();
		// The pager's children are not ordered by page, so every child is checked and only the one
		// whose start button is visible gets clicked.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View start = pager.getChildAt(i).findViewById(R.id.guide_start);
			if (start.getVisibility() == View.VISIBLE) {
				start.performClick();
			}
		}
		// The guide opened from settings must close itself and start nothing, unlike the
		// first-visit guide that goes on to the main screen.
		assertTrue(guideActivity.isFinishing());
		assertNull(shadowOf(guideActivity).getNextStartedActivity());

		// The left title button leaves settings; the sign entry being shown again proves the menu
		// is back while the activity stays alive.
		main.findViewById(R.id.btn_left).performClick();
		assertTrue(main.findViewById(R.id.use_sign).isShown());
		assertFalse(main.isFinishing());
	}

	@Test
	public void quitAsksFirstAndOnlyOkEndsTheApp() throws Exception {
		Activity main = openSettings();
		PopupWindow pop = askQuit(main);
		// Tapping the popup's outer layout counts as dismissing it, the same as cancel, and
		// neither may end the app.
		pop.getContentView().findViewById(R.id.dialog_layout).performClick();
		assertFalse(pop.isShowing());
		pop = askQuit(main);
		pop.getContentView().findViewById(R.id.dialog_button_cancle).performClick();
		assertFalse(pop.isShowing());
		assertFalse(main.isFinishing());
		// ShadowProcess records kill calls instead of ending the JVM, so the check asks whether
		// this process id was recorded.
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

		pop = askQuit(main);
		pop.getContentView().findViewById(R.id.dialog_button_ok).performClick();
		assertFalse(pop.isShowing());
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		// Clears the recorded kill so it is not left for later checks in the same process.
		ShadowProcess.clearKilledProcesses();
	}

	@Test
	public void switchesAndTextSizeComeBackOnReopen() throws Exception {
		Activity main = openSettings();
		// Both switches are turned off once here; every reopening in the loop must still show them
		// unchecked.
		main.findViewById(R.id.show_picture).performClick();
		main.findViewById(R.id.auto_fresh).performClick();
		// bar position set -> size saved -> position shown on reopening
		int[][] positions = { { 10, 6 }, { 90, 94 }, { 40, 50 } };
		// The expected pairs are: progress 10 saves "l" and reopens at 6, 90 saves "h" and reopens
		// at 94, 40 saves "m" and reopens at 50. The reopened position is therefore a fixed point
		// per size, not the value that was set.
		String[] sizes = { "l", "h", "m" };
		for (int i = 0; i < positions.length; i++) {
			((SeekBar) main.findViewById(R.id.set_word_size)).setProgress(positions[i][0]);
			assertEquals(sizes[i], CommonUtil.getDetailTxContentSize(main));
			// Going back and calling openSettings builds a new MainActivity, so whatever is seen
			// afterwards must have come from storage.
			main.onBackPressed();
			main = openSettings();
			assertFalse(((CheckBox) main.findViewById(R.id.img_on_off)).isChecked());
			assertFalse(((CheckBox) main.findViewById(R.id.update_on_off)).isChecked());
			assertEquals(positions[i][1], ((SeekBar) main.findViewById(R.id.set_word_size)).getProgress());
			assertEquals(sizes[i], CommonUtil.getDetailTxContentSize(main));
			// A detail adapter built afterwards must pick up the same size, which shows the saved
			// value reaches the thread pages too.
			assertEquals(sizes[i], new ThreadDetailAdapter(main, null, new ListView(main)).getTx_size());
		}
		// The picture switch is stored as the string "false"; one more click must store "true", so
		// a click flips the saved value.
		assertEquals("false", CommonUtil.getSetUpInfo(main, "img_on_off"));
		main.findViewById(R.id.show_picture).performClick();
		assertEquals("true", CommonUtil.getSetUpInfo(main, "img_on_off"));
	}

	@Test
	public void clearCacheRemovesRowsAndFiles() throws Exception {
		// The shadow environment is told that external storage is mounted before any folder is
		// made under the app's SD paths.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ForumDBService.insertData(new CacheBean("t-1", "{}", "1", "read"));
		// Each of the three folders gets a nested folder holding one file, so clearing has to
		// remove subfolders as well as files.
		String[] subs = { "/pic", "/pho", "/tmp" };
		for (String sub : subs) {
			new File(FileManager.getTorvivexSDDirPath(sub + "/inner")).mkdirs();
			assertTrue(new File(FileManager.getTorvivexSDFilePath(sub + "/inner", "a.jpg")).createNewFile());
		}
		// The theme zip sits outside the cleared folders and must survive the clearing.
		File theme = new File(FileManager.getTorvivexSDFilePath("/theme", "black.zip"));
		assertTrue(theme.createNewFile());

		Activity main = openSettings();
		main.findViewById(R.id.clear_cache).performClick();
		// Clearing runs in the background, so the wait lasts until the newest dialog exists and
		// has been dismissed.
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog != null && !dialog.isShowing();
			}
		});
		// The dismissed dialog must be the progress dialog with the clearing message, not some
		// other dialog.
		assertEquals("Clearing the cache...", shadowOf((android.app.ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		assertNull(ForumDBService.queryData("t-1"));
		for (String sub : subs) {
			String[] left = new File(FileManager.getTorvivexSDDirPath(sub)).list();
			// The folder name is the assertion message, so a failure says which folder still holds
			// something.
			assertEquals(sub, 0, left.length);
		}
		assertTrue(theme.exists());
	}
}
