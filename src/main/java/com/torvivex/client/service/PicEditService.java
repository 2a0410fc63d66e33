/*
 * Runs bitmap work on background tasks and reports each result to the caller's Handler as a
 * Message. Decoding a file sends what 4 with the Bitmap. Rotating sends what 5 with the rotated
 * Bitmap and the angle in arg1, or 4098 if rotation throws. Copying writes the bitmap as a JPEG,
 * then sends either a thumbnail (what 8) or what 7, followed by 4098. One shared instance serves
 * every caller, and it holds no state, so the calls do not depend on each other.
 */
package com.torvivex.client.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.torvivex.client.activity1090.R;
import com.torvivex.client.task.AsyncTaskWithHandler;
import com.torvivex.client.task.AsyncTaskWithoutHandler;
import com.torvivex.client.task.UserTask;
import com.torvivex.client.util.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;

public class PicEditService {

	private static final PicEditService instance = new PicEditService();

	private PicEditService() {
	}

	public static PicEditService getInstance() {
		return instance;
	}

	public void createBitmap(final Context mContext,final Handler mHandler,final String picPath) {
		// Unlike the other two methods, this task is built with the Handler as well as the
		// Context.
		AsyncTaskWithHandler task = new AsyncTaskWithHandler(mContext,mHandler);
		task.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				Bitmap bmp = BitmapUtil.decodeFile(picPath);
				Message msg = mHandler.obtainMessage(4);
				msg.obj = bmp;
				mHandler.sendMessage(msg);
				return 0;
			}
		});
		task.execute(0);
	}

	public void rotateBitmap(final Context mContext,
			final Handler mHandler, final Bitmap bmp, final int rotate) {
		AsyncTaskWithoutHandler task = new AsyncTaskWithoutHandler(mContext);
		task.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				try {
					Bitmap rBmp = BitmapUtil.rotateBitmap(bmp, rotate);
					Message msg = mHandler
							.obtainMessage(5);
					msg.obj = rBmp;
					msg.arg1 = rotate;
					mHandler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(4098);
				} finally {
					System.gc();
				}
				return 0;
			}
		});
		task.execute(0);
	}

	public void copyBitmap(final Context mContext,
			final Handler mHandler, final String picPath, final Bitmap bmp, final boolean needThumb) {
		AsyncTaskWithoutHandler task = new AsyncTaskWithoutHandler(mContext);
		task.registerCallback(new UserTask.TaskCallback<Integer, Void, Integer>() {
			@Override
			public Integer call(UserTask<Integer, Void, Integer> task,
					Integer[] params) throws Exception {
				File file = new File(picPath);
				FileOutputStream output = null;
				try {
					output = new FileOutputStream(file);
					// Quality 80 on JPEG's 0–100 scale; opening the FileOutputStream replaces
					// whatever file already sits at picPath.
					bmp.compress(Bitmap.CompressFormat.JPEG, 80, output);
					if(needThumb) {
						// The thumbnail size is the add_pic_item_w dimension resource, in pixels.
						Bitmap thumb = BitmapUtil.createThumbByBitmap(bmp, mContext.getResources().getDimensionPixelSize(R.dimen.add_pic_item_w));
						Message thumb_msg = mHandler.obtainMessage(8);
						thumb_msg.obj = thumb;
						mHandler.sendMessage(thumb_msg);
					}else {
						mHandler.sendEmptyMessage(7);
					}
				} finally {
					if (output != null) {
						output.flush();
						output.close();
					}
					System.gc();
					// This is in the finally block, so the Handler gets 4098 after what 7 or 8 on
					// success, and also when opening or writing the file throws.
					mHandler.sendEmptyMessage(4098);
				}
				return 0;
			}
		});
		task.execute(0);
	}
}
