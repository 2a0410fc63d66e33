package com.torvivex.client.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.torvivex.client.activity1090.R;
import com.torvivex.client.adapter.StartFortuneAdapter;

/**
 * Fortune list screen: the back button, and the list of star signs that setView fills.
 */
public class StartFortuneView extends BaseView {

	private ListView startFortuneList;

	public void initView(Context context) {
		super.initView(context);
		mActivity.setContentView(R.layout.start_fortune_activity);
		leftBtn = (ImageView) mActivity.findViewById(R.id.start_fortune_btn_left);
		leftBtn.setBackgroundResource(R.drawable.barbut_selector);
		leftBtn.setOnClickListener(this);
		startFortuneList = (ListView) mActivity.findViewById(R.id.start_fortune_list);
	}

	/**
	 * Fills the list with the star signs. The startId argument is currently ignored.
	 */
	public void setView(int startId) {
		startFortuneList.setAdapter(new StartFortuneAdapter(mContext));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.start_fortune_btn_left:
			onBackPressed();
			break;
		default:
			break;
		}
	}
}
