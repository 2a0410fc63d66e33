/*
 * Shows a user's profile page. initView binds the title bar, the profile fields, the loading panel
 * and the login hint to the activity's layout. setView then asks UserInfoService for the data at
 * the stored space URL. The service answers through the handler's message codes, which move the
 * page between loading, error, login-required and filled states. Tapping the login hint starts
 * login with request code 322, and a successful result for that code hides the hint and reloads.
 * Tapping the loading panel also reloads.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity1090.R;
import com.torvivex.client.bean.UserBean;
import com.torvivex.client.image.loader.ImageLoader;
import com.torvivex.client.manager.ThemeResManager;
import com.torvivex.client.service.UserInfoService;

public class UserInfoView extends BaseView {
	private ImageView user_pic;

	private TextView user_name;

	private TextView gf;

	private TextView subject;

	private TextView user_group;

	private TextView register_time;

	private TextView online_time;

	private TextView last_time;

	private TextView lately_issue;

	private TextView integral;

	private TextView prestige;

	private TextView good_reputation;

	private TextView contribution;

	private TextView money;

	private UserInfoService serviceInstance; // 业务逻辑处理类实例对象
	private String userSpaceUrl; // 个人空间链接地址

	/**
	 * Must run before setView. It stores userSpaceUrl and binds load_tv and login_hint, which the
	 * handler writes to.
	 */
	public void initView(Context c, String userSpaceUrl) {
		super.initView(c);
		mActivity.setContentView(R.layout.user_info);
		
		this.userSpaceUrl = userSpaceUrl;
		title = (TextView) mActivity.findViewById(R.id.title_text);
		ImageView mainBtnLeft = (ImageView) mActivity
				.findViewById(R.id.main_btn_left);
		mainBtnLeft.setVisibility(View.GONE);
		TextView barMsgCount = (TextView) mActivity
				.findViewById(R.id.bar_msg_count);
		barMsgCount.setVisibility(View.GONE);
		TextView titleImage = (TextView) mActivity.findViewById(R.id.title_image);
		titleImage.setVisibility(View.GONE);
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		leftBtn.setImageResource(R.drawable.back);
		leftBtn.setBackgroundResource(R.drawable.titlebar_backbut_selector);
		leftBtn.setVisibility(View.VISIBLE);

		user_pic = (ImageView) mActivity.findViewById(R.id.user_pic);
		user_name = (TextView) mActivity.findViewById(R.id.user_name);
		gf = (TextView) mActivity.findViewById(R.id.gf);
		subject = (TextView) mActivity.findViewById(R.id.subject);
		user_group = (TextView) mActivity.findViewById(R.id.user_group);
		register_time = (TextView) mActivity.findViewById(R.id.register_time);
		online_time = (TextView) mActivity.findViewById(R.id.online_time);
		last_time = (TextView) mActivity.findViewById(R.id.last_time);
		lately_issue = (TextView) mActivity.findViewById(R.id.lately_issue);
		integral = (TextView) mActivity.findViewById(R.id.integral);
		prestige = (TextView) mActivity.findViewById(R.id.prestige);
		good_reputation = (TextView) mActivity
				.findViewById(R.id.good_reputation);
		contribution = (TextView) mActivity.findViewById(R.id.contribution);
		money = (TextView) mActivity.findViewById(R.id.money);

		leftBtn.setOnClickListener(this);
		
		load_layout = (LinearLayout) mActivity.findViewById(R.id.load_layout);
		load_pb = (ProgressBar) mActivity.findViewById(R.id.load_pb);
		load_tv = (TextView) mActivity.findViewById(R.id.load_tv);
		load_layout.setOnClickListener(this);

		// 未登录提示
		login_hint = (TextView) mActivity.findViewById(R.id.login_hint);
		// setFlags replaces the whole flag set, so the hint is drawn with only the underline flag.
		login_hint.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		login_hint.setOnClickListener(this);
		// Stays hidden until the handler gets code 6, and is hidden again after a successful
		// login.
		login_hint.setVisibility(View.GONE);
		
		title.setText(R.string.user_info);
		
		titleBar = mActivity.findViewById(R.id.title_bar);
		// Registers for later theme changes, and switchTheme applies the current theme now so the
		// page opens already themed.
		ThemeResManager.getInstance(mContext).getThemeLoader()
				.addThemeSwitchListener(this);
		switchTheme();
	}

	/**
	 * Each call makes a new service and a new request. The retry tap and the post-login path both
	 * reuse it.
	 */
	public void setView() {
		serviceInstance = new UserInfoService();
		serviceInstance.getData(handler, mContext, userSpaceUrl);
	}

	/**
	 * Codes used: 1 shows loading; 4 carries a UserBean in obj; 2 is a plain failure; 6 and 7
	 * carry a String message for load_tv, and 6 also shows the login hint. Any other code is
	 * ignored. The no-argument Handler is bound to the looper of the thread that builds this view.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showLoadingView();
				break;
			case 4:
				// 获取用户个人信息成功
				dismissLoadingView();
				UserBean userData = (UserBean) msg.obj;
				setData(userData);
				break;
			case 2:
				// 获取用户个人信息失败
				loadingErrorView();
				break;
			case 6:
				// 未登录,显示未登录提示
				loadingErrorView();
				String hintMsg = (String) msg.obj;
				load_tv.setText(hintMsg);
				login_hint.setVisibility(View.VISIBLE);
				break;
			case 7:
				// 显示错误提示
				loadingErrorView();
				String netError = (String) msg.obj;
				load_tv.setText(netError);
				break;
			}
		}
	};

	/**
	 * Expects a non-null UserBean. Each value goes straight into its field with no formatting, and
	 * a new ImageLoader is made for the avatar on each call.
	 */
	public void setData(UserBean userData) {
		ImageLoader imgLoader = new ImageLoader(mActivity);
		imgLoader.loadImage(userData.getAvtUrl(), user_pic);

		user_name.setText(userData.getUserName()); // 用户名
		gf.setText(userData.getFriendNum()); // 好友数
		subject.setText(userData.getThreadNum()); // 主题数
		user_group.setText(userData.getGroupName()); // 当前用户组
		register_time.setText(userData.getRegisterTm()); // 注册时间
		online_time.setText(userData.getOnlineTm()); // 在线时间
		last_time.setText(userData.getLastVisitTm()); // 上次登录时间
		lately_issue.setText(userData.getLastPostTm()); // 最近发表时间
		integral.setText(userData.getIntegral()); // 积分
		prestige.setText(userData.getPrestige()); // 威望
		good_reputation.setText(userData.getHighPraise()); // 高称
		contribution.setText(userData.getDevote()); // 贡献
		money.setText(userData.getMoney()); // 资金

	}

	/**
	 * Only RESULT_OK for request 322, the code passed to goLogin below, does anything. Every other
	 * result is ignored.
	 */
	public void onViewResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case Activity.RESULT_OK: {
			// 登录响应码
			if (requestCode == 322) {
				// 登录成功,隐藏"未登录提示"标签,发送获取个人信息请求
				login_hint.setVisibility(View.GONE);
				setView();
			}
			break;
		}
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		// super.onClick runs first. The switch handles only the login hint and the load panel, so
		// other clicks, such as leftBtn, are left to it.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.login_hint:
			// 跳登录
			goLogin(322);
			break;
		case R.id.load_layout:
			// 重新加载
			setView();
			break;
		}
	}
}
