/*
 * Stand-in for the Baidu map, location and navigation SDK: the real one needs a map renderer
 * and a device (location, the Baidu Maps app) that cannot be had here. Only the members the app
 * calls (and getters showing what the map was told), plain Java that keeps what it is told.
 */
package com.baidu.lbsapi;

public interface MKGeneralListener {
	/** Called with the result of the key check; 0 means the key was accepted. */
	void onGetPermissionState(int iError);
}
