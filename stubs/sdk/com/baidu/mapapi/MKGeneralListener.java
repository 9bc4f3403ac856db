// Stand-in for Baidu's map SDK (com.baidu.mapapi), which no registry serves: the map manager's callbacks.
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
