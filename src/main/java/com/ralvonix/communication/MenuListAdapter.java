/*
 * Adapter for the drawer list: a position indexes the parallel title and icon arrays, and each row
 * is inflated from drawer_list_item and given that pair.
 */
package com.ralvonix.communication;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Rows of the drawer menu: icon[i] beside title[i].
 */
public class MenuListAdapter extends BaseAdapter {

	private final Context context;
	private final String[] title;
	private final int[] icon;

	public MenuListAdapter(Context context, String[] title, int[] icon) {
		this.context = context;
		this.title = title;
		this.icon = icon;
	}

	@Override
	public int getCount() {
		// The count follows title alone, so icon needs at least as many entries, or getView throws
		// ArrayIndexOutOfBoundsException.
		return title.length;
	}

	@Override
	public Object getItem(int position) {
		return title[position];
	}

	@Override
	public long getItemId(int position) {
		// Ids are the positions, matching the index that getItem uses.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// parent gives the row its layout params; the list itself adds the row.
		View itemView = inflater.inflate(R.layout.drawer_list_item, parent, false);
		((ImageView) itemView.findViewById(R.id.icon)).setImageResource(icon[position]);
		((TextView) itemView.findViewById(R.id.title)).setText(title[position]);
		return itemView;
	}
}
