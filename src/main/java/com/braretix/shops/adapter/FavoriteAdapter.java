/*
 * Binds saved listing entries to rows of a favourites list; each entry is a map of values keyed by
 * name, address, rentprice, img, shopsArea and saleModel. Rows are recycled through a Holder
 * stored in the view tag. Pictures come from AsyncImageLoader: a cached drawable is shown at once,
 * otherwise a placeholder. The load callback later finds the row by its URL tag in the ListView,
 * so a recycled row now showing another entry is not overwritten.
 */
package com.braretix.shops.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.braretix.shops.R;
import com.braretix.shops.util.AsyncImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的收藏的适配器
 *
 */
public class FavoriteAdapter extends BaseAdapter {

	private Context context;// 运行上下文

	private ArrayList<HashMap<String, Object>> pData;// 显示的数据

	private static LayoutInflater inflater =null;//视图容器
	
	/**
	 * Searched by tag when a download completes, to find the row still waiting for that URL.
	 */
	private ListView listView;
	
	private AsyncImageLoader asyncImageLoader; // 成员变量 
	

	public FavoriteAdapter(Context context, ArrayList<HashMap<String, Object>> list , ListView listview) {
		this.context = context;
		pData = list;
		listView = listview;
		
		asyncImageLoader=new AsyncImageLoader(); 
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list instead of failing.
		return pData == null ? 0 : pData.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the map, so callers needing the data must index the list they
		// passed in.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A new row is inflated only when there is no view to recycle; otherwise the Holder from
		// the tag avoids repeated findViewById calls.
		if (convertView == null) {
			holder=new Holder();

			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			convertView = inflater.inflate(R.layout.myfavourite_item, null);
			
			holder.img = (ImageView)convertView.findViewById(R.id.myfavourite_item_image);
			holder.name = (TextView)convertView.findViewById(R.id.myfavourite_item_name);
			holder.address = (TextView)convertView.findViewById(R.id.myfavourite_item_address);
			holder.rentPrice = (TextView)convertView.findViewById(R.id.myfavourite_item_rentprice);
			holder.rentPriceTitle = (TextView)convertView.findViewById(R.id.myfavourite_item_rentpriceTitle);
			holder.area = (TextView)convertView.findViewById(R.id.myfavourite_item_area);
			
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		
		if(pData != null && pData.size()>0){				
			holder.name.setText((String) pData.get(position).get("name"));
			holder.address.setText("地址："+pData.get(position).get("address"));
			
			String rentPrice = (String) pData.get(position).get("rentprice");
			String imgURL = (String) pData.get(position).get("img");
			
			holder.rentPrice.setText("  "+rentPrice);
			holder.area.setText((String) pData.get(position).get("shopsArea"));
		
			// The price title uses the first label when saleModel equals the literal, and the
			// second for any other value, including null.
			if("出售".equals(pData.get(position).get("saleModel")))
			{
				holder.rentPriceTitle.setText("售价 :");	
			}else{
				holder.rentPriceTitle.setText("租金 :");	
			}
			
			if (imgURL != null && !"".equals(imgURL.trim())){
				// The tag ties this view to its URL; the callback uses it to find the view once
				// the picture arrives.
				holder.img.setTag(imgURL);
				Drawable cachedImage = asyncImageLoader.loadDrawable(context,imgURL, new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Drawable imageDrawable,String imageUrl) {

						ImageView imageViewByTag = (ImageView) listView
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null && imageDrawable != null) {

							imageViewByTag.setImageDrawable(imageDrawable);

						}

					}

				});

				if (cachedImage == null) {
					// 缓存里没有图片，则显示占位图
					
					holder.img.setImageResource(R.drawable.stub);
				} else {
					holder.img.setImageDrawable(cachedImage);
				}
			}else{
				// A reused row drops the previous item's picture and its pending download.
				holder.img.setTag(null);
				holder.img.setImageResource(R.drawable.stub);
			}
				
				
		}
		
		return convertView;
	}

	static class Holder {
		ImageView img;
		TextView name;
		TextView address;
		TextView rentPrice;
		TextView rentPriceTitle;
		TextView area;
	}

}
