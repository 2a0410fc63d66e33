package com.torvivex.client.activity1090;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.torvivex.client.bean.PostDetailTypeBean;
import com.torvivex.client.image.browse.ImagePagerAdapter;

import java.util.ArrayList;

/**
 * Browses a thread's pictures ("imgList"), starting at the tapped one ("imgUrl").
 */
public class ImageBrowseActivity extends Activity {

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_browse);
		String imgUrl = getIntent().getStringExtra("imgUrl");
		ArrayList<PostDetailTypeBean> imgList = (ArrayList<PostDetailTypeBean>) getIntent().getSerializableExtra(
				"imgList");

		ViewPager viewPager = (ViewPager) findViewById(R.id.image_pager);
		viewPager.setAdapter(new ImagePagerAdapter(this, imgList, viewPager));
		// With no match the pager stays on item 0; a url that matches entry 2 of 5 opens the third
		// picture.
		for (int i = 0; i < imgList.size(); i++) {
			if (imgList.get(i).getMsg().equals(imgUrl)) {
				viewPager.setCurrentItem(i);
				break;
			}
		}
	}
}
