// Stand-in for Baidu's map SDK (com.baidu.mapapi), which no registry serves: receives the device's location fixes.
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
