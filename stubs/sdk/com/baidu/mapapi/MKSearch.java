// Stand-in for Baidu's map SDK (com.baidu.mapapi), which no registry serves: geocoding from a small table of city centres
// in place of the SDK's geocoding server; a reverse lookup without a network fails, as the server can't be reached.
package com.baidu.mapapi;

public class MKSearch {
	/** The SDK's code for an address it can't find. */
	private static final int ERROR_RESULT_NOT_FOUND = 100;
	/** The SDK's code for a failed network connection. */
	private static final int ERROR_NETWORK_CONNECT = 2;

	private static final String[] CITIES = { "北京市", "上海市", "深圳市" };
	private static final int[][] CENTRES = { { 39915000, 116404000 }, { 31230400, 121473700 }, { 22543100, 114057900 } };

	private BMapManager manager;
	private MKSearchListener listener;

	public void init(BMapManager manager, MKSearchListener listener) {
		this.manager = manager;
		this.listener = listener;
	}

	public void reverseGeocode(GeoPoint point) {
		if (!manager.online()) {
			answer(null, ERROR_NETWORK_CONNECT);
			return;
		}
		int nearest = 0;
		double best = Double.MAX_VALUE;
		for (int i = 0; i < CITIES.length; i++) {
			double dLat = point.getLatitudeE6() - CENTRES[i][0];
			double dLng = point.getLongitudeE6() - CENTRES[i][1];
			if (dLat * dLat + dLng * dLng < best) {
				best = dLat * dLat + dLng * dLng;
				nearest = i;
			}
		}
		answer(address(nearest, point), 0);
	}

	public void geocode(String address, String city) {
		for (int i = 0; i < CITIES.length; i++) {
			String name = CITIES[i].replace("市", "");
			if (name.equals(city) || (address != null && address.contains(name))) {
				answer(address(i, new GeoPoint(CENTRES[i][0], CENTRES[i][1])), 0);
				return;
			}
		}
		answer(null, ERROR_RESULT_NOT_FOUND);
	}

	private MKAddrInfo address(int city, GeoPoint point) {
		MKAddrInfo info = new MKAddrInfo();
		info.geoPt = point;
		info.addressComponents.city = CITIES[city];
		return info;
	}

	private void answer(final MKAddrInfo info, final int error) {
		manager.report(new Runnable() {
			public void run() {
				listener.onGetAddrResult(info, error);
			}
		});
	}
}
