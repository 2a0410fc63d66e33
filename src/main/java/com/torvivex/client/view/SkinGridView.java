/*
 * Shows the theme grid inside a given container and lets the user download and apply themes. A tap
 * on the first cell applies the built-in theme. A tap on another cell applies that theme if the
 * adapter reports it as downloaded, and otherwise starts a download through SkinService.
 * applyTheme unpacks a downloaded theme's zip on a worker thread, then posts message 259, which
 * switches the theme on the UI thread through mHandler; messages 257 and 258 show and hide a
 * progress dialog around that work.
 */
package com.torvivex.client.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvivex.client.activity1090.R;
import com.torvivex.client.adapter.SkinGridViewAdapter;
import com.torvivex.client.manager.FileManager;
import com.torvivex.client.service.SkinService;
import com.torvivex.client.util.FileUtil;

import java.io.File;

public class SkinGridView extends BaseView {

	private GridView gridView;
	private SkinGridViewAdapter adapter = null;
	private int clickPosition = -1;

	/**
	 * Cell images in grid order; each index matches the name at the same index in mThemeNames.
	 */
	private int skins[] = { R.drawable.theme_yellow, R.drawable.theme_black, R.drawable.theme_blue,
			R.drawable.theme_green, };

	/**
	 * Index 0, "yellow", is the built-in theme; the other names are used for downloads and zip
	 * file names.
	 */
	private String mThemeNames[] = { "yellow", "black", "blue", "green" };

	/**
	 * Container whose background switchTheme repaints; it must be set before switchTheme first
	 * runs.
	 */
	private View mParent = null;

	/**
	 * The title-bar views are looked up on mActivity rather than in the inflated grid, so the
	 * activity's layout must already contain them.
	 */
	public void initView(Context context, LinearLayout mainView, View parent) {
		super.initView(context);

		View gridViewLayout = LayoutInflater.from(context).inflate(R.layout.skin_gridview, null);
		mainView.addView(gridViewLayout);

		gridView = (GridView) gridViewLayout.findViewById(R.id.skin_grid);
		mParent = parent;

		titleBar = mActivity.findViewById(R.id.title_bar);
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		ImageView mainBtnLeft = (ImageView) mActivity.findViewById(R.id.main_btn_left);
		mainBtnLeft.setVisibility(View.GONE);
		TextView titleImage = (TextView) mActivity.findViewById(R.id.title_image);
		titleImage.setVisibility(View.GONE);
		title = (TextView) mActivity.findViewById(R.id.title_text);
		title.setText(R.string.theme_choice);
		leftBtn.setImageResource(R.drawable.back);
		leftBtn.setBackgroundResource(R.drawable.titlebar_backbut_selector);
		leftBtn.setOnClickListener(this);

		adapter = new SkinGridViewAdapter(context, skins, mThemeNames, mThemeResMgr.getThemeLoader().getThemeName());
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new GridViewListener());

		mThemeResMgr.getThemeLoader().addThemeSwitchListener(this);

		// Runs last because switchTheme uses titleBar, leftBtn and mParent, which are set above.
		switchTheme();
	}

	public void downloadTheme(String themeName) {
		SkinService skinService = new SkinService(mContext);
		skinService.loadPic(mHandler, themeName);
	}

	@Override
	public void switchTheme() {
		super.switchTheme();
		int titlebarColor = mThemeResMgr.getColor(mContext, "titlebar_back");
		titleBar.setBackgroundColor(titlebarColor);
		leftBtn.setBackgroundDrawable(mThemeResMgr.getDrawable(mContext, "barbut_selector"));
		mParent.setBackgroundDrawable(mThemeResMgr.getDrawable(mContext, "bg"));
	}

	/**
	 * Type 1 unpacks a downloaded theme from storage first; type 0 skips unpacking and is used for
	 * the built-in theme.
	 */
	public void applyTheme(final int type, final String themeName) {
		String curTheme = mThemeResMgr.getThemeLoader().getThemeName();
		// Does nothing when the theme is already active, and a null current name counts as yellow:
		// with current null, "yellow" gives no switch but "blue" does.
		if (!themeName.equals(curTheme) && (!themeName.equals("yellow") || curTheme != null)) {
			mHandler.sendEmptyMessage(257);
		} else {
			Toast.makeText(mContext, "不需要切换主题", Toast.LENGTH_SHORT).show();
			return;
		}

		Thread switchThemeThread = new Thread() {
			public void run() {

				try {
					sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (type == 1) {
					// The zip is read from the theme folder that FileManager.getTorvivexSDDirPath
					// returns, as themeName plus ".zip", and unpacked into the app's files dir
					// under theme.
					String themePath = FileManager.getTorvivexSDDirPath("/theme");
					String sourcePath = themePath + File.separator + themeName + ".zip";

					FileManager.getTorvivexDataDirPath("/theme");

					String destPath = mContext.getFilesDir().getAbsolutePath() + "/theme";
					String oldPath = destPath + File.separator + themeName;
					// Deletes any earlier copy of this theme first, so the unpacked files replace
					// it as a whole.
					FileUtil.deleteFolder(oldPath);
					boolean result = FileUtil.unZipFile(sourcePath, destPath);

					if (!result) {
						// 258 closes the progress dialog here, because message 259 will not be
						// sent.
						mHandler.sendEmptyMessage(258);
						// Toasts must be shown from the UI thread
						mHandler.post(new Runnable() {
							public void run() {
								Toast.makeText(mContext, "使用主题失败", Toast.LENGTH_SHORT).show();
							}
						});
						return;
					}
				}

				// The switch itself runs on the UI thread: arg1 carries the type and obj the theme
				// name.
				Message msg = mHandler.obtainMessage();
				msg.what = 259;
				msg.obj = themeName;
				msg.arg1 = type;
				msg.sendToTarget();
			};
		};

		switchThemeThread.start();

	}

	/**
	 * Codes: 257 and 258 show and hide the progress dialog, 259 applies a theme, 4 and 6 end a
	 * download with success or failure, and 5 reports no network.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 258:
				dismissDialog();
				break;
			case 257:
				showDialog();
				break;
			case 5:
				showToastLong(R.string.no_net);
				break;
			case 4:// 下载成功
			{
				String theme = (String) msg.obj;
				// Clears the cell's downloading mark; the download does not apply the theme, so a
				// second tap does.
				adapter.removeDLItem(theme);
				Toast.makeText(mContext, "主题下载成功", Toast.LENGTH_SHORT).show();
			}
				break;
			case 6:// 下载失败
			{
				String theme = (String) msg.obj;
				adapter.removeDLItem(theme);
			}
				break;
			case 259:
				String apply = (String) msg.obj;
				int type = msg.arg1;
				// Switches the theme, moves the adapter's current mark, and then closes the dialog
				// that 257 opened.
				mThemeResMgr.getThemeLoader().switchTheme(mActivity, type, apply);
				adapter.switchTheme(apply);
				mHandler.sendEmptyMessage(258);
				break;
			}
		}

	};

	/**
	 * GridView响应事件
	 */
	class GridViewListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position 0 is the built-in theme, applied with type 0 and the package name as its
			// theme name.
			if (position != 0) {
				String fileName = mThemeNames[position];
				if (adapter.hasDownloaded(fileName)) {
					// The check mark moves in case 259, once the theme has been applied.
					applyTheme(1, fileName);
					return;
				}
				// Marks the cell as downloading before the request; message 4 or 6 clears the
				// mark.
				adapter.addDownloadItem(fileName);
				downloadTheme(fileName);
			} else {
				applyTheme(0, mContext.getPackageName());
				// Marks yellow as current right away, even when applyTheme finds nothing to
				// switch.
				adapter.switchTheme("yellow");
			}
		}
	}

	/**
	 * Holds the dialog from the latest 257 so dismissDialog can close it; it is null before the
	 * first one.
	 */
	ProgressDialog mSwitchThemeDialog = null;

	private void showDialog() {
		mSwitchThemeDialog = ProgressDialog.show(mActivity, "", "努力切换主题中...");
		mSwitchThemeDialog.show();
	}

	private void dismissDialog() {
		if (mSwitchThemeDialog != null) {
			mSwitchThemeDialog.dismiss();
		}
	}
}
