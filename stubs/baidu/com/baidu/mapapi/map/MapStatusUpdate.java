/*
 * Stand-in for the Baidu map, location and navigation SDK: the real one needs a map renderer
 * and a device (location, the Baidu Maps app) that cannot be had here. Only the members the app
 * calls (and getters showing what the map was told), plain Java that keeps what it is told.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** A change of the map status: a new centre, a new zoom, or both (null / NaN leave them). */
public class MapStatusUpdate {
	final LatLng target;
	final float zoom;

	MapStatusUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	MapStatus applyTo(MapStatus status) {
		return new MapStatus(target != null ? target : status.target, Float.isNaN(zoom) ? status.zoom : zoom);
	}
}
