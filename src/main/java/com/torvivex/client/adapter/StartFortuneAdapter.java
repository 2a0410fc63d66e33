/*
 * Lists the entries of the starts string array resource, one row each, in the start_condition_item
 * layout. Only each row's name text is filled in. The icon and period views are looked up and
 * cached in the holder, but they are not set here.
 */
package com.torvivex.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvivex.client.activity1090.R;

/**
 * 
 * 星座运势适配器
 * 
 *
 */
public class StartFortuneAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	
	private String[] starts = null;
	
	public StartFortuneAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		// The array is read once, so the row count is fixed for the life of the adapter.
		starts = context.getResources().getStringArray(R.array.starts);
	}
	
	@Override
	public int getCount() {
		return starts.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position, so callers must use the position to index the starts
		// array themselves.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.start_condition_item, null);
			viewHolder = new ViewHolder();
			
			viewHolder.startIcon = (ImageView)convertView.findViewById(R.id.start_icon);
			viewHolder.startName = (TextView)convertView.findViewById(R.id.start_name);
			viewHolder.startPeriod = (TextView)convertView.findViewById(R.id.start_period);
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		// The icon and period keep what the layout or a recycled row already shows, because only
		// the name is set.
		viewHolder.startName.setText(starts[position]);
		
		return convertView;
	}
	
	private final class ViewHolder {
		public ImageView startIcon;
		public TextView startName;
		public TextView startPeriod;
	}
}
