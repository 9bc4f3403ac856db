/*
 * Shows a project's photos of one category as a horizontal Gallery of thumbnails above one large
 * image with a caption. AsyncGetData requests the photos five per page from ShopAPI and appends
 * each page to the adapter's list, and selecting the last thumbnail requests the next page.
 * Tapping a thumbnail sets the caption and starts AsyncLoadImg, which downloads the medium-size
 * picture into the large image view. The page counter curPage and the flags isLoadingData and
 * isNoData are shared by the selection listener and the page task to keep page requests from
 * overlapping or going on past the last page.
 */
package com.braretix.shops;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braretix.shops.adapter.PhotoAdapter;
import com.braretix.shops.util.ImageUtil;
import com.braretix.shops.util.ShopAPI;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Photo extends Activity{
	
	private Gallery gphotos;
	private ImageView img;
	private TextView imgText;
	private Button goBack;
	private ArrayList<HashMap<String, Object>> listData;
	private PhotoAdapter padapter;
	private ProgressBar loadingBar;
	private TextView prjName;
	/**
	 * Set once a page comes back empty; after that the selection listener requests no more pages.
	 */
	private boolean isNoData;
	/**
	 * True from onPreExecute to onPostExecute of a page load, so a second selection cannot start
	 * another page load meanwhile.
	 */
	private boolean isLoadingData = false;
	private String prjID = "";
	/**
	 * Defaults to 0 when the intent carries no picTypeID extra.
	 */
	private int picTypeID = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo);
		Intent intent = getIntent();
		prjID = intent.getStringExtra("prjID");
		picTypeID = intent.getIntExtra("picTypeID", 0);
		strPrjName = intent.getStringExtra("prjName");
		initWidget();
		prjName.setText(strPrjName);
//		AsyncGetData 第一次加载
		listData = new ArrayList<HashMap<String, Object>>();
		padapter = new PhotoAdapter(Photo.this, listData, gphotos);
		gphotos.setAdapter(padapter);
		new AsyncGetData().execute();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	/**
	 * Number of the last requested page: AsyncGetData increments it before each request, so the
	 * first request asks for page 1.
	 */
	private int curPage = 0;// 页码
	private String strPrjName = "";

	private void initWidget() {
		gphotos = (Gallery)findViewById(R.id.photo_photolist);
		img = (ImageView)findViewById(R.id.photo_img);
		imgText = (TextView)findViewById(R.id.photo_txt);
		prjName = (TextView)findViewById(R.id.photo_shopsname);
		goBack = (Button)findViewById(R.id.photo_back);
		loadingBar = (ProgressBar)findViewById(R.id.photo_loading);
		gphotos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Paging starts only when the last thumbnail is selected and there are at least
				// two; for example, with five photos loaded, selecting index 4 requests page 2,
				// while a single-photo list never pages.
				if ( position == listData.size() - 1 && listData.size() > 1) {
					if (!isLoadingData && !isNoData) {
						new AsyncGetData().execute();
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});
		gphotos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The caption and large image follow the tapped thumbnail, while the gallery keeps
				// showing the small pic_tiny images.
				imgText.setText((String)listData.get(position).get("name"));
				System.out.println(listData.get(position).get("pic_medium"));
				//加载大图
				new AsyncLoadImg().execute((String)listData.get(position).get("pic_medium"));
			}
		});
		goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Photo.this.setResult(RESULT_CANCELED, new Intent());
				Photo.this.finish();
			}
		});
	}
	public class AsyncLoadImg extends AsyncTask<String, Void, Drawable>{

		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			loadingBar.setVisibility(View.VISIBLE);
			// The stub image and the spinner are shown before the download so the previous picture
			// does not stay visible while loading.
			img.setImageResource(R.drawable.stub);
			
		}

		@Override
		protected Drawable doInBackground(String... params) 
		{
			String imageUrl = params[0];
			Drawable d = null;
			try
			{
				// Any exception from the download is swallowed and leaves d null, so onPostExecute
				// keeps the stub image.
				d = ImageUtil.getDrawableFromUrl(imageUrl);
			}
			catch ( Exception e )
			{ }
			return d;
		}

		@Override
		protected void onPostExecute(Drawable result) {
			loadingBar.setVisibility(View.GONE);
			if (result != null) {
				img.setImageDrawable(result);
			}
			super.onPostExecute(result);
		}
	}
	public class AsyncGetData extends AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoadingData = true;
		}

		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
			ShopAPI api = new ShopAPI();
			// The page number is incremented here, on the background thread, and the page size is
			// fixed at five.
			JSONObject dataObj = api.GetPhotoListByCategory(prjID,picTypeID, ++curPage, 5);
			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
			try
			{
				if (dataObj != null && dataObj.getJSONObject("pics") != null
						&& dataObj.getJSONObject("pics").getJSONArray("result").length() > 0)
				{
					JSONArray picArr = dataObj.getJSONObject("pics").getJSONArray("result");
					for (int i = 0; i < picArr.length(); i++)
					{
						HashMap<String, Object> map = new HashMap<String, Object>();
						JSONObject picObj = picArr.getJSONObject(i);
						map.put("img", picObj.getString("pic_tiny"));
						map.put("pic_medium", picObj.getString("pic_medium"));
						// The caption joins pic_explain and pictype with no separator.
						map.put("name", picObj.getString("pic_explain") 
								+ picObj.getString("pictype"));
						list.add(map);
					}
				}
				else
				{
					// An empty page rolls the counter back, so curPage stays at the last page that
					// held photos.
					curPage--;
				}
			}
			catch (Exception e)	{	}
			return list;
		}
		
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
			isLoadingData = false;
			if (result != null && result.size() > 0) {
				listData.addAll(result);
				padapter.notifyDataSetChanged();
				// After each page that adds photos, the large image and caption are set from the
				// first entry of the whole list, not of the new page.
				new AsyncLoadImg().execute((String)listData.get(0).get("pic_medium"));
				imgText.setText((String)listData.get(0).get("name"));
			}else {
				isNoData = true;
			}
			super.onPostExecute(result);
		}
	}
}
