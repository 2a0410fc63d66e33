package com.torvivex.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torvivex.client.activity1090.R;

/**
 * A ListView with pull-to-refresh (a header pulled down at the top and released) and load-more (a
 * footer that asks for the next page when the last row shows, and on a tap after a failure).
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {
	/** The header moves by a half of the finger's way. */
	private static final int RATIO = 2;

	/**
	 * DONE: the header is hidden. PULL_TO_REFRESH: it is partly pulled down. RELEASE_TO_REFRESH:
	 * it is pulled past its own height. REFRESHING: it is fully shown until onRefreshComplete.
	 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	private View headView;
	private TextView headTv;
	private ProgressBar headPb;
	private int headHeight;

	private View footView;
	private TextView footTv;
	private ProgressBar footPb;

	private int state = DONE;
	private boolean isRecorded = false;
	private int startY;

	private boolean isLoading = false;
	private boolean isLoadError = false;
	private boolean isLoadOver = false;

	private OnRefreshListener refreshListener;
	private OnLoadListener loadListener;

	public CustomListView(Context context) {
		super(context);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		headView = inflater.inflate(R.layout.custom_listview_header, this, false);
		headTv = (TextView) headView.findViewById(R.id.custom_listview_header_tv);
		headPb = (ProgressBar) headView.findViewById(R.id.custom_listview_header_pb);
		// Measured without bounds because it is not laid out yet; its natural height is used to
		// hide it.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		// Hidden above the top until pulled down.
		headView.setPadding(0, -headHeight, 0, 0);
		// Passing false keeps the header from being selected or clicked as a row.
		addHeaderView(headView, null, false);

		footView = inflater.inflate(R.layout.custom_listview_footer, this, false);
		footTv = (TextView) footView.findViewById(R.id.custom_listview_footer_tv);
		footPb = (ProgressBar) footView.findViewById(R.id.custom_listview_footer_pb);
		footView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a failed load is retried by a tap.
				if (isLoadError && loadListener != null) {
					startLoad();
				}
			}
		});
		// The footer always stays in the list; showFooter only hides what it shows.
		addFooterView(footView, null, false);

		setOnScrollListener(this);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setonLoadListener(OnLoadListener listener) {
		loadListener = listener;
	}

	/**
	 * A new adapter is a new list: it may load more again.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		// The pull state is not reset here, only the load flags.
		isLoading = false;
		isLoadError = false;
		isLoadOver = false;
		showFooter(0, false);
		super.setAdapter(adapter);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without a refresh listener, touches go straight to the list.
		if (refreshListener != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (isAtTop()) {
					isRecorded = true;
					startY = (int) ev.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int y = (int) ev.getY();
				// The list may reach its top during the move.
				if (!isRecorded && isAtTop()) {
					isRecorded = true;
					startY = y;
				}
				// While refreshing, the header stays fully shown and moves are ignored.
				if (isRecorded && state != REFRESHING) {
					// A finger 300px down with a 120px header gives pull 150, which is at least
					// 120, so release-to-refresh, and the header's padding is 150 - 120 = 30.
					int pull = (y - startY) / RATIO;
					if (pull > 0) {
						setState(pull >= headHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
						headView.setPadding(0, pull - headHeight, 0, 0);
					} else if (state != DONE) {
						setState(DONE);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// onRefresh fires once per release; the state stays REFRESHING until
				// onRefreshComplete.
				if (state == RELEASE_TO_REFRESH) {
					setState(REFRESHING);
					refreshListener.onRefresh();
				} else if (state == PULL_TO_REFRESH) {
					setState(DONE);
				}
				// Each gesture must record its own start.
				isRecorded = false;
				break;
			}
		}
		// The list always gets the event as well, so it still scrolls.
		return super.onTouchEvent(ev);
	}

	/**
	 * The list shows its beginning: the hidden header has no height, so the first row may be the
	 * first visible position.
	 */
	private boolean isAtTop() {
		// An empty list counts as being at its top.
		if (getChildCount() == 0) {
			return true;
		}
		return getFirstVisiblePosition() <= getHeaderViewsCount() && getChildAt(0).getTop() >= getListPaddingTop();
	}

	private void setState(int newState) {
		state = newState;
		switch (state) {
		case DONE:
			headPb.setVisibility(View.GONE);
			headTv.setText(R.string.custom_listview_pull);
			headView.setPadding(0, -headHeight, 0, 0);
			break;
		case PULL_TO_REFRESH:
			headTv.setText(R.string.custom_listview_pull);
			break;
		case RELEASE_TO_REFRESH:
			headTv.setText(R.string.custom_listview_release);
			break;
		case REFRESHING:
			headPb.setVisibility(View.VISIBLE);
			headTv.setText(R.string.custom_listview_refreshing);
			headView.setPadding(0, 0, 0, 0);
			break;
		}
	}

	/**
	 * Hides the header again; the refreshed list may load more again.
	 */
	public void onRefreshComplete() {
		setState(DONE);
		isLoadError = false;
		isLoadOver = false;
		// A load still running keeps its spinner.
		if (!isLoading) {
			showFooter(0, false);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The last row (before the footer) is on screen and the list holds rows.
		if (loadListener != null && !isLoading && !isLoadError && !isLoadOver
				&& totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount - getFooterViewsCount()) {
			// With one header, one footer and 10 rows, total is 12, and loading starts once first
			// + visible reaches 11, which means the tenth row is shown.
			startLoad();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	private void startLoad() {
		// Set before onLoad, so scroll events during the load do not start another.
		isLoading = true;
		isLoadError = false;
		showFooter(R.string.custom_listview_loading, true);
		loadListener.onLoad();
	}

	/**
	 * After each onLoad, the listener must call onLoadComplete, onLoadError or onLoadOver, or no
	 * further load starts.
	 */
	public void onLoadComplete() {
		isLoading = false;
		showFooter(0, false);
	}

	public void onLoadError() {
		isLoading = false;
		// No new load starts from scrolling until the footer is tapped or the list is refreshed.
		isLoadError = true;
		showFooter(R.string.custom_listview_load_error, false);
	}

	public void onLoadOver() {
		isLoading = false;
		// Stays over until setAdapter or onRefreshComplete.
		isLoadOver = true;
		showFooter(R.string.custom_listview_load_over, false);
	}

	/**
	 * Footer text textId (0: no text, the footer then takes no room) and the spinner.
	 */
	private void showFooter(int textId, boolean spinning) {
		footPb.setVisibility(spinning ? View.VISIBLE : View.GONE);
		if (textId == 0) {
			footTv.setVisibility(View.GONE);
		} else {
			footTv.setVisibility(View.VISIBLE);
			footTv.setText(textId);
		}
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}
}
