package com.torvivex.client.activity1090;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvivex.client.manager.ThemeResManager;
import com.torvivex.client.util.CommonUtil;
import com.torvivex.client.view.SearchView;
import com.torvivex.client.view.SetUpView;
import com.torvivex.client.view.SkinGridView;

/**
 * Main screen: main_view shows the menu, or the settings, themes or search in its place; back
 * returns from those to the menu.
 */
public class MainActivity extends Activity implements View.OnClickListener {
	private View parent;
	private LinearLayout mainView;
	private SearchView searchView;
	/**
	 * Set while settings, themes or search are shown instead of the menu.
	 */
	private boolean subViewShown = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		parent = findViewById(R.id.main_layout);
		mainView = (LinearLayout) findViewById(R.id.main_view);
		parent.setBackgroundDrawable(ThemeResManager.getInstance(this).getDrawable(this, "bg"));
		showMenu();
	}

	/**
	 * Puts the menu into main_view and the title bar back to the menu's: the app name and the
	 * search button.
	 */
	private void showMenu() {
		// Cleared first so main_view holds only the menu, whatever sub-view was there.
		mainView.removeAllViews();
		View menu = LayoutInflater.from(this).inflate(R.layout.main_left, mainView, false);
		mainView.addView(menu);
		menu.findViewById(R.id.use_sign).setOnClickListener(this);
		menu.findViewById(R.id.use_fortune).setOnClickListener(this);
		menu.findViewById(R.id.use_theme).setOnClickListener(this);
		menu.findViewById(R.id.myset).setOnClickListener(this);
		menu.findViewById(R.id.use_name).setOnClickListener(this);

		// Resets every title bar widget a sub-view may have changed, so going back always restores
		// the menu's bar.
		findViewById(R.id.title_bar).setBackgroundColor(
				ThemeResManager.getInstance(this).getColor(this, "titlebar_back"));
		findViewById(R.id.btn_left).setVisibility(View.GONE);
		findViewById(R.id.title_edit).setVisibility(View.GONE);
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText(R.string.app_name);
		title.setVisibility(View.VISIBLE);
		ImageView rightBtn = (ImageView) findViewById(R.id.btn_right);
		rightBtn.setBackgroundResource(R.drawable.search_selector);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(this);
		// Cleared here because every way back to the menu passes through showMenu.
		subViewShown = false;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.use_sign:
			startActivity(new Intent(this, SignActivity.class));
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			break;
		case R.id.use_fortune:
			startActivity(new Intent(this, StartFortuneActivity.class));
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			break;
		case R.id.use_theme:
			mainView.removeAllViews();
			// The theme picker leaves the search button to its host, unlike the settings.
			findViewById(R.id.btn_right).setVisibility(View.GONE);
			new SkinGridView().initView(this, mainView, parent);
			subViewShown = true;
			break;
		case R.id.myset:
			SetUpView setUpView = new SetUpView();
			setUpView.initView(this, mainView);
			setUpView.setView();
			subViewShown = true;
			break;
		case R.id.use_name:
			String userSpaceUrl = CommonUtil.getLoginInfo(this).getUserSpaceUrl();
			Intent userInfo = new Intent(this, UserInfoActivity.class);
			// "" rather than null, so UserInfoActivity shows the logged-in user.
			userInfo.putExtra("userSpaceUrl", userSpaceUrl != null ? userSpaceUrl : "");
			startActivity(userInfo);
			overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
			break;
		case R.id.btn_right:
			searchView = new SearchView();
			searchView.initView(this, mainView);
			searchView.setView();
			// The search leaves the left button to its host: shown here as a back button.
			View leftBtn = findViewById(R.id.btn_left);
			// The listener is set here because showMenu hides this button and leaves its old
			// listener.
			leftBtn.setVisibility(View.VISIBLE);
			leftBtn.setOnClickListener(this);
			subViewShown = true;
			break;
		case R.id.btn_left:
			// The title bar's back button works the same as the device back key.
			onBackPressed();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// From settings, themes or search, back returns to the menu instead of closing the app.
		if (subViewShown) {
			if (searchView != null) {
				// searchView is set only when search was opened. It is released and dropped so a
				// later back from settings or themes does not touch it again.
				searchView.myGc();
				searchView = null;
			}
			showMenu();
		} else {
			finish();
		}
	}
}
