/*
 * Adapts a list of string maps to rows of xdsy_listview_item, showing each map's name and des
 * values in two text views. Row views are reused when the list view passes one back, and item ids
 * are simply positions.
 */
package com.rallator.sdk.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallator.sdk.tools.Helper;

import java.util.HashMap;
import java.util.List;

public class ListViewAdapter extends BaseAdapter {
	private Activity a;
	private List<HashMap<String, String>> list;

	public ListViewAdapter(Activity a, List<HashMap<String, String>> list) {
		this.a = a;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			// A row is inflated only when no recycled one is offered. The texts below are set
			// every time, so a reused row never keeps another item's values; a missing key shows
			// empty text.
			v = a.getLayoutInflater().inflate(Helper.getLayoutId(a, "xdsy_listview_item"), parent, false);
		}
		((TextView) v.findViewById(Helper.getResId(a, "xdsy_listview_name"))).setText(list.get(position).get("name"));
		((TextView) v.findViewById(Helper.getResId(a, "xdsy_listview_des"))).setText(list.get(position).get("des"));
		return v;
	}
}
