/*
 * Keeps the user's current city and last known coordinates in the private "Settings" preferences,
 * all as strings. Reading the city writes a fixed default back on first use, so later reads find a
 * stored value. Positions are saved as decimal text and rebuilt as a GeoPoint of integers scaled
 * by one million.
 */
package com.braretix.shops.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.mapapi.GeoPoint;

/****
 * 用户设置
 * 
 */
public class ShopsSettings {
	/***
	 * 获取当前系统使用的城市
	 * 
	 * @return
	 */
	public static String GetCurCity(Context context) {
		SharedPreferences settings = context.getSharedPreferences("Settings", Activity.MODE_PRIVATE);
		String curCityValue = settings.getString("curCityValue", "");
		// An unset or empty value is replaced by "bj" and committed, so the default is persisted
		// rather than only returned.
		if ("".equals(curCityValue)) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("curCityValue", "bj");
			editor.commit();
			curCityValue = "bj";
		}
		return curCityValue;
	}

	/***
	 * 改变当前系统使用的城市
	 * 
	 * @param context
	 * @param cityValue
	 */
	public static void ChangeCurCity(Context context, String cityValue) {
		// Null or empty input is ignored, keeping the stored city non-empty.
		if ((cityValue == null) || ("".equals(cityValue))) {
			return;
		}
		SharedPreferences settings = context.getSharedPreferences("Settings", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("curCityValue", cityValue);
		editor.commit();
	}

	/***
	 * 存储当前坐标
	 * 
	 * @param context
	 * @param lat
	 * @param lng
	 */
	public static void SetCurPosition(Context context, double lat, double lng) {
		SharedPreferences settings = context.getSharedPreferences("Settings", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("curLat", "" + lat);
		editor.putString("curLng", "" + lng);
		editor.commit();
	}

	/***
	 * 获取存储的当前坐标
	 * 
	 * @param context
	 * @return
	 */
	public static GeoPoint GetCurPosition(Context context) {
		GeoPoint geoPoint = null;
		SharedPreferences settings = context.getSharedPreferences("Settings", Activity.MODE_PRIVATE);
		// Both coordinates must be present, otherwise null is returned. For example, "40.5" and
		// "116.25" become 40500000 and 116250000, and the int cast drops any fraction left after
		// scaling.
		if ((!settings.getString("curLat", "").equals("")) && (!settings.getString("curLng", "").equals(""))) {
			geoPoint = new GeoPoint((int) (Double.valueOf(settings.getString("curLat", "")) * 1E6), (int) (Double.valueOf(settings.getString("curLng", "")) * 1E6));
		}
		return geoPoint;
	}
}
