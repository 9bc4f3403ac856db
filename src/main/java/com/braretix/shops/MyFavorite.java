/*
 * Shows the user's favorite projects and favorite shops in two lists on one screen, with a radio
 * group choosing which list is visible. onCreate binds each list to its own adapter over a backing
 * list, then starts two background tasks that fetch the favorites from ShopAPI, turn each JSON
 * entry into a row map and append the rows on the UI thread. Tapping a row opens its detail
 * screen, and a confirmed long press removes the row locally before asking ShopAPI to delete it
 * remotely. The radio listener and both tasks read the backing lists to choose between showing a
 * list and its empty-state text.
 */
package com.braretix.shops;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.braretix.shops.adapter.FavoriteAdapter;
import com.braretix.shops.adapter.ProjectListAdapter;
import com.braretix.shops.util.ShopAPI;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFavorite extends Activity{

	private ListView listShops;
	private RadioGroup rdGroup;
	private ListView listPrj;
	private ArrayList<HashMap<String,Object>> shopsData;         //商铺收藏List data
	private ArrayList<HashMap<String,Object>> pData;			 //项目收藏List data
	private FavoriteAdapter shopsAdapter;						 //商铺收藏Adapter
	private ProjectListAdapter prjAdapter;						 //项目收藏Adapter
	private TextView noPrj;										 //没有项目收藏
	private TextView noShops;									//没有商铺收藏
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.myfavourite);
		// initWidget must run first: it finds the list views that the adapters below attach to and
		// that the tasks' onPostExecute later shows or hides.
		initWidget();
			
			// Each backing list is created once and handed to its adapter; the tasks and delete
			// handlers change this same list and then call notifyDataSetChanged, so it must not be
			// replaced by a new list.
			pData = new ArrayList<HashMap<String,Object>>();
			prjAdapter = new ProjectListAdapter(MyFavorite.this, pData, listPrj);
			listPrj.setAdapter(prjAdapter);
			
			shopsData = new ArrayList<HashMap<String,Object>>();
			shopsAdapter = new FavoriteAdapter(MyFavorite.this, shopsData, listShops);
			listShops.setAdapter(shopsAdapter);
			// Both loads start together and finish independently; neither waits for the other or
			// for the radio selection.
			new AsyncGetData().execute();
			new AsyncGetShopsData().execute();
		
	}
	
	@Override
	protected void onPause() {
		// Pause and resume are reported to the Umeng analytics agent so it can time the session.
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	
	
	private void initWidget() {
		listShops = (ListView)findViewById(R.id.myfavourite_list_shops);
		rdGroup = (RadioGroup)findViewById(R.id.myfavourite_rdGroup);
		listPrj = (ListView)findViewById(R.id.myfavourite_list_prj);
		
		noPrj = (TextView)findViewById(R.id.myfavourite_noprj);
		noShops = (TextView)findViewById(R.id.myfavourite_noshops);
		
		rdGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Switching tabs hides both views of the other tab and, for the chosen tab, shows
				// the list if its backing list has rows, otherwise the empty-state text; for
				// example, with no favorite shops, checking the shops button shows noShops.
				if (checkedId == R.id.myfavourite_radioprj) {
					if (pData.size()>0) {
						listPrj.setVisibility(View.VISIBLE);
						noPrj.setVisibility(View.GONE);
					}else {
						noPrj.setVisibility(View.VISIBLE);
						listPrj.setVisibility(View.GONE);
					}
					noShops.setVisibility(View.GONE);
					listShops.setVisibility(View.GONE);
				}else {
					if (shopsData.size()>0) {
						listShops.setVisibility(View.VISIBLE);
						noShops.setVisibility(View.GONE);
					}else {
						noShops.setVisibility(View.VISIBLE);
						listShops.setVisibility(View.GONE);
					}
					noPrj.setVisibility(View.GONE);
					listPrj.setVisibility(View.GONE);
				}
			}
		});
		
		listPrj.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The "ID" key is filled from prjID in AsyncGetData, and the position indexes
				// straight into pData.
				String prjID = (String)pData.get(position).get("ID");
				Intent intent = new Intent();
				intent.setClass(MyFavorite.this, ProjectDetails.class);
				intent.putExtra("ID", prjID);
				MyFavorite.this.startActivity(intent);
			}
		});
		
		
		listPrj.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			// Remembers the pressed row so the dialog's confirm handler, which runs later, knows
			// which row to remove.
			int longClickPosition = 0;
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				longClickPosition = position;
				AlertDialog.Builder builder = new AlertDialog.Builder(MyFavorite.this);
				builder.setTitle("提示");
				builder.setMessage("您确定要删除吗？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The ID is read before remove() because removal shifts later rows down;
						// the row disappears from the list at once, whatever the server call does
						// afterwards.
						String prjID = (String)pData.get(longClickPosition).get("ID");
						pData.remove(longClickPosition);
						prjAdapter.notifyDataSetChanged();
						ShopAPI api = new ShopAPI();
						api.DelFavoritePrjByID(MyFavorite.this, prjID);
					}
				});
				builder.setNegativeButton("取消", null);
				builder.show();
				// Returning true consumes the long press so the row's normal click does not also
				// open the detail screen.
				return true;
			}
		});
		
		listShops.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Both shopsID and prjID come from the same row map and are both passed to
				// ShopsDetails.
				String shopsID = (String)shopsData.get(position).get("shopsID");
				String prjId = (String)shopsData.get(position).get("prjID");
				Intent intent = new Intent();
				intent.setClass(MyFavorite.this, ShopsDetails.class);
				intent.putExtra("shopsID", shopsID);
				intent.putExtra("prjID", prjId);
				MyFavorite.this.startActivity(intent);
			}
		});

		listShops.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			int longClickPosition = 0;
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				longClickPosition = position;
				AlertDialog.Builder builder = new AlertDialog.Builder(MyFavorite.this);
				builder.setTitle("提示");
				builder.setMessage("您确定要删除吗？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Same order as the project delete: read shopsID, remove the row, refresh
						// the adapter, then ask ShopAPI to delete it.
						String shopsID = (String)shopsData.get(longClickPosition).get("shopsID");
						shopsData.remove(longClickPosition);
						shopsAdapter.notifyDataSetChanged();
						ShopAPI api = new ShopAPI();
						api.DelFavoriteShopsByID(MyFavorite.this, shopsID);
					}
				});
				builder.setNegativeButton("取消", null);
				builder.show();
				return true;
			}
		});
	
		
	}

	/**
	 * Runs the project favorites request off the UI thread and returns rows for onPostExecute to
	 * append.
	 */
	public class AsyncGetData extends AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
			ShopAPI api = new ShopAPI();
			JSONObject arr = api.GetFavoritePrjList(MyFavorite.this, false);
			try {
				if (arr != null) {
					// The response is an object whose values are the entries, so its keys are
					// walked and each value is read as an object.
					Iterator<String> keys = arr.keys();
					while (keys.hasNext()) {
						JSONObject obj = arr.getJSONObject(keys.next());
						HashMap<String, Object> map = new HashMap<String, Object>();
						// prjID is required: getString throws if it is missing, which ends the
						// loop in the catch below, and the rows built before that are still
						// returned. Optional fields that are null or missing become empty strings,
						// and prjTag and prjTagText are always empty.
						map.put("ID", obj.getString("prjID"));
						map.put("name", obj.isNull("prjName")?"":obj.getString("prjName"));
						map.put("img", obj.isNull("prjPic")?"":obj.getString("prjPic"));
						map.put("address", obj.isNull("prjAddress")?"":obj.getString("prjAddress"));
						map.put("rentprice", obj.isNull("prjRentPrice")?"":obj.getString("prjRentPrice"));
						map.put("sellprice", obj.isNull("prjSellPrice")?"":obj.getString("prjSellPrice"));
						map.put("prjTag", "");
						map.put("prjTagText", "");
						list.add(map);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return list;
		}
		
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
			// Rows are appended, not replaced, so this task should run only once per screen.
			// The project views show only while the project tab is checked.
			boolean prjTab = rdGroup.getCheckedRadioButtonId() == R.id.myfavourite_radioprj;
			if (result!=null && result.size()>0) {
				pData.addAll(result);
				prjAdapter.notifyDataSetChanged();
				listPrj.setVisibility(prjTab ? View.VISIBLE : View.GONE);
				noPrj.setVisibility(View.GONE);
			}else {
				noPrj.setVisibility(prjTab ? View.VISIBLE : View.GONE);
				listPrj.setVisibility(View.GONE);
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * Loads shop favorites the same way as AsyncGetData, keeping prjID and shopsID in each row for
	 * the click and delete handlers.
	 */
	public class AsyncGetShopsData extends AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
			ShopAPI api = new ShopAPI();
			JSONObject arr = api.GetFavoriteShopsList(MyFavorite.this, false);
			try {
				if (arr != null) {
					Iterator<String> keys = arr.keys();
					while (keys.hasNext()) {
						JSONObject obj = arr.getJSONObject(keys.next());
						HashMap<String, Object> map = new HashMap<String, Object>();
						// Both IDs are required; a missing one ends parsing early and returns the
						// rows gathered so far.
						map.put("prjID", obj.getString("prjID"));
						map.put("shopsID", obj.getString("shopsID"));
						map.put("name", obj.isNull("shopsName")?"":obj.getString("shopsName"));
						map.put("img", obj.isNull("shopsPic")?"":obj.getString("shopsPic"));
						map.put("address", obj.isNull("shopsAddress")?"":obj.getString("shopsAddress"));
						map.put("rentprice", obj.isNull("shopsPrice")?"":obj.getString("shopsPrice"));
						map.put("saleModel", obj.isNull("saleModel")?"":obj.getString("saleModel"));
						map.put("shopsArea", obj.isNull("shopsArea")?"":obj.getString("shopsArea"));
						list.add(map);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return list;
		}
		
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
			// The shops views change here only while the shops tab is checked; otherwise the radio
			// listener sets them.
			if (result!=null && result.size()>0) {
				// An empty result leaves shopsData and the shop views untouched.
				shopsData.addAll(result);
				shopsAdapter.notifyDataSetChanged();
				if (rdGroup.getCheckedRadioButtonId() == R.id.myfavourite_radioshops) {
					listShops.setVisibility(View.VISIBLE);
					noShops.setVisibility(View.GONE);
				}
			}
			super.onPostExecute(result);
		}
		
		
	}
}
