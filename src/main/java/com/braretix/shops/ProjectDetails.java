/*
 * Shows one project's details and lets the user browse its photos and shops, call its phone
 * number, open a map, subscribe or save it as a favorite. onCreate reads the "ID" and "saleModel"
 * extras and starts AsyncGetData, which fills the info tab and then starts AsyncLoadImg and a
 * silent AsyncFavorite run. The photo and shop tabs fetch their data the first time they are
 * selected. After that, the shop list loads its next page when its footer row is visible and
 * scrolling stops, and curShopsPage carries the page number between runs. The shop list and
 * gallery adapters wrap lists that the tasks append to, so item-click positions index those lists
 * directly.
 */
package com.braretix.shops;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.braretix.shops.adapter.ProjectDetailsPhotosAdapter;
import com.braretix.shops.adapter.ShopsListAdapter;
import com.braretix.shops.util.ImageUtil;
import com.braretix.shops.util.ShopAPI;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjectDetails extends Activity {
	/**
	 * Comes from the "ID" extra; every API task uses it, and it is forwarded to the shop, photo
	 * and subscribe screens.
	 */
	private String prjID = "";
	/**
	 * Stays -1 when the caller passed no "saleModel" extra; it is sent to the shop-list API and
	 * forwarded to ShopsDetails.
	 */
	private int saleModel = -1;
	private TextView prjName;
	private TextView prjQX;// 区县
	private TextView prjSQ;// 商圈
	private TextView prjAddress;
	private TextView prjMetroInfo;// 交通信息
	private TextView prjPriceDesc;// 价格信息
	private TextView prjDetails_area;// 面积
	private ImageView prjImg;
	private Button btnGoBack;
	private Button prj400Tel;
	private Button prjSubscribe;// 订阅信息
	private Button prjLookMap;// 查看地图
	private Button prjFavorite;// 项目收藏

	private RadioButton prjTabInfo;
	private RadioButton prjTabPhoto;
	private RadioButton prjTabShopsList;

	private ScrollView prjTabConInfo;
	private LinearLayout prjTabConPhoto;
	private RelativeLayout prjTabConShopsList;

	private ListView listShops;

	private Gallery gphotos;

	/**
	 * One Toast is reused: AsyncFavorite cancels it and swaps its text, so repeated taps replace
	 * the message instead of queuing new ones.
	 */
	private Toast toast;

	private ProgressBar footer_loadingbar;
	private TextView footer_loadingbar_txt;
	private TextView footer_hinttxt;
	private LinearLayout listViewFooter;

	/**
	 * Set on the first click of the matching tab and never reset, so each tab fetches its first
	 * data at most once, even if that fetch comes back empty.
	 */
	private boolean hasLoadingShops;
	private boolean hasLoadingPhotos;
	private boolean isLoadingData;

	/**
	 * Visible while AsyncGetData runs and hidden only after the details are parsed; the favorite
	 * button does nothing while it is visible.
	 */
	private View loadingView;

	private ShopsListAdapter shopsAdapter;
	/**
	 * The adapter holds this same list, so appending to it and calling notifyDataSetChanged is how
	 * new pages appear.
	 */
	private ArrayList<HashMap<String, Object>> shopsListData;

	private ProjectDetailsPhotosAdapter photosAdapter;
	private ArrayList<HashMap<String, Object>> photosData;

	/**
	 * These fields are null until AsyncGetData succeeds. AsyncFavorite copies them when it starts,
	 * and the map button forwards prjLat and prjLng.
	 */
	String prjIMGURL;// 图片地址
	String prjLng;
	String prjLat;
	String prjPriceAVG;
	String prjPriceRent;

	/**
	 * Incremented before each request, so the first request asks for page 1, and decremented when
	 * a page comes back empty. Example: after pages 1 and 2 load it is 2; an empty third page sets
	 * it back to 2, so the next scroll asks for page 3 again.
	 */
	private int curShopsPage = 0;// 当前门店页号

	/**
	 * When true, AsyncFavorite saves with the history flag and shows no toast.
	 */
	private boolean isHistory = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before initWidget, because findViewById returns views from it.
		this.setContentView(R.layout.projectdetails);
		Intent intentContent = this.getIntent();
		prjID = intentContent.getStringExtra("ID");
		saleModel = intentContent.getIntExtra("saleModel", -1);
		toast = Toast.makeText(ProjectDetails.this, "", Toast.LENGTH_SHORT);

		// Views must be bound before the listeners are set and before the adapters below take
		// listShops and gphotos.
		initWidget();
		setupWidgetClickListener();

		// 取得项目详细
		new AsyncGetData().execute(prjID);

		// 门店列表适配器
		shopsListData = new ArrayList<HashMap<String, Object>>();
		// The adapter also receives the ListView it is attached to.
		shopsAdapter = new ShopsListAdapter(this, shopsListData, listShops);
		listShops.setAdapter(shopsAdapter);

		// 图片Gallery
		photosData = new ArrayList<HashMap<String, Object>>();
		photosAdapter = new ProjectDetailsPhotosAdapter(this, photosData,
				gphotos);
		gphotos.setAdapter(photosAdapter);

	}

	@Override
	protected void onPause() {
		// Umeng analytics needs onPause and onResume reported in pairs to time the session.
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	/**
	 * Looks up every view once. The footer is added here, before onCreate calls setAdapter, which
	 * older Android versions require.
	 */
	private void initWidget() {
		prjName = (TextView) findViewById(R.id.projectdetails_prjname);
		prjQX = (TextView) findViewById(R.id.projectdetails_qx);
		prjSQ = (TextView) findViewById(R.id.projectdetails_sq);
		prjAddress = (TextView) findViewById(R.id.projectdetails_address);
		prjMetroInfo = (TextView) findViewById(R.id.projectdetails_metro);
		prjPriceDesc = (TextView) findViewById(R.id.projectdetails_pricedesc);
		prjImg = (ImageView) findViewById(R.id.projectdetails_prjimg);
		prj400Tel = (Button) findViewById(R.id.projectdetails_400tel);
		prjSubscribe = (Button) findViewById(R.id.projectdetails_subscribe);
		prjLookMap = (Button) findViewById(R.id.projectdetails_lookmap);
		prjFavorite = (Button) findViewById(R.id.projectdetails_favorite);

		listShops = (ListView) findViewById(R.id.projectdetails_infolist);
		prjTabInfo = (RadioButton) findViewById(R.id.projectdetails_radDetails);
		prjTabPhoto = (RadioButton) findViewById(R.id.projectdetails_radPhoto);
		prjTabShopsList = (RadioButton) findViewById(R.id.projectdetails_radShopsList);

		prjTabConInfo = (ScrollView) findViewById(R.id.projectdetails_conInfo);
		prjTabConPhoto = (LinearLayout) findViewById(R.id.projectdetails_conPhoto);
		prjTabConShopsList = (RelativeLayout) findViewById(R.id.projectdetails_conshopslist);

		prjDetails_area = (TextView) findViewById(R.id.projectdetails_area);
		btnGoBack = (Button) findViewById(R.id.projectdetails_goback);

		// 底部
		listViewFooter = (LinearLayout) getLayoutInflater().inflate(
				R.layout.shopslist_footer, null);
		footer_loadingbar = (ProgressBar) listViewFooter
				.findViewById(R.id.shopslist_footer_loadingbar);
		footer_loadingbar_txt = (TextView) listViewFooter
				.findViewById(R.id.shopslist_footer_loading_txt);
		footer_hinttxt = (TextView) listViewFooter
				.findViewById(R.id.shopslist__footer_hinttxt);
		// The footer is added as not selectable, so it takes no item clicks and row positions
		// match the shopsListData indices.
		listShops.addFooterView(listViewFooter, null, false);

		gphotos = (Gallery) findViewById(R.id.projectdetails_photolist);
		loadingView = findViewById(R.id.prjdetailsConLoading);

	}

	private void setupWidgetClickListener() {
		// 图片
		prjTabPhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showTab(2);
				if (!hasLoadingPhotos) {
					// The flag is set before the task starts, so a second tap while the photos are
					// loading does not start another request.
					hasLoadingPhotos = true;
					new AsyncGetPhotosData().execute(prjID);
				}

			}
		});

		prjTabInfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showTab(1);

			}
		});

		prjTabShopsList.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showTab(3);
				if (!hasLoadingShops) {
					// Starts at the current page; the task itself increments curShopsPage before
					// asking the API.
					new AsyncGetShopsListData().execute(curShopsPage);
					hasLoadingShops = true;
				}

			}
		});

		listShops.setOnScrollListener(new OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// getCount() includes the footer, so this is true once the footer row is visible.
				// The request is sent only when scrolling stops, not on every scroll event.
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {

						new AsyncGetShopsListData().execute(curShopsPage);

					}
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

			}
		});

		listShops.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list has no header, so the click position is the index into shopsListData.
				String shopsID = (String) shopsListData.get(position).get(
						"shopsID");
				Intent intent = new Intent();
				intent.setClass(ProjectDetails.this, ShopsDetails.class);
				intent.putExtra("shopsID", shopsID);
				intent.putExtra("prjID", prjID);
				intent.putExtra("saleModel", saleModel);
				ProjectDetails.this.startActivity(intent);
			}
		});

		gphotos.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The type id is stored as a string and converted to an Integer extra, so a
				// non-numeric id would throw NumberFormatException here.
				String picTypeID = (String) photosData.get(position).get(
						"picTypeID");

				Intent intent = new Intent();
				intent.setClass(ProjectDetails.this, Photo.class);
				intent.putExtra("prjID", prjID);
				intent.putExtra("picTypeID", Integer.valueOf(picTypeID));
				intent.putExtra("prjName", prjName.getText().toString());
				startActivity(intent);

			}
		});

		prj400Tel.setOnClickListener(new OnClickListener() {

			@SuppressWarnings("static-access")
			@Override
			public void onClick(View v) {
				// Dials only a real number. An empty label, or the placeholder AsyncGetData sets
				// when there is no phone, is ignored. ACTION_DIAL opens the dialer without placing
				// the call.
				if (!(prj400Tel.getText().toString().trim().equals("") || prj400Tel
						.getText().toString().trim().equals("暂无电话"))) {
					Intent callIntent = new Intent(
							android.content.Intent.ACTION_DIAL, Uri
									.parse("tel:"
											+ prj400Tel.getText().toString()
													.trim()));
					ProjectDetails.this.startActivity(callIntent);
				}
			}
		});

		btnGoBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tells the calling activity that nothing was changed on this screen.
				ProjectDetails.this.setResult(RESULT_CANCELED, new Intent());
				ProjectDetails.this.finish();

			}
		});

		prjSubscribe.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(ProjectDetails.this, RSS.class);
				intent.putExtra("prjID", prjID);
				ProjectDetails.this.startActivity(intent);

			}
		});

		prjFavorite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing is stored while the details are still loading. Once set false,
				// isHistory is never set back to true, so every later favorite task shows a
				// toast. The automatic run after details load uses the initial true and stays
				// silent.
				if (loadingView.getVisibility() == View.VISIBLE) {
					return;
				}
				isHistory = false;
				new AsyncFavorite().execute("");
			}
		});

		prjLookMap.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ProjectDetails.this, DetailsMap.class);
				intent.putExtra("prjName", prjName.getText().toString());
				// If the details have not loaded yet, these extras are null.
				intent.putExtra("Lat", prjLat);
				intent.putExtra("Lng", prjLng);
				intent.putExtra("type", 1);
				ProjectDetails.this.startActivity(intent);

			}
		});
	}

	/**
	 * Switches the footer between the spinner with loading text and the hint text that
	 * onPostExecute sets.
	 */
	private void showLoadingView(boolean isLoading) {
		if (isLoading) {
			footer_loadingbar_txt.setVisibility(View.VISIBLE);
			footer_loadingbar.setVisibility(View.VISIBLE);
			footer_hinttxt.setVisibility(View.GONE);

		} else {
			footer_loadingbar_txt.setVisibility(View.GONE);
			footer_loadingbar.setVisibility(View.GONE);
			footer_hinttxt.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * 1 shows info, 2 shows photos and 3 shows the shop list; any other value falls back to info.
	 */
	public void showTab(int tab) {
		switch (tab) {
		case 1: {
			prjTabConInfo.setVisibility(View.VISIBLE);
			prjTabConPhoto.setVisibility(View.GONE);
			prjTabConShopsList.setVisibility(View.GONE);
		}
			break;
		case 2: {
			prjTabConInfo.setVisibility(View.GONE);
			prjTabConPhoto.setVisibility(View.VISIBLE);
			prjTabConShopsList.setVisibility(View.GONE);
		}
			break;
		case 3: {
			prjTabConInfo.setVisibility(View.GONE);
			prjTabConPhoto.setVisibility(View.GONE);
			prjTabConShopsList.setVisibility(View.VISIBLE);
		}
			break;
		default:
			prjTabConInfo.setVisibility(View.VISIBLE);
			prjTabConPhoto.setVisibility(View.GONE);
			prjTabConShopsList.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Loads the project, shows loadingView during the request and fills the info tab. Any parse
	 * error is swallowed, and then loadingView stays visible, which also keeps the favorite button
	 * inactive.
	 */
	public class AsyncGetData extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingView.setVisibility(View.VISIBLE);
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			ShopAPI shopAPI = new ShopAPI();
			String id = params[0];
			JSONObject obj = shopAPI.GetProjectDetails(id);
			return obj;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			try {
				if (result != null) {
					// All fields are read from the nested "house" object; a missing required key
					// throws and stops the filling part-way.
					JSONObject obj = result.getJSONObject("house");

					prjName.setText(obj.getString("name"));
					// City and district are joined with no separator.
					prjQX.setText(obj.getString("city")
							+ obj.getString("district"));// 区县
					// Null or empty values show the "暂无" placeholder.
					prjSQ.setText(!obj.isNull("business_area")
							&& !"".equals(obj.getString("business_area")) ? obj
							.getString("business_area") : "暂无");// 商圈
					prjAddress.setText(obj.getString("address"));
					prjMetroInfo.setText(!obj.isNull("subway")
							&& !"".equals(obj.getString("subway")) ? obj
							.getString("subway") : "暂无");// 交通信息

					// building_area is optional. Example: "123.6" displays as 123 plus the area
					// unit, while "0" or a missing value shows "暂无". A non-numeric value throws in
					// Double.valueOf and ends the whole update.
					String tiliang = "";
					if (!obj.isNull("building_area")) {
						tiliang = obj.getString("building_area");
					}
					String dayRent = obj.getString("price_avg_rent");

					String priceDesc = "";
					if (!"".equals(tiliang) && Double.valueOf(tiliang) > 0) {
						prjDetails_area.setText(Double.valueOf(tiliang)
								.intValue() + "平米");
					} else {
						prjDetails_area.setText("暂无");
					}
					// Only a positive rent builds the text. Example: "35" becomes "35元/平米"; "0"
					// leaves priceDesc empty, so "暂无" is shown.
					if (!"".equals(dayRent) && Double.valueOf(dayRent) > 0) {
						priceDesc += dayRent + "元/平米";
					}

					prjPriceDesc.setText("".equals(priceDesc) ? "暂无" : priceDesc);

					String tel400 = obj.getString("salephone");
					if (tel400 == null || "".equals(tel400)) {
						prj400Tel.setText("暂无电话");
					} else {
						prj400Tel.setText(tel400);
					}

					prjPriceAVG = obj.getString("price_avg");
					prjPriceRent = obj.getString("price_avg_rent");

					// Latitude is read from the y coordinate and longitude from the x coordinate.
					prjLat = obj.getString("bmap_coordy2");
					prjLng = obj.getString("bmap_coordx2");

					prjIMGURL = obj.getString("pic_s");
					// The image is fetched only when there is a URL, and it arrives later through
					// AsyncLoadImg.
					if (!(prjIMGURL == null || "".equals(prjIMGURL))) {
						new AsyncLoadImg().execute(prjIMGURL);
					}
					// This runs after the text views are filled, because
					// AsyncFavorite.onPreExecute reads them. isHistory is still true here unless
					// the user already tapped favorite, so this run saves quietly.
					loadingView.setVisibility(View.GONE);
					new AsyncFavorite().execute("");

				}
			} catch (Exception e) {

			}

		}
	}

	/**
	 * Turns the photo-type list into gallery rows made of a label like "pictype(count)", the tiny
	 * image URL and the type id.
	 */
	public class AsyncGetPhotosData extends
			AsyncTask<String, Void, ArrayList<HashMap<String, Object>>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(
				String... params) {
			ShopAPI shopAPI = new ShopAPI();
			String id = params[0];

			JSONObject jsonObj = shopAPI.GetProjectPhotoList(id);
			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			try {
				// A missing "pics" array throws and is caught, giving an empty list. A bad entry
				// part-way keeps the rows built before it.
				if (jsonObj != null && jsonObj.getJSONArray("pics").length() > 0) {
					JSONArray arrPic = jsonObj.getJSONArray("pics");
					for (int i = 0; i < arrPic.length(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						JSONObject picObj = arrPic.getJSONObject(i);
						map.put("name", picObj.getString("pictype") + "("
								+ picObj.getString("count") + ")");
						map.put("img", picObj.getString("pic_tiny"));
						map.put("picTypeID", picObj.getString("pictypeid"));

						list.add(map);
					}
				}
			} catch (Exception e) {
			}

			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
			super.onPostExecute(result);

			// An empty result leaves the gallery as it is, and because hasLoadingPhotos stays true
			// there is no retry.
			if (result != null && result.size() > 0) {
				photosData.addAll(result);
				photosAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Fetches one page of shops and appends it to the list, switching the footer between loading
	 * and hint states.
	 */
	public class AsyncGetShopsListData extends
			AsyncTask<Integer, Void, ArrayList<HashMap<String, Object>>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingView(true);

		}

		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(
				Integer... params) {

			ShopAPI shopAPI = new ShopAPI();
			// Pages hold 5 shops. The page counter is advanced here on the background thread,
			// before the request.
			JSONObject dataObj = shopAPI.GetProjectShopsList(prjID, saleModel,
					++curShopsPage, 5);

			ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
			try {
				if (dataObj != null
						&& dataObj.optJSONArray("result") != null
						&& dataObj.optJSONArray("result").length() > 0) {
					JSONArray arrShops = dataObj.getJSONArray("result");
					for (int i = 0; i < arrShops.length(); i++) {
						JSONObject obj = arrShops.getJSONObject(i);
						HashMap<String, Object> map = new HashMap<String, Object>();

						map.put("name", obj.getString("title"));

						// sale_mode 1 adds a per-day rent suffix; any other value gets a per-area
						// suffix. Example: "3.5" becomes "3.5元/平米/天".
						if (obj.getInt("sale_mode") == 1) {
							map.put("rentprice", obj
									.getString("house_price_avg") + "元/平米/天");
						} else {
							map.put("rentprice", obj
									.getString("house_price_avg") + "元/平米");
						}
						map.put("area", obj.getString("house_area_avg"));
						map.put("floor", obj.getString("floor"));
						map.put("shopsID", obj.getString("id"));

						listData.add(map);
					}
				} else {
					// result为空，减小页号
					curShopsPage--;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return listData;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
			super.onPostExecute(result);
			showLoadingView(false);
			// A non-empty page invites more scrolling; an empty or failed page shows the
			// no-more-listings hint.
			if (result != null && result.size() > 0) {
				shopsListData.addAll(result);
				shopsAdapter.notifyDataSetChanged();

				footer_hinttxt.setText("向下滑动，查看更多");
			} else {
				footer_hinttxt.setText("本项目暂无更多租售信息");
			}
		}

	}

	/**
	 * Saves the project as a favorite. The task returns 0 if it was already saved, 1 if it is
	 * newly saved and -1 on failure.
	 */
	public class AsyncFavorite extends AsyncTask<String, Void, Integer> {
		String strprjID;
		String strprjName;
		String strprjPic;
		String strprjAddress;
		String strprjRentPrice;
		String strprjSellPrice;
		boolean history;

		/**
		 * The values are copied on the UI thread because doInBackground must not read views.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.strprjID = prjID;
			this.strprjName = prjName.getText().toString();
			this.strprjPic = prjIMGURL;
			this.strprjAddress = prjAddress.getText().toString();
			this.strprjRentPrice = prjPriceRent;
			this.strprjSellPrice = prjPriceAVG;
			this.history = isHistory;

		}

		@Override
		protected Integer doInBackground(String... params) {
			JSONObject obj = new JSONObject();
			ShopAPI api = new ShopAPI();
			Integer i = -1;
			try {
				obj.put("prjID", this.strprjID);
				obj.put("prjName", this.strprjName);
				obj.put("prjPic", this.strprjPic);
				obj.put("prjAddress", this.strprjAddress);
				obj.put("prjRentPrice", this.strprjRentPrice);
				obj.put("prjSellPrice", this.strprjSellPrice);

				// Checking first means an existing favorite is reported as 0 instead of being
				// saved a second time.
				boolean b = api.HasFavoritePrj(ProjectDetails.this,
						this.strprjID, this.history);
				if (b) {
					i = 0;
				} else {
					b = api.FavoritePrj(ProjectDetails.this, obj, this.history);
					if (b) {
						i = 1;
					} else {
						i = -1;
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				i = -1;
			}
			return i;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Only a user tap (history false) shows a toast; the automatic run after loading stays
			// silent.
			if (!history) {
				toast.cancel();
				switch (result) {
				case -1:
					toast.setText("收藏失败，请重试");
					break;
				case 0:
					toast.setText("你已经收藏过此项目");
					break;
				case 1:
					toast.setText("收藏成功");
					break;

				default:
					break;
				}
				toast.show();
			}
		}
	}

	/**
	 * Downloads the project image; any failure returns null, and the placeholder in prjImg is left
	 * unchanged.
	 */
	public class AsyncLoadImg extends AsyncTask<String, Void, Drawable> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Drawable doInBackground(String... params) {
			String imageUrl = params[0];
			Drawable drawable = null;
			try {
				drawable = ImageUtil.getDrawableFromUrl(imageUrl);
			} catch (Exception e) {
			}
			return drawable;
		}

		@Override
		protected void onPostExecute(Drawable result) {
			super.onPostExecute(result);
			if (result != null) {
				prjImg.setImageDrawable(result);
			}
		}
	}

}
