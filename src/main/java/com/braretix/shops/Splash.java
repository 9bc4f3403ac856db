/*
 * Shows a splash screen while it starts the shared map manager, locates the device and asks a
 * server whether a newer app version exists. A location fix is saved as the current position and
 * reverse-geocoded, and the address callback maps the city to a configured value and saves it. The
 * version check runs in the background. About two seconds after the check finishes, its result is
 * handed to MainTab and the splash closes. initMap must run before onResume, because onResume
 * registers the listener that initMap builds.
 */
package com.braretix.shops;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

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
import com.braretix.shops.util.AutoUpdate;
import com.braretix.shops.util.ShopAPI;
import com.braretix.shops.util.ShopsSettings;
import com.braretix.shops.util.Version;
import com.umeng.analytics.MobclickAgent;

public class Splash extends Activity {

	/**
	 * Search client bound to the shared map manager; its reverse-geocode results arrive in
	 * MySearchListener.
	 */
	private MKSearch mMKSearch;

	private MKLocationManager myLocationManager;
	private MapController mMapController;
	private LocationListener myLocationListener;
	private GeoPoint myLocation;
	
	/**
	 * Result of the version check, passed to MainTab as the canUpdate extra.
	 */
	private boolean canUpdate;
	
	private final int SPLASH_DISPLAY_DURATION = 2000;// 欢迎界面延迟2秒跳转

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash);
		
		initMap();
		
		// The check runs off the UI thread, and the delay before leaving this screen starts when
		// the check completes, not here.
		new AsyncCheckUpdate().execute();

		
		
	}
	
	
	private void initMap(){
		ShopsApplication app = (ShopsApplication) this.getApplication();
		// The map manager is kept on the application object, so it is created and initialised once
		// and reused; start is still called every time.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey, new ShopsApplication.MyGeneralListener());
		}
		app.mBMapMan.start();
		mMKSearch = new MKSearch();
		mMKSearch.init(app.mBMapMan, new MySearchListener());

		myLocationManager = app.mBMapMan.getLocationManager();
		myLocationManager.enableProvider(MKLocationManager.MK_NETWORK_PROVIDER);
		myLocationManager.enableProvider(MKLocationManager.MK_GPS_PROVIDER);
		
		// Only built here; no updates arrive until onResume registers it with the location
		// manager.
		myLocationListener = new LocationListener(){

			@Override
			public void onLocationChanged(Location location) {
				if (location != null){
					// Degrees are stored as integer microdegrees, e.g. latitude 31.2304 becomes
					// 31230400; the int cast truncates toward zero.
					myLocation = new GeoPoint(
							(int)(location.getLatitude()*1e6),
							(int)(location.getLongitude()*1e6));
					ShopsSettings.SetCurPosition(Splash.this, location.getLatitude(),location.getLongitude());
					// The resulting address arrives asynchronously in onGetAddrResult.
					mMKSearch.reverseGeocode(myLocation);
				}
			}};
		

	}
	
	

	@Override
	protected void onPause() {
		ShopsApplication app = (ShopsApplication) getApplication();
		// While hidden, location updates, both providers and the map manager are stopped; onResume
		// reverses each of these steps.
		app.mBMapMan.getLocationManager().removeUpdates(myLocationListener);
		app.mBMapMan.getLocationManager().disableProvider(MKLocationManager.MK_NETWORK_PROVIDER);
		app.mBMapMan.getLocationManager().disableProvider(MKLocationManager.MK_GPS_PROVIDER);
		app.mBMapMan.stop();

		// 统计
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		ShopsApplication app = (ShopsApplication) getApplication();
		app.mBMapMan.getLocationManager().requestLocationUpdates(myLocationListener);
		app.mBMapMan.getLocationManager().enableProvider(MKLocationManager.MK_NETWORK_PROVIDER);
		app.mBMapMan.getLocationManager().enableProvider(MKLocationManager.MK_GPS_PROVIDER);
		app.mBMapMan.start();

		// 统计
		MobclickAgent.onResume(this);
		super.onResume();
	}

	public class MySearchListener implements MKSearchListener {



		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {}

		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
			if (res != null){
				// The character is removed so the city name can match entries in R.array.City.
				String city = res.addressComponents.city.replace("市", "");

				String[] arrCity = getResources().getStringArray(R.array.City);
				String[] arrCityValue = getResources().getStringArray(R.array.CityValue);
				int index = -1;
				// Linear search whose matching position indexes the parallel CityValue array, so
				// both arrays must keep the same order and length.
				for (int i = 0; i < arrCity.length; i++) {
					if (arrCity[i].equals(city)) {
						index = i;
						break;
					}
				}
				// An unknown city falls back to the first configured value instead of leaving the
				// setting unchanged.
				if (index == -1)
					index = 0;
				String valueCity = arrCityValue[index];

				ShopsSettings.ChangeCurCity(Splash.this, valueCity);
			}

		}
	}
	
	
	public class AsyncCheckUpdate extends
	AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			boolean hasUpdate = false;
			try {
				ShopAPI sAPI = new ShopAPI();
				Version mVersion = sAPI.getServerVersion();
				if (mVersion == null)
					return false;
				AutoUpdate au = new AutoUpdate(Splash.this);
				// The local version name must parse as a float: name 1.2 against server code 1.3
				// reports an update, while a non-numeric name throws and the check reports none.
				float locVersion = Float.parseFloat(au.versionName);
				if (mVersion.getLatestVersionCode() > locVersion) {
					hasUpdate = true;
				}else{
					hasUpdate = false;
				}
				if (hasUpdate)
					AutoUpdate.strURL = mVersion.getWebUrl();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return hasUpdate;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			
			canUpdate = result;
			// The Handler is created on the UI thread here, so the runnable runs there after
			// SPLASH_DISPLAY_DURATION ms; finish removes the splash from the back stack.
			new Handler().postDelayed(new Runnable(){

				public void run() {
					Intent mainIntent = new Intent(Splash.this,
							MainTab.class);
					mainIntent.putExtra("canUpdate", canUpdate);
					Splash.this.startActivity(mainIntent);
					Splash.this.finish();
				}
				
			}, SPLASH_DISPLAY_DURATION);
		}

	}
	

	
	
}
