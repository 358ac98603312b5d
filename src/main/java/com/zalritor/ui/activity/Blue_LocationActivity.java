/*
 * Shows a Baidu map with a marker at the latitude and longitude passed in the Intent, and a layer
 * that follows the phone's own position. onCreate sets up the map at zoom 12, adds the marker,
 * configures the location client and then starts it. MyLocationListener receives each fix and
 * updates the my-location layer. The pause, resume and destroy callbacks are passed on to the
 * MapView, and onDestroy also stops locating and frees the marker bitmap. Clicking the location
 * layout shows an error toast when either coordinate is 0.
 */
package com.zalritor.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.zalritor.monitor.R;

/**
 * 
 * 蓝牙锁位置显示界面
 */

public class Blue_LocationActivity extends Activity {

	
	private MapView mapView=null;
	
	private LocationClient locationClient=null;
	/**
	 * Built with the activity and registered with the client in onCreate.
	 */
	private BDLocationListener myLocationListener=new MyLocationListener();
	
	private BaiduMap baiduMap;
	private BitmapDescriptor locationIcon;
	
	private Marker marker;
	private double latitude;
	private double longitude;
	
	private String lockName;
	private String lockObjectName;
	private String bluetoothAddress;
	private LinearLayout locationLayout;
	
	/**
	 * Built with the activity and recycled in onDestroy, so the icon is not usable after that.
	 */
	BitmapDescriptor mMarkerA = BitmapDescriptorFactory.
			fromResource(R.drawable.icon_marka);
	private MyLocationData mLocData;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_bluelockactivity);
		Intent intent=getIntent();
		// getDouble yields 0.0 for a missing key, which the click handler treats as invalid.
		latitude=intent.getExtras().getDouble("latitude");
		longitude=intent.getExtras().getDouble("longitude");
		lockName=intent.getStringExtra("lockname");
		lockObjectName=intent.getStringExtra("lockobjectname");
		bluetoothAddress=intent.getStringExtra("bluetoothadr");
		
		locationLayout=(LinearLayout) findViewById(R.id.mbluttooth_location);
		locationLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both values must be non-zero, so a real point on the equator or on the prime
				// meridian is also reported as an error.
				if(latitude!=0&&longitude!=0){
				}else{
					Toast.makeText(Blue_LocationActivity.this, "位置信息错误，无法导航！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		locationClient=new LocationClient(getApplicationContext());
		locationClient.registerLocationListener(myLocationListener);
		
		mapView=(MapView) findViewById(R.id.bmapView);
		baiduMap=mapView.getMap();
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		
		// No target is given here, only zoom level 12.
		MapStatus mapStatus=new MapStatus.Builder().zoom(12F).build();
		MapStatusUpdate mapStatusUpdate=MapStatusUpdateFactory.newMapStatus(mapStatus);
		baiduMap.setMapStatus(mapStatusUpdate);
		
		// The marker is placed before locating starts, so it shows even if no fix ever arrives.
		addMarker();
		
		// The options are applied before start so that the first request already uses them.
		initLocationOption();
		locationClient.start();
	}
	
    public void addMarker(){
		LatLng point=new LatLng(latitude,longitude);
		OverlayOptions options=new MarkerOptions().position(point).icon(mMarkerA);
		marker=(Marker) baiduMap.addOverlay(options);
		
	}



	
	private void initLocationOption(){
		LocationClientOption option=new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		// bd09ll is Baidu's latitude/longitude coordinate type.
		option.setCoorType("bd09ll");
		// Requests a fix every 10000 ms, that is every 10 seconds.
		option.setScanSpan(10000);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);
  	  	locationClient.setLocOption(option);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Location updates stop before the map view is destroyed, because each fix writes to
		// baiduMap.
		baiduMap.setMyLocationEnabled(false);
		locationClient.stop();
		mapView.onDestroy();
		mMarkerA.recycle();		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// The settings item is consumed with no action.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	

	/**
	 * Called by the client for each fix, about every 10 seconds.
	 */
	private class MyLocationListener implements BDLocationListener{

		//接收到监听系统的位置信息
		@Override
		public void onReceiveLocation(BDLocation location) {
			Log.d("gzz", "LocationActivity onReceiveLocation is run!!!");
			//构造定位数据
			mLocData= new MyLocationData.Builder()
					.accuracy(0)
					//此处设置开发者获取到的方向信息，顺时针0-360
					.direction(360)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude())
					.build();
			//设置定位数据
			baiduMap.setMyLocationEnabled(true);
			// Accuracy and direction are fixed values; only latitude and longitude come from the
			// fix.
			baiduMap.setMyLocationData(mLocData);
			//设置定位图层的配置（定位模式，是否允许方向信息，用户自定义定位图标）
			locationIcon=BitmapDescriptorFactory.fromResource(R.drawable.location_m);
			// FOLLOWING mode keeps the view on the phone's position, and this setup is applied
			// again on every fix.
			MyLocationConfiguration config=new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, true, locationIcon);
			baiduMap.setMyLocationConfigeration(config);
		}
	}



	
}
