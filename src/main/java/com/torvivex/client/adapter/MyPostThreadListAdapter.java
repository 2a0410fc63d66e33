/*
 * Adapts a list of PostsBean to rows of post_thread_list_item. A ViewHolder kept in each row
 * view's tag means the four text views are looked up once per row view. notifyList swaps the whole
 * list and redraws, and a null list shows no rows.
 */
package com.torvivex.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torvivex.client.activity1090.R;
import com.torvivex.client.bean.PostsBean;

import java.util.List;

/**
 * Rows of a thread list: subject, author, dateline and reply count.
 */
public class MyPostThreadListAdapter extends BaseAdapter {
	private Context mContext;
	private List<PostsBean> mList;

	public MyPostThreadListAdapter(Context context, List<PostsBean> list) {
		mContext = context;
		mList = list;
	}

	/**
	 * Shows list instead of the current rows.
	 */
	public void notifyList(List<PostsBean> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows and getItem or getView is
		// never reached with it.
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating against parent without attaching gives the row the list's layout params,
			// and the list view attaches it itself.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.post_thread_list_item, parent, false);
			holder.subject = (TextView) convertView.findViewById(R.id.post_thread_subject);
			holder.author = (TextView) convertView.findViewById(R.id.post_thread_author);
			holder.dateline = (TextView) convertView.findViewById(R.id.post_thread_dateline);
			holder.replies = (TextView) convertView.findViewById(R.id.post_thread_replies);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PostsBean post = mList.get(position);
		holder.subject.setText(post.getSubject());
		holder.author.setText(post.getAuthor());
		holder.dateline.setText(post.getDateline());
		// The reply count is formatted into the post_thread_replies string; a count of "12"
		// becomes that string's argument.
		holder.replies.setText(mContext.getString(R.string.post_thread_replies, post.getReplies()));
		return convertView;
	}

	private final class ViewHolder {
		public TextView subject;
		public TextView author;
		public TextView dateline;
		public TextView replies;
	}
}
