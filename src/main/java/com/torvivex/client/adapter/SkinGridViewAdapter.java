/*
 * Shows a grid of theme skins and marks each cell by its state: the theme in use, a theme
 * downloading, a theme not yet downloaded, or one ready to pick. drawables and mThemeNames are
 * parallel arrays indexed by grid position. A theme counts as downloaded when its zip file exists
 * in the theme folder. Callers report changes through switchTheme, addDownloadItem and
 * removeDLItem, and each of these refreshes the grid through notifyDataSetChanged.
 */
package com.torvivex.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvivex.client.activity1090.R;
import com.torvivex.client.manager.FileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SkinGridViewAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Skin image resource ids. The constructor reads mThemeNames at every index of this array, so
	 * themeNames must be at least as long as drawables.
	 */
	private int[] drawables;
	private int loadPosition = -1;
	/**
	 * Index of the theme marked as in use. It stays 0 when curTheme matches no name.
	 */
	private int usingPosition = 0;
	private String[] mThemeNames = null;
	
	/**
	 * Theme names with a download in progress. Duplicates are allowed, and each removeDLItem call
	 * drops only one copy.
	 */
	private List<String> mDownloadingNames = new ArrayList<String>();
	
	public SkinGridViewAdapter(Context context, int[] drawables, String[] themeNames, String curTheme){
		this.drawables = drawables;
		mContext = context;
		mThemeNames = themeNames;
		// The loop has no break, so if curTheme appears twice the last match wins. A null entry in
		// themeNames throws here, while a null curTheme simply matches nothing.
		for(int i = 0; i < drawables.length;i++) {
			String theme = mThemeNames[i];
			if(theme.equals(curTheme)) {
				usingPosition = i;
			}
		}
	}
	
	@Override
	public int getCount() {
		return drawables == null ? 0 :drawables.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the image resource id, boxed as an Integer.
		return drawables[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.skin_grid_adapter_view, null);
			viewHolder.skinPic = (ImageView)convertView.findViewById(R.id.skin_image);
			viewHolder.shadowLayout = (RelativeLayout)convertView.findViewById(R.id.skin_loadind_shadow);
			viewHolder.loadText = (TextView)convertView.findViewById(R.id.skin_loading_text);
			viewHolder.progressBar = (ProgressBar)convertView.findViewById(R.id.skin_loading_pb);
			viewHolder.choosed = (ImageView)convertView.findViewById(R.id.skin_choosed);
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		viewHolder.skinPic.setImageResource(drawables[position]);
		String skinName = mThemeNames[position];
		// Recycled views may still show the shadow and check mark from an earlier state, so they are
		// hidden first; the blocks below then decide their final state.
		if(hasDownloaded(skinName) || position == 0) {
			viewHolder.shadowLayout.setVisibility(View.GONE);
			viewHolder.choosed.setVisibility(View.GONE);
		}
		convertView.setEnabled(true);
		// Downloading state: a dimmed overlay with a spinner and loading text.
		if(mDownloadingNames.contains(skinName)) {
			System.out.println("adapter download ...." + skinName);
			viewHolder.shadowLayout.setVisibility(View.VISIBLE);
			viewHolder.shadowLayout.setBackgroundColor(mContext.getResources().getColor(R.color.skin_loadind_shadow));
			viewHolder.progressBar.setVisibility(View.VISIBLE);
			viewHolder.loadText.setVisibility(View.VISIBLE);
			viewHolder.loadText.setText(R.string.skin_loading);
			viewHolder.choosed.setVisibility(View.GONE);
		}
		// This runs after the downloading block, so a theme in use that is also listed as
		// downloading shows the chosen look. For example, with usingPosition 2 and "b" at index 2
		// downloading, the spinner is hidden and the check mark shown.
		if(position == usingPosition) {
			viewHolder.shadowLayout.setVisibility(View.VISIBLE);
			viewHolder.shadowLayout.setBackgroundColor(mContext.getResources().getColor(R.color.skin_loadind_shadow_choosed));
			viewHolder.progressBar.setVisibility(View.GONE);
			viewHolder.loadText.setVisibility(View.VISIBLE);
			viewHolder.loadText.setText("");
			viewHolder.choosed.setVisibility(View.VISIBLE);
		}
		// Runs last, so a theme that is neither downloaded nor downloading shows the load prompt
		// even when it is the one in use. Position 0 never reaches this state.
		if(!hasDownloaded(skinName) && !mDownloadingNames.contains(skinName) && position != 0) {
			viewHolder.shadowLayout.setVisibility(View.VISIBLE);
			viewHolder.shadowLayout.setBackgroundColor(mContext.getResources().getColor(R.color.skin_loadind_shadow));
			viewHolder.progressBar.setVisibility(View.GONE);
			viewHolder.loadText.setVisibility(View.VISIBLE);
			viewHolder.loadText.setText(R.string.skin_load);
			viewHolder.choosed.setVisibility(View.GONE);
		}
		return convertView;
	}

	public boolean hasDownloaded(String name) {
		// For the name "blue" the path is the theme directory, then the separator, then
		// "blue.zip". Only the file's presence is checked, not its content.
		String save_path = FileManager.getTorvivexSDDirPath("/theme") + File.separator + name + ".zip";
		File file = new File(save_path);
		if(!file.exists()) {
			return false;
		}
		return true;
	}

	/**
	 * The first matching name wins. If no name matches, the selection stays the same and nothing
	 * is redrawn.
	 */
	public void switchTheme(String name) {
		int sum = mThemeNames.length;
		for(int i = 0; i < sum;i++)
			if(mThemeNames[i].equals(name)) {
				usingPosition = i;
				notifyDataSetChanged();
				break;
			}
	}
	
	/**
	 * No duplicate check is made, so adding the same name twice needs two removals before the cell
	 * stops showing progress.
	 */
	public void addDownloadItem (String name) {
		System.out.println("adapter add downloadtask " + name);
		mDownloadingNames.add(name);
		notifyDataSetChanged();
	}
	
	/**
	 * The grid is refreshed even when the name was not in the list.
	 */
	public void removeDLItem (String name) {
		System.out.println("adapter add removeDLItem " + name);
		if(mDownloadingNames.contains(name)) {
			mDownloadingNames.remove(name);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Returns false for every name.
	 */
	public boolean downloading (String name) {
		return false;
	}
	
	
	/**
	 * Holds the cell's child views. It is stored as the row's tag so that recycled cells skip the
	 * findViewById lookups.
	 */
	private final class ViewHolder {
		public ImageView skinPic;
		public RelativeLayout shadowLayout;
		public TextView loadText;
		public ProgressBar progressBar;
		public ImageView choosed;
	}
	
}
