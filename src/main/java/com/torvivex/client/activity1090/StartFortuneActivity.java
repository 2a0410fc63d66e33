/*
 * Builds the star-sign list through StartFortuneView, setting it up with this activity before
 * showing it with argument 0.
 */
package com.torvivex.client.activity1090;

import android.app.Activity;
import android.os.Bundle;

import com.torvivex.client.view.StartFortuneView;

/**
 * The star-sign list.
 */
public class StartFortuneActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StartFortuneView startFortuneView = new StartFortuneView();
		startFortuneView.initView(this);
		startFortuneView.setView(0);
	}
}
