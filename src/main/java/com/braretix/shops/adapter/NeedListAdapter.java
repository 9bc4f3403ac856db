/*
 * Shows the title of each entry in a list of string-keyed maps as one text row, recycling rows
 * through a Holder kept in the view tag.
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

/**
 * 招商信息
 *
 */
public class NeedListAdapter extends BaseAdapter {

	private Context context;// 运行上下文

	/**
	 * The caller's list is kept by reference, so its changes appear after notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> pData;// 显示的数据

	private static LayoutInflater inflater =null;//视图容器
	
	private ListView listView;
	

	public NeedListAdapter(Context context, ArrayList<HashMap<String, Object>> list , ListView listview) {
		this.context = context;
		pData = list;
		listView = listview;
		
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// needlist_item is inflated only for a fresh row; a recycled row reuses its Holder.
		if (convertView == null) {
			holder=new Holder();

			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			convertView = inflater.inflate(R.layout.needlist_item, null);
			
			holder.name = (TextView)convertView.findViewById(R.id.needlist_item_title);
			
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		
		if(pData != null && pData.size()>0){				
			// The title is set on every bind, so a recycled row never keeps the previous entry's
			// text.
			holder.name.setText((String) pData.get(position).get("title"));
				
		}
		
		return convertView;
	}

	static class Holder {
		TextView name;
	}

}
