/*
 * Supplies a Gallery with project entries, each shown as a picture and a name read from the img
 * and name keys of a map. Views are recycled through a Holder kept in the tag. Pictures load
 * through AsyncImageLoader: a cached drawable is used directly, otherwise a placeholder is shown.
 * The callback later finds the view by its URL tag in the Gallery.
 */
package com.braretix.shops.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.braretix.shops.R;
import com.braretix.shops.util.AsyncImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 项目详情图片的适配器
 *
 */
public class ProjectDetailsPhotosAdapter extends BaseAdapter {
	private static LayoutInflater inflater =null;//视图容器
	private Context context;
	private ArrayList<HashMap<String, Object> > pData;		//显示的数据
	
	private AsyncImageLoader asyncImageLoader; // 成员变量
	/**
	 * Searched by URL tag when a download finishes.
	 */
	private Gallery gallery;

	public ProjectDetailsPhotosAdapter(Context context,ArrayList<HashMap<String, Object> > list, Gallery g) {
		this.context=context;
		pData=list;		

		// The inflater is obtained once in the constructor and reused by getView.
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		asyncImageLoader=new AsyncImageLoader(); 
		gallery=g;
	}

	public int getCount() {
		return pData.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View view, ViewGroup parent) {
		Holder holder;
		if(view==null){
			holder=new Holder();

			view = inflater.inflate(R.layout.projectdetails_item, null);
			
			// projectdetails_item must contain both the image view and the name view that the
			// Holder caches.
			holder.img=(ImageView) view.findViewById(R.id.projectdetails_item_img);
			holder.name = (TextView) view.findViewById(R.id.projectdetails_item_name);
			view.setTag(holder);
		}else{
			holder=(Holder)view.getTag();
		}

		
		if(pData!=null&& pData.size()>0){
			// The name is set on every bind, so a recycled view never keeps the previous entry's
			// text.
			holder.name.setText((String) pData.get(position).get("name"));
			String imgURL = (String) pData.get(position).get("img");
			
			if (imgURL != null && !"".equals(imgURL.trim())){
				// Tagging with the URL lets the callback find this view later and skip it once it
				// shows another entry.
				holder.img.setTag(imgURL);
				Drawable cachedImage = asyncImageLoader.loadDrawable(context,imgURL, new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Drawable imageDrawable,String imageUrl) {

						// A null lookup means no view still shows this URL, so the drawable is
						// dropped.
						ImageView imageViewByTag = (ImageView) gallery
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
				// A reused view drops the previous entry's picture and its pending download.
				holder.img.setTag(null);
				holder.img.setImageResource(R.drawable.stub);
			}
			
		}
		
		return view;
	}
	
	static class Holder {
		ImageView img;
		TextView name;
	}
}
