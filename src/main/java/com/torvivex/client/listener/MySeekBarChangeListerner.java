package com.torvivex.client.listener;

import android.content.Context;
import android.widget.SeekBar;

import com.torvivex.client.util.CommonUtil;

/**
 * Text-size bar of the settings: saves the thread text size "l", "m" or "h" from the bar's third
 * the progress falls in.
 */
public class MySeekBarChangeListerner implements SeekBar.OnSeekBarChangeListener {
	private Context mContext;

	public MySeekBarChangeListerner(Context context) {
		mContext = context;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		int max = seekBar.getMax();
		String size;
		// E.g. max 90: below 30 gives "l", 30 to 59 gives "m", and 60 or more gives "h".
		if (progress < max / 3) {
			size = "l";
		} else if (progress < max * 2 / 3) {
			size = "m";
		} else {
			size = "h";
		}
		// Saved on every change, not only when the touch ends.
		CommonUtil.saveDetailTxContentSize(mContext, size);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
