package com.torvivex.client.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.torvivex.client.bean.AdBean;
import com.torvivex.client.image.loader.AsyncGalleryImageLoader;
import com.torvivex.client.view.AdGallery;

import java.util.List;

/**
 * Endless ad strip: the ads repeat without end (position % size), each cell a picture as wide as
 * the screen and heightRatio times as high. setTimer moves it on by itself every few seconds.
 */
public class AdGalleryAdapter extends BaseAdapter {
	/** Time between two automatic moves, in ms. */
	private static final int SCROLL_INTERVAL = 4000;

	private Context mContext;
	private List<AdBean> mAdList;
	private AdGallery mGallery;
	private int mWidth;
	private int mHeight;

	private Handler mHandler = null;
	private Runnable mScrollTask = null;

	public AdGalleryAdapter(Context context, List<AdBean> adList, AdGallery gallery, float heightRatio) {
		mContext = context;
		mAdList = adList;
		mGallery = gallery;
		mWidth = context.getResources().getDisplayMetrics().widthPixels;
		// Example: 1080 px wide with heightRatio 0.5 gives 540 px high; the cast drops any
		// fraction.
		mHeight = (int) (mWidth * heightRatio);
	}

	@Override
	public int getCount() {
		// Integer.MAX_VALUE makes the strip endless. With no ads it is 0, so getItem's modulo
		// never divides by zero.
		return mAdList == null || mAdList.size() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// Example: with 3 ads, position 7 shows ad 1.
		return mAdList.get(position % mAdList.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(mContext);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new Gallery.LayoutParams(mWidth, mHeight));
		} else {
			imageView = (ImageView) convertView;
		}
		final String imgUrl = ((AdBean) getItem(position)).getImgUrl();
		// The url tag tells a late picture whether the cell still shows the same ad.
		imageView.setTag(imgUrl);
		final ImageView cell = imageView;
		// The loader's key is the url's hash as text, so the same url always gives the same key.
		AsyncGalleryImageLoader loader = new AsyncGalleryImageLoader(mContext, String.valueOf(imgUrl.hashCode()), imgUrl);
		Bitmap bitmap = loader.loadDrawable(new AsyncGalleryImageLoader.ImageCallback() {
			@Override
			public void imgLoaded(Bitmap loaded, String url) {
				if (url.equals(cell.getTag())) {
					cell.setImageBitmap(loaded);
				}
			}
		});
		// Replaces a recycled cell's old picture at once; a picture that arrives later comes
		// through the callback.
		imageView.setImageBitmap(bitmap);
		return imageView;
	}

	public void notifyData(List<AdBean> adList) {
		mAdList = adList;
		notifyDataSetChanged();
	}

	/**
	 * Moves the gallery on by one ad every SCROLL_INTERVAL ms, posted on handler; a running timer
	 * is stopped first.
	 */
	public void setTimer(Handler handler) {
		// Stops any earlier task first, so two scroll tasks never run at once on one adapter.
		timerCancle();
		mHandler = handler;
		mScrollTask = new Runnable() {
			@Override
			public void run() {
				mGallery.setSelection(mGallery.getSelectedItemPosition() + 1);
				// Reposts itself, so the strip keeps moving until timerCancle removes it.
				mHandler.postDelayed(this, SCROLL_INTERVAL);
			}
		};
		mHandler.postDelayed(mScrollTask, SCROLL_INTERVAL);
	}

	public void timerCancle() {
		// With no timer set this only clears the fields.
		if (mHandler != null && mScrollTask != null) {
			mHandler.removeCallbacks(mScrollTask);
		}
		mHandler = null;
		mScrollTask = null;
	}
}
