package com.torvivex.client.activity1090;

import android.app.Activity;
import android.os.Bundle;

import com.torvivex.client.service.StrartUpService;
import com.torvivex.client.view.SplashView;

/**
 * Launcher: shows the splash, which goes on to the guide, the cover or the main screen, and starts
 * the start-up call.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new SplashView(this).setView();
		// The start-up call begins after the splash is set up; where the app goes next is left to
		// SplashView.
		new StrartUpService(this).startUp();
	}
}
