/*
 * Shows the loading layout and moves on after two seconds. On a first visit it goes to the guide;
 * otherwise it goes to the cover screen once cover data is ready, or to the main screen when the
 * cover request reports no data or no network. Cover data loads at the same time, and isTime
 * records that the delay has passed, so a cover result that arrives later still opens the cover
 * screen.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.activity1090.CoverActivity;
import com.torvivex.client.activity1090.GuideActivity;
import com.torvivex.client.activity1090.MainActivity;
import com.torvivex.client.activity1090.R;
import com.torvivex.client.manager.SharedPreManager;
import com.torvivex.client.service.CoverService;
import com.torvivex.client.util.SharedPreUtil;

public class SplashView extends BaseView {
	private CoverService coverService;
	/**
	 * Set by the delayed task and cleared when onSplash opens the cover itself, so a later message
	 * 4 does not open it a second time.
	 */
	private boolean isTime = false;

	public SplashView(Context c) {
		super.initView(c);
	}

	public void setView() {
		mActivity.setContentView(R.layout.torvivex_lib_loading);
		// On a first visit, no cover data is requested, so coverService stays null and onSplash
		// takes only the guide branch.
		final boolean firstVisit = SharedPreUtil.isFirstVisit(mContext);
		if (!firstVisit) {
			coverService = CoverService.getInstance();
			coverService.getCoverData(handler, mContext);
		}

		new Handler().postDelayed(new Runnable() {
			public void run() {
				isTime = true;
				onSplash(firstVisit);
			}
		}, 2000);
	}

	public void onSplash(boolean firstVisit) {
		if (firstVisit) {
			// Saves the loading view's height under app_height before going to the guide.
			SharedPreManager.setData(mContext, "torvivex_app", "app_height", mActivity
					.findViewById(R.id.loading_view).getHeight());
			SharedPreUtil.setFirstVisit(mContext);
			onStartActivity(mContext, GuideActivity.class);
		} else {
			// If the cover is not ready yet, nothing happens here, and the handler's message 4
			// opens it later.
			if (coverService.getCover() != null) {
				isTime = false;
				goCover();
			}
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4: {
				if (isTime) {
					goCover();
				}
			}
				break;
			case 2:
			case 5: {
				onStartActivity(mContext, MainActivity.class);
			}
				break;
			}
		}
	};

	private void goCover() {
		onStartActivity(mContext, CoverActivity.class);
	}

}
