/*
 * Stand-in for the Baidu map, location and navigation SDK: the real one needs a map renderer
 * and a device (location, the Baidu Maps app) that cannot be had here. Only the members the app
 * calls (and getters showing what the map was told), plain Java that keeps what it is told.
 */
package com.baidu.lbsapi;

import android.content.Context;

public class BMapManager {
	private final Context context;
	private MKGeneralListener listener;

	public BMapManager(Context context) {
		this.context = context;
	}

	/** There is no key server here: the listener is kept and the engine counts as started. */
	public boolean init(MKGeneralListener listener) {
		this.listener = listener;
		return true;
	}
}
