/*
 * Drives the daily sign-in screen against the shared forum server from TestSupport, whose sign
 * plugin each test switches and restores in a finally block. The first test follows the whole
 * path: log in from the sign screen, pick a mood and a fast reply, send, and be refused a second
 * send. The others cover the "ljdaka" plugin across several open screens, a server with no plugin,
 * and a server that never answers. The static helpers are reused by other test classes and all
 * rely on TestSupport.waitFor, which runs the main looper while background requests finish.
 */
package com.torvivex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torvivex.client.activity1090.LoginActivity;
import com.torvivex.client.activity1090.MainActivity;
import com.torvivex.client.activity1090.R;
import com.torvivex.client.activity1090.SignActivity;
import com.torvivex.client.manager.SharedPreManager;
import com.torvivex.client.util.CommonUtil;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Daily sign-in from the menu, with the log-in it asks for, against the forum stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SignTest {
	/**
	 * Robolectric's application, used to read strings and the stored login and preferences.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void logInThenSignInThenSigned() throws Exception {
		// Starts the shared server if no earlier test has done so.
		TestSupport.server();
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.use_sign).performClick();
		Activity sign = Robolectric.buildActivity(SignActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// With nobody logged in the screen ends up showing only the login hint, which the test
		// waits for because loading runs in the background.
		waitShown(sign, R.id.login_hint);
		sign.findViewById(R.id.login_hint).performClick();
		ShadowActivity.IntentForResult goLogin = shadowOf(sign).getNextStartedActivityForResult();
		// The sign screen must ask for the login with request code 506 and wait for its result.
		assertEquals(506, goLogin.requestCode);
		Activity login = Robolectric.buildActivity(LoginActivity.class, goLogin.intent).setup().get();
		// A wrong password must leave the login screen open and show the error toast.
		typeAndLogIn(login, "bob", "wrong");
		assertEquals("Wrong user name or password.", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		typeAndLogIn(login, "bob", "secret2");
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("bob", CommonUtil.getLoginInfo(app).getUserName());
		// Hands the login's RESULT_OK back to the sign screen as the system would, which makes it
		// load again as the logged-in user.
		shadowOf(sign).receiveResult(goLogin.intent, Activity.RESULT_OK, null);

		// The form (message 4) comes last, after the notices.
		final GridView grid = (GridView) sign.findViewById(R.id.sign_grid);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter() != null;
			}
		});
		// Gives the main looper 100 ms of its clock so work posted with a delay after the grid was
		// filled also runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(sign.findViewById(R.id.sign_layout).isShown());
		assertFalse(sign.findViewById(R.id.login_hint).isShown());
		assertTrue(text(sign, R.id.sign_info).contains("bob, your sign-ins so far: 0"));
		// The grid holds five mood cells; the view tagged with a cell's position is the mark that
		// moves to the cell last clicked.
		assertEquals(5, grid.getChildCount());
		assertTrue(grid.findViewWithTag(0).isShown());
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		assertFalse(grid.findViewWithTag(0).isShown());
		assertTrue(grid.findViewWithTag(2).isShown());

		// Fewer than 3 characters are refused before anything is posted.
		((EditText) sign.findViewById(R.id.today_say_word)).setText("ok");
		sign.findViewById(R.id.send).performClick();
		assertEquals(app.getString(R.string.please_input_wrod), ShadowToast.getTextOfLatestToast());
		// The more button opens the fast-reply popup; choosing its second entry closes the popup
		// and copies that reply into the text field.
		sign.findViewById(R.id.today_say_word_more).performClick();
		PopupWindow fastReplies = shadowOf(app).getLatestPopupWindow();
		((ListView) fastReplies.getContentView().findViewById(R.id.sign_pattern_list)).performItemClick(null, 1, 1);
		assertFalse(fastReplies.isShowing());
		assertEquals("Signed in, have a nice day.", text(sign, R.id.today_say_word));

		sign.findViewById(R.id.send).performClick();
		// A successful post hides the form and shows the signed flag, and the info line must then
		// name the user's mood and message.
		waitShown(sign, R.id.sign_flag);
		assertFalse(sign.findViewById(R.id.sign_layout).isShown());
		assertTrue(text(sign, R.id.sign_info).contains("Latest: bob (bored): Signed in, have a nice day."));
		// Once signed, send is refused on the device with the "signed" toast.
		sign.findViewById(R.id.send).performClick();
		assertEquals(app.getString(R.string.signed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ljdakaPostsTheUrlAloneAndTheServerRefusesASecondSignIn() throws Exception {
		// Every test shares one server, so the plugin is set back to "dsu_paulsign" in finally,
		// whatever happens.
		TestSupport.server().setSignPlugin("ljdaka");
		try {
			logIn("carol", "secret3");
			// All three screens finish loading before anyone signs, so each of them holds the post
			// address given out at that moment.
			Activity first = openLoaded();
			Activity stale = openLoaded();
			final Activity other = openLoaded();
			// A reload that brings another plugin, with no form, keeps the old url from being posted
			TestSupport.server().setSignPlugin("other");
			// The hint click only serves to get an intent to return a result for; the info text is
			// emptied so the wait below sees the text of the new load.
			other.findViewById(R.id.login_hint).performClick();
			((TextView) other.findViewById(R.id.sign_info)).setText("");
			shadowOf(other).receiveResult(shadowOf(other).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
			TestSupport.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return text(other, R.id.sign_info).length() > 0;
				}
			});
			// After the reload with a plugin and no form, send must refuse with the loading toast
			// rather than post the address kept from the earlier load.
			other.findViewById(R.id.send).performClick();
			assertEquals(app.getString(R.string.sign_msg_loading), ShadowToast.getTextOfLatestToast());
			TestSupport.server().setSignPlugin("ljdaka");
			// With "ljdaka" the screen shows no form; send posts the address alone and the count
			// of sign-ins must rise to 1.
			assertFalse(first.findViewById(R.id.sign_layout).isShown());
			first.findViewById(R.id.send).performClick();
			waitShown(first, R.id.sign_flag);
			assertTrue(text(first, R.id.sign_info).contains("carol, your sign-ins so far: 1"));
			// The stale screen still holds a valid address, so its post reaches the server, and
			// the refusal must come from the server's answer.
			stale.findViewById(R.id.send).performClick();
			waitToast("You have already signed in today.");
		} finally {
			TestSupport.server().setSignPlugin("dsu_paulsign");
		}
	}

	@Test
	public void unavailableShowsTheDialogAndNoReplyTheToast() throws Exception {
		// With no plugin the server offers no sign-in; the screen must say so in a popup dialog
		// and never show the login hint.
		TestSupport.server().setSignPlugin(null);
		try {
			logIn("bob", "secret2");
			Activity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
			TestSupport.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return shadowOf(app).getLatestPopupWindow() != null;
				}
			});
			View dialog = shadowOf(app).getLatestPopupWindow().getContentView();
			assertEquals(app.getString(R.string.no_sign_function_yet),
					((TextView) dialog.findViewById(R.id.btn1_dialog_content)).getText().toString());
			assertFalse(sign.findViewById(R.id.login_hint).isShown());
			sign.findViewById(R.id.send).performClick();
			assertEquals(app.getString(R.string.no_sign_function_yet), ShadowToast.getTextOfLatestToast());
			dialog.findViewById(R.id.btn1_dialog_button_ok).performClick();
			// The dialog's OK closes the whole sign screen.
			assertTrue(sign.isFinishing());
		} finally {
			TestSupport.server().setSignPlugin("dsu_paulsign");
		}
		// Nothing listens on port 1: the request gets no reply.
		SharedPreManager.setData(app, "cdn_path", "cdn", "http://127.0.0.1:1");
		// With the base address pointing at a closed port, loading fails and must end in the
		// no-data toast.
		Robolectric.buildActivity(SignActivity.class).setup();
		waitToast(app.getString(R.string.no_data_yet));
	}

	/** Opens the sign-in screen and waits until its notices and the post url have come. */
	private Activity openLoaded() throws Exception {
		// Loading counts as finished once the info line has text and the loading layout is hidden.
		final Activity sign = Robolectric.buildActivity(SignActivity.class).setup().get();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(sign, R.id.sign_info).length() > 0 && !sign.findViewById(R.id.load_layout).isShown();
			}
		});
		return sign;
	}

	/**
	 * Logs in through a fresh login screen, outside any sign screen.
	 */
	static void logIn(String user, String password) throws Exception {
		typeAndLogIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), user, password);
	}

	/** Logs in on the login screen and waits until it closes or says why not. */
	static void typeAndLogIn(final Activity login, String user, String password) throws Exception {
		((EditText) login.findViewById(R.id.edit_username)).setText(user);
		((EditText) login.findViewById(R.id.edit_password)).setText(password);
		// The toast count is taken before the click, so only a toast raised by this attempt ends
		// the wait.
		final int toasts = ShadowToast.shownToastCount();
		login.findViewById(R.id.login).performClick();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing() || ShadowToast.shownToastCount() > toasts;
			}
		});
	}

	/**
	 * Waits, running the main looper, until the view is on screen.
	 */
	static void waitShown(final Activity activity, final int id) throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.findViewById(id).isShown();
			}
		});
	}

	/**
	 * Compares with the newest toast, so an older toast with the same text also ends the wait.
	 */
	private static void waitToast(final String text) throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/**
	 * The view with the given id must be a TextView.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
