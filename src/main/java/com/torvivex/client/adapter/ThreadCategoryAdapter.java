/*
 * Fills a list with one row per string in items, showing part of each string rendered as HTML in
 * the thread_category_adapter_layout row. Recycled rows are reused by casting convertView back to
 * the LinearLayout.
 */
package com.torvivex.client.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvivex.client.activity1090.R;

public class ThreadCategoryAdapter extends BaseAdapter {

	private Context mContext;
	private String[] items;
	
	public ThreadCategoryAdapter(Context mContext, String[] items) {
		this.mContext = mContext;
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout layout = null;
		if (convertView == null) {
			layout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.thread_category_adapter_layout, null);
		} else {
			layout = (LinearLayout) convertView;
		}
		// An item with no tab makes split return a single element, so reading index 1 throws. For
		// example, "7\t<b>News</b>" shows "News" in bold.
		TextView txtView = (TextView) layout.findViewById(R.id.txt_view);
		// each item is tab-separated; the display text is the second field
		txtView.setText(Html.fromHtml(items[position].split("\t")[1]));
		return layout;
	}
	
}
