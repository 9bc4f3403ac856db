/*
 * Shows shop projects on a map around a center point and lets the user tap a marker to get a
 * summary popup that opens the project's detail screen. The center comes from one of three
 * sources: the first location fix when searchType is 1, a geocoded city and district address when
 * it is 2, or the map center after the user drags the map. Each of these calls nearSearch, which
 * turns the center into a latitude and longitude box kept in nx1..ny2 and starts AsyncGetData to
 * query the shop API with the Intent filters plus that box. The results become one OverItemT
 * overlay whose items carry a key into listPrj, the cache the popup reads. onResume and onPause
 * start and stop the shared map manager and location updates.
 */
package com.braretix.shops;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKLocationManager;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.baidu.mapapi.Projection;
import com.braretix.shops.util.ShopAPI;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MapSearch extends MapActivity {
	/**
	 * Distance labels from R.array.area; calculateDistance strips the 米 suffix and parses the rest
	 * as meters, so each entry used must be a number followed by 米.
	 */
	private String[] distanceArr;
	/** MapView 独特的方法，用来控制地图的 如放大缩小功能 */
	private MapView mMapView;// 百度地图
	private MapController mMapController;// 控制百度地图
	private MKLocationManager myLocationManager;// 定位管理
	private LocationListener myLocationListener;// 定位监听
	private Drawable marker;// 地图定位图标
	private GeoPoint gpCenter;// 中心经纬度
	private MKSearch mMKSearch;
	private Projection mProjection;
	private View mPopView;
	private TextView p_prjName, p_prjBizType, p_prjTL, p_prjAddress;
	/**
	 * Key of the last tapped item, read by the popup's click listener when it is clicked and
	 * passed as the ID extra to ProjectDetails.
	 */
	private String p_HID;
	// 接收Intent传递过来的参数
	private int qQx;// 区县
	private int qSQ;// 商圈
	private int qBizType;// 商业类别
	private int qsaleType;// 交易类型
	private int qsellPrice;// 售价
	private int qrentPrice;// 租金
	private int qDistance;// 距离
	/**
	 * Search mode: 1 follows the device location and 2 geocodes the chosen city and district;
	 * resetMap sends qAround - 1 back as the custom extra.
	 */
	private int qAround = 1;
	/**
	 * Sent as the page parameter; nothing in this class changes it, so each search asks for the
	 * first page.
	 */
	private int page = 1;
	private int pagesize = 10;

	/**
	 * Replaced in onCreate by the cityValue extra, which may be null; the geocode branch checks
	 * for null and empty before using it.
	 */
	private String cityValue = "bj";

	private LinearLayout mapLoading;
	private Button resetMap;
	/**
	 * Project JSON keyed by id_hid_site; an entry is added only when its key is absent and is
	 * never removed, so the map grows across searches and keeps the first JSON seen for each key.
	 */
	private HashMap<String, JSONObject> listPrj;

	/**
	 * Makes the location listener center the map and search only once; later fixes still update
	 * gpCenter but start no search.
	 */
	private boolean isFirstLocationSearch = true;

	/*
	 * 经纬度范围 x1,y1:西南角经度、纬度 x2,y2:东北角经度、纬度
	 */
	private double nx1 = 0;
	private double nx2 = 0;
	private double ny1 = 0;
	private double ny2 = 0;

	/**
	 * Pixels the finger must move on either axis from the ACTION_DOWN point before the gesture
	 * counts as a drag that starts a new search.
	 */
	private int TOUCH_SLOP = 20;
	/**
	 * Count of ACTION_MOVE events since the last ACTION_DOWN.
	 */
	private int move = 0;

	private int mLastMotionX;
	private int mLastMotionY;
	private boolean isMoved;
	/**
	 * Latest search task, kept so the next nearSearch can cancel it.
	 */
	private AsyncGetData mapTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapsearch);
		Intent it = getIntent();
		cityValue = it.getStringExtra("cityValue");

		// 获得Intent传递过来的参数
		qDistance = it.getIntExtra("qDistance", -1);
		qBizType = it.getIntExtra("qBizType", -1);
		qsaleType = it.getIntExtra("qSaleType", -1);
		qsellPrice = it.getIntExtra("qSellPrice", -1);
		qrentPrice = it.getIntExtra("qRentPrice", -1);
		qQx = it.getIntExtra("qQx", -1);
		qSQ = it.getIntExtra("qSQ", -1);
		qAround = it.getIntExtra("searchType", 1);

		distanceArr = getResources().getStringArray(R.array.area);
		listPrj = new HashMap<String, JSONObject>();
		// initMap must run before the geocode branch below because it creates mMKSearch.
		initWidget();
		initMap();
		if (qAround == 2) {
			String strCity = "";
			String strAddress = "";
			String[] arrCityValue = getResources().getStringArray(R.array.CityValue);
			String[] arrCity = getResources().getStringArray(R.array.City);
			if (cityValue != null && !"".equals(cityValue)) {
				// Takes the display name at cityValue's index in CityValue from City, so the two
				// arrays must be parallel; with no match, strCity stays empty and the address has
				// no city part.
				for (int i = 0; i < arrCityValue.length; i++) {
					if (arrCityValue[i].equals(cityValue)) {
						strCity = arrCity[i];
						strAddress += arrCity[i] + "市";
						break;
					}
				}

				// 城市区县
				int qxarrXMLID = getResources().getIdentifier("city_" + cityValue + "_qx", "array",
						"com.braretix.shops");

				// getIdentifier returns 0 when no array with that name exists, and getStringArray
				// then throws; qQx indexes this array directly, and only values above 0 are used.
				String[] qxArray = getResources().getStringArray(qxarrXMLID);
				if (qQx > 0) {
					strAddress += qxArray[qQx] + "区";
					int sqarrXMLID = getResources().getIdentifier("city_" + cityValue + "_sq_qx_" + qQx,
							"array", "com.braretix.shops");

					getResources().getStringArray(sqarrXMLID);
				}
				// The answer arrives in MyMKSearchListener.onGetAddrResult, which searches around
				// the geocoded point; e.g. qQx 3 gives the city name + 市 + qxArray[3] + 区.
				mMKSearch.geocode(strAddress, strCity);
			}
		}
	}

	private void initWidget() {
		mapLoading = (LinearLayout) findViewById(R.id.mapsearch_loading);
		resetMap = (Button) findViewById(R.id.mapsearch_resetmap);
		resetMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getParent is cast to MainTab, so this activity must be hosted there; custom is 0
				// in location mode and 1 in address mode.
				MainTab m = (MainTab) getParent();
				Intent it = new Intent();
				it.putExtra("custom", qAround - 1);
				it.putExtra("isMap", true);
				m.showActivity(ShopsSearch.class, it);
			}
		});
	}

	/**
	 * 地图设置
	 */
	private void initMap() {
		ShopsApplication app = (ShopsApplication) this.getApplication();

		// The map manager lives on the application and is created with the app key only on first
		// use; later activities reuse it.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey, new ShopsApplication.MyGeneralListener());
		}
		app.mBMapMan.start();
		// 如果使用地图SDK，请初始化地图Activity
		super.initMapActivity(app.mBMapMan);
		mMapView = (MapView) findViewById(R.id.mapsearch_mapview);
		mMapView.setBuiltInZoomControls(true);
		mMapView.setDrawOverlayWhenZooming(true);
		mMapView.setOnTouchListener(new myOnTouchListener());

		mMapController = mMapView.getController();
		mMapController.setZoom(13);
		// The projection is taken once and reused by calculateDistance for conversions between
		// pixels and geo points.
		mProjection = mMapView.getProjection();
		myLocationManager = app.mBMapMan.getLocationManager();
		myLocationManager.enableProvider(MKLocationManager.MK_NETWORK_PROVIDER);
		myLocationManager.enableProvider(MKLocationManager.MK_GPS_PROVIDER);
		myLocationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					// GeoPoint takes microdegrees, so degrees are multiplied by 1e6 and truncated;
					// e.g. 39.915123 becomes 39915123.
					GeoPoint geoPoint = new GeoPoint((int) (location.getLatitude() * 1e6),
							(int) (location.getLongitude() * 1e6));
					gpCenter = geoPoint;
					if (qAround == 1) { // 自动定位搜索
						if (isFirstLocationSearch) {
							mMapController.setCenter(geoPoint);
							isFirstLocationSearch = false;
						} else {
							return;
						}
						nearSearch(geoPoint);
					}
				}
			}
		};

		mMKSearch = new MKSearch();
		mMKSearch.init(app.mBMapMan, new MyMKSearchListener());
		marker = getResources().getDrawable(R.drawable.ico_poi);
		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
		if (mPopView == null) {
			// The popup is inflated once, added to the map at 200 by 80, and hidden until an item
			// is tapped.
			mPopView = super.getLayoutInflater().inflate(R.layout.mapsearch_popview, null);
			mMapView.addView(mPopView, 200, 80);
			mPopView.setVisibility(View.GONE);
			p_prjName = (TextView) mPopView.findViewById(R.id.mapsearch_popview_prjName);
			p_prjBizType = (TextView) mPopView.findViewById(R.id.mapsearch_popview_prjBizType);
			p_prjTL = (TextView) mPopView.findViewById(R.id.mapsearch_popview_prjTL);
			p_prjAddress = (TextView) mPopView.findViewById(R.id.mapsearch_popview_prjAddress);
		}

	}

	/**
	 * 中心经纬度，范围
	 * 
	 * @param mylocal
	 *            中心经纬度
	 * @param dIndex
	 *            选择的范围
	 */
	private void calculateDistance(GeoPoint mylocal, int dIndex) {
		if (mylocal != null) {
			mMapController.setCenter(mylocal);
			// A negative index only recenters the map and leaves the box unchanged.
			if (dIndex >= 0) {
				Point pz1 = new Point();
				Point pz = mProjection.toPixels(mylocal, pz1);
				// metersToEquatorPixels turns the meters into pixels at the current zoom, giving a
				// square of side 2 * pL around the center's pixel; e.g. center (240, 400) and pL
				// 100 give NE pixel (340, 300) and SW pixel (140, 500), since screen y grows
				// downward.
				float pL = mProjection.metersToEquatorPixels(Float.valueOf(distanceArr[dIndex]
						.replace("米", "")));
				// 范围东北角与西南角的屏幕坐标
				int x1 = (int) (pz.x + pL);
				int y1 = (int) (pz.y - pL);
				int x2 = (int) (pz.x - pL);
				int y2 = (int) (pz.y + pL);
				GeoPoint geoPointNE = mProjection.fromPixels(x1, y1);
				GeoPoint geoPointSW = mProjection.fromPixels(x2, y2);

				/*
				 * 计算范围的GeoPoint
				 */
				ny2 = geoPointNE.getLatitudeE6() / 1e6;
				nx2 = geoPointNE.getLongitudeE6() / 1e6;
				ny1 = geoPointSW.getLatitudeE6() / 1e6;
				nx1 = geoPointSW.getLongitudeE6() / 1e6;

				String msg = "x1:" + nx1 + "y1:" + ny1 + "x2:" + nx2 + "y2:" + ny2;
				System.out.println(msg);
			}
		}
	}

	/**
	 * 周边搜索判断条件的筛选
	 */
	private void nearSearch(GeoPoint center) {

		/*
		 * 2为距离数组distanceArr的下标
		 */
		calculateDistance(center, 2);

		// A search still running for the previous area adds no markers.
		if (mapTask != null) {
			mapTask.cancel(false);
		}
		mapTask = new AsyncGetData();
		mapTask.execute();
	}

	/**
	 * 搜索条件，ShopsList 也按它们查找
	 */
	static List<NameValuePair> searchConditions(int qQx, int qSQ, int qBizType, int qsaleType, int qsellPrice,
			int qrentPrice) {
		// Only filters above zero are added, and prices only when a sale type is set; e.g.
		// qsaleType 2, qsellPrice -1, qrentPrice 5 and all other filters -1 give salemode=2 and
		// price_rent=5.
		List<NameValuePair> paramslist = new ArrayList<NameValuePair>();
		if (qQx > 0) {
			paramslist.add(new BasicNameValuePair("district", qQx + ""));
		}
		if (qSQ > 0) {
			paramslist.add(new BasicNameValuePair("business_area", qSQ + ""));
		}
		if (qBizType > 0) {
			paramslist.add(new BasicNameValuePair("shoptype", qBizType + ""));
		}
		if (qsaleType > 0) {
			paramslist.add(new BasicNameValuePair("salemode", qsaleType + ""));
			// 出售
			if (qsellPrice > 0) {
				paramslist.add(new BasicNameValuePair("price_sale", qsellPrice + ""));
			}
			// 出租
			if (qrentPrice > 0) {
				paramslist.add(new BasicNameValuePair("price_rent", qrentPrice + ""));
			}
		}
		return paramslist;
	}

	/**
	 * 楼盘列表获取
	 */
	public class AsyncGetData extends AsyncTask<Void, Void, List<OverlayItem>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before the query and removes every overlay, including the
			// previous result, so the map shows only the new search.
			if (mMapView.getOverlays().size() > 0) {
				mMapView.getOverlays().removeAll(mMapView.getOverlays());
			}
			mapLoading.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<OverlayItem> doInBackground(Void... params) {
			JSONObject obj = null;
			List<NameValuePair> paramslist = searchConditions(qQx, qSQ, qBizType, qsaleType, qsellPrice, qrentPrice);
			paramslist.add(new BasicNameValuePair("page", page + ""));
			// pagesize is sent as a fixed 20, not from the pagesize field.
			paramslist.add(new BasicNameValuePair("pagesize", "20"));
			// Box from the last calculateDistance call: x is longitude, y latitude, 2 the
			// southwest corner and 3 the northeast.
			paramslist.add(new BasicNameValuePair("coordx2", nx1 + ""));
			paramslist.add(new BasicNameValuePair("coordy2", ny1 + ""));

			paramslist.add(new BasicNameValuePair("coordx3", nx2 + ""));
			paramslist.add(new BasicNameValuePair("coordy3", ny2 + ""));

			ShopAPI api = new ShopAPI();
			obj = api.SearchProjects(paramslist);
			JSONArray arrResult;
			List<OverlayItem> listPoint = new ArrayList<OverlayItem>();
			try {
				arrResult = obj.getJSONArray("result");
				if (obj == null || arrResult == null || arrResult.length() <= 0) {
					return listPoint;
				}

				for (int i = 0; i < arrResult.length(); i++) {
					JSONObject jsonObj = arrResult.getJSONObject(i);
					// id, hid and site are joined with underscores; the key is stored as the item
					// snippet so onTap can find the JSON in listPrj.
					String hid = jsonObj.getString("id") + "_" + jsonObj.getString("hid") + "_"
							+ jsonObj.getString("site");
					// bmap_coordy2 is used as latitude and bmap_coordx2 as longitude, both
					// converted to microdegrees.
					GeoPoint pResult = new GeoPoint((int) (jsonObj.getDouble("bmap_coordy2") * 1e6),
							(int) (jsonObj.getDouble("bmap_coordx2") * 1e6));
					OverlayItem item = new OverlayItem(pResult, "", hid);
					listPoint.add(item);
					// 楼盘详情
					if (!listPrj.containsKey(hid)) {
						listPrj.put(hid, jsonObj);
					}
				}
			} catch (Exception e) {
				// Any failure while reading the response yields null; onPostExecute then only
				// hides the loading view, leaving the map without markers.
				listPoint = null;
			}

			return listPoint;
		}

		@Override
		protected void onPostExecute(List<OverlayItem> result) {
			super.onPostExecute(result);
			mapLoading.setVisibility(View.GONE);
			if (result != null && result.size() > 0) {
				mMapView.invalidate();
				mMapView.getOverlays().add(new OverItemT(marker, MapSearch.this, result));
			}
		}
	}

	/**
	 * 各地图绘制
	 */
	public class OverItemT extends ItemizedOverlay<OverlayItem> {
		private Context mContext;
		private Drawable marker;
		private List<OverlayItem> mGeoList = new ArrayList<OverlayItem>();

		public OverItemT(Drawable marker, Context context, List<OverlayItem> list) {
			// boundCenterBottom places the marker's bottom center on each point; populate must run
			// after mGeoList is set because it uses size and createItem.
			super(boundCenterBottom(marker));
			this.mContext = context;
			this.marker = marker;
			mGeoList = list;
			populate();
		}

		@Override
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			Projection projection = mapView.getProjection();
			for (int index = size() - 1; index >= 0; index--) {
				OverlayItem overLayItem = getItem(index);
				overLayItem.getTitle();
				projection.toPixels(overLayItem.getPoint(), null);
			}
			super.draw(canvas, mapView, shadow);
			boundCenterBottom(marker);
		}

		@Override
		protected OverlayItem createItem(int i) {
			return mGeoList.get(i);
		}

		@Override
		public int size() {
			return mGeoList.size();
		}

		@SuppressWarnings("deprecation")
		@Override
		protected boolean onTap(final int i) {
			// Switches the tapped item to the pressed marker; onTap(GeoPoint, MapView) restores
			// the normal marker on the focused item.
			setFocus(mGeoList.get(i));
			Drawable selectmarker = getResources().getDrawable(R.drawable.ico_poi_pressed);
			selectmarker.setBounds(0, 0, selectmarker.getIntrinsicWidth(),
					selectmarker.getIntrinsicHeight());

			boundCenterBottom(selectmarker);
			mGeoList.get(i).setMarker(selectmarker);

			GeoPoint pt = mGeoList.get(i).getPoint();

			WindowManager wm = getWindowManager();
			Display display = wm.getDefaultDisplay();
			// 屏幕宽度
			int winWidth = display.getWidth();

			Point point = new Point();
			mMapView.getProjection().toPixels(pt, point);
			int fixx = point.x;
			int fixy = point.y;
			int newx = 0;
			int newy = 0;
			// Offsets the popup horizontally from the marker's pixel x so it stays on screen; e.g.
			// on a 480 px wide screen, fixx 400 gives dTmpx 80 and newx -145, while fixx 100 gives
			// newx 125.
			if (fixx > 140) {
				int dTmpx = winWidth - fixx;
				newx = -(225 - dTmpx);
			} else {
				newx = 225 - fixx;
			}

			// Markers with fixy below 180 get the popup pushed 140 px down; the rest get it lifted
			// 48 px.
			if ((fixy - 50) < 130) {
				newy = 140;
			} else {
				newy = -48;
			}
			// 更新浮动层偏移信息
			mMapView.updateViewLayout(mPopView,
					new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
							MapView.LayoutParams.WRAP_CONTENT, pt, newx, newy,
							MapView.LayoutParams.BOTTOM_CENTER));
			p_HID = mGeoList.get(i).getSnippet();
			// The popup appears only if the key was stored by AsyncGetData. A missing name, type or
			// address shows empty, not the previous project's text.
			if (listPrj.containsKey(p_HID)) {
				try {
					JSONObject prjObj = listPrj.get(p_HID);
					p_prjName.setText(prjObj.optString("name"));
					p_prjBizType.setText("商业类别：" + prjObj.optString("shoptype"));
					double tiliang = prjObj.isNull("building_area") ? 0 : prjObj
							.getDouble("building_area");
					p_prjTL.setText("体量：" + (tiliang == 0 ? "暂无" : (int) tiliang + "平米"));
					p_prjAddress.setText("地址：" + prjObj.optString("address"));
				} catch (Exception e) {
				}
				// The listener reads p_HID when clicked, so it opens the most recently tapped
				// project.
				mPopView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent it = new Intent();
						it.setClass(MapSearch.this, ProjectDetails.class);
						it.putExtra("ID", p_HID);
						startActivity(it);
						mPopView.setVisibility(View.GONE);
					}
				});

				mPopView.setVisibility(View.VISIBLE);
			}
			// Returning true consumes the tap even when the key is not cached and no popup is
			// shown.
			return true;
		}

		@Override
		public boolean onTap(GeoPoint point, MapView mapView) {
			// A tap on the map puts the normal marker back on the focused item and hides the popup
			// before the overlay's own handling.
			OverlayItem item = getFocus();
			if (item != null) {
				item.setMarker(marker);
			}
			mPopView.setVisibility(View.GONE);
			return super.onTap(point, mapView);
		}
	}

	/**
	 * 自定义 OnTouchListener，拖动地图后按新的中心点重新搜索
	 */
	public class myOnTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				move = move + 1;
				System.out.println("->>>>>>>move");
				// Once either axis is past TOUCH_SLOP the gesture is a drag; the map only gets
				// move events from the sixth ACTION_MOVE since the down onward.
				if (Math.abs(mLastMotionX - x) > TOUCH_SLOP
						|| Math.abs(mLastMotionY - y) > TOUCH_SLOP) {
					isMoved = true;
					if (move > 5) {
						mMapView.onTouchEvent(event);
					}
				}
				break;

			case MotionEvent.ACTION_DOWN:
				move = 0;
				mLastMotionX = x;
				mLastMotionY = y;
				isMoved = false;
				System.out.println("->>>>>>>down");
				mMapView.onTouchEvent(event);
				break;

			case MotionEvent.ACTION_UP:
				mMapView.onTouchEvent(event);
				System.out.println("->>>>>>>up");
				// After a drag the map center becomes the new search center, so releasing a pan
				// reloads markers for that area; a tap without a drag starts no search.
				if (isMoved) {
					if (mPopView != null) {
						mPopView.setVisibility(View.GONE);
					}
					gpCenter = mMapView.getMapCenter();
					nearSearch(gpCenter);

				}
				break;
			}
			// Returning true consumes every event, so the map sees only the events forwarded
			// above.
			return true;
		}
	}

	public class MyMKSearchListener implements MKSearchListener {

		@Override
		public void onGetAddrResult(MKAddrInfo result, int iError) {
			// Receives the geocode answer asked for in onCreate; a null result leaves the map with
			// no search.
			if (result != null) {
				gpCenter = result.geoPt;
				nearSearch(gpCenter);
			}
		}

		/**
		 * Only geocode is requested from mMKSearch, so the route and POI callbacks do nothing.
		 */
		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
		}

		@Override
		public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
		}

	};

	@Override
	protected boolean isRouteDisplayed() {
		// No routes are drawn on this map.
		return false;
	}

	@Override
	protected void onPause() {
		ShopsApplication app = (ShopsApplication) getApplication();
		// Reverses onResume: removes updates, disables both providers and stops the shared manager
		// while the activity is hidden.
		app.mBMapMan.getLocationManager().removeUpdates(myLocationListener);
		app.mBMapMan.getLocationManager().disableProvider(MKLocationManager.MK_NETWORK_PROVIDER);
		app.mBMapMan.getLocationManager().disableProvider(MKLocationManager.MK_GPS_PROVIDER);
		app.mBMapMan.stop();

		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		ShopsApplication app = (ShopsApplication) getApplication();
		// Location updates start here, not in initMap, so the first fix and its search come after
		// the activity resumes.
		app.mBMapMan.getLocationManager().requestLocationUpdates(myLocationListener);
		app.mBMapMan.getLocationManager().enableProvider(MKLocationManager.MK_NETWORK_PROVIDER);
		app.mBMapMan.getLocationManager().enableProvider(MKLocationManager.MK_GPS_PROVIDER);
		app.mBMapMan.start();

		MobclickAgent.onResume(this);
		super.onResume();
	}

}
