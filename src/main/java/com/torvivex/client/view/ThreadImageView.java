/*
 * Draws a thread image scaled to a width tied to half the screen width, keeping the image's aspect
 * ratio. On every draw it looks up the bitmap for the view's tag in the shared soft-reference
 * cache of BasicAsyncImgLoader. If the entry is missing or its bitmap has been cleared, it uses a
 * placeholder decoded once in init. It then sets its own LinearLayout params to the scaled size
 * before drawing through the scaling matrix.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torvivex.client.activity1090.R;
import com.torvivex.client.image.loader.BasicAsyncImgLoader;
import com.torvivex.client.util.CommonUtil;

import java.lang.ref.SoftReference;

public class ThreadImageView extends ImageView {
	private int halfWidth;
	private Bitmap bitmap = null;
	private Matrix matrix = new Matrix();
	private int ratio = 1;
	private Paint paint = new Paint();
	private Bitmap dfBitmap = null;
	
	public ThreadImageView(Context context) {
		super(context);
		
		init(context);
	}
	
	public ThreadImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init(context);
	}
	
	public ThreadImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init(context);
	}
	
	private void init(Context c) {
		// The context must be an Activity, because it is cast for the screen metrics. halfWidth is
		// half the screen width in pixels.
		halfWidth = CommonUtil.getWidthPx((Activity)c) / 2;
		ratio = (int) (CommonUtil.getDensityRatio((Activity)c) + 0.5);
		dfBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.nopic);
	}
	
    @Override
    protected void onDraw(Canvas canvas) { 

		// The tag must be the String key that the loader used for this image's cache entry.
		String tag = (String) this.getTag();
		SoftReference<Bitmap> imgSoft = BasicAsyncImgLoader.softCache.get(tag);
		if(imgSoft == null)
			bitmap = dfBitmap;
		else {
			bitmap = imgSoft.get();
			if(bitmap == null)
				bitmap = dfBitmap;
		}
		
		int outWidth = bitmap.getWidth();
		int outHeight = bitmap.getHeight();
		int newWidth;
		
		// Images wider than halfWidth shrink to it, images from halfWidth/2 up to halfWidth grow
		// to it, and narrower ones are doubled. With halfWidth 360, a width of 500 gives 360, 200
		// gives 360, and 100 gives 200.
		if(outWidth > halfWidth)
			newWidth = halfWidth;
		else if(outWidth >= halfWidth/2 && outWidth <= halfWidth)
			newWidth = halfWidth;
		else
			newWidth = 2*outWidth;
		
		// Height follows the width ratio with integer truncation, so 100x50 becomes 200x100, and
		// 300x101 at width 360 becomes 121.
		int newHeight = newWidth * outHeight / outWidth;
		// 计算缩放比例
		float scaleWidth = (float) newWidth / outWidth;
		float scaleHeight = (float) newHeight / outHeight;
		// 取得想要缩放的matrix参数
        	matrix.reset();
        	matrix.postScale(scaleWidth, scaleHeight);
		setLayoutParams(newWidth, newHeight);
		canvas.drawBitmap(bitmap, matrix, null);
    } 
    
    public void setLayoutParams(int newWidth, int newHeight) {
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(newWidth, newHeight);
		super.setLayoutParams(params);
    }

}
