/*
 * Shows a paged list of projects that match the search conditions in the launching intent. Each
 * page is fetched on a background task and appended below the rows already shown. onCreate reads
 * the extras, builds the widgets and the adapter over pData, then starts the first AsyncGetData.
 * Later pages are started by the scroll listener when the list comes to rest on its footer. The
 * listener and the task share isLoadingData and page, and the map and back buttons hand control to
 * the enclosing MainTab.
 */
package com.braretix.shops;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.braretix.shops.adapter.ProjectListAdapter;
import com.braretix.shops.util.ShopAPI;
import com.braretix.shops.util.ShopsSettings;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The result list of ShopsSearch, the list twin of MapSearch: it asks the server with the same
 * conditions and loads the next page when the list reaches its footer.
 */
public class ShopsList extends Activity {
	private ListView listPrj;
	private Button btnGoBack;
	private Button btnMap;
	/**
	 * Rows the adapter shows. AsyncGetData results are appended here, and item clicks read the ID
	 * of the row at the clicked position.
	 */
	private ArrayList<HashMap<String, Object>> pData;
	private ProjectListAdapter adapter;

	private ProgressBar footer_loadingbar;
	private TextView footer_loadingbar_txt;
	private TextView footer_hinttxt;
	private LinearLayout listViewFooter;
	/**
	 * Stays true from a task's onPreExecute until its onPostExecute, so the scroll listener does
	 * not start a second fetch while one is running.
	 */
	private boolean isLoadingData;

	// 接收Intent传递过来的参数
	private int searchType;// 1:周边搜索 2:我的搜索
	/**
	 * Sent as city_en, but only when searchType is not 1.
	 */
	private String cityValue;
	private int qDistance;// 距离
	private int qBizType;// 商业类别
	private int qSaleType;// 交易类型
	private int qSellPrice;// 售价
	private int qRentPrice;// 租金
	private int qQx;// 区县
	private int qSQ;// 商圈
	/**
	 * Sent as keyword only when it is neither null nor empty.
	 */
	private String keywords;

	/**
	 * Number of the last page requested. The task increments it before sending, so the first
	 * request asks for page 1.
	 */
	private int page = 0;
	private int pagesize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopslist);
		Intent it = getIntent();
		searchType = it.getIntExtra("searchType", 1);
		cityValue = it.getStringExtra("cityValue");
		// -1 is the default for every numeric condition. For qDistance it keeps the around search
		// from adding a coordinate box.
		qDistance = it.getIntExtra("qDistance", -1);
		qBizType = it.getIntExtra("qBizType", -1);
		qSaleType = it.getIntExtra("qSaleType", -1);
		qSellPrice = it.getIntExtra("qSellPrice", -1);
		qRentPrice = it.getIntExtra("qRentPrice", -1);
		qQx = it.getIntExtra("qQx", -1);
		qSQ = it.getIntExtra("qSQ", -1);
		keywords = it.getStringExtra("Keywords");

		initWidget();
		pData = new ArrayList<HashMap<String, Object>>();
		adapter = new ProjectListAdapter(this, pData, listPrj);
		listPrj.setAdapter(adapter);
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

	private void initWidget() {
		listPrj = (ListView) findViewById(R.id.shopslist_list);
		btnGoBack = (Button) findViewById(R.id.shopslist_goBack);
		btnMap = (Button) findViewById(R.id.shopslist_mapview);

		// 底部
		listViewFooter = (LinearLayout) getLayoutInflater().inflate(R.layout.shopslist_footer, null);
		footer_loadingbar = (ProgressBar) listViewFooter.findViewById(R.id.shopslist_footer_loadingbar);
		footer_loadingbar_txt = (TextView) listViewFooter.findViewById(R.id.shopslist_footer_loading_txt);
		footer_hinttxt = (TextView) listViewFooter.findViewById(R.id.shopslist__footer_hinttxt);
		// Added as not selectable, so the footer cannot be clicked. It is also the last position
		// that the scroll listener tests for.
		listPrj.addFooterView(listViewFooter, null, false);

		listPrj.setOnScrollListener(new OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The next page is asked for when scrolling stops with the footer in view.
				if (view.getLastVisiblePosition() == view.getCount() - 1
						&& scrollState == OnScrollListener.SCROLL_STATE_IDLE && !isLoadingData) {
					new AsyncGetData().execute();
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		listPrj.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(ShopsList.this, ProjectDetails.class);
				// The list has no header view, so a clicked position indexes pData directly.
				intent.putExtra("ID", (String) pData.get(position).get("ID"));
				startActivity(intent);
			}
		});

		btnMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainTab main = (MainTab) getParent();
				Intent it = new Intent();
				// Copies every extra this list was started with, so MapSearch searches with the
				// same conditions.
				it.putExtras(getIntent());
				main.showActivity(MapSearch.class, it);
			}
		});

		btnGoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainTab main = (MainTab) getParent();
				main.goBack();
			}
		});
	}

	/**
	 * 楼盘列表获取，每次取下一页
	 */
	public class AsyncGetData extends AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Set on the UI thread before the request starts, so a scroll that stops during
			// loading is ignored.
			isLoadingData = true;
			footer_loadingbar.setVisibility(View.VISIBLE);
			footer_loadingbar_txt.setVisibility(View.VISIBLE);
			footer_hinttxt.setVisibility(View.GONE);
		}

		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
			// The shared conditions come from MapSearch.searchConditions. The code below adds
			// either a coordinate box or the city, then the keyword and the paging fields.
			List<NameValuePair> paramslist = MapSearch.searchConditions(qQx, qSQ, qBizType, qSaleType, qSellPrice,
					qRentPrice);
			if (searchType == 1) {
				// 周边搜索：当前位置周围所选距离内的经纬度范围
				GeoPoint center = ShopsSettings.GetCurPosition(ShopsList.this);
				// Without a stored position or a chosen distance, the request carries no location
				// bounds.
				if (center != null && qDistance >= 0) {
					// The chosen area entry ends in 米, which is stripped to leave the number of
					// metres. For 1000 metres at latitude 39.9, dLat = 1000 / 111320 ≈ 0.00898
					// degrees, and dLng = 0.00898 / cos(39.9°) ≈ 0.0117, because a degree of
					// longitude shrinks with the cosine of the latitude.
					double meters = Double.valueOf(getResources().getStringArray(R.array.area)[qDistance].replace("米", ""));
					double lat = center.getLatitudeE6() / 1e6;
					double lng = center.getLongitudeE6() / 1e6;
					double dLat = meters / 111320;
					double dLng = dLat / Math.cos(Math.toRadians(lat));
					// coordx2 and coordy2 carry the lower longitude and latitude of the box;
					// coordx3 and coordy3 carry the upper ones.
					paramslist.add(new BasicNameValuePair("coordx2", (lng - dLng) + ""));
					paramslist.add(new BasicNameValuePair("coordy2", (lat - dLat) + ""));
					paramslist.add(new BasicNameValuePair("coordx3", (lng + dLng) + ""));
					paramslist.add(new BasicNameValuePair("coordy3", (lat + dLat) + ""));
				}
			} else {
				paramslist.add(new BasicNameValuePair("city_en", cityValue));
			}
			if (keywords != null && !"".equals(keywords)) {
				paramslist.add(new BasicNameValuePair("keyword", keywords));
			}
			// page is incremented here, so while the request runs it already names the page being
			// fetched.
			paramslist.add(new BasicNameValuePair("page", (++page) + ""));
			paramslist.add(new BasicNameValuePair("pagesize", pagesize + ""));

			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			try {
				// Any failure, such as a network error or a missing JSON field, goes to the catch
				// below and keeps only the rows parsed so far.
				JSONArray arrResult = new ShopAPI().SearchProjects(paramslist).getJSONArray("result");
				for (int i = 0; i < arrResult.length(); i++) {
					JSONObject obj = arrResult.getJSONObject(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
					// The ID joins id, hid and site with underscores, as in 101_1_bj.
					// ProjectDetails receives it as its ID extra.
					map.put("ID", obj.getString("id") + "_" + obj.getString("hid") + "_" + obj.getString("site"));
					// Null JSON fields become empty strings, so the adapter gets a string for each
					// of these keys.
					map.put("name", obj.isNull("name") ? "" : obj.getString("name"));
					map.put("img", obj.isNull("pic_s") ? "" : obj.getString("pic_s"));
					map.put("address", obj.isNull("address") ? "" : obj.getString("address"));
					map.put("rentprice", obj.isNull("price_avg_rent") ? "" : obj.getString("price_avg_rent"));
					map.put("sellprice", obj.isNull("price_avg") ? "" : obj.getString("price_avg"));
					// prjTag and prjTagText are always empty for rows built here.
					map.put("prjTag", "");
					map.put("prjTagText", "");
					list.add(map);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// An empty page undoes the increment, so the next scroll asks for the same page again.
			if (list.size() == 0) {
				page--;
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
			super.onPostExecute(result);
			isLoadingData = false;
			footer_loadingbar.setVisibility(View.GONE);
			footer_loadingbar_txt.setVisibility(View.GONE);
			footer_hinttxt.setVisibility(View.VISIBLE);
			// An empty result leaves pData and the adapter untouched and shows the
			// no-more-projects hint. A later scroll to the footer still asks again, because page
			// was rolled back.
			if (result.size() > 0) {
				pData.addAll(result);
				adapter.notifyDataSetChanged();
				footer_hinttxt.setText("向下滑动，查看更多");
			} else {
				footer_hinttxt.setText("暂无更多项目");
			}
		}
	}
}
