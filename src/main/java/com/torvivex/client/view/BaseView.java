package com.torvivex.client.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvivex.client.activity1090.LoginActivity;
import com.torvivex.client.activity1090.R;
import com.torvivex.client.manager.ThemeResManager;

/**
 * Base of the screen views: the title bar, loading area and dialog fields they share, toasts,
 * screen changes with the slide transition, and the themed title bar.
 */
public class BaseView implements View.OnClickListener, ThemeResManager.ThemeSwitchListener {
	/**
	 * Subclasses set these fields. switchTheme checks its fields for null, but the loading methods
	 * use load_* unchecked.
	 */
	protected Activity mActivity;
	protected Context mContext;
	protected ThemeResManager mThemeResMgr;

	protected View titleBar;
	protected TextView title;
	protected EditText title_edit;
	protected ImageView leftBtn;
	protected ImageView rightBtn;

	protected LinearLayout load_layout;
	protected ProgressBar load_pb;
	protected TextView load_tv;
	protected TextView login_hint;

	protected PopupWindow popDialog;
	protected ProgressDialog pd;

	/**
	 * The context must be the hosting activity.
	 */
	public void initView(Context context) {
		mContext = context;
		// A context that is not an Activity makes this cast throw.
		mActivity = (Activity) context;
		mThemeResMgr = ThemeResManager.getInstance(context);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Only the left button is handled here; subclasses that handle more should pass other ids
		// on to this method.
		case R.id.btn_left:
			onBackPressed();
			break;
		}
	}

	/**
	 * Applies the current theme to the title bar and its left button, when the view has set them.
	 */
	public void switchTheme() {
		if (titleBar != null) {
			titleBar.setBackgroundColor(mThemeResMgr.getColor(mContext, "titlebar_back"));
		}
		if (leftBtn != null) {
			leftBtn.setBackgroundDrawable(mThemeResMgr.getDrawable(mContext, "barbut_selector"));
		}
	}

	public void showLoadingView() {
		load_layout.setVisibility(View.VISIBLE);
		// Shows the spinner again after loadingErrorView hid it.
		load_pb.setVisibility(View.VISIBLE);
		load_tv.setText(R.string.loading_text);
	}

	public void dismissLoadingView() {
		load_layout.setVisibility(View.GONE);
	}

	/**
	 * Keeps the loading area shown with a retry text; the views retry when it is tapped.
	 */
	public void loadingErrorView() {
		load_layout.setVisibility(View.VISIBLE);
		load_pb.setVisibility(View.GONE);
		load_tv.setText(R.string.loading_fail_retry);
	}

	public void showToastShort(int resId) {
		Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToastLong(int resId) {
		Toast.makeText(mContext, resId, Toast.LENGTH_LONG).show();
	}

	public void showToastLong(String text) {
		Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
	}

	public void showProgress() {
		// pd holds only the latest dialog, so each showProgress needs its dismissProgress before
		// the next one.
		pd = ProgressDialog.show(mActivity, "", mContext.getString(R.string.loading_text));
	}

	public void dismissProgress() {
		if (pd != null) {
			// Does nothing before the first showProgress.
			pd.dismiss();
		}
	}

	public void onBackPressed() {
		mActivity.onBackPressed();
	}

	/**
	 * Opens the login screen; the hosting activity passes its result back to the view's
	 * onViewResult with this request code.
	 */
	public void goLogin(int requestCode) {
		Intent intent = new Intent(mActivity, LoginActivity.class);
		mActivity.startActivityForResult(intent, requestCode);
		// Has to follow startActivityForResult so the slide applies to that change.
		onGoTransition();
	}

	public void onGoTransition() {
		mActivity.overridePendingTransition(R.anim.activity_left_in, R.anim.activity_left_out);
	}

	/**
	 * Goes on to the screen cls and closes the current one.
	 */
	public void onStartActivity(Context context, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		context.startActivity(intent);
		onGoTransition();
		// Finishes after starting the next screen, so that screen replaces this one.
		mActivity.finish();
	}
}
