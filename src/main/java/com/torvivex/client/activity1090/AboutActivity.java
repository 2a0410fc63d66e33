/*
 * Builds the about screen from the about layout: the title bar takes the theme's "titlebar_back"
 * colour, the title shows the about text, and the left button closes the screen.
 */
package com.torvivex.client.activity1090;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torvivex.client.manager.ThemeResManager;
import com.torvivex.client.util.AppInfoUtil;

/**
 * About: the app's name and version, with a back button.
 */
public class AboutActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		findViewById(R.id.title_bar).setBackgroundColor(
				ThemeResManager.getInstance(this).getColor(this, "titlebar_back"));
		((TextView) findViewById(R.id.title_text)).setText(R.string.about_forum);
		findViewById(R.id.btn_left).setOnClickListener(this);
		TextView version = (TextView) findViewById(R.id.about_version);
		// The version string is a format that gets the version name reported by AppInfoUtil as its
		// argument.
		version.setText(getString(R.string.version, AppInfoUtil.getVersionName(this)));
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btn_left) {
			finish();
		}
	}
}
