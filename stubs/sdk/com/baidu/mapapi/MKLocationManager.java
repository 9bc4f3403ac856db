// Stand-in for Baidu's map SDK (com.baidu.mapapi), which no registry serves: hands location on to Android's LocationManager
// for the providers that are enabled.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class MKLocationManager {
	public static final int MK_GPS_PROVIDER = 0;
	public static final int MK_NETWORK_PROVIDER = 1;

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private final LocationManager manager;
	private final boolean[] enabled = new boolean[PROVIDERS.length];
	private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<LocationListener, android.location.LocationListener>();

	MKLocationManager(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void enableProvider(int provider) {
		enabled[provider] = true;
		register();
	}

	public void disableProvider(int provider) {
		enabled[provider] = false;
		register();
	}

	public void requestLocationUpdates(final LocationListener listener) {
		listeners.put(listener, new android.location.LocationListener() {
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		});
		register();
	}

	public void removeUpdates(LocationListener listener) {
		android.location.LocationListener forward = listeners.remove(listener);
		if (forward != null) {
			manager.removeUpdates(forward);
		}
	}

	private void register() {
		for (android.location.LocationListener forward : listeners.values()) {
			manager.removeUpdates(forward);
			for (int i = 0; i < PROVIDERS.length; i++) {
				if (enabled[i]) {
					manager.requestLocationUpdates(PROVIDERS[i], 0, 0, forward, Looper.getMainLooper());
				}
			}
		}
	}
}
