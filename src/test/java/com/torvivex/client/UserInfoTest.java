/*
 * Drives UserInfoActivity under Robolectric along three paths: opened from MainActivity's name
 * view after SignTest.logIn, opened with no space url before any login, and opened for an unknown
 * uid or while the cdn setting points at a port with no listener. Each profile is built from an
 * intent carrying userSpaceUrl, and its results are awaited by polling view text with waitText.
 * The login path follows the activity-for-result round trip: the intent for LoginActivity is
 * popped, that activity is driven by SignTest.typeAndLogIn, and its result code is fed back to the
 * profile.
 */
package com.torvivex.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.ImageView;

import com.torvivex.client.activity1090.LoginActivity;
import com.torvivex.client.activity1090.MainActivity;
import com.torvivex.client.activity1090.R;
import com.torvivex.client.activity1090.UserInfoActivity;
import com.torvivex.client.manager.SharedPreManager;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * User profiles from the menu and from a space url, against the forum stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UserInfoTest {
	/**
	 * Every profile text view that the first test expects to be non-empty once alice's profile has
	 * loaded.
	 */
	private static final int[] FIELDS = { R.id.user_name, R.id.gf, R.id.subject, R.id.user_group, R.id.register_time,
			R.id.online_time, R.id.last_time, R.id.lately_issue, R.id.integral, R.id.prestige, R.id.good_reputation,
			R.id.contribution, R.id.money };
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void showsOwnProfileFromTheMenuThenAnotherUsers() throws Exception {
		TestSupport.server();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SignTest.logIn("alice", "secret1");
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.use_name).performClick();
		Intent mine = shadowOf(main).getNextStartedActivity();
		assertTrue(mine.getStringExtra("userSpaceUrl").endsWith("/bbs/space-uid-1.html"));
		final Activity alice = Robolectric.buildActivity(UserInfoActivity.class, mine).setup().get();
		// The avatar wait ends when user_pic's drawable no longer shares default_user_icon's
		// constant state.
		final Drawable.ConstantState noAvatar = app.getResources().getDrawable(R.drawable.default_user_icon).getConstantState();
		waitText(alice, R.id.user_name, "alice");
		for (int id : FIELDS) {
			assertTrue(SignTest.text(alice, id).length() > 0);
		}
		assertEquals("Moderator", SignTest.text(alice, R.id.user_group));
		// The loading layout is expected to be hidden once the profile shows.
		assertFalse(alice.findViewById(R.id.load_layout).isShown());
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ImageView) alice.findViewById(R.id.user_pic)).getDrawable().getConstantState() != noAvatar;
			}
		});

		// A second profile for uid 2 is expected to show bob as a Member.
		Activity bob = open("http://127.0.0.1:18090/bbs/space-uid-2.html");
		waitText(bob, R.id.user_name, "bob");
		assertEquals("Member", SignTest.text(bob, R.id.user_group));
	}

	@Test
	public void notLoggedInShowsTheHintThenLogsInAndReloads() throws Exception {
		TestSupport.server();
		// No space url and no login: the test expects the login hint and load_tv's message.
		Activity profile = open("");
		SignTest.waitShown(profile, R.id.login_hint);
		assertEquals("Please log in to see profiles.", SignTest.text(profile, R.id.load_tv));
		profile.findViewById(R.id.login_hint).performClick();
		ShadowActivity.IntentForResult goLogin = shadowOf(profile).getNextStartedActivityForResult();
		// The login screen is expected to be started with request code 322.
		assertEquals(322, goLogin.requestCode);
		Activity login = Robolectric.buildActivity(LoginActivity.class, goLogin.intent).setup().get();
		SignTest.typeAndLogIn(login, "bob", "secret2");
		// receiveResult hands the login's result code to the profile's onActivityResult, which is
		// expected to reload and show bob.
		shadowOf(profile).receiveResult(goLogin.intent, shadowOf(login).getResultCode(), null);
		waitText(profile, R.id.user_name, "bob");
		assertFalse(profile.findViewById(R.id.login_hint).isShown());
	}

	@Test
	public void unknownUserShowsTheMessageAndNoReplyRetriesOnTap() throws Exception {
		TestSupport.server();
		SignTest.logIn("alice", "secret1");
		// uid 99 is expected to give "No such user." in load_tv.
		waitText(open("http://127.0.0.1:18090/bbs/space-uid-99.html"), R.id.load_tv, "No such user.");

		// Nothing listens on port 1: the request gets no reply.
		SharedPreManager.setData(app, "cdn_path", "cdn", "http://127.0.0.1:1");
		Activity profile = open("");
		waitText(profile, R.id.load_tv, app.getString(R.string.loading_fail_retry));
		// The cdn setting is cleared before the retry tap, which is expected to load alice's
		// profile.
		SharedPreManager.setData(app, "cdn_path", "cdn", "");
		profile.findViewById(R.id.load_layout).performClick();
		waitText(profile, R.id.user_name, "alice");
	}

	/**
	 * Builds and starts a profile for the given space url.
	 */
	private Activity open(String userSpaceUrl) {
		Intent intent = new Intent(app, UserInfoActivity.class).putExtra("userSpaceUrl", userSpaceUrl);
		return Robolectric.buildActivity(UserInfoActivity.class, intent).setup().get();
	}

	/**
	 * Compares the whole text of the view, read by SignTest.text, until it equals the expected
	 * string.
	 */
	private static void waitText(final Activity activity, final int id, final String text) throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(SignTest.text(activity, id));
			}
		});
	}
}
