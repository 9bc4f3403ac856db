/*
 * Shows two histories, projects and shops, in two lists that a radio group switches between, and
 * loads each list with its own background task when the screen is created. onCreate binds each
 * ListView to an adapter over a field-held list of maps (pData, shopsData). The load tasks append
 * parsed rows to those same lists and notify the adapters, so the item click handlers can read IDs
 * by list position. The clear button, after a confirmation dialog, runs a task that deletes both
 * stored histories through ShopAPI and then empties both lists. The back button calls the parent
 * MainTab, so this activity must run inside that group.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.braretix.shops.adapter.FavoriteAdapter;
import com.braretix.shops.adapter.ProjectListAdapter;
import com.braretix.shops.util.ShopAPI;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class History extends Activity {

	private FavoriteAdapter shopsAdapter;
	private ProjectListAdapter prjAdapter;
	
	/**
	 * Project rows keyed "ID", "name", "img", "address", "rentprice", "sellprice", "prjTag" and
	 * "prjTagText". prjAdapter and the project click handler share this list, and it changes only
	 * in onPostExecute, on the UI thread.
	 */
	private ArrayList<HashMap<String, Object>> pData;
	/**
	 * Shop rows keyed "prjID", "shopsID", "name", "img", "address", "rentprice", "saleModel" and
	 * "shopsArea". They are shared with shopsAdapter and the shop click handler.
	 */
	private ArrayList<HashMap<String, Object>> shopsData;
	private ListView listShops;
	private ListView listPrj;
	private RadioGroup rdGroup;
	private TextView noShops;
	private TextView noPrj;
	private Button btnGoBack;
	private Button btnClearHistory;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history);
		initWidget();
		// Marks the project tab as checked, so both load tasks treat it as the selected tab when
		// they finish.
		rdGroup.check(R.id.history_adprj);
		pData = new ArrayList<HashMap<String, Object>>();
		prjAdapter = new ProjectListAdapter(this, pData, listPrj);
		listPrj.setAdapter(prjAdapter);
		
		shopsData = new ArrayList<HashMap<String,Object>>();
		shopsAdapter = new FavoriteAdapter(this, shopsData, listShops);
		listShops.setAdapter(shopsAdapter);
		
		// The two loads are independent because each task touches only its own list and views, so
		// either may finish first.
		new AsyncGetData().execute();
		new AsyncGetShopsData().execute();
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

	private void initWidget(){
		
		listShops = (ListView)findViewById(R.id.history_listShops);
		rdGroup = (RadioGroup)findViewById(R.id.history_layout1);
		listPrj = (ListView)findViewById(R.id.history_listPrj);
		btnGoBack = (Button)findViewById(R.id.history_goBack);
		btnClearHistory = (Button)findViewById(R.id.history_empty);
		noPrj = (TextView)findViewById(R.id.history_noprj);
		noShops = (TextView)findViewById(R.id.history_noshops);
		
		//button listener
		btnGoBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// getParent is cast to MainTab, which pops its current tab's page stack or offers
				// to exit.
				MainTab main = (MainTab)getParent();
				main.goBack();
			}
		});
		
		rdGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				// The checked tab shows its list if it has rows and its placeholder if not, and
				// both views of the other tab are hidden. Any id other than the project button is
				// treated as the shop tab.
				if(checkedId == R.id.history_adprj){
					if(pData.size()>0){
						listPrj.setVisibility(View.VISIBLE);
						noPrj.setVisibility(View.GONE);
					}else{
						noPrj.setVisibility(View.VISIBLE);
						listPrj.setVisibility(View.GONE);
					}
					noShops.setVisibility(View.GONE);
					listShops.setVisibility(View.GONE);
				}else{
					if(shopsData.size()>0){
						listShops.setVisibility(View.VISIBLE);
						noShops.setVisibility(View.GONE);
					}else{
						noShops.setVisibility(View.VISIBLE);
						listShops.setVisibility(View.GONE);
					}
					noPrj.setVisibility(View.GONE);
					listPrj.setVisibility(View.GONE);
				}
				
			}
		});
		
		listPrj.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The position indexes pData directly, which matches what is shown because the
				// adapter was built over this same list.
				String prjID = (String) pData.get(position).get("ID");

				Intent intent = new Intent();
				intent.setClass(History.this, ProjectDetails.class);
				intent.putExtra("ID", prjID);
				startActivity(intent);
			}
			
		});
		
		listShops.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Both the shop ID and its project ID go to ShopsDetails as extras under the same
				// key names as the map.
				String shopsID = (String) shopsData.get(position).get("shopsID");
				String prjId = (String) shopsData.get(position).get("prjID");
				Intent intent = new Intent();
				intent.setClass(History.this, ShopsDetails.class);
				intent.putExtra("shopsID", shopsID);
				intent.putExtra("prjID", prjId);
				startActivity(intent);
			}
		});
		
		btnClearHistory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The confirmation appears when either history has entries.
				if(pData.size()!=0 || shopsData.size()!=0){
					AlertDialog.Builder builder = new AlertDialog.Builder(History.this);
					builder.setTitle("提示");
					builder.setMessage("您确定要删除吗？");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
			
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The deletion runs only on the positive button. The negative
									// button has a null listener, so it only dismisses the dialog.
									new AsyncDelHistory().execute();
								}
							});
					builder.setNegativeButton("取消", null);
					builder.show();
				}
			}
		});
	}
	

	/**
	 * Deletes both stored histories off the UI thread, then empties the in-memory lists and
	 * refreshes both adapters on the UI thread.
	 */
	public class AsyncDelHistory extends AsyncTask<Void, Void, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			ShopAPI api = new ShopAPI();
			api.DelPrjHistory(History.this);
			api.DelShopsHistory(History.this);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The lists are cleared whatever the two API calls did, because their outcome is not
			// checked.
			shopsData.clear();
			shopsAdapter.notifyDataSetChanged();
			pData.clear();
			prjAdapter.notifyDataSetChanged();
			Toast.makeText(History.this, "已清除所有历史", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Reads the project history through ShopAPI in the background and turns each entry into a row
	 * map for pData.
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
			// The result is a JSON object whose values are the project entries. A null result
			// leaves the list empty.
			JSONObject arr = api.GetFavoritePrjList(History.this,true);
			
			try {
				if (arr != null) {
					HashMap<String, Object> map;
					JSONObject obj;
					
					// The key names are ignored, and only the value objects become rows, in the
					// order keys() yields them.
					Iterator<String> it = arr.keys();
					
					while (it.hasNext()) {
						 obj = arr.getJSONObject(it.next());
						 map = new HashMap<String, Object>();
						 // getString throws if "prjID" is missing. The catch then returns the rows
						 // built so far, so one bad entry truncates the list rather than emptying
						 // it.
						 map.put("ID", obj.getString("prjID"));//项目ID
						 // isNull is true for a missing key or a JSON null, so these fields hold
						 // "" rather than null.
						 map.put("name",obj.isNull("prjName")?"":obj.getString("prjName"));//项目名称
						 map.put("img", obj.isNull("prjPic")?"":obj.getString("prjPic"));
						 map.put("address",obj.isNull("prjAddress")?"":obj.getString("prjAddress"));//项目地址
						 map.put("rentprice",obj.isNull("prjRentPrice")?"":obj.getString("prjRentPrice"));//项目租金平均单价
						 map.put("sellprice",obj.isNull("prjSellPrice")?"":obj.getString("prjSellPrice"));//项目售价平均单价
						 map.put("prjTag", "");
						 map.put("prjTagText", "");
						 list.add(map);
					 }
					 return list;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Every path returns a list, possibly empty, so result is never null here.
			return list;
		}
		
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
			super.onPostExecute(result);
			// An empty result shows the placeholder instead of the list, while the project tab is
			// checked.
			boolean prjTab = rdGroup.getCheckedRadioButtonId() == R.id.history_adprj;
			if(result!=null && result.size()>0){
				// addAll appends to the existing rows, so the task is meant to run once, as
				// onCreate does.
				pData.addAll(result);
				prjAdapter.notifyDataSetChanged();
				listPrj.setVisibility(prjTab ? View.VISIBLE : View.GONE);
				noPrj.setVisibility(View.GONE);
			}else{
				listPrj.setVisibility(View.GONE);
				noPrj.setVisibility(prjTab ? View.VISIBLE : View.GONE);
			}
		}
	}
	
	/**
	 * Reads the shop history in the background and maps each entry into a row for shopsData, with
	 * missing optional fields turned into "".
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
			JSONObject arr = api.GetFavoriteShopsList(History.this,true);
			try {
				if (arr != null) {
					HashMap<String, Object> map;
					JSONObject obj;
					
					Iterator<String> it = arr.keys();
					
					while (it.hasNext()) {
						 obj = arr.getJSONObject(it.next());
						 map = new HashMap<String, Object>();
						 // Both IDs are required. A missing one throws, and the rows parsed before
						 // it are still returned.
						 map.put("prjID", obj.getString("prjID"));
						 map.put("shopsID", obj.getString("shopsID"));
						 map.put("name",obj.isNull("shopsName")?"":obj.getString("shopsName"));
						 map.put("img", obj.isNull("shopsPic")?"":obj.getString("shopsPic"));
						 map.put("address",obj.isNull("shopsAddress")?"":obj.getString("shopsAddress"));
						 // "shopsPrice" is stored under "rentprice", the same key name the project
						 // rows use.
						 map.put("rentprice",obj.isNull("shopsPrice")?"":obj.getString("shopsPrice"));
						 map.put("saleModel",obj.isNull("saleModel")?"":obj.getString("saleModel"));
						 map.put("shopsArea",obj.isNull("shopsArea")?"":obj.getString("shopsArea"));
						 list.add(map);
					 }
					 return list;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return list;
		}
		
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
			super.onPostExecute(result);
			// The shop list's views change here only while the shop tab is checked; otherwise
			// the radio group sets them when it switches.
			if(result!=null && result.size()>0){
				// An empty result changes neither the list nor its views here.
				shopsData.addAll(result);
				shopsAdapter.notifyDataSetChanged();
				if(rdGroup.getCheckedRadioButtonId() == R.id.history_adshops){
					listShops.setVisibility(View.VISIBLE);
					noShops.setVisibility(View.GONE);
				}
			}
		}
	}
	
}
