/*
 * Stand-in for the Baidu map, location and navigation SDK: the real one needs a map renderer
 * and a device (location, the Baidu Maps app) that cannot be had here. Only the members the app
 * calls (and getters showing what the map was told), plain Java that keeps what it is told.
 */
package com.baidu.mapapi.utils;

import android.content.Context;

public class OpenClientUtil {
	/** The SDK would open the Baidu Maps download page; there is no app store here. */
	public static void getLatestBaiduMapApp(Context context) {
	}
}
