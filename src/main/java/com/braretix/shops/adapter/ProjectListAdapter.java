/*
 * Binds a list of string-keyed maps to rows of a ListView, one row per map, and reuses inflated
 * rows through a Holder kept in each row's tag. getView fills in the name, address, rent and sale
 * prices, a tag text and a picture. A price that is empty or not above zero shows placeholder text
 * and hides its label. Pictures come from AsyncImageLoader: a drawable returned at once is shown,
 * otherwise a stub is shown, and the loader's callback later finds the target ImageView by its URL
 * tag in the ListView, so a row recycled for another item never gets the old picture.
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

public class ProjectListAdapter extends BaseAdapter {

	/**
	 * Static, so all adapter instances share it; it is fetched again on every new inflation.
	 */
	private static LayoutInflater inflater = null;
	private Context context;
	/**
	 * Each map is read by the keys "name", "address", "rentprice", "sellprice", "prjTagText" and
	 * "img", and the prices are expected as numeric strings.
	 */
	private ArrayList<HashMap<String, Object>> pData;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Used only by the image callback, to look up the row whose ImageView still carries the
	 * finished URL as its tag.
	 */
	private ListView listView;

	public ProjectListAdapter(Context c,
			ArrayList<HashMap<String, Object>> p, ListView listview) {
		this.context = c;
		this.pData = p;
		this.listView = listview;
		asyncImageLoader = new AsyncImageLoader();
	}

	/**
	 * Caches a row's child views so that findViewById runs once per inflated row, not on every
	 * bind.
	 */
	static class Holder {
		TextView name;
		TextView address;
		TextView sellPricetxt;
		TextView sellPrice;
		TextView rentPricetxt;
		TextView rentPrice;
		TextView prjTagText;
		ImageView prjTag;
		ImageView img;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows instead of failing.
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
		// A null convertView means no recycled row is available, so a new one is inflated and its
		// holder is built.
		if (convertView == null) {
			holder = new Holder();
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.shopslist_item, null);

			holder.img = (ImageView) convertView
					.findViewById(R.id.shopslist_item_image);
			holder.name = (TextView) convertView
					.findViewById(R.id.shopslist_item_name);
			holder.address = (TextView) convertView
					.findViewById(R.id.shopslist_item_address);
			holder.rentPrice = (TextView) convertView
					.findViewById(R.id.shopslist_item_rentprice);
			holder.rentPricetxt = (TextView) convertView
					.findViewById(R.id.shopslist_item_rentpricetxt);
			holder.sellPrice = (TextView) convertView
					.findViewById(R.id.shopslist_item_sellprice);
			holder.sellPricetxt = (TextView) convertView
					.findViewById(R.id.shopslist_item_sellpricetxt);
			holder.prjTag = (ImageView) convertView
					.findViewById(R.id.shopslist_item_prjTag);
			holder.prjTagText = (TextView) convertView
					.findViewById(R.id.shopslist_item_prjTagText);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Guards the binding; with an empty or null list getCount is zero, so this is not reached
		// in normal use.
		if (pData != null && pData.size() > 0) {
			holder.name.setText((String) pData.get(position).get("name"));
			holder.address.setText("地址："
					+ pData.get(position).get("address"));
			
			String rentPrice = (String) pData.get(position).get("rentprice");
			// Examples: "3500" shows "3500元" with the label visible, while "" or "0" shows the
			// placeholder with the label gone.
			if("".equals(rentPrice)){
				holder.rentPrice.setText("暂无");
				holder.rentPricetxt.setVisibility(View.GONE);
			}else if(Double.valueOf(rentPrice) >0){
				holder.rentPrice.setText(rentPrice + "元");
				holder.rentPricetxt.setVisibility(View.VISIBLE);
			}else{
				holder.rentPrice.setText("暂无");
				holder.rentPricetxt.setVisibility(View.GONE);
			}
			
			// Uses the same three cases as the rent price: empty, positive, or zero and below.
			String sellPrice = (String) pData.get(position).get("sellprice");
			if("".equals(sellPrice)){
				holder.sellPrice.setText("暂无");
				holder.sellPricetxt.setVisibility(View.GONE);
			}else if(Double.valueOf(sellPrice)>0){
				holder.sellPrice.setText(sellPrice + "元");
				holder.sellPricetxt.setVisibility(View.VISIBLE);
			}else{
				holder.sellPrice.setText("暂无");
				holder.sellPricetxt.setVisibility(View.GONE);
			}

			holder.prjTagText.setText((String) pData.get(position).get(
					"prjTagText"));

			String imgURL = (String) pData.get(position).get("img");
			if (imgURL != null && !"".equals(imgURL.trim())) {
				// The tag has to be set before loading, because the callback locates this view by
				// searching the list for a view tagged with the URL.
				holder.img.setTag(imgURL);

				// The code treats a non-null return as a picture that is ready now and a null
				// return as one that is still coming through imageLoaded.
				Drawable cacheImage = asyncImageLoader.loadDrawable(context,
						imgURL, new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								// If this row was recycled and retagged with another URL, the
								// lookup fails and the late picture is dropped.
								ImageView imageViewByTag = (ImageView) listView
										.findViewWithTag(imageUrl);
								if (imageViewByTag != null
										&& imageDrawable != null) {
									imageViewByTag.setImageDrawable(imageDrawable);
								}
							}
						});
				if (cacheImage == null) {
					holder.img.setImageResource(R.drawable.stub);
				} else {
					holder.img.setImageDrawable(cacheImage);
				}
			} else {
				// A reused row drops the previous item's picture and its pending download.
				holder.img.setTag(null);
				holder.img.setImageResource(R.drawable.stub);
			}
		}

		return convertView;
	}
}
