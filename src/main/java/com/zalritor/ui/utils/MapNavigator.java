/*
 * Launches driving navigation in an installed map app by building that app's own URI with the
 * destination coordinates and name, or shows a toast when the app is absent. isAppInstalled does
 * the presence check for both methods.
 */
package com.zalritor.ui.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.util.Log;
import android.widget.Toast;

import java.net.URISyntaxException;
import java.util.List;

public class MapNavigator {
	/**
	 * fromLat and fromLon are used as the destination. Returns true whenever the app is installed,
	 * even if the URI fails to parse and nothing is started.
	 */
	public static boolean navigateBaidu(Context context, double fromLat, double fromLon, String data) {
		if (isAppInstalled(context, "com.baidu.BaiduMap")) {
			try {
				Intent intent = Intent.getIntent("intent://map/direction?" + 
	                "destination=latlng:"+fromLat+","+fromLon + "|name:"+data+ 
	                "&mode=driving&" + 
	            	"region=" + "&" + 
	                "src=" + 
	                "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
				context.startActivity(intent);
	        } catch (URISyntaxException e) {
	            Log.e("goError",e.getMessage());
	        }
			return true;
		} else {				
			Toast.makeText(context, "您尚未安装百度地图", Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	/**
	 * Works like navigateBaidu but uses the other app's navi URI, passing poiname, lat and lon.
	 */
	public static boolean navigateAmap(Context context, double fromLat, double fromLon, String data) {
		if (isAppInstalled(context, "com.autonavi.minimap")) {
			try {
				Intent intent = Intent.getIntent("androidamap://navi?" +
						"sourceApplication="+
						"&poiname="+ data +
						"&lat="+fromLat+
						"&lon="+fromLon+
						"&dev=0");
				context.startActivity(intent);
			} catch (URISyntaxException e) {
				Log.e("goError",e.getMessage());
			}
			return true;
		} else {
			Toast.makeText(context, "您尚未安装高德地图", Toast.LENGTH_SHORT).show();
			return false;
		}
	}
	
	/**
	 * 检测APP是否安装
	 */
	public static boolean isAppInstalled(Context context, String pkgName){
		// Scans every installed package's name linearly and needs an exact, case-sensitive match.
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
			if(packages.get(i).packageName.equals(pkgName)){
				return true;
			}
		}
		return false;
	}
}
