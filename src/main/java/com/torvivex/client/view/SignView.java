/*
 * Drives the sign-in screen. initView builds the layout and wires the clicks, getInfo asks
 * SignService for the page data, and mHandler stores what comes back in shared fields:
 * signPostBean, qdxqList, qdxq, plugClass, postUrl, signFlag and hasPlug. A tap on send reads
 * those fields and posts either the full form through postSignInfo or, for the "ljdaka" plugin,
 * only the URL through postLJSignInfo. postHandler handles the reply and, on success, calls
 * getInfo again to reload the page. The mood grid and the fast-reply popup each write a value that
 * the next post reads: qdxq and the text box.
 */
package com.torvivex.client.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity1090.R;
import com.torvivex.client.adapter.SignGridViewAdapter;
import com.torvivex.client.bean.SignFastReplylistBean;
import com.torvivex.client.bean.SignPostParamBean;
import com.torvivex.client.bean.SignQdxqlistBean;
import com.torvivex.client.service.SignService;
import com.torvivex.client.util.CommonUtil;

import java.util.List;

public class SignView extends BaseView {
	/**
	 * Mood options from the latest message 4; GridViewListener indexes it by grid position to set
	 * qdxq.
	 */
	private List<SignQdxqlistBean> qdxqList;
	private GridView gridView;
	private SignGridViewAdapter adapter = null;
	/**
	 * Kept in a field so the list's item click can dismiss the popup that holds the list.
	 */
	private PopupWindow signPatternPopwin = null;
	/**
	 * Set by mHandler message 4 and null until then, which the send branch of onClick treats as
	 * still loading.
	 */
	private SignPostParamBean signPostBean;
	/**
	 * Set once mHandler gets message 9; after that, a tap on send only shows the signed toast.
	 */
	private boolean signFlag = false;// 是否签到
	/**
	 * Cleared only by message 6, so send is allowed until the plugin check answers otherwise.
	 */
	private boolean hasPlug = true; // 是否有签到插件
	private LinearLayout signLayout;
	private TextView signInfo;
	private TextView signTip;
	private EditText todaySay;
	/**
	 * Filled by message 17 for the "ljdaka" plugin, and overwritten from signPostBean just before
	 * a form post.
	 */
	private String postUrl;
	/**
	 * Value of the chosen mood; reset to the first option on each message 4 and changed by grid
	 * taps.
	 */
	private String qdxq;
	/**
	 * Plugin name from message 16; "ljdaka" switches send to the URL-only post.
	 */
	private String plugClass;
	/**
	 * Grid position of the mood whose marker is shown; GridViewListener hides the marker tagged
	 * with this number before showing the new one.
	 */
	private int selectFaceId = 0;

	/**
	 * Must run before any handler message arrives, because both handlers write to the views looked
	 * up here.
	 */
	public void initView(Context context) {
		super.initView(context);
		mActivity.setContentView(R.layout.sign_activity);
		gridView = (GridView) mActivity.findViewById(R.id.sign_grid);
		titleBar = mActivity.findViewById(R.id.title_bar);
		leftBtn = (ImageView) mActivity.findViewById(R.id.btn_left);
		leftBtn.setVisibility(View.VISIBLE);
		ImageView mainBtnLeft = (ImageView) mActivity.findViewById(R.id.main_btn_left);
		mainBtnLeft.setVisibility(View.GONE);
		TextView titleImage = (TextView) mActivity.findViewById(R.id.title_image);
		titleImage.setVisibility(View.GONE);
		title = (TextView) mActivity.findViewById(R.id.title_text);
		title.setText(R.string.sign_page);
		leftBtn.setImageResource(R.drawable.back);
		leftBtn.setBackgroundResource(R.drawable.barbut_selector);
		leftBtn.setOnClickListener(this);

		signLayout = (LinearLayout) mActivity.findViewById(R.id.sign_layout);

		TextView signBtn = (TextView) mActivity.findViewById(R.id.send);
		signBtn.setText(R.string.sign);
		signBtn.setTextColor(Color.parseColor("#ffffff"));
		signBtn.setBackgroundResource(R.drawable.finish_button_selector);
		signBtn.setOnClickListener(this);
		todaySay = (EditText) mActivity.findViewById(R.id.today_say_word);
		todaySay.setOnClickListener(this);
		signInfo = (TextView) mActivity.findViewById(R.id.sign_info);

		ImageView sayMore = (ImageView) mActivity.findViewById(R.id.today_say_word_more);
		sayMore.setOnClickListener(this);
		signTip = (TextView) mActivity.findViewById(R.id.sign_flag);

		// The loading and login-hint views go into fields inherited from BaseView, which
		// showLoadingView, dismissLoadingView and the handlers use.
		load_layout = (LinearLayout) mActivity.findViewById(R.id.load_layout);
		load_pb = (ProgressBar) mActivity.findViewById(R.id.load_pb);
		load_tv = (TextView) mActivity.findViewById(R.id.load_tv);
		load_layout.setOnClickListener(this);
		login_hint = (TextView) mActivity.findViewById(R.id.login_hint);
		// Underlines the login hint so it looks like a link; its click goes to goLogin with
		// request code 506.
		login_hint.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		login_hint.setOnClickListener(this);

		// Registers for later theme changes, then applies the current theme once.
		mThemeResMgr.getThemeLoader().addThemeSwitchListener(this);
		switchTheme();
	}

	@Override
	public void onClick(View v) {
		// Passes every click to BaseView first; the cases below handle this screen's own ids.
		super.onClick(v);
		switch (v.getId()) {
		// This is the OK button of the hint dialog that message 6 opens, so closing it leaves the
		// screen.
		case R.id.btn1_dialog_button_ok:
			onBackPressed();
			break;
		case R.id.login_hint:
			// 506 is the request code onViewResult waits for before reloading after login.
			goLogin(506);
			break;
		case R.id.today_say_word_more:

			// Fast replies arrive with the form data, so a tap before message 4 does nothing.
			if (signPostBean != null) {
				int frSize = signPostBean.getFastReply().size();
				if (frSize > 0)
					openSignPatternPopwin(signPostBean.getFastReply());
				else
					showToastShort(R.string.no_fastsign_set_yet);
			}
			break;
		case R.id.send:
			// The checks run in order: no plugin, already signed, data not loaded, then the
			// plugin-specific post.
			if (!hasPlug) {
				showToastShort(R.string.no_sign_function_yet);
				return;
			}
			if (signFlag) {
				showToastShort(R.string.signed);
				return;
			}
			// Posting needs either the form bean from message 4 or, for "ljdaka", a URL from
			// message 17. Without them, the data has not arrived yet.
			if (signPostBean == null && (postUrl == null || "".equals(postUrl) || !"ljdaka".equals(plugClass))) {
				showToastShort(R.string.sign_msg_loading);
				return;
			}
			if ("ljdaka".equals(plugClass)) {
				postLJSignInfo(postUrl);
				return;
			}
			// From here on, signPostBean is non-null, because the check above lets only the
			// "ljdaka" branch run with just postUrl set.
			postUrl = signPostBean.getPostUrl();
			String todaysay = todaySay.getEditableText().toString();
			// Needs at least three characters: "ok" is refused with a prompt, while "good" is
			// sent.
			if (todaysay == null || todaysay.length() < 3) {
				showToastShort(R.string.please_input_wrod);
				return;
			}
			// Mode and fast-reply id are fixed strings; only the text, the mood and the form
			// fields change from one post to the next.
			String qdmode = "1";
			String formhash = signPostBean.getFormhash();
			String fastreplyId = "0";
			String webcharset = signPostBean.getWebcharset();
			postSignInfo(postUrl, formhash, qdxq, qdmode, todaysay, fastreplyId, webcharset);
			break;
		default:
			break;
		}

	}

	/**
	 * Only a successful return from the login started with code 506 hides the hint and fetches the
	 * sign-in data again.
	 */
	public void onViewResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == 506) {
			login_hint.setVisibility(View.GONE);
			getInfo();
		}
	}

	/**
	 * Each call makes a new SignService, and its results come back as mHandler messages.
	 */
	public void getInfo() {
		SignService signService = new SignService(mContext);
		signService.getSignInfo(mHandler);
	}

	/**
	 * The reply goes to postHandler rather than mHandler, so the same message codes can mean
	 * different things for posts and for page loads.
	 */
	public void postSignInfo(String postUrl, String formhash, String qdxq, String qdmode, String todaysay,
			String fastreply, String webcharset) {
		SignService signService = new SignService(mContext);
		signService.postSignInfo(postHandler, postUrl, formhash, qdxq, qdmode, todaysay, fastreply, webcharset);
	}

	public void postLJSignInfo(String postUrl) {
		SignService signService = new SignService(mContext);
		signService.postLJSignInfo(postHandler, postUrl);
	}

	/**
	 * Page-data codes: 1 loading, 2 no data, 4 form data, 5 no network, 6 no plugin, 7 login
	 * needed, 8 status text, 9 already signed, 16 plugin name, 17 post URL.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showLoadingView();
				break;
			case 2: {
				dismissLoadingView();
				showToastLong(R.string.no_data_yet);
			}
				break;
			case 4: {
				dismissLoadingView();
				signLayout.setVisibility(View.VISIBLE);
				// Replaces the form bean; every later send reads its form hash, charset and URL.
				signPostBean = (SignPostParamBean) msg.obj;
				qdxqList = signPostBean.getQdxq();
				// Resets the chosen mood to the first option on every load.
				qdxq = qdxqList.get(0).getValue();
				adapter = new SignGridViewAdapter(mContext, qdxqList, gridView);
				gridView.setAdapter(adapter);
				gridView.setOnItemClickListener(new GridViewListener());
				// Prefills the text box with the first fast reply when one exists.
				if (signPostBean.getFastReply().size() > 0)
					todaySay.setText(signPostBean.getFastReply().get(0).getFastreplyName());
			}
				break;
			case 5: {
				dismissLoadingView();
				showToastLong(R.string.no_net);
			}
				break;
			case 6: {
				dismissLoadingView();
				// From now on, a tap on send only shows the no-plugin toast.
				hasPlug = false;
				openHintDialog(R.string.no_sign_function_yet);
			}
				break;
			case 7: {
				dismissLoadingView();
				login_hint.setVisibility(View.VISIBLE);
			}
				break;
			case 8: {
				String signstr = (String) msg.obj;
				signInfo.setText(signstr);
			}
				break;
			case 9: {// 已签到
				dismissLoadingView();
				// Stores the current time under the logged-in user's uid, the same write
				// postHandler makes after a successful post.
				String time = String.valueOf(System.currentTimeMillis());
				CommonUtil.saveSetUpInfo(mContext, CommonUtil.getLoginInfo(mContext).getUid(), time);
				// Marks the screen as signed and swaps the form for the signed notice.
				signFlag = true;
				signTip.setVisibility(View.VISIBLE);
				signLayout.setVisibility(View.GONE);
			}
				break;
			case 16:
				plugClass = (String) msg.obj;
				// Only these two plugin names change the form's visibility; any other name leaves
				// it unchanged.
				if ("dsu_paulsign".equals(plugClass))
					signLayout.setVisibility(View.VISIBLE);
				if ("ljdaka".equals(plugClass))// 无需选择表达
					signLayout.setVisibility(View.GONE);
				break;
			case 17:
				dismissLoadingView();
				// Read only when plugClass is "ljdaka"; a form post overwrites it.
				postUrl = (String) msg.obj;
				break;
			}
		}
	};

	/**
	 * Post-result codes: 1 loading, 2 empty data, 4 success, 5 no network, 6 failure with its
	 * message text in msg.obj.
	 */
	public Handler postHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showLoadingView();
				break;
			case 2: {
				dismissLoadingView();
				showToastLong(R.string.load_empty_data);
			}
				break;
			case 4: {
				showToastShort(R.string.sign_in_succces);
				String time = String.valueOf(System.currentTimeMillis());
				CommonUtil.saveSetUpInfo(mContext, CommonUtil.getLoginInfo(mContext).getUid(), time);
				// Reloads the page data so the screen can show its signed state.
				getInfo();
			}
				break;
			case 5: {
				dismissLoadingView();
				showToastLong(R.string.no_net);
			}
				break;
			case 6: {
				dismissLoadingView();
				String signFail = (String) msg.obj;
				showToastLong(signFail);
			}
				break;
			}
		}
	};

	/**
	 * Shows the fast replies in a popup as wide as the text box and just below it; picking one
	 * copies its name into the box and closes the popup.
	 */
	private void openSignPatternPopwin(final List<SignFastReplylistBean> fastReplylistBeans) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.sign_pattern_popwin, null);
		ListView signPatternList = (ListView) view.findViewById(R.id.sign_pattern_list);
		SignPatternListAdapter signPatternAdapter = new SignPatternListAdapter(fastReplylistBeans);
		signPatternList.setAdapter(signPatternAdapter);
		signPatternList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				signPatternPopwin.dismiss();
				todaySay.setText(fastReplylistBeans.get(position).getFastreplyName());

			}
		});

		int p_w = todaySay.getWidth();
		signPatternPopwin = new PopupWindow(view, p_w, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set so that touching outside the popup dismisses it.
		signPatternPopwin.setBackgroundDrawable(new BitmapDrawable());
		int location[] = new int[2];
		todaySay.getLocationInWindow(location);
		int x = location[0];
		int y = location[1];

		// TOP|LEFT makes x and y window coordinates, and y is the box's top plus its height: a box
		// with top 400 and height 60 puts the popup at 460.
		signPatternPopwin.showAtLocation((View) mActivity.findViewById(R.id.today_say_word), Gravity.TOP
				| Gravity.LEFT, x, todaySay.getHeight() + y);
		signPatternPopwin.update();
	}

	/**
	 * Full-screen popup with a title, the given message and one OK button; both the layout and OK
	 * route their clicks to onClick, which handles only the OK id.
	 */
	private void openHintDialog(int id) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.btn1_dialog_layout, null);
		LinearLayout dialogTip = (LinearLayout) view.findViewById(R.id.btn1_dialog_layout);
		dialogTip.setOnClickListener(this);

		TextView ok = (TextView) view.findViewById(R.id.btn1_dialog_button_ok);
		ok.setText(R.string.ok);
		TextView describe = (TextView) view.findViewById(R.id.btn1_dialog_content);
		TextView title = (TextView) view.findViewById(R.id.btn1_dialog_title);
		title.setText(R.string.hint_dialog_title);
		describe.setText(id);
		popDialog = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popDialog.setBackgroundDrawable(new BitmapDrawable());
		popDialog.showAtLocation((View) mActivity.findViewById(R.id.title_bar), Gravity.CENTER_HORIZONTAL, 0, 0);
		popDialog.update();
		ok.setOnClickListener(this);
	}

	/**
	 * GridView响应事件
	 */
	class GridViewListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// Markers are found by a tag equal to their grid position; the old one is hidden
			// before the tapped one is shown.
			ImageView imageI = (ImageView) parent.findViewWithTag(selectFaceId);
			imageI.setVisibility(View.GONE);
			qdxq = qdxqList.get(position).getValue();
			imageI = (ImageView) parent.findViewWithTag(position);
			imageI.setVisibility(View.VISIBLE);
			selectFaceId = position;
		}
	}

	/**
	 * Lists the fast-reply names in the popup; a null list shows as empty.
	 */
	private class SignPatternListAdapter extends BaseAdapter {
		private List<SignFastReplylistBean> fastReplylistBeans;

		public SignPatternListAdapter(List<SignFastReplylistBean> fastReplylistBeans) {
			this.fastReplylistBeans = fastReplylistBeans;
		}

		@Override
		public int getCount() {
			return fastReplylistBeans != null ? fastReplylistBeans.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return fastReplylistBeans != null ? fastReplylistBeans.get(position) : new Object();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder;
			// Reuses a recycled row and its holder, so findViewById runs once per row view.
			if (convertView == null) {
				viewholder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.sign_pattern_item, null);
				viewholder.pattern = (TextView) convertView.findViewById(R.id.sign_pattern);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ViewHolder) convertView.getTag();
			}

			String question = fastReplylistBeans.get(position).getFastreplyName();
			viewholder.pattern.setText(question);
			return convertView;
		}

		public final class ViewHolder {
			public TextView pattern;
		}
	}
}
