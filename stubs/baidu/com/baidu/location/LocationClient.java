/*
 * Stand-in for the Baidu map, location and navigation SDK: the real one needs a map renderer
 * and a device (location, the Baidu Maps app) that cannot be had here. Only the members the app
 * calls (and getters showing what the map was told), plain Java that keeps what it is told.
 */
package com.baidu.location;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option;
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/** There is no positioning device here, so no fix is ever delivered. */
	public void start() {
		started = true;
	}
}
