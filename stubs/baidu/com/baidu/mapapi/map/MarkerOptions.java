/*
 * Stand-in for the Baidu map, location and navigation SDK: the real one needs a map renderer
 * and a device (location, the Baidu Maps app) that cannot be had here. Only the members the app
 * calls (and getters showing what the map was told), plain Java that keeps what it is told.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
	private LatLng position;
	private BitmapDescriptor icon;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}
}
