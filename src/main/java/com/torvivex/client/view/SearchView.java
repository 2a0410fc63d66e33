/*
 * Provides a search screen: the title bar's edit box takes the query, and the results fill a list
 * that supports pull-to-refresh and loading further pages. setView creates the SearchService and
 * requests search info, which handler stores in data. Every later search passes data and the
 * trimmed query back to the service. Results arrive on one of three handlers: handler for a fresh
 * search, refreshHandler for pull-to-refresh, and loadHandler for the next page. All three share
 * searchData and listAdapter.
 */
package com.torvivex.client.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity1090.R;
import com.torvivex.client.adapter.MyPostThreadListAdapter;
import com.torvivex.client.bean.PageInfo;
import com.torvivex.client.bean.PostsBean;
import com.torvivex.client.bean.SearchInfoDataBean;
import com.torvivex.client.bean.SearchResultBean;
import com.torvivex.client.manager.ThemeResManager;
import com.torvivex.client.service.SearchService;

import java.util.List;

public class SearchView extends BaseView {
	private CustomListView searchlistView;
	private MyPostThreadListAdapter listAdapter;
	private SearchInfoDataBean data = null;
	private SearchResultBean searchData = null;
	
	private SearchService serviceInstance;
	
	/**
	 * Receives the search-info request from setView and fresh searches from searchData(): 1 shows
	 * loading, 2 and 8 show the error view, 4 and 5 set or clear data, and 7 carries a
	 * SearchResultBean.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				showLoadingView();
				break;
			case 2:
				loadingErrorView();
				break;
			case 4:
				// Kept so every later searchData call can pass it back. After message 5, later
				// searches pass null instead.
				data = (SearchInfoDataBean)msg.obj;
				break;
			case 5:
				data = null;
				break;
			case 7:
				searchData = (SearchResultBean)msg.obj;
				// A null or empty forum list is re-sent as message 8, so it shows the same error
				// view as a failed request. A new adapter replaces any previous one, which
				// discards pages loaded for an earlier query.
				List<PostsBean> listData = searchData.getData().getForumlist();
				if(listData!=null && listData.size() > 0){
					dismissLoadingView();
					listAdapter = new MyPostThreadListAdapter(mContext, listData);
					searchlistView.setAdapter(listAdapter);
				}else{
					handler.sendEmptyMessage(8);
				}
				break;
			case 8:
				loadingErrorView();
				break;
			}
		};
	};
	/**
	 * Every outcome ends with onRefreshComplete, which resets the list's refresh state. On success
	 * it creates the adapter if no results have been shown yet, and otherwise hands the new list
	 * to the existing adapter.
	 */
	private Handler refreshHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 2:
				searchlistView.onRefreshComplete();
				break;
			case 7:
				searchData = (SearchResultBean)msg.obj;
				if(listAdapter == null){
					listAdapter = new MyPostThreadListAdapter(mContext, searchData.getData().getForumlist());
					searchlistView.setAdapter(listAdapter);
				}else{
					listAdapter.notifyList(searchData.getData().getForumlist());
				}
				searchlistView.onRefreshComplete();
				break;
			case 8:
				searchlistView.onRefreshComplete();
				break;
			}
		};
	};
	/**
	 * Appends a further page. With earlier results present, the new posts are added to
	 * searchData's own list and its page info is replaced by the new page's. For example, after
	 * pages 1 and 2 the list holds both pages' posts and the page info is page 2's, so the next
	 * onLoad asks for page 3.
	 */
	private Handler loadHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 2:
				searchlistView.onLoadError();
				break;
			case 7:
				SearchResultBean sData = (SearchResultBean)msg.obj;
				if(searchData != null){
					searchData.getData().getForumlist().addAll(sData.getData().getForumlist());
					searchData.getData().setPageinfo(sData.getData().getPageinfo());
					listAdapter.notifyList(searchData.getData().getForumlist());
				}else{
					searchData = sData;
					listAdapter = new MyPostThreadListAdapter(mContext, searchData.getData().getForumlist());
					searchlistView.setAdapter(listAdapter);
				}
				searchlistView.onLoadComplete();
				break;
			case 8:
				searchlistView.onLoadError();
				break;
			}
		};
	};
	/**
	 * Re-runs the search with the edit box's current text, which may differ from the query behind
	 * the results on screen.
	 */
	private CustomListView.OnRefreshListener refreshListener = new CustomListView.OnRefreshListener() {
		public void onRefresh() {
			serviceInstance.searchData(refreshHandler,data,title_edit.getText().toString().trim());
		}
	};
	private CustomListView.OnLoadListener loadListener = new CustomListView.OnLoadListener(){
		public void onLoad() {	
			// The page after the latest one is requested only when its page info reports hasNext
			// as "1". Otherwise the list is marked as fully loaded.
			PageInfo pageinfo = searchData.getData().getPageinfo();
			if(pageinfo != null && "1".equals(pageinfo.getHasNext())){
				serviceInstance.searchData(loadHandler,data,title_edit.getText().toString().trim(),pageinfo);
			}else{
				searchlistView.onLoadOver();
			}
		}
	};
	
	/**
	 * Replaces mainView's content with the search layout and repurposes the activity's shared
	 * title-bar views. The title text is hidden, the edit box is shown for input, and the right
	 * button becomes the search button; it and the load layout route taps to onClick.
	 */
	public void initView(Context context, LinearLayout mainView) {
		super.initView(context);
		
		mainView.removeAllViews();
		View searchLayout = LayoutInflater.from(context).inflate(R.layout.search_view, null);
		mainView.addView(searchLayout);
		
		leftBtn = (ImageView)mActivity.findViewById(R.id.btn_left);
		leftBtn.setImageResource(R.drawable.back);
		rightBtn = (ImageView)mActivity.findViewById(R.id.btn_right);
		rightBtn.setBackgroundResource(R.drawable.search_selector);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setOnClickListener(this);
		
		title = (TextView)mActivity.findViewById(R.id.title_text);
		title.setVisibility(View.GONE);
		title_edit = (EditText)mActivity.findViewById(R.id.title_edit);
		title_edit.setVisibility(View.VISIBLE);
		
		load_layout = (LinearLayout)mActivity.findViewById(R.id.load_layout);
		load_pb = (ProgressBar)mActivity.findViewById(R.id.load_pb);
		load_tv = (TextView)mActivity.findViewById(R.id.load_tv);
		load_layout.setOnClickListener(this);
		
		searchlistView = (CustomListView)mActivity.findViewById(R.id.custom_listview);
		searchlistView.setonRefreshListener(refreshListener);
		searchlistView.setonLoadListener(loadListener);
		
		titleBar = mActivity.findViewById(R.id.title_bar);
		//注册主题切换监听器
		ThemeResManager.getInstance(mContext).getThemeLoader().addThemeSwitchListener(this);
		switchTheme();
	}
	
	/**
	 * The refresh and load listeners and both search taps use serviceInstance, so they depend on
	 * this having run. The info result comes back as message 4 or 5.
	 */
	public void setView() {
		serviceInstance = new SearchService(mContext);
		serviceInstance.getData(handler);
	}
	
	@Override
	public void onClick(View v) {
		// Tapping the load layout (for example on the error view) and tapping the search button
		// both start a fresh search.
		switch (v.getId()) {
		case R.id.load_layout:
			searchData();
			break;
		case R.id.btn_right:
			searchData();
			break;
		}
	}

	private void searchData(){
		// The query is checked after trimming, so input such as "   " counts as empty: it only
		// shows a toast and sends no request.
		if("".equals(title_edit.getText().toString().trim())){
			showToastShort(R.string.search_no_input);
		}else{
			serviceInstance.searchData(handler,data,title_edit.getText().toString().trim());
		}
	}
	
	public void myGc() {
		//移除主题切换监听器
		mThemeResMgr.getThemeLoader().removeThemeSwitchListener(this);		
	}
}
