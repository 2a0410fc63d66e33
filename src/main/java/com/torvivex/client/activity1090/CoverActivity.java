/*
 * Shows the cover picture stored by CoverService, if one decodes. After a fixed 2000 ms delay it
 * opens MainActivity with a left slide and closes itself.
 */
package com.torvivex.client.activity1090;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.torvivex.client.bean.AdBean;
import com.torvivex.client.bean.CoverDataBean;
import com.torvivex.client.service.CoverService;
import com.torvivex.client.util.BitmapUtil;

/**
 * Shows the downloaded cover picture for 2 seconds, then the main screen.
 */
public class CoverActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cover);
		ImageView coverImage = (ImageView) findViewById(R.id.cover_image);

		// The first of the cover's pictures that decodes is shown.
		CoverDataBean cover = CoverService.getInstance().getCover();
		// With no stored cover, or no picture that decodes, the image view keeps its layout
		// content, and the delayed hand-off below still runs.
		if (cover != null) {
			for (AdBean item : cover.getData()) {
				Bitmap bmp = BitmapUtil.decodeFile(CoverService.getInstance().getCoverPicPath(item));
				if (bmp != null) {
					coverImage.setImageBitmap(bmp);
					break;
				}
			}
		}

		new Handler().postDelayed(new Runnable() {
			public void run() {
				startActivity(new Intent(CoverActivity.this, MainActivity.class));
				overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
				// Finishing takes the cover off the back stack, so back from the main screen does
				// not return here.
				finish();
			}
		}, 2000);
	}
}
