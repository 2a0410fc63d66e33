/*
 * Feeds a ViewPager with one page per PostDetailTypeBean, each page showing the picture at the
 * bean's getMsg() URL as loaded by the shared ImageLoader. Each page's image, spinner and progress
 * views are tagged with that URL, plus a "spinner" or "progress" suffix. The loading callbacks
 * find these views again through mViewPager by tag instead of holding on to them, so a page
 * removed before its picture arrives is simply not found and is left alone.
 */
package com.torvivex.client.image.browse;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity1090.R;
import com.torvivex.client.bean.PostDetailTypeBean;
import com.torvivex.client.image.display.BitmapDisplayer;
import com.torvivex.client.image.display.FadeInBitmapDisplayer;
import com.torvivex.client.listener.SimpleImageLoadingListener;

import java.util.List;

public class ImagePagerAdapter extends PagerAdapter{
	
	private LayoutInflater mInflater;
	
	private Context mContext;
	
	private List<PostDetailTypeBean> mData;

	private BitmapDisplayer displayer = new FadeInBitmapDisplayer(500);
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	private ViewPager mViewPager;
	
	public ImagePagerAdapter( Context context ,List<PostDetailTypeBean> data ,ViewPager viewPager ){
		mContext = context;
		mData = data;
		mInflater = LayoutInflater.from( mContext );
		mViewPager = viewPager;
		// Each new adapter passes its Context to the shared loader again.
		imageLoader.initImageLoader(mContext);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page layout itself as the key object, so the view and the
		// key must be the same object.
		return view.equals(object);
	}
	
	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}
	
	/**
	 * Returns the same count as getCount.
	 */
	public int getDataSize(){
		return mData.size();
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		View imageLayout = mInflater.inflate(R.layout.item_pager_image, container, false);
		final PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
		final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
		final TextView progress = (TextView)imageLayout.findViewById(R.id.progress);
		
		final PostDetailTypeBean dataBean = mData.get(position);
		
		imageView.setImageResource(R.drawable.nopic);
		
		// These tags are the only link from the async callbacks back to this page's views.
		imageView.setTag(dataBean.getMsg());
		spinner.setTag(dataBean.getMsg() + "spinner");
		progress.setTag(dataBean.getMsg() + "progress");
		
		// The page is attached before displayImage runs, because a cache hit calls the listener
		// synchronously and findViewWithTag finds only views already in the pager.
		try{
			((ViewPager) container).addView(imageLayout, 0);
		}catch( Exception ex ){
			ex.printStackTrace();
		}
		
		imageLoader.displayImage( dataBean.getMsg() , new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String uri) {
				// Looked up by tag because the listener may run after this page has been
				// destroyed, in which case the lookup returns null.
				ProgressBar pb = (ProgressBar)mViewPager.findViewWithTag(uri + "spinner");
				if( pb != null ){
					pb.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onLoadingFailed(String uri, FailReason failReason) {
				ProgressBar pb = (ProgressBar)mViewPager.findViewWithTag(uri + "spinner");
				if( pb != null ){
					pb.setVisibility(View.GONE);
				}
				PhotoView iv = (PhotoView)mViewPager.findViewWithTag(uri);
				if( iv != null ){
					displayer.display(R.drawable.load_pic_fail, iv);
				}
			}
			
			@Override
			public void onLoadingSize(String uri, long total, long size) {
				TextView progress = (TextView)mViewPager.findViewWithTag(uri + "progress");
				if( progress != null ){
					// size here carries the whole-number percent that ImageLoader computes, not a
					// byte count, hence the "%" suffix.
					progress.setText( size + "%" );
					progress.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onLoadingComplete(String uri, Bitmap loadedImage) {
				
				PhotoView iv = (PhotoView)mViewPager.findViewWithTag(uri);
				ProgressBar pb = (ProgressBar)mViewPager.findViewWithTag(uri + "spinner");
				TextView progress = (TextView)mViewPager.findViewWithTag(uri + "progress");
				
				// A null or recycled bitmap gets the same failure picture as onLoadingFailed. If
				// the image view is no longer in the pager, nothing changes.
				if( iv != null && loadedImage != null && !loadedImage.isRecycled() ){
					if( pb != null ){
						pb.setVisibility(View.GONE);
					}
					if(progress != null){
						progress.setVisibility(View.GONE);
					}
					displayer.display(loadedImage, iv);
				}else if( iv != null && (loadedImage == null || loadedImage.isRecycled()) ){
					if( pb != null ){
						pb.setVisibility(View.GONE);
					}
					if(progress != null){
						progress.setVisibility(View.GONE);
					}
					displayer.display(R.drawable.load_pic_fail, iv);
				}
			}
		} );
		
		return imageLayout;
	}

	/**
	 * Removes the layout that instantiateItem returned as the key object.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
	
}
