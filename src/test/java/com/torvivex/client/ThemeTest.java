/*
 * Drives the theme grid of the main menu against the shared server, with external storage marked
 * as mounted. A tap on a theme cell downloads the theme when it is missing and applies it when it
 * is present. The ThemeResManager singleton is dropped by reflection before each fresh
 * MainActivity and after each test, which behaves like a new process reading the saved choice.
 * Because the grid is only laid out on demand, every helper that reads cells measures and lays out
 * the window first. Results are checked on the title bar colour, sampled background pixels and the
 * cell that shows the chosen mark.
 */
package com.torvivex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.torvivex.client.activity1090.MainActivity;
import com.torvivex.client.activity1090.R;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.manager.ThemeResManager;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The themes of the main menu against the stand-in: download, apply, keep after a restart, back to
 * the built-in theme, and the failures on the way.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeTest {
	/**
	 * The colour that the "black" theme must give to the title bar, the main background and the
	 * left button.
	 */
	private static final int BLACK = 0xFF222222;
	/**
	 * Both are replaced by restart, so each reading follows the latest MainActivity.
	 */
	private Activity main;
	private GridView grid;

	/**
	 * The server and mounted storage come before restart, since the menu's theme grid is opened
	 * straight away.
	 */
	@Before
	public void openThemes() throws Exception {
		TestSupport.server();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		restart();
	}

	/**
	 * Drops the singleton so the next test starts without the theme this one applied.
	 */
	@After
	public void forgetTheme() throws Exception {
		dropThemeManager();
	}

	@Test
	public void downloadApplyRestartAndBackToBuiltIn() throws Exception {
		int builtIn = main.getResources().getColor(R.color.titlebar_back);
		// The first tap on a missing theme shows the loading text in its cell and downloads it;
		// when the success toast appears, the cell's loading shade must be hidden.
		tap(1);
		assertEquals(main.getString(R.string.skin_loading), cellText(1));
		waitForToast("主题下载成功");
		layout();
		assertFalse(grid.getChildAt(1).findViewById(R.id.skin_loadind_shadow).isShown());

		// The second tap on the downloaded theme applies it, and the check waits for the loaded
		// theme's name to become "black".
		tap(1);
		waitForTheme("black");
		assertEquals(BLACK, titleBarColor());
		assertEquals(BLACK, pixel(main.findViewById(R.id.main_layout).getBackground()));
		assertEquals(BLACK, pixel(main.findViewById(R.id.btn_left).getBackground()));
		assertChecked(1);

		// After a restart the saved choice must bring back the black colours and the mark on cell
		// 1.
		restart();
		assertEquals(BLACK, titleBarColor());
		assertChecked(1);

		// The built-in theme is known by the package name; tapping it again while it is in use
		// only gives the no-switch toast.
		tap(0);
		waitForTheme(main.getPackageName());
		assertEquals(builtIn, titleBarColor());
		assertNotEquals(BLACK, pixel(main.findViewById(R.id.main_layout).getBackground()));
		assertChecked(0);
		tap(0);
		assertEquals("不需要切换主题", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedDownloadClearsTheMark() throws Exception {
		// A file where the theme folder should be: the zip cannot be written.
		File folder = new File(FileManager.getTorvivexSDDirPath("/theme"));
		// The theme folder is deleted and a plain file of the same name is created in its place.
		assertTrue(folder.delete() && folder.createNewFile());
		tap(2);
		assertEquals(main.getString(R.string.skin_loading), cellText(2));
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.getString(R.string.skin_load).equals(cellText(2));
			}
		});
		// A failed download sets the cell's text back and raises no toast.
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void unreadableZipKeepsTheOldTheme() throws Exception {
		int before = titleBarColor();
		// The bytes are not a zip archive, so applying cell 2 must fail with the failure toast,
		// the progress dialog closed and the package's own theme still loaded.
		FileOutputStream out = new FileOutputStream(FileManager.getTorvivexSDFilePath("/theme", "blue.zip"));
		out.write("not a zip".getBytes());
		out.close();
		tap(2);
		waitForToast("使用主题失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(main.getPackageName(), ThemeResManager.getInstance(main).getThemeLoader().getThemeName());
		assertEquals(before, titleBarColor());
		assertChecked(0);
	}

	/** A new process: the theme manager starts again from the saved choice; the menu opens the themes. */
	private void restart() throws Exception {
		// Drops the singleton before building the activity, so the new one starts from the saved
		// choice.
		dropThemeManager();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.use_theme).performClick();
		grid = (GridView) main.findViewById(R.id.skin_grid);
		layout();
	}

	private static void dropThemeManager() throws Exception {
		Field instance = ThemeResManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	private void tap(int position) {
		// The position is passed as both position and id, then the window is laid out again so the
		// cells show the change.
		grid.performItemClick(grid.getChildAt(position), position, position);
		layout();
	}

	private void layout() {
		// Lays the window out at exactly 480 by 800, without which the grid's children cannot be
		// read.
		View root = main.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	private String cellText(int position) {
		layout();
		return ((TextView) grid.getChildAt(position).findViewById(R.id.skin_loading_text)).getText().toString();
	}

	/**
	 * Exactly the given cell must show the chosen mark and every other cell must hide it; the cell
	 * index is the failure message.
	 */
	private void assertChecked(int position) {
		layout();
		for (int i = 0; i < grid.getChildCount(); i++) {
			assertEquals("cell " + i, i == position, grid.getChildAt(i).findViewById(R.id.skin_choosed).isShown());
		}
	}

	private int titleBarColor() {
		// The title bar background must be a plain ColorDrawable.
		return ((ColorDrawable) main.findViewById(R.id.title_bar).getBackground()).getColor();
	}

	private static int pixel(Drawable drawable) {
		// The top-left pixel of a bitmap background stands for its colour; any other kind of
		// drawable fails the cast.
		return ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0);
	}

	private void waitForToast(final String text) throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/**
	 * Waits until the loaded theme has the given name, then lays the window out so the checks that
	 * follow see the new theme.
	 */
	private void waitForTheme(final String name) throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return name.equals(ThemeResManager.getInstance(main).getThemeLoader().getThemeName());
			}
		});
		layout();
	}
}
