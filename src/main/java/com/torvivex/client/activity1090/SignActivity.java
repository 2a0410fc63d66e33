/*
 * Hands the sign-in screen to SignView: onCreate builds it and starts loading its info. Every
 * activity result is forwarded to that view after the default handling.
 */
package com.torvivex.client.activity1090;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torvivex.client.view.SignView;

/**
 * The daily sign-in screen.
 */
public class SignActivity extends Activity {
	private SignView signView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		signView = new SignView();
		signView.initView(this);
		signView.getInfo();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		signView.onViewResult(requestCode, resultCode, data);
	}
}
