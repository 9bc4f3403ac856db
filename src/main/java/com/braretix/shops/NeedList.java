/*
 * Lists the user's published needs by title, loaded once from ShopAPI in a background task that
 * fills the list behind the adapter. Tapping a row opens RePub with that row's ID, and the publish
 * button goes back through the parent MainTab.
 */
package com.braretix.shops;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.braretix.shops.adapter.NeedListAdapter;
import com.braretix.shops.util.ShopAPI;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class NeedList extends Activity{

	private ListView listNeedView;
	private Button btnPub;
	private ArrayList<HashMap<String, Object>> nData;
	private NeedListAdapter adapter;
	private TextView noShops;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.needlist);
		initWidget();
		// The adapter is bound to nData here, after initWidget has found the list view; the task
		// later appends to this same list.
		nData = new ArrayList<HashMap<String, Object>>();
		adapter = new NeedListAdapter(NeedList.this, nData, listNeedView);
		listNeedView.setAdapter(adapter);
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
		noShops = (TextView)findViewById(R.id.needlist_noshops);
		
		listNeedView = (ListView)findViewById(R.id.needlist_list);
		listNeedView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(NeedList.this, RePub.class);
				// The "ID" value comes from the entry's ID field in AsyncGetData.
				intent.putExtra("ID", (String)nData.get(position).get("ID"));
				startActivity(intent);
			}
		});
		btnPub = (Button)findViewById(R.id.needlist_pub);
		btnPub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// getParent() is cast to MainTab, so this activity must be hosted inside MainTab
				// or the cast fails.
				MainTab m = (MainTab)getParent();
				m.goBack();
			}
		});
	}
	
	public class AsyncGetData extends AsyncTask<Void, Void, ArrayList<HashMap<String, Object>>>{
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(Void... params) {
			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();
			ShopAPI api = new ShopAPI();
			JSONObject arrJSON = api.GetNeedList(NeedList.this);
			try {
				// An empty response object is treated like a null one and yields no rows.
				if (arrJSON != null && arrJSON.length() > 0) {
					Iterator<String> it = arrJSON.keys();
					while (it.hasNext()) {
						String key = it.next();
						JSONObject jsonObj = arrJSON.getJSONObject(key);
						HashMap<String, Object> map = new HashMap<String, Object>();
						// title and ID are both required; getString throws when either is missing,
						// and the catch returns the rows parsed before the failing entry.
						map.put("title", jsonObj.getString("title"));
						map.put("ID", jsonObj.getString("ID"));
						list.add(map);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
			// The list and the empty-state text are never shown together; with no rows only
			// noShops is visible.
			if (result != null && result.size() > 0) {
				nData.addAll(result);
				adapter.notifyDataSetChanged();
				listNeedView.setVisibility(View.VISIBLE);
				noShops.setVisibility(View.GONE);
			}else {
				listNeedView.setVisibility(View.GONE);
				noShops.setVisibility(View.VISIBLE);
			}
			super.onPostExecute(result);
		}
	}
}
