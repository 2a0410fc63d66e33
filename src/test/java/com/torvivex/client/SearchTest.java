/*
 * Drives the search that MainActivity's right title button opens, typing into title_edit and
 * reading rows from the CustomListView while the server returns forum-1's matching threads in
 * pages. openSearch uses reflection to wait until the private searchView field holds its data, as
 * the search info must be in before a search can pass. Progress is awaited by polling the row
 * count, the footer text or the load area's text. rows() leaves out header and footer views, so
 * counts match thread numbers.
 */
package com.torvivex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torvivex.client.activity1090.MainActivity;
import com.torvivex.client.activity1090.R;
import com.torvivex.client.bean.PostsBean;
import com.torvivex.client.view.CustomListView;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The search that the main screen's title-bar button opens, against the forum stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	/** In the subjects of forum-1's 25 seeded threads: pages of 10, 10 and 5. */
	private static final String WORD = "in Open forum";

	/**
	 * Fields are set afresh by openSearch() at the start of each test.
	 */
	private Activity main;
	private CustomListView list;

	@Test
	public void searchLoadsNextPagesUntilTheEnd() throws Exception {
		openSearch();
		// The spaces around the word check that input is trimmed before searching.
		search("  " + WORD + " ");
		waitForRows(10);
		// The load area hides once the first page of rows is shown.
		assertFalse(main.findViewById(R.id.load_layout).isShown());
		// Selecting the last data row brings the list to its end, which loads the next page.
		scrollToEnd();
		waitForRows(20);
		scrollToEnd();
		waitForRows(25);
		Set<String> subjects = new HashSet<String>();
		for (int i = 0; i < 25; i++) {
			String subject = ((PostsBean) list.getItemAtPosition(i + list.getHeaderViewsCount())).getSubject();
			assertTrue(subject, subject.contains(WORD));
			subjects.add(subject);
		}
		// 25 distinct subjects prove no page repeated a thread.
		assertEquals("each page brings new threads", 25, subjects.size());
		// A scroll past the last page of 5 shows the load-over footer and adds no row.
		scrollToEnd();
		waitForFooter(R.string.custom_listview_load_over);
		assertEquals(25, rows());
	}

	@Test
	public void blankInputSendsNothingAndNoResultShowsTheRetryArea() throws Exception {
		openSearch();
		// Blank input only shows a toast.
		search("   ");
		assertEquals(main.getString(R.string.search_no_input), ShadowToast.getTextOfLatestToast());
		// Idling runs any posted work, so a search that had started would have shown the load
		// area.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse("no search was started", main.findViewById(R.id.load_layout).isShown());

		// A search with no match shows the load area with its retry text and leaves zero rows.
		search("no thread has this");
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.getString(R.string.loading_fail_retry).equals(loadText());
			}
		});
		assertTrue(main.findViewById(R.id.load_layout).isShown());
		assertEquals(0, rows());

		// A tap on the retry area searches what the box holds now.
		((EditText) main.findViewById(R.id.title_edit)).setText(WORD);
		main.findViewById(R.id.load_layout).performClick();
		waitForRows(10);
		assertFalse(main.findViewById(R.id.load_layout).isShown());
	}

	@Test
	public void pullRefreshReplacesTheListAndAFailedPageSaysSo() throws Exception {
		openSearch();
		search("camera");
		waitForRows(7);
		// A pull at the top reruns what the box holds now, in place of the list.
		((EditText) main.findViewById(R.id.title_edit)).setText(WORD);
		long t = SystemClock.uptimeMillis();
		// A touch that goes down at y 20 and is dragged to y 300 is a 280-pixel pull at the top of
		// the list.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 150, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 100, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 300, 0));
		// The 7 camera rows are replaced by the first 10 matches, so row 7 must now be a match.
		waitForRows(10);
		assertTrue(((PostsBean) list.getItemAtPosition(7 + list.getHeaderViewsCount())).getSubject().contains(WORD));

		// With the box emptied the server refuses the next page; a tap on the footer retries.
		((EditText) main.findViewById(R.id.title_edit)).setText("");
		// With the box empty, the next-page request fails and the footer shows the load error.
		scrollToEnd();
		waitForFooter(R.string.custom_listview_load_error);
		((EditText) main.findViewById(R.id.title_edit)).setText(WORD);
		((View) main.findViewById(R.id.custom_listview_footer_tv).getParent()).performClick();
		// The footer tap loads page two for the word now in the box, making 20 rows.
		waitForRows(20);
	}

	private void openSearch() throws Exception {
		TestSupport.server();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The right button first opens the search box; search() taps it again to submit.
		main.findViewById(R.id.btn_right).performClick();
		assertTrue(main.findViewById(R.id.title_edit).isShown());
		list = (CustomListView) main.findViewById(R.id.custom_listview);
		// The search info (form hash) must be in before a search can pass.
		final Object view = field(main, "searchView");
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Polls the searchView object's own field named data, which stays null until the
				// search info is loaded.
				return field(view, "data") != null;
			}
		});
	}

	private void search(String text) {
		((EditText) main.findViewById(R.id.title_edit)).setText(text);
		main.findViewById(R.id.btn_right).performClick();
	}

	private int rows() {
		// The adapter is null before any result, which counts as no rows.
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private String loadText() {
		return ((TextView) main.findViewById(R.id.load_tv)).getText().toString();
	}

	private void scrollToEnd() {
		// The last data row sits at count minus footers minus one.
		list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
	}

	private void waitForRows(final int n) throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows() == n;
			}
		});
	}

	private void waitForFooter(final int textId) throws Exception {
		final TextView footer = (TextView) main.findViewById(R.id.custom_listview_footer_tv);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return footer.getVisibility() == View.VISIBLE && main.getString(textId).equals(footer.getText().toString());
			}
		});
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField finds only fields declared on the object's own class, not inherited
		// ones.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
