/*
 * Adapts a list of city maps to rows that show only their area_name value. Inflated rows are
 * reused through a ViewHolder stored in the view tag.
 */
package com.dordaro.akne.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dordaro.akne.R;

import java.util.HashMap;
import java.util.List;

/**
 * 城市列表：每行显示一个城市名（area_name），点击由City_ListActivity处理
 */
public class CityListAdapter extends BaseAdapter {

	Context context;
	List<HashMap<String, String>> list;

	/**
	 * A single field that is overwritten on every getView call, so it only ever points at the
	 * holder of the row being bound.
	 */
	ViewHolder holder;

	public CityListAdapter(Context context, List<HashMap<String, String>> list) {
		this.context = context;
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
		// The position doubles as the id, so ids shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.citylist_item, null);
			holder.nameTextView = (TextView) convertView.findViewById(R.id.citylistItemNameTextView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A map without area_name gives null, which TextView shows as empty text.
		holder.nameTextView.setText(list.get(position).get("area_name"));
		return convertView;
	}

	class ViewHolder {
		TextView nameTextView;
	}
}
