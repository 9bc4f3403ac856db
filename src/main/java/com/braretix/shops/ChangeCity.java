/*
 * Lets the user pick the current city, either from a list built from two parallel string-array
 * resources (display names and stored values) or by tapping the city found from the device
 * location. onCreate builds the list and shows the saved city, then initMap prepares the shared
 * map manager, a search object and a location listener. onResume registers that listener and
 * onPause removes it and stops the manager. Each location fix is stored through ShopsSettings and
 * reverse-geocoded, and MySearchListener matches the returned city name against the list, writing
 * the label text and a two-element tag that the label's click handler reads back.
 */
package com.braretix.shops;

import android.app.Activity;
import android.app.AlertDialog;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKLocationManager;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapController;
import com.braretix.shops.util.ShopsSettings;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

public class ChangeCity extends Activity {
	private ListView listCity;
	private TextView curLocCity,curCity;
	/**
	 * One map per list row holding "cityName" and "cityValue"; the click handler indexes it by row
	 * position, so it must stay in the same order as the adapter rows.
	 */
	private ArrayList<HashMap<String, Object>> data;
	/**
	 * Parallel arrays: the name at index i goes with the value at index i, so both resources must
	 * have the same length and order.
	 */
	private String[] arrCity,arrCityValue;
	private Button goBack;
	/*baidu map*/
	private MKSearch mMKSearch;
	private MKLocationManager myLocationManager;
	private GeoPoint myLocation;
	private LocationListener myLocationListener;
	private MapController mMapController;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changecity);
		
		listCity = (ListView) findViewById(R.id.citychange_list);
		curLocCity = (TextView) findViewById(R.id.changecity_curLocCity);
		curCity = (TextView)findViewById(R.id.changecity_curCity);
		arrCity = getResources().getStringArray(R.array.City);
		arrCityValue = getResources().getStringArray(R.array.CityValue);
		
		// Placeholder shown until a reverse-geocode result arrives; the label's click handler
		// compares against this exact text to ignore taps made before then.
		curLocCity.setText("正在定位中...");
		SimpleAdapter adapter = getCityListAdapter();
		listCity.setAdapter(adapter);
		
		listCity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
				String cityValue = (String) data.get(position).get("cityValue");
				ShopsSettings.ChangeCurCity(ChangeCity.this, cityValue);
				curCity.setText((String)data.get(position).get("cityName"));
			}
		});
		
		curLocCity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String city = curLocCity.getText().toString();
				// Tag written in onGetAddrResult: element 0 is "-1" when the located city is not
				// in the list, otherwise "1", and element 1 holds the stored city value.
				String[] arr = (String[])curLocCity.getTag();
				if (!city.equals("正在定位中...")) {
					// For an unlisted city only a notice dialog is shown, and the saved city is
					// left unchanged.
					if(arr[0].equals("-1")){
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(ChangeCity.this);
						
						alertDialog.setTitle("提示");
						alertDialog.setMessage("当前城市尚未开通，\n请选择下面已开通城市");
						
						alertDialog.setPositiveButton("确定", null);
						
						alertDialog.show();
					}else{
						//当前定位城市直选
						ShopsSettings.ChangeCurCity(ChangeCity.this, arr[1]);//定位城市为已经开通城市
						curCity.setText(curLocCity.getText().toString());	
					}
				}
			}
		});
		
		goBack = (Button)findViewById(R.id.changecity_back);
		goBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Assumes this activity is hosted inside a MainTab parent, which handles the back
				// navigation.
				MainTab main =(MainTab)getParent();
				main.goBack();
			}
		});
		
		// Maps the saved city value back to its display name by searching arrCityValue; if no
		// value matches, the label keeps its layout text.
		String curCityName = ShopsSettings.GetCurCity(this);
		for(int i=0;i<arrCityValue.length;i++){
			if(arrCityValue[i].equals(curCityName)){
				curCity.setText(arrCity[i]);
				break;
			}
		}
		
		// Must run before onResume, which registers the myLocationListener created here.
		initMap();
	}
	
	private void initMap(){
		ShopsApplication app = (ShopsApplication)getApplication();
		// The manager lives on the application object and is created only once, so other
		// activities share it; later calls only restart it.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey,new ShopsApplication.MyGeneralListener());
        }
		app.mBMapMan.start();
		
		/*初始化BaiduMap*/
		mMKSearch = new MKSearch();
		mMKSearch.init(app.mBMapMan, new MySearchListener());
		
		myLocationManager = app.mBMapMan.getLocationManager();
		myLocationManager.enableProvider(MKLocationManager.MK_NETWORK_PROVIDER);
		myLocationManager.enableProvider(MKLocationManager.MK_GPS_PROVIDER);
		myLocationListener = new LocationListener() {
			
			@Override
			public void onLocationChanged(Location location) {
				if(location != null){
					// The map SDK takes degrees scaled by one million as ints, e.g. latitude
					// 31.234567 becomes 31234567; the cast drops any further digits.
					myLocation = new GeoPoint((int)(location.getLatitude() * 1e6),(int)(location.getLongitude() * 1e6));
					ShopsSettings.SetCurPosition(ChangeCity.this, location.getLatitude(), location.getLongitude());
					// The answer arrives asynchronously in MySearchListener.onGetAddrResult.
					mMKSearch.reverseGeocode(myLocation);//反查地址名	
				}
			}
		};
	}
	
    public class MySearchListener implements MKSearchListener{

		@Override
		public void onGetAddrResult(MKAddrInfo result, int iError) {
			// A failed lookup leaves the located city as it was.
			if (result == null) {
				return;
			}
			// Removes the given character from the returned city name so it can match the list
			// entries as they are stored.
			String city =result.addressComponents.city.replace("市", ""); 
			
			// Stays -1 when no list entry matches the name.
			int index = -1;
			for(int i=0;i<arrCity.length;i++){
				if(arrCity[i].equals(city)){
					index = i;
					break;
				}
			}
			
			// The label shows the located name even when it is unlisted; the tag decides what a
			// tap does.
			curLocCity.setText(city);
			if(index == -1){
				curLocCity.setTag(new String[]{"-1",""});
			}else{
				curLocCity.setTag(new String[]{"1",arrCityValue[index]});
			}

		}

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
    }
    
	/**
	 * Fills data in the same order as arrCity so row position i maps to data entry i; only the
	 * name is bound to the row view, while the value stays in the map for the click handler.
	 */
	private SimpleAdapter getCityListAdapter(){
		data = new ArrayList<HashMap<String, Object>>();
		for(int i=0;i<arrCity.length;i++){
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("cityName", arrCity[i]);
			map.put("cityValue",arrCityValue[i]);
			data.add(map);
		}
		
		return new SimpleAdapter(this,data,
				R.layout.changecity_item ,
				new String[] {"cityName"},
				new int[] {R.id.changecity_item_cityTxt});
	}
	
	@Override
	protected void onPause(){
		ShopsApplication app = (ShopsApplication)getApplication();
		// Stops updates and both providers before stopping the manager, so no fixes arrive while
		// paused; onResume turns them back on.
		app.mBMapMan.getLocationManager().removeUpdates(myLocationListener);
		app.mBMapMan.getLocationManager().disableProvider(MKLocationManager.MK_NETWORK_PROVIDER);
		app.mBMapMan.getLocationManager().disableProvider(MKLocationManager.MK_GPS_PROVIDER);
		app.mBMapMan.stop();
		MobclickAgent.onPause(this);
		super.onPause();
		
	}
	
	@Override
	protected void onResume(){
		ShopsApplication app = (ShopsApplication)getApplication();
		app.mBMapMan.getLocationManager().requestLocationUpdates(myLocationListener);
		app.mBMapMan.getLocationManager().enableProvider(MKLocationManager.MK_NETWORK_PROVIDER);
		app.mBMapMan.getLocationManager().enableProvider(MKLocationManager.MK_GPS_PROVIDER);
		app.mBMapMan.start();
		MobclickAgent.onResume(this);
		super.onResume();
	}
}
