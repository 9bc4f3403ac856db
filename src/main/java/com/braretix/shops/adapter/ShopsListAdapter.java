/*
 * Binds a list of string-keyed maps to simple text rows with the same holder-reuse pattern as the
 * project list. Each row shows a name, a rent price, an area with a unit suffix appended, and a
 * floor. Values are copied from the map as they are, with no parsing or placeholder handling.
 */
package com.braretix.shops.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.braretix.shops.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopsListAdapter extends BaseAdapter {

	private static LayoutInflater inflater = null;
	private Context context;
	private ArrayList<HashMap<String, Object>> pData;
	private ListView listView;

	public ShopsListAdapter(Context c,
			ArrayList<HashMap<String, Object>> p, ListView listview) {
		this.context = c;
		this.pData = p;
		this.listView = listview;
	}

	/**
	 * Caches the four TextViews of a row so that lookups happen only when a row is first inflated.
	 */
	static class Holder {
		TextView name;
		TextView floor;
		TextView area;
		TextView rentPrice;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows.
		return pData == null ? 0 : pData.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A row is inflated only when no recycled view is offered; otherwise its stored holder is
		// reused.
		if (convertView == null) {
			holder = new Holder();
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.projectdetails_info_item, null);

			holder.name = (TextView) convertView
					.findViewById(R.id.prjdetails_info_item_name);
			holder.rentPrice = (TextView) convertView
					.findViewById(R.id.prjdetails_info_item_rentprice);
			holder.area = (TextView) convertView
					.findViewById(R.id.prjdetails_info_item_area);
			holder.floor = (TextView) convertView
					.findViewById(R.id.prjdetails_info_item_floor);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// This guard also prevents binding when the list is null or empty.
		if (pData != null && pData.size() > 0) {
			holder.name.setText((String) pData.get(position).get("name"));
			holder.rentPrice.setText((String) pData.get(position).get("rentprice"));
			// String concatenation works for any value type here, unlike the casts on the other
			// fields; a missing key shows as "null平米".
			holder.area.setText(pData.get(position).get("area")
					+ "平米");
			holder.floor.setText((String) pData.get(position).get("floor"));
		}

		return convertView;
	}
}
