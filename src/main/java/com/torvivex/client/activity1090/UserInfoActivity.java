/*
 * Shows a profile through UserInfoView, passing it the "userSpaceUrl" extra as given, which is
 * null if absent. Every activity result is forwarded to that view after the default handling.
 */
package com.torvivex.client.activity1090;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torvivex.client.view.UserInfoView;

/**
 * A user's profile; the extra "userSpaceUrl" names the user ("" for the logged-in user).
 */
public class UserInfoActivity extends Activity {
	private UserInfoView userInfoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userInfoView = new UserInfoView();
		userInfoView.initView(this, getIntent().getStringExtra("userSpaceUrl"));
		userInfoView.setView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		userInfoView.onViewResult(requestCode, resultCode, data);
	}
}
