package com.torvivex.client.activity1090;

/**
 * The guide pages again, opened from the settings; their end goes back to the settings.
 */
public class ShowGuideActivity extends GuideActivity {

	@Override
	protected void onGuideEnd() {
		// Only finishes, so the settings below come back, and no second main screen is started.
		finish();
	}
}
