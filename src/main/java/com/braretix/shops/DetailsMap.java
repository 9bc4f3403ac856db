/*
 * Shows a single location from the launching intent on a map, centred at zoom 18, with a title
 * label, a popup view anchored at the point and a marker overlay. onCreate reads the name,
 * latitude and longitude strings and a type flag, fills the labels, converts the coordinates to a
 * GeoPoint and then calls initMap, which starts the shared map manager and builds the view.
 * onPause and onResume stop and restart that manager together with the analytics session.
 */
package com.braretix.shops;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKLocationManager;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.umeng.analytics.MobclickAgent;

public class DetailsMap extends MapActivity{
	private Button prjGoBack;
	private TextView prjName,prjTitle;
 	private String strPrjName;
 	private View mPopView;
 	/*baidu map*/
	private MapView mMapView;
	private MKLocationManager myLocationManager;
	private MapController mMapController;
	private GeoPoint gp;
	private Drawable marker;
	/**
	 * Read from the intent extra "type", defaulting to 0 when absent; it only selects which
	 * heading text is shown.
	 */
	private int type = 0;//0:铺源信息，其他:项目信息
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.projectmap);
		
		Intent intent = getIntent();
		strPrjName = intent.getStringExtra("prjName");
		String lat = intent.getStringExtra("Lat");
		String lng = intent.getStringExtra("Lng");
		
		this.type = intent.getIntExtra("type", 0);
		
		// Must run before the title and name are set, since it binds those views.
		initWidget();

		if(type == 0){
			prjTitle.setText("铺源信息");
		}else{
			prjTitle.setText("项目信息");
		}
		prjName.setText(strPrjName);
		// Lat and Lng must be present and numeric or Double.valueOf throws; degrees are scaled by
		// one million to the int units GeoPoint uses, e.g. 39.9 becomes 39900000.
		gp = new GeoPoint((int)(Double.valueOf(lat).doubleValue() * 1e6),
				(int)(Double.valueOf(lng).doubleValue() * 1e6));
		
		initMap();
	}
	
	private void initWidget(){
		prjName = (TextView)findViewById(R.id.projectmap_shopsname);
		prjGoBack = (Button)findViewById(R.id.projectmap_btnGoBack);
		prjTitle = (TextView)findViewById(R.id.projectmap_prjTitle);
		
		prjGoBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED, new Intent());
				finish();
			}
		});
	}
	
	private void initMap(){
		ShopsApplication app = (ShopsApplication)getApplication();
		// Shares one manager on the application object across activities, creating it only on
		// first use.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey,new ShopsApplication.MyGeneralListener());
        }
		app.mBMapMan.start();
 
		// Binds this map activity to the manager before the MapView is looked up.
		super.initMapActivity(app.mBMapMan);
		mMapView = (MapView) findViewById(R.id.projectmap_mapview);
		mMapView.setBuiltInZoomControls(true);
		//设置在缩放动画过程中也显示overlay
		mMapView.setDrawOverlayWhenZooming(true);
		mMapController = mMapView.getController();
		mMapController.setCenter(gp);
		mMapController.setZoom(18);//设置地图zoom级别
		
		
		marker = getResources().getDrawable(R.drawable.ico_poi);
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),marker.getIntrinsicHeight()); 
		
		//显示弹出窗口
		if(mPopView == null){
			mPopView = super.getLayoutInflater().inflate(R.layout.projectmap_popview, null);
			mMapView.addView(mPopView,200,80);
			mPopView.setVisibility(View.GONE);
			
		}
		TextView popTitle = (TextView)mPopView.findViewById(R.id.projectmap_popview_title);
		// Copies the name that onCreate already placed in the label.
		popTitle.setText(prjName.getText().toString());
		Point point = new Point();
		mMapView.getProjection().toPixels(gp, point);
		// Anchors the popup at the geographic point by its bottom centre, shifted 20 pixels right
		// and 20 up, so it moves with the map.
		mMapView.updateViewLayout(mPopView, new MapView.LayoutParams(
			MapView.LayoutParams.WRAP_CONTENT, 
			MapView.LayoutParams.WRAP_CONTENT, 
			gp, 20, -20, MapView.LayoutParams.BOTTOM_CENTER));		
		mPopView.setVisibility(View.VISIBLE);
		
		mMapView.getOverlays().add(new MyOverlay(gp));	
	}
	
	//在坐标处绘制标注图标
	public class MyOverlay extends Overlay{
		GeoPoint geoPoint = null;
		Paint paint = new Paint();

		public MyOverlay(GeoPoint pt) {
			super();
			geoPoint = pt;
		}
		
		public void draw(Canvas canvas, MapView mapView, boolean shadow) {
			// Converts the stored point to screen pixels on every draw, so the marker follows
			// panning and zooming; the icon is drawn 5 pixels right and 15 up from that pixel.
			Point pPoint = mMapView.getProjection().toPixels(geoPoint, null);
			Overlay.drawAt(canvas, marker, pPoint.x + 5, pPoint.y - 15,shadow);
		}
	}
	
	/**
	 * No route is drawn on this map.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
 
	@Override
	protected void onPause(){
		ShopsApplication app = (ShopsApplication)getApplication();
		app.mBMapMan.stop();
		MobclickAgent.onPause(this);
		super.onPause();
		
	}
	
	@Override
	protected void onResume(){
		ShopsApplication app = (ShopsApplication)getApplication();
		app.mBMapMan.start();
		MobclickAgent.onResume(this);
		super.onResume();
	}
}
