/*
 * Builds the settings screen. It inflates the set_up layout, reshapes the shared title bar to show
 * a title and a back button, and wires up the rows, check boxes, seek bar and text links. setView
 * loads saved values into the image and auto-update check boxes and into the word-size seek bar.
 * onCheckedChanged writes each toggle back as "true" or "false" under the same keys through
 * CommonUtil. Other taps clear the cache through SetUpService, with progress shown via
 * clearHandler, open the guide or about screens, or open a confirm popup whose OK button exits.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvivex.client.activity1090.AboutActivity;
import com.torvivex.client.activity1090.R;
import com.torvivex.client.activity1090.ShowGuideActivity;
import com.torvivex.client.listener.MySeekBarChangeListerner;
import com.torvivex.client.manager.ThemeResManager;
import com.torvivex.client.service.SetUpService;
import com.torvivex.client.util.CommonUtil;

public class SetUpView extends BaseView implements CompoundButton.OnCheckedChangeListener{
	private Button quitProgress;
	private CheckBox img_on_off,update_on_off;
	private SeekBar setWordSize;
	private TextView clear_cache,new_guide,about_us;
	
	/**
	 * Shows a progress dialog with the clearing text on message 1. Messages 2 and 3 both dismiss
	 * it.
	 */
	private Handler clearHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showProgress();
				pd.setMessage(mContext.getString(R.string.clearing));
				break;
			case 2:
				dismissProgress();
				break;
			case 3:
				dismissProgress();
				break;
			}
		}
	};
	
	public void initView(Context context,LinearLayout mainView) {
		super.initView(context);
		mainView.removeAllViews();
		View setUpLayout = LayoutInflater.from(context).inflate(R.layout.set_up, null);
		mainView.addView(setUpLayout);
		
		// These two rows are clickable as a whole. onClick flips the matching check box, so
		// tapping anywhere on the row acts as the switch.
		RelativeLayout showPicture = (RelativeLayout)setUpLayout.findViewById(R.id.show_picture);
		setWordSize = (SeekBar)setUpLayout.findViewById(R.id.set_word_size);
		RelativeLayout autoFresh = (RelativeLayout)setUpLayout.findViewById(R.id.auto_fresh);
		showPicture.setOnClickListener(this);
		autoFresh.setOnClickListener(this);
		
		// Hides title-bar parts used by other screens, since the title bar belongs to the activity
		// and stays in place between views.
		ImageView mainBtnLeft = (ImageView)mActivity.findViewById(R.id.main_btn_left);
		mainBtnLeft.setVisibility(View.GONE);
		TextView barMsgCount = (TextView)mActivity.findViewById(R.id.bar_msg_count);
		barMsgCount.setVisibility(View.GONE);
		TextView titleImage = (TextView)mActivity.findViewById(R.id.title_image);
		titleImage.setVisibility(View.GONE);
		
		titleBar = mActivity.findViewById(R.id.title_bar);
		title_edit = (EditText)mActivity.findViewById(R.id.title_edit);
		title_edit.setVisibility(View.GONE);

		leftBtn = (ImageView)mActivity.findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		leftBtn.setImageResource(R.drawable.back);
		leftBtn.setBackgroundResource(R.drawable.titlebar_backbut_selector);
		
		title = (TextView)mActivity.findViewById(R.id.title_text);
		title.setVisibility(View.VISIBLE);
		title.setText(mContext.getResources().getString(R.string.menu_5));
		
		rightBtn = (ImageView)mActivity.findViewById(R.id.btn_right);
		rightBtn.setVisibility(View.GONE);
		
		quitProgress = (Button)mActivity.findViewById(R.id.quit_progress);
		quitProgress.setOnClickListener(this);
		
		// The checked-change listeners are set before setView calls initSetUpInfo. A restored
		// value that changes a check box's state therefore passes through onCheckedChanged and is
		// saved back unchanged.
		img_on_off = (CheckBox)mActivity.findViewById(R.id.img_on_off);
		update_on_off = (CheckBox)mActivity.findViewById(R.id.update_on_off);
		img_on_off.setOnCheckedChangeListener(this);
		update_on_off.setOnCheckedChangeListener(this);
		
		clear_cache = (TextView)mActivity.findViewById(R.id.clear_cache);
		new_guide = (TextView)mActivity.findViewById(R.id.new_guide);
		about_us = (TextView)mActivity.findViewById(R.id.about_us);
		leftBtn.setOnClickListener(this);
		clear_cache.setOnClickListener(this);
		new_guide.setOnClickListener(this);
		about_us.setOnClickListener(this);
		
		setWordSize.setOnSeekBarChangeListener(new MySeekBarChangeListerner(mContext));
		
		//注册主题切换监听器
		ThemeResManager.getInstance(mContext).getThemeLoader().addThemeSwitchListener(this);
		// quitProgress must already be assigned at this point, because the overridden switchTheme
		// sets its background.
		switchTheme();
	}

	@Override
	public void switchTheme() {
		super.switchTheme();
		// The quit button's background comes from the theme resource "set_quitprogress", so it is
		// refreshed on every theme switch.
		quitProgress.setBackgroundDrawable(mThemeResMgr.getDrawable(mContext,"set_quitprogress"));
		
	}

	public void setView() {
		initSetUpInfo();
	}
	
	@Override
	public void onClick(View v) {
		// The base class's click handling runs first; the cases below add to it.
		super.onClick(v);
	switch (v.getId()) {
	// Handles the popup from openConfirmDialog: tapping its background or cancel only dismisses
	// it.
	case R.id.dialog_layout:
		popDialog.dismiss();
		break;
	case R.id.dialog_button_ok:
		// OK calls CommonUtil.exitOS, finishes the activity if one is set, and then dismisses the
		// popup.
		CommonUtil.exitOS(mContext);
		if(mActivity!=null)
			mActivity.finish();
		popDialog.dismiss();
		break;
	case R.id.dialog_button_cancle:
		popDialog.dismiss();
		break;
	case R.id.show_picture:
		// Flipping the check box fires onCheckedChanged, which saves the new value.
		img_on_off.setChecked(!img_on_off.isChecked());
		break;
	case R.id.auto_fresh:
		update_on_off.setChecked(!update_on_off.isChecked());
		break;
	case R.id.clear_cache:
		// A new service is created on each tap, and it reports progress through clearHandler.
		SetUpService setUpService = new SetUpService(mContext);
		setUpService.clearCache(clearHandler);
		break;
	case R.id.new_guide:
		Intent showGuide = new Intent(mActivity,ShowGuideActivity.class);
		mActivity.startActivity(showGuide);
		onGoTransition();
		break;
	case R.id.about_us:
		Intent aboutUs = new Intent(mActivity,AboutActivity.class);
		mActivity.startActivity(aboutUs);
		onGoTransition();
		break;
	case R.id.quit_progress:
		openConfirmDialog(R.string.is_exit);
		break;
			}
	}

	private void initSetUpInfo(){
		// Stored values other than "true" or "false", including no stored value, leave the check
		// box as the layout set it.
		String onOrOff = CommonUtil.getSetUpInfo(mContext, "img_on_off");
		if("true".equals(onOrOff)){
			img_on_off.setChecked(true);
		}else if("false".equals(onOrOff)){
			img_on_off.setChecked(false);
		}
		onOrOff = CommonUtil.getSetUpInfo(mContext, "update_on_off");
		if("true".equals(onOrOff)){
			update_on_off.setChecked(true);
		}else if("false".equals(onOrOff)){
			update_on_off.setChecked(false);
		}
		
		// Maps the stored size code to a seek bar position: "h" gives 94, "l" gives 6, and any
		// other value, including none, gives 50.
		String textSize = CommonUtil.getDetailTxContentSize(mContext);
		if("h".equals(textSize)){
			setWordSize.setProgress(94);
		}else if("l".equals(textSize)){
			setWordSize.setProgress(6);
		}else{
			setWordSize.setProgress(50);
		}
	}

	/**
	 * 图片开关和自动更新开关状态变化时保存设置
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Persists each toggle as the string "true" or "false", the same form initSetUpInfo reads
		// back.
		switch (buttonView.getId()) {
		case R.id.img_on_off:
			if(isChecked){
				CommonUtil.saveSetUpInfo(mContext, "img_on_off", "true");
			}else{
				CommonUtil.saveSetUpInfo(mContext, "img_on_off", "false");
			}
			break;
		case R.id.update_on_off:
			if(isChecked){
				CommonUtil.saveSetUpInfo(mContext, "update_on_off", "true");
			}else{
				CommonUtil.saveSetUpInfo(mContext, "update_on_off", "false");
			}
		}
	}
	
	public void myGc() {
		System.gc();
	}
	
	/**
	 * Builds a full-screen, focusable two-button popup with fixed OK and cancel labels, a fixed
	 * title and content from the given string id. Its background layout and both buttons send taps
	 * to this view's onClick, which uses the popDialog field to dismiss it.
	 */
	private void openConfirmDialog(int id)
	{
		View view = LayoutInflater.from(mContext).inflate(R.layout.btn2_dialog_layout, null);
		
		LinearLayout dialogTip = (LinearLayout)view.findViewById(R.id.dialog_layout);
		dialogTip.setOnClickListener(this);
		
		TextView ok = (TextView)view.findViewById(R.id.dialog_button_ok);
		ok.setText(R.string.ok);
		TextView quit = (TextView)view.findViewById(R.id.dialog_button_cancle);
		quit.setText(R.string.cancle);
		TextView describe = (TextView)view.findViewById(R.id.dialog_content);
		//设置对话框标题
		TextView title_tv = (TextView)view.findViewById(R.id.dialog_title); 
		title_tv.setText(R.string.hint_dialog_title);
		describe.setText(id);
		
		//创建弹出窗口
		popDialog = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		// A background drawable is set so the popup responds to outside touches and the back key.
		popDialog.setBackgroundDrawable(new BitmapDrawable()); //新建空白背影
		popDialog.showAtLocation((View) mActivity.findViewById(R.id.title_bar), Gravity.CENTER_HORIZONTAL, 0, 0);
		popDialog.update();

		// The buttons get their listeners after the popup is shown. Tapping them before that point
		// does nothing.
		ok.setOnClickListener(this);
		quit.setOnClickListener(this);
	}

}
