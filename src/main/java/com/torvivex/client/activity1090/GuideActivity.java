/*
 * Pages through three guide pictures in a ViewPager, each page inflated from guide_page with a
 * picture and a line of text. Only the last page shows the start button, whose click ends the
 * guide through onGuideEnd. By default that opens MainActivity and closes the guide, and a
 * subclass can override onGuideEnd to end it differently.
 */
package com.torvivex.client.activity1090;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Guide pages of a first visit: a picture and a line each; the last page's button opens the main
 * screen.
 */
public class GuideActivity extends Activity implements View.OnClickListener {
	/**
	 * These are parallel arrays: page i shows images[i] with texts[i], so both need the same
	 * length, because the page count comes from images alone.
	 */
	private int[] images = { R.drawable.pager_1, R.drawable.pager_2, R.drawable.pager_3 };
	private int[] texts = { R.string.guide_1, R.string.guide_2, R.string.guide_3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		ViewPager pager = (ViewPager) findViewById(R.id.guide_pager);
		pager.setAdapter(new GuidePagerAdapter());
	}

	public void onClick(View v) {
		if (v.getId() == R.id.guide_start) {
			onGuideEnd();
		}
	}

	/**
	 * What the last page's button does.
	 */
	protected void onGuideEnd() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so a page matches its key
			// by identity.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = LayoutInflater.from(GuideActivity.this).inflate(R.layout.guide_page, container, false);
			((ImageView) page.findViewById(R.id.guide_image)).setImageResource(images[position]);
			((TextView) page.findViewById(R.id.guide_text)).setText(texts[position]);
			if (position == images.length - 1) {
				View start = page.findViewById(R.id.guide_start);
				start.setVisibility(View.VISIBLE);
				start.setOnClickListener(GuideActivity.this);
			}
			// The adapter attaches the page itself, since inflate was told not to, and destroyItem
			// removes that same view.
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
