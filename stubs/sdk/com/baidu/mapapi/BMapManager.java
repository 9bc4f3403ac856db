// Stand-in for Baidu's map SDK (com.baidu.mapapi), which no registry serves: the map manager. Its key server can't be had,
// so every key is refused, as the SDK refuses a key it does not know.
package com.baidu.mapapi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

public class BMapManager {
	/** The SDK's code for a refused key. */
	private static final int PERMISSION_KEY_ERROR = 300;
	/** The SDK's code for a failed network connection. */
	private static final int ERROR_NETWORK_CONNECT = 2;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private MKGeneralListener listener;
	private MKLocationManager locationManager;

	public BMapManager(Context context) {
		this.context = context;
	}

	public void init(String key, MKGeneralListener listener) {
		this.listener = listener;
		report(new Runnable() {
			public void run() {
				BMapManager.this.listener.onGetPermissionState(PERMISSION_KEY_ERROR);
			}
		});
	}

	public void start() {
		if (!online()) {
			report(new Runnable() {
				public void run() {
					listener.onGetNetworkState(ERROR_NETWORK_CONNECT);
				}
			});
		}
	}

	public void stop() {
	}

	public void destroy() {
	}

	public MKLocationManager getLocationManager() {
		if (locationManager == null) {
			locationManager = new MKLocationManager(context);
		}
		return locationManager;
	}

	boolean online() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	void report(Runnable callback) {
		handler.post(callback);
	}
}
