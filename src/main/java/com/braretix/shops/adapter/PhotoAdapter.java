/*
 * Supplies a Gallery with one image per entry, taking the picture URL from each map's img key.
 * Views are recycled through a Holder kept in the tag. A cached image shows immediately; otherwise
 * a placeholder stays until AsyncImageLoader calls back, and then the Gallery is searched for the
 * view tagged with that URL.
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

import com.braretix.shops.R;
import com.braretix.shops.util.AsyncImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 详情图片的适配器
 *
 */
public class PhotoAdapter extends BaseAdapter {
	private static LayoutInflater inflater =null;//视图容器
	private Context context;
	private ArrayList<HashMap<String, Object> > pData;		//显示的数据
	private Gallery gallery;
	
	private AsyncImageLoader asyncImageLoader; // 成员变量
	

	public PhotoAdapter(Context context,ArrayList<HashMap<String, Object> > list,Gallery gallery) {
		this.context=context;
		this.gallery=gallery;
		pData=list;
		
		// The inflater is fetched once here, so getView can inflate without looking it up again.
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		asyncImageLoader=new AsyncImageLoader();
	}

	public int getCount() {
		// The count follows the caller's list directly, so changes to it show after
		// notifyDataSetChanged.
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
			view = inflater.inflate(R.layout.photo_item, null);
			
			holder.img=(ImageView) view.findViewById(R.id.photo_item_img);
			
			view.setTag(holder);
		}else{
			holder=(Holder)view.getTag();
		}

		
		if(pData!=null&& pData.size()>0){
			
			String imgURL = (String) pData.get(position).get("img");
			
			if (imgURL != null && !"".equals(imgURL.trim())){
				holder.img.setTag(imgURL);
				Drawable cachedImage = asyncImageLoader.loadDrawable(context,imgURL, new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Drawable imageDrawable,String imageUrl) {

						// Only a view still tagged with this URL gets the picture; a view reused
						// for another entry carries a different tag and is skipped.
						ImageView imageViewByTag = (ImageView) gallery
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null && imageDrawable != null) {

							imageViewByTag.setImageDrawable(imageDrawable);

						}

					}

				});

				// Either branch sets an image now, so a recycled view never keeps a stale picture
				// while loading.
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
	}
}
