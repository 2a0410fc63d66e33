/*
 * Adapts the sign-in moods to grid cells of sign_grid_item, each showing the mood's name and a
 * check mark. Cell views are recycled through a ViewHolder kept in the view's tag.
 */
package com.torvivex.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.client.activity1090.R;
import com.torvivex.client.bean.SignQdxqlistBean;

import java.util.List;

/**
 * Mood cells of the sign-in form. Each cell's check mark is tagged with its Integer position so
 * that SignView can find it with findViewWithTag; only the first mood is checked at first.
 */
public class SignGridViewAdapter extends BaseAdapter {
	private Context mContext;
	private List<SignQdxqlistBean> mList;
	private GridView mGridView;

	public SignGridViewAdapter(Context context, List<SignQdxqlistBean> list, GridView gridView) {
		mContext = context;
		mList = list;
		mGridView = gridView;
	}

	@Override
	public int getCount() {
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
			// The cell is inflated against the grid itself rather than the parent argument and is
			// not attached, because the grid adds it.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.sign_grid_item, mGridView, false);
			holder.name = (TextView) convertView.findViewById(R.id.sign_grid_item_name);
			holder.check = (ImageView) convertView.findViewById(R.id.sign_grid_item_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(mList.get(position).getName());
		// The tag is rewritten on every bind, so after recycling, findViewWithTag with an Integer
		// position still finds the check of the cell now showing that position.
		holder.check.setTag(Integer.valueOf(position));
		// Every rebind resets the checks to position 0 alone, so a check shown on another cell is
		// lost whenever that cell is rebound.
		holder.check.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	private final class ViewHolder {
		public TextView name;
		public ImageView check;
	}
}
